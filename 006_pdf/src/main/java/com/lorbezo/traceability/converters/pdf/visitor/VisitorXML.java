/*
 * Builds an XML document of PDF annotations in a StringBuffer. Visiting an annotation stripper
 * writes the declaration and the AnnotationsList root, then each annotation adds an Annotation
 * element with its Title and hands its paragraphs on. Each paragraph writes one Line element per
 * line, and the caller then reads the buffer through displayStr or write2File.
 */
package com.lorbezo.traceability.converters.pdf.visitor;

import com.lorbezo.traceability.converters.pdf.run.AllDataStripper;
import com.lorbezo.traceability.converters.pdf.run.AnnotationStripper;
import com.lorbezo.traceability.converters.pdf.structure.AnnotationCell;
import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Image;
import com.lorbezo.traceability.converters.pdf.structure.Line;
import com.lorbezo.traceability.converters.pdf.structure.Paragraph;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeSet;

public class VisitorXML extends Visitor{

	/**
	 * Shared by every visit method and only ever appended to, so each visit adds to what earlier
	 * visits wrote.
	 */
	StringBuffer str = new StringBuffer();

	float tolerance;

	public VisitorXML(float tolerance){
		this.tolerance = tolerance;
	}

	@Override
	public void visitAllDataStripper(AllDataStripper stripper) {
	}

	@Override
	public void visitAnnotationCell(AnnotationCell annotation) {
		ArrayList<Paragraph> paragraphs = annotation.getParagraphs();

		String day, month, year;
		// Pads to two digits: day 5 and month index 2 give "05/03/" followed by the year.
		day = String.valueOf(annotation.getCalendar().get(Calendar.DATE));
		// Calendar months are zero-based
		month = String.valueOf(annotation.getCalendar().get(Calendar.MONTH) + 1);
		year = String.valueOf(annotation.getCalendar().get(Calendar.YEAR));
		if(day.length()<2)
		day = "0"+day;
		if(month.length()<2)
			month = "0"+month;
		String date = day+"/"+month+"/"+year;
		// The date holds only digits and slashes, so it is the one attribute left unescaped.
		str.append("\t<Annotation id=\""+ escapeXml(annotation.getId()) +"\" author=\""+ escapeXml(annotation.getAuthor()) +"\" date=\""+date+"\">");
		str.append("\n\t\t<Title>"+ escapeXml(annotation.getTitle()) + "</Title>");
		// Paragraph boundaries are not marked: every line lands directly under the Annotation,
		// after the Title.
		for(int i=0;i<paragraphs.size();i++){		
			paragraphs.get(i).accept(this);
		}
		str.append("\n\t</Annotation>");
	}

	@Override
	public void visitCell(Cell cell) {
	}

	@Override
	public void visitImage(Image image) {
	}

	@Override
	public void visitParagraph(Paragraph paragraph) {
		ArrayList<Line> lines = paragraph.getLines();
		for(int i=0;i<lines.size();i++)
			lines.get(i).accept(this);
	}

	@Override
	public void visitLine(Line line){
		str.append("\n\t\t<Line contents=\"" + escapeXml(line.getPhrase()) + "\" />");
	}

	public void displayStr(){
		System.out.println("-------------------------------------------\n"+str.toString());
	}

	@Override
	public void visitAnnotationStripper(AnnotationStripper stripper) {
		TreeSet<AnnotationCell> tree = stripper.getAnnotationsCells();
		Iterator<AnnotationCell> iterator = tree.iterator();

		// Only this method writes the declaration and the root, so it must be the entry point for
		// a well-formed document.
		str.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		str.append("\n<AnnotationsList>\n");
		while (iterator.hasNext()){
			iterator.next().accept(this);
			str.append("\n");
		}
		str.append("</AnnotationsList>");
	}

	public void write2File(OutputStreamWriter fstream){
		try {
			fstream.write(str.toString());
			fstream.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Escapes markup characters so that text values cannot break the XML structure
	private static String escapeXml(Object value){
		// The ampersand is replaced first so the ampersands of later entities are not escaped
		// twice; a null value becomes the text "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
