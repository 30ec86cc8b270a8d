package dralarel.basics;

/**
 * Receives the result of a dialog: the index of the button pressed, or -1 when the dialog was
 * closed without one.
 */
public interface DialogListener {
	void onResult(int result, Dialog dialog);
}
