/*
 * Shows the downloaded bank transactions as a table with five columns: date, payee label,
 * description, reference and amount. loadRows scans Registry.bankTransactions on index 1 and keeps
 * only rows whose flags are 0. getCell formats each column and colours a row green when its flags
 * are set. getSelectedBank maps the selected key back to a transaction through index 0.
 */
package dralarel.geld;

import java.awt.Color;
import java.util.Vector;

import dralarel.basics.Formats;
import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;
import dralarel.basics.TableCell;
import dralarel.basics.ListItem;
import dralarel.basics.ListTable;
import dralarel.basics.SearchCursor;
import dralarel.general.PanelFormatter;

/*******************************************************************************
 * Panel implementation used to display the list of downloaded bank
 * transactions.
 ******************************************************************************/
class BankListPanel extends ListTable {
    private Diagnostics log =
		new Diagnostics("Bank list Panel");
    
	private boolean needsReload = true;

	private BankTransaction selectedBank = null;

	private DateValue tableData = new DateValue();
	
	final ReconcileFrame owner;
	
	/**
	 * Set to the number of header strings, which is also the column count. The local rowCount in
	 * loadRows shadows this field.
	 */
	int rowCount;

	BankListPanel(ReconcileFrame frame) {
		super(78, 78, null, null, frame.controller, true, frame.frameContext);
		this.owner = frame;
		String[] headers = MessageBundle.get(MessageBundle.importColumns);
		int[] justs = {2, 2, 2, 2, 4};
		int[] widths = { 20, 20, 100, 30, 20 };
		rowCount = headers.length;
		setupColumns(
				headers, widths, justs, null,
				PanelFormatter.backgroundColor,
				PanelFormatter.headerColor, Color.RED, PanelFormatter.textColor,
				PanelFormatter.altBackgroundColor,
				PanelFormatter.boldItalicFont, PanelFormatter.valueFont);
		initTable();
		refresh(); // Load the list
	}

	/**
	 * Returns how many kept rows come before the row whose key equals accountName, or -1 when
	 * accountName is null or not found. Example: kept keys A, B, C and name B gives 1, because A
	 * is counted, and B stops the counting without being counted itself.
	 */
	@Override
	protected int loadRows(String accountName, Vector<ListItem> items) {
		boolean findIndex = accountName != null;
		int rowCount = 0;
		
		SearchCursor position = new SearchCursor();
		BankTransaction row = (BankTransaction)Registry.bankTransactions.startScan(
				1, position);
		while (row != null) {
			if (row.flags == 0){
				items.add(row);
				if (findIndex && accountName.equals(row.key)) {
					findIndex = false;
				}
				if (findIndex) rowCount++;
			}
			row = (BankTransaction)Registry.bankTransactions.next(position);
		}
		// Covers both a key that was never met and no key requested, so callers get -1 in either
		// case.
		if (findIndex || accountName == null) rowCount = -1;
		return rowCount;
	}
	
	@Override
	protected TableCell getCell(ListItem item, int column) {
	    TableCell cell = new TableCell(this);
	    BankTransaction row = (BankTransaction)item;
	    cell.text = null;
	    cell.color = row.flags == 0 ? Color.BLACK : PanelFormatter.greenColor;
	    switch (column) {
	    case 0:
	    	cell.text = row.date.format();
	    	break;
	    case 1:
	    	String label;
	    	if (row.payee != null) {
	    		// The lookup result is not checked for null before .name is read. A missing category
	    		// (row.accountCode null) adds " (*)" to the label.
	    		label = ((Payee)Registry.payees.find(
	    				0, row.payee)).name;
	    		if (row.accountCode == null) label += " (*)";
	    	} else {
	    		label = "***";
	    	}
	    	cell.text = label;
	    	break;
	    case 2:
	    	cell.text = row.description;
	    	break;
	    case 3:
	    	cell.text = row.reference;
	    	break;
	    case 4:
	    	// Uses the reconciled account's currency to decide how many decimals the amount shows.
	    	cell.text = Formats.formatAmount(row.amount, owner.account.currency.decimals);
	    	break;
	    default:
	        log.abort("Invalid column request for col " +
	            column);
	    }
	    return cell;
	}
	
	/**
	 * Returns null when nothing is selected or the selected key is no longer in the bank
	 * transactions.
	 */
	final BankTransaction getSelectedBank() {
		BankTransaction bank = null;
		String candidate = getSelectedKey();
		if (candidate != null) {
			bank = (BankTransaction)Registry.bankTransactions.find(
					0, candidate);
		}
		return bank;
	}
}
