/*
 * Declares one callback for each parsed PDF element kind and for each stripper kind. Subclasses
 * such as the TXT and XML writers implement all seven callbacks. Each one decides how to walk from
 * a stripper down to its cells, paragraphs and lines, and what text to produce for each.
 */
package com.lorbezo.traceability.converters.pdf.visitor;

import com.lorbezo.traceability.converters.pdf.run.AllDataStripper;
import com.lorbezo.traceability.converters.pdf.run.AnnotationStripper;
import com.lorbezo.traceability.converters.pdf.structure.AnnotationCell;
import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Image;
import com.lorbezo.traceability.converters.pdf.structure.Line;
import com.lorbezo.traceability.converters.pdf.structure.Paragraph;

/**
 * Visitor design pattern
 */
public abstract class  Visitor {

	public abstract void visitCell(Cell cell);

	public abstract void visitParagraph(Paragraph paragraph);

	public abstract void visitLine(Line line);

	public abstract void visitImage(Image image);

	public abstract void visitAllDataStripper(AllDataStripper stripper);

	public abstract void visitAnnotationCell(AnnotationCell annotation);

	public abstract void visitAnnotationStripper(AnnotationStripper stripper);
}
