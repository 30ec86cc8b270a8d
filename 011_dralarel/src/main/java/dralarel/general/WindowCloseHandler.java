package dralarel.general;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * An event listener to catch a close window request.
 */

class WindowCloseHandler extends WindowAdapter {

	final InfoWindow owner;

	WindowCloseHandler(InfoWindow object) {
		owner = object;
	}
	@Override
	public void windowClosing(WindowEvent e) {
		// Closing goes through the host command, so the window closes only if the host acts on it.
		owner.requestClose();
	}
}
