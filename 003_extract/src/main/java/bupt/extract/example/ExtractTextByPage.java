/*
 * Debugging helpers that load a PDF with PDFBox and print one page, either as its raw content
 * stream or as the tables found by the project's PDFTextStripper. Both paths close the document
 * through closeQuietly, and main runs the table variant on a fixed file.
 */
package bupt.extract.example;

import bupt.extract.analysis.entity.AnalyseForm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import bupt.extract.basic.util.PDFTextStripper;

public class ExtractTextByPage {
	/**
	 * n is a zero-based index into the catalog's page list, so it must be below the page count or
	 * get throws; what is printed is the page's raw content-stream operators, not extracted text.
	 */
	public static void getStream(File file, int n){
		PDDocument doc = null;
		try {
			doc = PDDocument.load(file);
			PDDocumentCatalog cata = doc.getDocumentCatalog();
			List<PDPage> pages = cata.getAllPages();
			PDPage page = pages.get(n);
			PDStream stream = page.getContents();
			String content = stream.getInputStreamAsString();
			System.out.println();
			System.out.println(content);
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		} catch (IOException e) {
			// Only the message is printed; the loaded document is closed on either path.
			System.out.println(e.getMessage());
		} finally {
			closeQuietly(doc);
		}
	}

	public static void getTextByPage(File file, int n)
	{
		PDDocument pd = null;
		try
		{
			PDFTextStripper stripper = new PDFTextStripper();
			pd = PDDocument.load(file);
			// Start and end are both n, limiting the stripper to that one page; TextWithPosition
			// gets the same bounds and may return null, hence the check below.
			stripper.setStartPage(n);
			stripper.setEndPage(n);
			ArrayList<AnalyseForm> forms = stripper.TextWithPosition(n, n, pd);
			if (forms != null) for (AnalyseForm form : forms) form.displayTable();
			
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} finally {
			closeQuietly(pd);
		}
	}
	
	/**
	 * Prints the crop box and media box heights that PDFBox gives a page built with the
	 * no-argument constructor, outside any document.
	 */
	public static void getPDpageInfo(){
		PDPage page = new PDPage();
		System.out.println(page.findCropBox().getHeight());
		System.out.println(page.findMediaBox().getHeight());
		
	}
	
	/**
	 * Null is accepted because load may throw before the variable is assigned; a failure while
	 * closing is only printed.
	 */
	private static void closeQuietly(PDDocument doc) {
		if (doc == null) return;
		try {
			doc.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	public static void main(String[] args)  {
		String dir = "D:\\pdf_test\\process\\shenzhen\\test\\63646582.PDF";
		File file = new File(dir);
		getTextByPage(file, 63);
		
	}
}
