/*
 * Waits for a file that another program (the PDF printer) is writing.
 */
package com.evsazo.client.util;

import java.io.File;

public class FileCreationUtil {

    /** Returns once the file exists and its length has stayed the same for half a second. */
    public static void waitForCreationEnd(File file) throws InterruptedException {
        long length = -1;
        while (!file.exists() || file.length() == 0 || file.length() != length) {
            length = file.exists() ? file.length() : -1;
            Thread.sleep(500);
        }
    }
}
