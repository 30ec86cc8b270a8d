package com.lorbezo.traceability.converters.pdf.structure;

import java.awt.Color;

import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * A single glyph with its position, scaling and font; endX, xOrigin and spaceWidth are not set by
 * either constructor and stay 0 until their setters are called.
 */
public class TextCharacter {

	/**
	 * x is where the glyph is drawn; Line.addText uses it, together with endX, to decide whether a
	 * character is already covered.
	 */
	protected float x;
	protected float xOrigin;
	protected float endX;
	protected float y;
	protected float xScale;
	protected float yScale;
	protected float fontSize;
	protected char character;
	protected PDFont font;
	protected Color color;
	protected int pageNum;
	protected float yRelativeToPage;
	protected float spaceWidth;
	protected boolean followedBySpace;

	public TextCharacter(PDFont font, char character, float fontSize,
			float xScale, float yScale, float x, float y, Color color, int pageNum,
			float yRelativeToPage) {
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
		followedBySpace = false;
	}

	/**
	 * Copies style and page data from a base character but not endX, xOrigin, spaceWidth or
	 * followedBySpace, which start at 0 or false again.
	 */
	public TextCharacter(TextCharacter baseTxtChar, char character, float x, float y) {
		this.font = baseTxtChar.font;
		this.x = x;
		this.y = y;
		this.xScale = baseTxtChar.xScale;
		this.yScale = baseTxtChar.yScale;
		this.fontSize = baseTxtChar.fontSize;
		this.character = character;
		this.color = baseTxtChar.color;
		this.pageNum = baseTxtChar.pageNum;
		this.yRelativeToPage = baseTxtChar.yRelativeToPage;
		followedBySpace = false;
	}

	@Override
	public String toString() {
		String s = String.valueOf(character);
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
	public float getX() {
		return x;
	}

	/**
	 * @param x
	 *            the abscissa to set
	 */
	public void setX(float x) {
		this.x = x;
	}

	public float getXOrigin(){
		return this.xOrigin;
	}

	public void setXOrigin(float x){
		this.xOrigin = x;
	}

	public float getSpaceWidth(){
		return this.spaceWidth;
	}

	public void setSpaceWidth(float spaceWidth){
		this.spaceWidth = spaceWidth;
	}

	/**
	 * One-way flag: nothing in this class clears it after it is set.
	 */
	public void beFollowedBySpace(){
		this.followedBySpace = true;
	}

	public boolean isFollowedBySpace(){
		return this.followedBySpace;
	}

	/**
	 * @return the endX
	 */
	public float getEndX() {
		return endX;
	}

	/**
	 * @param x the endX to set
	 */
	public void setEndX(float x) {
		this.endX = x;
	}

	/**
	 * @return the ordinate
	 */
	public float getY() {
		return y;
	}

	/**
	 * @param y
	 *            the ordinate to set
	 */
	public void setY(float y) {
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
	public char getCharacter() {
		return character;
	}

	/**
	 * @param character
	 *            the character to set
	 */
	public void setCharacter(char character) {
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

	public float getYRelativeToPage() {
		return yRelativeToPage;
	}

	public void setYRelativeToPage(float relativeToPage) {
		this.yRelativeToPage = relativeToPage;
	}
}
