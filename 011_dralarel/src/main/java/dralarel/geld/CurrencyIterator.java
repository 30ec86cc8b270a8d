package dralarel.geld;

import dralarel.basics.SearchCursor;

/**
 * This class steps over all transactions accepted by the filters of a filter
 * dialog. If the dialog supplies an account group, only the transactions of
 * that group are scanned.
 * 
 * While iterating, the totals of the returned transactions are accumulated.
 * Without a group, each total is converted with the rate of the currency of
 * its account.
 */
class CurrencyIterator
{
	/**
	 * The current transaction.
	 */
	private Transaction current;

	/**
	 * The search cursor to use.
	 */
	private SearchCursor cursor;

	/**
	 * The accumulated total of the returned transactions.
	 */
	private double total;

	/**
	 * The group to scan, or null to scan all transactions.
	 */
	private Account group;

	/*
	 * The dialog to get data from.
	 */
	final FilterDialog owner;

	/*
	 * Creates a new transaction iterator. It sets up the iterator for the
	 * filters of the given dialog.
	 * 
	 * @param aDialog the filter dialog.
	 */
	
	CurrencyIterator(FilterDialog aDialog)
	{
		owner = aDialog;
		cursor = null;
		total = 0;

		cursor = new SearchCursor();

		// loadFilters returns the group to scan, or null to scan every transaction.
		group = owner.loadFilters();
		if(group == null)
			current = (Transaction) Registry.transactions.startScan(1, cursor);
		else
			current = (Transaction) Registry.transactions.searchFirst(2, cursor, group.key);

		// Set current item to the first item accepted or null if none is found
		while(current != null)
		{
			if(owner.accepts(current))
				break;

			current = (Transaction) Registry.transactions.next(cursor);
		}
	}

	/**
	 * Gets the next matching transaction.
	 * 
	 * @return the next transaction to display.
	 */
	
	Transaction next()
	{
		// Return null if there are no more transactions.
		if(this.current == null)
			return null;

		Transaction acc = this.current;
		boolean ok = false;

		// Iteration runs one transaction ahead: the accepted one is stored in current while the
		// previous one is returned.
		while(!ok)
		{
			// advance to the next transaction
			current = (Transaction) Registry.transactions.next(cursor);

			// exit, if we run out
			if(current == null)
				break;

			ok = owner.accepts(current);
		}

		// Without a group, the total converts each amount into the reference currency: the rate
		// is units of the account's currency per unit of the reference. The sum keeps its
		// fractions and is rounded once, in total().
		if(group == null)
			total = total + (double) acc.getTotal() / acc.account.currency.rate;
		else
			total = total + acc.getTotal();

		// Return the previous transaction, not the one we have just set.
		return acc;
	}

	/**
	 * Gets a flag whether this iterator has a transaction to return.
	 * 
	 * @return true if there is current content, false if not.
	 */
	
	boolean hasCurrent()
	{
		return current != null;
	}

	/**
	 * Gets the total of all transactions returned so far.
	 * 
	 * @return the accumulated total.
	 */
	
	int total()
	{
		return (int) Math.round(total);
	}
}
