package com.evsazo.client.engines;

import com.evsazo.client.util.DesktopWrapper;
import com.evsazo.client.util.FileCreationUtil;
import com.evsazo.client.util.MsWordManager;
import com.evsazo.client.util.PrinterManager;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.commons.util.FileUtil;
import com.evsazo.commons.util.PdfSplitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InterruptedIOException;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Prints a file to PDF in the depot directory, then splits the PDF into several PDF files
 */


public class FilePublipostageEngine extends Thread implements PublipostageEngine {
	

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
	 * Helps the Engine to write it progression state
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

	MsWordManager msWordManager = null;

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
	 * Builds the engine that formats a file to PDF and splits it
	 *    
	 * @param file                   The file to format
	 * @param pagesPerFile           The number of pages by resulting file
	 * @throws IllegalArgumentException if the file is null
	 */
	public FilePublipostageEngine(File file, int pagesPerFile) {

		// File is null?
		if (file == null) {
			throw new IllegalArgumentException("File to format for send to publipostage/mailing can not be null!");
		}


		current = 0;
		this.file = file;

		this.pagesPerFile = pagesPerFile;

		msWordManager = new MsWordManager();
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
			
			depotDir = new File(UserPreferencesManager.getDepotDir()); 

			debug("Begin Thread");
			returnCode = RC_ERROR;


			// TEST DIRECTORIES
			try {
			    testDirectories();
			} catch (FileNotFoundException e) {
			    throw new InterruptedIOException(e.getMessage());
			}

            // CLEAN UP THE DEPOT DIR
			try {
				FileUtils.cleanDirectory(depotDir);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			setNote("Publipostage... Création du fichier PDF en cours. Cette étape peut durer plusieurs minutes. Veuilez patienter SVP...");
			setCurrent((int) cptCurrent++);
			
			boolean step1Done = printFileToPdfWriter(file);
			
			if (! step1Done) {
				setCurrent(MAXIMUM);
				returnCode = RC_ERROR;
				return;
			}

			String pdfFileStr = depotDir.toString() + File.separator + file.getName();
			pdfFileStr = StringUtils.substringBeforeLast(pdfFileStr, ".");
			pdfFileStr = pdfFileStr + ".pdf";
			File pdfFile = new File(pdfFileStr);
			
			FileCreationUtil.waitForCreationEnd(pdfFile);
			sleep(2000);
			
			setNote("Publipostage... Split du fichier PDF en plusieurs fichiers PDF. Cette étape peut durer plusieurs minutes. Veuilez patienter SVP...");
			setCurrent((int) cptCurrent++);

			PdfSplitter pdfSplitter = new PdfSplitter(pdfFile);

			int size = 0;
			try {
				size = pdfSplitter.split(pagesPerFile);
			} catch (Exception splitException) {
				String message = "Ce fichier PDF ne peut être publiposté : " + pdfFile.getName();
				message += CR_LF;
				message += "(Impossible de le splitter à cause de son format interne).";
				message += CR_LF;
				message += CR_LF;
				message += "Veuillez SVP le recréer en vérifiant qu'il se termine par un Saut de Page.";
				JOptionPane.showMessageDialog(null, message);
				throw splitException;
			}

			try {
				FileUtils.forceDelete(pdfFile);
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
	private void testDirectories() throws FileNotFoundException  {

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


	private String getTempDir() {
		String tempDirStr = System.getProperty("java.io.tmpdir") + File.separator
				+ "EvsaZo";
		File tempDir = new File(tempDirStr);
		tempDir.mkdir();

		return tempDirStr;
	}

	
	
	/**
	 * Formats a file with prior MsWord Automation, or direct PDF conversion
	 * 
	 * @param file The file to format
	 * @return True if success, false otherwise
	 */
	private boolean printFileToPdfWriter(File file) throws InterruptedException {
		
		if (!file.exists()) {
			errorMessage = "Le fichier n'existe pas/plus sur le disque dur ou n'est plus accessible en lecture : " + file;
			return false;
		}
		
		try {
			
			// First create a temp file in Simplify temp directory
			String filename = file.getName();
			File fileTemp = new File(getTempDir() + File.separator + filename);
			FileUtils.copyFile(file, fileTemp);
			fileTemp.deleteOnExit();
			
			// case we have a PDF: we just copy it in the depot directory of the user
			if (fileTemp.getName().toLowerCase().endsWith(".pdf")) {
			    String pdfInDepotDirStr = depotDir.toString() + File.separator + fileTemp.getName();
			    File pdfInDepotDir = new File(pdfInDepotDirStr);
			    FileUtils.copyFile(fileTemp, pdfInDepotDir);
			}
			
			// Case Any file that can printed directlyh with a Ms Word Interface
			else if (msWordManager.isMsWordSilentelyPrintable(file)) {
			    msWordManager.printSilent(fileTemp);
			}
			
			// Case Any file: check if Simplify POst PDF Writer is the default printer. If yes we print it
			else {
			    PrinterManager printerManager = new PrinterManager();
			    if (! printerManager.isDefaultPrinterEvsaZo()) {
	                errorMessage = "Simplify Post PDF Writer n'est pas  l'imprimante par défaut. Impression impossible de : "+ file;
	                return false;			        
			    }
			    
                // Launch the print!
			    System.out.println("USING desktop.print(fileTemp)");
			    DesktopWrapper.print(fileTemp);			    
			}
			    
		} catch (Exception e) {
			errorMessage = "Impossible de créer le fichier PDF: " + file;
			exception = e;
			return false;
		}

		debug("Format file: " + file);
		return true;

		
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
	
	// ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    // MAIN FOR TEST
    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {


        String fileStr = "C:\\Users\\jdoe\\Documents\\simplify\\letter_3.doc";
        File file = new File(fileStr);

        FilePublipostageEngine filePublipostageEngine = new FilePublipostageEngine(file, 1);
        filePublipostageEngine.start();


    }    

}
