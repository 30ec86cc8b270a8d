/*
 * Builds a read-only JTable listing files with their name, size and last-modified date, using the
 * same icon renderer for every column. The list is stored by the constructor and read only when
 * create runs, so changes made to it before that call appear in the table.
 */
package com.evsazo.client;

import com.evsazo.client.util.IconManager;
import com.evsazo.client.util.JOptionPaneCustom;
import com.evsazo.client.util.JTableUtil;
import com.evsazo.client.util.TableModelNonEditable;
import com.evsazo.client.util.WordFilesTableCellRenderer;
import com.evsazo.client.util.java6.Java6Wrapper;
import com.evsazo.commons.util.FileUtil;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumnModel;

public class WordFileTableCreator {

	private List<File> files = null;

	public WordFileTableCreator(List<File> files) {
		this.files = files;
	}

	public JTable create() {

		int columnsNumber = 3;
		Object[] colName = new Object[columnsNumber];
		int col = 0;
		colName[col++] = "Nom";
		colName[col++] = "Taille";
		colName[col++] = "Date";

		// One row per file. An empty list produces a table with column headers and no rows.
		Object[][] data = new Object[files.size()][columnsNumber];
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			data[i][0] = file;
			int j = 0;
			data[i][j++] = file.toString();
			data[i][j++] = FileUtil.getCleanFileLengthInKo(file);
			data[i][j++] = FileUtil.getCleanLastModifed(file);
		}
		try {
			TableModelNonEditable tableModel = new TableModelNonEditable(data, colName);
			// Stretches the table to fill the viewport when its rows are shorter than the visible
			// area, so a short or empty table still covers the whole scroll pane. Otherwise it
			// keeps its preferred height and scrolls.
			JTable jTable = new JTable(tableModel) {
				@Override
				public boolean getScrollableTracksViewportHeight() {
					Component parent = this.getParent();
					if (parent instanceof JViewport) {
						if (parent.getHeight() > getPreferredSize().height) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			};

			Java6Wrapper.setAutoCreateRowSorterTrue(jTable);
			TableColumnModel columnModel = jTable.getColumnModel();

			Icon icon = IconManager.getWordIcon();
			for (int i = 0; i < columnsNumber; i++) {
				columnModel.getColumn(i).setCellRenderer(
						new WordFilesTableCellRenderer(icon));
			}

			jTable.setColumnSelectionAllowed(false);
			jTable.setRowSelectionAllowed(true);
			jTable.setAutoscrolls(true);
			jTable.setShowHorizontalLines(false);
			jTable.setShowVerticalLines(false);
			// When the table is resized, only the last column absorbs the change in width.
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

			JTableUtil.calcColumnWidths(jTable, 1.0);
			return jTable;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPaneCustom.showException(null, e,
					"Exception occurred in JTable.");
			return null;
		}

	}

}
