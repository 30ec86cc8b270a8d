/*
 * Keeps Account items in a sorted, indexed list whose new items are blank accounts. The list
 * reports version 3 and uses Account.typeCode as its key registry. importNames tries name variants
 * until index 1 reports the account as unique, and canDelete uses that same routine.
 */
package dralarel.geld;

import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.SortedIndexList;
import dralarel.basics.UniqueNameIterator;

class BankDefinitionList extends SortedIndexList {

	BankDefinitionList(int capacity) {
		super(capacity, Account.DEFAULT_INDEXES);
	}

	@Override
	protected int getVersion() { return 3; }

	protected Account newEmptyItem() { return new Account(null); }
	
	@Override
	protected IdGenerator getKeyRegistry() {
		return Account.typeCode;
	}

	@Override
	public String toString() {
		return "Bank definition list";
	}

	/**
	 * Writes each candidate from the iterator into account.name in turn. On the first unique one
	 * it resets the account, invalidates the list and returns true. If the iterator returns null,
	 * the result is false and account.name keeps the last variant tried, or its original value if
	 * there was none.
	 */
	protected boolean importNames(Account account) {
		boolean importSuccessful = false;

		// Try variants of the name until one of them is unique
		UniqueNameIterator sourceNames = new UniqueNameIterator(this, account.name);
		String name = sourceNames.next();
		while (name != null) {
			account.name = name;
			if (isUnique(1, account)) {
				account.reset();
				invalidate();
				importSuccessful = true;
				break;
			}
			name = sourceNames.next();
		}
		return importSuccessful;
	}

	@Override
	protected boolean canDelete(ListItem item) {
		return importNames((Account)item);
	}

	@Override
	protected ListItem createItem() {
		return newEmptyItem();
	}
}
