/*
 * Writes a small two-page PDF for tests through PDFBox's page content streams. write() draws page
 * one with a title, two body lines, an italic note, a ruled table with cell text and a solid
 * image, then page two with one line of text. Each string goes through text(). When annotated is
 * true, a highlight over the first body line and two links are then added to page one. The links
 * copy the highlight's rectangle, so the highlight must be the first annotation added. main()
 * always asks for the annotated form.
 */
package com.lorbezo.traceability.converters.pdf.run;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionLaunch;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;

/**
 * Test helper: writes, with the module's own PDFBox, a two-page PDF with paragraphs in several
 * fonts, a ruled two by two table, an image, a highlight annotation and two links.
 */
public class SamplePdf {

	static final String TITLE = "Bold Title Here";
	static final String BODY1 = "The first body line of the paragraph runs on";
	static final String BODY2 = "and ends here.";
	static final String ITALIC = "An italic note stands apart from the body text";
	static final String PAGE2 = "Text of the second page";

	/**
	 * Each string gets its own beginText/endText block, so the text position starts from the
	 * origin and x, y are absolute page coordinates. The colour is set first because text is
	 * painted with the non-stroking colour.
	 */
	static void text(PDPageContentStream cs, PDFont font, float size, Color color, float x, float y, String s) throws Exception {
		cs.setNonStrokingColor(color);
		cs.beginText();
		cs.setFont(font, size);
		cs.moveTextPositionByAmount(x, y);
		cs.drawString(s);
		cs.endText();
	}

	/** Writes the annotated sample to args[0], for the README's example */
	public static void main(String[] args) throws Exception {
		// args[0] must be given, or the array access throws before anything is written.
		write(new File(args[0]), true);
	}

	/** A highlight over left..right, bottom..top, named REQ-1 */
	static PDAnnotationTextMarkup highlight(float left, float right, float bottom, float top) {
		PDAnnotationTextMarkup hl = new PDAnnotationTextMarkup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT);
		// The corners go in the order upper-left, upper-right, lower-left, lower-right, the same
		// box that the rectangle below bounds.
		hl.setQuadPoints(new float[] { left, top, right, top, left, bottom, right, bottom });
		PDRectangle r = new PDRectangle();
		r.setLowerLeftX(left);
		r.setLowerLeftY(bottom);
		r.setUpperRightX(right);
		r.setUpperRightY(top);
		hl.setRectangle(r);
		hl.setAnnotationName("REQ-1");
		hl.setContents("Requirement one");
		hl.setTitlePopup("tester");
		hl.setCreationDate(new GregorianCalendar(2021, Calendar.MARCH, 5));
		return hl;
	}

	/** @param annotated with the highlight annotation and the links, or the text alone */
	static File write(File file, boolean annotated) throws Exception {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		// 40 by 30 pixels matches the 40 by 30 size given to drawXObject, so the image is drawn
		// unscaled, at one unit a pixel; every pixel gets the same colour.
		BufferedImage bi = new BufferedImage(40, 30, BufferedImage.TYPE_3BYTE_BGR);
		for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) bi.setRGB(x, y, 0x3366CC);
		PDPixelMap image = new PDPixelMap(doc, bi);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		text(cs, PDType1Font.HELVETICA_BOLD, 18, Color.RED, 72, 720, TITLE);
		text(cs, PDType1Font.HELVETICA, 12, Color.BLACK, 72, 690, BODY1);
		text(cs, PDType1Font.HELVETICA, 12, Color.BLACK, 72, 676, BODY2);
		text(cs, PDType1Font.TIMES_ITALIC, 12, Color.BLACK, 90, 640, ITALIC);
		// table: rows 600-570 and 570-540, columns 72-222 and 222-372, drawn with thin rectangles
		cs.setNonStrokingColor(Color.BLACK);
		// Three horizontal rules, 300 wide and 1 high, at y 600, 570 and 540, each spanning x 72
		// to 372.
		for (float y : new float[] { 600, 570, 540 }) cs.fillRect(72, y, 300, 1);
		// The vertical rules are 61 high, from 540 up to 601, so they also cover the 1-unit
		// thickness of the top rule at 600.
		for (float x : new float[] { 72, 222, 372 }) cs.fillRect(x, 540, 1, 61);
		// Baselines sit 10 above each row's lower rule (580 in row 570-600, 550 in row 540-570),
		// and x 80 and 230 are 8 in from the column rules.
		text(cs, PDType1Font.HELVETICA, 10, Color.BLACK, 80, 580, "A1 cell");
		text(cs, PDType1Font.HELVETICA, 10, Color.BLACK, 230, 580, "B1 cell");
		text(cs, PDType1Font.HELVETICA, 10, Color.BLACK, 80, 550, "A2 cell");
		text(cs, PDType1Font.HELVETICA, 10, Color.BLACK, 230, 550, "B2 cell");
		cs.drawXObject(image, 72, 450, 40, 30);
		// The stream must be closed before page two gets its own stream and before the document is
		// saved.
		cs.close();
		PDPage page2 = new PDPage();
		doc.addPage(page2);
		cs = new PDPageContentStream(doc, page2);
		text(cs, PDType1Font.HELVETICA, 12, Color.BLACK, 72, 720, PAGE2);
		cs.close();
		if (annotated) {
			List<PDAnnotation> annots = page.getAnnotations();
			// getStringWidth is in thousandths of a unit at font size 1, so multiplying by 12 and
			// dividing by 1000 gives the drawn width at 12 points; adding 72 gives the right edge
			// of BODY1.
			float right = 72 + PDType1Font.HELVETICA.getStringWidth(BODY1) * 12 / 1000;
			// From 687 to 702 covers the baseline at 690 with 3 below it for descenders and 12
			// above it for the cap height.
			annots.add(highlight(72, right, 687, 702));
			PDAnnotationLink uri = new PDAnnotationLink();
			PDActionURI action = new PDActionURI();
			action.setURI("docs/spec.pdf");
			uri.setAction(action);
			// Index 0 is the highlight, as the new page had no annotations before it, so both
			// links cover the same area as the highlight.
			uri.setRectangle(annots.get(0).getRectangle());
			annots.add(uri);
			PDAnnotationLink launch = new PDAnnotationLink();
			PDActionLaunch l = new PDActionLaunch();
			l.setF("C:\\folder\\other.pdf");
			launch.setAction(l);
			launch.setRectangle(annots.get(0).getRectangle());
			annots.add(launch);
			// The list is set back on the page so that the added annotations are stored with it.
			page.setAnnotations(annots);
		}
		doc.save(file.getAbsolutePath());
		doc.close();
		return file;
	}
}
