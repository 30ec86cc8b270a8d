package dralarel.geld;

import java.awt.Color;
import java.util.Vector;

import dralarel.basics.TableCell;
import dralarel.basics.ListTable;
import dralarel.basics.ListItem;
import dralarel.basics.Formats;
import dralarel.basics.SearchCursor;
import dralarel.general.PanelFormatter;

/**
 * This class implements the table to display currencies.
 * 
 */
class CurrencyTable extends ListTable
{
	/**
	 * A table option flag; not read within this class.
	 */
	private boolean includeAll = true;

	private Currency selected = null;
	
	/**
	 * The number of columns in the table.
	 */
	int columnCount;
	
	/**
	 * The window enclosing the table. We refer to its properties in 
	 * this class. 
	 */
	final CurrencyFrame frame;

	/**
	 * Creates a new table for the given currency window.
	 */
	public CurrencyTable(CurrencyFrame owner)
	{
		super(35, -1, owner.columnTitles, owner.columnWidths, owner.session, false, owner.windowHelper);
		frame = owner;
		
		// Define the headings for all columns to display
		String[] labels =
			{
				MessageBundle.localize("Name", "Name"),
				MessageBundle.localize("Symbol", "Sym"),
				MessageBundle.localize("Id.", "Bez."),
				MessageBundle.localize("Rate", "Kurs")
			};
		int[] formats =
			{
				2,
				2,
				2,
				4
			};
		int[] sizes =
			{
				10, 2, 2, 4
			};
		columnCount = labels.length;
		setupColumns(labels, sizes, formats, null, PanelFormatter.backgroundColor,
				PanelFormatter.headerColor, Color.RED, PanelFormatter.textColor,
				PanelFormatter.altBackgroundColor, PanelFormatter.boldItalicFont,
				PanelFormatter.valueFont);
		
		initTable();
		refresh();
	}

	/*
	 * Appends all currencies to the given list. Returns the row of the
	 * currency with the given key, or -1 if the key is null or not found.
	 */
	protected int loadRows(String key, Vector<ListItem> target)
	{
		// isFound is true while the key is still being searched for; it becomes false on a match
		// and stops the row count.
		boolean isFound = key != null;
		int rowCounter = 0;

		CurrencyList list = Registry.currencies;
		// Read the entries into the local set.
		SearchCursor cursor = new SearchCursor();
		Currency item = (Currency) list.startScan(1, cursor);

		while(item != null)
		{
			target.add(item);

			if(isFound && key.equals(item.key))
				isFound = false;

			// If we have not yet found the key, keep the count for selecting.
			if(isFound)
				rowCounter++;

			item = (Currency) list.next(cursor);
		}

		// If we can't find the key, no row is selected.
		if(isFound || key == null)
			rowCounter = -1;

		return rowCounter;
	}

	/*
	 * Provides the rendering cues for a single currency at a row and column.
	 * This provides the text and the text color.
	 */
	protected TableCell getCell(ListItem obj, int colId)
	{
		TableCell render = new TableCell(this);

		Currency item = (Currency) obj;

		render.text = null;
		render.color = Color.BLACK;

		switch(colId)
		{
			// Supply the name field for the currency row
			case 0:
				render.text = item.name;
				break;
	
			// Supply the symbol field for the currency row
			case 1:
				render.text = item.symbol;
				break;
	
			// Supply the identifier field for the currency row
			case 2:
				render.text = item.identifier;
				break;
	
			// Supply the rate field for the currency row
			case 3:
				// The rate is shown with 3 decimals, while records store 4.
				render.text = Formats.formatDecimal(item.rate, 3);
				break;
	
			default:
				frame.log.abort("Invalid column request for col " + colId);
		}
		return render;
	}

	/**
	 * Gets the selected currency, or null if no row is selected.
	 * 
	 * @return the currency selected.
	 */
	final Currency getSelected()
	{
		Currency sel = null;
		String key = getSelectedKey();
		if (key != null)
			sel = (Currency) Registry.currencies.findRequired(0, key);
		return sel;
	}
	
	/**
	 * Gets the selected currencies.
	 * 
	 * @return the selected currencies, or null if none is selected.
	 */
	final Currency[] getSelectedItems()
	{
		Currency[] list = null;
		String[] keys = getSelectedKeys();
		// getSelectedKeys must not return null. An empty selection gives null rather than an empty
		// array.
		if (keys.length > 0)
		{
			list = new Currency[keys.length];
			for(int i = 0; i < keys.length; i++)
				list[i] = (Currency) Registry.currencies.findRequired(0, keys[i]);
		}
		return list;
	}
}
