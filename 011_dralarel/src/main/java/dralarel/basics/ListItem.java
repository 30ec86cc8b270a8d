package dralarel.basics;

/**
 * A record of a SortedIndexList. Key 0 is the record's own key; the other keys are the fields that
 * a subclass gives through getField, compareField and compareFieldValue. The dates and the flag
 * are saved with every record: the start and end of its validity, its version stamp (the date of
 * its last change, or of the sync that stamped it) and whether it has been stamped by a sync, so
 * that a newer copy from the other side replaces it.
 */
public abstract class ListItem {
	/** A date beyond any end date that a record is given. */
	private static final long OPEN_END = 253402214400000L;

	protected static Diagnostics log = new Diagnostics("ListItem");

	public String key;
	public DateValue startDate;
	public DateValue endDate;
	public DateValue lastDate;
	public boolean persistent;
	/** Set while merging when the record was found in the file. */
	public boolean seen;

	protected ListItem() {
		startDate = new DateValue();
		endDate = new DateValue(OPEN_END);
		lastDate = new DateValue();
	}

	/** A new record, with a key from the generator. */
	protected ListItem(IdGenerator generator) {
		this();
		key = generator.nextId();
	}

	protected abstract void copyFrom(ListItem source);

	/** Copies the dates and the flag that every record has. */
	protected void copyBase(ListItem source) {
		startDate = source.startDate == null ? null : new DateValue(source.startDate);
		endDate = source.endDate == null ? null : new DateValue(source.endDate);
		lastDate = source.lastDate == null ? null : new DateValue(source.lastDate);
		persistent = source.persistent;
	}

	/** Records the key with the key generator, so no new key repeats it. */
	protected void registerKey() {
	}

	/** Writes the record's own fields after the prefix, returning the number of lines written. */
	protected abstract int writeRecords(String separator, String prefix, TextFile file);

	/** Reads the record's own fields: repeat is 0 for the record line, else its continuation. */
	protected abstract void readRecord(CsvTokenizer tokens, int version, int repeat, int line) throws CsvException;

	protected int getFormatVersion() {
		return 1;
	}

	/** The number of keys, key 0 included. */
	protected int getFieldCount() {
		return 1;
	}

	/** The value of key index 1 and up. */
	protected Object getField(int index) {
		return null;
	}

	/** Compares key index 1 and up with another record's; 9 means the index is not supported. */
	protected int compareField(int index, ListItem other) {
		return 9;
	}

	/** Compares key index 1 and up with a value; 9 means the index is not supported. */
	protected int compareFieldValue(int index, Object value) {
		return 9;
	}

	public Object keyFor(int index) {
		return index == 0 ? key : getField(index);
	}

	public int compareKey(int index, ListItem other) {
		return index == 0 ? compareText(key, other.key) : compareField(index, other);
	}

	public int compareKey(int index, Object value) {
		return index == 0 ? compareText(key, (String) value) : compareFieldValue(index, value);
	}

	/** Called when the record has been read. */
	protected void initialize() {
		registerKey();
	}

	/** Takes over the fields of the same record read from another copy. */
	protected void absorb(ListItem update) {
		copyFrom(update);
	}

	/** Called when a merge has changed the record. */
	protected void finish() {
	}

	/**
	 * Marks the item as changed here: stamps its change date, takes back the sync's stamp (so a
	 * change on the other side too is a conflict) and flags the lists for saving.
	 */
	public void save() {
		lastDate = new DateValue();
		persistent = false;
		SortedIndexList.markChanged();
	}

	/** Clears what the record derives from its fields, after they have changed. */
	public void reset() {
	}

	/**
	 * Lets the user correct the record during a merge; the task runs when that is done. A record
	 * without an editor goes on at once.
	 */
	public void showEditDialog(Task next, SortedIndexList list) {
		next.run(0);
	}

	/** Compares two texts, null first; the result is -1, 0 or 1. */
	protected static int compareText(String a, String b) {
		if (a == null)
			return b == null ? 0 : -1;
		return b == null ? 1 : Integer.signum(a.compareTo(b));
	}

	protected static int compareTextIgnoreCase(String a, String b) {
		return compareText(a == null ? null : a.toLowerCase(), b == null ? null : b.toLowerCase());
	}
}
