package dralarel.geld;

import java.util.Calendar;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.general.FilterItem;

/**
 * Filter item that keeps transactions whose date lies in a range, either entered by hand or
 * derived from a named period (this or last month or year).
 */
class DateRangeFilter extends FilterItem<Transaction> {

	/** start and end date when a date range is used */
	private DateValue startDate;
	private DateValue endDate;
	
	/** set if end date should be ignored */
	private boolean ignoreEndDate;

	/** pre-defined date commands */
	/** specified start and end date */
	private final int DATES_AS_SELECTED = 0;
	/** current month */
	private final int THIS_MONTH = 1;
	/** current year */
	private final int THIS_YEAR = 2;
	/** month before current */
	private final int LAST_MONTH = 3;
	/** year before current */
	private final int LAST_YEAR = 4;
	
	/** criterion for new filters */
	private int criterion;
	
	final FilterDialog entries;
	
//--------------------------------------------------------------------------------------
/**
 * Build date range filter
 */
	DateRangeFilter(FilterDialog ownerList) {
		super(ownerList);
		startDate = null;
		endDate = null;
		ignoreEndDate = false;
		entries = ownerList;
		// Criterion codes are the values returned by the option list in load(), so they must stay
		// in step with the ids array there.
		criterion = DATES_AS_SELECTED;
		sequence = 1;
		type = 2;
		}
	
//--------------------------------------------------------------------------------------
/**
 * Load date range definition into new dialog - object method
 */
@Override
protected void load(DialogListener returnHandler) {
	// The leading null is the slot for the option list filled by setOptions(0, ...); each row
	// holds the same labels, English first, then German.
	String[][] range = { { null, "Ignore end criterion", "Start", "End", "Exclude selection" },
			{ null, "Enddatum ignorieren", "Start", "Ende", "Auswahl ausschließen" } };
	String[][] commands = { { "This month", "This year", "Last month",  "Last year", "Dates as selected" },
			{ "Dieser Monat", "Dieses Jahr", "Letzter Monat", "Letztes Jahr", "Datum wie ausgewählt" } };
	// Position i of ids is the criterion for label i of commands, so both arrays must be reordered
	// together.
	int[] ids = new int[] { THIS_MONTH, THIS_YEAR, LAST_MONTH, LAST_YEAR, DATES_AS_SELECTED};
	Dialog dialog = new Dialog(MessageBundle.get(range), MessageBundle.getList(MessageBundle.CONTINUE_BUTTON, MessageBundle.BUTTON_EXIT),
			null, MessageBundle.get(MessageBundle.selectTransactions), null, returnHandler, entries.context);
	Account account = entries.loadFilters();
	// Defaults apply only while no range has been set: the account cutoff date if there is an
	// account, else 1 January 2000; the end date defaults to a new DateValue.
	if (startDate == null) {
		if (account != null)
			startDate = new DateValue(account.cutoffDate);
		else
			startDate = new DateValue(2000, Calendar.JANUARY, 1);
		}
	if (endDate == null)
		endDate = new DateValue();
	dialog.setChoices(0, MessageBundle.get(commands), criterion, ids);
	dialog.setChecked(1, ignoreEndDate);
	dialog.setDate(2, startDate);
	dialog.setDate(3, endDate);
	dialog.setChecked(4, negated);
	dialog.show();
	}

//------------------------------------------------------------------------------
/**
 * Collect input fields from finished dialog - object method
 */
@Override
protected String collectInput(Dialog dialog) {
	String message = null;
	criterion = dialog.getInt(0);
	ignoreEndDate = dialog.isChecked(1);
	DateValue newStartDate = dialog.getDate(2);
	DateValue newEndDate = dialog.getDate(3);
	negated = dialog.isChecked(4);
	if (criterion == DATES_AS_SELECTED) {
		// The order check is skipped when the end date is ignored, so a start after the end is
		// accepted then. On failure the old dates stay and the message is returned to the dialog.
		if (!ignoreEndDate && newStartDate.compareTo(newEndDate) > 0)
			message = MessageBundle.get(MessageBundle.startBeforeEnd);
		else {
			startDate = newStartDate;
			endDate = newEndDate;
			}
		}
	else
		applyCriterion();
	return message;
	}

//------------------------------------------------------------------------------
/**
 * Set date range fields as defined by criterion
 */
void applyCriterion() {
	// Both dates are cleared and rebuilt from scratch. The examples below assume the cleared value
	// is 15 March.
	// Both start from today's date at midnight, from which the criterion counts.
	DateValue today = new DateValue();
	startDate = new DateValue(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	endDate = new DateValue(startDate);
	switch (criterion) {
	case THIS_MONTH:
		startDate.set(Calendar.DAY_OF_MONTH, 1);
		endDate.set(Calendar.DAY_OF_MONTH, 1);
		endDate.add(Calendar.MONTH, 1);
		// Moving to the next month's first and stepping back one day gives the month's last day
		// whatever its length: 1 Mar becomes 1 Apr, then 31 Mar.
		endDate.add(Calendar.DAY_OF_YEAR, -1);
		break;
	case THIS_YEAR:
		startDate.set(Calendar.DAY_OF_YEAR, 1);
		endDate.set(Calendar.MONTH, Calendar.DECEMBER);
		endDate.set(Calendar.DAY_OF_MONTH, 31);
		break;
	case LAST_MONTH:
		startDate.set(Calendar.DAY_OF_MONTH, 1);
		startDate.add(Calendar.MONTH, -1);
		endDate.set(Calendar.DAY_OF_MONTH, 1);
		// The end is the day before the first of the current month: 1 Mar minus one day gives 28
		// or 29 Feb, so the range is 1 Feb to the last day of Feb.
		endDate.add(Calendar.DAY_OF_MONTH, -1);
		break;
	case LAST_YEAR:
		startDate.set(Calendar.DAY_OF_YEAR, 1);
		startDate.add(Calendar.YEAR, -1);
		// The year is shifted before month and day are set. With 15 March of year Y this gives 1
		// Jan Y-1 to 31 Dec Y-1.
		endDate.add(Calendar.YEAR, -1);
		endDate.set(Calendar.MONTH, Calendar.DECEMBER);
		endDate.set(Calendar.DAY_OF_MONTH, 31);
		break;
	default:
		// Only reachable with a criterion outside 1..4, for example one read from a damaged file.
		entries.log3.abort("Illegal date select criterion");
		}
	}

//------------------------------------------------------------------------------
/**
 * Check if transaction matches the selection date 
 */
@Override
protected boolean matches(Transaction entry) {
	boolean fit;
	// Both bounds are inclusive. Negation inverts the final result, so dates before the start
	// match when negated.
	if (entry.date.compareTo(startDate) >= 0) {
		if (ignoreEndDate)
			fit = true;
		else
			fit = (entry.date.compareTo(endDate) <= 0);
		}
	else
		fit = false;
	if (negated)
		return !fit;
	else
		return fit;
	}

//------------------------------------------------------------------------------
/**
 * Build description for use in menu - object method
 */
@Override
protected String getLabel() {
	String label;
	if (ignoreEndDate)
		label = MessageBundle.localize("From ", "Ab ") + startDate.format();
	else
		label = startDate.format() + " - " + endDate.format();
	return label;
	}

//------------------------------------------------------------------------------
/**
 * Serialise date range definition - object method
 */
@Override
protected String serialiseExtra(String separator) {
	// Field order here (start, end, ignore flag, criterion) must match the read order in readFrom.
	return CsvTokenizer.writeDate(separator, startDate) + CsvTokenizer.writeDate(separator, endDate)
			+ CsvTokenizer.writeBoolean(separator, ignoreEndDate) + criterion + separator;
	}

//------------------------------------------------------------------------------
/**
 * Re-create object from stored fields - object method
 */
@Override
protected void readFrom(CsvTokenizer reader, int version) throws CsvException {
	startDate = reader.readDate();
	endDate = reader.readDate();
	ignoreEndDate = reader.readBoolean();
	criterion = reader.readInt();
	// A named period is recomputed on load, so the stored dates of a relative filter are replaced
	// by the current period.
	if (criterion != DATES_AS_SELECTED)
		applyCriterion();
	}

}
