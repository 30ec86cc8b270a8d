/*
 * Builds per-payee rows for a collated report. accumulate adds each transaction's filtered split
 * sums to the payee named by the transaction's reference. begin prints every payee with a non-zero
 * total under the account heading, then zeroes it. The payees' ordinal and rank fields act as the
 * shared counters, so finish clears them across the whole payee table.
 */
package dralarel.geld;

import dralarel.basics.Formats;
import dralarel.basics.SearchCursor;

class CategoryTotalsStep extends SubtotalCollator {

final CollatedReport owner;



CategoryTotalsStep (CollatedReport owner) {
super (owner);
this.owner = owner;
} // method



@Override
void finish () {
SearchCursor cursor = new SearchCursor();
for (Payee reference = (Payee) Registry.payees.startScan (0, cursor);
reference != null; reference = (Payee) Registry.payees.next (cursor)) {
reference.ordinal = 0;
reference.rank = 0;
} // for
} // method



@Override
void accumulate (Transaction currentTransaction) {
// Transactions whose reference matches no payee are skipped entirely, so they count neither in
// this step's sums nor in the grand totals.
Payee reference = (Payee) Registry.payees.find (0, currentTransaction.reference);
if (reference != null) {
int[] amountTotal = sumSplits (currentTransaction, owner.definition.filter);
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
owner.grid.addHeading (accountName, 0);
owner.layoutManager.nextRow();
owner.reportView.addParagraph (0, 1, null);
owner.reportView.addText (accountName, owner.subtotalColumn).setStyle (true, false);

SearchCursor cursor = new SearchCursor();
// Payees are read in the order of index 1; begin zeroes each printed payee, so the next account
// starts from clean counters.
for (Payee reference = (Payee) Registry.payees.startScan (1, cursor); reference != null;
reference = (Payee) Registry.payees.next (cursor)) {
if (reference.ordinal != 0 || reference.rank != 0) {
owner.grid.addLabel (reference.name, 0);
owner.reportView.addEmptyParagraph();
owner.reportView.addText (reference.name, owner.subtotalColumn);
if (reference.ordinal != 0) {
String cellContent = Registry.currencies.getDefaultCurrency().symbol + " " + Formats.formatAmount (Math.abs (reference.ordinal)
, Registry.currencies.getDefaultCurrency().decimals);
owner.grid.addRightField (cellContent, 2);
owner.reportView.addText (cellContent, owner.creditColumn).alignRight();
} // if
                        if (reference.rank != 0) {
String cellContent = Registry.currencies.getDefaultCurrency().symbol + " " + Formats.formatAmount (Math.abs (reference.rank)
, Registry.currencies.getDefaultCurrency().decimals);
owner.grid.addRightField (cellContent, 3);
owner.reportView.addText (cellContent, owner.debitColumn).alignRight();
} // if
                        owner.layoutManager.nextRow();
reference.ordinal = 0;
reference.rank = 0;
} // if
            } // for

} // method

} // class
