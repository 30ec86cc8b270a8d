package dralarel.geld;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.basics.MessageDialog;
import dralarel.basics.ColumnLayout;
import dralarel.general.EnabledFlag;
import dralarel.general.KeyValueStore;

/***************************************************************************
 * The ReconcileFrame implements functionality which helps users to reconcile 
 * their registers based on downloaded transaction information's provided 
 * by banks in a machine readable form. 
 **************************************************************************/
public class ReconcileFrame extends JFrame implements KeyValueStore {
	private Diagnostics log = new Diagnostics("Importer panel");
	
	ActionTarget controller;
	
	Callback frameContext;

	Account account;
	
	// Panels and components
	private BankListPanel bankPanel;
	
	private TransactionInfoPanel transactionPanel;

	boolean payeeMissing = false;
	boolean done = false;
	
	// The constructor builds the window with the transaction information
	// and the list of bank transactions.
	public ReconcileFrame(ActionTarget controller, String importName, 
			Account account, Callback frame) {
		super();
		this.account = account;
		this.controller = controller;
		
		// Set default close behaviour to do nothing
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Add a CloseWindowEventListener to control all close events
		this.addWindowListener(new ReconcileWindowListener(this));

		frameContext = new Callback(this);

		// Set the title to title attribute from the defining table
		setTitle(Registry.program.getTitle() + " "
				+ Registry.program.getProductName() + " - Reconcile from download");

		transactionPanel = new TransactionInfoPanel(this, importName);
		JScrollPane infoScroll = new JScrollPane(transactionPanel);
		bankPanel = new BankListPanel(this);

		ColumnLayout vlayout = new ColumnLayout();
		
		vlayout.add(infoScroll, 0, 0, 
				new Dimension(100,20), 
				new Dimension(50,50),
				new Dimension(0,0), 1, false);
		
		vlayout.add(bankPanel, 0, 20, 
				new Dimension(100,80), 
				new Dimension(50,50),
				new Dimension(0,0), 1, false);
		JPanel mainPanel = new JPanel();
		vlayout.applyTo(mainPanel);
		
		// Add the whole content to the frame
		this.getContentPane().add(mainPanel);
	}
	
	@Override
	public int getWindowIndex() { return 11; }
	
	/**
	 * Sends action 83 "climp" with the account, the same id that the cancel link in
	 * MatchButtonsPanel uses.
	 */
	final void cancel() {
		controller.dispatch(
				83,
				"climp",
				account,
				frameContext);
	}
	
	@Override
	public int[] keys() {
		// The returned values are 270, 270, 1000 and 600, in this order.
		return new int[] {
				270,
				270,
				1000,
				600 };
	}

	@Override
	public int get(int key) { return 0; }
	
	/**
	 * Keys 21, 23, 39, 40 and 50 refresh the list from the tables, 0 and 31 close the window, and
	 * 3 shows a notice and turns off the EnabledFlag passed in e. Other keys are ignored.
	 */
	@Override
	public void put(int key, Object e) {
		switch (key) {
		case 21:
		case 23:
		case 39:
		case 40:
		case 50:
			// Ensure that the lists are updated with changes in the underlying tables
			Registry.replacementRules.applyAll(
					Registry.bankTransactions);
			refreshBankList();
			break;
			
		case 0:
		case 31:
			controller.dispatch(
					15,
					"clwin",
					this,
					frameContext);
			break;
		case 3:
			EnabledFlag flag = (EnabledFlag)e;
			new MessageDialog(
					MessageBundle.get(MessageBundle.dialogTitle),
					null,
					MessageBundle.get(MessageBundle.automaticReconciliation),
					MessageBundle.get(MessageBundle.autoReconcileNoInterrupt),
					null,
					frameContext);
			flag.narrowEnabled(false);
			break;
		}
	}

	void showTransaction(BankTransaction record, Transaction row, String candidates) {
		transactionPanel.showInfo(record, row, candidates);
	}
	
	BankTransaction selectedBank() { return bankPanel.getSelectedBank(); }

	void refreshBankList() {
		bankPanel.refresh();
	}
	
	/**
	 * After this, MatchButtonsPanel hides the "exact matches with payee" link. Without a payee,
	 * the "all exact matches" link is hidden too.
	 */
	void finish(boolean usePayee) {
		if (!usePayee)
			payeeMissing = true;
		done = true;
		bankPanel.refresh();
		transactionPanel.clear();
	}
}
