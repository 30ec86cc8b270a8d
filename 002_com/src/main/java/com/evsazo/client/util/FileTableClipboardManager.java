/*
 * Popup menu of a table of files (the path in column 0): open the file, copy the paths, remove
 * the rows. With real delete on, removing a row also deletes the file and its ".txt" address file.
 */
package com.evsazo.client.util;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The table's column 0 must hold the path as a String, and Supprimer needs a DefaultTableModel.
 */
public class FileTableClipboardManager {

    private Component parent;
    private JTable table;
    /**
     * Off by default, so Supprimer only removes rows and leaves the files in place.
     */
    private boolean realDeleteOfFiles = false;

    public FileTableClipboardManager(Component parent, JTable table) {
        this.parent = parent;
        this.table = table;
        final JPopupMenu popup = new JPopupMenu();
        popup.add("Ouvrir").addActionListener(e -> open());
        popup.add("Copier").addActionListener(e -> copy());
        popup.add("Supprimer").addActionListener(e -> delete());
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { show(e); }
            public void mouseReleased(MouseEvent e) { show(e); }
            private void show(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popup.show(FileTableClipboardManager.this.table, e.getX(), e.getY());
                }
            }
        });
    }

    public void setRealDeleteOfFiles(boolean realDeleteOfFiles) {
        this.realDeleteOfFiles = realDeleteOfFiles;
    }

    private String pathAt(int row) {
        // Converts the view row to the model row, so the right path is read even when the table is
        // sorted.
        return (String) table.getModel().getValueAt(table.convertRowIndexToModel(row), 0);
    }

    private void open() {
        int row = table.getSelectedRow();
        // Only the first selected row is opened.
        if (row < 0) return;
        try {
            DesktopWrapper.open(new File(pathAt(row)));
        } catch (Exception e) {
            JOptionPaneCustom.showException(parent, e);
        }
    }

    private void copy() {
        StringBuilder paths = new StringBuilder();
        // One path per line, each followed by the platform line separator, the last one included.
        for (int row : table.getSelectedRows()) {
            paths.append(pathAt(row)).append(System.getProperty("line.separator"));
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(paths.toString()), null);
    }

    private void delete() {
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) return;
        // Confirmation is asked only when files are really deleted; removing rows alone needs
        // none.
        if (realDeleteOfFiles && JOptionPane.showConfirmDialog(parent, "Supprimer les " + rows.length
                + " fichier(s) sélectionné(s) ?", "Suppression", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        // Going from the last selected view row to the first, each removal only shifts rows below
        // it, so the view indexes still to be handled stay valid. Each one is converted again
        // after the previous removal.
        for (int i = rows.length - 1; i >= 0; i--) {
            int modelRow = table.convertRowIndexToModel(rows[i]);
            if (realDeleteOfFiles) {
                File file = new File((String) model.getValueAt(modelRow, 0));
                file.delete();
                // The ".txt" address file beside the PDF is deleted with it.
                new File(file + ".txt").delete();
            }
            model.removeRow(modelRow);
        }
    }
}
