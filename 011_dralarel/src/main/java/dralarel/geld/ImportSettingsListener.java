/*
 * Copies the choices from the import settings dialog into the TransactionImporter and then reports
 * a result code to the callback task. The dialog field indexes depend on csvMode. One layout gives
 * date format, truncation, decimal comma and encoding, and also mirrors these into the importer
 * session. The other layout adds separator, quote character and start line.
 */
package dralarel.geld;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.ErrorDialog;
import dralarel.basics.Task;

/*******************************************************************************
 * The ImportSettingsListener listens to the dialog where a user can choose
 * settings for importing data from a text file. It stores the chosen settings
 * in the importer and reports the result to the callback.
 ******************************************************************************/
class ImportSettingsListener implements DialogListener {
	private Task callback;

	private boolean csvMode = false;

	final TransactionImporter owner;
	
	ImportSettingsListener(TransactionImporter importer, Task callback,
			boolean csvMode) {
		this.owner = importer;
		this.csvMode = false;
		this.callback = callback;
		this.csvMode = csvMode;
	}

	/**
	 * Passes -1 through unchanged. Any other button yields 0, or 1 when the non-csv branch changed
	 * the encoding.
	 */
	@Override
	public void onResult(int btnId, Dialog dialog) {
		int result = btnId;
		if (btnId != -1) {
			result = 0;
			if (csvMode) {
				owner.dateFormatPattern = owner.dateFormats[dialog
						.getInt(0)];
				// When checked, the pattern is cut to its first 8 characters. The same rule
				// applies in the other branch.
				if (dialog.isChecked(1)) {
					owner.dateFormatPattern = owner.dateFormatPattern
							.substring(0, 8);
				}
				owner.decimalComma = dialog.getInt(
						2) == 1;
				owner.encoding = owner.encodings[dialog
						.getInt(3)];
				owner.session.dateFormat = owner.dateFormatPattern;
				owner.session.active = owner.decimalComma;
				owner.session.encoding = owner.encoding;
				// Sort key 0 and 2 decimals are fixed here rather than read from the dialog.
				owner.session.sortKey = 0;
				owner.session.decimals = 2;
			} else {
				owner.separator = owner.separators[dialog
						.getInt(0)];
				owner.quoteChar = owner.quoteChoices[dialog
						.getInt(1)];
				owner.dateFormatPattern = owner.dateFormats[dialog
						.getInt(2)];
				if (dialog.isChecked(3)) {
					owner.dateFormatPattern = owner.dateFormatPattern
							.substring(0, 8);
				}
				owner.decimalComma = dialog.getInt(
						4) == 1;
				owner.startLine = dialog.getInt(5);
				String newEncoding = owner.encodings[dialog
						.getInt(6)];
				// A changed encoding is signalled with result 1 so the caller can react to it.
				if (!owner.encoding.equals(newEncoding)) {
					owner.encoding = newEncoding;
					result = 1;
				}
				// Example: with the decimal comma chosen and "," as separator, an error dialog
				// shows ",". The method then returns without running the callback, so the settings
				// stay applied but nothing is reported.
				if ((owner.decimalComma && owner.separator.equals(",")) ||
					(!owner.decimalComma && owner.separator.equals("."))) {
					String[] msg = new String[] {
							"The csv field separator cannot be the same (%1) as the decimal separator.",
							"Das csv Feldtrenzeichen (%1) darf nicht das selbe wie das Dezimaltrennzeichen sein." };

					// Report error and return
					new ErrorDialog(dialog, this, MessageBundle.get(msg,
							owner.decimalComma ? "," : "."));
					return;
				}
			}
		}
		callback.run(result);
	}
}
