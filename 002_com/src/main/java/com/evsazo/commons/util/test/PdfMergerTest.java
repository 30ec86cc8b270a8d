/*
 * Manual run of PdfMerger that joins eleven numbered PDF files from one fixed local folder into a
 * single output PDF. It prints a timestamp before and after, so the console shows how long the
 * merge took.
 */
package com.evsazo.commons.util.test;

import com.evsazo.commons.util.PdfMerger;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Test class for {@link PdfMerger}.
 *
 */
public class PdfMergerTest
{

	public static void main(final String[] args) throws IOException
	{
		System.out.println(new Date() + " Begin..");

		// The list is built in the same order as the file suffixes, 0001 up to 0011, and is handed
		// to merge in that order.
		List<File> files = new Vector<File>();

		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0001.pdf"));
		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0002.pdf"));
		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0003.pdf"));
		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0004.pdf"));
		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0005.pdf"));

		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0006.pdf"));
		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0007.pdf"));
		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0008.pdf"));
		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0009.pdf"));
		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0010.pdf"));
		files.add(new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\bureau-rh_0000011794_0011.pdf"));
		
		PdfMerger pdfMerger = new PdfMerger();
		// The output is written to the same folder as the inputs. Every path is an absolute
		// Windows path, so the run depends on that folder existing on the machine.
		pdfMerger.merge(files, new File("C:\\Users\\John Smith\\Desktop\\contrat-AZ\\BUREAU-RH_0000011794.pdf"));

		System.out.println(new Date() + " Done!");

	}

}
