package dralarel.basics;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
* File chooser dialog
*
*/

public class FileChooserDialog {

private Diagnostics logger = new Diagnostics ("KFileChooser");
private InnerFileChooser chooser;
private int dialogType = 0;
private boolean directoriesOnly = false;
private File selected = null;
private File [] selectedFiles = null;

private ChooserCallback callback;
private Callback errorListener;
private JDialog dialog;
/**
* Provides a file chooser dialog.
* <p>
* This dialog is initiated with on of the available dialog types.
* The start directory can be supplied (or null) and defaults to
* the current directory in that case. The selection mode can be
* set to files only or directories only.
* <p>
* The selection result will be reported to a callback, which needs
* to be provided on construction.
*
* @param title Dialog title
* @param dir Directory, use null for default (project) directory
* @param DirectoriesOnly Selection of directories only
* @param type Dialog type (0: open, 1: save, 2: multiple files selection)
* @param c Callback to receive dialog result
* @param l Callback used for error messages
*/
public FileChooserDialog (String title,String dir,boolean DirectoriesOnly,int type,ChooserCallback c,Callback l) {
	callback = c;
	dialogType = type;
	directoriesOnly = DirectoriesOnly;
	errorListener = l;
	chooser = new InnerFileChooser (this);
	if (title != null) chooser.setDialogTitle (title);
	if (dir != null) {
		File currDir = new File (dir);
		chooser.setCurrentDirectory (currDir);
	}
	if (directoriesOnly) {
		chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
		// this overwrites the file selection
		String filename = chooser.getCurrentDirectory().getName();
		chooser.changeToParentDirectory();
		File newfile = new File (filename);
		chooser.setSelectedFile (newfile);
		chooser.setApproveButtonText (Messages.get (Messages.SELECT_DIRECTORY));
	}
	else chooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
	// Type 2 is forced to an open dialog with multiple selection; any type other than 1 or 2
	// behaves like 0.
	if (type == 2) {
		chooser.setMultiSelectionEnabled (true);
		chooser.setDialogType (JFileChooser.OPEN_DIALOG);
	}
	else if (type == 1) chooser.setDialogType (JFileChooser.SAVE_DIALOG);
	else chooser.setDialogType (JFileChooser.OPEN_DIALOG);
	
}

/**
* Set selected path/file name.
* <p>
* Must be done before calling 'show' method.
*
* @param path File (including path) to be selected by default
*/
public void setSelectedPath (String path) {
	File file = new File (path);
	chooser.setSelectedFile (file);
}

/**
* Set file name filter.
*
* @param description Filter description
* @param extensions File name extensions
*/
public void setFilter (String description,String... extensions) {
	FileNameExtensionFilter filer = new FileNameExtensionFilter (description,extensions);
	chooser.setFileFilter (filer);
}

/**
* Set description.
* <p>
* Currently without effect.
*/
public void setDescription (String text) {

}

/**
* Show the file chooser dialog.
* 
*/
public void show () {
	// The error listener must not be null here, since it supplies the parent component.
	dialog = chooser.createDialog (errorListener.getFrame());
	dialog.setVisible (true);
}

/**
* Internal callback from file choose dialog.
* 
* @param option Button option (-1: cancel)
* @param dialog chooser dialog
*/
void onResult (int option,Dialog dialog) {
	// On a rejected selection the method returns before dispose, so the dialog stays open and the
	// user can choose again.
	if (option != -1) {
		if (dialogType == 2) {
			selectedFiles = chooser.getSelectedFiles();
			// All files must be readable; one unreadable file rejects the whole selection.
			for (int i = 0; i < selectedFiles.length; i++) {
				if (!selectedFiles [i].canRead()) {
					MessageDialog m = new MessageDialog (Messages.get(Messages.ERROR_DIALOG_KIND),null,
									Messages.get (Messages.SELECTION_ERROR_TITLE),
									Messages.get (Messages.FILE_NOT_READABLE,selectedFiles[i].toString()),null,errorListener);
					selected = null;
					return;
				}
			}
		}
		else { // only one file/directory requested
			selected = chooser.getSelectedFile();
			if (dialogType == 0) {
				if (!selected.canRead()) {
					MessageDialog m = new MessageDialog (Messages.get(Messages.ERROR_DIALOG_KIND),null,
									Messages.get (Messages.SELECTION_ERROR_TITLE),
									Messages.get (Messages.FILE_NOT_READABLE,selected.toString()),null,errorListener);
					selected = null;
					return;
				}
			}
			else if (directoriesOnly) {
				if (!selected.isDirectory ()) {
					MessageDialog m = new MessageDialog (Messages.get(Messages.ERROR_DIALOG_KIND),null,
									Messages.get (Messages.SELECTION_ERROR_TITLE),
									Messages.get (Messages.NOT_A_DIRECTORY,selected.toString()),null,errorListener);
					selected = null;
					return;
				}
			}
		}
	}
	this.dialog.dispose();
	callback.onFileChosen (option,this);
}

/**
* Return selected file, if this is not a 'select multiple' request.
* <p>
* If no file is selected, the program is aborted.
*
* @return file selection result
*/
public File getSelected () {
	// Multi-selection results are kept in selectedFiles, so in type 2 this aborts unless selected
	// was set earlier.
	if (selected == null) logger.abort ("Illegal access to file selection");
	return selected;
}

/**
* Return the selected files of a 'select multiple' request.
*
* @return file selection result
*/
public File [] getSelectedFiles () {
	return selectedFiles;
}
}
