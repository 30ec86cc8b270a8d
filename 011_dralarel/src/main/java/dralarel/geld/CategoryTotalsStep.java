package dralarel.geld;

import dralarel.basics.Amounts;
import dralarel.basics.SearchCursor;

/**
 * Like TotalsReportStep but per payee, using its ordinal field for the first sum and rank for the
 * second.
 */
class CategoryTotalsStep extends SubtotalCollator {

final CollatedReport owner;



CategoryTotalsStep (CollatedReport owner) {
super (owner);
this.owner = owner;
} // method



@Override
void finish () {
SearchCursor cursor = new SearchCursor();
for (Payee reference = (Payee) Registry.accounts.first (0, cursor);
reference != null; reference = (Payee) Registry.accounts.next (cursor)) {
reference.ordinal = 0;
reference.rank = 0;
} // for
} // method



@Override
void accumulate (Transaction currentTransaction) {
// Transactions whose reference matches no payee are left out of every total, including the grand
// totals.
Payee reference = (Payee) Registry.accounts.find (0, currentTransaction.reference);
if (reference != null) {
int[] amountTotal = sumSplits (currentTransaction, owner.scope.filter);
reference.ordinal += amountTotal[0];
reference.rank += amountTotal[1];
sums[0] += amountTotal[0];
sums[1] += amountTotal[1];
owner.grandDebit += amountTotal[0];
owner.grandCredit += amountTotal[1];
} // if
} // method



@Override
void begin (String accountName) {
owner.textOut.addHeading (accountName, 0);
owner.lineOut.endLine();
owner.grid.startSection (0, 1, null);
owner.grid.addCell (accountName, owner.subtotalColumn).setEmphasis (true, false);

SearchCursor cursor = new SearchCursor();
// Lists payees in index 1 order, while finish resets them through index 0; both walk the same
// records.
for (Payee reference = (Payee) Registry.accounts.first (1, cursor); reference != null;
reference = (Payee) Registry.accounts.next (cursor)) {
if (reference.ordinal != 0 || reference.rank != 0) {
owner.textOut.addLabel (reference.name, 0);
owner.grid.newRow();
owner.grid.addCell (reference.name, owner.subtotalColumn);
if (reference.ordinal != 0) {
String cellContent = Registry.currencies.defaultCurrency().symbol + " " + Amounts.format (Math.abs (reference.ordinal)
, Registry.currencies.defaultCurrency().decimals);
owner.textOut.addAmount (cellContent, 2);
owner.grid.addCell (cellContent, owner.creditColumn).close();
} // if
                        if (reference.rank != 0) {
String cellContent = Registry.currencies.defaultCurrency().symbol + " " + Amounts.format (Math.abs (reference.rank)
, Registry.currencies.defaultCurrency().decimals);
owner.textOut.addAmount (cellContent, 3);
owner.grid.addCell (cellContent, owner.debitColumn).close();
} // if
                        owner.lineOut.endLine();
// Cleared after printing so the next account starts from zero.
reference.ordinal = 0;
reference.rank = 0;
} // if
            } // for

} // method

} // class
