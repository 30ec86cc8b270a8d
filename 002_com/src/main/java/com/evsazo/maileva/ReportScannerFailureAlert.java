/*
 * Sends a one-time alert email saying ReportScanner is not running, and uses a lock file as the
 * guard. The email goes out only when the lock file did not exist and this run created it, so
 * later runs stay silent until that file is removed. The email's subject and body are the same
 * timestamped line.
 */
package com.evsazo.maileva;

import com.dravalia.smtp.parms.SmtpParms;
import com.dravalia.smtp.util.SafeHtmlEmail;
import com.evsazo.parms.ServerParms;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportScannerFailureAlert {
	
	private File lockFile;
	
	public void sendAlertEmail(){
		if(createLockFile()){
		  try{   
			// "hh" is the 12-hour clock with no AM/PM marker, so 14:05:09 prints as 02:05:09.
			DateFormat df = new SimpleDateFormat("hh:mm:ss - dd/MM/yyyy");
			Date date = new Date(System.currentTimeMillis());
			String body = "ReportScanner is not running at "+df.format(date);
	
			@SuppressWarnings("all") 
			SafeHtmlEmail simpleEmail = new SafeHtmlEmail(SmtpParms.PASSWORD_PRIMARY_SMTP, SmtpParms.PASSWORD_SECONDARY_SMTP);			
			simpleEmail.setFrom(ServerParms.PAIEMENT_EMAIL, ServerParms.PAIEMENT_NAME);
			simpleEmail.addTo("alerts@mailhost.example");
			simpleEmail.setCharset("UTF-8"); 
			simpleEmail.setSubject(body);
			simpleEmail.setMsg(body);
			simpleEmail.attach(new File(ServerParms.CONTRAT_FILE_UNIX));
	    	simpleEmail.send();  

		  }catch (Exception e){
		      e.printStackTrace(System.out);
		      lockFile.delete();
	      }
		}
	}
	
	/**
	 * Returns false when the lock already exists. Otherwise it writes a timestamped line and
	 * returns true, even when the write throws.
	 */
	private boolean createLockFile(){	
	     File reportScannerLock = null;
		 // Any os.name containing "Windows" selects C:\temp, and all other systems use
		 // /home/admin/bin.
		 if (System.getProperty("os.name").indexOf("Windows") != -1){
		     reportScannerLock = new File("C:"+File.separator+"temp"+File.separator+"ReportScanner.lock");
		 }
		 else{
			 reportScannerLock = new File(File.separator+"home"+File.separator+"admin"+File.separator+"bin"+File.separator+"ReportScanner.lock");
		 }
		
		if(reportScannerLock.exists()){
		  return false;
		}else{
		     try{
				OutputStream out = new FileOutputStream(reportScannerLock);
				BufferedOutputStream bout = new BufferedOutputStream(out);
				DateFormat df = new SimpleDateFormat("hh:mm:ss - dd/MM/yyyy");
				Date date = new Date(System.currentTimeMillis());
				String sLine = "ReportScanner fails at : " + df.format(date);
				// getBytes uses the platform default charset.
				bout.write(sLine.getBytes());
				bout.close();
		     }catch (Exception e){
		        e.printStackTrace();
	         }
		     lockFile = reportScannerLock;
		     return true;
		}

	}	
	
	public static void main(String[] args) {
		ReportScannerFailureAlert rsfa = new ReportScannerFailureAlert();
		rsfa.sendAlertEmail();
	}

}
