/*
 * Builds a scrollable list of accounts grouped under five headings, with a "new account" link at
 * the top. The constructor and rebuildList both build their rows in fillList through a fresh
 * ColumnLayout and PanelFormatter. fillList calls addAccountsOfType once for each type index from
 * 0 to 4. Each account row is a link that carries its Account object. put rebuilds the whole list
 * for operations 0, 16 and 17. As a KeyValueStore the panel reports window index 1.
 */
package dralarel.geld;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.ColumnLayout;
import dralarel.basics.Diagnostics;
import dralarel.basics.SearchCursor;
import dralarel.general.KeyValueStore;
import dralarel.general.PanelFormatter;

public class AccountListPanel extends JScrollPane implements KeyValueStore {
	private Diagnostics panelName = new Diagnostics("Account List Panel");
	private ActionTarget parent;
	private Callback context;
	/**
	 * Both the constructor and rebuildList build their ColumnLayout from these widths, so a
	 * rebuilt list keeps the same columns.
	 */
	private int[] columnWidths = {5, 20, 40};
	private JPanel content;

public AccountListPanel(ActionTarget dataStore, Callback session) {
	parent = dataStore;
	context = session;
	content = new JPanel();
	content.setBackground(PanelFormatter.backgroundColor);
	content.setForeground(PanelFormatter.textColor);
	content.setFont(PanelFormatter.labelFont);
	ColumnLayout columner = new ColumnLayout(columnWidths, -1);
	fillList(columner, new PanelFormatter(columner, null, parent, context));
	columner.applyTo(content);
	setViewportView(content);
	// Puts the view at the top of the list after the first build.
	getVerticalScrollBar().setValue(0);
	}

@Override
public int getWindowIndex() { return 1; }
/**
 * Returns 0 for every index, and keys returns null, so this store holds no values.
 */
@Override
public int get(int index) { return 0; }
@Override
public int[] keys() { return null; }

/**
 * The new rows are built first and the old content is cleared only just before the new layout is
 * applied. Swing does not lay out again on its own after removeAll, so revalidate and repaint are
 * needed.
 */
private void rebuildList() {
	ColumnLayout columner = new ColumnLayout(columnWidths, -1);
	fillList(columner, new PanelFormatter(columner, null, parent, context));
	content.removeAll();
	columner.applyTo(content);
	this.revalidate();
	this.repaint();
	}

private void fillList(ColumnLayout columner, PanelFormatter formatter) {
	columner.nextRow(10);
	formatter.addTitle(MessageBundle.get(MessageBundle.accountList),1);
	columner.nextRow(20);
	formatter.addLink(MessageBundle.get(MessageBundle.newAccount), 42, "newacc", 1);
	columner.nextRow(20);
				
	formatter.addHeading(MessageBundle.get(MessageBundle.cashAccounts), 1);
	// Type indices 0 to 4 match the headings in order: cash, bank, credit card, liability, asset.
	// An account with any other typeIndex appears under no heading.
	addAccountsOfType(0, columner, formatter);
	columner.nextRow(20);	
	
	formatter.addHeading(MessageBundle.get(MessageBundle.bankAccounts), 1);
	addAccountsOfType(1, columner, formatter);
	columner.nextRow(20);
				
	formatter.addHeading(MessageBundle.get(MessageBundle.creditCards), 1);
	addAccountsOfType(2, columner, formatter);
	columner.nextRow(20);
				
	formatter.addHeading(MessageBundle.get(MessageBundle.liabilities), 1);
	addAccountsOfType(3, columner, formatter);
	columner.nextRow(20);
				
	formatter.addHeading(MessageBundle.get(MessageBundle.assets), 1);
	addAccountsOfType(4, columner, formatter);
	}

// Returns 2 if any account of the given type was listed, else 1.
private int addAccountsOfType(int t, ColumnLayout columner, PanelFormatter formatter) {
	// The cursor keeps the scan position between startScan and next, and the scan ends when next
	// returns null. Each call scans every account once, so one fill makes five full passes.
	SearchCursor sr = new SearchCursor();
	Account a = (Account)Registry.accounts.startScan(0, sr);
	int p = 1;
	while(a != null) {
		if (a.typeIndex == t) {
			p = 2;
			columner.nextRow();
			// setData attaches the Account to the link so the handler of action 41 receives the
			// object itself and not only its key.
			formatter.addLink(a.name, 41, a.key, 2).setData(a);
		}
		a = (Account)Registry.accounts.next(sr);
		}
	return p;
	}

@Override
public void put(int operation, Object subject) {
	// Operations 0, 16 and 17 each rebuild the list. All other operations are ignored.
	switch (operation) {
	case 0: rebuildList();
		break;
	case 16: rebuildList();
		break;
	case 17: rebuildList();
		break;
	default:
		}
	}
}
