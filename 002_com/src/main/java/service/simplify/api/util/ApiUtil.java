/*
 * Sets java.net.preferIPv4Stack to true only when simplify_ipv4.txt exists in the user's home
 * directory and the Java version is at least "1.7". DEBUG controls whether each step is printed.
 */
package service.simplify.api.util;

import java.io.File;

public class ApiUtil
{
	public static boolean DEBUG = false;
	
	protected ApiUtil()
	{
	}
	
	public static void patchJava7()
	{
		String javaVersion = System.getProperty("java.version");
		debug("Java Version: " + javaVersion);
		
		String userHome = System.getProperty("user.home");
		if (!userHome.endsWith( File.separator))
			userHome += File.separator;
		
		String simplifIpv4 = userHome+"simplify_ipv4.txt";
		if (new File( simplifIpv4).exists())
		{
			// This is a plain string comparison: "1.8.0_202" and "11.0.2" pass, while "1.6.0" does
			// not.
			if (javaVersion.compareTo("1.7") >= 0)
			{
				debug("force System.setProperty(\"java.net.preferIPv4Stack\", \"true\")");
				System.setProperty("java.net.preferIPv4Stack", "true");
			}
			else
			{
				debug("*NOT* Java 1.7!");
			}
		}
	}
		
	public static void main( String[] args) throws Exception
	{
		patchJava7();
	}
	
	private static void debug( String s)
	{
		if (DEBUG)
			System.out.println( s);
	}
}
