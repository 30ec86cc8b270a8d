package dralarel.geld;

/**
* Title and record iterator held for the ledger menu
*/
class ReportSettings
{
String title;
CurrencyIterator settings;

final LedgerMenu owner;

/**
 * Keeps a reference to the owning ledger menu.
 */
ReportSettings(final LedgerMenu instance) {
	this.owner = instance;
}
}
