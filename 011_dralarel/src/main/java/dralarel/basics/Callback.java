package dralarel.basics;

import javax.swing.JFrame;

/**
 * The window context that dialogs and messages are shown over.
 */
public class Callback {
	private final JFrame frame;

	public Callback(JFrame frame) {
		this.frame = frame;
	}

	public JFrame getFrame() {
		return frame;
	}
}
