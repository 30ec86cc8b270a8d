package dralarel.basics;

/**
 * An error message about the input of a dialog: once it is closed the dialog shows again for the
 * input to be corrected, or, without a dialog, the listener is told -1.
 */
public class ErrorDialog extends MessageDialog {
	public ErrorDialog(final Dialog source, final DialogListener listener, String message) {
		super("OK", null, Messages.get(Messages.ERROR_DIALOG_KIND), message, new DialogListener() {
			@Override
			public void onResult(int result, Dialog dialog) {
				if (source != null)
					source.show();
				else if (listener != null)
					listener.onResult(-1, dialog);
			}
		}, null);
	}
}
