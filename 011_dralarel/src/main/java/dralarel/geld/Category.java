/*
 * Category records form a tree in which each record's name field holds the key of its parent
 * record, while categoryName holds the label shown to users. Each category is written as one CSV
 * line by describe and parsed back by readRecord in the same field order. Under key 1 records sort
 * by parent, then label; under key 2 by label alone. Path building walks parent links through a
 * CategoryList, and findSibling backs the duplicate-label check made when the edit dialog is
 * confirmed.
 */
package dralarel.geld;

/** Processing for account category records.
 * 
 */
public class Category extends dralarel.basics.TreeNode2
{	private dralarel.basics.Diagnostics tag = new dralarel.basics.Diagnostics("Orgdef");

	/**
	 * Shared id generator for every category; registerKey records each loaded key here so newly
	 * issued ids do not collide with them.
	 */
	static dralarel.basics.IdGenerator typeKey = new dralarel.basics.IdGenerator("O");

	String categoryName;									// Category name
	String marker;

	boolean flagged;
	int sortOrder;
	int depth;
	boolean active2 = true;
	
	/**
	 * Passed to the CategoryList constructor as the tree's level limits.
	 */
	static final int[] levelLimits = {0, 5, 2};

Category()
{	super(typeKey);

	flagged = false;
	marker = null;
	categoryName = null;
	sortOrder = 0;
	depth = 0;
	active2 = true;
}
	
/**
 * A null original leaves the record with Java defaults plus the field initializers, so
 * categoryName and marker stay null and active2 is true.
 */
Category(Category original)
{	if (original != null)															// If real object
	{	key = original.key;
		copyFrom(original);
	}
}

@Override
public void copyFrom(dralarel.basics.ListItem original)
{	this.name = ((Category) original).name;
	this.categoryName = ((Category) original).categoryName;
	this.marker = ((Category) original).marker;
	this.flagged = ((Category) original).flagged;
	
	// copyBase handles the inherited state; sortOrder, depth and active2 are not copied by this
	// method.
	copyBase(original);
}

@Override
public String toString()
{	String name1;

	name1 = categoryName;
	// A category with any marker shows a trailing asterisk, so "Rent" becomes "Rent *".
	if (marker != null) name1 += " *";
	return(name1);
}

@Override
protected void registerKey()
{	typeKey.recordId(key);
}

String fullPath(CategoryList clist)
{
	return(buildPath(clist, " / "));
}
	
String fullPathWithColon(CategoryList clist)
{
	return(buildPath(clist, ":"));
}

/**
 * Joins the labels of the ancestors below the topmost record with separator, then appends this
 * label; for Root above Home above Power the result is "Home / Power", because a record without a
 * parent contributes an empty string.
 */
private String buildPath(CategoryList clist, String separator)
{	String fnam;
	Category parent;
	
	fnam = "";
	if (name != null)
	{	parent = (Category) clist.find(0, name);
		fnam = buildParentPath(clist, parent, separator);
	}

	// An empty prefix means there is no ancestor label to show, so no leading separator is
	// written.
	if (fnam.equals("")) fnam = categoryName;
	else fnam += (separator + categoryName);
	return(fnam);
}
	
/**
 * Recursive: returns the path of tnode itself, or "" when tnode has no parent, which is why the
 * topmost record never appears in a path; findRequired is used for each lookup.
 */
private String buildParentPath(CategoryList clist, Category tnode, String separator)
{	Category parent;
	String fnam;
	
	fnam = "";
	if (tnode.name != null)
	{	parent = (Category) clist.findRequired(0, tnode.name);
		fnam = buildParentPath(clist, parent, separator);
			
		if (fnam.equals("")) fnam = tnode.categoryName;
		else fnam += (separator + tnode.categoryName);
	}

	return(fnam);
}

/**
 * The field order here (parent key, label, marker, flag) must stay the same as the order
 * readRecord reads them.
 */
private String describe(String comma)
{	StringBuffer linebuf;
	
	linebuf = new StringBuffer(25);
	
	linebuf.append(dralarel.basics.CsvTokenizer.writeString(comma, name));
	linebuf.append(dralarel.basics.CsvTokenizer.writeString(comma, categoryName));
	linebuf.append(dralarel.basics.CsvTokenizer.writeText(comma, marker));
	linebuf.append(dralarel.basics.CsvTokenizer.writeBoolean(comma, flagged));
	
	return(linebuf.toString());
}

@Override
protected int writeRecords(String comma, String hdr, dralarel.basics.TextFile dst)
{	int count;
	
	count = 0;
	
	// A category always writes exactly one line, so the returned count is 1.
	dst.write(hdr + describe(comma) + "\n");
	count++;
	
	return(count);
}
	
@Override
protected void readRecord(dralarel.basics.CsvTokenizer line, int pass, int controls, int screen)
	throws dralarel.basics.CsvException
{	name = line.readField(true);
	categoryName = line.readString();
	marker = line.readText(true);
	flagged = line.readBoolean();
}
	
@Override
protected Object getField(int key)
{	Object retval;
	
	retval = null;
	switch (key)
	{	case 1: retval = name; break;
		case 2: retval = categoryName; break;
	}
	return retval;
}
	
@Override
protected int compareField(int key, dralarel.basics.ListItem irec)
{	int result;
	
	// Keys other than 1 and 2 fall through the switch and return 9.
	result = 9;
	// Key 1 sorts by parent key, then by case-insensitive label, then by id, so all children of
	// one parent are adjacent and each record still has a distinct position.
	switch(key)
	{	case 1:
			if ((result = compareText(name, ((Category) irec).name)) == 0)
			{	if ((result = compareTextIgnoreCase(categoryName, ((Category) irec).categoryName)) == 0)
				{	result = compareText(this.key, irec.key);
				}
			}
			break;

		case 2:
			// Key 2 orders by case-insensitive categoryName, then by id, so siblings sharing a categoryName
			// still have a stable order.
			if ((result = compareTextIgnoreCase(categoryName, ((Category) irec).categoryName)) == 0)
			{	result = compareText(this.key, irec.key);
			}
			break;
	}
	return result;		
}

@Override
protected int compareFieldValue(int key, Object value)
{	int result;
	
	result = 9;
	switch(key)
	{	case 1:
			result = compareText(name, (String) value);
			break;

		case 2:
			// For key 2 the value must be a String label, and matching ignores case, so "food"
			// finds "Food".
			result = compareTextIgnoreCase(categoryName, (String) value);
			break;
	}
	return result;		
}
	
@Override
protected int getFormatVersion()
{	return(3);
}

// Keys 0 to 2: the id, the parent with the name, and the name.
@Override
protected int getFieldCount()
{	return(3);
}

/**
 * Returns the first other record with the same parent key whose label equals name ignoring case,
 * or null when there is none; the record never finds itself because its own key is skipped.
 */
Category findSibling(String name, CategoryList clist)
{	Category sibling;
	dralarel.basics.SearchCursor cursor;
	String compname;
	
	sibling = null;
	cursor = new dralarel.basics.SearchCursor();
	compname = name;
	// A null argument searches on this category's own categoryName. getItemAt with key 2 relies on this.
	if (compname == null) compname = categoryName;
	for (sibling = (Category) clist.searchFirst(2, cursor, compname);
		 sibling != null;
		 sibling = (Category) clist.next(cursor))
	{	if (!sibling.key.equals(key))
		{	if (sibling.name.equals(this.name))
			{	break;
			}
		}
	}
	return(sibling);
}

@Override
public void showEditDialog(dralarel.basics.Task activeTask, dralarel.basics.SortedIndexList slist)
{	dralarel.basics.Dialog pad;
	dralarel.basics.DialogListener client;
	String[] labels = {MessageBundle.get(MessageBundle.BUTTON_OK),
					   MessageBundle.get(MessageBundle.BUTTON_CANCEL)};
	int[] fields = {0, 5, 40};
	CategoryList clist;

	clist = (CategoryList) slist;
	// The callback gets this record and the list so it can apply the edits and run the duplicate
	// check when OK is pressed.
	client = new CategoryDialogCallback(this, activeTask, clist);
	pad = new dralarel.basics.Dialog(MessageBundle.get(MessageBundle.nameNotesCredit), labels, fields,
						 MessageBundle.get(MessageBundle.updateCategoryList), null,
						 client, activeTask.getListener());
	// Dialog field indices 0, 1 and 2 hold label, marker and flag; CategoryDialogCallback reads
	// them back by the same indices.
	pad.setValue(0, categoryName);
	pad.setValue(1, marker);
	pad.setChecked(2, flagged);

	pad.show();
}

}
