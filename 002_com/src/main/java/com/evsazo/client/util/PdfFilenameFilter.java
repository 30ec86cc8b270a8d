/*
 * Accepts the files whose name ends with ".pdf", in any case.
 */
package com.evsazo.client.util;

import java.io.File;
import java.io.FilenameFilter;

public class PdfFilenameFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(".pdf") && new File(dir, name).isFile();
    }
}
