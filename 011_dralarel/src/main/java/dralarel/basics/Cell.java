package dralarel.basics;

import javax.swing.JLabel;

/**
 * One cell of an EntryList: the item's name, its column and the value it shows.
 */
public class Cell extends JLabel {
	private static final long serialVersionUID = 1L;
	private final String itemName;
	private final int column;
	private Object value;

	public Cell(String itemName, int column) {
		this.itemName = itemName;
		this.column = column;
		setOpaque(true);
	}

	public String getItemName() {
		return itemName;
	}

	public int getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
		setText(value == null ? "" : value.toString());
	}
}
