/*
 * Starts a new block when exactly one of two lines is italic, judging line1 by its first non-space
 * text and line2 by its last non-space text.
 */
package com.lorbezo.traceability.converters.pdf.rules;

import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Line;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDSimpleFont;

public class FontItalicRule extends BaseRule{

	public boolean inDifferentBlocks(Line line1, Line line2) {
		boolean isItalic = false;
		boolean previousLineItalic = false;
		PDFont font = line1.getFirstNonSpaceText().getFont();
		PDFont previousLineFont = line2.getLastNonSpaceText().getFont();
		PDFontDescriptor fontDesc, previousLineFontDesc;
		// If either side is not a simple font, the lines are not judged here and stay in the same
		// block.
		if (font instanceof PDSimpleFont && previousLineFont instanceof PDSimpleFont){
			fontDesc = ((PDSimpleFont) font).getFontDescriptor();
			previousLineFontDesc = ((PDSimpleFont) previousLineFont).getFontDescriptor();
			if (fontDesc!=null){
				// A null descriptor leaves that side upright; otherwise the italic flag or a
				// non-zero italic angle marks it italic.
				isItalic = isItalic || fontDesc.isItalic();
			}
			if (previousLineFontDesc!=null){
				previousLineItalic = previousLineItalic || previousLineFontDesc.isItalic();
			}
			// PDFBox 1.8 keeps the AFM metrics protected; a font without a descriptor gets one
			// built from its AFM, so the descriptor's italic angle is the metric's one
			if (fontDesc!=null){
				isItalic = isItalic || (fontDesc.getItalicAngle()!=0);
			}
			if (previousLineFontDesc!=null){
				previousLineItalic = previousLineItalic || (previousLineFontDesc.getItalicAngle()!=0);
			}
			// XOR: italic after upright gives true, while two italic or two upright lines give
			// false.
			return isItalic ^ previousLineItalic;
		}
		return false;
	}

	public boolean inDifferentBlocksForCell(Line line1, Line line2, Cell cell) {
		return inDifferentBlocks(line1, line2);
	}
}
