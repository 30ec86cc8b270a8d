package dralarel.basics;

import javax.swing.JComboBox;

/**
 * A combo box over the items of a SortedIndexList.
 */
public class ObjectComboBox extends JComboBox<Object> {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	public ObjectComboBox(ObjectComboBoxModel<?> model) {
		super(model);
	}
}
