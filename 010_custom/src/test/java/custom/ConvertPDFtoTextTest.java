/*
 * Tests ConvertPDFtoText on the small price table that ConvertExample.writeSample draws, written
 * once to a shared temp folder: flat text, three ways of aligning columns, merging rows by y
 * difference, and PDFs protected by an owner password alone or with a user password.
 */
package custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.ConvertExample;

class ConvertPDFtoTextTest {
	@TempDir
	static Path dir;
	static String pdf;

	@BeforeAll
	static void makePdf() throws Exception {
		File file = dir.resolve("table.pdf").toFile();
		ConvertExample.writeSample(file);
		pdf = file.getPath();
	}

	@Test
	void flatTextSplitsColumnsWithTabs() throws Exception {
		String text = new ConvertPDFtoText(pdf, false, 0, 0, 10).extractText();
		// Flat text leaves out the empty Qty cell, so Pear's row has one tab, not two.
		assertEquals("\nName\tQty\tPrice\nApple\t3\t1.50\nPear\t2.00\nPlum\t7\t0.80", text);
	}

	@Test
	void headerNamesPutEmptyCellUnderItsHeader() throws Exception {
		String text = new ConvertPDFtoText(pdf, true, "Name,Qty,Price", 10).extractText();
		// Aligned output keeps an empty cell between two tabs and ends each row with a tab.
		assertEquals("Name\tQty\tPrice\t\nApple\t3\t1.50\t\nPear\t\t2.00\t\nPlum\t7\t0.80\t\n", text);
	}

	@Test
	void columnCountsAndHeaderXPositionsFillTheGap() throws Exception {
		String expected = "Name\tQty\tPrice\t\nApple\t3\t1.50\t\nPear\t\t2.00\t\nPlum\t7\t0.80\t\n";
		assertEquals(expected, new ConvertPDFtoText(pdf, true, 3, 2, 10).extractText());
		// 50, 200 and 350 are the x positions where writeSample puts each column, 50 + 150 * col.
		assertEquals(expected, new ConvertPDFtoText(pdf, true, new int[] { 50, 200, 350 }, 10).extractText());
	}

	@Test
	void rowMergeByYDifferenceKeepsDistinctRowsApart() throws Exception {
		ConvertPDFtoText converter = new ConvertPDFtoText(pdf, true, "Name,Qty,Price", 10);
		converter.setMergeRowWithyDiff(true);
		// writeSample puts rows 20 units apart (700 - 20 * row), so 25 is more than the gap, yet
		// the expected rows stay apart.
		converter.setyDiff(25);
		assertEquals("Name\tQty\tPrice\t\nApple\t3\t1.50\t\nPear\t\t2.00\t\nPlum\t7\t0.80\t\n", converter.extractText());
	}

	@Test
	void ownerPasswordOnlyPdfConverts() throws Exception {
		PDDocument document = PDDocument.load(pdf);
		// An empty user password lets the document open without one; its text is expected to match
		// the plain PDF's.
		document.protect(new StandardProtectionPolicy("owner", "", new AccessPermission()));
		String encrypted = dir.resolve("encrypted.pdf").toString();
		document.save(encrypted);
		document.close();
		assertEquals(new ConvertPDFtoText(pdf, false, 0, 0, 10).extractText(),
				new ConvertPDFtoText(encrypted, false, 0, 0, 10).extractText());
	}

	@Test
	void userPasswordPdfThrowsToItsCaller() throws Exception {
		PDDocument document = PDDocument.load(pdf);
		document.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
		String encrypted = dir.resolve("user.pdf").toString();
		document.save(encrypted);
		document.close();
		// With a user password set, the exception is expected to reach the caller of extractText.
		assertThrows(CryptographyException.class, () -> new ConvertPDFtoText(encrypted, false, 0, 0, 10).extractText());
	}
}
