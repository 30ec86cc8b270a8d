/*
 * Splits an address string into a display name and a bare address: the text before '<', trimmed,
 * is the name, and the text between '<' and '>' is the address.
 */
package com.dravalia.smtp.util;

import org.apache.commons.lang.StringUtils;

public class Address {

	/** fullEmailAddress may be "Jane Doe <jane.doe@mail.example>"
	*  or simply "jane.doe@mail.example"
	*/
	String fullEmailAddress = null;
	
	public Address(String fullEmailAddress) {
		if (fullEmailAddress == null) {
			throw new IllegalArgumentException("fullEmailAddress is null!");
		}
		this.fullEmailAddress = fullEmailAddress;
	}
	
	public String getName() {
		if (fullEmailAddress.contains("<")) {
			return StringUtils.substringBefore(fullEmailAddress, "<").trim();
		} 
		else {
			// No '<' means there is no name part, so null is returned.
			return null; 
		}
	}
	
	public String getEmailAddress() {
		if (fullEmailAddress.contains("<")) {
			// A missing '>' makes this null.
			String emailAddress = StringUtils.substringBetween(fullEmailAddress, "<", ">");
			return emailAddress;
		}
		else {
			return fullEmailAddress.trim();
		}
	}
}
