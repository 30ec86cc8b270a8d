package com.evsazo.client.engines;

import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.commons.util.FileUtil;
import com.evsazo.commons.util.PdfSplitter;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

/**
 * Splits a PDF file already put in the depot directory into several PDF files
 */


public class ExternSoftwarePublipostageEngine extends Thread implements PublipostageEngine {
	

	protected boolean DEBUG = true;
	
	public static final String CR_LF = System.getProperty("line.separator");
	



	/** Return Code = OK. Value: 1 */
	public static final int RC_OK = 1;

	/** Return Code = is Error. Value: -1 */
	public static final int RC_ERROR = -1;

	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	// MEMBER VARS
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------

	/**
	 * Helps the Engine to write its progression state
	 */
	private volatile int current;

	/** Message display during progression */
	private String note = null;

	/**
	 * The highest treatment with 100 steps (Gauge progression completed)!
	 */
	private static final int MAXIMUM = 100;


	/**
	 * After a call of this thread, you may check here what has been the Return
	 * Code: -> either RC_OK -> either RC_ERROR
	 */
	private volatile int returnCode = RC_ERROR;


	/**
	 * The message Error that would have been fired after the end of this
	 * Thread. null if no error occurred.
	 */
	private String errorMessage = null;


	private Exception exception = null;

	private File depotDir;

	/** The file to format if all goes right */
	private File file = null;

	/** The number of pages we must have by file */
	private int pagesPerFile = 0;


	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------

	/**
	 * Builds the engine that splits a PDF file of the depot directory
	 *    
	 * @param file                   The PDF file to split
	 * @param pagesPerFile           The number of pages by resulting file
	 * @throws IllegalArgumentException if the file is null, not a PDF, not in
	 *         the depot directory, or if the depot directory is invalid
	 */
	public ExternSoftwarePublipostageEngine(File file, int pagesPerFile) {

		// File is null?
		if (file == null) {
			throw new IllegalArgumentException("File to format for send to publipostage/mailing can not be null!");
		}

		// File is not PDF type?
		if (!file.toString().toLowerCase().endsWith(".pdf")) {
			throw new IllegalArgumentException("The file must me a PDF file to split!");
		}

		// File has not been put in depot dir ?
		depotDir = new File(UserPreferencesManager.getDepotDir());
		try {
			testDirectories();
		} catch (FileNotFoundException e) {
		    throw new IllegalArgumentException(e.getMessage());
		}

		String pdfFileStr = depotDir.toString() + File.separator + file.getName();

		if (!new File(pdfFileStr).exists()) {

			throw new IllegalArgumentException("The file does not exists in depot dir: " + pdfFileStr);

		}

		current = 0;
		this.file = file;

		this.pagesPerFile = pagesPerFile;

	}



	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	// Runnable
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------

	@Override
	public void run() {

		try {

			if (isInterrupted()) {
				throw new InterruptedException();
			}
			
			double cptCurrent = 0;

			setNote("Demarrage du publipostage...Veuilez patienter SVP...");
			setCurrent((int) cptCurrent++);

			debug("Begin Thread");
			returnCode = RC_ERROR;

			setNote("Publipostage... Split du fichier PDF en plusieurs fichiers PDF. Cette étape peut durer plusieurs minutes. Veuilez patienter SVP...");
			setCurrent((int) cptCurrent++);

			PdfSplitter pdfSplitter = new PdfSplitter(file);

			int size = 0;
			try {
				size = pdfSplitter.split(pagesPerFile);
			} catch (Exception splitException) {
				String message = "Ce fichier PDF ne peut être publiposté : " + file.getName();
				message += CR_LF;
				message += "(Impossible de le splitter à cause de son format interne).";
				message += CR_LF;
				message += CR_LF;
				message += "Veuillez SVP le recréer en vérifiant qu'il se termine par un Saut de Page.";
				JOptionPane.showMessageDialog(null, message);
				throw splitException;
			}

			try {
				FileUtils.forceDelete(file);
			} catch (Exception e) {
				e.printStackTrace();
			}


            double incrementUnit = ((double) MAXIMUM) / size;
			
			try {
			for (int i = 0; i < size; i++) {
				
				setNote("Publipostage...  Création en cours du fichier " + (i+1) + "/" + size);
				cptCurrent += incrementUnit;         
				
				debug("cptCurrent   : " + cptCurrent);    
				debug("incrementUnit: " + incrementUnit);             
				
				if (cptCurrent < MAXIMUM) {
				setCurrent((int) cptCurrent);
				}

				if (isInterrupted()) {
					throw new InterruptedException();
				}

				pdfSplitter.saveSplit(i);

			}

			} finally {
				pdfSplitter.close();
			}

			returnCode = RC_OK;
			setCurrent(MAXIMUM);

			debug("End Thread");

		}

		catch (InterruptedException e) {

			debug("EncryptEngine Normal InterruptedException thrown by user Cancel!");

			setCurrent(MAXIMUM);
			returnCode = RC_ERROR;

		}

		catch (Exception e) {

			e.printStackTrace();

			errorMessage = "Une erreur grave est survenue. Le formatage des Courriers Groupés est interrompu.";
			exception = e;

			setCurrent(MAXIMUM);
			returnCode = RC_ERROR;

		}

	}


	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	// Private
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------

	/**
	 * Creates the depot directory if needed and tests that it is a directory.
	 * 
	 * Displays an error and throws FileNotFoundException if not.
	 */
	private void testDirectories() throws FileNotFoundException {

		String errorBadDirectory = "Ce répertoire est invalide: ";
		String errorInterrupt = "Le Traitement des Fichiers à poster impossible.";

		// TEST DEPOT DIR

		boolean depotDirExists = FileUtil.createDirectory(depotDir.toString());

		if (!depotDirExists || !depotDir.isDirectory()) {
			JOptionPane.showMessageDialog(null, errorBadDirectory
					+ depotDir
					+ CR_LF
					+
					errorInterrupt);
			throw new FileNotFoundException(depotDir.toString());
		}

	}


	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public Exception getException() {
		return exception;
	}

	@Override
	public int getCurrent() {
		return current;
	}

	/**
	 * This setter is private, and the user can not access to it: Is is the
	 * Engine that controls the value of current progression Value is compare
	 * against MAXIMUM to know when does the engine have terminated its work
	 * correctly.
	 */
	private void setCurrent(int current) {
		debug(current + "");
		this.current = current;
	}

	@Override
	public String getNote() {
		return note;
	}

	private void setNote(String note) {
		debug(note);
		this.note = note;
	}

	@Override
	public int getMaximum() {
		return MAXIMUM;
	}

	@Override
	public int getReturnCode() {
		return returnCode;
	}

	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	// Misc
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------

	private void debug(String s) {
		if (DEBUG) {
			System.out.println(s);
		}
	}


}
