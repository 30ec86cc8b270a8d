package dralarel.basics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Number and date formats. The number format is the one of the data files and does not change with
 * the language; dates and amounts are shown in the form of the current language.
 */
public class Formats {
	private static final Locale[] LOCALES = { Locale.UK, Locale.GERMANY };

	private static Locale locale() {
		return LOCALES[Messages.getLanguage()];
	}

	/** The number format of the data files: a point for decimals, no grouping. */
	public static NumberFormat numberFormat() {
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		format.setGroupingUsed(false);
		return format;
	}

	/** The date format of the current language. */
	public static DateFormat dateFormat() {
		return new SimpleDateFormat(Messages.getLanguage() == 1 ? "dd.MM.yyyy" : "dd/MM/yyyy");
	}

	/** An amount kept in units of the smallest coin, shown with the given number of decimals. */
	public static String formatAmount(long amount, int decimals) {
		return formatDecimal(BigDecimal.valueOf(amount, decimals).doubleValue(), decimals);
	}

	/** An amount in units of the smallest coin as a plain number with the given decimal separator. */
	public static String formatAmount(long amount, int decimals, char separator) {
		return BigDecimal.valueOf(amount, decimals).toPlainString().replace('.', separator);
	}

	/**
	 * An amount read from a text with a decimal comma or point (grouping marks left out), in units
	 * of the smallest coin with the given number of decimals.
	 */
	public static int parseAmount(String text, int decimals, boolean decimalComma) {
		String plain = text.trim().replace(" ", "");
		plain = decimalComma ? plain.replace(".", "").replace(',', '.') : plain.replace(",", "");
		return new BigDecimal(plain).movePointRight(decimals).setScale(0, RoundingMode.HALF_UP).intValue();
	}

	/** An amount typed in the form of the current language, in units of the smallest coin; 0 for no number. */
	public static int parseAmount(String text, int decimals) {
		try {
			return new BigDecimal(parseDecimal(text).toString()).movePointRight(decimals).intValue();
		} catch (ParseException | RuntimeException e) {
			return 0;
		}
	}

	/** A number typed in the form of the current language. */
	public static Number parseDecimal(String text) throws ParseException {
		return NumberFormat.getInstance(locale()).parse(text.trim());
	}

	/** A number with grouping and a fixed number of decimals in the form of the current language. */
	public static String formatDecimal(double value, int decimals) {
		NumberFormat format = NumberFormat.getInstance(locale());
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
		return format.format(value);
	}

	/** The name of the month (0 is January) in the current language. */
	public static String monthName(int month) {
		return new DateFormatSymbols(locale()).getMonths()[month];
	}

	/** The text padded with spaces on the left to the given length. */
	public static String pad(String text, int length) {
		StringBuilder result = new StringBuilder(text);
		while (result.length() < length)
			result.insert(0, ' ');
		return result.toString();
	}
}
