/*
 * Splits one PDF into consecutive documents of a fixed page count and saves them as numbered files
 * beside the source. split must be called first: it loads the source into the document field and
 * keeps the resulting pieces in pdfsSplitted. saveSplit then writes one piece by index, and close
 * releases the loaded source document.
 */
package com.evsazo.commons.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfSplitter {
	protected boolean DEBUG = true;
	private File pdfFile = null;
	private PDDocument document;
	private List pdfsSplitted=null;

	public PdfSplitter(File pdfFile)  {
		if(pdfFile == null){
			throw new IllegalArgumentException("File pdfLetter can't be null!");
		}
		this.pdfFile   = pdfFile;
	}

	public int split(int pagesPerDocument) throws IOException{
		if(! pdfFile.exists()){
			throw new FileNotFoundException(pdfFile.getName());
		}
		document=null;
		// The list is reset before loading, so if load fails the list is empty and saveSplit
		// reports an index range of 0 to -1.
		pdfsSplitted=new Vector<>();

		debug(new Date()+" load...");
		this.document = PDDocument.load(pdfFile);

		Splitter splitter = new Splitter();
		// With 3 pages per document, a 7-page file gives pieces of 3, 3 and 1 pages.
		splitter.setSplitAtPage(pagesPerDocument);
		debug(new Date()+" split...");
		pdfsSplitted = splitter.split(document);
		return pdfsSplitted.size();
	}

	public void saveSplit(int index) throws IOException{
		if(pdfsSplitted == null){
			throw new IllegalArgumentException("There is no splitted document!");
		}
		if(index <0 ||
				index > pdfsSplitted.size()-1){
			throw new IndexOutOfBoundsException("index must be between 0 and "+(pdfsSplitted.size()-1)+". index is: "+index);
		}
		PDDocument splittedPdf = null;
		splittedPdf=(PDDocument)pdfsSplitted.get(index);
		try{
			// File numbers are 1-based, so index 0 is saved with the suffix _0001.
			String name=getSplitName(index+1);
			splittedPdf.save(name);
			debug(new Date()+" save..."+name);
		}
		catch(Exception e){
			throw new IOException(e.getMessage());
		}
		finally{
			// The piece is closed whether or not the save succeeded.
			splittedPdf.close();
		}
	}


	public void close(){
		try{
			if(document != null){
				document.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Drops everything from the last ".pdf", in any case, and appends a four-digit number. For
	 * example, "/Docs/Letter.PDF" with i=3 gives "/Docs/Letter_0003.pdf". From 1000 on, the number
	 * is not padded.
	 */
	private String getSplitName(int i){
		String name=pdfFile.toString();
		int end=StringUtils.lastIndexOfIgnoreCase(name, ".pdf");
		name=end<0 ? name : name.substring(0, end);
		String part="";
		if(i<10){
			part ="000"+i;
		}
		else{
			if(i<100){
				part ="00"+i;
			}
			else{
				if(i<1000){
					part ="0"+i;
				}
				else{
					part =""+i;
				}
			}
		}
		name=name+"_"+part+".pdf";
		return name;
	}




	private void debug(String s){
		if(DEBUG){ System.out.println(s); }
	}
}
