package dralarel.geld;

/**
 * One split of a planned payment: a category or a transfer account, the amount and an optional
 * foreign currency.
 */
class ScheduledEntry
{
boolean isCategory;		//true: target is a category key, false: an account key
String target;
int amount;
String currency = null;	//key of a foreign currency, null for the account currency

ScheduledEntry() {
}

ScheduledEntry(ScheduledEntry source) {
	isCategory = source.isCategory;
	target = source.target;
	amount = source.amount;
	currency = source.currency;
}
}
