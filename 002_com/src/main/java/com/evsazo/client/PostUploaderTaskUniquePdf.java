/*
 * Watches a depot folder set in user preferences and turns each PDF found there into separate
 * mails. run polls while connected, treat(File[]) walks the PDFs found, and treat(File) copies one
 * into a scratch folder under the user directory. splitPdfAndPostMails then splits it into pages,
 * groups them into numbered subfolders at marker pages, merges each group back into one PDF and
 * opens DialogSendGroupedFilesStep1 with the results. depotDir is set by run and read by both
 * treat methods, so they rely on run having set it. A missing folder or any failure shows a dialog
 * and disconnects.
 */
package com.evsazo.client;

import com.selroto.utilx.Debug;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.PdfFilenameFilter;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.commons.util.FileUtil;
import com.evsazo.commons.util.PdfSplitter;
import com.evsazo.commons.util.PdfTextExtractor;

import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

/**
 * Handles posting mails contained in a unique pdf file
 *
 */
public class PostUploaderTaskUniquePdf extends Thread implements Runnable {
	
	/**
	 * Zero-pads mail numbers to five digits, e.g. index 3 gives "00003", so folder and file names
	 * sort numerically up to 99999.
	 */
	private static final String PDF_TRAIL_FORMAT = "%05d";
	
	private static final String MAIL_SUBDIR = "mail_subdir_";

	public static final String CR_LF = System.getProperty("line.separator");
	
	public static final String SEP  = System.getProperty("file.separator");	
	/**
	 * Per-instance flag read from Debug, gating console output in debug and the final file
	 * listing.
	 */
	public boolean DEBUG = Debug.isSet(this);
	
	private File depotDir = null;
	private PostUploaderMain postUploaderMain = null;
	/**
	 * Hidden frame that owns every dialog of this task, so they show the connected icon.
	 */
	private JFrame dummyFrame = null;

	
	public PostUploaderTaskUniquePdf(PostUploaderMain postUploaderMain) {
		dummyFrame = new JFrame();
		try {
			dummyFrame.setIconImage(PostUploaderMain.createImageIcon(ClientParms.ICON_CONNECTED).getImage());
		} catch(RuntimeException e1) {
			// A missing icon is only logged; the frame is still used as dialog owner.
			e1.printStackTrace();
		}
		this.postUploaderMain = postUploaderMain;
	}

	/**
	 * Sleeps a second and retries while the depot preference is unset, a grouped-send dialog is
	 * running or flow mode is on. The loop ends when the connection drops or when the depot or
	 * save folder is missing, after disconnecting.
	 */
	public synchronized void run() {
		debug("depotDir: " + depotDir);
		while(PostUploaderMain.isConnected()) {
			String dirName = UserPreferencesManager.getPreference("MAILS_IN_UNIQUE_PDF_DEPOT_DIR");
			if(dirName==null) {
				try {
					Thread.sleep(1000);
				} catch(InterruptedException e) {}
				continue;
			}
			depotDir = new File(dirName);
			if(! depotDir.isDirectory()) {
				JOptionPane.showMessageDialog( dummyFrame, "Ce répertoire n'existe plus: " + depotDir);
				postUploaderMain.disconnect();
				return;
			}
			File saveDir = new File(depotDir.toString() + File.separator + "save");
			// Creates the save folder on the first pass; the check below catches a creation
			// failure.
			saveDir.mkdirs();
			if(! saveDir.isDirectory()) {
				JOptionPane.showMessageDialog( dummyFrame, "Ce répertoire n'existe plus et doit êre recréé : " + saveDir);
				postUploaderMain.disconnect();
				return;
			}
			if(DialogSendGroupedFilesStep1.isRunning() || PostUploaderMain.isFlowMode()) {
				try {
					Thread.sleep(1000);
				} catch(InterruptedException e) {}
				continue;
			}
			File[] files = depotDir.listFiles(new PdfFilenameFilter());
			treat(files);
			try {
				Thread.sleep(100);
			} catch(InterruptedException e) {}
		}
	}

	/**
	 * Waits 100 ms before each file and rechecks the depot. The first exception ends the whole
	 * batch: it disconnects, interrupts this thread and leaves the remaining files in the depot.
	 */
	public void treat(File[] files) {
		if(files.length==0) return;
		for(int i=0; i<files.length; i++) {
			try {
				Thread.sleep(100);
			} catch(InterruptedException e) {}
			if(! depotDir.isDirectory()) {
				JOptionPane.showMessageDialog( dummyFrame, "Traitement des courriers dans un PDF unique. " + CR_LF + "Ce répertoire n'existe plus: " + depotDir);
				postUploaderMain.disconnect();
				return;
			}
			try {
				treat(files[i]);
			} catch(Exception e) {
				JOptionPane.showMessageDialog( dummyFrame, e.toString());
				e.printStackTrace();
				postUploaderMain.disconnect();
				interrupt();
				return;
			}
		}
	}

	private void treat(File file) throws Exception {
		debug(new Date() + " Treat File: " + file);
		// A file still locked, for example while being written, is skipped; it stays in the depot
		// and is retried on a later scan.
		if(! new FileUtil().isUnlockedForWrite(file)) {
			try {
				Thread.sleep(100);
			} catch(InterruptedException e) {}
			return;
		}
		
		// Copy unique pdf into temp folder .uniquepdf
		File uniquepdfDir = new File(ClientParms.getUserEvsaZoDirectory() + File.separator +".uniquepdf");
		// The scratch folder is emptied for each file, so leftover pages from an earlier split
		// never join this one.
		if(uniquepdfDir.exists()) {
			FileUtils.forceDelete(uniquepdfDir);
		}
		FileUtils.forceMkdir(uniquepdfDir);
		File uniquePdfFile = new File(uniquepdfDir.toString() + File.separator + file.getName());
		FileUtils.copyFile(file, uniquePdfFile);
		// Extract each mail and save to respective folders
		splitPdfAndPostMails(uniquePdfFile);
		
		// Move unique PDF file to save subdir		
		File saveDir = new File(depotDir.toString() + File.separator + "save");
		if(depotDir.isDirectory()) saveDir.mkdirs();
		if(! saveDir.isDirectory()) {
			JOptionPane.showMessageDialog( dummyFrame, "Ce répertoire n'existe plus et doit êre recréé : " + saveDir);
			postUploaderMain.disconnect();
			return;
		}
		// The original is copied into save, overwriting any same-named copy, then deleted so the
		// next scan does not process it again.
		FileUtils.copyFile(file, new File(saveDir + File.separator + file.getName()));
		FileUtils.forceDelete(file);
	}

	private void splitPdfAndPostMails(File uniquePdfFile) throws Exception {
		PdfSplitter pdfSplitter = new PdfSplitter(uniquePdfFile);
		// Splits into one-page parts; after the staged source is deleted they are found by listing
		// its folder, so that folder must hold nothing else.
		try {
			int size = pdfSplitter.split(1);
			for(int i=0; i<size; i++) {
				pdfSplitter.saveSplit(i);
			}
		} finally {
			pdfSplitter.close();
		}
		File uniquepdfDir = uniquePdfFile.getParentFile();
		FileUtils.forceDelete(uniquePdfFile);

		// Create files list
		File[] filePartsArray = uniquepdfDir.listFiles();
		List<File> fileparts = Arrays.asList(filePartsArray);
		// Sorting by path puts pages in order only as long as part names sort in page order.
		Collections.sort(fileparts);

		// Create first mail subdir
		List<File> subDirectories = new ArrayList<File>();
		// Mail 1 exists before any page is read, so pages before the first marker belong to it;
		// e.g. pages A, marker, B, C give 00001 = {A} and 00002 = {B, C}.
		int index = 1;
		File subdir = new File(uniquepdfDir + File.separator + MAIL_SUBDIR + String.format(PDF_TRAIL_FORMAT, index));
		FileUtils.forceMkdir(subdir);
		subDirectories.add(subdir);
		for(int i=0; i<fileparts.size(); i++) {
			File filePart = fileparts.get(i);
			PdfTextExtractor pdfTextExtractor = new PdfTextExtractor(filePart, 1);
			String content = pdfTextExtractor.getPdfContentAsText();
			// Strips the surrounding brackets from the marker, so a page matches whether or not
			// the brackets survive text extraction.
			String alternateSeparator = StringUtils.substringAfter("[65d852fc5e03cfc1190ecee8f5407d0d11979c87]", "[");
			alternateSeparator = StringUtils.substringBeforeLast(alternateSeparator, "]");
			// A separator page starts a new mail and is itself discarded
			if(content.contains("[65d852fc5e03cfc1190ecee8f5407d0d11979c87]") 
			|| content.contains(alternateSeparator)) { 
				index++;
				subdir = new File(uniquepdfDir + File.separator + MAIL_SUBDIR + String.format(PDF_TRAIL_FORMAT, index));
				FileUtils.forceMkdir(subdir);
				subDirectories.add(subdir);
				FileUtils.forceDelete(filePart);
			} else {
				FileUtils.copyFile(filePart, new File(subdir.toString() + File.separator + filePart.getName()));
				FileUtils.forceDelete(filePart);
			}
		}

		// Merge the pages of each subdir into one PDF file inside that subdir
		List<File> finalPdfMails = new ArrayList<File>();
		// Folders are rebuilt from i+1, matching the consecutive indexes used when they were made.
		// An empty folder, as after a marker on the last page, yields no mail, so output numbers
		// can skip.
		for(int i=0; i<subDirectories.size(); i++) {
			int indexDir = (i+1);
			subdir = new File(uniquepdfDir + File.separator + MAIL_SUBDIR + String.format(PDF_TRAIL_FORMAT, indexDir));
			PDFMergerUtility pDFMergerUtility = new PDFMergerUtility();
			File[] files = subdir.listFiles();
			Arrays.sort(files);
			if(files.length!=0) {
				for (File file : files) {
					pDFMergerUtility.addSource(file);
				}
				String name = uniquePdfFile.getName();
				name = StringUtils.substringBeforeLast(name, ".");
				// E.g. source scan.pdf and folder 3 give mail_subdir_00003/scan_00003.pdf.
				String finalPdfMail = subdir + File.separator + name + "_" + String.format(PDF_TRAIL_FORMAT, indexDir) + ".pdf";
				finalPdfMails.add(new File(finalPdfMail));
				pDFMergerUtility.setDestinationFileName(finalPdfMail);
				pDFMergerUtility.mergeDocuments();
				// Only the single pages are deleted; the merged mail stays for the send dialog.
				for (File file : files) {
					FileUtils.forceDelete(file);
				}
			}
		}
		if(DEBUG) {
			System.out.println("Final PDF Letters");
			for(int i=0; i<finalPdfMails.size(); i++) {
				System.out.println(finalPdfMails.get(i));
			}			
		}
		// Beeps to signal ready mails unless the preference turns it off.
		if(!UserPreferencesManager.getBooleanPreference("MAILS_IN_UNIQUE_PDF_NO_BEEP"))
			Toolkit.getDefaultToolkit().beep();
		// Hands the merged mails to the send dialog; while it runs, the polling loop pauses.
		new DialogSendGroupedFilesStep1(dummyFrame, finalPdfMails);
	}

	private void debug(String s) {
		if(DEBUG) System.out.println(s);
	}	
}
