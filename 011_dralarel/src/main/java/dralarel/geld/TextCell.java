package dralarel.geld;

/**
 * Text in one column of a paragraph, with its alignment, style and layout positions
 */
class TextCell
{
protected int column;
protected int alignment;		//0 = left, 1 = right, 2 = center
protected String text;
protected float baselineY;
protected float topY;

protected TextStyle style;

final Paragraph paragraph;		//enclosing object

TextCell(Paragraph paragraph) {
	this.paragraph = paragraph;
	this.column = 0;
	this.alignment = 0;
	this.baselineY = 0;
	this.topY = 0;
	// New cells default to sans serif, regular weight, 10 pt.
	this.style = new TextStyle(paragraph.document,0,false,false,10);
}

/**
 * Set text style 
 */
public TextCell setStyle(boolean bold, boolean italic) {
	style.bold = bold;
	style.italic = italic;
	return this;
}
TextCell setAlignment(int alignment) {
	this.alignment = alignment;
	return this;
}
TextCell setFontSize(int fontSize) {
	style.fontSize = fontSize;
	return this;
	}
/**
 * These setters return the cell so calls can be chained, as in the footer built by Document.
 */
TextCell alignRight() {return setAlignment(1);}
TextCell alignCenter() {return setAlignment(2);}
protected float getFontSize() {
	return (float)style.fontSize;
}

}
