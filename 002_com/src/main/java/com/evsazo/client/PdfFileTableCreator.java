/*
 * Builds the table of the letters to send: the PDF's path, its recipient address block (read from
 * the ".txt" file beside it) and its status, "OK" or the reason why it cannot be sent as it is
 * (address block or number of pages for the envelope chosen in the print preferences). Files that
 * no longer exist are left out.
 */
package com.evsazo.client;

import com.evsazo.client.util.AddressBlockChecker;
import com.evsazo.client.util.JTableUtil;
import com.evsazo.client.util.PagesNumberChecker;
import com.evsazo.client.util.TableModelNonEditable;
import com.evsazo.commons.util.FileUtil;
import com.evsazo.commons.util.PdfTextExtractor;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PdfFileTableCreator {

    private List<File> files;
    private PrintPreferencesJPanel printPreferencesJPanel;

    public PdfFileTableCreator(List<File> files, PrintPreferencesJPanel printPreferencesJPanel) {
        this.files = files;
        this.printPreferencesJPanel = printPreferencesJPanel;
    }

    public JTable create() {
        int idEnvelope = printPreferencesJPanel.getIdEnvelope();
        if (printPreferencesJPanel.doPrintSender()) {
            idEnvelope *= 10;
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (File file : files) {
            if (!file.exists()) {
                continue;
            }
            String address = "";
            String status;
            try {
                File textFile = new File(file + ".txt");
                address = textFile.exists() ? new FileUtil().getTextContent(textFile) : "";
                AddressBlockChecker addressBlockChecker = new AddressBlockChecker(address);
                PagesNumberChecker pagesNumberChecker = new PagesNumberChecker(
                        new PdfTextExtractor(file, 0).getPagesNumber(), printPreferencesJPanel.getIdPrintType(), idEnvelope);
                if (!addressBlockChecker.isAddressBlockOk()) {
                    status = addressBlockChecker.getErrorMessage();
                } else if (!pagesNumberChecker.isPagesNumberOk()) {
                    status = pagesNumberChecker.getErrorMessage();
                } else {
                    status = "OK";
                }
            } catch (Exception e) {
                status = e.toString();
            }
            rows.add(new Object[] { file.toString(), address.trim().replaceAll("\\s*\r?\n\\s*", " / "), status });
        }
        JTable table = new JTable(new TableModelNonEditable(rows.toArray(new Object[0][]),
                new Object[] { "Fichier PDF", "Bloc Adresse", "Statut (cliquer pour corriger)" }));
        // A status other than OK shows in red.
        table.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int col) {
                Component c = super.getTableCellRendererComponent(t, value, selected, focus, row, col);
                if (!selected) {
                    c.setForeground("OK".equals(value) ? new Color(0, 120, 0) : Color.RED);
                }
                return c;
            }
        });
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        JTableUtil.calcColumnWidths(table, 1.0);
        return table;
    }
}
