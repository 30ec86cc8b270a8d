/*
 * Holds the client's version text in static fields: toString gives the bare version,
 * getVersionWithDate appends the date after " - ", and getName gives the name.
 */
package com.evsazo.client.version;

public class Version {
    
	private static String VERSION="v1.9.5";  
        
	private static String DATE="09/02/21";
	private static String NAME="Example App";
	private static String WEB="http://www.product.example";
	public static String COPYRIGHT="Copyright Example Corp 2021";
	
    private static String SERVLET_FOOTER=NAME + " " + VERSION + " - " + COPYRIGHT + " <A href=\"" + WEB + "\" target=\"_blank\">" + NAME + "</A>";

	public String getName() {
		return NAME;
	}
    
	public String toString() {
		return VERSION;
	}
    
	public static String getVersionWithDate() {
		return VERSION + " - " + DATE;
	}
	
}
