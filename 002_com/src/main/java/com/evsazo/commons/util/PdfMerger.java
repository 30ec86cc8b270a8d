/*
 * Concatenates a list of PDF files, in list order, into one destination file with PDFBox's
 * PDFMergerUtility. The arguments are checked first, and every source must exist before
 * mergeDocuments runs, so a missing file fails before anything is written.
 */
package com.evsazo.commons.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.multipdf.PDFMergerUtility;

public class PdfMerger {

	public void merge(List<File> files, File destinationFile) throws IOException{
		if(files == null){
			throw new IllegalArgumentException("Files List is null!");
		}
		if(files.isEmpty()){
			throw new IllegalArgumentException("Files List is empty!");
		}
		if(destinationFile == null){
			throw new IllegalArgumentException("Destination File is null!");
		}

		PDFMergerUtility pDFMergerUtility = new PDFMergerUtility();

		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			if(! file.exists()){
				throw new FileNotFoundException("Impossible to merge. Source file does not exists: "+file.toString());
			}
			// Only File references are collected here. The sources are read when mergeDocuments
			// runs.
			pDFMergerUtility.addSource(file);
		}
		pDFMergerUtility.setDestinationFileName(destinationFile.toString());
		pDFMergerUtility.mergeDocuments();
	}
	
}
