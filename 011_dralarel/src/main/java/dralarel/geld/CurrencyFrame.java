package dralarel.geld;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.basics.ColumnLayout;
import dralarel.general.KeyValueStore;
import dralarel.general.PanelFormatter;
import dralarel.general.WindowBounds;

/**
 * This class implements the currency manager window. It shows a tool bar and
 * the table of currencies.
 * 
 */
public class CurrencyFrame extends JFrame implements KeyValueStore
{
	String[] columnTitles =
		{
			MessageBundle.get(MessageBundle.editCurrency),
			MessageBundle.get(MessageBundle.deleteAction),
			MessageBundle.get(MessageBundle.setReferenceCurrency),
		};
	
	int[] columnWidths = { 35, 34, 32 };
	
	/**
	 * The logger for this panel.
	 */
	Diagnostics log = new Diagnostics("Currency panel");
	
	LedgerMenu session;

	Callback windowHelper;
	
	private CurrencyTable table;
	
	private CurrencyToolbar toolbar;
	
	/**
	 *	Builds a new currency frame.
	 */
	public CurrencyFrame(LedgerMenu session, Callback panelHelper)
	{
		this.session = session;
		// A negative stored x means no position has been saved yet, so the built-in bounds are
		// used.
		if(Registry.program.entries[getWindowIndex()].x < 0)
			setBounds(250, 250, 550, 300);
		else
		{
			WindowBounds position = Registry.program.entries[getWindowIndex()];
			setBounds(position.x, position.y, position.width, position.height);
		}
		getContentPane().setBackground(PanelFormatter.backgroundColor);

		// Closing is handled by CloseWindowListener, which hands the request to the session
		// instead of the frame closing itself.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new CloseWindowListener(this));

		windowHelper = new Callback(this);

		setTitle(Registry.program.getTitle() + " "
				+ Registry.program.getVersionText() + " - Currency manager");
		
		// Create and configure the menu bar.
		String[] labels =
			{
				MessageBundle.get(MessageBundle.newCurrency),
				MessageBundle.get(MessageBundle.editCurrency),
				MessageBundle.get(MessageBundle.deleteAction),
				MessageBundle.get(MessageBundle.setReferenceCurrency),
				MessageBundle.get(MessageBundle.updateExchangeRates)
			};
		// These command ids are the same codes used by the toolbar links and the table.
		int[] ids = { 33, 35, 34, 32, 36 };
		
		MainMenuBar helper = new MainMenuBar(this.session, windowHelper);
		helper.addMenuWithoutTarget(MessageBundle.localize("Currencies", "W\u00e4hungen"), labels, ids);
		helper.addHelpMenu(this);

		toolbar  = new CurrencyToolbar(this, this.session);
		JScrollPane scroller1 = new JScrollPane(toolbar);
		
		table = new CurrencyTable(this);
		
		// layout the panel
		ColumnLayout layout = new ColumnLayout();
		layout.add(scroller1, 0, 0, new Dimension(100, 25), new Dimension(100, 50), new Dimension(0, 0), 1, false);
		layout.add(table, 0, 25, new Dimension(100, 75), new Dimension(100, 50), new Dimension(0, 0), 1, false);
		
		JPanel container = new JPanel();
		container.setBackground(PanelFormatter.backgroundColor);
		layout.applyTo(container);

		getContentPane().add(container);
	}
	
	/*
	 * Returns the index of this window's entry in the stored window positions.
	 */
	public int getWindowIndex()
	{
		// This index chooses this window's entry in the stored window bounds and must be unique
		// for each window.
		return 6;
	}

	/*
	 * Returns the default position and size of this window.
	 */
	public int[] keys()
	{
		return new int[] { 250, 250, 700, 500 };
	}

	/*
	 * Returns the value stored at the given position. This window stores no
	 * values and always returns 0.
	 */
	public int get(int start)
	{
		return 0;
	}

	/*
	 * Receives a notification with the given code. Codes 0, 10 and 11 refresh
	 * the window.
	 */
	public void put(int index, Object value)
	{
		switch(index)
		{
		// Always refresh the table. New entries and modifications may apply.
		case 0:
		// Codes 0, 10 and 11 all refresh the window; every other code is ignored.
		case 10: case 11:
			refresh();
			break;
		}
	}

	/**
	 * Asks the session to close this window.
	 */
	final void closeWindow()
	{
		session.dispatch(15, "clwin", this, windowHelper);
	}
	
	public void refresh()
	{
		// Refresh the table and button bar.
		table.refresh();
		// The label is refreshed as well because changing the base currency alters the default
		// name.
		toolbar.refreshLabel();
	}
	
	/**
	 * Gets the currently selected currency in the list.
	 */
	public Currency getSelectedCurrency()
	{
		return table.getSelected();
	}
	
	/**
	 * Gets the currency selection made.
	 */
	public Currency[] getSelectedCurrencies()
	{
		return table.getSelectedItems();
	}
}
