package dralarel.geld;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.general.FilterItem;

/**
 * This filter extracts transactions for a specific reconciliation mode. Mode 0
 * selects reconciled transactions only, mode 1 (the default) all others.
 * 
 */
class SignFilter extends FilterItem<Transaction>
{
	/**
	 * The mode to filter for: 0 selects reconciled transactions, 1 selects
	 * transactions that are not reconciled.
	 */
	private int mode = 1;

	final FilterDialog panel;

	/**
	 * Creates a new reconciliation filter for the given window parent.
	 * 
	 * @param aDialog the dialog window to use as a parent for local processing.
	 */	
	SignFilter(FilterDialog aDialog)
	{
		super(aDialog);
		panel = aDialog;
		sequence = 1;
		type = 0;
	}

	/*
	 * Signals whether this filter item is a custom item only.
	 */
	
	protected boolean isCustom()
	{
		return true;
	}

	/*
	 * Shows the dialog to select the mode.
	 */
	
	protected void load(DialogListener callback)
	{
		String[] buttons = { null, null };
		String[] choices = { MessageBundle.get(MessageBundle.clearedFlag),
				MessageBundle.get(MessageBundle.notCleared) };
		
		Dialog dialog = new Dialog(buttons, MessageBundle.getList(MessageBundle.selectTitle,
				MessageBundle.selectCaption), null, MessageBundle.get(MessageBundle.selectTransactions),
				null, callback, panel.context);

		// Add the instructions and the options.
		dialog.setText(0, MessageBundle.get(MessageBundle.selectTransactionType), 1);
		dialog.setChoices(1, choices, 0, null);
		dialog.show();
	}

	/*
	 * Fetches the data selected in the input window and copies it to the filter
	 * object.
	 */
	
	protected String collectInput(dralarel.basics.Dialog dialog)
	{
		// The option index is stored as the mode, so choice 0 is the cleared option and choice 1
		// is the not-cleared option.
		mode = dialog.getInt(1);
		return null;
	}

	/*
	 * Returns true if the state of the transaction fits the mode: state 2 for
	 * mode 0, any other state for mode 1.
	 */
	
	protected boolean matches(Transaction item)
	{
		boolean pass = false;
		if(mode == 0)
			pass = item.state == 2;
		else
			pass = item.state != 2;
		return pass;
	}

	/*
	 * Gets a descriptive label for this filter item. These labels are fetched
	 * from the message bundle.
	 */
	
	protected String getLabel()
	{
		// mode indexes the two labels directly, so a value outside 0 or 1 throws an exception.
		return MessageBundle.getList(MessageBundle.showReconciledOnly, MessageBundle.showUnreconciledOnly)[mode];
	}

	// -----------------------------------------------------------------------------------------------
	// Filter persistence methods
	/*
	 * Writes the text representation of the mode.
	 */
	
	protected String serialiseExtra(String cseq)
	{
		// The mode is written as a number followed by the separator, and readFrom reads it back
		// with readInt.
		return Integer.toString(mode) + cseq;
	}

	/*
	 * Reads the mode.
	 */
	
	protected void readFrom(CsvTokenizer tz, int formatLevel) throws CsvException
	{
		mode = tz.readInt();
	}
}
