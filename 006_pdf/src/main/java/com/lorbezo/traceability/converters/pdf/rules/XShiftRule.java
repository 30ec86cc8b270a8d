/*
 * Compares the first text x of both lines: line1 must start more than tolerance to the right of
 * line2, so jitter up to half a unit and leftward shifts keep one block.
 */
package com.lorbezo.traceability.converters.pdf.rules;

import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Line;

/**
 * Η XShiftRule ελέγχει αν υπάρχει εσοχή σε σχέση με την προηγουμενη γραμμή.
 * 
 */
public class XShiftRule extends BaseRule{

	float tolerance = 0.5f;
	
	public boolean inDifferentBlocks(Line line1, Line line2) {
		float x = line1.getFirstText().getX();
		float previousLinex =  line2.getFirstText().getX();
		if (x > previousLinex+tolerance){
			return true;
		}else{
			return false;
		}
	}

	public boolean inDifferentBlocksForCell(Line line1, Line line2, Cell cell) {
		return inDifferentBlocks(line1, line2);
	}
}
