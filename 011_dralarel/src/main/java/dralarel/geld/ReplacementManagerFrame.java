/*
 * Hosts the replacement rule editor window, with a scrolling button panel above a transaction
 * table: the buttons at row 0 with height 15 and the table from 15 with height 85. Closing goes
 * through store.dispatch rather than the default close. The frame answers KeyValueStore calls: key
 * 0 closes it, key 50 refreshes the table, and keys() gives the initial geometry.
 */
package dralarel.geld;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.basics.ColumnLayout;
import dralarel.general.KeyValueStore;

/**
 * Edit replacement list
 */
public class ReplacementManagerFrame extends JFrame implements KeyValueStore
{
	int[]      commandIds = { 116, 117, 120, 118, 119 };
	String[][] commandLabels = { { "New rule", "Edit", "Delete", "Cut", "Paste above" }, { "Neue Regel", "Editieren", "L\u00f6schen", "Ausschneiden", "Einf\u00fcgen \u00fcber" } };

	Diagnostics title = new Diagnostics("Search/replace panel");
	ActionTarget  store;
	Callback      windowHandler;
	
	private TransactionTable     recordPanel;
	
	public ReplacementManagerFrame (ActionTarget store, Callback handler)
	{
		super();
		
		this.store = store;
		
		// The default close does nothing, leaving the added window listener to handle close
		// requests.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowCloseHandler2(this));

		// windowHandler must exist before ReplacementButtonPanel is built below, since that panel
		// reads it.
		windowHandler = new Callback(this);
		
		setTitle(Registry.program.getTitle() + " " + Registry.program.getProductName() + " - Replacement manager");
		
		JScrollPane buttonPanel = new JScrollPane(new ReplacementButtonPanel(this));
    	recordPanel = new TransactionTable(this);

		ColumnLayout cc = new ColumnLayout();
		
		cc.add(buttonPanel, 0, 0, new Dimension(100, 15), new Dimension(50, 50), new Dimension(0, 0), 1, false);
		cc.add(recordPanel, 0, 15, new Dimension(100, 85), new Dimension(50, 50), new Dimension(0, 0), 1, false);
		
		JPanel contentPanel = new JPanel();
		cc.applyTo(contentPanel);
		
		getContentPane().add(contentPanel);
	}
	
	// window geometry
    @Override
    public int[] keys() { return new int[] { 200, 200, 1200, 700 }; }
    
    @Override
    public int get (int index) { return 0; }
	
	@Override
	public int getWindowIndex() { return 8; }

	/**
	 * The frame does not dispose itself; closing is delegated to the store along with this frame
	 * and its handler.
	 */
	final void closeWindow()
	{
		store.dispatch(15, "clwin", this, windowHandler);
	}
	
    /**
     * Keys other than 0 and 50 are ignored, and value is never read.
     */
    @Override
    public void put (int key, Object value)
    {
    	switch (key)
		{
		case 0:
			closeWindow();
			break;
			
		case 50:
			recordPanel.refresh();
			break;
		}
	}
	
	/**
	 * Returns whatever rule the table reports as selected.
	 */
	public ReplacementRule getSelectedRecord()
{
		return recordPanel.selectedItem();
	}
}
