/*
 * Stand-in for FormCell of the modified PDFBox 1.8 that the table finder of part 003 was built on;
 * no registry serves that build. Written from its callers (CompareAll, LineToForms): one ruling
 * rectangle found on a page, holding its position.
 */
package org.apache.pdfbox.util;

public class FormCell {
	private final FormPosition position;

	public FormCell(FormPosition position) {
		this.position = position;
	}

	public FormPosition getPosition() {
		return position;
	}
}
