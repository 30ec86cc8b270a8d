/*
 * Stand-in for LinePosition of the modified PDFBox 1.8 that the table finder of part 003 was built
 * on; no registry serves that build. Written from its caller (LineToForms): the start of one text
 * line, position[0] = x and position[1] = y of its baseline in PDF units (y grows upward).
 */
package org.apache.pdfbox.util;

public class LinePosition {
	private final float[] position;

	public LinePosition(float[] position) {
		this.position = position;
	}

	public float[] getPosition() {
		return position;
	}
}
