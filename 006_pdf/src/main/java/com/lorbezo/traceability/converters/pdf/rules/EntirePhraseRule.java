/*
 * Treats a line break as a block boundary when the next line's first word would still have fitted
 * after the previous line's end, measured in that line's last font.
 */
package com.lorbezo.traceability.converters.pdf.rules;

import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Line;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.font.PDFont;

public class EntirePhraseRule extends BaseRule{

	public boolean inDifferentBlocks(Line line1, Line line2) {
		PDFont font = line2.getLastText().getFont();
		
		float end = line2.getEnd();
		float xMax = line2.getXMax();
		String word = line1.getFirstWord();
		float size = 0;
		try {
			// Width is in thousandths of the text size: scale 1, size 10 and width 2500 give 25;
			// end 400 plus 25 is below xMax 430, so the result is true.
			size = line2.getLastText().getXScale()*line2.getLastText().getFontSize()*font.getStringWidth(word) / 1000;
		} catch (IOException e) {
			return false;
		}
		
		if (end+size < xMax){
			return true;
		}else{
			return false;
		}
	}

	public boolean inDifferentBlocksForCell(Line line1, Line line2, Cell cell) {
		PDFont font = line2.getLastText().getFont();
		float end = line2.getEnd();
		float xMax = (float)cell.getRectangle().getX()+(float)cell.getRectangle().getWidth();
		// The cell check also counts the separating space before the word.
		String word = new StringBuilder(" ").append(line1.getFirstWord()).toString();
		float size = 0;
		try {
			size = line2.getLastText().getXScale()*line2.getLastText().getFontSize()* font.getStringWidth(word) / 1000;
		} catch (IOException e) {
			
			return false;
		}
		
		if (end+size < xMax){
			return true;
		}else{
			return false;
		}
	}
}
