/*
 * Starts a new block when the font weight of line1's first text differs from that of line2's last
 * non-space text, using the fonts' descriptors.
 */
package com.lorbezo.traceability.converters.pdf.rules;

import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Line;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDSimpleFont;

public class FontBoldRule extends BaseRule{

	public boolean inDifferentBlocks(Line line1, Line line2) {
		PDFont font = line1.getFirstText().getFont();
		PDFont previousLineFont = line2.getLastNonSpaceText().getFont();
		// A font that is not a simple font, on either side, leaves both lines in the same block.
		if (font instanceof PDSimpleFont && previousLineFont instanceof PDSimpleFont){
			PDFontDescriptor fontDesc = ((PDSimpleFont) font).getFontDescriptor();
			PDFontDescriptor previousLineFontDesc = ((PDSimpleFont) previousLineFont).getFontDescriptor();
			if (fontDesc!=null && previousLineFontDesc!=null){
				if (fontDesc.getFontWeight()!=previousLineFontDesc.getFontWeight()){
					return true;
				}else{
					return false;
				}
			}else{
				// At least one descriptor is null here, so this is true only when exactly one is
				// missing.
				if(fontDesc!=previousLineFontDesc){
					return true;
				}else
					return false;
			}
		}
		return false;
	}

	public boolean inDifferentBlocksForCell(Line line1, Line line2, Cell cell) {
		return inDifferentBlocks(line1, line2);
	}
}
