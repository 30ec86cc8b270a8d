package dralarel.basics;

/**
 * Receives the result of a file chooser: 0 when a file was chosen, else the chooser's option.
 */
public interface ChooserCallback {
	void onFileChosen(int result, FileChooserDialog chooser);
}
