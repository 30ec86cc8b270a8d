/*
 * Forwards approve and cancel from a Swing file chooser to the owning FileChooserDialog's
 * onResult, which checks the selection, disposes the dialog and reports it; dialogs created here
 * cannot be resized.
 */
package dralarel.basics;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
* This class creates a dialog for file chose
*
*/

class InnerFileChooser extends JFileChooser {

final FileChooserDialog owner;

InnerFileChooser (FileChooserDialog parent) {
	super ();
	owner = parent;
}

@Override
public JDialog createDialog (Component parent) {
	JDialog dialog  = super.createDialog (parent);
	dialog.setResizable (false);
	return dialog;
}

@Override	
public void approveSelection () {
	// The superclass method is not called, so when onResult rejects an unreadable selection it
	// returns before disposing and the dialog stays open.
	owner.onResult (JFileChooser.APPROVE_OPTION,null);
}

@Override
public void cancelSelection () {
	// -1 marks a canceled selection
	owner.onResult (-1,null);
}
	
}
