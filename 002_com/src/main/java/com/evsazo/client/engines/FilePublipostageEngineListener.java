/*
 * Polls a PublipostageEngine once per construction, copying its note and progress into a
 * ProgressMonitor and keeping the window disabled, not always-on-top, under a wait cursor. Once
 * progress reaches getMaximum() or the user cancels, it stops the Timer, closes the dialog,
 * interrupts the engine and hides the window. A return code of 1 opens the send dialog; otherwise
 * a cancel clears the depot directory, any error is shown, and the window is made visible again.
 */
package com.evsazo.client.engines;

import com.evsazo.client.DialogSendPublipostageFiles;
import com.evsazo.client.util.DepotDirectoryDeleter;

import java.awt.Cursor;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

/**
 * Follows the progression of a PublipostageEngine and opens the send dialog
 * when the files are ready.
 */
public class FilePublipostageEngineListener {

	public static final String CR_LF = System.getProperty("line.separator");

	public FilePublipostageEngineListener(PublipostageEngine publipostageEngine, Timer filePubliposterEngineMonitor,
			ProgressMonitor progressDialog, Window window) {

		if (window != null) {
			window.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
			window.setAlwaysOnTop(false);
			window.setEnabled(false);
		}

		int current = publipostageEngine.getCurrent();
		String note = publipostageEngine.getNote();

		System.out.println();
		System.out.println(current);
		System.out.println(note);

		int returnCode = publipostageEngine.getReturnCode();
		String errorMessage = publipostageEngine.getErrorMessage();
		Exception exception = publipostageEngine.getException();

		progressDialog.setNote(note);
		progressDialog.setProgress(current);

		boolean isTaskCanceled = false;

		if (progressDialog.isCanceled()) {
			isTaskCanceled = true;
		}

		// An engine that fails must still set its progress to the maximum; otherwise only a cancel
		// stops the polling.
		if (current >= publipostageEngine.getMaximum() || isTaskCanceled) {

			filePubliposterEngineMonitor.stop();
			progressDialog.close();

			((Thread) publipostageEngine).interrupt();

			if (window != null) {
				window.setCursor(Cursor.getDefaultCursor());
				window.setEnabled(true);
				window.setVisible(false);
			}

			if (returnCode == 1) {

				// Open the DialogSendPublipostageFiles!
				new DialogSendPublipostageFiles(window);

			} else {

				if (isTaskCanceled) {

					JOptionPane
					.showMessageDialog(window,
							"Vous avez interrompu le traitement. Aucun courrier ne sera posté");

					// Clean up the depot directory
					DepotDirectoryDeleter.delete();
				}

				if (errorMessage != null) {

					// The exception text is appended only when an error message exists; an
					// exception without a message is never shown.
					if (exception != null) {

						errorMessage += CR_LF;
						errorMessage += "Exception : " + exception.toString();

					}

					JOptionPane.showMessageDialog(window, errorMessage);


				}

				if (window != null) {
					window.setVisible(true);
				}

			}

		} // end if

	} // end ()

}
