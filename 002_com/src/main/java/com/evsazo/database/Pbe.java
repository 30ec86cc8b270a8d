package com.evsazo.database;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based encryption of the stored passwords (PBE with MD5 and DES), written in
 * hexadecimal: the CUSTOMER and ADMIN tables keep their passwords encrypted with ENCRYPT_PASSWORD,
 * read from the setting evsazo.pbe.password.
 */
public class Pbe {

	public static final String ENCRYPT_PASSWORD = System.getProperty("evsazo.pbe.password", "simplify_post_pbe");

	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final byte[] SALT = { (byte) 0x5a, (byte) 0x1c, (byte) 0x73, (byte) 0x0e,
			(byte) 0x99, (byte) 0x42, (byte) 0xd1, (byte) 0x28 };
	private static final int ITERATIONS = 20;

	private Cipher cipher(int mode, char[] password) throws GeneralSecurityException {
		SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key, new PBEParameterSpec(SALT, ITERATIONS));
		return cipher;
	}

	/** The text encrypted with the password, in hexadecimal; null stays null. */
	public String encryptToHexa(String text, char[] password) throws GeneralSecurityException {
		if (text == null)
			return null;
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, password).doFinal(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** The text of a hexadecimal string that encryptToHexa wrote; null stays null. */
	public String decryptFromHexa(String hexa, char[] password) throws GeneralSecurityException {
		if (hexa == null)
			return null;
		byte[] bytes = new byte[hexa.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hexa.substring(2 * i, 2 * i + 2), 16);
		return new String(cipher(Cipher.DECRYPT_MODE, password).doFinal(bytes), StandardCharsets.UTF_8);
	}

	public static String getPasswordEncrypted(String password) {
		try {
			return new Pbe().encryptToHexa(password, ENCRYPT_PASSWORD.toCharArray());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getPasswordDecrypted(String password) {
		try {
			return new Pbe().decryptFromHexa(password, ENCRYPT_PASSWORD.toCharArray());
		} catch (GeneralSecurityException | NumberFormatException e) {
			throw new IllegalStateException("Password not encrypted with Pbe", e);
		}
	}
}
