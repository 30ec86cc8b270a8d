/*
 * Prepares the letters of the depot folder for sending: the recipient's address block is read out
 * of each PDF and kept beside it in a ".txt" file (letter.pdf.txt), where the user can correct it
 * and from where FileSenderEngine sends it.
 */
package com.evsazo.client.engines;

import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.commons.util.FileUtil;
import com.evsazo.commons.util.PdfTextExtractor;

import java.io.File;

public class FileFormaterEngine {

    /**
     * Writes the address block of the PDF into its ".txt" file. The search starts at the line set
     * in the advanced options ("EXTRACT_ADDR_AFTER_LINE", 1 for the first line).
     */
    public static void extractAddress(File pdfFile) throws Exception {
        int startLine = 1;
        String startLineStr = UserPreferencesManager.getPreference("EXTRACT_ADDR_AFTER_LINE");
        if (startLineStr != null) {
            startLine = Integer.parseInt(startLineStr.trim());
        }
        PdfTextExtractor pdfTextExtractor = new PdfTextExtractor(pdfFile, Math.max(0, startLine - 1));
        String addressBlock;
        try {
            addressBlock = pdfTextExtractor.getRecipientAddressBlock();
        } finally {
            pdfTextExtractor.close();
        }
        new FileUtil().putTextContent(addressBlock == null ? "" : addressBlock, new File(pdfFile + ".txt"));
    }
}
