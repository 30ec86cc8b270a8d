/*
 * Polls a DownloaderEngine once per construction and copies its note and progress into a
 * ProgressMonitor, keeping the window disabled under a wait cursor meanwhile. When progress
 * reaches the engine maximum or the user cancels, it stops the Timer, closes the dialog,
 * interrupts the engine and re-enables the window. A return code of 1 then launches the downloaded
 * file and exits the JVM; otherwise any error message and exception are shown.
 */
package com.evsazo.client.engines;

import com.selroto.utilx.http.DownloaderEngine;
import com.evsazo.client.util.JOptionPaneCustom;

import java.awt.Cursor;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

/**
 * Follows the progression of a DownloaderEngine and launches the downloaded
 * installer when the download succeeded.
 */
public class DownloaderEngineListener {

	public static final String CR_LF = System.getProperty("line.separator");

	public DownloaderEngineListener(DownloaderEngine downloaderEngine,
			Timer downloaderEngineMonitor, ProgressMonitor progressDialog, Window jframe) {

		if (jframe != null) {
			jframe.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
			jframe.setEnabled(false);
		}

		// All engine values are read once here, so this call decides on one snapshot even if the
		// engine changes them afterwards.
		int current = downloaderEngine.getCurrent();
		String note = downloaderEngine.getNote();
		int returnCode = downloaderEngine.getReturnCode();
		String errorMessage = downloaderEngine.getErrorMessage();
		Exception exception = downloaderEngine.getException();

		progressDialog.setNote(note);
		progressDialog.setProgress(current);

		boolean isTaskCanceled = false;

		if (progressDialog.isCanceled()) {
			isTaskCanceled = true;
		}

		// Reaching the maximum is the only completion signal besides a cancel, so an engine that
		// fails must still report the maximum or polling never stops.
		if (current >= DownloaderEngine.getMAXIMUM_PROGRESS() || isTaskCanceled) {

			int convertionCode = 0;
			downloaderEngineMonitor.stop();
			progressDialog.close();

			downloaderEngine.interrupt();

			if (jframe != null) {
				jframe.setEnabled(true);
				jframe.setCursor(Cursor.getDefaultCursor());
			}

			if (returnCode == 1) {

				String message = "Le programme d'installation de Simplify Post va être lancé. (Simplify Post va être arrêté.)";
				JOptionPane.showMessageDialog(jframe, message);

				// Launch the downloaded installer and stop this program
				String programName = downloaderEngine.getFile().toString();
				try {
					// exec only starts the process; exit(0) then ends this JVM without waiting for
					// it.
					Runtime.getRuntime().exec(new String[] {programName});
					System.out.println("Before exit");
					System.exit(0);
				}
				catch (Exception e) {
					String errorMessageNormal = "L'installeur de Simplify Post n'est pas accessible/trouvé : ";
					errorMessageNormal += programName;

					errorMessageNormal += CR_LF;
					errorMessageNormal += "Veuillez SVP réinstaller Simplify Post.";

					JOptionPane.showMessageDialog(null, errorMessageNormal);
					// Returning leaves the program running, with the window already re-enabled.
					return;
				}



			} else {

				if (errorMessage != null) {
					JOptionPane.showMessageDialog(jframe, errorMessage);
				}

				if (exception != null) {
					JOptionPaneCustom.showException(jframe, exception);
				}

			}

		} // end if

	} // end ()

}
