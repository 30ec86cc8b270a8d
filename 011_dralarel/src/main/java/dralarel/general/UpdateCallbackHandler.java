/*
 * Handles the answer from the add-field dialog that CustomFieldList.editFields opens. A cancelled
 * dialog (-1) or a selection index of -1 passes the response straight to the task. Otherwise a new
 * posting for the chosen name is created and opened for editing, and UpdateResultHandler appends
 * it to the list only when the edit returns status 2.
 */
package dralarel.general;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.Task;

//==========================================================================================

/**
 * Special callback class to handle the response to choosing a field to add to the individual record.
 * 
 * 
 */
class UpdateCallbackHandler implements DialogListener
{
	private Task task;
    private Option attributeRegistry;
    private CustomFieldList outer;
    
	UpdateCallbackHandler(CustomFieldList list, Option attributeRegistry, Task task)
	{
		super();
		outer = list;
		this.task = task;
		this.attributeRegistry = attributeRegistry;
	}

	@Override
	public void onResult(int response, Dialog source)
    {
        if (response != -1)
        {
            //add a new field to the fields table
            String fieldName = source.getText(0);
            if (source.getInt(0) == -1)
                task.run(response);
            else
            {
            	// createItem finds the chosen text with findRequired in registry index 1, while
            	// the dialog choices were built from each attribute's displayName.
            	Posting posting = outer.createItem(fieldName, attributeRegistry);
            	UpdateResultHandler updateResultHandler = new UpdateResultHandler(outer, task, posting);
            	posting.edit(updateResultHandler, source.getWindow());
            }
        }
        else
            task.run(response);
    }
}
//==========================================================================================
