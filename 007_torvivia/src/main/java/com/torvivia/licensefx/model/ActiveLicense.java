package com.torvivia.licensefx.model;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The serialized representation of an active license.
 * 
 * The following keys and properties are defined:
 * <ul>
 * <li>T: type of license, as defined in {@link LicenseType}.</li>
 * <li>V: version of the license.</li>
 * <li>U: user ID string of who the license was issued to.</li>
 * <li>I: issuance date of the license, in ISO date-time format.</li>
 * <li>E: expiry date of the license, in ISO date-time format. If missing, the license does not expire.</li>
 * </ul>
 * The serialization format is the concatenation of keys and values separated by '$':
 * <TKEY><VALUE>$<VKEY><VALUE>$<UKEY><VALUE>$<IKEY><VALUE>$<EKEY><VALUE>
 */
public class ActiveLicense {
	
	/**
	 * The type of license: {@link LicenseType}
	 */
	private LicenseType licenseType;

	/**
	 * The (integer) version of the active license; -1 if not set.
	 */
	private int licenseVersion = -1;

	/**
	 * A string representation of the user who was issued the license.
	 */
	private String userID;

	/**
	 * The date and time when the license was issued.
	 */
	private OffsetDateTime issuanceDate;

	/**
	 * The date and time when the license expires.
	 */
	private OffsetDateTime expiryDate;

	/**
	 * The signature of the license.
	 */
	private byte[] licenseSignature;
	
	public ActiveLicense() {
	}
	
	/**
	 * Parses fields separated by '$', each a one-letter key followed by its value, for example
	 * "T<type>$V3". Unknown keys are skipped. An empty field makes substring throw, and bad values
	 * throw from valueOf or the parsers.
	 */
	public ActiveLicense(String data, byte[] signature) {
		this();
		String fields[] = data.split("\\$");
		for (String field: fields) {
			String id = field.substring(0, 1);
			String value = field.substring(1);
			switch (id) {
				case "T":
					licenseType = LicenseType.valueOf(value);
					break;
				case "V":
					licenseVersion = Integer.parseInt(value);
					break;
				case "U":
					userID = value;
					break;
				case "I":
					issuanceDate = OffsetDateTime.parse(value);
					break;
				case "E":
					expiryDate = OffsetDateTime.parse(value);
					break;
			}
		}
		licenseSignature = signature;
	}
	
	/**
	 * Writes fields in the order T, V, U, I, E and leaves out any that are unset, so the result
	 * can be read back by the parsing constructor. No value may contain '$', or the fields would
	 * split wrongly.
	 */
	public String getSerializedData() {
		StringBuffer data = new StringBuffer("");
		if (licenseType != null) {
			appendField(data, "T", licenseType.toString());
		}
		if (licenseVersion != -1) {
			appendField(data, "V", Integer.toString(licenseVersion));
		}
		if (userID != null) {
			appendField(data, "U", userID);
		}
		if (issuanceDate != null) {
			appendField(data, "I", issuanceDate.format(DateTimeFormatter.ISO_DATE_TIME));
		}
		if (expiryDate != null) {
			appendField(data, "E", expiryDate.format(DateTimeFormatter.ISO_DATE_TIME));
		}
		// Removes the trailing '$' added by the last appendField; with no fields set the result is
		// "".
		if (data.length() > 0) {
			data.deleteCharAt(data.length() - 1);
		}
		return data.toString();
	}
	
	private static void appendField(StringBuffer data, String id, String value) {
		data.append(id).append(value).append("$");
	}
	
	/**
	 * A license without an expiry date never expires; the check compares the expiry with the
	 * current time.
	 */
	public boolean isExpired() {
		if (expiryDate == null) {
			return false;
		} else {
			return expiryDate.compareTo(OffsetDateTime.now()) < 0;
		}
	}
	
	public LicenseType getLicenseType() {
		return licenseType;
	}
	
	public void setLicenseType(LicenseType type) {
		this.licenseType = type;
	}
	
	public int getLicenseVersion() {
		return licenseVersion;
	}
	
	public void setLicenseVersion(int version) {
		this.licenseVersion = version;
	}
	
	public String getUserID() {
		return userID;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}

	public OffsetDateTime getIssuanceDate() {
		return issuanceDate;
	}
	
	public void setIssuanceDate(OffsetDateTime date) {
		this.issuanceDate = date;
	}
	
	public OffsetDateTime getExpiryDate() {
		return expiryDate;
	}
	
	public void setExpiryDate(OffsetDateTime date) {
		this.expiryDate = date;
	}
	
	public byte[] getLicenseSignature() {
		return licenseSignature;
	}
	
	public void setLicenseSignature(byte[] sign) {
		this.licenseSignature = sign;
	}
	
}
