/*
 * Pairs one register transaction with one imported bank transaction and a reconciled flag; only
 * the constructor assigns the fields, and the getters read them.
 */
package dralarel.geld;

/**
* A register transaction paired with an imported transaction
*/
class MatchEntry
{

private Transaction record;
private BankTransaction account;
private boolean reconciled;

final LedgerMenu owner;

MatchEntry(final LedgerMenu instance, Transaction record, BankTransaction account, boolean reconciled) {
	this.owner = instance;
	this.record = record;
	this.account = account;
	this.reconciled = reconciled;
}
Transaction getRecord() {return record;}
/**
 * Returns the amount of the imported bank transaction, not a register total.
 */
int getBalance() {return account.amount;}
BankTransaction getAccount() {return account;}
boolean isReconciled() {return reconciled;}

}
