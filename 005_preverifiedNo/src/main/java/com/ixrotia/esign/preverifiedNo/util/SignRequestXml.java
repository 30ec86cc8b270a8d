/*
 * Signs an XML string with a private key read from a keystore file and returns the signed XML as
 * text. signXML opens the keystore, stores the loaded key entry in the keyEntry field, parses the
 * input and hands the document to sign. sign builds an enveloped XML signature over the document
 * and can attach the certificate as KeyInfo. Every algorithm name, URI and message comes from
 * stringTable, which the static initializer fills once. Because keyEntry is instance state, sign
 * only works after a key has been loaded on the same instance.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.KeyStore.ProtectionParameter;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SignRequestXml {

	private static final String MEC_TYPE, WHOLE_DOC_URI, KEY_STORE_TYPE;

	/**
	 * Set by signXML on each call and read by sign; it is null if the key could not be loaded.
	 */
	private PrivateKeyEntry keyEntry;

	public Document sign(Document doc, boolean includeKeyInfo) {
		System.out.println(stringTable[intTable[3]]);

		// When the environment variable named by table entry 4 is set to any value, the document
		// is returned unchanged and unsigned.
		if (isNotNull(System.getenv(stringTable[intTable[4]])))
			return doc;

		Document signedDoc = null;

		XMLSignatureFactory fac = XMLSignatureFactory.getInstance(stringTable[intTable[5]]);

		Reference ref = null;
		try {

			// One reference over the URI in entry 6, using the digest method in entry 7 and a
			// single transform from entry 8; if creation fails, ref stays null and is still passed
			// to the SignedInfo below.
			ref = fac.newReference(stringTable[intTable[6]], fac.newDigestMethod(stringTable[intTable[7]], null),
					Collections.singletonList(fac.newTransform(stringTable[intTable[8]], (TransformParameterSpec) null)),
					null, null);

		} catch (Exception e) {
			System.out.println(stringTable[intTable[9]]);
			e.printStackTrace();
		}

		SignedInfo signInfo = null;
		try {
			signInfo = fac.newSignedInfo(fac.newCanonicalizationMethod(stringTable[intTable[10]], (C14NMethodParameterSpec) null),
					fac.newSignatureMethod(stringTable[intTable[11]], null), Collections.singletonList(ref));
		} catch (Exception e) {
			System.out.println(stringTable[intTable[12]]);
			e.printStackTrace();
		}

		// Guards direct calls to sign before any key was loaded, and the case where
		// getKeyFromKeyStore returned null.
		if (isNull(keyEntry))
			throw new RuntimeException(stringTable[intTable[13]]);
		X509Certificate cert = (X509Certificate) this.keyEntry.getCertificate();

		KeyInfo ki = getKeyInfo(cert, fac);

		// The context's parent is the root element, so the Signature element is added inside the
		// root and the input document itself is modified.
		DOMSignContext dsc = new DOMSignContext(this.keyEntry.getPrivateKey(), doc.getDocumentElement());
		XMLSignature signature = fac.newXMLSignature(signInfo, includeKeyInfo ? ki : null);

		try {
			signature.sign(dsc);
		} catch (Exception e) {
			System.out.println(stringTable[intTable[14]]);
			throw new RuntimeException(stringTable[intTable[14]], e);
		}

		// The parent is the root element passed above, so this yields the same Document object
		// that came in.
		Node parent = dsc.getParent();
		signedDoc = parent.getOwnerDocument();

		return signedDoc;
	}

	private KeyInfo getKeyInfo(X509Certificate x509Certificate, XMLSignatureFactory fac) {

		KeyInfoFactory kif = fac.getKeyInfoFactory();

		// The X509Data carries both the subject's distinguished name as a string and the
		// certificate itself.
		java.util.List x509Content = new ArrayList();
		x509Content.add(x509Certificate.getSubjectX500Principal().getName());
		x509Content.add(x509Certificate);
		X509Data xd = kif.newX509Data(x509Content);

		return kif.newKeyInfo(Collections.singletonList(xd));

	}

	private PrivateKeyEntry getKeyFromKeyStore(FileInputStream fp, char[] password, String alias) {
		KeyStore keystore;
		// message logged before closing the stream; differs for success, handled failure and other throwables
		String closeMessage = stringTable[intTable[18]];
		try {
			// The keystore type comes from entry 15, and the same password unlocks both the store
			// and the entry under alias.
			keystore = KeyStore.getInstance(stringTable[intTable[15]]);
			keystore.load(fp, password);

			ProtectionParameter protParam = new KeyStore.PasswordProtection(password);
			// The cast assumes the alias names a private key entry; getEntry returns null for an
			// unknown alias, and that null is returned.
			PrivateKeyEntry pkEntry = (PrivateKeyEntry) keystore.getEntry(alias, protParam);
			closeMessage = stringTable[intTable[16]];
			return pkEntry;
		} catch (Exception e) {
			e.printStackTrace();
			closeMessage = stringTable[intTable[17]];
		} finally {
			if (isNotNull(fp))
				try {
					System.out.println(closeMessage);
					fp.close();
				} catch (IOException e) {
					// ignored
				}

		}
		// Reached only after an Exception was caught, so callers get null instead of an exception.
		return null;
	}

	public String signXML(String xml, boolean includeKeyInfo,String path,String pvtkeyPassword,String alias) {
		// The provider is added on every call; adding a provider that is already installed has no
		// effect.
		Security.addProvider(new BouncyCastleProvider());
		FileInputStream fp=null;
		try {
			// If the file is missing, fp stays null and is still passed on, so loading continues
			// with no input stream.
			fp = new FileInputStream(new File(path));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			System.out.println(stringTable[intTable[0]]+e1+stringTable[intTable[1]]+e1.getMessage());
		}
		// Overwrites the instance field, so two threads sharing one instance can sign with each
		// other's key.
		keyEntry = getKeyFromKeyStore(fp, pvtkeyPassword.toCharArray(),alias);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// intTable[1] is 0x2 ^ 0x3 = 1, so this passes true; namespace awareness is needed for
			// the signature elements to carry the XML Signature namespace.
			dbf.setNamespaceAware(intTable[1] != 0);
			// do not resolve external entities or DTDs from the incoming XML
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			// Trimming removes leading whitespace, which would otherwise make the parser reject a
			// document starting with an XML declaration.
			Document doc = docBuilder.parse(new InputSource(new StringReader(xml.trim())));
			Document signedDoc = sign(doc, includeKeyInfo);
			StringWriter writer = new StringWriter();
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(new DOMSource(signedDoc), new StreamResult(writer));
			return writer.getBuffer().toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures return entry 2 followed by the exception message instead of throwing, so
			// callers must tell this text apart from signed XML.
			return stringTable[intTable[2]] + e.getMessage();
		}
	}

	private static boolean isNotNull(Object obj) {
		return obj != null;
	}

	private static boolean isNull(Object obj) {
		return obj == null;
	}

	static {
		// intTable must be filled first, because initStringTable uses it for both the array size
		// and every index.
		initIntTable();
		initStringTable();
		MEC_TYPE = SignRequestXml.stringTable[SignRequestXml.intTable[19]];
		WHOLE_DOC_URI = SignRequestXml.stringTable[SignRequestXml.intTable[20]];
		KEY_STORE_TYPE = SignRequestXml.stringTable[SignRequestXml.intTable[21]];
	}

	/**
	 * Declared below the static block and left without an initializer; an initializer here would
	 * run after the block and replace the filled table.
	 */
	private static int[] intTable;

	private static void initIntTable() {
		intTable = new int[23];
		
		intTable[0] = 0;
		// 2 XOR 3 is 1, so every entry holds its own index.
		intTable[1] = 0x2 ^ 0x3;
		intTable[2] = 2;
		intTable[3] = 3;
		intTable[4] = 4;
		intTable[5] = 5;
		intTable[6] = 6;
		intTable[7] = 7;
		intTable[8] = 8;
		intTable[9] = 9;
		intTable[10] = 10;
		intTable[11] = 11;
		intTable[12] = 12;
		intTable[13] = 13;
		intTable[14] = 14;
		intTable[15] = 15;
		intTable[16] = 16;
		intTable[17] = 17;
		intTable[18] = 18;
		intTable[19] = 19;
		intTable[20] = 20;
		intTable[21] = 21;
		// Entry 22 is not an index into stringTable but its length, giving slots 0 to 21.
		intTable[22] = 22;
	}

	private static String[] stringTable;

	private static void initStringTable() {
		stringTable = new String[intTable[22]];

		stringTable[intTable[0]] = xorDecode("", "");
		stringTable[intTable[1]] = decryptWithDigestKey("", "");
		stringTable[intTable[2]] = decryptWithDesKey("",
				"");
		stringTable[intTable[3]] = decryptWithDesKey("", "");
		stringTable[intTable[4]] = decryptWithDigestKey("", "");
		stringTable[intTable[5]] = decryptWithDesKey("", "");
		stringTable[intTable[6]] = xorDecode("", "");
		stringTable[intTable[7]] = decryptWithDesKey("", "");
		stringTable[intTable[8]] = decryptWithDesKey("",
				"");
		stringTable[intTable[9]] = xorDecode("", "");
		stringTable[intTable[10]] = xorDecode("", "");
		stringTable[intTable[11]] = decryptWithDesKey("", "");
		stringTable[intTable[12]] = decryptWithDesKey("", "");
		stringTable[intTable[13]] = decryptWithDesKey("",
				"");
		stringTable[intTable[14]] = decryptWithDigestKey("", "");
		stringTable[intTable[15]] = decryptWithDesKey("", "");
		stringTable[intTable[16]] = decryptWithDesKey("", "");
		stringTable[intTable[17]] = xorDecode("", "");
		stringTable[intTable[18]] = xorDecode("", "");
		stringTable[intTable[19]] = xorDecode("", "");
		stringTable[intTable[20]] = xorDecode("", "");
		stringTable[intTable[21]] = decryptWithDesKey("", "");
		
	}

	// Base64-decodes the text and XORs each character with the key, cycling through the key
	private static String xorDecode(String encoded, String key) {

	     encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

	     StringBuilder decoded = new StringBuilder();
	     char[] keyChars = key.toCharArray();
	     int keyIndex = 0;
	     for (char a : encoded.toCharArray()) {
		// The key position wraps around, so with a three-character key the fourth character uses
		// key index 3 % 3 = 0.
		decoded.append((char) (a ^ keyChars[keyIndex % keyChars.length]));
		keyIndex++;

	      }
	      return String.valueOf(decoded);
	}
	
	private static String decryptWithDigestKey(String message, String key) {
		String text = null;

		try {
			SecretKeySpec skeySpec = new SecretKeySpec(
					MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			// intTable[2] is 2, the value of Cipher.DECRYPT_MODE; the message is Base64-decoded
			// before decryption.
			cipher.init(intTable[2], skeySpec);
			text = new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null whenever decryption throws, so the matching table entry is then null.
		return text;
	}



	private static String decryptWithDesKey(String message, String key) {

		String text = null;
		try {
			// The digest of the key is cut to its first intTable[8] = 8 bytes, the key length DES
			// expects.
			SecretKeySpec skeySpec = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
							intTable[8]),
					"DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(intTable[2], skeySpec);
			text = new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

}
