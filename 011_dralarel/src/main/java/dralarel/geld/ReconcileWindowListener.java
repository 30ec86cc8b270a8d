package dralarel.geld;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*******************************************************************************
 * The ReconcileWindowListener detects a user wanting to close the reconcile
 * window using the button offered by the window's title bar.
 ******************************************************************************/
class ReconcileWindowListener extends WindowAdapter {
	final ReconcileFrame owner;

	/**
	 * The constructor links the listener to the frame it controls.
	 * 
	 * @param frame
	 *            The frame whose close events are handled
	 */
	ReconcileWindowListener(ReconcileFrame frame) {	
		super();
		this.owner = frame;
	}

	/**
	 * Cancels the reconciliation when the window is being closed.
	 * 
	 * @param e
	 *            WindowEvent The window event that triggered the listener call
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		owner.cancel();
	}
}
