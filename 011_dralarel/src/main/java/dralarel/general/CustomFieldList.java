package dralarel.general;

import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.Callback;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;
import dralarel.basics.Dialog;
import dralarel.basics.MessageDialog;
import dralarel.basics.RangeValue;
import dralarel.basics.SearchCursor;
import dralarel.basics.SortedIndexList;
import dralarel.basics.Task;

//==========================================================================================
/**
 * Holds a list of custom field postings
 *
 */
public class CustomFieldList extends Vector<Posting>
{
    private Diagnostics log = new Diagnostics("Custom field list");
    
    public CustomFieldList()
    {
        // Starts with capacity 5; the list grows as needed.
        super(5);
    }

    //copy constructor
    public CustomFieldList(CustomFieldList list)
    {
        super(5);
        //copy all fields from <list>
        ListIterator<Posting> posting = list.listIterator();
        while (posting.hasNext())
            this.add(posting.next().copy());
    }
    
    /**
     * Reads a version, a type code, the field name and, from version 3 on, an extra string, then
     * the value by type: 0 date, 3 two-int range, 2 text lines until "%end", anything else one
     * text line.
     */
    public boolean readField(CsvTokenizer reader, Option customFields) throws CsvException
    {
        //read the next field from the input
        String extra = null;
        long formatVersion = reader.readInt();
        int fieldType = reader.readInt();
        // The name is looked up in the registry; an unregistered name gives null and the value is
        // still read but dropped, so the reader stays in step.
        PostingType field = (PostingType)customFields.find(0, reader.readString());
        if (formatVersion > 2L)
            extra = reader.readField(true);
        if (fieldType == 0)
            addDateItem(field, extra, reader.readDate());
        else if (fieldType == 3)
        {
        	int[] array = reader.readIntArray();
        	// The range array needs at least two elements, start and end.
        	RangeValue range = new RangeValue(array[0], array[1]);
        	addRangeItem(field, extra, range);
        }
        else if (fieldType == 2)
        {
            //multiple lines of text
            Vector<String> data = new Vector<String>(5);
            String item = "";
            while (!((item = reader.readString()).equals("%end")))
                data.add(item);
            addItems(field, extra, data);
        }
        else
            addItem(field, extra, reader.readString());
        // True only when the field name was registered, which also means a posting was appended.
        return (field != null);
    }
    
    //read a field with additional data attached
    public boolean readFieldWithDetails(CsvTokenizer reader, Option customFields) throws CsvException
    {
    	boolean read = false;
    	// The detail flags are stored only when readField appended a posting, so lastElement is that
    	// new entry; for an unregistered field they are read and dropped.
    	if (readField(reader, customFields))
    	{
        	//additional data is saved for this field
        	Posting entry = lastElement();
        	entry.negated = reader.readBoolean();
        	entry.matchAll = reader.readBoolean();
        	entry.comparison = reader.readInt(true);
        	read = true;
    	}
    	else
    	{
    		//skip the detail values so the reader stays in step
    		reader.readBoolean();
    		reader.readBoolean();
    		reader.readInt(true);
    	}
    	return read;
    }

    //start a new text for the field
    private void addItem(PostingType type, String extra, String line)
    {
        if (type != null)  //don't add non-registered fields
        {
        	Posting field = type.createPosting(line);
        	field.extra = extra;
        	super.add(field);
        }
    }
    
    private void addItems(PostingType type, String extra, Vector<String> data)
    {
        if (type != null)
        {
            // Unlike the other add methods, a text list keeps no extra string.
            super.add(type.createPosting(data));
        }
    }

    //start a new date for the field

    private void addDateItem(PostingType type, String extra, DateValue date)
    {
        if (type != null)  //don't add non-registered fields
        {
        	Posting field = type.createPosting(date);
        	field.extra = extra;
        	super.add(field);
        }
    }
    
    //start a new range list for the field

    private void addRangeItem(PostingType type, String extra, RangeValue range)
    {
        if (type != null)  //don't add non-registered fields
        {
        	Posting field = type.createPosting(range);
        	field.extra = extra;
        	super.add(field);
        }
    }
    
    /**
     * Drops every posting whose name is not in <index> and returns how many were removed.
     */
    public int filterFields(SortedIndexList index)
    {
    	int removed = 0;
    	ListIterator<Posting> posting = listIterator();
    	while (posting.hasNext())
    		if  (index.find(0, posting.next().getName()) == null)
    		{
    			posting.remove();
    			removed++;
    		}
    	return removed;  //number of removed items
    }
    
    //return the field with the specified <name>
    
    public Posting findField(String name)
    {
    	Posting field = null;
    	ListIterator<Posting> posting = listIterator();
    	while (posting.hasNext())
    	{
    		field = posting.next();
    		// Exact, case-sensitive match; null when no field has that name.
    		if (field.getName().compareTo(name) == 0)
    			break;
    		else
    			field = null;
    	}
    	return field;
    }
      
    public void editFields(Option customFields, Task parent, Callback context)
    {
		//collect the registered attributes that are not yet in the list
		SearchCursor cursor = new SearchCursor();
		PostingType attribute = (PostingType) customFields.startScan(0, cursor);
    	Vector<String> list = new Vector<String>();
		
    	// Offers only registered attributes not yet in the list, shown by display name.
    	while (attribute != null)
		{
    		//search the field array for this attribute
			boolean canAdd = true;
	    	ListIterator<Posting> element = listIterator();
	    	while (element.hasNext())
	    	{
        		String name = element.next().getName();
        		if (name.contentEquals(attribute.name))
        		{
        			canAdd = false;
        			break;
        		}
	    	}
	    	
	    	//only add this attribute if it's not already there
	    	if (canAdd)
	    		list.add(attribute.displayName);
	        	
	        //get the next registered field	
	        attribute = (PostingType)customFields.next(cursor);
		}
        
        int size = list.size();
        String[] fieldChoices = list.toArray(new String[size]);
        if (size == 0)
        {
        	//there's no user field to add
        	String dialogTitle = Localizer.get(Localizer.INFO_TITLE);
        	String message = Localizer.get(Localizer.NO_FIELDS_TO_ADD);
        	String okButton = Localizer.get(Localizer.OK_BUTTON);
        	new MessageDialog(okButton, null, 
        					  dialogTitle, message, parent, context);
        }
        else
        {
		    String[] fieldPrompt = Localizer.get(Localizer.FIELD_PROMPTS);
        	int fieldSelector = 0;
        	String[] prompt = Localizer.getList(Localizer.CONFIRM_LABEL, Localizer.CANCEL_LABEL);
        	// Selector for the dialog's single choice field; 5 and 50 are passed to Dialog as
        	// given.
        	int[] selector = {fieldSelector, 5, 50};
        	String title = Localizer.get(Localizer.ADD_FIELD_TITLE);
        	Dialog dialog = new Dialog(fieldPrompt, prompt, selector, title, 
        							   null, new UpdateCallbackHandler(this, customFields, parent), 
        							   context);
        	dialog.setChoices(fieldSelector, fieldChoices, 0, null);
        	dialog.show();
        }
    }
    
    Posting createItem(String name, Option customFields)
    {
    	// Looks up the registry by key 1 with the name from the dialog, which is a display name.
    	PostingType pType = (PostingType)customFields.findRequired(1, name);
    	Posting item = null;
		switch (pType.kind)
		{
        	case 0:
        		if (pType.multiple)
            		item = pType.createPosting(new Vector<String>(5));
            	else
            		item = pType.createPosting("");
				break;
        	case 1:
        		if (pType.multiple)
        		{
            		item = pType.createPosting(new Vector<String>(5));
            		log.abort("Multiple date fields should not occur");
        		}
            	else
            		item = pType.createPosting(new DateValue());
				break;
			case 2:
				if (pType.multiple)
            		item = pType.createPosting(new Vector<String>(5));
            	else
            		item = pType.createPosting("");
                break;
            case 3:
        		// A multiple range type aborts and leaves the item null.
        		if (pType.multiple) 
        			log.abort("Multiple date fields should not occur");
            	else
            		item = pType.createPosting(new RangeValue());
                break;
        	default:
        		log.abort("Invalid attribute type on update");
				break;
		}
        return item;
    }
}
//==========================================================================================
