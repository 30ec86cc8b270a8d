package com.ixrotia.esign.preverifiedNo.service;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.ixrotia.esign.preverifiedNo.util.EsignCommonFuntion;
import com.ixrotia.esign.preverifiedNo.util.SignRequestXml;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EsignServiceForHashReqXml {
  /**
   * Integer constants used both as indexes into s and as plain values; initIntConstants fills it
   * before anything reads it.
   */
  private static int[] I = new int[40];

  /**
   * Decoded text fragments (XML pieces and log or error messages); its size is I[39], so it can
   * only be built after I.
   */
  private static String[] s;

  
  private static boolean isNotNull(Object o) {
		return o != null;
	}

 
  private static boolean isZero(int i) {
		return i == 0;
	}

 
  private static boolean isNonZero(int i) {
		return i != 0;
	}

  // Decodes the Base64 text and XORs each character with the key, cycling through the key.
  private static String Xor(String s, String k) {
		s = new String(Base64.getDecoder().decode(s.getBytes(UTF_8)), UTF_8);
		StringBuilder so = new StringBuilder();
		char[] ka = k.toCharArray();
		int index = I[1];
		char[] sa = s.toCharArray();
		int len = sa.length;
		// index advances with j, so the modulo repeats the key: with a three-character key,
		// positions j and j+3 use the same key character.
		for (int j = I[1]; lt(j, len); j++, index++) {
			char c = sa[j];
			so.append((char) (c ^ ka[index % ka.length]));
		}
		return String.valueOf(so);
	}

  /**
   * Returns the signed XML on success, s[I[4]] when the name check fails, s[I[6]] plus the
   * exception message on an exception, and s[I[5]] when no XML was produced.
   */
  public String geteSignRequestXmlUsingHash(String uidToken, String docName, String name, String mobileNum, String city,
			String state, String postalCode, String reason, String transactionId,
			String responseSignatureType) throws IOException {
		String eSignXml = null;
		String preparedTransactionId = new String();
		String DocHash = new String();
		// docName must be non-null because length() is called on it; work proceeds only when its
		// length equals I[0].
		if (isEqual(docName.length(), I[0])) {
			// I[2] is " ".length(), so the digit 1 is concatenated as text between s[I[1]] and
			// s[I[2]].
			DocHash += s[I[1]] + I[2] + s[I[2]] + escapeXml(docName.trim()) + s[I[3]];
			// Locking on the instance serializes transaction-id preparation and XML generation for
			// callers sharing one service object.
			synchronized (this) {
				try {
					preparedTransactionId = prepareTransactionId(transactionId);
					// An empty DocHash maps to I[2], which is 1, so isZero is false and generation
					// is skipped; otherwise the test depends on I[1].
					if (isZero(DocHash.isEmpty() ? I[2] : I[1])) {
						eSignXml = genrateEsignHashXml(uidToken, name, mobileNum, city, preparedTransactionId, state,
								postalCode, DocHash, reason, responseSignatureType);
						return eSignXml;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return s[I[6]] + ex.getMessage();
				} finally {
					// Runs after the return value is already computed, so clearing these locals
					// does not change what the caller receives.
					DocHash = null;
					preparedTransactionId = null;
				}
			}
		} else {
			return s[I[4]];
		}
		return s[I[5]];
	}

  private static boolean isEqual(int i, int i1) {
		return i == i1;
	}

  private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so entities added by later replacements are not escaped again: "<"
		// becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

 
  private String genrateEsignHashXml(String uidToken, String name, String mobileNum, String city,
			String transactionId, String state, String postalCode, String Dochash, String reason,
			String responseSignatureType) {
		// Security.addProvider is a no-op returning -1 when the provider is already installed, so
		// repeated calls add nothing.
		Security.addProvider(new BouncyCastleProvider());
		String esignXmlRequest = s[I[13]];
		// This default is what the method returns if building or signing throws.
		String signedEsignXmlRequest = s[I[14]];
		String preparedResponseSignatureType = new String();
		String timeStamp = EsignCommonFuntion.generateTimeStamp();
		preparedResponseSignatureType = prepareResponseSignatureType(responseSignatureType);
		try {
			// transactionId and the response type are not escaped; the first was screened by
			// prepareTransactionId, the second is limited to table values.
			esignXmlRequest = s[I[15]] + timeStamp + s[I[16]] + transactionId + s[I[17]] + escapeXml(uidToken) + s[I[18]]
					+ escapeXml(name) + s[I[19]] + escapeXml(mobileNum) + s[I[20]] + preparedResponseSignatureType
					+ s[I[21]] + escapeXml(city) + s[I[22]];
			esignXmlRequest += s[I[23]];
			esignXmlRequest += Dochash;
			esignXmlRequest += s[I[24]];
			esignXmlRequest += s[I[25]];
			synchronized (this) {
				System.out.println(s[I[26]]);
				// isNonZero(I[2]) is true because I[2] is 1.
				signedEsignXmlRequest = new SignRequestXml().signXML(esignXmlRequest, isNonZero(I[2]), state,
						postalCode, reason);
			}
		} catch (Exception ex) {
			// The exception is only printed, so the caller gets the default from s[I[14]].
			System.out.println(s[I[27]] + ex + s[I[28]] + ex.getMessage());
		} finally {
			// Overwrites only the local request text; the returned value is unaffected.
			esignXmlRequest = s[I[31]];
		}
		return signedEsignXmlRequest;
	}

 
  /**
   * Keeps the caller's id when it is non-null, not blank and contains none of s[I[7]], s[I[8]] and
   * s[I[9]]; otherwise it logs and uses EsignCommonFuntion.generateTXN().
   */
  private String prepareTransactionId(String transactionId) {
		String preparedTransactionId;
		// In the isZero(cond ? I[2] : I[1]) idiom, a true condition yields 1, so isZero is false;
		// a false condition is judged by I[1].
		if (isNotNull(transactionId) && isZero(transactionId.trim().isEmpty() ? I[2] : I[1])) {
			boolean isValid = isZero(transactionId.contains(s[I[7]]) ? I[2] : I[1])
					&& isZero(transactionId.contains(s[I[8]]) ? I[2] : I[1])
					&& isZero(transactionId.contains(s[I[9]]) ? I[2] : I[1]);
			if (isValid) {
				preparedTransactionId = transactionId;
				System.out.println(s[I[10]] + transactionId);
			} else {
				System.out.println(s[I[11]]);
				preparedTransactionId = EsignCommonFuntion.generateTXN();
			}
		} else {
			System.out.println(s[I[12]]);
			preparedTransactionId = EsignCommonFuntion.generateTXN();
		}
		return preparedTransactionId;
	}

  private String prepareResponseSignatureType(String responseSignatureType) {
		String preparedresponseType = s[I[32]];
		System.out.println(s[I[33]] + responseSignatureType);
		// Accepts the input only on an exact, case-sensitive match with one of s[I[34]] to
		// s[I[37]]; trim is used only for the blank check, so a padded value falls back to the
		// default.
		if (isNotNull(responseSignatureType) &&  isZero(responseSignatureType.trim().isEmpty() ? I[2] : I[1]) && (isNonZero(responseSignatureType.equals(s[I[34]]) ? I[2] : I[1])
				|| isNonZero(responseSignatureType.equals(s[I[35]]) ? I[2] : I[1])
				|| isNonZero(responseSignatureType.equals(s[I[36]]) ? I[2] : I[1])
				|| isNonZero(responseSignatureType.equals(s[I[37]]) ? I[2] : I[1]))) {
			preparedresponseType = responseSignatureType;
			System.out.println(s[I[38]] + preparedresponseType);
		}
		return preparedresponseType;
	}

  // Decrypts Base64 text with DES, keyed by the first bytes of the key's digest.
  private static String Des(String s, String k) {
			try {
				SecretKeySpec secretKey = new SecretKeySpec(
						Arrays.copyOf(MessageDigest.getInstance("").digest(k.getBytes(UTF_8)), I[9]), "DES");
				Cipher desCipher = Cipher.getInstance("DES");
				// I[3] is 2, the value Cipher defines as DECRYPT_MODE.
				desCipher.init(I[3], secretKey);
				return new String(desCipher.doFinal(Base64.getDecoder().decode(s.getBytes(UTF_8))), UTF_8);
			} catch (Exception ex) {

				ex.printStackTrace();
				// A failure yields null, which later concatenation would render as the text
				// "null".
				return null;
			}

		}

  // Decrypts Base64 text with a cipher keyed by the full digest of the key.
  private static String Aes(String s, String k) {
			try {
				// Unlike Des, the whole digest is used as the key.
				SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(k.getBytes(UTF_8)),
						"");
				Cipher cipher = Cipher.getInstance("");
				cipher.init(I[3], secretKey);
				return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(UTF_8))), UTF_8);
			} catch (Exception ex) {

				ex.printStackTrace();
				return null;
			}

		}

  private static void initEncodedStrings() {
		// Each entry is filled by one of the three decoders; entries whose decoding fails hold
		// null.
		s = new String[I[39]];
		s[I[1]] = Xor("", "");
		s[I[2]] = Xor("", "");
		s[I[3]] = Xor("", "");
		s[I[4]] = Aes("", "");
		s[I[5]] = Aes("", "");
		s[I[6]] = Des("", "");
		s[I[7]] = Des("", "");
		s[I[8]] = Aes("", "");
		s[I[9]] = Xor("", "");
		s[I[10]] = Des("", "");
		s[I[11]] = Des("", "");
		s[I[12]] = Xor("", "");
		s[I[13]] = Aes("", "");
		s[I[14]] = Xor("", "");
		s[I[15]] = Des("", "");
		s[I[16]] = Xor("", "");
		s[I[17]] = Xor("", "");
		s[I[18]] = Des("", "");
		s[I[19]] = Aes("", "");
		s[I[20]] = Des("", "");
		s[I[21]] = Des("", "");
		s[I[22]] = Aes("", "");
		s[I[23]] = Des("", "");
		s[I[24]] = Aes("", "");
		s[I[25]] = Des("", "");
		s[I[26]] = Xor("", "");
		s[I[27]] = Xor("", "");
		s[I[28]] = Xor("", "");
		s[I[29]] = Aes("", "");
		s[I[30]] = Des("", "");
		s[I[31]] = Xor("", "");
		s[I[32]] = Aes("", "");
		s[I[33]] = Aes("", "");
		s[I[34]] = Aes("", "");
		s[I[35]] = Aes("", "");
		s[I[36]] = Des("", "");
		s[I[37]] = Des("", "");
		s[I[38]] = Des("", "");
	}

 
  private static boolean lt(int i, int i2) {
		return i < i2;
	}

  /**
   * Values are built from XOR and arithmetic expressions; I[2], I[3] and I[4] are 1, 2 and 3 from
   * string lengths.
   */
  private static void initIntConstants() {
		I[0] = 0xb9 ^ 0x85 ^ (0x30 ^ 0x4c);
		I[1] = (46 + 76 - 107 + 145 ^ 107 + 127 - 180 + 127)
				& (133 + 132 - 205 + 78 ^ 43 + 11 - 31 + 136 ^ -" ".length());
		I[2] = " ".length();
		I[3] = "  ".length();
		I[4] = "   ".length();
		I[5] = 0xb6 ^ 0xb2;
		I[6] = 0x5d ^ 0x16 ^ (0x8f ^ 0xc1);
		I[7] = 0x8b ^ 0x8d;
		I[8] = 0x7b ^ 0x7c;
		I[9] = 0x1c ^ 0x14;
		I[10] = 81 + 133 - 107 + 31 ^ 56 + 125 - 101 + 51;
		I[11] = 0x16 ^ 0x1c;
		I[12] = 42 + 142 - 116 + 118 ^ 28 + 20 - -94 + 35;
		I[13] = 0xa ^ 6;
		I[14] = 0xe ^ 3;
		I[15] = 7 + 104 - -23 + 12 ^ 90 + 24 - 24 + 66;
		I[16] = 0x41 ^ 0x4e;
		I[17] = 0x2e ^ 0x3e;
		I[18] = 0x76 ^ 0x3a ^ (0x27 ^ 0x7a);
		I[19] = 0x33 ^ 0x7e ^ (0x4d ^ 0x12);
		I[20] = 0x71 ^ 0x62;
		I[21] = 0x7c ^ 0x68;
		I[22] = 0x77 ^ 0x36 ^ (0x71 ^ 0x25);
		I[23] = "  ".length() ^ (0x98 ^ 0x8c);
		I[24] = 0x77 ^ 0x60;
		I[25] = 0xa2 ^ 0xba;
		I[26] = 0x20 ^ 0x39;
		I[27] = 0xef ^ 0xa7 ^ (0x1b ^ 0x49);
		I[28] = 0x47 ^ 0x23 ^ 38 + 55 - 7 + 41;
		I[29] = 0x20 ^ 0x71 ^ (0x6f ^ 0x22);
		I[30] = 0x9b ^ 0xac ^ (0x87 ^ 0xad);
		I[31] = 0x38 ^ 0x61 ^ (0x2b ^ 0x6c);
		I[32] = 0x44 ^ 0x5b;
		I[33] = 69 + 66 - 3 + 7 ^ 128 + 9 - 41 + 75;
		I[34] = 83 + 25 - 76 + 100 ^ 127 + 3 - 48 + 83;
		I[35] = 0x26 ^ 4;
		I[36] = 0x38 ^ 0x60 ^ (0xe0 ^ 0x9b);
		I[37] = 0x4a ^ 0x6e;
		I[38] = 0x61 ^ 0x58 ^ (0x7a ^ 0x66);
		I[39] = 0x6d ^ 0x4b;
	}

  static {
		// Integers come first because Xor reads I[1], the decoders read I[3] and I[9], and the
		// string array is sized by I[39].
		initIntConstants();
		initEncodedStrings();
	}
}
