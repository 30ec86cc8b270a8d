/*
 * Empties the depot folder once its letters are sent or dropped: the PDF files and their ".txt"
 * address files.
 */
package com.evsazo.client.util;

import java.io.File;

public class DepotDirectoryDeleter {

    public static void delete() {
        File[] files = new File(UserPreferencesManager.getDepotDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".pdf") || name.endsWith(".pdf.txt"))) {
                file.delete();
            }
        }
    }
}
