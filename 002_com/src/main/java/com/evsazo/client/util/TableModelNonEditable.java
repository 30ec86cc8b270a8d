/*
 * A table model whose cells the user cannot edit.
 */
package com.evsazo.client.util;

import javax.swing.table.DefaultTableModel;

public class TableModelNonEditable extends DefaultTableModel {

    public TableModelNonEditable(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
