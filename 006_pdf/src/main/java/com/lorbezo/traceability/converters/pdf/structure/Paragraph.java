/*
 * Groups lines under one position and one font. The position is taken from the first line, and
 * later lines do not change it.
 */
package com.lorbezo.traceability.converters.pdf.structure;

import com.lorbezo.traceability.converters.pdf.visitor.Visitor;

import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDSimpleFont;

public class Paragraph extends PdfElement {

	protected int height;
	protected int X;
	protected ArrayList<Line> lines;
	PDSimpleFont font = null;

	public Paragraph(int x, int height) {
		this.height = height;
		this.X = x;
		this.lines = new ArrayList<Line>();
	}

	public Paragraph(Line line) {
		this.height = (int) line.getYCoordinate();
		this.X = (int) line.getXCoordinate();
		this.lines = new ArrayList<Line>();
		this.lines.add(line);
		this.determineFont(0, line);
	}

	/**
	 * Scans the line's characters recursively from index i until one has a PDSimpleFont. With
	 * fonts [composite, simple], index 1 is chosen. If none matches, font stays null. The line
	 * must hold at least one character.
	 */
	public void determineFont(int i, Line line) {
		PDFont f = line.getCharacters().get(i).getFont();
		if (f instanceof PDSimpleFont) {
			this.font = (PDSimpleFont) f;
		} else {
			i++;
			if (line.getCharacters().size() > i) {
				this.determineFont(i, line);
			}
		}
	}

	public ArrayList<Line> getLines() {
		return lines;
	}

	public void setLines(ArrayList<Line> lines) {
		this.lines = lines;
	}

	/**
	 * Only appends the line; height and X keep the first line's values.
	 */
	public void addLine(Line line) {
		this.lines.add(line);
	}

	@Override
	public void accept(Visitor v) {
		v.visitParagraph(this);
	}

	@Override
	public int getYCoordinate() {
		return this.height;
	}

	@Override
	public int getXCoordinate() {
		return this.X;
	}

	public PDSimpleFont getFont() {
		return this.font;
	}

}
