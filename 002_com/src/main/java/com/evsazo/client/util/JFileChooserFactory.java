/*
 * Gives the file chooser of the program, opening in the folder where the user last chose a file.
 */
package com.evsazo.client.util;

import java.io.File;

import javax.swing.JFileChooser;

public class JFileChooserFactory {

    public static JFileChooser getInstance() {
        String lastDir = UserPreferencesManager.getPreference("LAST_CHOOSER_DIR");
        JFileChooser chooser = new JFileChooser(lastDir) {
            @Override
            public void approveSelection() {
                File dir = getCurrentDirectory();
                if (dir != null) {
                    UserPreferencesManager.setPreference("LAST_CHOOSER_DIR", dir.toString());
                }
                super.approveSelection();
            }
        };
        return chooser;
    }
}
