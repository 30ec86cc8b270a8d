package com.lorbezo.traceability.converters.pdf.sort;

import com.lorbezo.traceability.converters.pdf.graphic.GraphicLine;
import com.lorbezo.traceability.converters.pdf.structure.AnnotationCell;
import com.lorbezo.traceability.converters.pdf.structure.Cell;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class Zone {

	private ArrayList<Cell> cells = new ArrayList<Cell>();
	/**
	 * Lines are kept in the order given by GraphicLine.LinesComparator, and a line that compares
	 * equal to one already held is dropped, so the set may hold fewer lines than were added.
	 */
	private Set<GraphicLine> graphicLines = new TreeSet<GraphicLine>(new GraphicLine.LinesComparator());
	private ArrayList<AnnotationCell> annotations = new ArrayList<AnnotationCell>();

	/**
	 * Add a Cell to the Zone
	 * 
	 * @param cell
	 *            : the Cell to be added
	 */
	public void addCell(Cell cell) {
		cells.add(cell);
	}

	/**
	 * Add a GraphicLine to the Zone
	 * 
	 * @param line
	 *            : the GraphicLine to be added
	 */
	public void addGraphicLine(GraphicLine line) {
		graphicLines.add(line);
	}

	/**
	 * Enlève une ligne graphique de la zone
	 * @param line : la ligne graphique à enlever
	 */
	public void removeGraphicLine(GraphicLine line) {
		graphicLines.remove(line);
	}

	/**
	 * Add an Annotation to the Zone
	 * 
	 * @param annot
	 *            : the Annotation to be added
	 */
	public void addAnnotation(AnnotationCell annot) {
		annotations.add(annot);
	}

	/**
	 * @return GraphicLines contained in the Zone
	 */
	public Set<GraphicLine> getGraphicLines() {
		// Returns the live set, so callers that add or remove through it change the Zone directly.
		return graphicLines;
	}

	/**
	 * Add the given GraphicLines to the Zone
	 * 
	 * @param graphicLines
	 *            : GraphicLines to add
	 */
	public void setGraphicLines(ArrayList<GraphicLine> graphicLines) {
		// Merges into the existing set rather than replacing it; lines already in the Zone stay,
		// and duplicates under the comparator are dropped.
		this.graphicLines.addAll(graphicLines);
	}

	/**
	 * @return Cells contained in the Zone
	 */
	public ArrayList<Cell> getCells() {
		return cells;
	}

	/**
	 * Set the cells of the Zone
	 * 
	 * @param cells
	 *            : new cells
	 */
	public void setCells(ArrayList<Cell> cells) {
		// Stores the caller's list itself, so later changes made through either reference affect
		// the Zone's cells.
		this.cells = cells;
	}

	/**
	 * @return Annotations contained in the Zone
	 */
	public ArrayList<AnnotationCell> getAnnotations() {
		return annotations;
	}

	/**
	 * Set the Annotations of the Zone
	 * 
	 * @param annotations
	 *            : new Annotations
	 */
	public void setAnnotations(ArrayList<AnnotationCell> annotations) {
		this.annotations = annotations;
	}

}
