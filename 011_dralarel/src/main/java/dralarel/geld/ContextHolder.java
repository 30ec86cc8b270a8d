package dralarel.geld;

/**
* Holds an account and an index for the ledger menu
*/
class ContextHolder
{
Account entry;
int index = 0;

final LedgerMenu owner;

/**
 * Keeps a reference to the owning ledger menu.
 */
ContextHolder(final LedgerMenu owner) {
	this.owner = owner;
}
}
