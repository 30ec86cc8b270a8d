/*
 * Extracts the text of every PDF found one directory level below the store directory. The text
 * goes to a sibling file named after the PDF with .txt appended, so a.pdf gives a.pdf.txt. create
 * picks the store root by operating system and hands each subdirectory to
 * createTextFilesInDirectory, which handles each file in it.
 */
package com.evsazo.maileva;

import com.evsazo.commons.util.PdfTextExtractor;
import com.evsazo.parms.ServerParms;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * Creates text files for all the PDFs found in sub directories (one level down only) underneath the STORE_DIR.
 * The text files are put next to the PDF files with a '.txt' added to the filename.
 * </pre>
 * 
 */
public class CreateTextFiles {
	
	public void create() throws Exception {
		String dir = null;
		if(System.getProperty("os.name").indexOf("Windows") != -1){
			dir = ServerParms.STORE_DIR_WINDOWS;
		}else{	
			dir = ServerParms.STORE_DIR_UNIX;
		}
		
		File startDir = new File(dir);

		File[] allFilesArray = startDir.listFiles();
		
		List<File> allFiles = Arrays.asList(allFilesArray);
		
		// Allow only directories.
		for (File file : allFiles) {
			// Plain files directly in the store root are skipped, and deeper levels are never
			// searched.
			if (file.isDirectory()) {
				createTextFilesInDirectory(file);
			}
		}	
	}
	

	private void createTextFilesInDirectory(File directory) throws Exception {
		
		System.out.println(new Date() + " Treating directory: " + directory);
		
		File[] allFilesArray = directory.listFiles();
		List<File> allFiles = Arrays.asList(allFilesArray);
		
		// Restrict to PDFs.
		for (File file : allFiles) {
			// The extension test ignores case, and the isFile check skips a directory whose name
			// ends in .pdf.
			if (file.toString().toLowerCase().endsWith(".pdf")) {
				if (file.isFile()) {
					File textFile = new File(file.toString() + ".txt");
					try {
						PdfTextExtractor.copyPdfFileContentAsTextToFile(file, textFile);
					} catch (Exception e) {
						System.out.println("ERROR on file: " + file);
						e.printStackTrace();
					}
				}
			}
		}	
	}
	
	
	public static void main(String[] args) throws Exception {
		System.out.println(new Date() + " Begin.");
		System.out.println();
		
		CreateTextFiles createTextFiles = new CreateTextFiles();
		createTextFiles.create();
		
		System.out.println();
		System.out.println(new Date() + " Done.");
	}
}
