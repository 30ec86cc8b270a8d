/*
 * Questions about the printers of the system.
 */
package com.evsazo.client.util;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrinterManager {

    public boolean isDefaultPrinterEvsaZo() {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        // With no default printer the lookup gives null, so this returns false; otherwise the name
        // only has to contain the text, not equal it.
        return service != null && service.getName().contains("Simplify Post PDF Writer");
    }
}
