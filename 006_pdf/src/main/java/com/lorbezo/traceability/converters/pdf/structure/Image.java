package com.lorbezo.traceability.converters.pdf.structure;

import com.lorbezo.traceability.converters.pdf.visitor.Visitor;

/**
 * An image of the PDF, at x, y (Y continuous across pages) with its size, saved to the file at path
 */
public class Image extends PdfElement {

	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected String path;

	public Image(int x, int y, int width, int height, String path) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public int getYCoordinate() {
		return y;
	}

	@Override
	public int getXCoordinate() {
		return x;
	}

	@Override
	public void accept(Visitor v) {
		v.visitImage(this);
	}
}
