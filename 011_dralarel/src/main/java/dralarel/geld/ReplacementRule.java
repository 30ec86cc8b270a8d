/*
 * Holds one search-and-replace rule for ledger entries: the text to look for, where to look, and
 * the payee key, category key and note that a match assigns. Rules are edited through showEditor,
 * whose RuleDialogListener writes the dialog values back and saves them. Each rule is stored as
 * one separator-joined record, and readRecord reads its fields in the same order. Only the
 * replacement text is exposed as a comparable field, index 1.
 */
package dralarel.geld;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Diagnostics;
import dralarel.basics.Dialog;
import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/**
 * Replacement rule for strings in the accounting ledger
 */
public class ReplacementRule extends ListItem
{
   private Diagnostics er = new Diagnostics("Replacement records");
   /**
    * Shared by all rules; the no-argument constructor takes keys from it and registerKey records
    * existing keys in it.
    */
   static IdGenerator idGenerator = new IdGenerator("R");

   // search replace data
   String searchText;
   String replaceText;
   // where to search: 0 description, 1 reference, 2 both
   int scope;
   
   /**
    * Holds a payee key: showEditor looks it up in the payee list, and the listener stores a
    * payee's key here.
    */
   String categoryKey = null;
   /**
    * Key of the category assigned on a match; showEditor resolves it into category.
    */
   String targetKey = null;
   String note = null;
   /**
    * When set, a match appends the transaction description to the note.
    */
   boolean includeSearchText = false;
   /**
    * When set, a match appends the transaction reference to the note.
    */
   boolean includeReplaceText = false;
   
   /**
    * Editor dialog kept so setCategory can update and reshow it; null until showEditor runs.
    */
   Dialog dialog = null;
   
   /**
    * Category chosen in the editor; the listener saves its key into targetKey.
    */
   Category     category = null;
    
	// valid record types
	final static int[] validKinds = 
	{ 
		0,
		2,
	};
	
	/**
	 * ReplacementRule record constructor
	 */
	ReplacementRule ()
	{
		super(idGenerator);
		// New rules start with empty replacement text and scope 1, reference only.
		replaceText = "";
		scope = 1;
	}
	
	/**
	 * ReplacementRule record copy constructor
	 */
	ReplacementRule (ReplacementRule old)
	{
		// With null, every field keeps its default and no key is assigned; otherwise the copy
		// takes the original's key as well as its data.
		if (old != null)
		{
			key = old.key;
			this.copyFrom(old);
		}
	}
	
	/**
	 * Copy another rule's data into this one
	 */
	@Override
	public void copyFrom (ListItem sourceItem)
	{
		searchText = ((ReplacementRule)sourceItem).searchText;
		replaceText = ((ReplacementRule)sourceItem).replaceText;
		scope = ((ReplacementRule)sourceItem).scope;
		
		categoryKey = ((ReplacementRule)sourceItem).categoryKey;
		targetKey = ((ReplacementRule)sourceItem).targetKey;
		note = ((ReplacementRule)sourceItem).note;
		includeSearchText = ((ReplacementRule)sourceItem).includeSearchText;
		includeReplaceText = ((ReplacementRule)sourceItem).includeReplaceText;
		
		this.copyBase(sourceItem);
	}
	
    @Override
    public String toString()
    {
		// Lists display a rule by its search text, which is null for a rule never edited.
		return searchText;
    }
    
    @Override
    protected void registerKey ()
    {
       idGenerator.recordId(key);
    }
    
    /**
     * Opens the rule dialog. Field 0 gets the search text, 1 the scope choice (1 when there is no
     * search text yet), 2 the payee name found from categoryKey, 3 the name of the cat argument, 4
     * the note, and boxes 5 and 6 the include flags. RuleDialogListener handles the result.
     */
    void showEditor (Category cat, PayeeList accts, Task cb)
    {    	
    	int[] rights = new int[] { 0, 5, 40 };
    	
    	// Reloads category from the saved key each time, so a choice left unsaved in an earlier
    	// edit is dropped.
    	category = (Category)Registry.categories.find(0, targetKey);
       	
		dialog = new Dialog(MessageBundle.get(MessageBundle.ruleFieldLabels), MessageBundle.getList(MessageBundle.BUTTON_OK, new String[] { "Set cat", "Kateg. setzten" }, MessageBundle.BUTTON_CANCEL),
			rights, MessageBundle.localize("Search/Replace", "Suchen/Ersetzen"),
			null, new RuleDialogListener(this, cb, accts, cat), cb.getListener());

    	if (searchText != null)
		{
			dialog.setValue(0, searchText);
			dialog.setChoices(1, MessageBundle.get(MessageBundle.payeeNotesBoth), scope, null);
		}
		else
			dialog.setChoices(1, MessageBundle.get(MessageBundle.payeeNotesBoth), 1, null);
		
		String payeeName = null;

		// A key with no matching payee leaves the payee field null.
		if (categoryKey != null)
		{
			Payee payee = (Payee)accts.find(0, categoryKey);
			
			if (payee == null)
				payeeName = null;
			else
				payeeName = payee.name;
		}
		
		dialog.setValue(2, payeeName);
		dialog.setText(3, cat == null ? "Not set" : cat.categoryName, 1);
		dialog.setValue(4, note);
		dialog.setChecked(5, includeSearchText);
		dialog.setChecked(6, includeReplaceText);

		dialog.show();
    }
    
    /**
     * Called when a category is picked; stores it for the listener and reshows the open dialog, so
     * showEditor must have run first and cat must not be null.
     */
    void setCategory (Category cat)
    {
		category = cat;
		dialog.setText(3, cat.categoryName, 1);
		dialog.show();
    }
    
	/**
	 * Field order: search text, replacement, scope, payee key, category key, note, then the two
	 * include flags; readRecord reads the last three only for versions above 2.
	 */
	private String serialize (String separator)
	{
		return CsvTokenizer.writeString(separator, searchText) + CsvTokenizer.writeString(separator, replaceText) +
			scope + separator + 
			CsvTokenizer.writeString(separator, categoryKey) + CsvTokenizer.writeString(separator, targetKey) +
			CsvTokenizer.writeString(separator, note) + CsvTokenizer.writeBoolean(separator, includeSearchText) + CsvTokenizer.writeBoolean(separator, includeReplaceText);			
	}
	
	/**
	 * Write ReplacementRule record to a file
	 */
    @Override
    protected int writeRecords (String separator, String prefix, TextFile f)
	{
		f.write(prefix + serialize(separator) + "\n");
		
    	return 1;
	}
    
    /**
     * Versions 2 and below stop after the category key, leaving note null and both include flags
     * false.
     */
    @Override
    protected void readRecord (CsvTokenizer t, int version, int codeset, int recLength) throws CsvException
    {
    searchText = t.readString();
	replaceText = t.readString();
	scope = t.readInt();

	categoryKey = t.readField(true);
	targetKey = t.readField(true);
	
	if (version > 2)
	{
	note = t.readField(true);
	includeSearchText = t.readBoolean();
	includeReplaceText = t.readBoolean();
	}
	}
    
    @Override
    protected int getFieldCount ()
    {
    	// Two fields are declared, but getField returns data only for index 1, the replacement
    	// text; other keys give null.
    	return 2;
	}
    
    @Override
    protected Object getField (int key)
    {
    	Object   data = null;
    	
    	switch (key)
    	{
    	case 1:
    		data = replaceText;
    		break;
    		
    	default:
    }
    	
    	return data;
    }
    
    /**
     * Compares replacement texts for key 1; any other key returns 9.
     */
    @Override
    protected int compareField(int key, ListItem item)
    {
    	int   cb = 9;
 
		switch (key)
		{
		case 1:
			cb = compareText(replaceText, ((ReplacementRule)item).replaceText);
			break;
		}
		
		return cb;
	}
	
    /**
     * Like compareField but against a raw value, which must be a String for key 1.
     */
    @Override
    protected int compareFieldValue(int key, Object val)
    {
    	int   cb = 9;
    	
		switch (key)
		{
		case 1:
			cb = compareText(replaceText, (String)val);
			
			break;
		}
		
		return cb;
    }
}
