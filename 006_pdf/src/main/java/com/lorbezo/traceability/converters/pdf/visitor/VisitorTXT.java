package com.lorbezo.traceability.converters.pdf.visitor;

import com.lorbezo.traceability.converters.pdf.run.AllDataStripper;
import com.lorbezo.traceability.converters.pdf.run.AnnotationStripper;
import com.lorbezo.traceability.converters.pdf.run.Functions;
import com.lorbezo.traceability.converters.pdf.structure.AnnotationCell;
import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Image;
import com.lorbezo.traceability.converters.pdf.structure.Line;
import com.lorbezo.traceability.converters.pdf.structure.Paragraph;
import com.lorbezo.traceability.converters.pdf.structure.PdfElement;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Builds a plain-text rendering in a single buffer; an instance keeps row and column state between
 * calls, so use a fresh one per document.
 */
public class VisitorTXT extends Visitor{
	String visitedObject;
	StringBuffer str= new StringBuffer();
	int cpt=1;
	int previousCellHeight=0;	//Previous Cell(Y-coordinate)
	int previousCellBottom=0;
	float cellTolerance; //Tolerance for comparing two y-coordinate
	boolean withCellFolding=false; //Show cell's organization coding or not
	boolean withStyle=false;
	boolean fusionModeForCells=false;
	boolean withTableLimits=false;
	ArrayList<Integer> xValues; //Ordered cells x-coordinate for fusionMode

	public VisitorTXT(float tableTolerance, boolean withCellFolding,
			boolean withStyle, boolean fusionModeForCells, boolean withTableLimits){
		this.cellTolerance = tableTolerance;
		this.withCellFolding = withCellFolding;
		this.withStyle = withStyle;
		this.fusionModeForCells=fusionModeForCells;
		this.withTableLimits=withTableLimits;
		xValues= new ArrayList<>();
	}


	@Override
	public void visitAllDataStripper(AllDataStripper stripper) {
		//Showing all the lines and cells
		TreeSet<PdfElement> elements=stripper.getOrderedElements();
		Iterator<PdfElement> iterator = elements.iterator();
		while (iterator.hasNext()){
			//(Newline) between lines not between two or more cells in the same line 
			PdfElement element = iterator.next();
			// Cells stay on the current row; every other element starts a new output line.
			if(!(element instanceof Cell))
				str.append("\n");

			//Visiting other element that can be: a page, cell, ... all of this is managed by methods visit"Element"
			element.accept(this);
		}
	}

	@Override
	public void visitAnnotationCell(AnnotationCell annotation) {
		ArrayList<Paragraph> lines=annotation.getParagraphs();;

		//Displays the annotation info
		str.append("Annot_"+annotation.getAuthor()+"_"+annotation.getId()+"/ "+annotation.getTitle()+"/\t");

		//Display the annotation text(paragraphs)
		for(int i=0;i<lines.size();i++) {
			lines.get(i).accept(this);

			// Paragraphs are separated by newlines; the end marker follows the last one
			if(i<lines.size()-1)
				str.append("\n");
		}
		str.append("/End_annotation");
		visitedObject="AnnotationCell";
	}

	@Override
	public void visitCell(Cell cell) {
		int y= cell.getYCoordinate();

		//If(The cell begins a new table line)=> initialiseing some temporary values
		if(!Functions.areAlmostTheSame(y,previousCellHeight, cellTolerance)){
			cpt=1;	
			previousCellHeight= y;

			//((Display a Newline and the table line number))
			if(withTableLimits && (previousCellBottom==0 || !Functions.areAlmostTheSame(y,previousCellBottom, cellTolerance))){
				str.append("\n#TABLE");
				// Column x keys are reset per table so columns from an earlier table do not merge
				// with this one.
				xValues.clear();
			}
			// kept after the test: a row that starts where the previous row ended stays in its table
			previousCellBottom=cell.getBottom();

			if(!withCellFolding){
				if(withTableLimits)
					str.append("\n#TR");
				else
					str.append("\n");
			}else{
				//Newline+ newTable Row(; rowID) if withCellFolding
				if(withTableLimits)
					str.append("\n#TR ");
			}
		}
		if(withCellFolding)
			str.append("\n");

		TreeSet<PdfElement> elements = cell.getOrderedElements();	
		int i=0;
		//if fusionModeForCells(X coordinate based)
		if(fusionModeForCells){
			// In fusion mode the column label is the first known x within tolerance, so cells at x
			// 101 and 103 with tolerance 5 both print "|101".
			int x=customContains((int)cell.getRectangle().getX());
			if(x==-1){
				str.append("|"+(int)cell.getRectangle().getX()+" ");//add a new x_coordinate key
				xValues.add((int)cell.getRectangle().getX());
			}
			else
				str.append("|"+x+" "); //old x_coordinate

		}else
			//Displays CellID if no fusionMode is activated
			str.append("|"+cpt+" ");	

		Iterator<PdfElement> iterator = elements.iterator();
		while (iterator.hasNext()) {
			// Each element after the first in a cell repeats the column label so every output
			// fragment can be traced to its column.
			if(i>0){
				//Between elements
				if(fusionModeForCells){
					int x=customContains((int)cell.getRectangle().getX());
					if(x==-1){
						str.append("|"+(int)cell.getRectangle().getX()+" ");

						xValues.add((int)cell.getRectangle().getX()); 
					}
					else
						str.append("|"+x+" "); 

				}else
					str.append("|"+cpt+" ");	
			}
			iterator.next().accept(this);
			i++;
		}

		//Cell position increment
		cpt++;
		visitedObject="Cell";
	}

	@Override
	public void visitImage(Image image) {
		//Displaying image path
		str.append("<Picture<"+image.getPath()+">Picture>");
		visitedObject="Image";
	}

	@Override
	public void visitLine(Line line) {
		String lineStr = line.getPhrase();

		//Append line text
		str.append(lineStr);
		// A line ending in a hyphen is joined directly to the next line's text, without a space;
		// an empty phrase would throw here.
		if(lineStr.charAt(lineStr.length()-1)!='-')
			str.append(" ");
		visitedObject="Line";
	}

	@Override
	public void visitParagraph(Paragraph paragraph) {
		//Gets the font and display it if withStyle is set

		if(withStyle && paragraph.getFont() != null)
			str.append(paragraph.getFont().getBaseFont()+"\t");
		else if(withStyle)
			//font hidden(Annotations select text)
			str.append("FontLess\t");
		ArrayList<Line> lines = paragraph.getLines();

		//Visiting every line and display it
		for(int i=0;i<lines.size();i++) {

			lines.get(i).accept(this);
		}
	}

	public void displayStr(){
		System.out.println("-------------------------------------------\n"+str);
	}

	/**
	 * Returns the stored x-coordinate within tolerance of val, or -1 when none matches; the scan
	 * is linear and the first match wins.
	 */
	public int customContains(int val){
		for (int i=0; i<xValues.size(); i++)
			if(Functions.areAlmostTheSame(val, xValues.get(i), cellTolerance))
				return xValues.get(i);
		return -1;
	}

	@Override
	public void visitAnnotationStripper(AnnotationStripper stripper) {
		TreeSet<AnnotationCell> tree = stripper.getAnnotationsCells();
		Iterator<AnnotationCell> iterator = tree.iterator();
		while (iterator.hasNext()){
			iterator.next().accept(this);
			str.append("\n");
		}
	}

	//Write Text output to file
	public void write2File(OutputStreamWriter fstream){
		try {
			fstream.write(str.toString());
			fstream.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
