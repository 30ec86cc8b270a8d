package dralarel.basics;

import java.awt.Color;

/**
 * The text and colour of one cell of a ListTable, as the table's getCell gives it.
 */
public class TableCell {
	public String text;
	public Color color = Color.BLACK;
	final ListTable table;

	public TableCell(ListTable table) {
		this.table = table;
	}
}
