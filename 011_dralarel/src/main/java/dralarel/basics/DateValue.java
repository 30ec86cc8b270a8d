package dralarel.basics;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * A calendar date with its time, as the data files and the windows use it. In a file it is
 * written as "%bcal" and its milliseconds, or as the bare milliseconds for a timestamp.
 */
public class DateValue extends GregorianCalendar {
	private static final long serialVersionUID = 1L;

	/** Now. */
	public DateValue() {
	}

	public DateValue(long millis) {
		setTimeInMillis(millis);
	}

	public DateValue(int year, int month, int day) {
		super(year, month, day);
	}

	/** A copy; a null date gives now. */
	public DateValue(DateValue other) {
		if (other != null)
			setTimeInMillis(other.getTimeInMillis());
	}

	/** Reads the fields that format(separator) writes after the %bcal marker. */
	public DateValue(CsvTokenizer tokens) throws CsvException {
		setTimeInMillis(tokens.readLong(false));
	}

	/** The file form read by CsvTokenizer.readDate, followed by the separator. */
	public String format(String separator) {
		return "%bcal" + separator + getTimeInMillis() + separator;
	}

	/** The timestamp form read by CsvTokenizer.readTimestamp, followed by the separator. */
	public String formatOrZero(String separator) {
		return getTimeInMillis() + separator;
	}

	/** The date in the display format of the current language. */
	public String format() {
		return Formats.dateFormat().format(getTime());
	}

	/** Compares the two points in time; a null date comes first. The result is -1, 0 or 1. */
	public int compareDate(DateValue other) {
		return other == null ? 1 : Long.signum(getTimeInMillis() - other.getTimeInMillis());
	}

	/** Compares the two days, their times of day left out; a null date comes first. The result is -1, 0 or 1. */
	public int compare(DateValue other) {
		return other == null ? 1 : Integer.signum(other.daysBetween(this));
	}

	public String getTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(getTime());
	}

	public String isoDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(getTime());
	}

	/** The number of days from this date to the other one, negative when the other is earlier. */
	public int daysBetween(DateValue other) {
		return (int) Math.round((new DateValue(other.get(YEAR), other.get(MONTH), other.get(DAY_OF_MONTH)).getTimeInMillis()
				- new DateValue(get(YEAR), get(MONTH), get(DAY_OF_MONTH)).getTimeInMillis()) / 86400000.0);
	}
}
