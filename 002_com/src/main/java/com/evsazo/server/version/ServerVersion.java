/*
 * Joins a fixed version text and a fixed date into one string, with a dash between them.
 */
package com.evsazo.server.version;

/**
 * The server's version text.
 */
public class ServerVersion {

	private static String VERSION = "v1.9.5";
	private static String DATE = "09/02/21";

	public static String getVersionWithDate() {
		return VERSION + " - " + DATE;
	}
}
