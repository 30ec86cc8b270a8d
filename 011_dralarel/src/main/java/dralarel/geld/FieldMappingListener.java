/*
 * Handles the result of the field-meaning dialog: unless the action is -1, the dialog's first
 * value becomes the mapping of the importer column at columnIndex, and the action is always passed
 * on to the parent task.
 */
package dralarel.geld;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.Task;

class FieldMappingListener implements DialogListener
{
	private Task parent;
	private int columnIndex;
	
	final TransactionImporter importer;
	
	FieldMappingListener(TransactionImporter base, Task parent, int index)
	{
		this.importer = base;
		this.parent = parent;
		columnIndex = index;
	}
	
	@Override
	public void onResult(int action, Dialog d)
	{
		// store the chosen meaning unless the dialog was cancelled (-1)
		if(action != -1)
		{
			int choice = d.getInt(0);
			importer.columns.get(columnIndex).mapping = choice;
		}
		parent.run(action);
	}
}
