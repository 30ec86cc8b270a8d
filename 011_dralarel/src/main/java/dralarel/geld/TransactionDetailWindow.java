/*
 * Shows a transaction, a match entry or a scheduled transaction in a TransactionPanel inside a
 * fixed-size, always-on-top frame that scrolls. Requests arrive through put as numeric codes; most
 * first call checkPending, which refuses while the panel holds unsaved edits and hands the request
 * to a FlagResetTask instead. Closing, by the window button or through put, is sent as a dispatch
 * to the owning ActionTarget rather than disposing the frame here.
 */
package dralarel.geld;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/** Non-modal transaction details window.
 * 
 */
public class TransactionDetailWindow extends JFrame implements dralarel.general.KeyValueStore
{	
	dralarel.basics.Diagnostics detailTitle = new dralarel.basics.Diagnostics("Transaction detail window");

	dralarel.basics.ActionTarget frame;
	dralarel.basics.Callback listener;
	TransactionPanel panel;

	/**
	 * Passed whole to MessageBundle.get, which selects one entry as the title suffix.
	 */
	static final String[] titles = {" - Transaction details", " - Einzelheiten der Buchung"};
	static final String[] scheduleTitles = {" - Schedule Transaction", " - Buchung planen"};
	private int[] sizes;

/** Initial transaction constructor. */
	
public TransactionDetailWindow(dralarel.basics.ActionTarget frame, Transaction sourceItem, boolean showDetail,
							   dralarel.basics.Callback listener)
{	this.listener = new dralarel.basics.Callback(this);
	
	// Entries 2 and 3 become the frame's width and height; keys() exposes the whole array.
	this.sizes = new int[]	{250, 250, 750, 500};
	
	setTitle(Registry.program.getTitle() + " " + Registry.program.getName() +
			 MessageBundle.get(titles));
	panel = new TransactionPanel(this, sourceItem, showDetail);
	setup(frame);
}

public TransactionDetailWindow(dralarel.basics.ActionTarget frame, MatchEntry match, dralarel.basics.Callback listener)
{	this.listener = new dralarel.basics.Callback(this);
	
	this.sizes = new int[]	{250, 250, 750, 500};
	
	setTitle(Registry.program.getTitle() + " " + Registry.program.getName() +
			 MessageBundle.get(titles));
	panel = new TransactionPanel(this, match);
	setup(frame);
}

public TransactionDetailWindow(dralarel.basics.ActionTarget frame, ScheduledTransaction sourceItem,
							   dralarel.basics.Callback listener)
{	this.listener = new dralarel.basics.Callback(this);
	
	this.sizes = new int[]	{250, 250, 750, 500};
	
	setTitle(Registry.program.getTitle() + " " + Registry.program.getName() +
			 MessageBundle.get(scheduleTitles));
	panel = new TransactionPanel(this, sourceItem);
	setup(frame);
}

private void setup(dralarel.basics.ActionTarget frame)
{	this.frame = frame;
	// The close button does nothing by itself; WindowCloseHandler routes it through confirmClose
	// so pending edits are checked first.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	addWindowListener(new WindowCloseHandler(this));

	Dimension size = new Dimension(sizes[2], sizes[3]);
	// Equal minimum and maximum sizes pin the frame at 750 by 500.
	setMaximumSize(size);
	setMinimumSize(size);
	setAlwaysOnTop(true);

	JScrollPane scroller = new JScrollPane(panel);
	getContentPane().add(scroller);
}
	
@Override
public int getWindowIndex()
{	return(5);
}

@Override
public int[] keys()
{	return(sizes);
}

@Override
public int get(int key)
{	return(0);
}

	/** Closes the window, first checking for pending changes when requested. */
	
	void confirmClose(boolean runValidation)
{
	// With runValidation false the close is dispatched without any pending-edit check.
	if (!runValidation || (checkPending(4, null)))
	{	frame.dispatch(15, "cdw", this, listener);
	}
}

@Override
public void put(int key, Object value)
{
	switch(key)
	{	case 0:
			frame.dispatch(15, "clsw", this, listener);
			break;

		case 3:														// If child window is closing
			dralarel.general.EnabledFlag bool = (dralarel.general.EnabledFlag) value;
			// The passed flag is narrowed to false, with a warning shown, when the panel has
			// unsaved changes, and to true otherwise.
			if (panel.isModified())									// If any changes are pending
			{	new dralarel.basics.MessageDialog(
					MessageBundle.get(MessageBundle.BUTTON_OK), null, 
					MessageBundle.get(MessageBundle.noSelection),
					MessageBundle.get(MessageBundle.unsavedTransactionWarning), null, listener);
				bool.narrowEnabled(false);
			}
			else
			{	bool.narrowEnabled(true);
			}
			break;

		// Code 47 loads a transaction, or clears the panel when value is null.
		case 47:
			if (checkPending(key, value))
			{	if (value != null)
				{	panel.loadTransaction((Transaction) value);
				}
				else
				{	panel.displayTransaction(null);
				}
			}
			break;

		case 44:													// If a reversal transaction is to be displayed
			if (checkPending(key, value))							// If no changes are pending
			{	panel.displayTransaction((Transaction) value);
			}
			break;

		case 45:
			if (checkPending(key, value))
			{	panel.loadSchedule((ScheduledTransaction) value);
			}
			break;

		case 48:
			if (checkPending(key, value))
			{	panel.showSourceItem((MatchEntry) value);
			}
			break;

		case 35:
			if (panel.hasSelection())
			{	panel.setSplitCategory((Category) value);
			}
			break;

		// The name field of a category holds its parent key, so catx is the parent of value.
		case 36:
			Category catx = (Category) Registry.categories.findRequired(0,
									   ((Category) value).name);
			panel.replaceAccount((Category) value, catx);
			break;

		case 43:
			panel.applyAccount((Account) value);
			break;
			
		case 4:
			if (checkPending(key, value))
			{	frame.dispatch(15, "clsw", this, listener);
			}
			break;

	}
}

/**
 * Returns true when panel.dirty is set or nothing is modified; otherwise returns false and passes
 * request and argument to a new FlagResetTask.
 */
private boolean checkPending(int request, Object argument)
{	boolean flag;

	flag = true;
	if (!panel.dirty)
	{	if (panel.isModified())
		{	flag = false;
			new FlagResetTask(this, request, argument);
		}
	}
	
	return(flag);
}

/**
 * The window counts as busy while the panel has a selection.
 */
public boolean isBusy()
{	return(panel.hasSelection());
}

}
