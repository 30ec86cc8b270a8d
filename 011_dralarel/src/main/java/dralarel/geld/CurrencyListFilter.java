package dralarel.geld;

import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.CheckBoxGrid;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.SearchCursor;
import dralarel.general.FilterItem;

/**
 * This filter extracts transactions for one or more payees.
 * 
 */
class CurrencyListFilter extends FilterItem<Transaction>
{
	/**
	 * The list of keys of the payees to be selected.
	 */
	private Vector<String> names = null;

	final FilterDialog panel;

	/**
	 * Creates a new payee filter for the given window parent.
	 * 
	 * @param aDialog the dialog window to use as a parent for local processing.
	 */
	
	CurrencyListFilter(FilterDialog aDialog)
	{
		super(aDialog);
		panel = aDialog;
		sequence = 1;
		type = 4;
	}

	/*
	 * Signals whether this filter item is a custom item only.
	 */
	
	protected boolean isCustom()
	{
		return true;
	}

	/*
	 * Shows the dialog to select the payees.
	 */
	
	protected void load(DialogListener callback)
	{
		String[] buttons = { null, null };
		int[] styles = { 1500, 5, 30 };

		Dialog dialog = new Dialog(buttons, MessageBundle.getList(MessageBundle.selectTitle,
				MessageBundle.selectCaption), styles, MessageBundle.get(MessageBundle.selectTransactions),
				null, callback, panel.context);

		// Add the instructions and the grid.
		dialog.setText(0, MessageBundle.get(MessageBundle.selectPayeesToShow), 1);
		Vector<String> list = new Vector<String>(5);

		SearchCursor crs = new SearchCursor();
		Payee rec = (Payee) Registry.payees.startScan(1, crs);
		while(rec != null)
		{
			// Include all records that are visible
			if(!rec.hidden)
				list.add(rec.name);

			rec = (Payee) Registry.payees.next(crs);
		}

		dialog.setComponent(1, new CheckBoxGrid(list, 300));
		dialog.show();
	}

	/*
	 * Fetches the data selected in the input window and copies it to the filter
	 * object.
	 */
	
	protected String collectInput(dralarel.basics.Dialog dialog)
	{
		String error = null;
		CheckBoxGrid grid = (CheckBoxGrid) dialog.getRowComponent(1);
		Vector v = grid.getSelectedLabels();
		if(v.size() == 0)
			error = MessageBundle.get(MessageBundle.atLeastOnePayee);
		else
		{
			// Retrieve the keys of the selected elements
			names = new Vector<String>(10);
			ListIterator it = v.listIterator();
			while(it.hasNext())
			{
				String name = (String) it.next();
				// Labels are resolved to payee keys with column 1, but getLabel and isEditable
				// look keys up with column 0.
				Payee p = (Payee) Registry.payees.findRequired(1, name);
				names.add(p.key);
			}
		}
		return error;
	}

	/*
	 * Returns true if the payee key of this transaction is in the list of keys
	 * that have been defined for this filter.
	 */
	
	protected boolean matches(Transaction item)
	{
		// matches and getLabel assume names is not null, so collectInput or readFrom must have run
		// first.
		return names.contains(item.reference);
	}

	/*
	 * Gets a descriptive label for this filter item. This lists the names of
	 * all payees included, separated by " : ".
	 */
	
	protected String getLabel()
	{
		String str = null;
		ListIterator it = names.listIterator();
		while(it.hasNext())
		{
			String name = (String) it.next();
			Payee rec = (Payee) Registry.payees.findRequired(0, name);
			if(str != null)
				str = str + " : " + rec.name;
			else
				str = rec.name;
		}
		return str;
	}

	/*
	 * Verifies the save conditions for the filter definitions. This removes
	 * the keys of payees that no longer exist. The filter remains valid only
	 * if at least one key is left.
	 */
	
	protected boolean isEditable()
	{
		// The loop runs backwards so that removing an element does not shift the ones still to be
		// checked.
		for(int i = names.size() - 1; i >= 0; i--)
		{
			String key = names.elementAt(i);
			Payee rec = (Payee) Registry.payees.find(0, key);
			if(rec == null)
				names.remove(i);
		}

		return names.size() > 0;
	}

	// -----------------------------------------------------------------------------------------------
	// Filter persistence methods
	/*
	 * Writes the keys of the payees selected for this filter.
	 */
	
	protected String serialiseExtra(String cseq)
	{
		// The stored form is the list of payee keys, not names, and readFrom reads it back in the
		// same form.
		return CsvTokenizer.writeList(cseq, names);
	}

	/*
	 * Reads the keys of the payees selected for this filter.
	 */
	
	protected void readFrom(CsvTokenizer tz, int formatLevel) throws CsvException
	{
		names = tz.readList();
	}
}
