/*
 * Manual run of PdfSplitter on one fixed PDF. It splits with argument 1, saves each part by index
 * from 0 to the returned count minus one, and then closes the splitter.
 */
package com.evsazo.commons.util.test;

import com.evsazo.commons.util.PdfSplitter;

import java.io.File;

/**
 * Test class for {@link PdfSplitter}.
 *
 */
public class PdfSplitterTest
{
	public static void main(final String[] args) throws Exception
	{
		PdfSplitter pdfSplitter = new PdfSplitter(new File(
				"C:\\Users\\John Smith\\Desktop\\contrat-AZ\\BUREAU-RH_0000011794.pdf"));
		
		// The returned size sets the bound of the save loop, so saveSplit is only called with
		// indexes below it.
		int size = pdfSplitter.split(1);
		
		for (int i = 0; i < size; i++)
		{
			pdfSplitter.saveSplit(i);
		}
				
		pdfSplitter.close();

	}

}
