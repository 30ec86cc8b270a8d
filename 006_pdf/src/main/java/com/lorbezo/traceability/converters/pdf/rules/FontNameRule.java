/*
 * Compares the font family of line1's first text with that of line2's last non-space text, using
 * null-aware equality on the descriptor family names.
 */
package com.lorbezo.traceability.converters.pdf.rules;

import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Line;

import java.util.Objects;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDSimpleFont;

/**
 * Η FontNameRule ελέγχει αν υπάρχει αλλαγή στην οικογένεια χαρακτήρων από τον ένα
 * χαρακτήρα στον άλλο - έστω και αν αυτή η αλλαγή είναι ασήμαντη...
 * 
 */
public class FontNameRule extends BaseRule{

	public boolean inDifferentBlocks(Line line1, Line line2) {
		PDFont font = line1.getFirstText().getFont();
		PDFont previousLineFont = line2.getLastNonSpaceText().getFont();
		if (font instanceof PDSimpleFont && previousLineFont instanceof PDSimpleFont){
			PDFontDescriptor fontDesc = ((PDSimpleFont) font).getFontDescriptor();
			PDFontDescriptor previousLineFontDesc = ((PDSimpleFont) previousLineFont).getFontDescriptor();
			if (fontDesc!=null && previousLineFontDesc!=null){
				if (!Objects.equals(fontDesc.getFontFamily(), previousLineFontDesc.getFontFamily())){
					return true;
				}else{
					return false;
				}
			}else{
				// At least one descriptor is null here, so the lines split only when exactly one
				// is missing.
				if(fontDesc!=previousLineFontDesc){
					return true;
				}else
					return false;
			}
		}else{
			// When line1's font is not simple, families are compared only if line2's font is also
			// not simple and both descriptors exist; any other mix splits.
			if (line1.getFirstText().getFont() instanceof PDSimpleFont==false){
				if (!(previousLineFont instanceof PDSimpleFont)
						&& font.getFontDescriptor()!=null && previousLineFont.getFontDescriptor()!=null){
					return !Objects.equals(font.getFontDescriptor().getFontFamily(),
							previousLineFont.getFontDescriptor().getFontFamily());
				}
				return true;
			}
		}
		// Reached only when line1's font is simple and line2's is not, which counts as the same
		// block.
		return false;
	}

	public boolean inDifferentBlocksForCell(Line line1, Line line2, Cell cell) {
		return inDifferentBlocks(line1, line2);
	}
}
