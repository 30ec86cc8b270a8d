package dralarel.basics;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A scrolling list of texts of which several may be selected.
 */
public class SelectList extends JScrollPane {
	private static final long serialVersionUID = 1L;
	private final JList<String> list;

	/** The list of the values, the given size in pixels; the task runs with the index chosen. */
	public SelectList(String[] values, int width, final Task onSelect, int height) {
		list = new JList<String>(values);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		if (onSelect != null)
			list.addListSelectionListener(e -> {
				if (!e.getValueIsAdjusting())
					onSelect.run(list.getSelectedIndex());
			});
		setViewportView(list);
		setPreferredSize(new Dimension(width, height));
	}

	public SelectList(Vector<?> values) {
		this(toTexts(values), 300, null, 120);
	}

	private static String[] toTexts(Vector<?> values) {
		String[] texts = new String[values.size()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = String.valueOf(values.get(i));
		return texts;
	}

	/** Selects the entry with the text. */
	public void select(String text) {
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (list.getModel().getElementAt(i).equals(text))
				list.addSelectionInterval(i, i);
	}

	/** One flag for each entry, set when it is selected. */
	public boolean[] getSelectedItems() {
		boolean[] selected = new boolean[list.getModel().getSize()];
		for (int i = 0; i < selected.length; i++)
			selected[i] = list.isSelectedIndex(i);
		return selected;
	}
}
