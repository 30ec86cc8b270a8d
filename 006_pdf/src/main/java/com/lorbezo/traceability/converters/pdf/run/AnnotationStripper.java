/*
 * Gathers, per page, the characters the PDFBox text stripper reports and the markup annotations
 * that carry QuadPoints, mapping both onto one document-wide y axis with fixY, which stacks pages
 * and removes header and footer bands. processStream must run page by page from page 0, since
 * page, pageNum, maxPageHeight and decal are shared state read by fixY and basicAddChar.
 * organizeText then assigns each character to the annotation containing it, after which split and
 * cleanEmptyLines work on each annotation's lines.
 */
package com.lorbezo.traceability.converters.pdf.run;

import com.lorbezo.traceability.converters.pdf.graphic.Window;
import com.lorbezo.traceability.converters.pdf.rules.BaseRule;
import com.lorbezo.traceability.converters.pdf.structure.AnnotationCell;
import com.lorbezo.traceability.converters.pdf.structure.PdfElement;
import com.lorbezo.traceability.converters.pdf.structure.TextCharacter;
import com.lorbezo.traceability.converters.pdf.visitor.Visitor;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.PDFTextStripperByArea;
import org.apache.pdfbox.util.TextPosition;

/**
 * O AnnotationStripper συλλέγει τα markup annotations κάθε σελίδας και τους χαρακτήρες
 * του κειμένου, και αναθέτει κάθε χαρακτήρα στο annotation που τον περιέχει.
 * 
 */
public class AnnotationStripper extends PDFTextStripperByArea{
	
	
	public Window frame = null;
	
	public PDPage page;
	public float leading = 0;
	int pageNum = 0;
	float xMax = 0;
	/**
	 * Tallest media box seen so far; fixY offsets page p by p * maxPageHeight.
	 */
	float maxPageHeight = 0;
	ArrayList<PdfElement> elements = new ArrayList<PdfElement>();
	
	// Τα annotations που πήρε διαθέσιμα ο stripper
	ArrayList<AnnotationCell> annotations = new ArrayList<AnnotationCell>();
	/**
	 * Characters of all processed pages in arrival order, later handed to annotations by
	 * organizeText.
	 */
	ArrayList<TextCharacter> chars = new ArrayList<TextCharacter>();
	
	/**
	 * Widens annotation rectangles on both sides and is also passed to addText.
	 */
	float cellTolerance;
	Color currentColor = Color.black;
	/**
	 * Sum of the header and footer band heights of pages already finished; fixY subtracts it on
	 * later pages so the removed bands leave no gaps.
	 */
	float decal = 0;
	/**
	 * Header and footer are percentages of the page height.
	 */
	float header;
	float footer;
	
	// Οι σελίδες που δεν επεξεργάζεται
	ArrayList<Integer> pagesToFilter;
	
	/**
	 * pagesToFilter must be non-null, because processStream queries it for every page.
	 */
	public AnnotationStripper(float tolerance, float header, float footer, ArrayList<Integer> pagesToFilter)
			throws IOException {
		this.cellTolerance = tolerance;
		this.header = header;
		this.footer = footer;
		this.pagesToFilter = pagesToFilter;
	}

	public void processStream(PDPage page, PDResources resources, COSStream cosStream, int pageNum, int yTolerance) {
		this.page = page;
		this.pageNum = pageNum;
		// Grown before extraction, so fixY calls for this page already use a maximum that includes
		// it.
		if(page.findMediaBox().getHeight()>maxPageHeight){
			maxPageHeight = page.findMediaBox().getHeight(); 
		}

		PDAnnotationMarkup annot;
		List<?> annots;
		if(pagesToFilter.contains(this.pageNum)==false){
			try {
				super.processStream(page, resources, cosStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				annots = page.getAnnotations();
				PDAnnotation p;
				for (int x = 0; x < annots.size(); x++) {
					p = (PDAnnotation) annots.get(x);
					if (p instanceof PDAnnotationMarkup) {
						annot = (PDAnnotationMarkup) p;
						AnnotationCell annotation = new AnnotationCell(annot.getAnnotationName(),annot.getContents(), annot.getTitlePopup(), annot.getCreationDate());
						ArrayList<Rectangle> rects = getRectanglesFromAnnotation(annot);
						for (int y = 0; y < rects.size(); y++) {
							annotation.addRectangle(rects.get(y));
						}
						// Annotations without QuadPoints yield no rectangles and are dropped.
						if(rects.size()>0){
							annotations.add(annotation);
						}
					}
				}
			}
			catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		// decal restarts at page 0 and grows even for filtered pages, so later pages stay aligned;
		// with height 800, header 5 and footer 5, each page adds 40 + 40 = 80.
		if(pageNum==0){
			decal=0;
		}
		decal+=page.findMediaBox().getHeight()*header/100.f+page.findMediaBox().getHeight()*footer/100.f;
	}
	
	/**
	 * Exceptions from an operator are printed and swallowed, so the rest of the page is still
	 * processed.
	 */
	protected void processOperator(PDFOperator operator, List arguments) throws IOException {
		try {
			super.processOperator(operator, arguments);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Προσθέτει έναν χαρακτήρα στη λίστα, εφόσον δεν βρίσκεται στο header ή στο footer
	 */
	private void basicAddChar(PDFont font, float fontSize, float textX, float textY, float textEndX, float xScale, float yScale, char c){
		
		// The band test gets raw page coordinates; a kept character receives fixY's document y cut
		// to int, plus the raw y.
		if(Functions.isNotInHeaderOrFooter(textX, textY, 0, page.findMediaBox().createDimension().getWidth(), page.findMediaBox().createDimension().getHeight(), this.header, this.footer)){
			TextCharacter txtChar = new TextCharacter(font, c, fontSize, xScale, yScale, textX, (int)this.fixY(textY), currentColor, this.pageNum , textY);
			txtChar.setEndX((int)textEndX);
			this.chars.add(txtChar);
		}
	}
	
	@Override
	protected void processTextPosition(TextPosition text) {
		int textX = Float.valueOf(text.getX()).intValue();
		int textY = Float.valueOf(text.getY()).intValue();
		
		PDFont font = text.getFont();
		float fontSize = text.getFontSize();
		String str = text.getCharacter();
		
		// Το PDFBox 1.8 δίνει την κλίμακα μαζί με το μέγεθος της γραμματοσειράς: αφαιρείται εδώ
		float xScale = text.getXScale() / fontSize;
		float yScale = text.getYScale() / fontSize;

		for (int i = 0; i < str.length(); i++) {
 			char c = str.charAt(i);
 			// Ένα glyph μπορεί να αντιστοιχεί σε πολλούς χαρακτήρες (ligature, π.χ. "fi"): το πλάτος του μοιράζεται
			float[] widths = text.getIndividualWidths();
			// When the per-character widths match the string length, each character gets its own
			// width; otherwise the glyph width is shared evenly, e.g. 12 over "fi" gives 6 each.
			float cWidth = widths.length == str.length() ? widths[i] : text.getWidth() / str.length();
 			float textEndX = textX+cWidth;
 			basicAddChar(font, fontSize, textX, textY, textEndX, xScale, yScale, c);
			textX = (int) (textX+cWidth);
		}
	}
	
	/*
	 * Εφαρμόζει τους κανόνες στις γραμμές κάθε annotation
	 */
	public void split(ArrayList<BaseRule> rules){
		// All annotations get their lines split before any paragraphs are built.
		for(int i =0; i<annotations.size();i++){
			Functions.splitLines(rules, annotations.get(i).getLines());
		}
		// Οργανώνει τις γραμμές κάθε annotation σε παραγράφους
		for(int i =0; i<annotations.size();i++){
			Functions.organizeParagraphs(annotations.get(i).getParagraphs(), annotations.get(i).getLines());
		}
	}
	
	public TreeSet<PdfElement> getOrderedElements() {
		TreeSet<PdfElement> elements = new TreeSet<PdfElement>();
		elements.addAll(annotations);
		return elements;
	}
	
	public void displayAnnotations(){
		System.out.println(annotations.size());
		for(int i = 0; i < annotations.size(); i++){
			System.out.println(annotations.get(i));
		}
	}
	
	public TreeSet<AnnotationCell> getAnnotationsCells() {
		TreeSet<AnnotationCell> elements = new TreeSet<AnnotationCell>();
		elements.addAll(annotations);
		return elements;
	}
	 
	/*
	 * Μετατρέπει τα QuadPoints του annotation σε ορθογώνια, διευρυμένα οριζόντια κατά cellTolerance
	 */
	public ArrayList<Rectangle> getRectanglesFromAnnotation(PDAnnotation annotation) {
		// Each quadrilateral is eight numbers; the first and the fourth point serve as opposite
		// corners.
		COSArray array = (COSArray) annotation.getDictionary().getDictionaryObject(COSName.getPDFName("QuadPoints"));	
		ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();
		if(array != null){
			for (int i = 0; i < array.size(); i = i + 8) {
				float x = Functions.COSToFloat(array.get(i))-this.cellTolerance;
				float y = Functions.COSToFloat(array.get(i + 1));
				
				float x2 = Functions.COSToFloat(array.get(i + 6))+this.cellTolerance;
				float y2 = Functions.COSToFloat(array.get(i + 7));
				
				// PDF y counts up from the page bottom; subtracting it from the media box height
				// makes it top-down, e.g. 700 on an 800-high page becomes 100.
				y = (int) (page.findMediaBox().getHeight() - y);
				y2 = (int) (page.findMediaBox().getHeight() - y2);
				
				y = fixY(y);
				y2 = fixY(y2);
				// Height is positive only if the fourth point is lower on the page than the first.
				int width = (int) (x2 - x), height = (int) (y2 - y);
				Rectangle r = new Rectangle((int) x, (int) y, width, height);
				rectangles.add(r);
			}
			return rectangles;
		}
		else
			return rectangles;
	}
	
	/*
	 * Καθαρίζει τις κενές γραμμές κάθε annotation
	 */
	public void cleanEmptyLines(){
		for(int i =0; i<annotations.size();i++){
			annotations.get(i).setLines(Functions.cleanEmptyLines(annotations.get(i).getLines(), xMax));
		}
	}
	
	/**
	 * Μετατρέπει το y της σελίδας σε y του εγγράφου: προσθέτει pageNum*maxPageHeight και αφαιρεί
	 * το header, και για τις σελίδες μετά την πρώτη επιπλέον το decal
	 */
	public float fixY(float posY){
		// With height 800, header 5 and maxPageHeight 800, y is 40; page 0 maps 100 to 60, and
		// page 1 with decal 80 maps 100 to 100 + 800 - 120 = 780.
		int y = (int)(page.findMediaBox().getHeight()*header/100.f);
		if(pageNum==0){
			float retval = posY+(pageNum*maxPageHeight-y);
			return retval;
		}
		else{
			float retval = posY+(pageNum*maxPageHeight-(y+decal));
			return retval;
		}
	}
	
	/*
	 * Προσθέτει πίσω το header, και για τις σελίδες μετά την πρώτη και το decal
	 */
	public float unfixY(float posY){
		// On page 0 with a 40 header, 60 turns back into 100; the pageNum * maxPageHeight term
		// that fixY adds is left in.
		int y = (int)(page.findMediaBox().getHeight()*header/100.f);
		if(pageNum==0){
			float retval =  posY+y;
			return retval;
		}
		else{
			float retval = posY+(y+decal);
			return retval;
		}
	}
	
	public void organizeText(){
		// Characters inside no annotation are skipped.
		for(int x = 0; x < chars.size(); x++){
			TextCharacter txtCar = chars.get(x);
			AnnotationCell annotation = Functions.getAnnotationCellThatContainsText(annotations, txtCar);
			if(annotation != null){
				annotation.addText(txtCar, this.cellTolerance);
			}
		}
	}
	
	public void accept(Visitor v){
		v.visitAnnotationStripper(this);
	}
}
