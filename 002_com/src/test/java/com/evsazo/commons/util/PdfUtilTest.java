/*
 * Writes three one-page letters, merges them with PdfMerger, then cuts the merged file back into
 * single pages with PdfSplitter. PdfTextExtractor reads the page count, a page's text and the
 * first letter's recipient block.
 */
package com.evsazo.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 6: merge letters, split them again, and find a letter's recipient address block. */
class PdfUtilTest {

    @TempDir
    File dir;

    @Test
    void mergesSplitsAndFindsTheAddressBlock() throws Exception {
        List<File> letters = new ArrayList<File>();
        for (int i = 1; i <= 3; i++) {
            File letter = new File(dir, "letter" + i + ".pdf");
            com.evsazo.example.Example.writePdf(letter, new String[] { "Centre Exemple", "Mme Claire Durand " + i, "12 rue des Lilas", "3100" + i + " TOULOUSE", "", "Madame," });
            letters.add(letter);
        }
        File all = new File(dir, "All.PDF");
        new PdfMerger().merge(letters, all);
        assertEquals(3, new PdfTextExtractor(all, 1).getPagesNumber());

        PdfSplitter splitter = new PdfSplitter(all);
        assertEquals(3, splitter.split(1));
        splitter.saveSplit(1);
        splitter.close();
        // Pieces are named after the merged file with a four-digit index and a lowercase .pdf,
        // e.g. All.PDF gives All_0002.pdf.
        File second = new File(dir, "All_0002.pdf");
        assertTrue(new PdfTextExtractor(second, 1).getPdfContentAsText().contains("Claire Durand 2"));

        String block = new PdfTextExtractor(letters.get(0), 1).getRecipientAddressBlock();
        // The line above the recipient and the text below the postcode line are dropped, and each
        // kept line ends in CRLF.
        assertEquals("Mme Claire Durand 1\r\n12 rue des Lilas\r\n31001 TOULOUSE\r\n", block);
    }
}
