/*
 * Times one FTPS login: prints the clock, connects in implicit TLS mode because of the true
 * constructor argument, switches to passive mode, logs in and prints the clock again with the
 * login result.
 */
package com.evsazo.client.util.test;

import java.util.Date;

import org.apache.commons.net.ftp.FTPSClient;

public class FtpTest {

    public static void main(String[] args)   throws Exception {

		System.out.println(new java.util.Date());

		String FTP_HOST = "ftp.example" ;     
		String FTP_LOGIN="admin"; 
		String FTP_PASSWORD="<password>";

		FTPSClient ftpsClient = new FTPSClient( true );
		ftpsClient.connect( FTP_HOST , FTPSClient.DEFAULT_FTPS_PORT);	
		
		ftpsClient.setRemoteVerificationEnabled(false);

		ftpsClient.enterLocalPassiveMode();

		boolean loginOk    = ftpsClient.login( FTP_LOGIN, FTP_PASSWORD );
		
		System.out.println(new java.util.Date() + " " + loginOk);
    
    }

}
