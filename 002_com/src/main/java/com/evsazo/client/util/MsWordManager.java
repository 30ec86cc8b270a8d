/*
 * Prints Word documents without showing Word, on Windows with Word installed; elsewhere no file is
 * printable this way.
 */
package com.evsazo.client.util;

import com.evsazo.client.util.registry_new.WindowsReqistryShell;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.SystemUtils;

public class MsWordManager {

    public boolean isMsWordSilentelyPrintable(File file) {
        String name = file.getName().toLowerCase();
        if (!SystemUtils.IS_OS_WINDOWS || !(name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".rtf"))) {
            return false;
        }
        return WindowsReqistryShell.readRegistry("HKEY_CLASSES_ROOT\\Word.Application", "CurVer") != null;
    }

    /** Prints on the default printer, the Simplify Post PDF Writer. */
    public void printSilent(File file) throws IOException {
        DesktopWrapper.print(file);
    }
}
