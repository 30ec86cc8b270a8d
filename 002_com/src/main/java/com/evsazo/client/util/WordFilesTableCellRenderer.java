/*
 * Renders the cells of a table of files: the icon before the text of the first column.
 */
package com.evsazo.client.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class WordFilesTableCellRenderer extends DefaultTableCellRenderer {

    private Icon icon;

    public WordFilesTableCellRenderer(Icon icon) {
        this.icon = icon;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        label.setIcon(column == 0 ? icon : null);
        return label;
    }
}
