package dralarel.general;

import java.text.ParseException;
import java.util.Vector;

import dralarel.basics.Callback;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.DateValue;
import dralarel.basics.Formats;
import dralarel.basics.RangeValue;
import dralarel.basics.Task;

/**
 * The value of a custom field (an attribute of PostingType) on a record, or a filter rule on it: a
 * date (kind 1), a range (kind 3) or texts (any other kind).
 */
public class Posting {
	private final PostingType type;
	public DateValue amount;
	public RangeValue bounds;
	public Vector<String> values = new Vector<String>(5);
	public String extra;
	/** Filter rules: negate the match, match any value, and how dates compare (0 equal, 1 before, 2 after). */
	public boolean negated;
	public boolean matchAll;
	public int comparison;

	Posting(PostingType type) {
		this.type = type;
	}

	public PostingType getType() {
		return type;
	}

	public String getName() {
		return type.name;
	}

	public String getLabel() {
		return type.displayName;
	}

	public Vector<String> getValues() {
		return values;
	}

	/** The value as text. */
	public String getValue() {
		if (type.kind == 1)
			return amount == null ? "" : amount.format();
		if (type.kind == 3)
			return bounds == null ? "" : bounds.toString();
		return String.join("; ", values);
	}

	public String describe() {
		return getLabel() + ": " + getValue();
	}

	/** True when one of the texts holds the tag, ignoring case. */
	public boolean matchesText(String tag) {
		for (String value : values)
			if (value.toLowerCase().contains(tag.toLowerCase()))
				return true;
		return false;
	}

	/**
	 * The form that CustomFieldList.readField reads (version 3, value format, name, extra, value),
	 * then the rule's flags that readFieldWithDetails reads after it.
	 */
	public String serialiseWith(String separator) {
		int format = type.kind == 1 ? 0 : type.kind == 3 && bounds != null ? 3 : 2;
		String line = "3" + separator + format + separator + CsvTokenizer.writeString(separator, getName())
				+ CsvTokenizer.writeString(separator, extra);
		if (format == 0)
			line += CsvTokenizer.writeDate(separator, amount);
		else if (format == 3)
			line += CsvTokenizer.writeIntArray(separator, new int[] { bounds.from, bounds.to });
		else {
			for (String value : values)
				line += CsvTokenizer.writeString(separator, value);
			line += "%end" + separator;
		}
		return line + CsvTokenizer.writeBoolean(separator, negated) + CsvTokenizer.writeBoolean(separator, matchAll) + comparison;
	}

	public Posting copy() {
		Posting copy = new Posting(type);
		copy.amount = amount == null ? null : new DateValue(amount);
		copy.bounds = bounds == null ? null : new RangeValue(bounds.from, bounds.to);
		copy.values = new Vector<String>(values);
		copy.extra = extra;
		copy.negated = negated;
		copy.matchAll = matchAll;
		copy.comparison = comparison;
		return copy;
	}

	/**
	 * Lets the user edit the value. The task runs with 1 for "any value", 2 for the value entered
	 * (which is taken over only then), -1 for cancel.
	 */
	public void edit(final Task next, Callback context) {
		Dialog dialog = new Dialog(new String[] { getLabel() }, Localizer.getList(null,
				new String[] { "Any value", "Beliebiger Wert" }, Localizer.OK_BUTTON, Localizer.CANCEL_BUTTON), null, getLabel(), null,
				new DialogListener() {
					@Override
					public void onResult(int result, Dialog d) {
						if (result == 2)
							setValue(d.getText(0));
						next.run(result);
					}
				}, context);
		dialog.setValue(0, getValue());
		dialog.show();
	}

	/** Takes over a value in the form that getValue gives. */
	void setValue(String text) {
		text = text == null ? "" : text.trim();
		try {
			if (type.kind == 1)
				amount = new DateValue(Formats.dateFormat().parse(text).getTime());
			else if (type.kind == 3) {
				String[] limits = text.split("-");
				bounds = new RangeValue(Integer.parseInt(limits[0].trim()), Integer.parseInt(limits[1].trim()));
			} else {
				values.clear();
				for (String value : text.split(";"))
					if (!value.trim().isEmpty())
						values.add(value.trim());
			}
		} catch (ParseException | RuntimeException e) {
			// a value that does not parse leaves the old one
		}
	}
}
