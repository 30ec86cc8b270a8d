/*
 * Starts a new block when the vertical gap between two lines, measured in multiples of the
 * previous line's effective font size, exceeds ratio.
 */
package com.lorbezo.traceability.converters.pdf.rules;

import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Line;

public class LeadingRule extends BaseRule{
	float ratio;
	
	
	public LeadingRule(float ratio){
		this.ratio = ratio;
	}
	
	public boolean inDifferentBlocks(Line line1, Line line2) {
		float deltaHeight = line1.getYCoordinate()-line2.getYCoordinate();
		float fontSize = line2.getLastText().getYScale()*line2.getLastText().getFontSize();

		// For example, a gap of 18 over a size of 12 is 1.5, which splits only when ratio is below
		// 1.5.
		if (deltaHeight/fontSize>ratio){
			return true;
		}else{
			return false;
		}
	}

	public boolean inDifferentBlocksForCell(Line line1, Line line2, Cell cell) {
		return inDifferentBlocks(line1, line2);
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	
	
}
