package dralarel.geld;

import java.util.Vector;

/**
 * One or more text cells on a line of a page
 */
public class Paragraph
{
protected Vector<TextCell> cells;
protected int[] columnWidths;
protected int lineCount;
protected int spaceAfter;
private int pageHint;
protected int page;			//page no
final Document document;	//document object associated with this paragraph

/**
 * Text cells and attributes for a paragraph
 */
Paragraph(Document document) {
	this.document = document;
	this.columnWidths = null;
	this.lineCount = 0;
	this.spaceAfter = 0;
	this.pageHint = -1;
	this.page = -1;
	cells = new Vector<TextCell>(5);
}

/**
 * Add text to the current paragraph
 * @param text: text to print in this paragraph
 * @param column: the column in which this text is printed
 */
TextCell addCell(String text, int column) {
	TextCell cell = new TextCell(this);
	cell.text = text;
	cell.column = column;
	// The cell is added only after the column is checked against this paragraph's widths;
	// columnWidths must be set beforehand.
	if(column > columnWidths.length - 1) document.log.abort("Invalid document column");
	cells.add(cell);
	return cell;
}

}
