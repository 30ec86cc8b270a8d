/*
 * A rectangular page region that collects lines, images and paragraphs and hands itself to a
 * Visitor. Lines and images are inserted through the Functions list helpers, while paragraphs can
 * only be replaced as a whole list. getOrderedElements then merges the images and paragraphs into
 * one set sorted by position.
 */
package com.lorbezo.traceability.converters.pdf.structure;

import com.lorbezo.traceability.converters.pdf.run.Functions;
import com.lorbezo.traceability.converters.pdf.visitor.Visitor;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.TreeSet;

public class Cell extends PdfElement {

	protected ArrayList<Line> lines;
	protected ArrayList<Image> images;
	protected ArrayList<Paragraph> paragraphs;
	protected Rectangle rectangle;

	public Cell(Rectangle rect) {
		rectangle = rect;
		lines = new ArrayList<Line>();
		images = new ArrayList<Image>();
		paragraphs = new ArrayList<Paragraph>();
	}

	public Cell(Rectangle rect, Line l) {
		lines = new ArrayList<Line>();
		images = new ArrayList<Image>();
		paragraphs = new ArrayList<Paragraph>();
		lines.add(l);
		rectangle = rect;
	}

	public Cell(Rectangle rect, Image img) {
		lines = new ArrayList<Line>();
		images = new ArrayList<Image>();
		paragraphs = new ArrayList<Paragraph>();
		images.add(img);
		rectangle = rect;
	}

	public void addLine(Line l) {
		Functions.addLineToList(l, lines);
	}

	public void addImage(Image img) {
		Functions.addImageToList(img, images);
	}

	public ArrayList<Line> getLines() {
		return lines;
	}

	public void setLines(ArrayList<Line> lignes) {
		this.lines = lignes;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public void setImages(ArrayList<Image> images) {
		this.images = images;
	}

	public ArrayList<Paragraph> getParagraphs() {
		return paragraphs;
	}

	public void setParagraphs(ArrayList<Paragraph> paragraphs) {
		this.paragraphs = paragraphs;
	}

	@Override
	public String toString() {
		// Phrases are appended with no separator, so consecutive lines run together in the output.
		String s = "<Case ".concat(rectangle.toString()).concat(">\n");
		for (int i = 0; i < lines.size(); i++) {
			s = s.concat(lines.get(i).getPhrase());
		}
		s = s.concat("\n</Case>\n");
		return s;
	}

	@Override
	public int getYCoordinate() {
		return (int) this.rectangle.getY();
	}

	public int getBottom() {
		// The bottom edge is the top plus the height, truncated to int: y 40.0 and height 12.5
		// give 52.
		return (int) (this.getYCoordinate()+ this.rectangle.getHeight());
	}

	public int getXCoordinate() {
		return (int) this.rectangle.getX();
	}

	/**
	 * Ordering comes from PdfElement.compareTo: larger Y first, then smaller X. Two elements of
	 * the same class within 3 units on both axes compare equal, so only the first one added is
	 * kept. Lines are not included.
	 */
	public TreeSet<PdfElement> getOrderedElements() {
		TreeSet<PdfElement> elements = new TreeSet<PdfElement>();
		elements.addAll(this.images);
		elements.addAll(this.paragraphs);
		return elements;
	}

	@Override
	public void accept(Visitor v) {
		v.visitCell(this);
	}
}
