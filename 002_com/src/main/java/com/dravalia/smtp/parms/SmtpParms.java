/*
 * Holds connection settings for a primary and a secondary SMTP server, the sender identity and one
 * password per server, all as static fields.
 */
package com.dravalia.smtp.parms;

public class SmtpParms {

	/************** PRIMARY SMTP PARMS ****************/
    public static String HOSTNAME = "smtp.mailer.example";
    /**
     * The host, port, user and TLS/SSL fields are non-final, so any code can reassign them at
     * runtime; only the two sender fields are final.
     */
    public static int PORT = 587;
    public static String USERNAME = "contact@mailer.example";
    public static boolean TLS = true;
    public static boolean SSL = false;
    
    /**************** SECONDARY SMTP PARMS ***************/
    public static String HOSTNAME_SECONDARY = "smtp.nerim.net";
    public static int PORT_SECONDARY = 587;
    public static String USERNAME_SECONDARY = "smtp-user";
    public static boolean TLS_SECONDARY = false;
    public static boolean SSL_SECONDARY = false;
    
	public static final String SENDER_EMAIL = "contact@sender.example";
	public static final String SENDER_NAME = "Example Sender";
		
	/** Primary SMTP password */
	public static String PASSWORD_PRIMARY_SMTP = "<PRIMARY_SMTP_PASSWORD>";
	/** Secondary SMTP password */
	public static String PASSWORD_SECONDARY_SMTP = "<SECONDARY_SMTP_PASSWORD>";
	
	
}
