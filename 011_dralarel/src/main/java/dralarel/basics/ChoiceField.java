package dralarel.basics;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * A choice of texts, the given width in pixels; a change sends the request with the text chosen
 * to the target, when there is one.
 */
public class ChoiceField extends JComboBox<String> {
	private static final long serialVersionUID = 1L;

	public ChoiceField(String[] values, int width, final ActionTarget target, final int request) {
		super(values);
		setPreferredSize(new Dimension(width, getPreferredSize().height));
		if (target != null)
			addActionListener(e -> target.dispatch(request, (String) getSelectedItem(), this, null));
	}

	/** The index of the text chosen, -1 for none. */
	public int getSelection() {
		return getSelectedIndex();
	}
}
