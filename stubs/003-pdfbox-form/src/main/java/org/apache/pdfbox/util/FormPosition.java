/*
 * Stand-in for FormPosition of the modified PDFBox 1.8 that the table finder of part 003 was built
 * on; no registry serves that build. Written from its callers (CompareX, CompareY, CompareAll,
 * LineToForms): the box of one ruling line, with y measured downward from the top of the page.
 */
package org.apache.pdfbox.util;

public class FormPosition {
	private final float x;
	private final float y;
	private final float height;

	public FormPosition(float x, float y, float height) {
		this.x = x;
		this.y = y;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getHeight() {
		return height;
	}
}
