package dralarel.general;

import java.util.Calendar;

import dralarel.basics.Callback;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.Messages;

/**
 * A repetition rule: a start date, a period (0 once, 1 year, 2 half year, 3 quarter, 4 week,
 * 5 month, 6 day) and an optional number of occurrences. The ledger's planned payments and the
 * depreciation of an account step through their dates with it.
 */
public class Repeater implements DialogListener
{
	private static final int[] FIELDS = { 0, Calendar.YEAR, Calendar.MONTH, Calendar.MONTH, Calendar.DAY_OF_MONTH,
		Calendar.MONTH, Calendar.DAY_OF_MONTH };
	private static final int[] STEPS = { 0, 1, 6, 3, 7, 1, 1 };
	private static final String[][] PERIODS = { { "Once", "Every year", "Every half year", "Every quarter", "Every week",
		"Every month", "Every day" }, { "Einmalig", "J\u00e4hrlich", "Halbj\u00e4hrlich", "Viertelj\u00e4hrlich",
		"W\u00f6chentlich", "Monatlich", "T\u00e4glich" } };

	private DateValue start;
	private int period;
	private int count = -1;		//number of occurrences, negative: no limit
	private UserInput next;

	public Repeater(DateValue start) {
		this(start, 0);
	}

	public Repeater(DateValue start, int period) {
		this.start = new DateValue(start);
		this.period = period;
	}

	public Repeater(Repeater other) {
		start = new DateValue(other.start);
		period = other.period;
		count = other.count;
	}

	public Repeater(CsvTokenizer tokenizer) throws CsvException {
		start = tokenizer.readDate();
		period = tokenizer.readInt();
		count = tokenizer.readInt();
	}

	public String toDelimited(String separator) {
		return CsvTokenizer.writeDate(separator, start) + period + separator + count + separator;
	}

	public DateValue getStartDate() {
		return start;
	}

	public void setStart(DateValue date) {
		start = new DateValue(date);
	}

	public int getPeriod() {
		return period;
	}

	/**
	 * The first date of the series after the given one (the start for null), or null when the
	 * series has none.
	 */
	public DateValue nextAfter(DateValue date) {
		DateValue d = new DateValue(start);
		int n = 0;
		while (date != null && d.compareDate(date) <= 0) {
			if (period == 0)
				return null;
			n++;
			d = new DateValue(start);
			d.add(FIELDS[period], STEPS[period] * n);
		}
		return count >= 0 && n >= count ? null : d;
	}

	/**
	 * The occurrences left from the given date on (all for null); negative when there is no limit.
	 */
	public int countFrom(DateValue date) {
		if (period == 0)
			return date == null || start.compareDate(date) >= 0 ? 1 : 0;
		if (count < 0)
			return -1;
		int before = 0;
		DateValue d = new DateValue(start);
		while (date != null && before < count && d.compareDate(date) < 0) {
			before++;
			d = new DateValue(start);
			d.add(FIELDS[period], STEPS[period] * before);
		}
		return count - before;
	}

	public String getDescription() {
		String text = Messages.get(PERIODS)[period];
		if (count >= 0)
			text += " (" + count + ")";
		return text;
	}

	/**
	 * Shows the period and the number of occurrences; next follows with this rule as its payload.
	 */
	public void edit(UserInput next, Callback parent) {
		this.next = next;
		String[] labels = { Messages.localize("Repeat", "Wiederholen"), Messages.localize("Number of times (empty: no limit)",
			"Anzahl (leer: unbegrenzt)") };
		Dialog dialog = new Dialog(labels, Messages.getList(Messages.OK_BUTTON, Messages.BUTTON_CANCEL),
			null, Messages.localize("Repetition", "Wiederholung"), null, this, parent);
		dialog.setChoices(0, Messages.get(PERIODS), period, null);
		dialog.setValue(1, count < 0 ? "" : Integer.toString(count));
		dialog.show();
	}

	@Override
	public void onResult(int result, Dialog dialog) {
		if (result != -1) {
			period = dialog.getInt(0);
			String text = dialog.getText(1);
			try {
				count = text == null || text.trim().isEmpty() ? -1 : Integer.parseInt(text.trim());
			} catch (NumberFormatException e) {
				// not a number: the previous count stays
			}
		}
		next.result = result;
		next.setResult(result);
	}
}
