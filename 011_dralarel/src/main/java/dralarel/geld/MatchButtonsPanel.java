/*
 * Builds the column of command links beside the transaction info. Which links appear depends on
 * the frame's payeeMissing and done flags and on whether a bank transaction and a register
 * transaction are given. Each link carries an id and a command string for the frame's controller.
 * The last three links are added in every case.
 */
package dralarel.geld;

import javax.swing.JPanel;

import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

/***************************************************************************
 * The MatchButtonsPanel shows the command links for matching the selected
 * bank transaction and for finishing or cancelling the reconciliation.
 **************************************************************************/
class MatchButtonsPanel extends JPanel {
	/**
	 * Two layout columns, and every link is placed in the first.
	 */
	int[] widths = { 0, 150 };

	final ReconcileFrame owner;
	
	MatchButtonsPanel(ReconcileFrame frame, BankTransaction bank,
			Transaction register) {
		super();
		this.owner = frame;

		ColumnLayout vPanel = new ColumnLayout(widths, 0);
		PanelFormatter formatter =
				new PanelFormatter(vPanel, null, frame.controller, frame.frameContext);

		// Print local commands
		if (!frame.payeeMissing) {
			formatter.addLink(
					MessageBundle.get(MessageBundle.confirmAllExactMatches),
					76,
					"nopay",
					0);
			vPanel.nextRow();
		}
				
		if (!frame.done) {
			formatter.addLink(
					MessageBundle.get(MessageBundle.confirmExactMatchesWithPayee),
					76,
					"payee",
					0);
			vPanel.nextRow();
		}
		
		// Links that act on a single bank transaction appear only when one is selected.
		if (bank != null) {
			formatter.addLink(
					MessageBundle.get(MessageBundle.newReplacementRule),
					116,
					"match",
					0).setData(bank);
			vPanel.nextRow();
			if (register != null) {
				formatter.addLink(
						MessageBundle.get(MessageBundle.confirmMatch),
						81,
						"match",
						0);
				vPanel.nextRow();
			}
			// A transaction with flags set offers to cancel its match; an unflagged one offers to
			// insert it.
			if (bank.flags != 0) {
				formatter.addLink(
						MessageBundle.get(MessageBundle.cancelMatch),
						80,
						"cmat",
						0);
			} else {
				formatter.addLink(
						MessageBundle.get(MessageBundle.insertSelected),
						80,
						"new",
						0);
			}
			vPanel.nextRow();
		}
				
		// Print global commands
		formatter.addLink(
				MessageBundle.get(MessageBundle.insertAllUnmatched),
				77,
				"allnew",
				0);
		vPanel.nextRow();

		// Both closing links carry the reconciled account as data.
		formatter.addLink(
				MessageBundle.get(MessageBundle.saveAndFinish),
				82,
				"fin",
				0).setData(frame.account);
		vPanel.nextRow();

		formatter.addLink(
				MessageBundle.get(MessageBundle.cancelReconcile),
				83,
				"can",
				0).setData(frame.account);

		vPanel.applyTo(this);
		this.setBackground(PanelFormatter.backgroundColor);
	}
}
