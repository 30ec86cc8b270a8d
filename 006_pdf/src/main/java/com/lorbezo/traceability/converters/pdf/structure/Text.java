package com.lorbezo.traceability.converters.pdf.structure;

import java.awt.Color;

import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * String-based counterpart of TextCharacter with integer coordinates; endX is not set by the
 * constructor and stays 0 until setEndX.
 */
public class Text {

	protected int x;
	protected int endX;
	protected int y;
	protected float xScale;
	protected float yScale;
	protected float fontSize;
	protected String character;
	protected PDFont font;
	protected Color color;
	protected int pageNum;
	protected int yRelativeToPage;

	public Text(PDFont font, String character, float fontSize,
			float xScale, float yScale, int x, int y, Color color, int pageNum,
			int yRelativeToPage) {
		this.font = font;
		this.x = x;
		this.y = y;
		this.xScale = xScale;
		this.yScale = yScale;
		this.fontSize = fontSize;
		this.character = character;
		this.color = color;
		this.pageNum = pageNum;
		this.yRelativeToPage = yRelativeToPage;
	}

	@Override
	public String toString() {
		// A null character prints as "null" here.
		String s = this.character;
		s += " (";
		s += x;
		s += ",";
		s += y;
		s += ")";
		return s;
	}

	/**
	 * @return the abscissa
	 */
	public int getX() {
		return x;
	}

	/**
	 * @param x
	 *            the abscissa to set
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * @return the endX
	 */
	public int getEndX() {
		return endX;
	}

	/**
	 * @param x
	 *            the endX to set
	 */
	public void setEndX(int x) {
		this.endX = x;
	}

	/**
	 * @return the ordinate
	 */
	public int getY() {
		return y;
	}

	/**
	 * @param y
	 *            the ordinate to set
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * @return the xScale
	 */
	public float getXScale() {
		return xScale;
	}

	/**
	 * @param scale
	 *            the xScale to set
	 */
	public void setXScale(float scale) {
		this.xScale = scale;
	}

	/**
	 * @return the yScale
	 */
	public float getYScale() {
		return yScale;
	}

	/**
	 * @param scale
	 *            the yScale to set
	 */
	public void setYScale(float scale) {
		this.yScale = scale;
	}

	/**
	 * @return the fontSize
	 */
	public float getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize
	 *            the fontSize to set
	 */
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * @return the character
	 */
	public String getCharacter() {
		return character;
	}

	/**
	 * @param character
	 *            the character to set
	 */
	public void setCharacter(String character) {
		this.character = character;
	}

	/**
	 * @return the font
	 */
	public PDFont getFont() {
		return font;
	}

	/**
	 * @param font
	 *            the font to set
	 */
	public void setFont(PDFont font) {
		this.font = font;
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * @return the pageNum
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * @param pageNum
	 *            the pageNum to set
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * @return the ordinate relative to the page
	 */
	public int getYRelativeToPage() {
		return yRelativeToPage;
	}

	/**
	 * @param relativeToPage
	 *            the ordinate relative to the page to set
	 */
	public void setYRelativeToPage(int relativeToPage) {
		yRelativeToPage = relativeToPage;
	}

	/**
	 * Insère un espace devant le caractère (pour prendre en compte le
	 * "DwordSpacing")
	 */
	public void insertSpace() {
		// Prepends a space so the gap from word spacing shows up in the text; calling it twice
		// adds two spaces.
		this.character = " ".concat(this.character);
	}
}
