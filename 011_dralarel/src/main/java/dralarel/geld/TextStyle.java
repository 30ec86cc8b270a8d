package dralarel.geld;

/**
 * Text size and fonts for a text cell of a Paragraph
 */
public class TextStyle 
{
/**
 * Text style attributes
 */
protected int fontFamily;		//0 = sans serif, 1 = serif, 2 = monospaced
protected boolean bold;
protected boolean italic;
protected int fontSize;

final Document owner;		//enclosing class

/**
 * Text style
 */
TextStyle(Document owner, int family, boolean bold, boolean italic, int size) {
	this.owner = owner;
	this.fontFamily = family;
	this.bold = bold;
	this.italic = italic;
	this.fontSize = size;
}

}
