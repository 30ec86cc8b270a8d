/*
 * Builds per-category rows plus one transfer row for a collated report. accumulate sorts each
 * split in one of two ways. Category splits accepted by the filter are rolled up to the ancestor
 * at the report level and counted in that category's sortOrder (positive amounts) or depth
 * (others). Splits pointing at another transaction's split count as transfers only when that
 * account lies outside the filter. begin prints and zeroes these counters under the account
 * heading, and finish clears them for all categories.
 */
package dralarel.geld;

import dralarel.basics.Formats;
import dralarel.basics.SearchCursor;
import dralarel.basics.TreeIterator;
import dralarel.basics.TreeNode2;

class TotalsReportStep extends SubtotalCollator {

int incomeTotal = 0;
int expenseTotal = 0;

final CollatedReport owner;



TotalsReportStep (CollatedReport owner) {
super (owner);
this.owner = owner;
} // method



@Override
void finish () {
SearchCursor cursor = new SearchCursor();
for (Category acctType = (Category) Registry.categories.startScan (0, cursor);
acctType != null; acctType = (Category) Registry.categories.next (cursor)) {
acctType.sortOrder = 0;
acctType.depth = 0;
} // for
incomeTotal = 0;
expenseTotal = 0;
} // method



@Override
void accumulate (Transaction currentTransaction) {
for (int i = 0; i < currentTransaction.splits.length; i ++) {
// A negative targetIndex marks a category target; otherwise the target is the matching split of
// another transaction.
if (currentTransaction.splits[i].targetIndex < 0) {
Category transferSrc = (Category) currentTransaction.splits[i].target;
if (owner.definition.filter.accepts (transferSrc)) {
transferSrc = Registry.categories.getAncestorAt
(transferSrc, owner.definition.level);
// Zero amounts take the else branch but change nothing. For example, +500 adds 500 to sortOrder,
// sums[0] and grandDebit, while -200 adds -200 to depth, sums[1] and grandCredit.
if (currentTransaction.splits[i].amount > 0) {
transferSrc.sortOrder += currentTransaction.splits[i].amount;
sums[0] += currentTransaction.splits[i].amount;
owner.grandDebit += currentTransaction.splits[i].amount;
} else {
transferSrc.depth += currentTransaction.splits[i].amount;
sums[1] += currentTransaction.splits[i].amount;
owner.grandCredit += currentTransaction.splits[i].amount;
} // if
                                } // if
} else {
Account transferSrc = ((Split) currentTransaction.splits[i].target).getOwner().account;
// Transfers to an account the filter also matches are not counted at all.
if (! owner.definition.filter.matches (transferSrc.key)) {
if (currentTransaction.splits[i].amount > 0) {
incomeTotal += currentTransaction.splits[i].amount;
sums[0] += currentTransaction.splits[i].amount;
owner.grandDebit += currentTransaction.splits[i].amount;
} else {
expenseTotal += currentTransaction.splits[i].amount;
sums[1] += currentTransaction.splits[i].amount;
owner.grandCredit += currentTransaction.splits[i].amount;
} // if
                                } // if
} // if
} // for
} // method



@Override
void begin (String accountName) {
owner.grid.addHeading (accountName, 0);
owner.layoutManager.nextRow();
owner.reportView.addParagraph (0, 1, null);
owner.reportView.addText (accountName, owner.subtotalColumn).setStyle (true, false);

// Category rows come in the order of the tree iterator, each labelled with its full path.
TreeIterator subTree = Registry.categories.childIterator ((TreeNode2) null);
for (Category acctType = (Category) subTree.nextNode(); acctType != null; acctType = (Category) subTree.nextNode()) {
if (acctType.sortOrder != 0 || acctType.depth != 0) {
owner.grid.addLabel (acctType.fullPath (Registry.categories), 0);
owner.reportView.addEmptyParagraph();
owner.reportView.addText (acctType.fullPath (Registry.categories), owner.subtotalColumn);
if (acctType.sortOrder != 0) {
// Both columns show absolute values, so the -200 above prints as 200 in the debit column and the
// 500 in the credit column.
String cellContent = Registry.currencies.getDefaultCurrency().symbol + " " + Formats.formatAmount (Math.abs (acctType.sortOrder)
, Registry.currencies.getDefaultCurrency().decimals);
owner.grid.addRightField (cellContent, 2);
owner.reportView.addText (cellContent, owner.creditColumn).alignRight();
} // if
                        if (acctType.depth != 0) {
String cellContent = Registry.currencies.getDefaultCurrency().symbol + " " + Formats.formatAmount (Math.abs (acctType.depth)
, Registry.currencies.getDefaultCurrency().decimals);
owner.grid.addRightField (cellContent, 3);
owner.reportView.addText (cellContent, owner.debitColumn).alignRight();
} // if
                        owner.layoutManager.nextRow();
// Zeroing here keeps one account's totals out of the next account's rows.
acctType.sortOrder = 0;
acctType.depth = 0;
} // if
            } // for

// Transfer totals get a single row of their own after the categories, printed and reset the same
// way.
if (incomeTotal != 0 || expenseTotal != 0) {
String transferLabel = MessageBundle.localize(
"Transfers to/from other accounts"
, "\u00dcbertragung von/auf weitere Konten");
owner.grid.addLabel (transferLabel, 0);
owner.reportView.addEmptyParagraph();
owner.reportView.addText (transferLabel, owner.subtotalColumn);
if (incomeTotal != 0) {
String cellContent = Registry.currencies.getDefaultCurrency().symbol + " " + Formats.formatAmount (Math.abs (incomeTotal)
, Registry.currencies.getDefaultCurrency().decimals);
owner.grid.addRightField (cellContent, 2);
owner.reportView.addText (cellContent, owner.creditColumn).alignRight();
} // if
                        if (expenseTotal != 0) {
String cellContent = Registry.currencies.getDefaultCurrency().symbol + " " + Formats.formatAmount (Math.abs (expenseTotal)
, Registry.currencies.getDefaultCurrency().decimals);
owner.grid.addRightField (cellContent, 3);
owner.reportView.addText (cellContent, owner.debitColumn).alignRight();
} // if
                        owner.layoutManager.nextRow();
incomeTotal = 0;
expenseTotal = 0;
} // if

} // method

} // class
