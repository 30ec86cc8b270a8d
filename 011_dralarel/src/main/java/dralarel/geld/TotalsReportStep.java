package dralarel.geld;

import dralarel.basics.Amounts;
import dralarel.basics.SearchCursor;
import dralarel.basics.TreeIterator;
import dralarel.basics.TreeNode;

/**
 * Per account, sums category splits at the report level into the fields sortOrder (positive
 * amounts) and depth (negative amounts), and transfers to accounts outside the filter into income
 * and expense totals.
 */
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
// Clears the per-category sums so a new report starts from zero.
SearchCursor cursor = new SearchCursor();
for (Category acctType = (Category) Registry.accountTypes.first (0, cursor);
acctType != null; acctType = (Category) Registry.accountTypes.next (cursor)) {
acctType.sortOrder = 0;
acctType.depth = 0;
} // for
incomeTotal = 0;
expenseTotal = 0;
} // method



@Override
void accumulate (Transaction currentTransaction) {
for (int i = 0; i < currentTransaction.splits.length; i ++) {
if (currentTransaction.splits[i].targetIndex < 0) {
Category transferSrc = (Category) currentTransaction.splits[i].target;
// Categories outside the filter are not counted at all.
if (owner.scope.filter.contains (transferSrc)) {
// Rolls the amount up to the ancestor at the chosen report level, so e.g. a split on a
// sub-category adds to its parent when the level is 1.
transferSrc = Registry.accountTypes.atLevel
(transferSrc, owner.scope.level);
// Zero amounts go to the negative side but change nothing.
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
// Transfers between accounts inside the filter are left out, as they cancel within the report.
if (! owner.scope.filter.containsAccount (transferSrc.key)) {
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
owner.textOut.addHeading (accountName, 0);
owner.lineOut.endLine();
owner.grid.startSection (0, 1, null);
owner.grid.addCell (accountName, owner.subtotalColumn).setEmphasis (true, false);

// Iterates over the whole category tree from the root, so categories print in tree order.
TreeIterator subTree = Registry.accountTypes.iterator ((TreeNode) null);
for (Category acctType = (Category) subTree.nextNode(); acctType != null; acctType = (Category) subTree.nextNode()) {
// Only categories with a non-zero sum get a row.
if (acctType.sortOrder != 0 || acctType.depth != 0) {
owner.textOut.addLabel (acctType.fullPath (Registry.accountTypes), 0);
owner.grid.newRow();
owner.grid.addCell (acctType.fullPath (Registry.accountTypes), owner.subtotalColumn);
if (acctType.sortOrder != 0) {
String cellContent = Registry.currencies.defaultCurrency().symbol + " " + Amounts.format (Math.abs (acctType.sortOrder)
, Registry.currencies.defaultCurrency().decimals);
owner.textOut.addAmount (cellContent, 2);
owner.grid.addCell (cellContent, owner.creditColumn).close();
} // if
                        if (acctType.depth != 0) {
String cellContent = Registry.currencies.defaultCurrency().symbol + " " + Amounts.format (Math.abs (acctType.depth)
, Registry.currencies.defaultCurrency().decimals);
owner.textOut.addAmount (cellContent, 3);
owner.grid.addCell (cellContent, owner.debitColumn).close();
} // if
                        owner.lineOut.endLine();
// Cleared after printing so the next account starts from zero.
acctType.sortOrder = 0;
acctType.depth = 0;
} // if
            } // for

// The transfer row appears only when some transfer was counted; the totals are then reset for the
// next account.
if (incomeTotal != 0 || expenseTotal != 0) {
String transferLabel = MessageBundle.choose (
"Transfers to/from other accounts"
, "\u00dcbertragung von/auf weitere Konten");
owner.textOut.addLabel (transferLabel, 0);
owner.grid.newRow();
owner.grid.addCell (transferLabel, owner.subtotalColumn);
if (incomeTotal != 0) {
String cellContent = Registry.currencies.defaultCurrency().symbol + " " + Amounts.format (Math.abs (incomeTotal)
, Registry.currencies.defaultCurrency().decimals);
owner.textOut.addAmount (cellContent, 2);
owner.grid.addCell (cellContent, owner.creditColumn).close();
} // if
                        if (expenseTotal != 0) {
String cellContent = Registry.currencies.defaultCurrency().symbol + " " + Amounts.format (Math.abs (expenseTotal)
, Registry.currencies.defaultCurrency().decimals);
owner.textOut.addAmount (cellContent, 3);
owner.grid.addCell (cellContent, owner.debitColumn).close();
} // if
                        owner.lineOut.endLine();
incomeTotal = 0;
expenseTotal = 0;
} // if

} // method

} // class
