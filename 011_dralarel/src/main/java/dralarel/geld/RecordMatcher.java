package dralarel.geld;

import dralarel.basics.Formats;
import dralarel.basics.Diagnostics;

/**
 * Match imported transactions with register transactions 
 */
public class RecordMatcher
{
private Diagnostics log = new Diagnostics("Matcher");
private BankTransaction imported;
private Transaction bestMatch = null;
private int amountDifference;
private boolean registerLarger;
private int dayDifference;
private boolean registerAfterClearance;
private boolean valuesMatch;
private FilterDialog recordSet;
private Currency accountSettings;
private int registerAmount;
private int importedAmount;

RecordMatcher(BankTransaction imported, FilterDialog recordSet) {
	this.imported = imported;
	this.recordSet = recordSet;
	if(this.recordSet.loadFilters() == null) {
		log.abort("Using matcher on record set with multiple accounts");
	}
	accountSettings = this.recordSet.loadFilters().currency;
	importedAmount = this.imported.amount;
}

/*
 * Find a match within 5 days and with the exact amount
 */
Transaction findMatch(boolean proper) {
	return searchMatch(5,0,proper);
}

/**
 * Search logic; the strict option tries to use document number and payee to match up with register records.
 * @param lookAhead: searches transactions within this number of days on either side of the record date
 * @param tolerance: percentage difference accepted between import amount and record amount
 * @returns: a matching Transaction or null 
 */
private Transaction searchMatch(int lookAhead, int tolerance, boolean strict) {
CurrencyIterator ci;
Transaction entry;
int threshold;
valuesMatch = false;
registerAfterClearance = false;
registerLarger = false;
// The tolerance is a percentage of the imported amount; 5% of 2000 gives a threshold of 100 in the
// same units.
threshold = (int)(Math.abs(importedAmount) * tolerance / 100f);

/* Search of all available records */
for(ci = recordSet.describeFilters(); ci.hasCurrent(); ) {
	entry = ci.next();
	if(strict) {
		// The strict search skips a record only when both the reference and the payee fail to
		// match.
		if((this.imported.reference == null || !this.imported.reference.equals(entry.reference)) &&
			(this.imported.payee == null || !this.imported.payee.equals(entry.reference))) continue;
		}
	registerAmount = entry.getTotal();	//total register amount
	// Only records with state 0 are candidates.
	if(entry.state != 0) continue;
	dayDifference = this.imported.date.daysBetween(entry.date);			//needed for complete result message
	if(Math.abs(dayDifference) > lookAhead) continue;					//outside search period
	if(entry.date.compareTo(this.imported.date) > 0) registerAfterClearance = true;		//register entry is later
	// A debit never matches a credit; zero counts as positive.
	if((registerAmount < 0 && importedAmount >= 0) || (registerAmount >= 0 && importedAmount < 0)) continue;

	/* Check amount for exact match */
	amountDifference = Math.abs(registerAmount - importedAmount);
	// An exact amount match returns at once, before any fuzzy result is considered.
	if(amountDifference == 0) {
		valuesMatch = true;
		return entry;
	}

	/* Check amount for fuzzy match (for rounding errors)  */
	if(Math.abs(importedAmount - registerAmount) <= threshold) {
		registerLarger = Math.abs(registerAmount) > Math.abs(importedAmount);
		return entry;
		}
}
return null;
}

/**
 * Retry of match with increasing search tolerances
 */
Transaction findBestMatch() {
Transaction rtn;
// The search widens step by step: 2, 10 and 50 days with exact amounts, then 10 days with a 5%
// tolerance.
rtn = searchMatch(2,0,false);
if(rtn == null) {
	rtn = searchMatch(10,0,false);
	if(rtn == null) {
		rtn = searchMatch(50,0,false);
		if(rtn == null) rtn = searchMatch(10,5,false);
		}
	}
bestMatch = rtn;
return rtn;
}

/**
 * Accept a Transaction recommended by user
 */
void selectMatch(Transaction transaction) {
	valuesMatch = false;
	registerLarger = true;
	registerAfterClearance = false;
	bestMatch = transaction;
	registerAmount = bestMatch.getTotal();			//total register amount
	dayDifference = transaction.date.daysBetween(imported.date);
	// The difference is taken between absolute amounts, so its sign shows which side is larger
	// before it is made positive.
	amountDifference = Math.abs(registerAmount) - Math.abs(importedAmount);

	/* Check amount */
	if(amountDifference == 0) valuesMatch = true;
	else if(amountDifference < 0) {
		registerLarger = false;
		amountDifference = -amountDifference;
		}

	/* Check date */
	if(transaction.date.compareTo(imported.date) > 0) registerAfterClearance = true;

	/* Status of match */
	valuesMatch = amountDifference == 0.0;
}

/**
 * Describe a match obtained by this class
 */
String describeMatch() {
String description;
int days;

if(bestMatch == null) return "No matching record";
	else {
	/* A debit can match only with debit, etc. */
	int signRegister = registerAmount >= 0 ? 1 : -1, signImport = importedAmount;
	if(signRegister * signImport < 0) return "Records are not both debit or both credit - no match";
	
	description = "";
	days = Math.abs(dayDifference);
	if(valuesMatch && days == 0) description += "Exact match";
	else {
		if(valuesMatch) description += "Values match, ";
		else description += "Register amount is " + Formats.formatAmount(amountDifference, accountSettings.decimals) +
				(registerLarger ? " greater " : " smaller ") + "than imported amount - ";
		description += "Register entry date is " + days + " days " + (registerAfterClearance ? "after" : "before") + " bank clearance date";
		}
	}
return description;
}
}
