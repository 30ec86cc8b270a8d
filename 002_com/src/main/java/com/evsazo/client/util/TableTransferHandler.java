/*
 * Drag and copy out of a table: the selected rows as text, columns separated by tabs, or only the
 * paths of column 0 when made for a table of files.
 */
package com.evsazo.client.util;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class TableTransferHandler extends TransferHandler {

    private boolean pathsOnly;

    public TableTransferHandler(boolean pathsOnly) {
        this.pathsOnly = pathsOnly;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        JTable table = (JTable) c;
        StringBuilder text = new StringBuilder();
        for (int row : table.getSelectedRows()) {
            int columns = pathsOnly ? 1 : table.getColumnCount();
            for (int col = 0; col < columns; col++) {
                if (col > 0) text.append('\t');
                text.append(table.getValueAt(row, col));
            }
            text.append('\n');
        }
        return new StringSelection(text.toString());
    }
}
