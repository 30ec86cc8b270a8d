/*
 * A scrolling Swing table whose rows are the ListItem objects that a subclass puts into a shared
 * Vector through loadRows, with each cell's text and colour coming from getCell. setupColumns only
 * stores the column settings; initTable builds the JTable from them, so it has to be called
 * afterwards. refresh and getSelectedKeys use the table directly, so initTable must also run
 * before either of them. The model, the renderer and the mouse handler all index the same rows
 * vector, so a row number always means the record at that position. Clicks are turned into
 * requests sent to the ActionTarget with the record's key and the record itself.
 */
package dralarel.basics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table of list records: loadRows fills the rows, getCell gives each cell's text and colour. A
 * click sends the select request, a double click the edit request, and a right click shows the
 * menu of the given requests, each with the record and its key.
 */
public abstract class ListTable extends JScrollPane {
	/**
	 * Request sent on a double click; a negative value turns the double click off.
	 */
	private final int request;
	/**
	 * Request sent on a single click; a negative value turns selection requests off.
	 */
	private final int selectRequest;
	/**
	 * Paired by position with menuRequests; a null array means a right click shows no menu.
	 */
	private final String[] menuLabels;
	private final int[] menuRequests;
	private final ActionTarget target;
	/**
	 * Chooses between multiple-interval and single selection when initTable builds the table.
	 */
	private final boolean multiple;
	private final Callback context;
	/**
	 * Filled only through loadRows in refresh; the table model reads it on every call, so the
	 * position in this vector is the table row number.
	 */
	private final Vector<ListItem> rows = new Vector<ListItem>();
	/**
	 * Starts empty, so a table built before setupColumns has zero columns.
	 */
	private String[] labels = new String[0];
	private int[] widths;
	private int[] aligns;
	/**
	 * These defaults apply when setupColumns is never called.
	 */
	private Color background = Color.WHITE, header = Color.LIGHT_GRAY, mark = Color.RED, text = Color.BLACK, bar = Color.WHITE;
	private Font headerFont, valueFont;
	private JTable table;

	protected ListTable(int request, int selectRequest, String[] menuLabels, int[] menuRequests, ActionTarget target,
			boolean multiple, Callback context) {
		this.request = request;
		this.selectRequest = selectRequest;
		this.menuLabels = menuLabels;
		this.menuRequests = menuRequests;
		this.target = target;
		this.multiple = multiple;
		this.context = context;
	}

	/** Adds the records shown to rows and gives the row of the record with the key, or -1. */
	protected abstract int loadRows(String key, Vector<ListItem> rows);

	/**
	 * The renderer casts each value to TableCell and reads its text and color, so a cell must be
	 * returned for every row and column shown.
	 */
	protected abstract TableCell getCell(ListItem item, int column);

	/** Column labels, widths, alignments (4 right, else left), the fixed columns, colours and fonts. */
	public void setupColumns(String[] labels, int[] widths, int[] aligns, int[] fixed, Color background, Color header,
			Color mark, Color text, Color bar, Font headerFont, Font valueFont) {
		// Only stored here. The renderer reads aligns, mark and text each time it paints, but
		// background, bar, header, the fonts and the widths are applied once by initTable.
		this.labels = labels;
		this.widths = widths;
		this.aligns = aligns;
		this.background = background;
		this.header = header;
		this.mark = mark;
		this.text = text;
		this.bar = bar;
		this.headerFont = headerFont;
		this.valueFont = valueFont;
	}

	public void initTable() {
		// The model reads rows and labels on every call, so new contents show once
		// fireTableDataChanged is called.
		table = new JTable(new AbstractTableModel() {
			public int getRowCount() {
				return rows.size();
			}

			public int getColumnCount() {
				return labels.length;
			}

			@Override
			public String getColumnName(int column) {
				return labels[column];
			}

			public Object getValueAt(int row, int column) {
				return getCell(rows.get(row), column);
			}
		});
		table.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		table.setBackground(background);
		table.setSelectionBackground(bar);
		table.setSelectionForeground(mark);
		table.getTableHeader().setBackground(header);
		if (headerFont != null)
			table.getTableHeader().setFont(headerFont);
		if (valueFont != null)
			table.setFont(valueFont);
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row,
					int column) {
				// Draws cell.text rather than the TableCell itself, which the model returns as the
				// value.
				TableCell cell = (TableCell) value;
				super.getTableCellRendererComponent(t, cell.text, selected, focus, row, column);
				// A selected row uses the mark colour; otherwise the cell's own colour is used, or
				// the text colour when the cell has none.
				setForeground(selected ? mark : cell.color == null ? text : cell.color);
				// Only code 4 aligns right. Columns past the end of aligns are left-aligned, so
				// aligns {0, 4} right-aligns column 1 and leaves column 2 on the left.
				setHorizontalAlignment(aligns != null && column < aligns.length && aligns[column] == 4 ? JLabel.RIGHT : JLabel.LEFT);
				return this;
			}
		});
		// Widths are set only for columns that have both a label and a width; with 3 labels and 2
		// widths, only the first two columns get one.
		for (int i = 0; widths != null && i < widths.length && i < labels.length; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 below the last row, so clicks on empty space are ignored.
				if (row < 0)
					return;
				ListItem item = rows.get(row);
				// A right click shows the menu when there is one and sends nothing else. Swing
				// reports a double click as a click count of 1 and then 2, so the select request
				// is sent before the edit request.
				if (e.getButton() == MouseEvent.BUTTON3 && menuLabels != null) {
					JPopupMenu menu = new JPopupMenu();
					for (int i = 0; i < menuLabels.length && i < menuRequests.length; i++) {
						ActionMenuItem entry = new ActionMenuItem(menuLabels[i], item.key, menuRequests[i], target, context);
						entry.setValue(item);
						menu.add(entry);
					}
					menu.show(table, e.getX(), e.getY());
				} else if (e.getClickCount() == 2 && request >= 0)
					target.dispatch(request, item.key, item, context);
				else if (e.getClickCount() == 1 && selectRequest >= 0)
					target.dispatch(selectRequest, item.key, item, context);
			}
		});
		setViewportView(table);
	}

	/** Reloads the rows, keeping the selected record selected. */
	public void refresh() {
		// The key is read before clearing, while row indexes still match; loadRows then uses it to
		// find the record's new row.
		String key = getSelectedKey();
		rows.clear();
		int selected = loadRows(key, rows);
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
		// Reselects only when loadRows returns an index inside the reloaded rows.
		if (selected >= 0 && selected < rows.size())
			table.setRowSelectionInterval(selected, selected);
	}

	public String getSelectedKey() {
		// Gives null both before initTable and when nothing is selected.
		int row = table == null ? -1 : table.getSelectedRow();
		return row < 0 ? null : rows.get(row).key;
	}

	public String[] getSelectedKeys() {
		// Keys come in the order of the selected rows; with no selection the array is empty.
		int[] selected = table.getSelectedRows();
		String[] keys = new String[selected.length];
		for (int i = 0; i < keys.length; i++)
			keys[i] = rows.get(selected[i]).key;
		return keys;
	}
}
