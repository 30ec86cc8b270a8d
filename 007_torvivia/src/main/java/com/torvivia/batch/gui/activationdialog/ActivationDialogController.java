/*
 * Asks for a licence code and passes it to the licence. show() blocks in a text input dialog and
 * ignores a cancelled or blank entry. It passes the trimmed code to license.activate and reports
 * an IOException in an error alert. It returns true only when activate returns normally.
 */
package com.torvivia.batch.gui.activationdialog;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.TextInputDialog;

import unnamed.License;

/**
 * Asks for a licence code and has the licence server activate it.
 */
public class ActivationDialogController {

	/**
	 * @return true when the server activated the code
	 */
	public static boolean show(License license) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.torvivia.batch.gui.i18n.Bundle");
		TextInputDialog dialog = new TextInputDialog();
		dialog.setTitle(bundle.getString("activation.title"));
		dialog.setHeaderText(bundle.getString("activation.header"));
		dialog.setContentText(bundle.getString("activation.code"));
		// showAndWait blocks until the dialog closes; it returns an empty Optional when the user
		// cancels.
		Optional<String> code = dialog.showAndWait();
		// Codes made only of blanks are rejected here without calling the licence.
		if (!code.isPresent() || code.get().trim().isEmpty()) {
			return false;
		}
		try {
			// Exceptions other than IOException are not caught here and reach the caller.
			license.activate(code.get().trim());
			return true;
		} catch (IOException e) {
			Alert alert = new Alert(AlertType.ERROR, MessageFormat.format(bundle.getString("activation.refused"), e.getMessage()));
			alert.setTitle(bundle.getString("activation.title"));
			// With no header, the alert shows only the formatted refusal message.
			alert.setHeaderText(null);
			alert.showAndWait();
			return false;
		}
	}
}
