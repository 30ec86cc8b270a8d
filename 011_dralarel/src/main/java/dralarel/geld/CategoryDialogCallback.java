/*
 * Receives the result of the category edit dialog: cancel resumes the task with -1, while OK
 * validates the label and either shows an error dialog or writes label, marker and flag into the
 * owning category and resumes the task with 0.
 */
package dralarel.geld;

class CategoryDialogCallback implements dralarel.basics.DialogListener
{
	dralarel.basics.Task dialog;
	CategoryList categoryList;
	final Category owner;

CategoryDialogCallback(Category owner, dralarel.basics.Task dialog, CategoryList categoryList)
{	this.owner = owner;
	this.dialog = dialog;
	this.categoryList = categoryList;
}
	
@Override
public void onResult(int eventcode, dralarel.basics.Dialog pad)
{	String name;
	String marker;
	boolean flagged;
	String message;
	boolean warn;

	// eventcode -1 is the cancel outcome; nothing on owner changes.
	if (eventcode == -1) dialog.run(-1);
	else											// If data submitted
	{	name = pad.getText(0);
		marker = pad.getText(1);
		flagged = pad.isChecked(2);

		message = "";
		warn = false;
		
		if (name == null)
		{	message = MessageBundle.get(MessageBundle.identifyingNameRequired);
			warn = true;
		}
		
		// When both checks fail the duplicate message replaces the missing-name one, because the
		// later assignment wins.
		if (categoryList != null)
		{	if (owner.findSibling(name, categoryList) != null) 
			{	message = MessageBundle.get(MessageBundle.identifyingNameDuplicate);
				warn = true;
			}
		}

		// On a warning the owner stays unchanged and the task is not resumed here.
		if (warn)
		{	new dralarel.basics.ErrorDialog(pad, dialog, message);
		}

		else
		{	if (owner.categoryName == null || !owner.categoryName.equals(name))
			{	owner.categoryName = name;
				// The list is only invalidated when one was supplied.
				if (categoryList != null) categoryList.invalidate();
			}
			owner.marker = marker;
			owner.flagged = flagged;
			owner.reset();
			dialog.run(0);
		}
	}
}
}
