/*
 * Sizes the columns of a table to their header and content.
 */
package com.evsazo.client.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class JTableUtil {

    /** Each column gets the width of its widest cell or header, times the given factor. */
    public static void calcColumnWidths(JTable table, double factor) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            TableCellRenderer header = table.getTableHeader().getDefaultRenderer();
            int width = header.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, 0, col)
                    .getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            column.setPreferredWidth((int) (width * factor) + table.getIntercellSpacing().width + 4);
        }
    }
}
