package example;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import custom.ConvertPDFtoText;

/**
 * Short example: converts the PDF named by args[0] (else a small price table that it writes to
 * sample.pdf) as flat text and aligned by the header names "Name,Qty,Price".
 */
public class ConvertExample {
	/** Header row, then rows whose cells stand at x 50, 200 and 350; an empty cell is null. */
	public static final String[][] TABLE = { { "Name", "Qty", "Price" }, { "Apple", "3", "1.50" },
			{ "Pear", null, "2.00" }, { "Plum", "7", "0.80" } };

	public static void writeSample(File file) throws Exception {
		PDDocument document = new PDDocument();
		PDPage page = new PDPage();
		document.addPage(page);
		PDPageContentStream content = new PDPageContentStream(document, page);
		for (int row = 0; row < TABLE.length; row++) {
			for (int col = 0; col < 3; col++) {
				if (TABLE[row][col] != null) {
					content.beginText();
					content.setFont(PDType1Font.HELVETICA, 12);
					content.moveTextPositionByAmount(50 + 150 * col, 700 - 20 * row);
					content.drawString(TABLE[row][col]);
					content.endText();
				}
			}
		}
		content.close();
		document.save(file.getPath());
		document.close();
	}

	public static void main(String[] args) throws Exception {
		String pdf = args.length > 0 ? args[0] : "sample.pdf";
		if (args.length == 0) {
			writeSample(new File(pdf));
		}
		System.out.println(new ConvertPDFtoText(pdf, false, 0, 0, 10).extractText());
		System.out.println(new ConvertPDFtoText(pdf, true, "Name,Qty,Price", 10).extractText());
	}
}
