/*
 * Starts a new block when the effective size, y-scale times font size, of line1's first text
 * differs from that of line2's last non-space text.
 */
package com.lorbezo.traceability.converters.pdf.rules;

import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Line;

public class FontSizeRule extends BaseRule{
	
	public boolean inDifferentBlocks(Line line1, Line line2) {
		float size = line1.getFirstText().getYScale()*line1.getFirstText().getFontSize();
		float previousLineSize =  line2.getLastNonSpaceText().getYScale()*line2.getLastNonSpaceText().getFontSize();
		// The float comparison is exact, so any difference splits.
		if (size!=previousLineSize){
			return true;
		}else{
			return false;
		}
	}

	public boolean inDifferentBlocksForCell(Line line1, Line line2, Cell cell) {
		return inDifferentBlocks(line1, line2);
	}
}
