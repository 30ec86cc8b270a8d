package dralarel.geld;

import java.util.Vector;

import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;

/**
 * Base class for a page-oriented document. Methods for input of paragraphs are provided here. Document layout and printing is
 * performed in a separate class.
 */
public class Document
{
protected Diagnostics log = new Diagnostics("Document structure");
private String title;
protected int[] columnWidths; 
protected Vector<Paragraph> paragraphs;
protected Paragraph footer = null;

private Paragraph currentParagraph;
protected int horizontalMarginPct = 0;
protected int verticalMarginPct = 0;
protected float gutter = 0f;

/* Results of page layout */
int pageCount = 0;
int pageNumber = 0;
protected float[] columnWidthsPt;
protected float[] columnX;
protected float[] fullColumnWidths;
protected float[] fullColumnX;
protected float contentWidth;
protected float contentHeight;
protected float contentX;
protected float contentY;
protected float usableWidth;

/**
 * Constructor
 */
Document(String title, int[] columns) {
	this.title = title;
	this.columnWidths = normalizeWidths(columns);
	this.paragraphs = new Vector<Paragraph>(20);
}

/**
 * Set horizontal and vertical margins (percentages of physical page dimensions)
 */
void setMargins(int horizontalPct, int verticalPct) {
	this.horizontalMarginPct = horizontalPct;
	this.verticalMarginPct = verticalPct;
}

/**
 * Start a new paragraph; it will be processed as a complete unit when saved on a page
 * @param rows: number of text line allocation for this paragraph
 * @param afterSpace: number of blank lines to leave after placing the paragraph on the page
 */
void addParagraph(int rows, int afterSpace, int[] columns) {
	currentParagraph = new Paragraph(this);
	currentParagraph.lineCount = rows;
	currentParagraph.spaceAfter = afterSpace;
	currentParagraph.columnWidths = columns == null ? this.columnWidths : this.normalizeWidths(columns);
	paragraphs.add(currentParagraph);
}

/**
 * Add an empty paragraph
 */
void addEmptyParagraph() {
	currentParagraph = new Paragraph(this);
	currentParagraph.columnWidths = this.columnWidths;
	paragraphs.add(currentParagraph);
}

/**
 * Add text to the current paragraph
 * @param text: text to print in this paragraph
 * @param column: the column in which this text is printed
 */
TextCell addText(String text, int column) {
	return currentParagraph.addCell(text,column);
}

/**
 * Normalize the column widths passed by user
 */
private int[] normalizeWidths(int[] rawWidths) {
int wide = 0, sum = 0;
int[] columnWidths = new int[rawWidths.length];

/* Determine total width */
for(int i = 0; i < rawWidths.length; i++) wide = wide + rawWidths[i];
float totalWidth = (float)wide;

/* Determine % width of each column */
for(int i = 0; i < rawWidths.length; i++) {
	// Widths become whole percentages: raw widths 1, 1, 1 give 33 each, and the last column is
	// raised to 34.
	columnWidths[i] = (int)(100f * (float)rawWidths[i] / totalWidth);
	sum = sum + columnWidths[i];
}
// The last column takes the rounding remainder so the total is always 100.
if(sum != 100) columnWidths[columnWidths.length - 1] += 100 - sum;		//adjust last column for rounding
return columnWidths;
}

/**
 * Calculate column widths and offsets in points for this paragraph
 */
protected void setColumnLayout(Paragraph para) {
if(para.columnWidths == null) {
	columnWidthsPt = fullColumnWidths;
	columnX = fullColumnX;
}
else {
	columnWidthsPt = new float[para.columnWidths.length];
	columnX = new float[para.columnWidths.length];
	float x = 0;
	for(int i = 0; i < para.columnWidths.length; i++) {
		columnX[i] = contentX + x;
		// Per-paragraph columns are measured against usableWidth, and each is then reduced by the
		// gutter after its offset is set.
		columnWidthsPt[i] = (float)para.columnWidths[i] * usableWidth / 100f;
		x = x + columnWidthsPt[i];
		columnWidthsPt[i] = columnWidthsPt[i] - this.gutter;
		}
	}
}

/**
 * Build text for the standard report footer 
 */
void buildFooter() {
Paragraph fp = new Paragraph(this);
this.footer = fp;
footer.lineCount = 0;
footer.spaceAfter = 2;
// The footer uses five columns with relative widths 1, 5, 15, 5, 1, which normalize to 3, 18, 55,
// 18 and 6 percent.
footer.columnWidths = normalizeWidths(new int[]{1,5,15,5,1});
footer.addCell((new DateValue()).format(),1).setFontSize(8);
footer.addCell(title,2).setFontSize(8).alignCenter();
// This text is a placeholder that is replaced with the page number at output time.
footer.addCell("Page No",3).setFontSize(8).alignRight();
}

}
