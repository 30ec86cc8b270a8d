package dralarel.basics;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * A one-line text entry.
 */
public class TextEntry extends JTextField {
	private static final long serialVersionUID = 1L;

	public TextEntry() {
	}

	public TextEntry(String text) {
		super(text);
	}

	/** Sets the width in pixels. */
	public void setFieldWidth(int width) {
		Dimension size = new Dimension(width, getPreferredSize().height);
		setPreferredSize(size);
		setMinimumSize(size);
	}

	/** The text entered, trimmed; null when there is none. */
	public String getEntry() {
		String text = getText().trim();
		return text.isEmpty() ? null : text;
	}
}
