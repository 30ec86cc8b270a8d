package dralarel.basics;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A row of cells that the user selects by clicking; a click sends the cell's column (or the
 * default column) and value to the target, and the third button shows the cell's menu.
 */
public class EntryList extends JPanel {
	private static final long serialVersionUID = 1L;
	final Cell[] cells;
	final Vector<Cell> selected = new Vector<Cell>();
	final ActionTarget target;
	final Callback context;
	Cell anchor;
	int defaultColumn = -1;
	Color normalBackground = Color.white;
	Color selectedBackground = new Color(184, 207, 229);
	private final MenuSpec menu;

	public EntryList(String itemName, int columns, MenuSpec menu, ActionTarget target, Callback context) {
		super(new GridLayout(1, columns));
		this.menu = menu;
		this.target = target;
		this.context = context;
		cells = new Cell[columns];
		CellMouseListener listener = new CellMouseListener(this);
		for (int i = 0; i < columns; i++) {
			cells[i] = new Cell(itemName, i);
			cells[i].setBackground(normalBackground);
			cells[i].addMouseListener(listener);
			add(cells[i]);
		}
	}

	public void setValue(int column, Object value) {
		cells[column].setValue(value);
	}

	void clearSelection() {
		for (Cell cell : selected)
			cell.setBackground(normalBackground);
		selected.clear();
		anchor = null;
	}

	MenuSpec menuFor(Cell cell) {
		return menu;
	}
}
