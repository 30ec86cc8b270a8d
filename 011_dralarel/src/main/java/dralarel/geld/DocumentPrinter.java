package dralarel.geld;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import dralarel.basics.MessageDialog;

/**
 * Creation and output of documents using the java printer object or as a PDF file
*/
public class DocumentPrinter extends Document implements java.awt.print.Printable
{
private boolean printed = false;	//pages have been laid out

/**
* Document attributes
*/
DocumentPrinter(String title, int[] columns) {
	super(title,columns);
}

/**
* Create a font from style parameters of a text cell 
*/
Font createFont(TextCell cell) {
// The size is truncated to whole points because the AWT Font constructor takes an int size.
int size = (int)cell.style.fontSize;
int attribute = cell.style.bold && cell.style.italic ? Font.BOLD + Font.ITALIC : cell.style.bold ? Font.BOLD : cell.style.italic ? Font.ITALIC : 0;
// Family codes follow TextStyle: 0 sans serif, 1 serif, anything else monospaced.
String family = cell.style.fontFamily == 0 ? "Arial" : cell.style.fontFamily == 1 ? "Times new roman" : "Courier";
Font font = new Font(family,attribute,size);
return font;
}

/**
* Determine page breaks and the top position of each text cell.
* @returns: index of the last page
*/
private int layoutPages(Graphics2D graphics, PageFormat format) {
int pages = 0;

/* Get page geometry */
contentWidth = (float)format.getImageableWidth();
contentHeight = (float)format.getImageableHeight();
contentX = (float)format.getImageableX();
contentY = (float)format.getImageableY();
float pageWidth = (float)format.getWidth();
float pageHeight = (float)format.getHeight();
// Margins are percentages of the physical page; with 10% on a 600 pt wide page the left margin is
// 60 pt.
float leftMargin = pageWidth * (horizontalMarginPct / 100f); 
float topMargin = pageHeight * (verticalMarginPct / 100f);
// Only the part of the margin beyond the printer's own imageable offset is added, and it is taken
// off both sides.
if(topMargin > contentY) {
	contentY = topMargin - contentY;
	contentHeight = contentHeight - contentY * 2f;
}
else contentY = 0;	
if(leftMargin > contentX) {
	contentX = leftMargin - contentX;
	contentWidth = contentWidth - contentX * 2f;
}
else contentX = 0;	

/* Initialize column widths as percentage of content width */
usableWidth = contentWidth - contentX;
fullColumnWidths = new float[columnWidths.length];
fullColumnX = new float[columnWidths.length];
float x = 0f;
for(int i = 0; i < columnWidths.length; i++) {
	fullColumnX[i] = contentX + x;
	fullColumnWidths[i] = columnWidths[i] * contentWidth / 100f;
	x = x + fullColumnWidths[i];
}

/* Get contents */
float y = contentY;
float lineHeight = 12f;
ListIterator li = paragraphs.listIterator();
Paragraph para = null;
boolean footer = false;
boolean newPage = false;	//current paragraph was moved to a new page
while(li.hasNext()) {
	// Space after a paragraph is added before the next one, so the first paragraph on a page
	// starts with no gap.
	int space = para == null ? 0 : para.spaceAfter;
	if(footer) {
		footer = false;
		contentY = y + (float)this.footer.spaceAfter * lineHeight;
		space = 0;
	}
	// When a footer exists it is laid out first, and the body then starts below it plus its space
	// after.
	if(para == null && this.footer != null) {
		footer = true;
		para = this.footer;
	}
	else para = (Paragraph)li.next();
	y = y + ((float)para.lineCount + (float)space) * lineHeight;
	setColumnLayout(para);

	/* Layout the paragraph */
	float[] yCol = new float[columnWidthsPt.length];
	for(int col = 0; col < yCol.length; col++) yCol[col] = y;
	ListIterator ci = para.cells.listIterator();
	while(ci.hasNext()) {
		TextCell frag = (TextCell)ci.next();
		AttributedString as = new AttributedString(frag.text);
		Font text = createFont(frag);
		as.addAttribute(TextAttribute.FONT,text);
		AttributedCharacterIterator aci = as.getIterator();

		/* Break the text into lines */
		FontRenderContext frc = graphics.getFontRenderContext();
		LineBreakMeasurer lbm = new LineBreakMeasurer(aci,frc);
		int start = aci.getBeginIndex(), end = aci.getEndIndex();
		lbm.setPosition(start);
		frag.topY = yCol[frag.column];
		while(lbm.getPosition() < end) {
			// Lines are broken at the column width in points that setColumnLayout computed for
			// this paragraph.
			TextLayout tl = lbm.nextLayout(columnWidthsPt[frag.column]);
			yCol[frag.column] = yCol[frag.column] + (tl.getAscent() + tl.getDescent() + tl.getLeading());
			// The paragraph bottom is the lowest of its columns, so a tall cell pushes down the
			// next paragraph.
			if(y < yCol[frag.column]) y = yCol[frag.column];
		}
	}

	/* Keep track of page breaks; a paragraph that does not fit is moved to the next page */
	if(y < contentHeight || newPage) {
		para.page = pages;
		newPage = false;
	}
	else if(li.hasPrevious()) {
		newPage = true;
		y = contentY;
		li.previous();
		pages++;
	}
}

return pages;
}

/**
 * Print the Document - this method implements the 'print' method of the java.awt.print.Printable interface
 */
@Override
public int print(Graphics graphics, PageFormat format, int page) {
Graphics2D graphics2D = (Graphics2D)graphics;
graphics2D.translate(format.getImageableX(),format.getImageableY());
graphics2D.setFont(new Font("Arial",Font.PLAIN,10));

/* Layout the pages on first call. */
if(!printed) {
	pageCount = layoutPages(graphics2D,format);
	if(pageCount < 0) return Printable.NO_SUCH_PAGE;
	printed = true;
}
// pageCount holds the last page index, not the number of pages.
if(page > pageCount) return Printable.NO_SUCH_PAGE;

/* Output one page */
ListIterator li = paragraphs.listIterator();
Paragraph para; boolean footer = false;
if(this.footer != null) footer = true;
while(li.hasNext()) {
	if(footer) {
		para = this.footer;
		// The last footer cell is rewritten for each page with the page number and total, both
		// counted from 1.
		this.footer.cells.lastElement().text = MessageBundle.localize("Page ", "Seite ") + Integer.toString(page + 1) +
		MessageBundle.localize(" of ", " von ") + (pageCount + 1);
	}
	else para = (Paragraph)li.next();
	// Paragraphs are in page order, so the scan stops at the first one that belongs to a later
	// page.
	if(para.page > page) break;
	if(para.page == page || footer) {
		setColumnLayout(para);
		ListIterator ci = para.cells.listIterator();
		while(ci.hasNext()) {
			TextCell frag = (TextCell)ci.next();
			AttributedString as = new AttributedString(frag.text);
			Font text = createFont(frag);
			as.addAttribute(TextAttribute.FONT,text);
			AttributedCharacterIterator aci = as.getIterator();
			graphics2D.setFont(text);

			/* Find starting point and number of lines at that point */
			FontRenderContext frc = graphics2D.getFontRenderContext();
			LineBreakMeasurer lbm = new LineBreakMeasurer(aci,frc);
			int start = aci.getBeginIndex(), end = aci.getEndIndex();
			lbm.setPosition(start);
			float x = columnX[frag.column], y = frag.topY;
			while(lbm.getPosition() < end) {
				TextLayout tl = lbm.nextLayout(columnWidthsPt[frag.column]);
				// Alignment codes are 0 left, 1 right and 2 center; centering splits the free
				// space in half.
				if(frag.alignment == 1 || frag.alignment == 2) {		//right or center
					float alignX = columnWidthsPt[frag.column] - tl.getAdvance();	//free space beside the text
					if(frag.alignment == 2) alignX = alignX * 0.50f;
					x = columnX[frag.column] + alignX;
				}
				y = y + tl.getAscent();
				tl.draw(graphics2D,x,y);
				y = y + (tl.getDescent() + tl.getLeading());
			}
		}
	}
	footer = false;
}
return Printable.PAGE_EXISTS;
}

/**
 * Print the document on a printer selected in the print dialog
 */
void printDocument(dralarel.basics.Callback caller) {
// Clearing the flag makes the next print call lay out the pages again with the current contents.
printed = false;	//be certain that we reformat

/* Use printer manager for real printer */
PrinterJob pj = PrinterJob.getPrinterJob();
pj.setPrintable(this);
if(pj.printDialog()) {
	pj.setJobName("IKGeldDocument");
	try {
		pj.print();
		}
	catch(PrinterException e) {
		String information = MessageBundle.get(MessageBundle.documentGenerationFailed) + ": " + e.getMessage();
		new MessageDialog(MessageBundle.get(MessageBundle.BUTTON_OK),
			null,MessageBundle.get(MessageBundle.reportManager),information,null,caller);
		}
	}
}

/**
 * Save document to a PDF file
 * @param pathName: full path of the file
 * @returns: error information or null 
 */
String saveAsPdf(String pathName) {
try(PDDocument document = new PDDocument()) {
	PDPage page;
	pageNumber = 0;

	/* Get geometry of the first page */
	page = new PDPage(PDRectangle.A4);
	PDRectangle pb = page.getMediaBox();
	float pageWidth = pb.getWidth();
	float pageHeight = pb.getHeight();
	float leftMargin = pageWidth * (horizontalMarginPct / 100f); 
	float topMargin = pageHeight * (verticalMarginPct / 100f);
	
	/* Define page margins	*/
	contentWidth = pageWidth - leftMargin;
	// In PDF coordinates y grows upward, so contentY is the top edge and contentHeight the bottom
	// limit for text.
	contentHeight = topMargin;
	contentX = leftMargin;
	contentY = pageHeight - topMargin;

	/* Initialize column widths as percentage of content width */
	usableWidth = contentWidth - leftMargin;
	fullColumnWidths = new float[columnWidths.length];
	fullColumnX = new float[columnWidths.length];
	float x = 0f;
	for(int i = 0; i < columnWidths.length; i++) {
		fullColumnX[i] = contentX + x;
		fullColumnWidths[i] = columnWidths[i] * contentWidth / 100f;
		x = x + fullColumnWidths[i];
	}
	
	/* Process and save PDF document */
	ListIterator li = paragraphs.listIterator();
	// Each pass makes one A4 page; writeContent returns once the page is full and the iterator
	// holds the remaining paragraphs.
	while(li.hasNext()) {
		page = new PDPage(PDRectangle.A4);
		document.addPage(page);
		PDPageContentStream content = new PDPageContentStream(document,page);
		try {
			content.beginText();	
			pageNumber++;
			writeContent(content,li);
			content.endText();
		}
		finally {
			content.close();
		}
	}
	document.save(pathName);
	document.close();
	return null;
	}
catch(IOException e) {return e.getMessage();}
}

/**
 * Write paragraphs to the current page until the page is full.
 * @returns: 0 when a paragraph was left for the next page, 1 when all paragraphs are written
 */
private int writeContent(PDPageContentStream content, ListIterator<Paragraph> li) throws IOException {
/* Build the page */
float[] yCol;
// Positions fall from contentY because PDF y values decrease down the page.
float lineHeight = 12f, y = contentY;
float lastY = 0.0f, lastTextX = 0.0f; 
Paragraph para = null;
// The footer is written first on every page, with the current page number.
boolean footer = true;
boolean placed = false;	//a body paragraph is on this page
while(li.hasNext()) {
	int space = footer ? 0 : para.spaceAfter;
	if(footer && this.footer != null) {
		this.footer.cells.lastElement().text = MessageBundle.localize("Page ", "Seite ") + pageNumber;
		para = this.footer;
	}
	else para = (Paragraph)li.next();
	int spaces = footer ? 0 : (int)((float)para.lineCount);
	footer = false;
	y = y - ((float)spaces + (float)space) * lineHeight;
	setColumnLayout(para);

	/* Layout the paragraph */
	float position = y;
	yCol = new float[columnWidthsPt.length];
	for(int col = 0; col < yCol.length; col++) yCol[col] = position;
	y = layoutParagraph(para,yCol);
	// A paragraph whose bottom falls below the limit is pushed back for the next page; if it is
	// the only one, it can never fit and the save fails.
	if(y < contentHeight) {
		if(placed && li.hasPrevious()) {
			position = contentY;
			li.previous();
			return 0;
		}
		else throw new IOException("Paragraph size greater than page size");
	}
	if(para != this.footer) placed = true;
	
	/* Process cells individually */
	ListIterator ci = para.cells.listIterator();
	while(ci.hasNext()) {
		TextCell cell = (TextCell)ci.next();
		float fontSize = cell.getFontSize();
		PDFont font = toPdfFont(cell);
		float cellY = cell.baselineY;
		float nextX, nextY;
		float textX = columnX[cell.column];
		position = cellY;
		float ldg = fontSize + 2;
		
		/* Process each line of the cell */
		ListIterator wi = wrapText(cell.text,columnWidthsPt[cell.column],font,fontSize).listIterator();
		while(wi.hasNext()) {
			String s = (String)wi.next();
			if(cell.alignment != 0) {		//not left aligned
				// PDF font widths are in thousandths of the font size, so 500 units at 10 pt come
				// to 5 pt.
				float fontWidth = font.getStringWidth(s) * fontSize / 1000.0f;
				float fill = columnWidthsPt[cell.column] - fontWidth;
				if(cell.alignment == 2) fill = fill / 2.0f;		//center
				textX = textX + fill;
			}
			// newLineAtOffset moves relative to the previous line start, so the offset is the
			// difference from the last position.
			nextX = textX - lastTextX;
			nextY = cellY - lastY;
			content.newLineAtOffset(nextX,nextY);
			content.setFont(font,fontSize);
			content.showText(s);
			lastTextX = textX;
			lastY = cellY;
			// The line spacing is the font size plus 2 pt, which matches the height reserved by
			// layoutParagraph.
			position = position - ldg;
			cellY = position;
			textX = columnX[cell.column];
		}
	}
}
return 1;
}

/*
 * Break (wrap) the paragraph into multiple lines
 */
private Vector<String> wrapText(String para, float width, PDFont font, float fontScale) throws IOException {
final float widthAdjust = 1000.0f;		//scaling default
Vector<String> lines = new Vector<String>(5);
String part;
// The width limit is expressed in font units; 100 pt at 10 pt size allows 10000 units.
float widthLimit = (widthAdjust / fontScale) * width;		//pdf font widths are in 1/1000 of the font size
// Empty text still takes up one line.
if(para.length() == 0) lines.add("");
else {
	StringTokenizer words = new StringTokenizer(para," ",false);
	part = words.nextToken();
	while(words.hasMoreTokens()) {
		String word = words.nextToken();
		String prev = part;
		part += " " + word;
		float fontWidth = font.getStringWidth(part);
		// A single word wider than the column is kept on its own line without being split.
		if(fontWidth > widthLimit) {
			lines.add(prev);		//push previous & start with current
			part = word;
			}
	}
	lines.add(part);
}
return lines;
}
 
/*
 * Allocate the vertical space needed for each column of the paragraph 
 */
private float layoutParagraph(Paragraph para, float[] yCol) throws IOException {
float maxY = yCol[0];
ListIterator ci = para.cells.listIterator();
while(ci.hasNext()) {
	float cellSpace;
	TextCell cell = (TextCell)ci.next();
	float fontSize = cell.getFontSize();
	PDFont font = toPdfFont(cell);
	String paraText = cell.text;
	Vector<String> lines = wrapText(paraText,columnWidthsPt[cell.column],font,fontSize);
	int cellLines = lines.size();
	cellSpace = cellLines * (fontSize + 2);
	// The baseline sits one font size below the top of the cell in its column.
	cell.baselineY = yCol[cell.column] - fontSize;
	yCol[cell.column] = yCol[cell.column] - cellSpace;
	if(yCol[cell.column] < maxY) maxY = yCol[cell.column];
}
return maxY;
}
 
/**
 * Map the style of a text cell to a standard PDF font
 */
private PDFont toPdfFont(TextCell cell) {
PDFont pdFont;
PDType1Font pdf1;
switch(cell.style.fontFamily) {
	case 1:{
		pdf1 = cell.style.bold && cell.style.italic ? PDType1Font.TIMES_BOLD_ITALIC : cell.style.bold ? PDType1Font.TIMES_BOLD :
						cell.style.italic ? PDType1Font.TIMES_ITALIC : PDType1Font.TIMES_ROMAN;
		break;
	}
	case 2:{
		pdf1 = cell.style.bold && cell.style.italic ? PDType1Font.COURIER_BOLD_OBLIQUE : cell.style.bold ? PDType1Font.COURIER_BOLD :
						cell.style.italic ? PDType1Font.COURIER_OBLIQUE : PDType1Font.COURIER;
		break;
	}
	default:{
		pdf1 = cell.style.bold && cell.style.italic ? PDType1Font.HELVETICA_BOLD_OBLIQUE : cell.style.bold ? PDType1Font.HELVETICA_BOLD :
						cell.style.italic ? PDType1Font.HELVETICA_OBLIQUE : PDType1Font.HELVETICA;
		break;
	}
}
// A family code other than 1 or 2 uses Helvetica, which matches the default family used on screen.
pdFont = (PDFont)pdf1;
return pdFont;
}

}
