/*
 * Stand-in, written from its one caller (EsignCommonFuntion.prepareCoordinatesList in 005_preverifiedNo),
 * for org.apache.pdfbox.pdmodel.PDcosArray: outside code that no served PDFBox release holds.
 * It keeps the place of one signature box: page number, x and y coordinates, height and width.
 */
package org.apache.pdfbox.pdmodel;

public class PDcosArray {
	private int pageNumber;
	private int xCoordinates;
	private int yCoordinates;
	private int height;
	private int width;

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setxCoordinates(int xCoordinates) {
		this.xCoordinates = xCoordinates;
	}

	public void setyCoordinates(int yCoordinates) {
		this.yCoordinates = yCoordinates;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		return "page " + pageNumber + " at (" + xCoordinates + ", " + yCoordinates + ") " + width + "x" + height;
	}
}
