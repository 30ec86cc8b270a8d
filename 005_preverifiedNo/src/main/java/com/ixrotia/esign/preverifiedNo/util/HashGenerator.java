/*
 * Computes message digests of byte arrays and of file contents, using algorithm and provider names
 * that are decrypted into a static array when the class loads. The static block must fill
 * intConstants before anything else, because the string setup, both decoders and both hashing
 * methods index into it. generateSha256Hash returns raw digest bytes, and genaratePDFHash streams
 * a file through a digest and returns it as a hex string.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class HashGenerator {
	static {
		initIntConstants();
		initStringConstants();
		// Adds BouncyCastle so that generateSha256Hash can look up its digest by provider name.
		// This runs after the string constants are decrypted.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Takes the algorithm from stringConstants[0] and the provider from stringConstants[1]. Any
	 * exception is printed and null is returned, so callers must handle a null result.
	 */
	public static byte[] generateSha256Hash(final byte[] dataToHash) {

        final String algorithm = stringConstants[0];
        final String provider = stringConstants[1];
        byte[] result = null;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance(algorithm, provider);
            messageDigest.reset();
            result = messageDigest.digest(dataToHash);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
	 public static String genaratePDFHash(String filePath) throws Exception {
			MessageDigest md = MessageDigest.getInstance(stringConstants[2]);
			FileInputStream fis = new FileInputStream(filePath);
			// The buffer size is intConstants[3]. The loop stops when read returns
			// intConstants[4], which is " ".length() - "  ".length().
			byte[] dataBytes = new byte[intConstants[3]];
			int nread = intConstants[0];
			// read until end of stream (-1)
			while (!HashGenerator.isEqual((nread = fis.read(dataBytes)), intConstants[4])) {
				// Only the first nread bytes are fed to the digest, because the last read may fill
				// just part of the buffer.
				md.update(dataBytes, intConstants[0], nread);
			}
			;
			fis.close();
			byte[] mdbytes = md.digest();
			StringBuffer sb = new StringBuffer();
			// two lowercase hex digits per byte
			for (int i = intConstants[0]; !HashGenerator.isGreaterOrEqual(i, mdbytes.length); i++) {
				// Each byte is masked, offset, formatted in radix intConstants[7], and then its
				// first character is dropped by substring(intConstants[1]).
				sb.append(
						Integer.toString((mdbytes[i] & intConstants[5]) + intConstants[6], intConstants[7])
						.substring(intConstants[1]));
			}
			return sb.toString();
		}

	/**
	 * Filled once by initStringConstants, and never changed after that.
	 */
	private static String[] stringConstants;
	private static int[] intConstants;


	private static void initStringConstants() {
		// The length intConstants[8] is "   ".length(), which matches the three slots assigned
		// below.
		stringConstants = new String[intConstants[8]];
  stringConstants[intConstants[0]] = decryptDes("", "");
  stringConstants[intConstants[1]] = decryptDes("", "");
  stringConstants[intConstants[2]] = decodeXor("", "");
	}


	/**
	 * Base64-decodes the input into UTF-8 text. Each character is then XORed with the secret's
	 * characters, reusing them from the start through the modulo index.
	 */
	private static String decodeXor(String inputString, String secret) {
  	inputString = new String(Base64.getDecoder().decode(inputString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      final StringBuilder output = new StringBuilder();
      final char[] secretArray = secret.toCharArray();
    int xor = intConstants[0];
      for (char ch : inputString.toCharArray()) {
      output.append((char) (ch ^ secretArray[xor % secretArray.length]));
      ++xor;
      }
      return String.valueOf(output);
  }


	/**
	 * The key is the digest of the secret, cut to intConstants[9] bytes. The mode intConstants[2]
	 * is "  ".length(), which is Cipher.DECRYPT_MODE. Any failure is printed and null is returned.
	 */
	private static String decryptDes(String encryptedString, String secret) {
      try {
          final MessageDigest md = MessageDigest.getInstance("");
          final byte[] digestOfPassword = md.digest(secret.getBytes(StandardCharsets.UTF_8));
          final byte[] keyBytes = Arrays.copyOf(digestOfPassword, intConstants[9]);
          final SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
          final Cipher cipher = Cipher.getInstance("DES");
          cipher.init(intConstants[2], key);
          byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)));
          return new String(plainTextBytes, StandardCharsets.UTF_8);
      }
      catch (Exception e) {
          e.printStackTrace();
      }

      return null;
  }

	private static void initIntConstants() {
		intConstants = new int[10];
  intConstants[0] = (0x91 ^ 0x8f) & ~(0x23 ^ 0x3d);
  intConstants[1] = " ".length();
  intConstants[2] = "  ".length();
  intConstants[3] = ~0x6a27 & 0x6e27;
  intConstants[4] = " ".length() - "  ".length();
  intConstants[5] = 250 + 197 - 393 + 201;
  intConstants[6] = -(0x50 ^ 0x45) & (~0x502b & 0x513f);
  intConstants[7] = 0x2f ^ 0x3f ^ (0xd6 ^ 0x91) & ~(0xfd ^ 0xba);
  intConstants[8] = "   ".length();
  intConstants[9] = 0xa1 ^ 0xa9;
	}

	private static boolean isEqual(int n, int n2) {
		return n == n2;
	}

	private static boolean isGreaterOrEqual(int n, int n2) {
		return n >= n2;
	}
}
