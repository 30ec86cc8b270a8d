/*
 * Describes a custom field that records can carry, and moves it between memory, the data file and
 * the screen. Its stored form is one line that writeRecords writes and readRecord reads back,
 * field by field in the same order. The key doubles as the name and is recorded in a shared static
 * generator. The createPosting overloads build a Posting of this type that holds text, a list, a
 * date or a range. apply lets the user rename the field in a dialog, then passes control to the
 * next task.
 */
package dralarel.general;

import java.util.Vector;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.RangeValue;
import dralarel.basics.Task;
import dralarel.basics.TextFile;

/**
 * A custom field (attribute) that records may carry: its name (the key), the name shown, the
 * kind of value (0 text, 1 date, 2 lines of text, 3 range), whether it holds several values, and
 * the values it offers for choice.
 */
public class PostingType extends ListItem {
	/**
	 * Shared by every instance; registerKey records each key in it.
	 */
	static final IdGenerator keys = new IdGenerator("K");
	public String name;
	public String displayName;
	public String label;
	public int kind;
	public boolean multiple;
	public boolean deletable = true;
	public boolean expandable;
	public boolean visible = true;
	public boolean hasPathways;
	public Vector<String> values = new Vector<String>(5);

	public PostingType() {
	}

	public PostingType(String name, String displayName, int kind) {
		// The name also becomes the list key, and the label starts out equal to the display name.
		key = this.name = name;
		this.displayName = label = displayName;
		this.kind = kind;
	}

	@Override
	protected void copyFrom(ListItem source) {
		PostingType other = (PostingType) source;
		key = name = other.name;
		displayName = other.displayName;
		label = other.label;
		kind = other.kind;
		multiple = other.multiple;
		deletable = other.deletable;
		expandable = other.expandable;
		visible = other.visible;
		hasPathways = other.hasPathways;
		// A fresh vector, so adding or removing values on the copy leaves the source's list
		// unchanged.
		values = new Vector<String>(other.values);
		copyBase(source);
	}

	@Override
	protected void registerKey() {
		keys.recordId(key);
	}

	@Override
	protected int writeRecords(String separator, String prefix, TextFile file) {
		// The field order must match readRecord: display name, kind, five flags, then the values
		// list. Returns 1 because one line is written.
		file.write(prefix + CsvTokenizer.writeString(separator, displayName) + kind + separator
				+ CsvTokenizer.writeBoolean(separator, multiple) + CsvTokenizer.writeBoolean(separator, deletable)
				+ CsvTokenizer.writeBoolean(separator, expandable) + CsvTokenizer.writeBoolean(separator, visible)
				+ CsvTokenizer.writeBoolean(separator, hasPathways) + CsvTokenizer.writeList(separator, values) + "\n");
		return 1;
	}

	@Override
	protected void readRecord(CsvTokenizer tokens, int version, int repeat, int line) throws CsvException {
		// name takes whatever key already holds here; the line itself carries no name.
		name = key;
		displayName = label = tokens.readString();
		kind = tokens.readInt();
		multiple = tokens.readBoolean();
		deletable = tokens.readBoolean();
		expandable = tokens.readBoolean();
		visible = tokens.readBoolean();
		hasPathways = tokens.readBoolean();
		values = tokens.readList(true);
	}

	@Override
	protected int getFieldCount() {
		return 2;
	}

	@Override
	protected Object getField(int index) {
		// Only field 1, the display name, is exposed. Other indexes give null here and 9 from both
		// compare methods.
		return index == 1 ? displayName : null;
	}

	@Override
	protected int compareField(int index, ListItem other) {
		return index == 1 ? compareText(displayName, ((PostingType) other).displayName) : 9;
	}

	@Override
	protected int compareFieldValue(int index, Object value) {
		return index == 1 ? compareText(displayName, (String) value) : 9;
	}

	@Override
	public String toString() {
		return displayName;
	}

	public Posting createPosting(String text) {
		Posting posting = new Posting(this);
		posting.values.add(text);
		return posting;
	}

	public Posting createPosting(Vector<String> texts) {
		Posting posting = new Posting(this);
		// The caller's vector is stored as is, not copied, so later changes to it show in the
		// posting.
		posting.values = texts;
		return posting;
	}

	public Posting createPosting(DateValue date) {
		Posting posting = new Posting(this);
		posting.amount = date;
		return posting;
	}

	public Posting createPosting(RangeValue range) {
		Posting posting = new Posting(this);
		posting.bounds = range;
		return posting;
	}

	/** Lets the user rename the field, then runs the task with the dialog's result. */
	public void apply(final Option page, final Task next) {
		Dialog dialog = new Dialog(new String[] { Localizer.localize("Name", "Name") },
				Localizer.getList(Localizer.OK_BUTTON, Localizer.CANCEL_BUTTON), null, displayName, null,
				new DialogListener() {
					@Override
					public void onResult(int result, Dialog d) {
						// Only result 0, the first button, with non-null text renames the field;
						// the page is then redrawn and marked as changed.
						if (result == 0 && d.getText(0) != null) {
							displayName = label = d.getText(0);
							page.invalidate();
							page.markChanged();
						}
						// Runs on every outcome, cancel included, so the caller's chain always
						// goes on with the result.
						next.run(result);
					}
				}, next.getListener());
		// Prefills the entry with the current name, so confirming without an edit keeps it.
		dialog.setValue(0, displayName);
		dialog.show();
	}
}
