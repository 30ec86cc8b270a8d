/*
 * Posts a list of PDF letters one at a time on its own thread. Each file is copied to the temp
 * directory and its companion ".txt" address block is read and checked. Then the page count is
 * validated, a job id is requested from the server, and the PDF and optional signature are
 * uploaded under a job-prefixed name before the letter is sent on. Print options are read once
 * from the preferences panel in the constructor and reused for every file. Progress from 0 to 100,
 * a status note, a return code and three parallel failure lists are exposed through getters, so
 * another thread can poll them while run() works.
 */
package com.evsazo.client.engines;

import com.selroto.utilx.StringMgr;
import com.selroto.utilx.http.caller.api.ServerCaller;
import com.evsazo.client.CpsFileSigner;
import com.evsazo.client.PrintPreferencesJPanel;
import com.evsazo.client.util.AddressBlockChecker;
import com.evsazo.client.util.ConnectionDummy;
import com.evsazo.client.util.PagesNumberChecker;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.commons.util.FileUtil;
import com.evsazo.commons.util.PdfTextExtractor;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * Engine to send postage files
 *
 */
public class FileSenderEngine extends Thread
{	
	/**
	 * Value left in returnCode only when run() gets through the whole loop; RC_ERROR is both the
	 * starting value and the value after any exception.
	 */
	public static final int RC_OK    = 1;
	public static final int RC_ERROR = -1;
	
	/**
	 * When true, debug() prints progress messages to standard output.
	 */
	protected boolean DEBUG = true;
	
	/**
	 * Letters to send, in order; the caller's list is kept as given, so it must not change while
	 * run() iterates over it.
	 */
	private List<File> files      = null;
	
	/**
	 * Progress from 0 to MAXIMUM, read by the polling side through getCurrent().
	 */
	private volatile int    current;
	private String note      = null;	
	
	/**
	 * Progress scale: the files share these 100 units equally.
	 */
	private static final int MAXIMUM = 100;
	private volatile int returnCode =  RC_ERROR;
	
	/**
	 * These three lists grow together, one entry per failure, so index i in each refers to the
	 * same failure. filesNotSent holds null for a fatal error, and exceptions holds null when no
	 * exception was involved. Vector is synchronized, which matters because run() appends while
	 * another thread reads.
	 */
	private List<File>      filesNotSent  = new Vector<File>();
	private List<String>    errorMessages = new Vector<String>();
	private List<Exception> exceptions    = new Vector<Exception>();
	
	/**
	 * Print options copied from the panel at construction and sent unchanged to the server for
	 * every file.
	 */
	int idPrintcolor = 0;
	int idPostage    = 0;
	int idEnvelope   = 0;
	int idPrintType  = 0;
	boolean signPdf  = false;
	
    /**
     * Address text of the file being processed; isFileOkForSend sets it and sendFileToPrint reads
     * it, so they must run in that order for the same file.
     */
    private String addressBlock;	
    private boolean isEnveloppeT = false;
	
	/**
	 * Only files is null-checked; printPreferencesJPanel is dereferenced directly and must not be
	 * null.
	 */
	public FileSenderEngine(List<File> files, PrintPreferencesJPanel printPreferencesJPanel, boolean signPdf) 
	{
		if (files == null)
		{
			throw new IllegalArgumentException("File List to send to postage can not be null!");
		}
		
		current            = 0;	
		this.files         = files;
		idPrintcolor       = printPreferencesJPanel.getIdPrintColor();
		idPostage          = printPreferencesJPanel.getIdPostage();
		idEnvelope         = printPreferencesJPanel.getIdEnvelope();
		idPrintType        = printPreferencesJPanel.getIdPrintType();
		isEnveloppeT       = printPreferencesJPanel.isEnveloppeT();
		
		this.signPdf       = signPdf;
		
		// When the sender is to be printed, the envelope id is multiplied by ten (e.g. 3 becomes
		// 30). That scaled value goes to both the page check and the server.
		if (printPreferencesJPanel.doPrintSender())
		{
			idEnvelope       *= 10;
		}		
	}
	
	/**
	 * A file that fails a check or an upload is recorded in the failure lists, deleted and
	 * skipped, and the loop carries on with the next file.
	 */
	public void run()
	{
		try 
		{
			debug("Begin!");
			
			// Reset so that each run starts from zero progress and an error result.
			current            = 0;
			returnCode         = RC_ERROR; 
			double cptCurrent     = 0;
			
			// Share of progress per file, e.g. 4 files give 25.0. An empty list gives Infinity,
			// but the loop then never runs and the method ends with RC_OK and progress 100.
			double incrementUnit = (double)MAXIMUM/files.size();
						
			setNote("Demarrage de l'Envoi des Courriers Diff\u00e9r\u00e9s...");
		
			boolean isOperationOkChecker;
			
			for (int i=0;i<files.size(); i++)
			{	
				// Cancellation arrives as interrupt() and is only checked here, once per file, so
				// the file in progress always finishes first.
				if (isInterrupted()) 
				{
					throw new InterruptedException();
				}
				
				File fileOriginal = files.get(i);

				String temp = System.getProperty("java.io.tmpdir");
				// Work is done on a same-named copy in the system temp directory; the copy and the
				// original are deleted afterwards.
				File file = new File(temp + File.separator + fileOriginal.getName());
				try
				{
					FileUtils.copyFile(fileOriginal, file);
				}
				catch (IOException e)
				{
					file.delete();
				}
				
				// Progress advances before the file is handled, so a skipped file still counts;
				// with 3 files the values are 33, 66 and 99.
				cptCurrent += incrementUnit;
					
				setNote("Envoi du Courrier Diff\u00e9r\u00e9 : " + file.getName());					
				
				//================================================
				//check if fileOk
				//================================================
				isOperationOkChecker = isFileOkForSend(file, fileOriginal);
				// Existence is tested on the temp copy, while the address is read from the
				// original's ".txt" file.
				if (isOperationOkChecker == false)
				{
					file.delete();
					//ignore this file - delete pdf snd adress file with their orignal copy
					setCurrent((int) cptCurrent);
					deletePdfFileAndAdressFile(fileOriginal);
					continue;
				}
				
				//================================================
				//send file
				//================================================
				isOperationOkChecker = sendFileToPrint(file); 
				file.delete();
				if (isOperationOkChecker == false)
				{
					//ignore this file - delete pdf snd adress file with their orignal copy 
					setCurrent((int) cptCurrent);
					deletePdfFileAndAdressFile(fileOriginal);
					continue;
				}
				
				//delete pdf snd adress file with their orignal copy
				deletePdfFileAndAdressFile(fileOriginal);
		                
				// Keeps the loop from publishing MAXIMUM, which the listener treats as completion.
				// With 4 files the last step would be exactly 100 and is held back for the line
				// after the loop.
				if (cptCurrent < MAXIMUM)
				{
					setCurrent((int) cptCurrent);
				}
			}
		    
			returnCode = RC_OK;
			// Reaching MAXIMUM is the completion signal for the polling side; returnCode is set
			// just before it.
			setCurrent(MAXIMUM);
			debug("End");
			return;
		}				
		catch (InterruptedException e)
		{
			// Progress jumps to MAXIMUM so the poller finishes, and the result stays RC_ERROR.
			debug("EncryptEngine Normal InterruptedException thrown by user Cancel!");
			setCurrent(MAXIMUM);
			returnCode = RC_ERROR;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A fatal error is recorded with a null file so the three lists stay the same length;
			// forcing progress to MAXIMUM makes the poller stop.
			filesNotSent.add(null);
			errorMessages.add("Une erreur grave est survenue. L'envoi des Courriers Diff\u00e9r\u00e9 est interrompu.");
			exceptions.add(e);
			setCurrent(MAXIMUM);
			returnCode = RC_ERROR;
		}
	}	
	
	/**
	 * @param file Check if file to be send is ok (exists, etc)
	 * @return fileOk
	 */
	private boolean isFileOkForSend(File file, File fileOriginal) throws InterruptedException
	{
		//================================================
		//test file exists
		//================================================
		if (!file.exists())
		{
			// Each rejection appends one entry to all three lists and returns false; run() then
			// deletes the original and moves on.
			filesNotSent.add(file);
			errorMessages.add("Le fichier n'existe pas/plus sur le disque dur ou n'est plus accessible en lecture.");
			exceptions.add(null);
			return false;
		}
		
		//================================================
		//get addressblock
		//================================================
		File addressBlockfile = new File(fileOriginal.toString() + ".txt");					
		// Cleared first so a failed read cannot leave the previous file's address in place.
		addressBlock = null;
		try
		{
			// The address file sits beside the original, named as its full path plus ".txt", e.g.
			// "letter.pdf.txt".
			addressBlock = new FileUtil().getTextContent(addressBlockfile);
		}
		catch (Exception e)
		{
			filesNotSent.add(file);
			errorMessages.add("Impossible de récupérer le Destinataire et/ou l'Adresse.");
			exceptions.add(e);
			return false;
		}
		
		//================================================
		//check addressblock
		//================================================
		AddressBlockChecker addressBlockChecker = new AddressBlockChecker(addressBlock);
		// Content rules live in AddressBlockChecker; its error message is shown to the user
		// unchanged.
		if (!addressBlockChecker.isAddressBlockOk())
		{
			filesNotSent.add(file);
			errorMessages.add(addressBlockChecker.getErrorMessage());
			exceptions.add(null);
			return false;
		}		
			
		return true;
	}

	/**
	 * @param file
	 * @return true if file could be sent, false otherwise
	 * @throws InterruptedException
	 */
	private boolean sendFileToPrint(File file) throws InterruptedException
	{		
		// Steps run in a fixed order: optional signing, name normalization, address encoding, page
		// count and check, job id request, PDF upload, signature upload, then the final send. Any
		// failure records an entry and returns false before later steps run.
		ServerCaller serverCaller = new ServerCaller();

		String jobIdStr = "-1";

		// A ConnectionDummy is passed where the remote call expects a Connection.
		Connection connectionDummy = new ConnectionDummy();
		int pageNumbers = 0; 				
		
		//================================================
		//process signature file
		//================================================
		File pdfSignatureFile = null;
		// If signing is requested and fails, the file is rejected before anything reaches the
		// server.
		if (signPdf)
		{
			CpsFileSigner fileSigner;
			fileSigner = new CpsFileSigner(null, file);
			if (!fileSigner.isSignatureOk())
			{
				String message = fileSigner.getErrorMessage();
				filesNotSent.add(file);
				errorMessages.add(message);
				exceptions.add(null);
				return false;
			}
			pdfSignatureFile = fileSigner.getSignatureFile();
		}
		
		//================================================
		//process pdf file names
		//================================================
		String fileNameOnHost = file.getName();
		// Name for the server: spaces become underscores, then RemoveAccent is applied, e.g. "my
		// letter.pdf" becomes "my_letter.pdf" before the job id is prefixed.
		fileNameOnHost        = StringMgr.ReplaceAll(fileNameOnHost,   " ",   "_");
		fileNameOnHost        = StringMgr.RemoveAccent(fileNameOnHost);		
		
		//================================================
		//get encoded address block
		//================================================
		String encodedAddress = null;
		try
        {
			// The address is URL-encoded as UTF-8 for the call. The raw text is the fallback if
			// the encoding is refused, which a standard Java runtime never does for UTF-8.
			encodedAddress = URLEncoder.encode(addressBlock, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        	encodedAddress = addressBlock;
	        e.printStackTrace();
        }
		
		//================================================
		//get pdf file nb pages
		//================================================		
		try
		{
			// A read error from PdfTextExtractor rejects the file, with the exception text as the
			// message.
			PdfTextExtractor pdfTextExtractor = new PdfTextExtractor(file, 0);
			pageNumbers = pdfTextExtractor.getPagesNumber();
		}
		catch (IOException e)
		{
			filesNotSent.add(file);
			errorMessages.add(e.toString());
			exceptions.add(e);
			return false;
		}

		//================================================
		//check nb pages
		//================================================
		PagesNumberChecker pagesNumberChecker = new PagesNumberChecker(pageNumbers, idPrintType, idEnvelope);
		if (!pagesNumberChecker.isPagesNumberOk())
		{
			filesNotSent.add(file);
			errorMessages.add(pagesNumberChecker.getErrorMessage());
			exceptions.add(null);
			return false;			
		}
		
		//================================================
		//checks if pdf is ET 
		//================================================
		int id_auth_env_t = 0;
		// The authorization number is read from user preferences only for Enveloppe T letters;
		// otherwise 0 is sent.
		if (isEnveloppeT)
		{
			id_auth_env_t = UserPreferencesManager.getIntegerPreference("AUTH_NUMBER_ENVELOPPE_T");
		}
		else
		{
			id_auth_env_t = 0;
		}
		
		//================================================
		//get jobId from server
		//================================================
		jobIdStr = serverCaller.call( "/do/ServerCallerRecv", 
				                              "com.evsazo.server.invoke.JobCreationInvoke",
				                              "getJobIdNew",
				                               connectionDummy,
				                               ServerCaller.getLogin(),
				                               pageNumbers,
				                               signPdf,
				                               idPrintcolor,
				                               idPostage,
				                               idEnvelope,
				                               idPrintType,
				                               encodedAddress,
				                               fileNameOnHost,
				                               id_auth_env_t
				                               );
		// A successful call returning "-1" means the job was refused, going by the credit message.
		// Any other value becomes the upload-name prefix, e.g. job 42 gives "42_my_letter.pdf".
		if (serverCaller.isOperationOk()) 
		{
			if (jobIdStr.equals("-1"))
			{
				String message = "Nous sommes désolés, votre compte est insuffisamment crédité " +
						         "et le courrier ne sera pas posté.";
				
				filesNotSent.add(file);
				errorMessages.add(message);
				exceptions.add(null);
				return false;
			}
			fileNameOnHost = jobIdStr + "_" + fileNameOnHost;			
		}
		else
		{  
			// Failed call: a login error gets its own message asking the user to connect; any
			// other error is reported with its code and label.
			if (serverCaller.getErrorCode().equals("INVALID_LOGIN_OR_PASSWORD")) 
			{  
				String message = "Veuillez SVP vous connecter au serveur pour envoyer des courriers !";
				filesNotSent.add(file);
				errorMessages.add(message);
				exceptions.add(null);
				return false;
			}
			else 
			{   
				String message = "Votre courrier " + file.getName() + " n'a pas pu être posté." +
						         "Raison : " + serverCaller.getErrorCode() + " " + serverCaller.getErrorLabel();
				filesNotSent.add(file);
				errorMessages.add(message);
				exceptions.add(null);
				return false;
			}
		}
		
		//================================================
		//send file to server via http
		//================================================
		// The PDF is uploaded under the job-prefixed name so the server can tie it to the job.
		serverCaller.httpsUploadFile("/do/ServerFileUpload", file, fileNameOnHost);
		if (!serverCaller.isOperationOk())
		{
			String message = "Votre courrier " + file.getName() + " n'a pas pu être posté." +
			                 "Raison : " + serverCaller.getErrorCode() + " " + serverCaller.getErrorLabel(); 
			
			filesNotSent.add(file);
			errorMessages.add(message);
			exceptions.add(null);
			return false;
		}
		
		//================================================
		//send signature file to server via http
		//================================================
		if (signPdf && (pdfSignatureFile != null))
		{
			// The signature file name gets the same normalization and job-id prefix as the PDF.
			String signatureFileNameOnHost = pdfSignatureFile.getName();
			signatureFileNameOnHost = StringMgr.ReplaceAll(signatureFileNameOnHost,   " ",   "_");
			signatureFileNameOnHost = StringMgr.RemoveAccent(signatureFileNameOnHost);
			signatureFileNameOnHost = jobIdStr + "_" + signatureFileNameOnHost;
			
			serverCaller.httpsUploadFile("/do/ServerFileUpload", pdfSignatureFile, signatureFileNameOnHost);
			if (!serverCaller.isOperationOk())
			{
				String message = "La signature numérique de votre courrier " + file.getName() + " n'a pas pu être posté." +
		                         "Raison : " + serverCaller.getErrorCode() + " " + serverCaller.getErrorLabel();
				
				filesNotSent.add(file);
				errorMessages.add(message);
				exceptions.add(null);
				return false;
			}			
		}

		int jobId = -1;
		try
		{
			// The job id string is turned into the int that the final call needs, only after both
			// uploads succeed.
			jobId  = Integer.parseInt(jobIdStr);
		}
		catch (NumberFormatException e)
		{ 
			e.printStackTrace();
			return false;
		}
		
		//================================================
		//send letter to printer
		//================================================							
		serverCaller.call("/do/ServerCallerRecv",
                "com.evsazo.server.invoke.LetterPosterInvoke",
                "sendLetterToMaileva",
                jobId
                );
		if (!serverCaller.isOperationOk())
		{
			String message = "Votre courrier " + file.getName() + " n'a pas pu être posté." +
			                 "Raison : " + serverCaller.getErrorCode() + " " + serverCaller.getErrorLabel();
			filesNotSent.add(file);
			errorMessages.add(message);
			exceptions.add(null);
			return false;
		}
		
		return true;
	}	
	
	/**
	 * Deletes the pdf file and its address block file.
	 * @param file
	 */
	private void deletePdfFileAndAdressFile(File file)
	{
		// Deletes the original PDF, then its ".txt" address file. Each delete has its own try, so
		// a failure on the first still lets the second run; errors are only printed.
		try
		{
			if (file.exists())
			{
				FileUtils.forceDelete(file);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			File addressBlockfile = new File(file.toString() + ".txt");
			if (addressBlockfile.exists())
			{
				FileUtils.forceDelete(addressBlockfile);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Polled from another thread while run() is active; values range from 0 to getMaximum().
	 */
	public int getCurrent() 
	{
		return current;
	}

	public void setCurrent(int current) 
	{
		this.current = current;
	}
	
	public String getNote() 
	{
		return note;
	}

	public void setNote(String note) 
	{
		this.note = note;
	}

	public int getMaximum() 
	{
		return MAXIMUM;
	}

	public int getReturnCode() 
	{
		return returnCode;
	}

	/**
	 * Returns the live list rather than a copy, so failures added later appear in it.
	 */
	public List<File> getFilesNotSent() 
	{
		return filesNotSent;
	}
	
	public List<String> getErrorMessages() 
	{
		return errorMessages;
	}

	public List<Exception> getExceptions() 
	{
		return exceptions;
	}

	private void debug(String s)
	{
		if (DEBUG)
		{
			System.out.println(s);
		}
	}
	
}
