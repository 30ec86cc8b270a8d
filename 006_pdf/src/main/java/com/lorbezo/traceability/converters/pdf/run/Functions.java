package com.lorbezo.traceability.converters.pdf.run;

import com.lorbezo.traceability.converters.pdf.rules.BaseRule;
import com.lorbezo.traceability.converters.pdf.sort.Couple;
import com.lorbezo.traceability.converters.pdf.sort.Zone;
import com.lorbezo.traceability.converters.pdf.structure.AnnotationCell;
import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Image;
import com.lorbezo.traceability.converters.pdf.structure.Line;
import com.lorbezo.traceability.converters.pdf.structure.Paragraph;
import com.lorbezo.traceability.converters.pdf.structure.TextCharacter;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDGamma;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static helpers shared by the strippers, the structure classes and the visitors: comparisons,
 * sorted insertions, zones, rules, paragraphs, messages and the annotations of the retag mode.
 */
public class Functions {

	/**
	 * True when a and b differ by tolerance at most
	 */
	public static boolean areAlmostTheSame(float a, float b, float tolerance) {
		return Math.abs(a - b) <= tolerance;
	}

	/**
	 * Value of a PDF number, 0 for anything else
	 */
	public static float COSToFloat(COSBase base) {
		if (base instanceof COSNumber) {
			return ((COSNumber) base).floatValue();
		}
		return 0f;
	}

	/**
	 * Print an error on the console, and in the log when there is one
	 */
	public static void showError(String message, boolean withLog, OutputStreamWriter logWriter) {
		System.err.println(message);
		log(message, withLog, logWriter);
	}

	/**
	 * Print an information on the console, and in the log when there is one
	 */
	public static void showInfo(String message, boolean withLog, OutputStreamWriter logWriter) {
		System.out.println(message);
		log(message, withLog, logWriter);
	}

	private static void log(String message, boolean withLog, OutputStreamWriter logWriter) {
		if (withLog && logWriter != null) {
			try {
				logWriter.write(message + System.getProperty("line.separator"));
				logWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Insert a line in a list sorted from top to bottom, then from left to right
	 */
	public static void addLineToList(Line line, List<Line> lines) {
		int i = 0;
		while (i < lines.size() && (lines.get(i).getYCoordinate() < line.getYCoordinate()
				|| (lines.get(i).getYCoordinate() == line.getYCoordinate() && lines.get(i).getXCoordinate() <= line.getXCoordinate()))) {
			i++;
		}
		lines.add(i, line);
	}

	/**
	 * Insert an image in a list sorted from top to bottom, then from left to right
	 */
	public static void addImageToList(Image img, List<Image> images) {
		int i = 0;
		while (i < images.size() && (images.get(i).getYCoordinate() < img.getYCoordinate()
				|| (images.get(i).getYCoordinate() == img.getYCoordinate() && images.get(i).getXCoordinate() <= img.getXCoordinate()))) {
			i++;
		}
		images.add(i, img);
	}

	/**
	 * Insert a cell in a list sorted by rows (Y within tolerance), then from left to right; a cell
	 * already found at the same place with the same size is not added again
	 */
	public static void addCellToList(Cell cell, List<Cell> cells, float tolerance) {
		Rectangle r = cell.getRectangle();
		for (Cell c : cells) {
			Rectangle o = c.getRectangle();
			if (areAlmostTheSame(o.x, r.x, tolerance) && areAlmostTheSame(o.y, r.y, tolerance)
					&& areAlmostTheSame(o.width, r.width, tolerance) && areAlmostTheSame(o.height, r.height, tolerance)) {
				return;
			}
		}
		int i = 0;
		while (i < cells.size()) {
			Rectangle o = cells.get(i).getRectangle();
			boolean sameRow = areAlmostTheSame(o.y, r.y, tolerance);
			if ((!sameRow && o.y > r.y) || (sameRow && o.x > r.x)) {
				break;
			}
			i++;
		}
		cells.add(i, cell);
	}

	/**
	 * Add a cell to every zone that its rectangle covers
	 */
	public static void addCellToCorrespondingZone(Cell cell, List<Zone> zones, float maxPageHeight, int zonesByPage) {
		Rectangle r = cell.getRectangle();
		float zoneHeight = maxPageHeight / zonesByPage;
		for (int i = (int) (r.y / zoneHeight); i <= (int) ((r.y + r.height) / zoneHeight); i++) {
			if (i >= 0 && i < zones.size()) {
				zones.get(i).addCell(cell);
			}
		}
	}

	/**
	 * Add an annotation to every zone that one of its rectangles covers
	 */
	public static void addAnnotationToCorrespondingZone(AnnotationCell annotation, Rectangle r, List<Zone> zones, float maxPageHeight, int zonesByPage) {
		float zoneHeight = maxPageHeight / zonesByPage;
		for (int i = (int) (r.y / zoneHeight); i <= (int) ((r.y + r.height) / zoneHeight); i++) {
			if (i >= 0 && i < zones.size() && !zones.get(i).getAnnotations().contains(annotation)) {
				zones.get(i).addAnnotation(annotation);
			}
		}
	}

	/**
	 * Header and footer are heights in percent of the page; y is measured from the top of the page
	 * and an element of the given height must end above the footer
	 */
	public static boolean isNotInHeaderOrFooter(float x, float y, float height, double pageWidth, double pageHeight, float header, float footer) {
		boolean inHeader = header > 0 && y < pageHeight * header / 100f;
		boolean inFooter = footer > 0 && y + height > pageHeight - pageHeight * footer / 100f;
		return !(inHeader || inFooter);
	}

	/**
	 * The cell that holds the character, or null
	 */
	public static Cell getCellThatContainsText(List<Cell> cells, TextCharacter text) {
		Point p = new Point((int) text.getXOrigin(), (int) text.getY());
		for (Cell cell : cells) {
			if (cell.getRectangle().contains(p)) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * The cell that holds the centre of the image, or null
	 */
	public static Cell getCellThatContainsImage(List<Cell> cells, Image img) {
		Point p = new Point(img.getXCoordinate() + img.getWidth() / 2, img.getYCoordinate() + img.getHeight() / 2);
		for (Cell cell : cells) {
			if (cell.getRectangle().contains(p)) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * The annotation that covers the middle of the character, or null
	 */
	public static AnnotationCell getAnnotationCellThatContainsText(List<AnnotationCell> annotations, TextCharacter text) {
		Point p = new Point((int) ((text.getX() + Math.max(text.getX(), text.getEndX())) / 2), (int) text.getY());
		for (AnnotationCell annotation : annotations) {
			if (annotation.contains(p)) {
				return annotation;
			}
		}
		return null;
	}

	/**
	 * Lines that hold more than spaces, each told the right edge of the text (the widest of xMax
	 * and the lines' ends)
	 */
	public static ArrayList<Line> cleanEmptyLines(List<Line> lines, float xMax) {
		ArrayList<Line> kept = new ArrayList<Line>();
		float max = xMax;
		for (Line line : lines) {
			if (line.getCharacters().size() > 0 && line.getPhrase().trim().length() > 0) {
				kept.add(line);
				max = Math.max(max, line.getEnd());
			}
		}
		for (Line line : kept) {
			line.setXMax(max);
		}
		return kept;
	}

	/**
	 * The first line begins a paragraph, and so does each line that one of the rules puts in
	 * another block than the line before
	 */
	public static void splitLines(List<BaseRule> rules, List<Line> lines) {
		for (int i = 0; i < lines.size(); i++) {
			if (i == 0) {
				lines.get(i).split();
				continue;
			}
			for (BaseRule rule : rules) {
				if (rule.inDifferentBlocks(lines.get(i), lines.get(i - 1))) {
					lines.get(i).split();
					break;
				}
			}
		}
	}

	/**
	 * splitLines for the lines of a cell
	 */
	public static void splitLinesInCell(List<BaseRule> rules, List<Line> lines, Cell cell) {
		for (int i = 0; i < lines.size(); i++) {
			if (i == 0) {
				lines.get(i).split();
				continue;
			}
			for (BaseRule rule : rules) {
				if (rule.inDifferentBlocksForCell(lines.get(i), lines.get(i - 1), cell)) {
					lines.get(i).split();
					break;
				}
			}
		}
	}

	/**
	 * Group the lines in paragraphs: a new paragraph at each line that begins one
	 */
	public static void organizeParagraphs(List<Paragraph> paragraphs, List<Line> lines) {
		Paragraph current = null;
		for (Line line : lines) {
			if (current == null || line.beginsParagraph()) {
				current = new Paragraph(line);
				paragraphs.add(current);
			} else {
				current.addLine(line);
			}
		}
	}

	/**
	 * Read the list of pages to leave out, such as "1-3,5,7-9" (numbered from 1), into page
	 * indexes (from 0)
	 */
	public static void readPagesToFilter(String filterPages, List<Integer> pagesToFilter) {
		for (String part : filterPages.split(",")) {
			String[] bounds = part.replaceAll("[^0-9-]", "").split("-");
			if (bounds.length == 0 || bounds[0].isEmpty()) {
				continue;
			}
			int first = Integer.parseInt(bounds[0]);
			int last = bounds.length > 1 ? Integer.parseInt(bounds[1]) : first;
			for (int p = first; p <= last; p++) {
				pagesToFilter.add(p - 1);
			}
		}
	}

	/**
	 * Read the annotations of an XML file written by the -extractOnlyAnnotations mode; the lines
	 * of each one make its whole text, joined by spaces
	 */
	public static ArrayList<AnnotationCell> getAnnotationLinesFromXML(String fileName, boolean withLog, OutputStreamWriter logWriter) {
		ArrayList<AnnotationCell> annotations = new ArrayList<AnnotationCell>();
		try {
			org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
			NodeList nodes = doc.getElementsByTagName("Annotation");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element node = (Element) nodes.item(i);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(node.getAttribute("date")));
				NodeList titles = node.getElementsByTagName("Title");
				String title = titles.getLength() > 0 ? titles.item(0).getTextContent() : "";
				AnnotationCell annotation = new AnnotationCell(node.getAttribute("id"), title, node.getAttribute("author"), calendar);
				NodeList lines = node.getElementsByTagName("Line");
				for (int j = 0; j < lines.getLength(); j++) {
					if (j > 0) {
						annotation.addText(" ");
					}
					annotation.addText(((Element) lines.item(j)).getAttribute("contents"));
				}
				annotations.add(annotation);
			}
		} catch (Exception e) {
			showError("Error: The annotations file \"" + fileName + "\" is not valid", withLog, logWriter);
			System.exit(1);
		}
		return annotations;
	}

	/**
	 * Whether the text of the lines from index i on, spaces left out, begins with the text of the
	 * annotation; if so the couple holds i and the index of the line where the annotation ends
	 */
	public static Couple<Integer> isTheTextOfAnAnnotation(Line[] lines, int i, AnnotationCell annotation) {
		String target = annotation.getWholeText().replaceAll("\\s", "");
		StringBuilder found = new StringBuilder();
		for (int k = i; k < lines.length; k++) {
			found.append(lines[k].getPhrase().replaceAll("\\s", ""));
			if (found.length() >= target.length()) {
				return found.toString().startsWith(target) ? new Couple<Integer>(i, k) : null;
			}
			if (!target.startsWith(found.toString())) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Put the annotation back on the page as a highlight over the lines (all on that page); it is
	 * hidden unless apparent
	 */
	public static void insertAnnotation(AnnotationCell annotation, List<Line> lines, PDPage page, boolean apparent) throws IOException {
		float pageHeight = page.findMediaBox().getHeight();
		float[] quadPoints = new float[lines.size() * 8];
		PDRectangle rect = null;
		for (int i = 0; i < lines.size(); i++) {
			TextCharacter first = lines.get(i).getFirstText();
			TextCharacter last = lines.get(i).getLastText();
			float size = first.getFontSize() * first.getYScale();
			float left = first.getX();
			float right = Math.max(last.getEndX(), last.getX());
			float top = pageHeight - (first.getYRelativeToPage() - size);
			float bottom = pageHeight - (first.getYRelativeToPage() + size / 4);
			float[] quad = { left, top, right, top, left, bottom, right, bottom };
			System.arraycopy(quad, 0, quadPoints, i * 8, 8);
			if (rect == null) {
				rect = new PDRectangle();
				rect.setLowerLeftX(left);
				rect.setLowerLeftY(bottom);
				rect.setUpperRightX(right);
				rect.setUpperRightY(top);
			} else {
				rect.setLowerLeftX(Math.min(rect.getLowerLeftX(), left));
				rect.setLowerLeftY(Math.min(rect.getLowerLeftY(), bottom));
				rect.setUpperRightX(Math.max(rect.getUpperRightX(), right));
				rect.setUpperRightY(Math.max(rect.getUpperRightY(), top));
			}
		}
		PDAnnotationTextMarkup markup = new PDAnnotationTextMarkup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT);
		markup.setQuadPoints(quadPoints);
		markup.setRectangle(rect);
		markup.setAnnotationName(annotation.getId());
		markup.setContents(annotation.getTitle());
		markup.setTitlePopup(annotation.getAuthor());
		markup.setCreationDate(annotation.getCalendar());
		PDGamma yellow = new PDGamma();
		yellow.setR(1);
		yellow.setG(1);
		yellow.setB(0);
		markup.setColour(yellow);
		markup.setHidden(!apparent);
		List<PDAnnotation> annotations = page.getAnnotations();
		annotations.add(markup);
		page.setAnnotations(annotations);
	}
}
