package com.evsazo.parms;

import java.io.File;

/**
 * Paths and identities of the server: the deployed web application (its WEB-INF/conf holds
 * maileva_parms.ini and connectionbroker.ini), the store where each customer's letters are kept
 * in a folder named after the login (the Maileva reports and logs go to the store root), and the
 * sender of the payment mails.
 */
public class ServerParms {

	public static final String WEBAPPS_SIMPLIFY_POST_UNIX = "/usr/local/tomcat/webapps-portal.example/simplify_post";
	public static final String WEBAPPS_SIMPLIFY_POST_WINDOWS = "C:\\Tomcat 5.0\\webapps\\simplify_post";

	/** The store roots end with a separator: a login and a file name are appended to them. */
	public static final String STORE_DIR_UNIX = "/home/admin/store/";
	public static final String STORE_DIR_WINDOWS = "c:\\simplify_post\\store\\";

	public static final String PAIEMENT_EMAIL = "paiement@postservice.example";
	public static final String PAIEMENT_NAME = "PostService";

	/** The contract sent with the service's mails. */
	public static final String CONTRAT_FILE_UNIX = WEBAPPS_SIMPLIFY_POST_UNIX + "/WEB-INF/template/contrat.pdf";

	/** The store folder of a customer, without a final separator. */
	public static String getUserDir(String login) {
		String storeDir = System.getProperty("os.name").indexOf("Windows") != -1 ? STORE_DIR_WINDOWS : STORE_DIR_UNIX;
		return storeDir + login.trim();
	}
}
