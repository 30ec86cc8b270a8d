/*
 * Holds the Maileva settings: a fixed FTP host, port and account, a local report directory chosen
 * by operating system, and values read from maileva_parms.ini under the web application's
 * WEB-INF/conf folder. Each getter for a file value loads the whole properties file on its first
 * call and keeps only its own key in a static field, so later calls return the cached string. The
 * report folder name on the FTP server is built from the client id in the same way. No setup call
 * is needed first, since every getter loads what it needs itself.
 */
package com.evsazo.maileva;

import com.evsazo.parms.ServerParms;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class MailevaParms {
	
	// ----------  Various private constants ----------
	private static String CLIENT_ID_VALUE        = null;	 
	/**
	 * Like CLIENT_ID_VALUE and DESEDE_KEY, this is filled by its getter on the first read; a key
	 * missing from the file leaves it null, so each later call loads the file again.
	 */
	private static String CLIENT_PSW_VALUE       = null;	 
	private static String USE_ENCRYPTION		 = null;
	private static String DESEDE_KEY             = null;
	 
	// ----------  FTP parameters ----------	 
	// FTP Maileva
	static String FTP_HOST     = "ftps.maileva.com";
	static int    FTP_PORT     = 21; 
	static String FTP_LOGIN    = "<FTP_LOGIN>";
	static String FTP_PASSWORD = "<FTP_PASSWORD>";
	
	/** 
	 * Directory on the FTP server where Maileva returns report files.
	 * Lazily built by getFtpReportDirectory().
	 */
	private static String FTP_REPORT_DIRECTORY   = null;  
	
	/**
	 * The local report directories are the server store directories; getReportDir() picks one of
	 * them by operating system.
	 */
	public static final String MAILEVA_REPORTS_DIR_UNIX = ServerParms.STORE_DIR_UNIX;
	public static final String MAILEVA_REPORTS_DIR_WINDOWS = ServerParms.STORE_DIR_WINDOWS;
	
	/** Prefix for Mailed job ID. */
	public static final String SIMPLIFY_POST_ = "simplify_post_";
	
	public static final boolean DELETE_FILES_SEND_TO_MAILEVA = false;
	
	/**
	 * Returns "retour_<MailevaClientId>".
	 */
	public static String getFtpReportDirectory() {
		try {
			// Built only once from the client id; for example, a client id of 1234 gives
			// retour_1234.
			if (MailevaParms.FTP_REPORT_DIRECTORY == null)  {
				String clientId = MailevaParms.getClientIdValue();
				if (clientId != null) {
					MailevaParms.FTP_REPORT_DIRECTORY = "retour_" + clientId;
				}
			}
		} catch (IOException e) {
			// If reading the id throws, the trace is printed and the field stays null, so this
			// call returns null and the next call tries again.
			e.printStackTrace();
		}
		return MailevaParms.FTP_REPORT_DIRECTORY;
	}
	
	public static String getReportDir() {
		// Any os.name containing "Windows" selects the Windows directory; every other system gets
		// the Unix one.
		if (System.getProperty("os.name").indexOf("Windows") != -1) {
			return MailevaParms.MAILEVA_REPORTS_DIR_WINDOWS;
		} else {
			return MailevaParms.MAILEVA_REPORTS_DIR_UNIX;
		}
	}

	private static String getMailevaPropertiesFilename() throws IOException {
		String propFilename;
		// Uses the same operating system test as getReportDir(); the file lives in WEB-INF/conf of
		// the deployed web application.
		if (System.getProperty("os.name").indexOf("Windows") != -1) {
			// Windows
			propFilename = ServerParms.WEBAPPS_SIMPLIFY_POST_WINDOWS + "\\WEB-INF\\" + "\\conf\\maileva_parms.ini";
		} else {
			// Linux/Unix 
			propFilename = ServerParms.WEBAPPS_SIMPLIFY_POST_UNIX + "/WEB-INF/conf/maileva_parms.ini";
		}
		return propFilename;
	}
	
	/** 
	 * Reads CLIENT_ID_VALUE from WEB-INF/conf/maileva_parms.ini (cached after first read).
	 */
	public static String getClientIdValue() throws IOException {
		if (MailevaParms.CLIENT_ID_VALUE == null) {
			// A new Properties object is loaded each time the cache is empty, and only this key is
			// kept, so the password and key getters each read the file separately.
			Properties properties = new Properties();

			// Load parameters into Maileva Properties private variables.
			String propFilename = MailevaParms.getMailevaPropertiesFilename();
			try (FileInputStream in = new FileInputStream(propFilename)) {
				properties.load(in);
				MailevaParms.CLIENT_ID_VALUE = properties.getProperty("CLIENT_ID_VALUE");
			} catch (FileNotFoundException  e) {
				// A missing file is printed to standard output and rethrown as a plain IOException
				// carrying the original message; other read errors are rethrown unchanged.
				e.printStackTrace(System.out); 
				throw new IOException(e.toString());
			} catch (IOException e) {
				e.printStackTrace(System.out); 
				throw e;
			}
		}
		return MailevaParms.CLIENT_ID_VALUE;
	}
	
	/** 
	 * Reads CLIENT_PSW_VALUE from WEB-INF/conf/maileva_parms.ini (cached after first read).
	 */
	public static String getClientPswValue() throws IOException {
		// Uses the same load-and-cache steps as getClientIdValue(), keeping only CLIENT_PSW_VALUE.
		if (MailevaParms.CLIENT_PSW_VALUE == null) {
			Properties properties = new Properties();

			// Load parameters into Maileva Properties private variables.
			String propFilename = MailevaParms.getMailevaPropertiesFilename();
			try (FileInputStream in = new FileInputStream(propFilename)) {
				properties.load(in);
				MailevaParms.CLIENT_PSW_VALUE = properties.getProperty("CLIENT_PSW_VALUE");
			} catch (FileNotFoundException  e) {
				e.printStackTrace(System.out); 
				throw new IOException(e.toString());
			} catch (IOException e) {
				e.printStackTrace(System.out); 
				throw e;
			}
		}
		return MailevaParms.CLIENT_PSW_VALUE;
	}
	
	/** 
	 * Reads DESEDE_KEY from WEB-INF/conf/maileva_parms.ini (cached after first read).
	 */
	public static String getDesEdekey() throws IOException {
		// Uses the same load-and-cache steps as getClientIdValue(), keeping only DESEDE_KEY.
		if (MailevaParms.DESEDE_KEY == null) {
			Properties properties = new Properties();

			// Load parameters into Maileva Properties private variables.
			String propFilename = MailevaParms.getMailevaPropertiesFilename();
			try (FileInputStream in = new FileInputStream(propFilename)) {
				properties.load(in);
				MailevaParms.DESEDE_KEY = properties.getProperty("DESEDE_KEY");
			} catch (FileNotFoundException  e) {
				e.printStackTrace(System.out); 
				throw new IOException(e.toString());
			} catch (IOException e) {
				e.printStackTrace(System.out); 
				throw e;
			}
		}
		return MailevaParms.DESEDE_KEY;
	}
}
