/*
 * Collator step that writes no rows of its own: each transaction's filtered split sums go into
 * this step's two running sums and into the report's grand debit and credit.
 */
package dralarel.geld;

class BalanceTotalStep extends SubtotalCollator {

final CollatedReport owner;



BalanceTotalStep (CollatedReport owner) {
super (owner);
this.owner = owner;
} // method



@Override
void finish () {
} // method



@Override
void accumulate (Transaction currentTransaction) {
int[] amountTotal = sumSplits (currentTransaction, owner.definition.filter);
sums[0] += amountTotal[0];
sums[1] += amountTotal[1];
owner.grandDebit += amountTotal[0];
owner.grandCredit += amountTotal[1];
} // method



@Override
void begin (String accountName) {
} // method

} // class
