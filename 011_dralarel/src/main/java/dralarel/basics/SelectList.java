package dralarel.basics;

import java.util.Vector;

import javax.swing.JList;

/**
 * A list of entries of which several may be selected.
 */
public class SelectList extends JList<Object> {
	private static final long serialVersionUID = 1L;

	public SelectList(Vector<?> items) {
		super(items);
		setVisibleRowCount(Math.min(Math.max(items.size(), 3), 10));
	}

	/** Selects the entry with the given text as well. */
	public void select(String item) {
		for (int i = 0; i < getModel().getSize(); i++)
			if (getModel().getElementAt(i).toString().equals(item))
				addSelectionInterval(i, i);
	}

	/** For each entry whether it is selected. */
	public boolean[] getSelectedItems() {
		boolean[] selected = new boolean[getModel().getSize()];
		for (int i = 0; i < selected.length; i++)
			selected[i] = isSelectedIndex(i);
		return selected;
	}
}
