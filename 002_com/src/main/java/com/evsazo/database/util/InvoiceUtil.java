/*
 * Finds or creates a center's monthly invoice row. From the command line, it also recomputes the
 * current month's job costs into that invoice. getCurrentInvoice looks up an invoice by center,
 * month and year. If none is found it calls generateInvoice, which stores a zero-total invoice
 * dated the first of that month, typed from the center's active bill and numbered MAX+1.
 * regenerateInvoice takes the jobs that getJobsForCenter returns and passes each one to
 * BillUtil.calculateJobCost with that invoice's id.
 */
package com.evsazo.database.util;

import com.evsazo.database.Bill;
import com.evsazo.database.Invoice;
import com.evsazo.database.Job;
import com.evsazo.maileva.MailevaReportScanner;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * <pre>
 * 
 * Generate invoice starting from first of month
 * </pre>
 * 
 */

public class InvoiceUtil {


	/**
	 * These are file name patterns for the log. FileHandler replaces %u with a number that keeps
	 * log files opened at the same time apart, and defineLogger picks one of the two by the
	 * os.name property.
	 */
	private static final String LOG_FILE_WIN   = "c:\\temp\\InvoiceUtil%u.log";
	private static final String LOG_FILE_UNIX   = "/home/admin/logs/InvoiceUtil%u.log";

	private static Handler fileHandler = null;

	
	/**
	 * If no invoice found for center in the given month, generate one.
	 * 
	 * @param connection
	 * @param month
	 * @param year
	 * @param center_id
	 * @return Invoice
	 * @throws SQLException
	 */
	public static Invoice getCurrentInvoice(Connection connection, int month, int year,int center_id) throws SQLException {
		
		Logger log =  defineLogger();
		Invoice invoice = new Invoice();
		// The month and year are matched against the parts of invoice_date, so any day of the
		// month matches. The month is 1-based, as SQL extract returns it.
		String where =  new StringBuilder(" WHERE id_center = ").append(center_id).
								   append(" AND extract(month from invoice_date) = ").append(month).
								   append(" AND extract(year from invoice_date) = ").append(year).toString();
				
		log.info(new StringBuilder("Try to retrieve invoice for center ").append(center_id).toString());
		invoice.readWithCondition(connection,where);
		// An id of -1 after readWithCondition is taken to mean that no row matched, and only then
		// is a new invoice created and stored.
		if(invoice.getIdInvoice()== -1){
			log.info(new StringBuilder("No invoice for center ").append(center_id).append(" generating a new one").toString());
			invoice = generateInvoice(connection, center_id, month, year);
		}
		log.info(new StringBuilder("Invoice id for center ").append(center_id).append(" is ").append(invoice.getIdInvoice()).toString());
		return invoice;
	}

	/**
	 * 
	 * @param connection
	 * @param center_id
	 * @param month 1-based, as getCurrentInvoice takes it
	 * @param year
	 * @return The generated invoice
	 * @throws SQLException
	 */
	synchronized public static Invoice generateInvoice(Connection connection ,int center_id, int month, int year) throws SQLException {
		
		// The method is synchronized on the class, so within one JVM two calls cannot interleave
		// between reading MAX(id_invoice) in getNextId and inserting with add.
		Logger log =  defineLogger();
		log.info(new StringBuilder("Generating invoice for center ").append(center_id).toString());
		Invoice invoice = new Invoice();
		
		Calendar calendar = Calendar.getInstance();
		// set desired date values
		calendar.set(Calendar.AM_PM ,Calendar.AM );   // AM
		// This moves the date to the first of the given month at 01:01:01.001. HOUR is the
		// 12-hour field, so together with AM it means hour 1. For example, month 3 of 2024 gives
		// 1 March 2024 at 01:01:01.001.
		calendar.set(Calendar.YEAR ,year);
		calendar.set(Calendar.MONTH ,month - 1);
		calendar.set(Calendar.DAY_OF_MONTH ,1);
		calendar.set(Calendar.HOUR  ,1);
		calendar.set(Calendar.MINUTE,1);
		calendar.set(Calendar.SECOND,1);
		calendar.set(Calendar.SECOND,1);
		calendar.set(Calendar.MILLISECOND,1);
		// sql timestamp
		Timestamp start_date = new Timestamp(calendar.getTimeInMillis());	
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy"); 
		
		log.info(new StringBuilder("Invoice start_date is ").append(df.format(start_date)).toString());
		
		
		
		invoice.setIdCenter(center_id);
		invoice.setInvoiceDate(start_date);
		invoice.setInvoiceHt("0");
		invoice.setInvoicePostage("0");
		invoice.setInvoiceTtc("0");
		invoice.setInvoiceTotal("0");
		invoice.setInvoiceVat("0");
		
		// The invoice's bill type is copied from the center's active bill at the moment of
		// creation.
		Bill bill = BillUtil.getActiveBillForCenter(connection, center_id);
		log.info(new StringBuilder("Invoice Bill is ").append(bill.getIdBillType()).toString());
		invoice.setIdBillType(bill.getIdBillType());
		
		
		// The id is assigned by this code, not by the database, and is read just before add.
		int id_invoice = getNextId(connection);
		log.info(new StringBuilder("Invoice id is ").append(id_invoice).toString());
		invoice.setIdInvoice(id_invoice);
		
		invoice.add(connection);
		
		log.info("Invoice created");

		return invoice;

	}

	
	/**
	 * Returns one more than the largest id_invoice, so a maximum of 41 gives 42. An empty table,
	 * where MAX yields SQL NULL, gives 0, and so does a result with no row.
	 */
	private static int getNextId(Connection connection) throws SQLException{
		int id_invoice = 0;
		String sStatement = "SELECT MAX(id_invoice) FROM invoice";
		
		PreparedStatement prepStatement = connection.prepareStatement(sStatement);
		try {
		ResultSet rs = prepStatement.executeQuery();
		boolean bNext = rs.next();
		
		if (bNext) {
			// getObject is cast to Integer so that NULL can be told apart from 0, since getInt
			// would return 0 for both.
			Integer maxId =(Integer) rs.getObject(1);
			rs.close();
			if(maxId==null){
				id_invoice = 0;				
			} else{
				id_invoice = maxId;
				id_invoice++;				
			}
		}
		} finally {
			prepStatement.close();
		}
		return id_invoice;
	}
	

	/**
	 * Retourne uniquement les factures d'une agence
	 * @param id_center
	 * @return List de Invoice
	 * @throws SQLException
	 */
	static public List<Invoice> getInvoicesByCenter(Connection connection, int id_center) throws SQLException {

		// One query collects the ids, then each Invoice is loaded by its own read, so n invoices
		// cost n+1 queries. No match gives an empty list.
		List<Invoice> invoices = new Vector<Invoice>();
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		
		String sql = "SELECT id_invoice " +
					 "FROM invoice " +
					 "WHERE id_center = ?"; 
		

		preparedStatement = connection.prepareStatement(sql);	
		preparedStatement.setInt(1, id_center);	
		rs = preparedStatement.executeQuery();

		while (rs.next()) {
			int id_invoice = rs.getInt(1);
			Invoice invoice = new Invoice();
			invoice.setIdInvoice(id_invoice);
			invoice.read(connection);
			invoices.add(invoice);
		}
				
		rs.close();
		rs = null;
		preparedStatement.close();
		preparedStatement = null;		
		return invoices;

	}

	

	static public Invoice getInvoiceByDate(Connection connection,int center_id,Timestamp date) throws SQLException {
		
		Invoice invoice = new Invoice();		
		// invoice_date must equal Timestamp.toString exactly, in the form yyyy-mm-dd
		// hh:mm:ss.fffffffff, down to the fraction of a second.
		String where =  new StringBuilder("WHERE id_center = ").append(center_id).
				   append(" AND invoice_date = '").append(date.toString()).append("'").toString();
		
		invoice.readWithCondition(connection,where);
		System.out.println(new StringBuilder("where invoice :").append(where).toString());
		System.out.println(new StringBuilder("id    invoice :").append(invoice.getIdInvoice()).toString());
		
		return invoice;
	}
	
	
	/**
	 * The first successful call opens an appending FileHandler and adds it to the logger shared
	 * under this name; later calls reuse it. If the file cannot be opened, the logger is returned without a new handler, and the
	 * caller still logs through whatever handlers it already has.
	 */
	private static synchronized Logger defineLogger() {
		Logger log =  Logger.getLogger("com.evsazo.database.util.InvoiceUtil");
		if (fileHandler != null) {
			return log;
		}
    	Handler logHandler=null;
		try {
			if(System.getProperty("os.name").indexOf("Windows") != -1){
				logHandler = new FileHandler(LOG_FILE_WIN, true);
			}else{
				logHandler = new FileHandler(LOG_FILE_UNIX, true);				
			}
		} catch (IOException ex1) {
			System.out.println("Error openning log file :");
			ex1.printStackTrace();
		}		
		if(logHandler!=null){
			logHandler.setFormatter(new SimpleFormatter());
			log.addHandler(logHandler);
			log.setLevel(Level.ALL);
			fileHandler = logHandler;
		}

		return log;

	}

	// Used to recalculate the costs of a center's jobs for a period into the current invoice
	// Use with care
	public static void  regenerateInvoice(Connection connection,int centerId,Timestamp startdate,Timestamp enddate) throws SQLException{

		// The invoice is chosen by startdate's month and year only, so jobs from a period that
		// spans several months all go into startdate's invoice.
		List<Job> jobs = getJobsForCenter(connection, centerId, startdate, enddate);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startdate.getTime());
		// Calendar.MONTH counts from 0, so it is incremented to match SQL's 1-based extract: March
		// gives 2, which becomes 3.
		int month = cal.get(Calendar.MONTH);
		month++;
		int year  = cal.get(Calendar.YEAR);
		
		
		Invoice invoice = getCurrentInvoice(connection, month, year, centerId);
		Bill b = BillUtil.getActiveBillForCenter(connection, centerId);
		System.out.println(new StringBuilder("Invoice id is ").append(invoice.getIdInvoice()).toString());
		System.out.println("Press Ctrl-C within 2 seconds to cancel task");
		// The pause gives the operator a window to stop after seeing the invoice id. An interrupt
		// returns before any job cost is computed.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		
		
		
		System.out.println(new StringBuilder("Bill id is ").append(b.getIdBill()).toString());
		
		System.out.println(new StringBuilder("Nb jobs for period : ").append(jobs.size()).toString());
		
		for (Job job : jobs) {
			int id_envelope = job.getIdEnvelope();
			// Ids of 10 or more are reduced by integer division, so 23 becomes 2, while 1 to 9
			// pass through unchanged.
			if (id_envelope >= 10) {
				// envelope ids of 10 and above are divided by 10
				id_envelope = id_envelope / 10;
			}
			
			boolean isEnveloppeT = false;
						
			// The job counts as a T envelope only when getIdAuthEnvT is positive.
			if (job.getIdAuthEnvT() > 0) {
				isEnveloppeT = true;
			}
			
			// The bill's discount string is parsed for every job, so a non-numeric value throws
			// NumberFormatException on the first job.
			BillUtil.calculateJobCost(connection, job.getNbPages(), job.getIdPrintColor(), job.getIdPostage(), id_envelope, job
					.getIdPrintType(), Double.parseDouble(b.getDiscount()), invoice.getIdInvoice(),centerId, isEnveloppeT);	
							
		}
		
		System.out.println("Done");
		
	}

	/**
	 * Single argument : centerid.
	 * Regenerates the invoice from the first of the current month until now.
	 */
	public static void main(String[] args) {
				
		if(args.length != 1){
			System.out.println("Please specify wich centerid to use");
			return;
		}
		
		String sCenterId = args[0];
		int centerId = -1; 
		try{
			centerId = Integer.parseInt(sCenterId);
		}catch(NumberFormatException e){
			System.out.println("Center id must be a number");
			return;			
		}
		
		try{
			Connection connection = MailevaReportScanner.getConnection();		
			
			Calendar cal = Calendar.getInstance();
			// enddate is taken before cal is changed, so it holds the moment of the run. startdate
			// becomes the 1st of this month at 01:01:01.001, so a run on the 17th covers the 1st
			// to the 17th.
			Timestamp enddate = new Timestamp(cal.getTimeInMillis());
			cal.set(Calendar.AM_PM , Calendar.AM);
			cal.set(Calendar.DAY_OF_MONTH , 1);
			cal.set(Calendar.HOUR , 1);
			cal.set(Calendar.MINUTE , 1);
			cal.set(Calendar.SECOND,1);
			cal.set(Calendar.MILLISECOND , 1);
			
			Timestamp startdate = new Timestamp(cal.getTimeInMillis());

			DateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss"); 
			System.out.println(new StringBuilder("Center is : ").append(centerId).toString());
			System.out.println(new StringBuilder("Start: ").append(df.format(startdate)).toString());
			System.out.println(new StringBuilder("End  : ").append(df.format(enddate)).toString());
			System.out.println("Press Ctrl-C within 2 seconds to cancel task");
			Thread.sleep(2000);			
			regenerateInvoice(connection, centerId, startdate, enddate);
			connection.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	public static List<Job> getJobsForCenter(Connection connection,int center_id,Timestamp startdate, Timestamp enddate) throws SQLException {

		List<Job> jobs = new Vector<Job>();
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;

		// Jobs are selected through their customer's center. BETWEEN includes both ends, and the
		// timestamps are written into the SQL text in Timestamp.toString form.
		String sql = new StringBuilder("SELECT job.id_job FROM job WHERE job.id_customer IN ")
						  .append("(SELECT id_customer from customer WHERE id_center = ")
						  .append(center_id)
						  .append(" ) ")
						  .append(" AND job.start_date  BETWEEN '")
						  .append(startdate)
						  .append("' AND '")
						  .append(enddate)
						  .append("'")
						  .toString();
		System.out.println(sql);
		preparedStatement = connection.prepareStatement(sql);
		rs = preparedStatement.executeQuery();

		// Each id is loaded with its own Job.read. When nothing matches, the result is an empty
		// list.
		while (rs.next()) {
			int job_id = rs.getInt(1);
			Job job = new Job();
			job.setIdJob(job_id);
			job.read(connection);
			jobs.add(job);
		}

		rs.close();
		rs = null;

		preparedStatement.close();
		preparedStatement = null;

		return jobs;

	}

	

	
}
