package dralarel.general;

import dralarel.basics.Task;

/**
 * Adds the new field to the list once the update is confirmed
 *
 */
class UpdateResultHandler extends Task
{
	private Task parent;
	private Posting posting;
	
    private CustomFieldList outer;
    
	UpdateResultHandler(CustomFieldList list, Task parentTask, Posting item)
	{
		super();
		outer  = list;
		parent = parentTask;
		listener = parent.getListener();
		posting = item;
	}

	@Override
	public void run(int status)
	{
		// Only status 2 confirms the edit; every other status is reported to the parent as -1 and
		// the posting is dropped.
		if (status == 2)
		{
			//add the field data
			outer.add(posting);
		}
		else
			status = -1;
		parent.run(status);  //handle completion
	}
}
//==========================================================================================
