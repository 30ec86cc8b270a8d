package com.lorbezo.traceability.converters.pdf.rules;

import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Line;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDSimpleFont;
import org.fontbox.afm.FontMetric;

public class FontItalicRule extends BaseRule{

	public boolean inDifferentBlocks(Line line1, Line line2) {
		boolean isItalic = false;
		boolean previousLineItalic = false;
		PDFont font = line1.getFirstNonSpaceText().getFont();
		PDFont previousLineFont = line2.getLastNonSpaceText().getFont();
		FontMetric metric, previousLineMetric;
		PDFontDescriptor fontDesc, previousLineFontDesc;
		if (font instanceof PDSimpleFont && previousLineFont instanceof PDSimpleFont){
			try {
				fontDesc = ((PDSimpleFont) font).getFontDescriptor();
				previousLineFontDesc = ((PDSimpleFont) previousLineFont).getFontDescriptor();
				if (fontDesc!=null){
					isItalic = isItalic || fontDesc.isItalic();
				}
				if (previousLineFontDesc!=null){
					previousLineItalic = previousLineItalic || previousLineFontDesc.isItalic();
				}
				metric = font.getAFM();
				previousLineMetric = previousLineFont.getAFM();
				if (metric!=null){
					isItalic = isItalic || (metric.getItalicAngle()!=0);
				}
				if (previousLineMetric!=null){
					previousLineItalic = previousLineItalic || (previousLineMetric.getItalicAngle()!=0);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return isItalic ^ previousLineItalic;
		}
		return false;
	}

	public boolean inDifferentBlocksForCell(Line line1, Line line2, Cell cell) {
		return inDifferentBlocks(line1, line2);
	}
}
