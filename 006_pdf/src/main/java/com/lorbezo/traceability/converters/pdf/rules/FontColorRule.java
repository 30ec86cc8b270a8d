/*
 * Starts a new block when line1's first text and line2's last non-space text differ in colour;
 * getRGB packs alpha too, so a change in transparency also splits.
 */
package com.lorbezo.traceability.converters.pdf.rules;

import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Line;

import java.awt.Color;

public class FontColorRule extends BaseRule{

	public boolean inDifferentBlocks(Line line1, Line line2) {
		Color color = line1.getFirstText().getColor();
		Color previousLineColor = line2.getLastNonSpaceText().getColor();
		if (color.getRGB()!=previousLineColor.getRGB()){
			return true;
		}else{
			return false;
		}
	}

	public boolean inDifferentBlocksForCell(Line line1, Line line2, Cell cell) {
		return inDifferentBlocks(line1, line2);
	}
}
