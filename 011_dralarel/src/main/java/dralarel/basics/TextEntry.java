package dralarel.basics;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * A one-line text entry.
 */
public class TextEntry extends JTextField {
	private static final long serialVersionUID = 1L;
	private int decimals = 2;

	public TextEntry() {
	}

	public TextEntry(String text) {
		super(text);
	}

	/** An entry for an amount kept in units of the smallest coin, shown with the given decimals. */
	public TextEntry(long amount, int decimals) {
		this.decimals = decimals;
		setAmount(amount);
	}

	public void setAmount(long amount) {
		setText(Formats.formatAmount(amount, decimals));
	}

	/** The amount entered in units of the smallest coin; 0 when the entry is empty or no number. */
	public int getAmount() {
		return Formats.parseAmount(getText(), decimals);
	}

	/** The task runs, with this entry as its user data, when the entry is confirmed or left. */
	public void setEditor(final Task task) {
		task.setUserData(this);
		addActionListener(e -> task.run(0));
		setFocusTask(task);
	}

	/** The task runs, with this entry as its user data and the key code, after each key. */
	public void setKeyTask(final Task task) {
		task.setUserData(this);
		addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyReleased(java.awt.event.KeyEvent e) {
				task.run(e.getKeyCode());
			}
		});
	}

	/** The task runs, with this entry as its user data, when the entry loses the focus. */
	public void setFocusTask(final Task task) {
		task.setUserData(this);
		addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				task.run(0);
			}
		});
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
