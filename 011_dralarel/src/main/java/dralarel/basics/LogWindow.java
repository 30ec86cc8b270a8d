/*
 * Builds its window in the constructor, sized to a 25 by 80 read-only text area and shown at once;
 * append adds each line, adding a newline if it has none.
 */
package dralarel.basics;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window that shows log lines as they come.
 */
public class LogWindow extends JFrame {
	private static final long serialVersionUID = 1L;
	private final JTextArea text = new JTextArea(25, 80);

	public LogWindow(String title) {
		super(title);
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text));
		pack();
		setVisible(true);
	}

	public void append(String line) {
		text.append(line.endsWith("\n") ? line : line + "\n");
	}
}
