/*
 * Prices print jobs, decides whether a customer's center may send a job, charges and refunds jobs
 * against the center's active bill and monthly invoice, and sends alert and activation emails.
 * sendJobAuthorized and billJob both load the center's active bill through getActiveBillForCenter
 * and price the job with calculateJobCost. When an invoice id is passed, calculateJobCost also
 * adds the job's amounts to that invoice, so one billJob call changes invoice, job, bill and
 * center rows; billJobInSqlTransaction commits or rolls back those changes together. refundJob
 * subtracts the job's amounts from its invoice and gives the job's price back to the bill's
 * credit. Static state is shared by all callers: a logger set up once, a cached bill id counter
 * and the last refund error message.
 */
package com.evsazo.database.util;

import com.dravalia.smtp.parms.SmtpParms;
import com.dravalia.smtp.util.SafeHtmlEmail;
import com.pa.html.CTextVar;
import com.pa.template.CTemplate;
import com.selroto.utilx.StringMgr;
import com.evsazo.database.Bill;
import com.evsazo.database.BillType;
import com.evsazo.database.Center;
import com.evsazo.database.CreditType;
import com.evsazo.database.Customer;
import com.evsazo.database.Invoice;
import com.evsazo.database.Job;
import com.evsazo.database.Postage;
import com.evsazo.database.PostagePrice;
import com.evsazo.database.Price;
import com.evsazo.database.PrintType;
import com.evsazo.parms.Messages;
import com.evsazo.server.tools.InvoiceGen;
import com.evsazo.server.tools.JobBillDetail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class BillUtil
{
    /**
     * Used to put each logged field on its own line.
     */
    private static final String CR_LF = System.getProperty("line.separator");
    /**
     * %u is the FileHandler unique-number placeholder, so a second handler gets another file
     * instead of failing on the lock.
     */
    private static final String LOG_FILE_WIN = "c:\\temp\\BillUtil%u.log";
    private static final String LOG_FILE_UNIX = "/home/admin/logs/BillUtil%u.log";

	/**
	 * Last id handed out by getNextId; 0 means it has not yet been loaded from the bill table.
	 */
	private static int INCREMENTED_BILL_ID = 0;

    public static double REDUCTION_10_000 = 0.20;
    public static double REDUCTION_5_000 = 0.10;
    public static double REDUCTION_1_000 = 0.05;
    /**
     * Flat amount added to a job's price after the discount and before VAT when isEnveloppeT is
     * true.
     */
    public static double ENVELOPPE_T_PRICE = 0.29;

    /**
     * Page thresholds for getPostage: fewer than 6 is small, 6 to 15 is medium, 16 or more is
     * large.
     */
    public static int LIMIT_SMALL = 6;
    public static int LIMIT_MEDIUM = 16;

    /**
     * Set only by refundJob, which resets it to null on every call and fills it when no invoice is
     * found; read through getBillJobError.
     */
    private static String BILL_JOB_ERROR = null;





    /**
     * Never returns null. If no active row matches, the Bill is returned without read, and callers
     * treat an id of -1 as no active bill. If several rows are active, only the first one returned
     * is used.
     */
    public static Bill getActiveBillForCenter(Connection connection, int center_id) throws SQLException
    {
        Bill bill = new Bill();
        String sql = "SELECT id_bill FROM bill where id_center = ? AND is_active = ?";
        PreparedStatement preparedStatement = connection.prepareStatement(sql);
        int i = 1;
        preparedStatement.setInt(i++, center_id);
        preparedStatement.setBoolean(i++, true);

        try
        {
        ResultSet rs = preparedStatement.executeQuery();
        if (rs.next())
        {
            int bill_id = rs.getInt(1);
            bill.setIdBill(bill_id);
            bill.read(connection);

        }

        rs.close();
        rs = null;
        }
        finally
        {
            preparedStatement.close();
        }
        preparedStatement = null;

        return bill;
    }

    /**
     * Decision order: no active bill gives false; bill type 7 gives true with no price check; a
     * non-euro credit type whose credit-left text is exactly "0" gives false; otherwise the job is
     * priced and allowed only if credit left is strictly greater than the price. Any exception is
     * logged and gives false.
     */
    public static boolean sendJobAuthorized(Connection connection, int id_customer, int nb_pages, int id_print_color, int id_postage, int id_envelope,
                                     int id_print_type, boolean isEnveloppeT)
    {
        Logger logger = BillUtil.defineLogger();

        try
        {
            //Get customer
            Customer customer = new Customer();
            customer.setIdCustomer(id_customer);
            customer.read(connection);

            // Get Bill
            Bill bill = BillUtil.getActiveBillForCenter(connection, customer.getIdCenter());
            if (bill.getIdBill() == -1)
            {
                logger.info("No bill for center " + customer.getIdCenter() + " (sendJobAuthorized)");
                return false;
            }

            //Get BillType
            BillType billType = new BillType();
            billType.setIdBillType(bill.getIdBillType());
            billType.read(connection);

            // Get Credit Type
            CreditType creditType = new CreditType();
            creditType.setIdCreditType(billType.getIdCreditType());
            creditType.read(connection);

            // Log Job
            String msg = CR_LF + "Customer : " + customer.getIdCustomer() + CR_LF + "Center   : " + customer.getIdCenter() + CR_LF + "Bill     : " +  bill.getIdBill() + CR_LF + "BillType : " + bill.getIdBillType();
            logger.info(msg);

            // Bill type 7: send always authorized
            if(bill.getIdBillType() == 7)
            {
                logger.info("Send authorized");
                return true;
            }


            // Check if there is credit left
            // Check if creditType is euros
            if(!creditType.getLabel().trim().equals("euros") && bill.getBillCreditLeft().equals("0")  )
            {
                // Reached only for credit types whose label is not "euros" and whose stored credit
                // text is exactly "0"; euro credits skip this and go to the price comparison.
                logger.warning("Credit left is 0 for center " + customer.getIdCenter() + " sent is forbidden.");
                return false;
            }

            // Calculate Job cost
            double discount = Double.parseDouble(bill.getDiscount());
            // Invoice id -1 keeps calculateJobCost from updating any invoice, so this check writes
            // nothing. The discount is a percentage, e.g. "10" takes 10% off.
            double price =  BillUtil.calculateJobCost(connection, nb_pages, id_print_color, id_postage, id_envelope, id_print_type, discount, -1 , customer.getIdCenter(), isEnveloppeT);

            double credit_left = Double.parseDouble(bill.getBillCreditLeft());
            // The comparison is strict: a credit of 5.00 against a price of 5.00 is refused.
            if( credit_left > price)
             {
                msg = CR_LF + "Send authorized:" + CR_LF + "Center                  : " + customer.getIdCenter()  +  CR_LF + "Price                   : " + price + CR_LF + "Credit left before sent : " + credit_left;
                logger.info(msg);
                return true;
             }
            else
            {
                return false;
            }

        } catch (Exception e) {
            // Parse errors on the discount or credit text also end up here and refuse the send.
            logger.log(Level.SEVERE, "Exception raised!", e);
            e.printStackTrace(System.out);
            return false;
        }
    }


    /**
     * Synchronized, and returns at once if the logger already has handlers, so the file handler is
     * attached only once. If the file cannot be opened, the logger is returned with no file
     * handler and its level unchanged.
     */
    private static synchronized Logger defineLogger()
    {
        Logger logger = Logger.getLogger("com.evsazo.database.util.BillUtil");
        if (logger.getHandlers().length > 0)
            return logger;
        Handler logHandler = null;
        try
        {
            if (System.getProperty("os.name").indexOf("Windows") != -1)
                logHandler = new FileHandler(LOG_FILE_WIN, true);
            else
                logHandler = new FileHandler(LOG_FILE_UNIX, true);
        } catch (IOException e) {
            System.out.println("Error openning log file :");
            e.printStackTrace();
        }
        if (logHandler != null)
        {
            logHandler.setFormatter(new SimpleFormatter());
            logger.addHandler(logHandler);
            logger.setLevel(Level.ALL);
        }

        return logger;
    }

    /**
     * Order of steps: first-page price plus the second price for each further page, minus the
     * discount percentage, plus the envelope surcharge, gives the pre-VAT amount. VAT is added
     * next, then postage chosen by sheet count, which goes into the returned price only for bill
     * type 7 or when center_id is -1. With an invoice id other than -1, the invoice's pre-VAT
     * amount, job count, VAT, postage and total are increased, with an update saved after each
     * group.
     */
    public static double calculateJobCost(Connection connection,
                                          int nb_pages,
                                          int id_print_color,
                                          int id_postage,
                                          int id_envelope,
                                          int id_print_type,
                                          double discount,
                                          int invoice_id,
                                          int center_id,
                                          boolean isEnveloppeT) throws SQLException
    {
        // Ids of 10 or more are cut down by integer division, e.g. 12 becomes 1 and 25 becomes 2.
        // Ids already below 10 pass through unchanged, so billJob's earlier reduction does no
        // harm.
        if(id_envelope >= 10)
        {
            id_envelope = id_envelope / 10;
        }
        double price = 0;

        // Get Print Type
        PrintType printType = new PrintType();
        printType.setIdPrintType(id_print_type);
        printType.read(connection);


        // Get Invoice
        Invoice invoice = null;
        if(invoice_id != -1)
        {
            invoice = new Invoice();
            invoice.setIdInvoice(invoice_id);
            invoice.read(connection);
        }

        // Get Price
        Price priceData = new Price();
        priceData.setIdEnveloppe(id_envelope);
        priceData.setIdPrintColor(id_print_color);
        priceData.read(connection);

        String p1 = priceData.getPriceP1();
        String p2 = priceData.getPriceP2();

        // Example: p1 "1.00", p2 "0.50", 3 pages and discount 10 give 1.00 + 2 × 0.50 = 2.00, then
        // 2.00 − 0.20 = 1.80.
        price = Double.parseDouble(p1);

        if(nb_pages > 1)
        {
            int new_nb_pages = nb_pages - 1;
            price += new_nb_pages * Double.parseDouble(p2);

        }
        // Deduced discount
        price = price - (price * ((discount) / 100));


        if(isEnveloppeT)
        {
            // Added after the discount, so the discount never applies to it: 1.80 + 0.29 = 2.09.
            price += ENVELOPPE_T_PRICE;
        }

        if(invoice != null)
        {
            // Ajust Invoice HT
            double invoiceHT = Double.parseDouble(invoice.getInvoiceHt());
            // The invoice's pre-VAT field gets the price before VAT and postage.
            invoiceHT += price;
            invoice.setInvoiceHt(Double.toString(invoiceHT));

            invoice.setNbJob(invoice.getNbJob() + 1);

            invoice.update(connection);
        }

        // Add vat to price
        double vat = price * (InvoiceGen.VAT_RATE / 100.0);

        price += vat;

        if(invoice != null)
        {
            // Ajust Invoice Vat
            double invoiceVAT = Double.parseDouble(invoice.getInvoiceVat());
            invoiceVAT += vat;
            invoice.setInvoiceVat(Double.toString(invoiceVAT));
            invoice.update(connection);
        }


        // Get Postage
        Postage postage = new Postage();
        postage.setIdPostage(id_postage);
        postage.read(connection);

        PostagePrice postagePrice = new PostagePrice();
        postagePrice.setIdEnvelope(id_envelope);
        postagePrice.setIdPostage(id_postage);
        postagePrice.read(connection);

        // uses only verso postage price
        if(!printType.getLabel().equalsIgnoreCase("recto"))
        {
            if(nb_pages % 2 != 0)
            {
                nb_pages++;
            }

            nb_pages = nb_pages /2;
        }


        // Postage is always worked out and always added to the invoice's postage, even when it is
        // left out of the returned price.
        double postPrice = getPostage(nb_pages, postagePrice);
        Bill bill = null;
        // bill is null only when center_id is -1, because getActiveBillForCenter never returns
        // null; so the else branch covers calls made without a center.
        if (center_id != -1) bill = BillUtil.getActiveBillForCenter(connection, center_id);

        if(bill != null)
        {
            System.out.println("BILLTYPE: "+bill.getIdBillType());
            if(bill.getIdBillType() == 7) // 7 == POST PAY
            {
                price += postPrice;
            }
        }
        else
        {
            System.out.println("BILL WAS NULL");
            price += postPrice;
        }

        if(invoice != null)
        {
                // Adjust Invoice Postage
                double invoicePostage = Double.parseDouble(invoice.getInvoicePostage());
                invoicePostage += postPrice;
                invoice.setInvoicePostage(Double.toString(invoicePostage));

                double invoiceTotal = Double.parseDouble(invoice.getInvoiceTotal());
                // The invoice total gets the returned price, so it includes postage only in the
                // cases above.
                invoiceTotal += price;
                invoice.setInvoiceTotal(Double.toString(invoiceTotal));


                invoice.update(connection);
        }

        return price;
    }



    /**
     * Picks the price band by count: 5 gives small, 6 and 15 give medium, 16 gives large. The band
     * prices are parsed from text, so text that is not a number throws NumberFormatException.
     */
    public static double getPostage(int nb_pages, PostagePrice postagePrice)
    {
        double postPrice;
        if(nb_pages < LIMIT_SMALL)
        {
            postPrice = Double.parseDouble(postagePrice.getPriceSmall());
        }
        else
        {
            if(nb_pages < LIMIT_MEDIUM)
            {
                postPrice = Double.parseDouble(postagePrice.getPriceMedium());
            }
            else
            {
                postPrice = Double.parseDouble(postagePrice.getPriceLarge());
            }

        }
        return postPrice;
    }


    /**
     * The static synchronized lock is shared with the other synchronized methods here, so only one
     * job is billed at a time in this JVM. With auto-commit off, the job, bill, invoice and center
     * updates commit together; any exception rolls them back and is rethrown. Auto-commit is
     * turned back on in every case.
     */
    public static synchronized boolean billJobInSqlTransaction(Connection connection, int idJob)
                throws Exception {
        boolean	billJob = false;
        try {
            connection.setAutoCommit(false);

            billJob = billJob(connection, idJob);

            connection.commit();

        } catch (Exception e) {
            connection.rollback();
            throw e;
        } finally {
            connection.setAutoCommit(true);
        }

        return billJob;
    }

    /**
     * Shared by all threads, so it holds whatever the most recent refundJob set.
     */
    public static String getBillJobError() {
		return BILL_JOB_ERROR;
	}


	/**
	 * Called only inside billJobInSqlTransaction. It always returns true when it does not throw,
	 * so failures show up only as exceptions.
	 */
	private static boolean billJob(Connection connection, int idJob)
								throws Exception
	{
        Logger logger = BillUtil.defineLogger();

        // Get Job
        Job job = new Job();
        job.setIdJob(idJob);
        job.read(connection);

        logger.info("Billing job " + idJob);

        // Get start invoice date
        Timestamp invoice_date = job.getStartDate();
        // Calendar months start at 0, so the increment gives 1 to 12 for the invoice lookup, e.g.
        // March gives 3.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(invoice_date.getTime());
        int month = calendar.get(Calendar.MONTH);
        month++;
        int year = calendar.get(Calendar.YEAR);

        // Get Customer
        Customer customer = new Customer();
        customer.setIdCustomer(job.getIdCustomer());
        customer.read(connection);


        // Get Invoice
        logger.info("Retriving invoice for center " + customer.getIdCenter() + " and month " + month);
        Invoice invoice = InvoiceUtil.getCurrentInvoice(connection, month, year, customer.getIdCenter());
        // Billing goes on without an invoice. Its id of -1 then makes calculateJobCost skip the
        // invoice updates, while the credit is still charged below.
        if (invoice.getIdInvoice() != -1)
        {
            logger.info("Invoice " + invoice.getIdInvoice());
        }
        else
        {
            logger.warning("Invoice is null for center " + customer.getIdCenter() + " check InvoiceUtil log");
        }

        //Get Bill
        Bill bill = BillUtil.getActiveBillForCenter(connection, customer.getIdCenter());
        logger.info("Bill id: " + bill.getIdBill());

        // Calculate Job cost
        int id_envelope = job.getIdEnvelope();
        // Same reduction as in calculateJobCost; doing it twice leaves the id unchanged.
        if(id_envelope >= 10)
        {
            id_envelope = id_envelope / 10;
        }

        boolean isEnveloppeT = false;
        // Any positive auth id marks the job as using the surcharged envelope.
        if(job.getIdAuthEnvT() > 0)
        {
            isEnveloppeT = true;
        }

        double price = BillUtil.calculateJobCost(connection,
                job.getNbPages(),
                job.getIdPrintColor(),
                job.getIdPostage(),
                id_envelope ,
                job.getIdPrintType(),
                Double.parseDouble(bill.getDiscount()),
                invoice.getIdInvoice(),
                customer.getIdCenter(),
                isEnveloppeT);


        // Adjust credit left
        double new_credit = Double.parseDouble(bill.getBillCreditLeft())- price;

        // Log
        logger.info("Credit left   : " + bill.getBillCreditLeft());
        logger.info("Job price     : " + price);
        logger.info("New credit	   : " + new_credit);


        // update job price
        job.setPrice(Double.toString(price));
        job.update(connection);

        // Credit drops by the full returned price, e.g. 100 − 2.508 leaves 97.492. Nothing here
        // stops it from going below zero.
        bill.setBillCreditLeft(Double.toString(new_credit));
        bill.update(connection);


        // Get Center
        Center center = new Center();
        center.setIdCenter(customer.getIdCenter());
        center.read(connection);

        // Get Bill Type
        BillType billType = new BillType();
        billType.setIdBillType(bill.getIdBillType());
        billType.read(connection);

        //Check if credit left is below 10% of the beginning credit
        if((new_credit < Double.parseDouble(bill.getBillStartCredit()) * 0.10) && (billType.getIdCreditType() != 2) && (!center.getAlertEmailSend()))
        {
             // Reached only once per center: new credit is below 10% of the start credit (e.g.
             // start 200 gives a limit of 20), the credit type id is not 2, and the center's alert
             // flag is false. Setting the flag afterwards stops later jobs from sending the alert
             // again.
             logger.info("Informing customer that credit left is 10% of original");
             double credit_left = Double.parseDouble(bill.getBillCreditLeft());
             // The bill already holds the new credit, so this formats it: rounded to two decimals
             // with a comma, e.g. 97.492 becomes "97,49".
             String creditLeft = Double.toString(round(credit_left)).replace('.',',');
             alertCustomer(connection, customer, creditLeft);
             center.setAlertEmailSend(true);
             center.update(connection);
        }

		return true;
	}


    /**
     * Picks the template path by operating system and fills it with the customer's names (accents
     * removed), the credit followed by " euros", login and password. It renders the template to
     * text, turns four HTML entities back into accented letters and mails the result to the
     * center's address, not the customer's. Any template, read or mail failure is thrown to the
     * caller.
     */
    public static void alertCustomer(Connection connection, Customer customer, String creditLeft) throws Exception {
        String template_name = "";
        if (System.getProperty("os.name").indexOf("Windows") != -1)
            template_name = "c:\\Tomcat 5.0\\webapps\\postservice\\WEB-INF\\template\\AlertEmail.html";
        else
            template_name = "/usr/local/tomcat/webapps-www.postservice.example/postservice/WEB-INF/template/AlertEmail.html";

        CTemplate template = new CTemplate(template_name);
        template.SetBaseHref(null);

        String subject = "VOTRE CREDIT POSTSERVICE EST PRATIQUEMENT EPUISE." ;


        ((CTextVar) template.GetComponent("CUSTOMER_FIRSTNAME")).SetValue(StringMgr.RemoveAccent(customer.getFirstname()));
        ((CTextVar) template.GetComponent("CUSTOMER_NAME")).SetValue(StringMgr.RemoveAccent(customer.getName()));
        ((CTextVar) template.GetComponent("BILL_CREDIT_LEFT")).SetValue(creditLeft + " euros");

        // Get Center
        Center center = new Center();
        center.setIdCenter(customer.getIdCenter());
        center.read(connection);

        ((CTextVar) template.GetComponent("CUSTOMER_LOGIN")).SetValue(customer.getLogin());
        ((CTextVar) template.GetComponent("CUSTOMER_PASSWORD")).SetValue(customer.getPassword());


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        template.Print(baos);
        // ByteArrayOutputStream.toString decodes with the platform's default charset.
        String body = baos.toString();

        // Replaces the entities left in the rendered template, so the text sent as UTF-8 holds the
        // real characters.
        body = StringMgr.ReplaceAll(body,"&eacute;", "é");
        body = StringMgr.ReplaceAll(body,"&egrave;", "è");
        body = StringMgr.ReplaceAll(body,"&agrave;", "à");
        body = StringMgr.ReplaceAll(body,"&ecirc;", "ê");


        // Create the email message
        SafeHtmlEmail simpleEmail =  new SafeHtmlEmail(SmtpParms.PASSWORD_PRIMARY_SMTP,
                                                       SmtpParms.PASSWORD_SECONDARY_SMTP);
        simpleEmail.setFrom("contact@postservice.example", "PostService");
        simpleEmail.addTo(center.getEmail());
        simpleEmail.setCharset("UTF-8");
        simpleEmail.setSubject(subject);
        simpleEmail.setMsg(body);
        simpleEmail.send();
    }


    /**
     * Returns every bill of the center, active or not, newest start date first, each loaded with
     * its own read. Gives an empty list when the center has none.
     */
    public static List<Bill> getBillsForCenter(Connection connection, int center_id) throws SQLException
    {
        List<Bill> bills = new Vector<Bill>();
        String sql = "SELECT id_bill FROM bill where id_center = ? ORDER BY bill_start_date desc";
        PreparedStatement preparedStatement = connection.prepareStatement(sql);
        preparedStatement.setInt(1, center_id);

        try
        {
        ResultSet rs = preparedStatement.executeQuery();
        while(rs.next())
        {
            int id_bill = rs.getInt(1);
            Bill bill = new Bill();
            bill.setIdBill(id_bill);
            bill.read(connection);
            bills.add(bill);

        }

        rs.close();
        rs = null;
        }
        finally
        {
            preparedStatement.close();
        }
        preparedStatement = null;

        return bills;
    }

    /**
     * Loads the maximum id once and then counts up in memory; synchronized so callers in this JVM
     * get distinct values, e.g. a maximum of 41 gives 42, then 43. On an empty table the maximum
     * is 0, so the first call hands out 1.
     */
    public static synchronized int getNextId(Connection connection)
                                                    throws SQLException
    {
		// If to start id
		int nBillId = 0;
		if (INCREMENTED_BILL_ID == 0)
			INCREMENTED_BILL_ID = getMaxBillId(connection);

		// COMPUTE THE NEW ID
		INCREMENTED_BILL_ID++;
		nBillId = INCREMENTED_BILL_ID;

        System.out.println(new Date() + "INCREMENTED_BILL_ID: " + nBillId);

        return nBillId;
    }

    /**
     * MAX returns a single row that is null on an empty table, and that null becomes 0. The value
     * is cast to Integer, so the column must come back as an Integer.
     */
    public static synchronized int getMaxBillId(Connection connection)
                                   throws SQLException
    {
        int nMaxBillId = 0;
        String sStatement = "SELECT MAX(id_bill) " +
				"FROM Bill";
        PreparedStatement prepStatement = connection.prepareStatement(sStatement);
        try
        {
        ResultSet rs = prepStatement.executeQuery();

        boolean bNext = rs.next();
        if ( bNext ) {
			// The result set is closed here and again below; closing a closed JDBC result set has
			// no effect.
			Integer maxId = (Integer) rs.getObject(1);
			rs.close();
			if ( maxId == null ) nMaxBillId = 0;
			else nMaxBillId = maxId.intValue();
        }
        else {
            nMaxBillId = 0;
        }
        rs.close();
        }
        finally
        {
            prepStatement.close();
        }
        return nMaxBillId;
    }

    /**
     * The caller supplies the loaded template. Filling, rendering and entity replacement match
     * alertCustomer, with ç added; the subject comes from the message key and the mail goes to the
     * given center's address.
     */
    public static void sendActivationEmail(CTemplate template, Center center, Customer customer) throws Exception
    {
        String customer_firstname = customer.getFirstname();
        customer_firstname = StringMgr.RemoveAccent(customer_firstname);
        String customer_name =  StringMgr.RemoveAccent(customer.getName());

        ((CTextVar) template.GetComponent("CUSTOMER_FIRSTNAME")).SetValue(customer_firstname);
		((CTextVar) template.GetComponent("CUSTOMER_NAME")).SetValue(customer_name);
		((CTextVar) template.GetComponent("CUSTOMER_LOGIN")).SetValue(customer.getLogin());
		((CTextVar) template.GetComponent("CUSTOMER_PASSWORD")).SetValue(customer.getPassword());



		// Render the message body
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		template.Print(baos);
		String body = baos.toString();

		body = StringMgr.ReplaceAll(body, "&eacute;", "é");
		body = StringMgr.ReplaceAll(body, "&egrave;", "è");
		body = StringMgr.ReplaceAll(body, "&agrave;", "à");
		body = StringMgr.ReplaceAll(body, "&ccedil;", "ç");
		body = StringMgr.ReplaceAll(body, "&ecirc;", "ê");


		String subject = Messages.GetMessage("app.activation.email");

		// Create the email message
        SafeHtmlEmail simpleEmail =  new SafeHtmlEmail(SmtpParms.PASSWORD_PRIMARY_SMTP, SmtpParms.PASSWORD_SECONDARY_SMTP);
        simpleEmail.setFrom("contact@postservice.example", "PostService");
        simpleEmail.addTo(center.getEmail());
        simpleEmail.setCharset("UTF-8");
        simpleEmail.setSubject(subject);
        simpleEmail.setMsg(body);
        simpleEmail.send();

    }

    /**
     * Rounds to two decimals half-up through Math.round, e.g. 97.492 × 100 = 9749.2, rounded to
     * 9749, divided back to 97.49.
     */
    static double round(double f) {
         f*=100;
         f=Math.round(f);
         f/=100;
         return f;
    }

    /**
     * Finds the invoice for the month of the job's start date and subtracts the job's pre-VAT
     * amount, VAT and postage, lowering the job count by one. The total drops by what billing put
     * into it, with postage only for bill type 7, and the job's stored price goes back onto the
     * bill's credit. With no invoice nothing is changed and BILL_JOB_ERROR is set. Nothing here
     * disables auto-commit.
     */
    public static void refundJob(Connection connection, int job_id) throws SQLException
    {
         Logger logger = BillUtil.defineLogger();

         Job job = new Job();
         job.setIdJob(job_id);
         job.read(connection);

         logger.info("Refunding job: " +  job_id);

         // Get customer
         Customer customer = new Customer();
         customer.setIdCustomer(job.getIdCustomer());
         customer.read(connection);

         // Get invoice
         Timestamp jobDate = job.getStartDate();

         Calendar invoiceDate = Calendar.getInstance();
         invoiceDate.setTimeInMillis(jobDate.getTime());
         // Moves the date to the first of the job's month at 01:01:01.001 in the morning, so that
         // timestamp is the one used to look up the invoice.
         invoiceDate.set(Calendar.AM_PM, 0);
         invoiceDate.set(Calendar.DAY_OF_MONTH,1);
         invoiceDate.set(Calendar.HOUR,1);
         invoiceDate.set(Calendar.MINUTE,1);
         invoiceDate.set(Calendar.SECOND,1);
         invoiceDate.set(Calendar.SECOND,1);
         invoiceDate.set(Calendar.MILLISECOND,1);

         Invoice invoice = InvoiceUtil.getInvoiceByDate(connection, customer.getIdCenter(), new Timestamp(invoiceDate.getTimeInMillis()));

         //Get Bill
         Bill bill = BillUtil.getActiveBillForCenter(connection, customer.getIdCenter());
         // Cleared on every call, so a null after the call means the invoice was found.
         BILL_JOB_ERROR = null;

         // Modifier la facture
         if(invoice != null && invoice.getIdInvoice() != -1)
         {
            double discount = 0;
            // getActiveBillForCenter never returns null, so the discount always comes from the
            // bill returned, parsed as a percentage.
            if (bill != null) discount =  Double.parseDouble(bill.getDiscount());

            // Calculate what to refund
            JobBillDetail jobBillDetail = new JobBillDetail(job);
            // The amounts to remove are computed again from the job with the bill's current
            // discount; they are not read back from the invoice.
            jobBillDetail.intializeData(connection, discount);



            // Get invoice data
            double ht = Double.parseDouble(invoice.getInvoiceHt());
            double total  = Double.parseDouble(invoice.getInvoiceTotal());
            double postage  = Double.parseDouble(invoice.getInvoicePostage());
            double vat  = Double.parseDouble(invoice.getInvoiceVat());
            int nb_job = invoice.getNbJob();

            // Adjust invoice
            nb_job--;
            invoice.setNbJob(nb_job);
            ht = ht - jobBillDetail.getHt();
            invoice.setInvoiceHt(Double.toString(ht));

            vat = vat - jobBillDetail.getVat();
            invoice.setInvoiceVat(Double.toString(vat));

            postage = postage - jobBillDetail.getPostage();
            invoice.setInvoicePostage(Double.toString(postage));

            // Mirrors calculateJobCost, where postage goes into the price, and so into the invoice
            // total, only for bill type 7.
            if(bill.getIdBillType() != 7 )
            {
                // Bill is not post pay: postage is not part of the total
                total = total - (jobBillDetail.getHt() + jobBillDetail.getVat());
            }
            else
            {
                total = total - (jobBillDetail.getHt() +
                        jobBillDetail.getVat() +
                        jobBillDetail.getPostage());
            }

            // Adjust invoice total
            invoice.setInvoiceTotal(Double.toString(total));

            // Save invoice
            invoice.update(connection);

            // Restore the credit taken when the job was billed
            if (bill.getIdBill() != -1)
            {
                // Adds back the price stored on the job, which is the amount billJob took from the
                // credit.
                double credit = Double.parseDouble(bill.getBillCreditLeft()) + Double.parseDouble(job.getPrice());
                bill.setBillCreditLeft(Double.toString(credit));
                bill.update(connection);
            }

            logger.info("Job " + job_id + " refunded to invoice " + invoice.getIdInvoice());
         }
         else
         {
            logger.severe("Invoice is null for center" +  customer.getIdCenter());
            // Includes the job and bill ids so the caller can report which refund failed.
            BILL_JOB_ERROR = "JOB CANNOT BE REFUND - No Invoice!"
                    + " job_id : " + job_id
                    + " bill.getIdBill(): " +  bill.getIdBill();
         }

    }


    /**
     * Loads the PostgreSQL JDBC driver, opens one connection to the local database, prints "Done"
     * and closes it; any failure only prints its stack trace.
     */
    public static void main(String[] args)
    {
       // Constantes de connexion
        String serverName = "localhost";
        String portNumber = "5432";
        String sid = "postservice";
        String url = "jdbc:postgresql://" + serverName + ":" + portNumber + "/" + sid;
        String username = "postgres";
        String password = "<DB_PASSWORD>";


        String driverName = "org.postgresql.Driver";


            try{
                // Chargement dynamique du driver
                Class.forName(driverName);

                // Récupèration d'une connexion
                Connection connection = DriverManager.getConnection(url, username, password);
                System.out.println("Done");

                // Fermeture de la connexion
                connection.close();

            } catch(Exception e) {e.printStackTrace();}
    }
}
