/*
 * Shows the import file name, the match command links, the account name and details of the current
 * bank and register transactions. Every update rebuilds the whole layout from buildInfo.
 * ReconcileFrame calls showInfo to display a match, and calls clear, which passes nulls, once
 * reconciliation is finished.
 */
package dralarel.geld;

import javax.swing.JPanel;

import dralarel.basics.ColumnLayout;
import dralarel.basics.Diagnostics;
import dralarel.general.PanelFormatter;

class TransactionInfoPanel extends JPanel {
    private Diagnostics log =
			new Diagnostics("Transaction Info Panel");
    
	private String importName;

	final ReconcileFrame owner;
	
	TransactionInfoPanel(ReconcileFrame frame, String importName) {
		super();
		this.owner = frame;
		this.importName = importName;
		setBackground(PanelFormatter.backgroundColor);
		setForeground(PanelFormatter.textColor);
		setFont(PanelFormatter.labelFont);
		// Starts with no transaction shown, so only the file and account rows and the general
		// links appear.
		ColumnLayout layout = buildInfo(null, null, null);
		layout.applyTo(this);
	}
	
	void clear() { showInfo(null, null, null); }
	
	/**
	 * Removes all components and lays them out again, so the button panel is rebuilt with the new
	 * bank and register values.
	 */
	void showInfo(BankTransaction bank, Transaction register, String candidates) {
		ColumnLayout layout = buildInfo(bank, register, candidates);
		removeAll();
		layout.applyTo(this);
		revalidate();
		repaint();
	}
	
	private ColumnLayout buildInfo(BankTransaction bank, Transaction register, String candidates) {
		// Column 0 holds labels, column 1 holds values and column 2 holds the MatchButtonsPanel.
		int[] widths = new int[] {40,140,800};
		ColumnLayout layout = new ColumnLayout(widths, 0);
		PanelFormatter formatter = new PanelFormatter(layout, null, 
				owner.controller, owner.frameContext);
		layout.nextRow(10);
		layout.nextRow();
		
		// Show the file
		formatter.addLabel("Import file", 0);
		formatter.addLabel(importName, 1);
		
		layout.add(
				new MatchButtonsPanel(owner, bank, register), 2);
		layout.nextRow(0);
		
		// Show the downloaded bank transaction data
		formatter.addLabel("Account", 0);
		formatter.addLabel(owner.account.name, 1);
		layout.nextRow(0);
		if (bank != null) {
			formatter.addLabel("Payee (bank)", 0);
			formatter.addLabel(bank.description, 1);
			layout.nextRow(0);
		}

		if (register != null) {
			formatter.addLabel("Payee (register)", 0);
			// The payee is looked up by the register transaction's reference field on index 0, and
			// "Undefined" is shown when it is not found.
			Payee payee = (Payee)Registry.payees.find(0, register.reference);
			formatter.addLabel(payee == null ? "Undefined" : payee.name,
					1);
			layout.nextRow(0);
		}

		// The candidates text is put in the label column instead of beside a label.
		if (candidates != null) {
			formatter.addLabel(candidates, 0);
			layout.nextRow(0);
		}
		return layout;
	}
}
