/*
 * Returns the server's texts by key from one bundle loaded when the class initializes; an unknown
 * key makes getString throw MissingResourceException.
 */
package com.evsazo.parms;

import java.util.ResourceBundle;

/**
 * The server's texts, from com/evsazo/parms/messages.properties.
 */
public class Messages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.evsazo.parms.messages");

	public static String GetMessage(String key) {
		return BUNDLE.getString(key);
	}
}
