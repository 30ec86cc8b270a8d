package com.lorbezo.traceability.converters.pdf.structure;

import com.lorbezo.traceability.converters.pdf.run.Functions;
import com.lorbezo.traceability.converters.pdf.visitor.Visitor;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * An annotation may cover several rectangles; its Y coordinate is the lowest bottom edge seen so
 * far and its X is the left edge of the first rectangle only.
 */
public class AnnotationCell extends PdfElement {

	protected ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();
	protected ArrayList<Line> lines;
	protected ArrayList<Paragraph> paragraphs;
	protected String title;
	protected Calendar calendar;
	protected String author;
	protected String id;
	protected int height;
	protected int X;
	protected String wholeText = "";

	/**
	 * Constructeur sans rectangle
	 * 
	 * @param id
	 *            : l'identifiant de l'annotation
	 * @param author
	 *            : le nom de l'auteur
	 * @param calendar
	 *            : la date de création de l'annotation
	 */
	public AnnotationCell(String id, String title, String author, Calendar calendar) {
		this.id = id;
		this.title = title;
		this.calendar = calendar;
		this.author = author;
		lines = new ArrayList<Line>();
		paragraphs = new ArrayList<Paragraph>();
	}

	/**
	 * Constructeur, appelé lors du parsing de l'annotation (les lignes seront
	 * ajoutées au fur et à mesure)
	 * 
	 * @param id
	 *            : l'identifiant de l'annotation
	 * @param author
	 *            : le nom de l'auteur
	 * @param calendar
	 *            : la date de création de l'annotation
	 * @param rectangle
	 *            : le premier rectangle
	 */
	public AnnotationCell(String id, String title, String author, Calendar calendar, Rectangle rectangle) {
		lines = new ArrayList<Line>();
		paragraphs = new ArrayList<Paragraph>();
		this.id = id;
		this.title = title;
		this.calendar = calendar;
		this.author = author;
		rectangles.add(rectangle);
		// Y is the bottom edge, not the top: a rectangle at y=100 with height 20 gives 120.
		height = (int) (rectangle.getY() + rectangle.getHeight());
		X = (int) rectangle.getX();
	}

	/**
	 * Ajouter un rectangle à l'annotation
	 * @param rect : le nouveau rectangle
	 */
	public void addRectangle(Rectangle rect) {
		if (rectangles.isEmpty()) {
			X = (int) rect.getX();
		}
		rectangles.add(rect);
		// Only grows: a rectangle at y=50 with height 10 leaves a height of 120 unchanged, while
		// one at y=130 with height 5 raises it to 135.
		if (rect.getY() + rect.getHeight() > height) {
			height = (int) (rect.getY() + rect.getHeight());
		}
	}

	/**
	 * Ajouter un texte à l'annotation
	 * 
	 * @param text
	 *            : le texte à ajouter
	 * @param tolerance
	 *            : l'écart vertical toléré pour rattacher le texte à une ligne existante
	 */
	public void addText(TextCharacter text, float tolerance) {
		boolean flag = false;
		int index = 0;
		// No break, so when several lines fall within tolerance the last matching one receives the
		// character.
		for (int i = 0; i < lines.size(); i++) {
			if (Functions.areAlmostTheSame(lines.get(i).getYCoordinate(), text.getY(), tolerance)) {
				flag = true;
				index = i;
			}
		}
		if (!flag) {
			Line line = new Line(text.getX(), text.getY(), text, false);
			// Line order is left to Functions.addLineToList rather than appended here.
			Functions.addLineToList(line, lines);
		} else {
			lines.get(index).addText(text);
		}
	}

	/**
	 * Check if a point is located within the annotation's zone
	 * 
	 * @param p : a point
	 * @return true if the point is located in the zone, false otherwise
	 */
	public boolean contains(Point p) {
		// True if any one of the rectangles holds the point; with no rectangles (first
		// constructor) this is always false.
		for (int i = 0; i < rectangles.size(); i++) {
			if (rectangles.get(i).contains(p)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getYCoordinate() {
		// The constructor without a rectangle leaves this at 0 until setHeight or addRectangle is
		// called.
		return height;
	}

	@Override
	public void accept(Visitor v) {
		v.visitAnnotationCell(this);
	}

	/**
	 * @return la liste des rectangles de l'annotation
	 */
	public ArrayList<Rectangle> getRectangles() {
		return rectangles;
	}

	/**
	 * Set the annotation's rectangles
	 * 
	 * @param rectangles : the new rectangles
	 */
	public void setRectangles(ArrayList<Rectangle> rectangles) {
		this.rectangles = rectangles;
	}

	public ArrayList<Line> getLines() {
		return lines;
	}

	public void setLines(ArrayList<Line> lines) {
		this.lines = lines;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	@Override
	public int getXCoordinate() {
		return X;
	}

	public ArrayList<Paragraph> getParagraphs() {
		return paragraphs;
	}

	public void setParagraphs(ArrayList<Paragraph> paragraphs) {
		this.paragraphs = paragraphs;
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(this.author).append("|").append(this.title).append("]\n->[")
				.append(this.getWholeText()).append("]").toString();
	}

	/**
	 * ajoute un texte au texte du commentaire
	 * 
	 * @param string : le texte à ajouter
	 */
	public void addText(String string) {
		String wholeText = this.wholeText;
		// String.valueOf turns a null wholeText into "null" instead of throwing.
		this.wholeText = new StringBuilder(String.valueOf(wholeText)).append(string).toString();
	}

	public String getWholeText() {
		return wholeText;
	}

	public void setWholeText(String wholeText) {
		this.wholeText = wholeText;
	}
}
