/*
 * Runs one unattended pass that fetches Maileva return reports over FTPS and applies them to the
 * job, billing and error tables. The constructor opens a log file, stops when another instance
 * holds the lock port, and opens a PostgreSQL connection. scanOnceInThread() then runs scanOnce()
 * on a worker thread, while the calling thread enforces a twenty-minute deadline. scanOnce()
 * connects under its own twenty-second watchdog, and scan() downloads and removes every remote
 * report, then processes local Type_1 files before Type_2 files. Each report is applied inside one
 * database transaction, and most failures end the process through System.exit after the reason is
 * logged.
 */
package com.evsazo.maileva;

import com.selroto.sql.util.ConnectionLoader;
import com.selroto.utilx.Debug;
import com.evsazo.commons.util.BasicFileFilter;
import com.evsazo.commons.util.FileUtil;
import com.evsazo.commons.util.SystemLogger;
import com.evsazo.database.Job;
import com.evsazo.database.JobErrorDetail;
import com.evsazo.database.util.BillUtil;
import com.evsazo.server.version.ServerVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class MailevaReportScanner {
	// Milliseconds per 20 minutes (1 min = 60 s = 60 * 1000 ms = 60_000 ms)
	private static final int TWENTY_MINUTES = 1000 * 60 * 20;
	
	/**
	 * This is the upper limit for the FTP connect wait in scanOnce(); at the 500 ms polling step,
	 * the loop gives up after about forty checks.
	 */
	private static final int TWENTY_SECONDS = 20000;
	
	
	
	// Report values in Maileva Text Files
	/** Value of property 'TYPE_SUIVI' success. */
	private static final String OK = "OK";
	
	/** Value of property 'VALID' failure. */
	private static final String BAD = "BAD";
	
	/**
	 * This substring is looked for in VALID; a Type_2 report counts as carried out only when VALID
	 * contains it and does not contain BAD.
	 */
	private static final String YES = "YES";
	
	private static final String DATE_OK = "DATE_OK";
	
	/**
	 * Because "NAC" contains "AC", any test for AC in treatReport() must also rule out NAC.
	 */
	private static final String NAC = "NAC";
	
	private static final String AC = "AC";
	
	/**
	 * This property holds Maileva's refusal text for a Type_1 NAC report and may be missing.
	 */
	private static final String NAC_ERROR = "NAC_ERROR";
	
	private static final String TYPE_SUIVI = "TYPE_SUIVI";
	
	private static final String CLIENT_RFR = "CLIENT_RFR";
	
	private static final String VALID = "VALID";
	
	private static final String VALID_ERROR = "VALID_ERROR";
	
	private static final String RFR = "RFR";
	
	/** 
	 * When true, report files are not deleted from the FTP server after retrieval.
	 */
	protected static final boolean SCAN_NEW_PROD_RETURN = false;
	
	/** Shortcut to "line.separator". */
	public static String CR_LF = System.getProperty("line.separator");
	
	/** 
	 * Test if application is already running.
	 */
	private static int PORT = 38629;	
	/**
	 * The socket stays open for the life of the process, so the port stays bound and a second
	 * instance fails in isProgramAlreadyRunning().
	 */
	private ServerSocket serverSocket = null;
	
	/**
	 * One connection is shared by all report processing; it is opened in the constructor and
	 * closed only in the scan thread's finally block.
	 */
	private Connection connection;
	
	/** Log errors and Other info. */
	private SystemLogger systemLogger = null;
	
	/** 
	 * FTP client which retrieves files from the Maileva FTP server.
	 */
	private SelroToFtpClient ftpClient = null;
	
	/**
	 * The connect thread writes this flag and scanOnce() polls it; it stays false until connect()
	 * returns true.
	 */
	private boolean isConnected = false;
	
	/**
	 * The scan thread's finally block sets this flag, and the watchdog loop in scanOnceInThread()
	 * polls it.
	 */
	private boolean isCompleted = false;
	
	/**
	 * The constructor may end the process before scanOnceInThread() runs, and that call never
	 * returns, because every path ends in System.exit.
	 */
	public static void main(String[] args) {
		MailevaReportScanner mailevaReportScanner = new MailevaReportScanner();
		mailevaReportScanner.scanOnceInThread();
	}
	
	
	/** 
	 * Constructor :
	 * Set Logging system and check not already running, and get a Connection.
	 */
	public MailevaReportScanner() {
		// Get systemLogger to write events in file MailevaReportScannerNew.txt of the report directory.
		String log = MailevaParms.getReportDir() + "MailevaReportScannerNew.txt";
		// The logger is created first so that the lock check and a connection failure can both be
		// recorded.
		this.systemLogger = new SystemLogger(new File(log), false);
		
		// When another copy holds the lock port, the process exits with status 0, so a second
		// concurrent run ends without an error status.
		if (this.isProgramAlreadyRunning()) {
			System.exit(0);
		}

		this.systemLogger.write(ServerVersion.getVersionWithDate() + " Starting scan..."); 

		// Open database connection.
		try {
			// Nothing can be processed without the database, so a failed connection ends the
			// process with status -1 before any FTP work starts.
			this.connection = MailevaReportScanner.getConnectionViaDriver();
		} catch (Exception e) {
			e.printStackTrace();
			this.systemLogger.write(e.toString());
			System.exit(-1);
		}
	}

	/** Scan once Maileva Reports in a Thread, and exit. */
	public void scanOnceInThread() {
		// The worker thread does the FTP and database work, which leaves the calling thread free
		// to enforce the twenty-minute limit below.
		Thread t = new Thread() {
			public void run() {

				try {
					MailevaReportScanner.this.isCompleted = false;

					MailevaReportScanner.this.systemLogger.write("Starting scanOnce() in thread...");
					String host     = MailevaParms.FTP_HOST;
					int port     = MailevaParms.FTP_PORT;
					String login    = MailevaParms.FTP_LOGIN;
					String password = MailevaParms.FTP_PASSWORD;
					MailevaReportScanner.this.scanOnce(host, port, login, password);
					MailevaReportScanner.this.systemLogger.write("Normal scanOnce() completion!");
					// After a normal pass the JVM exits here with status 0. System.exit does not
					// return, so the finally block runs only if something escapes scanOnce().
					System.exit(0);

				} finally {
					// Close Connection if opened.
					MailevaReportScanner.this.isCompleted = true;
					// A failure to close the connection is logged and not rethrown, so the
					// completion flag, already set, still lets the watchdog exit.
					if (MailevaReportScanner.this.connection != null) {
						try {
							MailevaReportScanner.this.connection.close();
						} catch (SQLException e) {
							MailevaReportScanner.this.systemLogger.write("EXCEPTION IN scanLoop():");
							MailevaReportScanner.this.systemLogger.write(e.toString());
						}
					} 
				}
			}
		};

		t.start();

		long startTime = System.currentTimeMillis();
		while (true) {
			if (MailevaReportScanner.this.isCompleted) {
				this.systemLogger.write("System.exit(0) after scanOnce() completion in less than 20 minutes.");
				System.exit(0);
			}
			long now = System.currentTimeMillis();
			// The elapsed time is 20 × 60 × 1000 = 1,200,000 ms; beyond that the process exits
			// with status -1, whatever the worker is doing at that moment.
			if ((now - startTime) > MailevaReportScanner.TWENTY_MINUTES) {
				this.systemLogger.write("System.exit(-1) because scanOnce() last more than 20 minutes!"); 
				System.exit(-1);
			}
		}
	}
	

	/** Scan once Maileva Reports, and exit. */
	private void scanOnce(String host, int port, String login, String password) {

		boolean displayTimeout = true;

		try {

			// Set FTP client here, with FTP host and account.
			this.ftpClient = new SelroToFtpClient(host, port, login, password);

			if (displayTimeout) {
				// Logs the default and connect timeouts of the underlying FTPS client, to help
				// diagnose a stalled connection.
				this.systemLogger.write("ftpsClient.getDefaultTimeout(): " + this.ftpClient.getFtpsClient().getDefaultTimeout());
				this.systemLogger.write("ftpsClient.getConnectTimeout(): " + this.ftpClient.getFtpsClient().getConnectTimeout());
				displayTimeout = false;
			}

			// Try to connect to FTP server.
			// Wait for "TWENTY_SECONDS" max. (20000 ms)
			// In case we are stuck, exit program.
			
			
			
			this.isConnected = false;
			
			this.systemLogger.write("Before ftpClient.connect()...");

			// connect() runs on its own thread because it may block; its result is copied into
			// isConnected for the polling loop below.
			Thread t = new Thread() {
				public void run() {
					MailevaReportScanner.this.isConnected = MailevaReportScanner.this.ftpClient.connect();
				}
			};

			t.start();
			
			// Wait for MailevaReportScanner.this.isConnected is true !
			// But with a timeout!
			
			long beginTime = System.currentTimeMillis();
			while (!this.isConnected) {
				Thread.sleep(500);   // Wait 500 ms: we are on another thread.
				long currentTime = System.currentTimeMillis();
				this.systemLogger.write("Still trying to connect...");
				// The loop checks every 500 ms; once more than 20,000 ms pass without a
				// connection, the process exits with status 1.
				if ((currentTime - beginTime) > TWENTY_SECONDS) {
					this.systemLogger.write("DEADLOCK! Impossible to Connect in " + (TWENTY_SECONDS / 1000) + " seconds.");
					this.systemLogger.write("Calling System.exit(1)");
					System.exit(1);
				}
			}
			
			if (this.isConnected) {
				this.systemLogger.write("Connected!");
				this.systemLogger.write("Scan begin!");
				// scan() ends the process itself on any exception, so when it returns here, every
				// report has been handled.
				this.scan();
				this.systemLogger.write("Scan done. Exiting!");
			} else {
				String errorCode =  this.ftpClient.getErrorCode();
				this.systemLogger.write("Impossible to Connect");
				Exception exception = this.ftpClient.getException();
				this.systemLogger.write(errorCode + CR_LF + exception);
				this.systemLogger.write("...");
			}

		} catch (Exception e) {
			this.systemLogger.write("EXCEPTION IN scanLoop():");
			this.systemLogger.write(e.toString());
		}
	}
	
	private void scan() {
		try {
			this.systemLogger.write("getFtpFiles()...");
			// All remote files are downloaded before any local report is processed. Type_1
			// acceptance reports are applied before Type_2 realisation reports, so when both
			// arrive in one pass, a job's status 1 is written before its final status.
			this.getFtpFiles();
			this.systemLogger.write("treatReportsType(1)...");
			this.treatReportsType(1);
			this.systemLogger.write("treatReportsType(2)...");
			this.treatReportsType(2);

		} catch (Exception e) {
			// Any failure, including a report whose transaction was rolled back, ends the process
			// with status -1; the local report that failed stays on disk for a later run.
			String stackTrace = Debug.GetStackTrace(e);
			this.systemLogger.write(stackTrace);
			this.systemLogger.write("Calling System.exit(-1)");
			System.exit(-1);
		}
	}
	
	/** 
	 * Retrieve both Type_1 | Type_2 reports from Maileva.
	 * Change Working Directory on the FTP server.
	 * List files, loop on each of them and 
	 *     - get them on local HDD
	 *     - delete them on FTP server.
	 */
	private void getFtpFiles()  {
		
		this.systemLogger.write("ftpClient.changeWorkingDirectory...");
		// Remote reports are read from the retour_<client id> folder; if the folder cannot be
		// entered, the process ends.
		boolean isOk = this.ftpClient.changeWorkingDirectory(MailevaParms.getFtpReportDirectory());
		if (!isOk) {
			this.logFtpErrorAndExit();
		}
		
		this.systemLogger.write("ftpClient.listFiles()...");
		List<String> ftpFiles = this.ftpClient.listFiles();
		
		// listFiles() signals failure through isOperationOk() rather than by throwing, so the
		// status must be checked before the list is used.
		if (!this.ftpClient.isOperationOk()) {
			this.logFtpErrorAndExit();	
		}
		
		for (int i = 0; i < ftpFiles.size(); i++) {
			String ftpFile = ftpFiles.get(i);
			
			File file = new File(MailevaParms.getReportDir() + File.separator + ftpFile);
			
			// Each remote name is joined onto the local report directory and rejected if its
			// canonical path leaves that directory, for example a name of ../x; such a file is
			// skipped and left on the server.
			if (!isInsideDirectory(new File(MailevaParms.getReportDir()), file)) {
				this.systemLogger.write("WARNING! IGNORING FTP FILE WITH INVALID NAME: " + ftpFile);
				continue;
			}
			
			try {
				// This is a short pause between transfers; an interruption is only printed.
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.systemLogger.write("Retrieving file " + file + "...");
			// A failed download disconnects and exits with status -1 before the remote copy is
			// deleted, so the file remains on the server.
			isOk = this.ftpClient.retrieveFile(ftpFile, file);
			if (!isOk) {
				String errorCode =  this.ftpClient.getErrorCode();
				Exception exception = this.ftpClient.getException();
				
				this.systemLogger.write("IMPOSSIBLE TO READ FILE ON FTP SERVER: " + ftpFile + CR_LF + errorCode + CR_LF + exception);
				this.systemLogger.write("Calling System.exit(-1)");
				this.ftpClient.disconnect();
				System.exit(-1);
			}
			
			try {
				// SCAN_NEW_PROD_RETURN is false, so each downloaded file is deleted on the server
				// right after retrieval. A false result exits through logFtpErrorAndExit(), while
				// an exception is only logged and the loop continues.
				if (!SCAN_NEW_PROD_RETURN) {
					this.systemLogger.write("Deleting ftpFile " + ftpFile + "...");
					isOk = this.ftpClient.deleteFile(ftpFile);
					if (!isOk) {
						this.logFtpErrorAndExit();
					}
				}
			} catch (Exception e) {
				this.systemLogger.write("WARNING! IMPOSSIBLE TO DELETE FILE ON FTP: " + ftpFile);
				this.systemLogger.write(e.toString());
			}
		}
		
		this.systemLogger.write("ftpClient.disconnect ...");
		// A failed disconnect is only a warning, because every file is already stored locally at
		// this point.
		isOk = this.ftpClient.disconnect();
		if (!isOk) {
			this.systemLogger.write("WARNING! IMPOSSIBLE DISCONNECT.");
		}
	}
	
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			// The trailing separator stops a sibling such as reports2 from matching a directory
			// named reports; canonical paths resolve .. segments and links before the prefix test.
			if (!dirPath.endsWith(File.separator)) {
				dirPath += File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			// Any path that cannot be resolved counts as outside the directory, so the file is
			// skipped.
			return false;
		}
	}
	
	/**
	 * Logs the FTP client's last error code and exception, then ends the process with status -1;
	 * callers rely on this method never returning.
	 */
	private void logFtpErrorAndExit() {
		String errorCode =  this.ftpClient.getErrorCode();
		Exception exception = this.ftpClient.getException();
		
		this.systemLogger.write("logFtpErrorAndExit()");
		this.systemLogger.write(errorCode + CR_LF + exception);
		this.systemLogger.write("Calling System.exit(-1)");
		System.exit(-1);	
	}
	
	private void treatReportsType(int reportType) throws Exception {
		if ((reportType != 1) && (reportType != 2)) {
			throw new IllegalArgumentException("Report Type must be 1 or 2 only!");
		}
			
		String extension = null; // Maileva Text File extension ('_1.txt' | '_2.txt').
		if (reportType == 1) {
			extension = "_1.txt";
		} else {
			extension = "_2.txt";
		}
		
		// Get a list of Maileva Text Files in the report directory.
		BasicFileFilter basicFileFilter = new BasicFileFilter(extension);
		String reportDir = MailevaParms.getReportDir() + File.separator;
		// Lists the local files that BasicFileFilter accepts for the extension; processing follows
		// the order of File.listFiles(), which is unspecified.
		File[] fileArray = new File(reportDir).listFiles(basicFileFilter);
		List<File> files = Arrays.asList(fileArray);
		
		// Temporary copy report_1.tmp|report_2.tmp, overwritten for each report file.
		String reportTemp = null;
		if (reportType == 1) reportTemp = "report_1.tmp";
		else reportTemp = "report_2.tmp";                   // reportType is 2
		
		// Each report is copied to this fixed temporary file, overwritten for every report, and
		// treatReport() reads and logs the copy, so logged file names show the .tmp name.
		File temp = new File(reportDir + reportTemp);
		
		
		// Loop on report files.
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			
			// Copy file _1.txt|_2.txt into report_1.tmp|report_2.tmp
			FileUtils.copyFile(file, temp);
			
			// Treat SQL transaction and delete MTO file _1.txt|_2.txt.
			this.treatReportInSqlTransaction(temp);
			// The source report is deleted only after its transaction commits; an exception skips
			// this line and the file stays. Reports rejected for bad content return normally, so
			// they are deleted too.
			FileUtils.forceDelete(file);
		}	
	}
	
	/**
	 * Wrap the entire task in an SQL Transaction to avoid inconsistent DB.
	 * If an exception occurs anywhere, rollback the current transaction and rethrow Exception.
	 */
	private void treatReportInSqlTransaction(File file) throws IOException, Exception {
		
		// Turn off auto-commit.
		this.connection.setAutoCommit(false);
		
		// Auto-commit is off, so the job update, refund and error-detail writes commit or roll
		// back together; the finally block turns it back on whatever happens.
		try {
			// Call real method in transaction.
			this.treatReport(file);

			// Commit transaction.
			this.connection.commit();
			
		} catch (Exception e) {
			// Rollback current transaction	and rethrow original Exception as is if exceptions occur.
			// So a call at treatReportInSqlTransaction must implement Exception to be able to be rethrow
			// and displayed to the systemLogger.
			this.systemLogger.write(Debug.GetStackTrace(e));
			// The stack trace is logged before the rollback, and the original exception is
			// rethrown for scan() to handle.
			this.connection.rollback();
			throw e;
		} finally {
			// Turn on auto-commit.
			this.connection.setAutoCommit(true);
		}
	}
	
	/**
	 * Treat one Maileva report (open, read, update database, save refund).
	 */
	private void treatReport(File file) throws SQLException, IOException {
		
		// Load all properties in file into a instance of Properties object.
		Properties fileProperties = new Properties();
		// The report is read as Java properties, with one key=value pair per line.
		FileInputStream in = new FileInputStream(file);
		fileProperties.load(in);
		in.close();
		
		// Get file data.
		String typeSuivi  = fileProperties.getProperty("TYPE_SUIVI");
		String mailevaRfr = fileProperties.getProperty("RFR");
		String clientRfr = fileProperties.getProperty("CLIENT_RFR");
		
		String idJobStr;  // Job id part of CLIENT_RFR, after the 'simplify_post_' prefix.
		int idJob = -1;
		
		if (typeSuivi == null) {
			this.systemLogger.write(CR_LF);
			this.systemLogger.write("ERROR IN MAILEVA FILE: TYPE_SUIVI is null!");
			this.systemLogger.write(this.getMailevaFileContent(file));
			return;
		}
		
		// Check that file is corresponding to a Simplify Post Job (ie CLIENT_RFR = 'simplify_post_' + idJob).
		try {
			// The id is taken by dropping as many leading characters as the prefix has (14), so
			// simplify_post_42 gives 42; the prefix text itself is not compared. A missing
			// CLIENT_RFR or a non-numeric remainder is logged and the report skipped.
			idJobStr = clientRfr.substring((MailevaParms.SIMPLIFY_POST_.length()));
			idJob = Integer.parseInt(idJobStr);
		} catch (Exception e) {
			this.systemLogger.write(CR_LF);
			this.systemLogger.write("ERROR IN MAILEVA FILE: Impossible to extract Job Id from CLIENT_RFR : " + CR_LF + e);
			this.systemLogger.write(this.getMailevaFileContent(file));
			return;
		}
		
		// If job doesn't exist in DB, comment it in log error file.
		Job job = new Job();
		job.setIdJob(idJob);
		job.read(this.connection);
		// After read(), a null start date is taken to mean that no job with this id exists.
		if (job.getStartDate() == null) {
			this.systemLogger.write(CR_LF);
			this.systemLogger.write("ERROR IN MAILEVA FILE: not Job found for ID: " + idJob);
			this.systemLogger.write(this.getMailevaFileContent(file));
			return;
		}
		
		/* ---------- Begin Treatement ---------- */
		
		// Type_1 report: Prise en compte ==> "OK,NAC | OK,AC"
		// Type_2 report: Réalisation     ==> "OK | BAD".
		
		
		if (typeSuivi.contains(AC) && !typeSuivi.contains(NAC)) {
			// Type_1 report: "OK,AC"
			
			// Change JOB_STATUS to 1 (accepted).
			job.setJobStatus(1);
			// The date and time of Step 2.
			job.setAckMailevaDate(new Timestamp(new java.util.Date().getTime()));
			// Maileva file ID
			job.setMailevaRfr(mailevaRfr);
			// The branch order decides the report type. A value with AC but not NAC, such as
			// OK,AC, is an acceptance, and any value with NAC is a refusal. Only a value with
			// neither, such as OK, reaches the Type_2 branch, since OK,AC also contains OK.
			job.update(this.connection);
		} else if (typeSuivi.contains(NAC)) {
			// Type_1 report: "OK,NAC": Refuse and Refund.
			
			// Get the error message from Maileva (null if missing).
			String mailevaErrorMessage = fileProperties.getProperty(NAC_ERROR);
			
			// Change JOB_STATUS to 4 (error).
			job.setJobStatus(4);
			job.setAckMailevaDate(new Timestamp(new java.util.Date().getTime()));
			// Maileva file ID
			job.setMailevaRfr(mailevaRfr);
			job.update(this.connection);
			
			// French message.
			String errorMessage = "Job refusé par Maileva à la Prise en Compte. ";
			// Maileva's own text is added after a blank line, only when NAC_ERROR is present and
			// not empty.
			if ((mailevaErrorMessage != null) && (mailevaErrorMessage.length() > 0)) {
				errorMessage += CR_LF;
				errorMessage += CR_LF;
				errorMessage += mailevaErrorMessage;
			}
			errorMessage += this.getMailevaFileContent(file);

			// Update BILL table.
			BillUtil.refundJob(this.connection, idJob);
			// refundJob() leaves any billing problem in a static getter instead of throwing; that
			// text is appended to the stored message.
			if (BillUtil.getBillJobError() != null) {
				errorMessage += " ";
				errorMessage += BillUtil.getBillJobError();
			}
			
			// Save Maileva file content to JOB_ERROR_DETAIL table as well.
			JobErrorDetail jobErrorDetail = new JobErrorDetail();
			jobErrorDetail.setIdJob(idJob);
			// Delete first is necessary, because we can be in the case the report file above
			// is read by mistake for the second time, and in this case the JobErrorDetail
			// record already exists in DB => PK error.
			jobErrorDetail.delete(this.connection);
			// Single quotes are removed and surrounding whitespace is trimmed before storage; the
			// Type_2 refusal path below stores its message without this step.
			errorMessage = errorMessage.replace("'", "");
			errorMessage = errorMessage.trim();
			System.out.println(new java.util.Date() + " errorMessage: " + errorMessage);
			jobErrorDetail.setErrorMessage(errorMessage);
			jobErrorDetail.add(this.connection);
		} else if (typeSuivi.contains(OK)) {
			// Type_2 report: "OK"
			
			// Get previous value from Maileva file.
			String dateOk = fileProperties.getProperty(DATE_OK);
			String valid  = fileProperties.getProperty(VALID);
			String validError = fileProperties.getProperty(VALID_ERROR);
			
			// VALID must contain YES and must not contain BAD; a missing VALID, a value of NO, or
			// a value mentioning BAD all mark the job as refused.
			if ((valid == null) || (!valid.contains(YES)) || (valid.contains(BAD))) {
				
				// Change JOB_STATUS to 4 (error).
				job.setJobStatus(4);
				// Maileva file ID
				job.setMailevaRfr(mailevaRfr);
				job.setAckMailevaDate(new Timestamp(new java.util.Date().getTime()));
				job.update(this.connection);
				
				// French message.
				String errorMessage = "Job refusé par Maileva à la Réalisation. ";
				errorMessage += CR_LF;
				errorMessage += CR_LF;
				
				// VALID_ERROR is included only when DATE_OK is also present and not empty.
				if (((dateOk != null)) && (dateOk.length() > 0) && (validError != null)) {
					errorMessage += validError;
				}
				
				errorMessage += this.getMailevaFileContent(file);
				
				// Register refund.
				BillUtil.refundJob(this.connection, idJob);
				
				// Save failed Maileva report data.
				JobErrorDetail jobErrorDetail = new JobErrorDetail();
				jobErrorDetail.setIdJob(idJob);
				// Delete first is necessary, because we can be in the case the report file above
				// is read by mistake for the second time, and in this case the JobErrorDetail
				// record already exists in DB => PK error.
				jobErrorDetail.delete(this.connection);
				jobErrorDetail.setErrorMessage(errorMessage);
				jobErrorDetail.add(this.connection);
				
			} else {
				// Change JOB_STATUS to 2 (mailed).
				job.setJobStatus(2);
				// Maileva file ID
				job.setMailevaRfr(mailevaRfr);
				// The date and time of Step 3.
				// Get Maileva date.
				if ((dateOk != null) && (dateOk.length() > 0)) {
					try {
						// DATE_OK is expected as day/month/year followed by hours:minutes in
						// 24-hour form; a parse failure is logged and the current time is used
						// instead.
						DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH':'mm");
						Date date = dateFormat.parse(dateOk);
						job.setMailedDate(new Timestamp(date.getTime()));
					} catch (Exception e) {
						this.systemLogger.write(CR_LF);
						this.systemLogger.write(Debug.GetStackTrace(e));
						// When anything goes wrong, take the current date and continue.
						job.setMailedDate(new Timestamp(new java.util.Date().getTime()));
					}
				} else {
					// If the above couldn't be retrieved, use current date.
					job.setMailedDate(new Timestamp(new java.util.Date().getTime()));
				}
				
				// The mailed status, Maileva reference and mailed date are written in a single
				// update.
				job.update(this.connection);
			}
		} else {
			this.systemLogger.write(CR_LF);
			this.systemLogger.write("ERROR IN MAILEVA FILE: Incorrect value for TYPE_SUIVI: " + CR_LF);
			this.systemLogger.write(this.getMailevaFileContent(file) + CR_LF);
			return;
		}
	}
	
	/**
	 * Return MTO File content.
	 * @param file MTO file to load.
	 */
	private String getMailevaFileContent(File file) {
		// Builds a header with the file name, then the file text between begin and end markers,
		// padded with blank lines. A read failure puts the exception text in place of the content,
		// so an unreadable file does not make this method throw.
		String fileContent = "";
		fileContent += CR_LF;
		fileContent += CR_LF;
		fileContent += "Contenu du fichier Maileva : " + file.getName();
		fileContent += CR_LF;
		fileContent += CR_LF;
		fileContent += "*** FILE BEGIN ***";
		fileContent += CR_LF;
		try {
			fileContent += new FileUtil().getTextContent(file);
		} catch (Exception e) {
			fileContent += e.toString();
		}
		fileContent += CR_LF;
		fileContent += "*** FILE   END ***";
		fileContent += CR_LF;

		return fileContent;
	}

	/**
	 * Get the connection directly through the PostgreSQL JDBC driver,
	 * without using the connection broker.
	 */
	public static Connection getConnectionViaDriver() throws Exception {
		Connection con = null;

		if (System.getProperty("os.name").indexOf("Windows") != -1) {
			// Windows
			Class.forName("org.postgresql.Driver").newInstance(); 
			
			// Loads the PostgreSQL driver and connects to the simplify_post database on localhost
			// port 5432; only the user name differs between Windows and other systems.
			con = DriverManager.getConnection ("jdbc:postgresql://localhost:5432/simplify_post", "postgres", "<DB_PASSWORD>");
		} else {
			// Linux
			Class.forName("org.postgresql.Driver").newInstance(); 
			con = DriverManager.getConnection ("jdbc:postgresql://localhost:5432/simplify_post", "simplify_post", "<DB_PASSWORD>");
		}

		return con;
	}
	
	/**
	 * Get a connection through the connection broker configuration file.
	 * @return Connection
	 * @throws IOException
	 * @throws Exception
	 */
	public static Connection getConnection() throws IOException, Exception{
		File connectionBroker = null;
		
		if (System.getProperty("os.name").indexOf("Windows") != -1) {
			// Windows
			connectionBroker =  new File("C:\\Tomcat 5.0\\webapps\\simplify_post\\WEB-INF\\conf\\connectionbroker.ini");
		} else {
			// Linux
			connectionBroker =  new File("/usr/local/tomcat/webapps-portal.example/simplify_post/WEB-INF/conf/connectionbroker.ini");
		}

		
		// The connection-broker configuration file is picked by operating system, and
		// ConnectionLoader builds the connection from it.
		ConnectionLoader connectionLoader = new ConnectionLoader(connectionBroker);
		Connection connection = connectionLoader.getConnection(); 
		
		return connection;
	}
	
	/**
	 * Binds a server socket on PORT; failure means another instance is running.
	 * @return boolean
	 */
	private boolean isProgramAlreadyRunning(){
		try {
			// Binding succeeds only when nothing else holds PORT; the socket is kept in a field,
			// so the binding lasts until the JVM exits.
			this.serverSocket = new ServerSocket(PORT);
			return false;
		}
		catch (IOException e) {
			this.systemLogger.write("Program already started: " + e.getMessage());
			// Any bind failure, including the port being held by an unrelated program, is treated
			// as another instance running.
			return true;
		}
		
	}


}
