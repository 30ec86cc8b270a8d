package dralarel.geld;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Instances of this class receive the window closing event of the currency
 * window and pass it on to the window.
 * 
 */
class CloseWindowListener extends WindowAdapter
{
	final CurrencyFrame frame;
	
	/**
	 * Creates a new window adapter for the given window.
	 */
	
	CloseWindowListener(CurrencyFrame aFrame)
	{
		frame = aFrame;
	}

	/**
	 * This method is called when the window is about to be closed. It asks the
	 * window to close.
	 */
	
	public void windowClosing(WindowEvent evt)
	{
		// The frame is not disposed here; closeWindow sends the request to the session instead.
		frame.closeWindow();
	}
}
