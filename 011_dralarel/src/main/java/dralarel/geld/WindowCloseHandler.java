/*
 * Routes the window's close button to confirmClose(true), so pending edits are checked before the
 * close is dispatched.
 */
package dralarel.geld;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Window close listener for transaction detail window.
 * 
 */

class WindowCloseHandler extends WindowAdapter
{	final TransactionDetailWindow window;

WindowCloseHandler(TransactionDetailWindow window)
{	super();
	this.window = window;
}

@Override
public void windowClosing(WindowEvent event)
{
	window.confirmClose(true);
}
}
