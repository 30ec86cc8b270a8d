package com.evsazo.commons.util.test;

import com.evsazo.commons.util.PdfTextExtractor;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Test class for {@link PdfTextExtractor}.
 *
 */
public class PdfTextExtractorTest
{
	public static void main(final String[] args) throws Exception
	{
		String  fileDir = "C:\\Users\\John Smith\\Desktop\\pdf-samples";
		
		File dir = new File(fileDir);
		
		// Every entry returned by listFiles is passed to testFile, subfolders included, because no
		// filter is applied.
		for (File file : dir.listFiles())
		{
			testFile(file.toString());
			System.out.println();
		}


	}
	
	private static void testFile(String fileName) throws IOException
	{
		File pdf = new File(fileName);
		
		int lineToStart = 1;
		PdfTextExtractor pdfTextExtractor = new PdfTextExtractor(pdf, lineToStart);

		int pageNumbers = pdfTextExtractor.getPagesNumber();
		
		String text = pdfTextExtractor.getPdfContentAsText();
		
		System.out.println("FILE INFO " + new Date());
		System.out.println("PDF File:    " + pdf);
		System.out.println("text.length(): " + text.length());
		System.out.println("page numbers : " + pageNumbers);

		System.out.println("FULL TEXT:");
		System.out.println(text);
	}


}
