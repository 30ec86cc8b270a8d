package dralarel.geld;

import dralarel.basics.SearchCursor;

/*
* Search state held for the ledger menu
*/
class SearchCriteria
{
boolean enabled;
String filter;
SearchCursor selection;

final LedgerMenu owner;

/**
 * Keeps a reference to the owning ledger menu.
 */
SearchCriteria(final LedgerMenu instance) {
	this.owner = instance;
}
}
