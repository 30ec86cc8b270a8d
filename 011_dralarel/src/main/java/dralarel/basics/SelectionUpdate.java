package dralarel.basics;

/**
 * Instances of this class complete an update of a combo box model. If the
 * update succeeded, the new entry is announced to the model and selected.
 * Otherwise, the selection of the combo box is reset.
 *
 */

class SelectionUpdate extends Task
{
	/**
	 * The combo box that represents the object list in the GUI.
	 */
	ObjectComboBox combo;

	/**
	 * The model to apply the update to.
	 */
	final ObjectComboBoxModel model;

	/**
	 * Creates a new task object for the given combo box model and combo box.
	 */
	
	SelectionUpdate(ObjectComboBoxModel aModel, ObjectComboBox aCombo)
	{
		model = aModel;
		combo = aCombo;
	}

	/**
	 * Performs the actual update on completion of an asynchronous operation.
	 */
	public void run(int actionResult)
	{
		// -1 marks a failed operation; any other result counts as success.
		if(actionResult != -1)
		{
			// Announce the new entry and select it
			model.fireIntervalAdded(this, 2, 2);
			Task task = this;
			// The user data must be the ListItem that was added; its label becomes the selection.
			String name = model.label((ListItem) task.getUserData());
			model.setSelectedItem(name);
		}
		else
		{
			// select the second entry if there is one, else the first
			if(model.getSize() > 1)
				combo.setSelectedIndex(1);
			else
				combo.setSelectedIndex(0);
		}
	}
}
