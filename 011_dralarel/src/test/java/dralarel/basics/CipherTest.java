/*
 * Checks that Cipher and EncryptedTextFile read back what they wrote. A sealed password opens only
 * with the same key, and lines written to an encrypted file come back unchanged while the raw file
 * hides them.
 */
package dralarel.basics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cipher reads back what it wrote, for the stored password and for an encrypted data file. */
class CipherTest {
	@TempDir
	Path dir;

	@Test
	void passwordReadsBackOnlyWithTheSameKey() {
		String sealed = new Cipher("PIN-1234", 1).encrypt("secret password");
		assertEquals("secret password", new Cipher("PIN-1234", 0).decrypt(sealed));
		// A different key gives null rather than garbled text.
		assertNull(new Cipher("PIN-9999", 0).decrypt(sealed));
	}

	@Test
	void encryptedFileReadsBack() throws Exception {
		String name = dir.resolve("data.kbk").toString();
		EncryptedTextFile file = new EncryptedTextFile(name, "pass word");
		file.openWrite();
		file.write("! § 1 § Zürich\n");
		file.write("- §\n");
		file.close();
		// The plain word must not appear in the raw file, which shows the lines were encrypted.
		assertFalse(Files.readString(Path.of(name)).contains("Zürich"));

		EncryptedTextFile back = new EncryptedTextFile(name, "pass word");
		back.useUtf8();
		back.openRead();
		assertEquals("! § 1 § Zürich", back.readLine());
		assertEquals("- §", back.readLine());
		back.close();
	}
}
