/*
 * Polls a FileSenderEngine once per construction, doing all its work in the constructor. It
 * disables the parent window, copies the engine's note and progress into the ProgressMonitor and
 * checks for cancel. Once progress reaches the engine's maximum or the user cancels, it stops the
 * given Timer, closes the dialog and interrupts the engine. It then restores and hides the parent,
 * shows any failures, deletes the depot directory and clears the running flag.
 */
package com.evsazo.client.engines;

import com.evsazo.client.DialogSendGroupedFilesStep1;
import com.evsazo.client.PostSendStatusDisplayer;
import com.evsazo.client.util.DepotDirectoryDeleter;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class FileSenderEngineListener
{	
	public static final String CR_LF = System.getProperty("line.separator"); 
	
	public FileSenderEngineListener(FileSenderEngine fileSenderEngine, Timer fileSenderEngineMonitor, ProgressMonitor progressDialog, Window parent)
	{
		if (parent!= null)
		{
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			parent.setAlwaysOnTop(false);
			parent.setEnabled(false);
		}
		
		int current = fileSenderEngine.getCurrent();
		String note = fileSenderEngine.getNote();
		int returnCode = fileSenderEngine.getReturnCode();
		List<File> filesNotSent = fileSenderEngine.getFilesNotSent();
		List<String> errorMessages = fileSenderEngine.getErrorMessages();
		List<Exception> exceptions = fileSenderEngine.getExceptions();
		
		progressDialog.setNote(note);
		progressDialog.setProgress(current);
		
		boolean isTaskCanceled = false;
		if (progressDialog.isCanceled()) 
		{
			isTaskCanceled = true;
		}
		
		// Interrupting the engine here makes a cancel stop it before its next file.
		if ((current >= fileSenderEngine.getMaximum()) || isTaskCanceled)
		{
			fileSenderEngineMonitor.stop();
			progressDialog.close();
			fileSenderEngine.interrupt();
			
			if (parent!= null)
			{				
				parent.setCursor(Cursor.getDefaultCursor());
				parent.setEnabled(true);
				parent.setVisible(false);
			}
			
			System.out.println("Before last message!");
			System.out.println("filesNotSent.isEmpty(): " + filesNotSent.isEmpty());
			System.out.println("returnCode            : " + returnCode);
			
			// The failure report is skipped on cancel; a notice that some letters will still be
			// posted is shown instead.
			if (!filesNotSent.isEmpty() && !isTaskCanceled)
			{
				new PostSendStatusDisplayer(parent, filesNotSent, errorMessages, exceptions);
			}
			
			DepotDirectoryDeleter.delete();
			
			DialogSendGroupedFilesStep1.setIsRunning(false);
			
			if (isTaskCanceled)
			{
				JOptionPane.showMessageDialog(parent, "Vous avez interrompu le traitement. Certains courriers seront postés.");
			}
		}
	}
}
