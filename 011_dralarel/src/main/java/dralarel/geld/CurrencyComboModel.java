package dralarel.geld;

import dralarel.basics.ObjectComboBoxModel;

/**
 * This combo model class provides an adapter to the currency list.
 * 
 */
class CurrencyComboModel extends ObjectComboBoxModel<Currency>
{
	/**
	 * The list we derive the data from.
	 */
	private CurrencyList currencies;

	/**
	 * Creates a new adapter for the given currency list, ordered by column 1.
	 * 
	 * @param source the object list
	 */
	
	CurrencyComboModel(CurrencyList source)
	{
		// Column 1 orders the currencies by name, and there is no blank entry.
		super(source, 1, false);

		// Store the list reference to access the entries
		currencies = source;
	}

	/**
	 * Gets the label for the specified currency: its name followed by its
	 * symbol in parentheses.
	 */
	public String label(Currency p)
	{
		// Unlike Currency.toString, this label has no space before the parenthesis.
		return p.name + "(" + p.symbol + ")";
	}
}
