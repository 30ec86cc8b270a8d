package dralarel.geld;

import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.SearchCursor;
import dralarel.basics.SortedIndexList;

/**
 * This class encapsulates the list of currency definitions. Currencies are
 * referenced by accounts and by the entries of scheduled transactions.
 * 
 */
class CurrencyList extends SortedIndexList
{
	/**
	 * The default currency. It is looked up on first access, and again whenever
	 * the stored one is no longer flagged as default.
	 */
	private static Currency defaultCurrency = null;

	/**
	 * Creates a new empty currency list.
	 * 
	 * @param command the command code passed to the base list.
	 */
	CurrencyList(int command)
	{
		super(command, Currency.FIELD_TYPES);
	}

	/**
	 * Gets the format version of this list.
	 * 
	 * @return the version number.
	 */
	protected int getVersion()
	{
		return 2;
	}

	/**
	 * Creates a new empty currency entry.
	 * 
	 * @return the currency definition with default settings.
	 */
	protected Currency newEmptyItem()
	{
		return new Currency(null);
	}

	/**
	 * Gets the key generator used to generate keys for the objects in this list.
	 */
	protected IdGenerator getKeyRegistry()
	{
		// Keys come from Account's generator, not from Currency.typeKey.
		return Account.typeCode;
	}

	/**
	 * Gets a descriptive label for this currency list.
	 * 
	 * @return the currency list label for GUI elements.
	 */
	public String toString()
	{
		return "Currency definition list";
	}
	
	/**
	 * This gets the default currency.
	 * 
	 * @return the default currency in use.
	 */
	public synchronized Currency getDefaultCurrency()
	{
		// The cached default is static and is searched for again once its flag is cleared, as
		// setDefault does.
		if(defaultCurrency == null || defaultCurrency.isDefault == false)
		{
			// Search for the currency flagged as default.
			SearchCursor cursor = new SearchCursor();
			Currency curr = (Currency) startScan(0, cursor);
	
			while(curr != null)
			{
				if(curr.isDefault == true)
				{
					defaultCurrency = curr;
					break;
				}	
				curr = (Currency) next(cursor);
			}
			// If no currency is flagged as default, 'Euro' becomes the default.
			if(defaultCurrency == null)
			{
				// If no currency is flagged, the one named "Euro" is looked up and flagged. If no
				// such currency exists, no default is set and null is returned.
				defaultCurrency = (Currency) find(1, "Euro");
				if(defaultCurrency != null)
					defaultCurrency.isDefault = true;
			}
		}
		return defaultCurrency;
	}
	
	/**
	 * This sets the default currency.
	 * 
	 * @param newDef the default currency to become the new default.
	 */
	public synchronized void setDefault(Currency newDef)
	{
		getDefaultCurrency();
		if(!newDef.key.equals(defaultCurrency.key) || defaultCurrency.isDefault == false)
		{
			defaultCurrency.isDefault = false;
			newDef.isDefault = true;
			// Every rate is divided by the new default's rate, which makes the new default exactly
			// 1. Example: rates 1.0 and 0.5 become 2.0 and 1.0 when the second becomes the
			// default. A rate of 0 gives an infinite factor.
			float factor = 1.0f / newDef.rate;
			// Rescale all rates relative to the new default:
			SearchCursor cursor = new SearchCursor();
			Currency currency = (Currency) startScan(0, cursor);

			while(currency != null)
			{
				currency.rate *= factor;
				// touch is called on every rescaled currency so that the change is picked up.
				currency.save();
				currency = (Currency) next(cursor);
			}
		}
	}

	/**
	 * Checks whether a currency definition is unused.
	 * 
	 * @param obj the definition to check
	 * @return true if this currency is neither the default nor referenced, false if not.
	 */
	protected boolean isUnused(Currency obj)
	{
		// The default currency cannot be deleted
		boolean canMerge = !obj.isDefault;
		
		if(canMerge)
		{
			// Find the first account that is assigned the given currency and abandon
			// the search, setting the flag to false.
			SearchCursor cursor = new SearchCursor();
			Account item = (Account) Registry.accounts.startScan(0, cursor);

			while(item != null)
			{
				// Every account is assumed to have a currency, since currency.key is read without
				// a null check.
				if(item.currency.key.equals(obj.key))
				{
					canMerge = false;
					break;
				}
				
				item = (Account) Registry.accounts.next(cursor);
			}
			if(canMerge)
			{
				// Same here: Try to find a scheduled transaction entry that refers this currency
				SearchCursor cursor2 = new SearchCursor();
				ScheduledTransaction tgz = (ScheduledTransaction) Registry.schedules.startScan(0, cursor2);

				while(tgz != null)
				{
					for(int j = 0; j < tgz.entries.length; j++)
					{
						// The break leaves only the entry loop; the check that follows stops the
						// outer scan.
						if(tgz.entries[j].currency != null && tgz.entries[j].currency.equals(obj.key))
						{
							canMerge = false;
							break;
						}							
					}
					if (!canMerge)
						break;
					tgz = (ScheduledTransaction) Registry.schedules.next(cursor2);
				}				
			}
		}
		return canMerge;
	}
	
	/**
	 * Checks whether a currency definition can be removed. If this
	 * currency is unused, it can be removed.
	 * 
	 * @param ref the currency to check at.
	 */
	protected boolean isMergeable(ListItem ref)
	{
		return isUnused((Currency) ref);
	}
	
	/**
	 * Creates a new empty currency entry for this list.
	 * 
	 * @see dralarel.basics.SortedIndexList#createItem()
	 */
	protected ListItem createItem()
	{
		return newEmptyItem();
	}
}
