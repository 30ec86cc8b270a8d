/*
 * Builds time stamps, transaction identifiers and page-coordinate lists for a signing workflow,
 * taking every literal it prints, pads with or formats with from a string table. A static
 * initializer fills an int table first, then the string table, whose entries are decrypted by
 * decryptDes or decryptWithDigestKey, or decoded by decodeXor. The timestamp, transaction and
 * coordinate methods then only read both tables through the index values held in the int table.
 * Both tables are static and written once when the class loads, so every caller shares them.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.pdfbox.pdmodel.PDcosArray;

public class EsignCommonFuntion {

	/**
	 * Sized by intConstants[29], which is 27, so it has slots 0 through 26; an entry is null when
	 * its decrypt call failed.
	 */
	private static String[] stringTable;

	/**
	 * Holds Calendar field numbers, cipher modes, key lengths, offsets and string-table indexes
	 * used across the class, so changing one value changes every method that reads that slot.
	 */
	private static int[] intConstants;

	static {
		// Must run before initStringTable, which reads intConstants for its array size and slot
		// indexes, and whose decrypt helpers read it for the key length and cipher mode.
		initIntConstants();
		initStringTable();
	}

	public static String generateTimeStamp() {
		String elm = "";
		String date = "";
		String mnt = "";
		String hour = "";
		String min = "";

		// Calendar field numbers in the table are the library's constants: 13 is SECOND, so the
		// add moves the clock back 55 seconds; 2 is MONTH, 5 DAY_OF_MONTH, 11 HOUR_OF_DAY, 12
		// MINUTE and 1 YEAR.
		Calendar cal = GregorianCalendar.getInstance();
		cal.add(intConstants[8], intConstants[9]);

		// MONTH is zero-based, so March reads 2 and becomes 3 after adding 1; any part below 10
		// gets a string-table prefix, while values of 10 or more are printed as is.
		int month = cal.get(intConstants[0]);
		month += intConstants[1];
		if (isLessThan(month, intConstants[2]))
			mnt = stringTable[intConstants[3]] + month;
		else {
			mnt = month + "";
		}

		int day = cal.get(intConstants[4]);
		if (isLessThan(day, intConstants[2]))
			date = stringTable[intConstants[1]] + day;
		else {
			date = day + "";
		}

		int hr = cal.get(intConstants[5]);
		if (isLessThan(hr, intConstants[2]))
			hour = stringTable[intConstants[0]] + hr;
		else {
			hour = hr + "";
		}

		int mn = cal.get(intConstants[6]);
		if (isLessThan(mn, intConstants[2]))
			min = stringTable[intConstants[7]] + mn;
		else {
			min = mn + "";
		}

		int el = cal.get(intConstants[8]);
		if (isLessThan(el, intConstants[2]))
			elm = stringTable[intConstants[10]] + el;
		else {
			elm = el + "";
		}

		// The year is never prefixed; with a local time of 10:00:30, the stamp carries hour 9,
		// minute 59 and second 35 because of the earlier 55-second shift.
		return cal.get(intConstants[1]) + stringTable[intConstants[4]] + mnt + stringTable[intConstants[11]] + date
				+ stringTable[intConstants[12]] + hour + stringTable[intConstants[13]] + min + stringTable[intConstants[14]]
				+ elm;
	}

	private static boolean isLessThan(int month, int i) {
		return month < i;
	}

	/**
	 * Follows the same steps and the same 55-second shift as generateTimeStamp, but takes its
	 * prefixes and separators from string-table slots 14 to 23, so only the surrounding literals
	 * differ.
	 */
	public static String generateTimeStampForLog() {
		String elm = "";
		String date = "";
		String mnt = "";
		String hour = "";
		String min = "";

		Calendar cal = GregorianCalendar.getInstance();
		cal.add(intConstants[8], intConstants[9]);

		int month = cal.get(intConstants[0]);
		month += intConstants[1];
		if (isLessThan(month, intConstants[2])) {
			mnt = stringTable[intConstants[16]] + month;
		} else {
			mnt = month + "";
		}

		int day = cal.get(intConstants[4]);
		if (isLessThan(day, intConstants[2])) {
			date = stringTable[intConstants[17]] + day;
		} else {
			date = day + "";
		}

		int hr = cal.get(intConstants[5]);
		if (isLessThan(hr, intConstants[2])) {
			hour = stringTable[intConstants[18]] + hr;
		} else {
			hour = hr + "";
		}

		int mn = cal.get(intConstants[6]);
		if (isLessThan(mn, intConstants[2])) {
			min = stringTable[intConstants[19]] + mn;
		} else {
			min = mn + "";
		}

		int el = cal.get(intConstants[8]);

		if (isLessThan(el, intConstants[2])) {
			elm = stringTable[intConstants[20]] + el;
		} else {
			elm = el + "";
		}

		return cal.get(intConstants[1]) + stringTable[intConstants[21]] + mnt + stringTable[intConstants[22]] + date
				+ stringTable[intConstants[23]] + hour + stringTable[intConstants[24]] + min + stringTable[intConstants[25]]
				+ elm;
	}

	/**
	 * Hashes the key text, keeps the first intConstants[13] (8) bytes of the digest as the DES
	 * key, and decrypts the Base64 input as UTF-8 text.
	 */
	private static String decryptDes(String str1, String carIC) {

		try {
			MessageDigest digest = MessageDigest.getInstance("");
			byte[] key = digest.digest(carIC.getBytes(StandardCharsets.UTF_8));
			byte[] miniKey = Arrays.copyOf(key, intConstants[13]);

			// filter the messageDigest value - 8 byte key
			SecretKeySpec secretKeySpec = new SecretKeySpec(miniKey, "DES");

			Cipher cipher = Cipher.getInstance("DES");
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(intConstants[0], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(str1.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);

		} catch (Exception e) {
			// Any failure, including bad Base64 or padding, is only printed, and the method
			// returns null, so the matching string-table slot stays null.
			e.printStackTrace();
		}
		return null;
	}

	private static boolean isLessOrEqual(int pageNumber, int maxPageNumber) {
		return pageNumber <= maxPageNumber;
	}

	/**
	 * Synchronized, so concurrent callers run one at a time; the result joins a table prefix, a
	 * four-digit random number, a table separator and the current time formatted with a table
	 * pattern.
	 */
	public static synchronized String generateTXN() {
		System.out.println(stringTable[intConstants[2]]);
		// Math.random() lies in [0, 1), so the cast gives 0 to 8999, and adding 1000 yields 1000
		// to 9999.
		int rand = (int) (Math.random() * 9000) + intConstants[15];
		SimpleDateFormat sdf = new SimpleDateFormat(stringTable[intConstants[5]]);
		return String.valueOf(
				stringTable[intConstants[6]] + rand + stringTable[intConstants[8]] + sdf.format(new Date()));
	}

	private static void initIntConstants() {
		intConstants = new int[30];
		intConstants[0] = 2;
		intConstants[1] = 1;
		intConstants[2] = 10;
		intConstants[3] = 0;
		intConstants[4] = 5;
		intConstants[5] = 11;
		intConstants[6] = 12;
		intConstants[7] = 3;
		intConstants[8] = 13;
		intConstants[9] = -55;
		intConstants[10] = 4;
		intConstants[11] = 6;
		intConstants[12] = 7;
		intConstants[13] = 8;
		intConstants[14] = 9;
		intConstants[15] = 1000;
		intConstants[16] = 14;
		intConstants[17] = 15;
		intConstants[18] = 16;
		intConstants[19] = 17;
		intConstants[20] = 18;
		intConstants[21] = 19;
		intConstants[22] = 20;
		intConstants[23] = 21;
		intConstants[24] = 22;
		intConstants[25] = 23;
		intConstants[26] = 24;
		intConstants[27] = 25;
		intConstants[28] = 26;
		intConstants[29] = 27;
	}

	private static void initStringTable() {
		// Each slot is filled by one of the three decoders; the order of the calls does not matter
		// because every call writes a distinct index.
		stringTable = new String[intConstants[29]];
		stringTable[intConstants[3]] = decodeXor( "", "");
		stringTable[intConstants[1]] = decodeXor("",
				"");
		stringTable[intConstants[0]] = decryptDes( "", "");
		stringTable[intConstants[7]] = decryptDes( "", "");
		stringTable[intConstants[10]] = decodeXor("",
				"");
		stringTable[intConstants[4]] = decryptDes( "", "");
		stringTable[intConstants[11]] = decryptWithDigestKey( "", "");
		stringTable[intConstants[12]] = decryptWithDigestKey( "", "");
		stringTable[intConstants[13]] = decryptDes("",
				"");
		stringTable[intConstants[14]] = decryptWithDigestKey( "", "");
		stringTable[intConstants[2]] = decryptDes("",
				"");
		stringTable[intConstants[5]] = decodeXor("",
				"");
		stringTable[intConstants[6]] = decryptWithDigestKey( "", "");
		stringTable[intConstants[8]] = decryptWithDigestKey( "", "");
		stringTable[intConstants[16]] = decryptDes( "", "");
		stringTable[intConstants[17]] = decodeXor("",
				"");
		stringTable[intConstants[18]] = decodeXor("",
				"");
		stringTable[intConstants[19]] = decodeXor("",
				"");
		stringTable[intConstants[20]] = decryptWithDigestKey( "", "");
		stringTable[intConstants[21]] = decryptDes( "", "");
		stringTable[intConstants[22]] = decryptWithDigestKey( "", "");
		stringTable[intConstants[23]] = decryptDes("",
				"");
		stringTable[intConstants[24]] = decryptDes("",
				"");
		stringTable[intConstants[25]] = decryptWithDigestKey( "", "");
		stringTable[intConstants[26]] = decryptDes("",
				"");
		stringTable[intConstants[27]] = decodeXor("",
				"");
		stringTable[intConstants[28]] = decryptDes("",
				"");
	}

	private static boolean isGreaterOrEqual(int pages, int size) {
		return pages >= size;
	}

	private static boolean isNonZero(int pageNumber) {
		return pageNumber != 0;
	}

	/**
	 * Base64-decodes the input and then XORs each character with the key characters in turn,
	 * wrapping around the key; the key must be non-empty whenever the decoded text is non-empty,
	 * or the modulo throws ArithmeticException.
	 */
	private static String decodeXor(String str1, String carIC) {
	    // Decode the input string using Base64 and convert it back to a UTF-8 encoded string
	    str1 = new String(Base64.getDecoder().decode(str1.getBytes(StandardCharsets.UTF_8)),
	            StandardCharsets.UTF_8);
	    
	    // Initialize a StringBuilder to store the decrypted result
	    StringBuilder result = new StringBuilder();

	    // Convert the carIC string into a character array (used in XOR encryption)
	    char[] carICCharList = carIC.toCharArray();
	    // Starts at key index 0 (intConstants[3]); with a 3-character key, input characters 0, 3
	    // and 6 all use the first key character.
	    int pos = intConstants[3];

	    // Iterate through each character of the decoded string
	    for (char c : str1.toCharArray()) {
	        // Apply XOR encryption using the carIC character array
	        result.append((char) (c ^ carICCharList[pos % carICCharList.length]));
	        pos++;
	    }

	    // Return the decrypted result as a string
	    return String.valueOf(result);
	}


	private static boolean isEqual(int size, int size2) {
		return size == size2;
	}

	/**
	 * Returns one entry per index with one-based page numbers converted to zero-based, or null
	 * when the five lists differ in size or any page fails the range check.
	 */
	public List<PDcosArray> prepareCoordinatesList(List<Integer> pages, List<Integer> poxstionX, List<Integer> poxstionY,
			List<Integer> coordinateHeight, List<Integer> coordinateWidth, int maxPageNumber) {
		System.out.println(stringTable[intConstants[26]]);
		List<PDcosArray> coordinatesList = null;
		coordinatesList = new ArrayList<PDcosArray>();
		if (isEqual(pages.size(), poxstionX.size())) {

			if (isEqual(poxstionX.size(), poxstionY.size())) {
				if (isEqual(poxstionY.size(), coordinateHeight.size())) {
					if (isEqual(coordinateHeight.size(), coordinateWidth.size())) {
						for (int index = intConstants[3]; !isGreaterOrEqual(index,
								pages.size()); index++) {
							PDcosArray coordinatesObject = new PDcosArray();
							// A page must be nonzero and no greater than maxPageNumber; with
							// maxPageNumber 5, page 5 passes and is stored as 4, while page 6
							// fails.
							if (isNonZero(pages.get(index)) && isLessOrEqual(pages.get(index), maxPageNumber)) {
								coordinatesObject.setPageNumber(pages.get(index) - intConstants[1]);
							} else {
								System.err.println(stringTable[intConstants[27]] + pages.get(index)
										+ stringTable[intConstants[28]] + maxPageNumber);
								// Returning here discards entries already built for earlier
								// indexes, so callers get either a full list or null.
								return null;
							}
							coordinatesObject.setxCoordinates(poxstionX.get(index));
							coordinatesObject.setyCoordinates(poxstionY.get(index));
							coordinatesObject.setHeight(coordinateHeight.get(index));
							coordinatesObject.setWidth(coordinateWidth.get(index));
							coordinatesList.add(coordinatesObject);
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}

		return coordinatesList;

	}

	
	/**
	 * Unlike decryptDes, uses the whole digest as the key instead of cutting it to 8 bytes; on any
	 * exception it prints the trace and returns null.
	 */
	private static String decryptWithDigestKey(String str1, String carIC){
		
		try {
			// convert the carIC into messageDigest
			MessageDigest digest = MessageDigest.getInstance("");
			byte[] key = digest.digest(carIC.getBytes(StandardCharsets.UTF_8));
			
			SecretKeySpec secretKeySpec = new SecretKeySpec(key, "");
		
			Cipher cipher = Cipher.getInstance("");
			cipher.init(intConstants[0], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(str1.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);			
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
