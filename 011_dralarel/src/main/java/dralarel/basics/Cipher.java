package dralarel.basics;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the lines of data files and the stored password with a key derived from a password:
 * AES-GCM with a key from PBKDF2, a random IV for every line, each line written as Base64 of the
 * IV and the encrypted text. Decrypting with the wrong key gives null.
 */
public class Cipher {
	private static final byte[] SALT = "dralarel.basics.Cipher".getBytes(StandardCharsets.UTF_8);
	private static final SecureRandom RANDOM = new SecureRandom();
	private final SecretKeySpec key;

	public Cipher(String password) {
		this(password, 1);
	}

	/** The mode (1 encrypt, 0 decrypt) needs no setup: one cipher does both. */
	public Cipher(String password, int mode) {
		try {
			byte[] bytes = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(password.toCharArray(), SALT, 20000, 128)).getEncoded();
			key = new SecretKeySpec(bytes, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Called before a file is opened for reading (0) or writing (1); every line carries its own IV. */
	public void prepare(int mode, TextFile file) {
	}

	/** Encrypts each line of the text on its own, keeping the line ends. */
	public String encrypt(String text) {
		if (text == null)
			return null;
		StringBuilder result = new StringBuilder();
		for (String line : text.split("(?<=\n)", -1)) {
			boolean end = line.endsWith("\n");
			String plain = end ? line.substring(0, line.length() - 1) : line;
			if (!plain.isEmpty() || end)
				result.append(encryptLine(plain)).append(end ? "\n" : "");
		}
		return result.toString();
	}

	/** The text of one encrypted line, or null for null or a line that this key did not encrypt. */
	public String decrypt(String line) {
		if (line == null)
			return null;
		try {
			byte[] data = Base64.getDecoder().decode(line.trim());
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
			return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	private String encryptLine(String plain) {
		try {
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] data = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, data, 0, iv.length);
			System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
