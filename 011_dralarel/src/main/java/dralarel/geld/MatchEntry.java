package dralarel.geld;

/**
* A register transaction paired with an imported transaction
*/
class MatchEntry
{

private Transaction record;
private Transaction2 account;
private boolean reconciled;

final LedgerMenu owner;

MatchEntry(final LedgerMenu instance, Transaction record, Transaction2 account, boolean reconciled) {
	this.owner = instance;
	this.record = record;
	this.account = account;
	this.reconciled = reconciled;
}
Transaction getRecord() {return record;}
/**
 * The balance is the imported transaction's amount.
 */
int getBalance() {return account.amount;}
Transaction2 getAccount() {return account;}
boolean isReconciled() {return reconciled;}

}
