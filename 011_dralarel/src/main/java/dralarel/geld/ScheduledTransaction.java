package dralarel.geld;

import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.TextFile;
import dralarel.general.CustomFieldList;
import dralarel.general.Option;
import dralarel.general.Posting;
import dralarel.general.Repeater;
import dralarel.general.SettingsRecord;

/**
 * A planned payment: the account, payee, note and splits of a ledger entry, with the date it is due
 * next and the rule that repeats it. The scheduler posts it as an entry on each due date.
 */
public class ScheduledTransaction extends SettingsRecord
{
static IdGenerator format = new IdGenerator("S");	//format of generated string keys for this class

/**
 * The attribute table, shared with the transactions.
 */
static Option registry = null;

static final int[] columnIndexes = new int[]{0, 1};

String account;						//key of the source account
String payee;						//key of the payee
String note;
DateValue nextDate;					//next due date, null when the series has ended
Repeater recurrence;				//null: posted once
int remaining;						//occurrences left; negative: no limit
int flags = 0;
int dayFlag = 0;					//occurrences choice of the form
int dayOffset = -2;					//reminder offset
ScheduledEntry[] entries = new ScheduledEntry[0];

ScheduledTransaction() {
	super(format);
	settings = new CustomFieldList();
}

ScheduledTransaction(ScheduledTransaction source) {
	if(source != null) {
		this.key = source.key;
		copyFrom(source);
	}
}

/**
 * The next due date, or null when no occurrence is left.
 */
DateValue getDueDate() {
	return remaining == 0 ? null : nextDate;
}

/**
 * Whether one of the splits is in the foreign currency.
 */
boolean usesCurrency(Currency c) {
	for(ScheduledEntry e : entries)
		if(c.key.equals(e.currency))
			return true;
	return false;
}

/**
 * Takes the splits of the detail form: a row with a category books to it, any other row is a
 * transfer to its account.
 */
void setEntries(Vector<RegisterRow> rows) {
	entries = new ScheduledEntry[rows.size()];
	for(int i = 0; i < entries.length; i++) {
		RegisterRow row = rows.elementAt(i);
		ScheduledEntry e = new ScheduledEntry();
		e.isCategory = row.targetCategory != null;
		e.target = e.isCategory ? row.targetCategory.key : row.transferAccount.key;
		e.amount = row.amount;
		e.currency = row.note == null ? null : row.note.key;
		entries[i] = e;
	}
}

@Override
protected void copyFrom(ListItem source) {
	ScheduledTransaction src = (ScheduledTransaction)source;
	account = src.account;
	payee = src.payee;
	note = src.note;
	nextDate = src.nextDate == null ? null : new DateValue(src.nextDate);
	recurrence = src.recurrence == null ? null : new Repeater(src.recurrence);
	remaining = src.remaining;
	flags = src.flags;
	dayFlag = src.dayFlag;
	dayOffset = src.dayOffset;
	entries = new ScheduledEntry[src.entries.length];
	for(int i = 0; i < entries.length; i++)
		entries[i] = new ScheduledEntry(src.entries[i]);
	settings = new CustomFieldList(src.settings);
	copyBase(source);
}

@Override
public String toString() {
	Payee p = (Payee)Registry.payees.find(0, payee);
	return (p == null ? "" : p.name + " ") + (nextDate == null ? "-" : nextDate.format());
}

@Override
protected void registerKey() {
	format.recordId(key);
}

@Override
protected int writeRecords(String separator, String listName, TextFile destination) {
	destination.write(listName + CsvTokenizer.writeString(separator, account) + CsvTokenizer.writeString(separator, payee)
		+ CsvTokenizer.writeText(separator, note) + CsvTokenizer.writeDate(separator, nextDate)
		+ remaining + separator + flags + separator + dayFlag + separator + dayOffset + separator
		+ entries.length + separator + CsvTokenizer.writeBoolean(separator, recurrence != null)
		+ (recurrence == null ? "" : recurrence.toDelimited(separator)) + "\n");
	int count = 1;
	for(int i = 0; i < entries.length; i++) {
		ScheduledEntry e = entries[i];
		destination.write("." + separator + "1" + separator + i + separator + CsvTokenizer.writeBoolean(separator, e.isCategory)
			+ CsvTokenizer.writeString(separator, e.target) + e.amount + separator
			+ CsvTokenizer.writeString(separator, e.currency) + "\n");
		count++;
	}
	if(settings != null) {
		for(ListIterator<Posting> i = settings.listIterator(); i.hasNext();) {
			destination.write("." + separator + "2" + separator + i.next().serialiseWith(separator) + "\n");
			count++;
		}
	}
	return count;
}

@Override
protected void readRecord(CsvTokenizer tokenizer, int version, int sub, int instance) throws CsvException {
	switch(sub) {
	case 0:
		account = tokenizer.readString();
		payee = tokenizer.readString();
		note = tokenizer.readText(true);
		nextDate = tokenizer.readDate(true);
		remaining = tokenizer.readInt();
		flags = tokenizer.readInt();
		dayFlag = tokenizer.readInt();
		dayOffset = tokenizer.readInt();
		entries = new ScheduledEntry[tokenizer.readInt()];
		recurrence = tokenizer.readBoolean() ? new Repeater(tokenizer) : null;
		settings = new CustomFieldList();
		break;
	case 1: {
		int i = tokenizer.readInt();
		ScheduledEntry e = new ScheduledEntry();
		e.isCategory = tokenizer.readBoolean();
		e.target = tokenizer.readString();
		e.amount = tokenizer.readInt();
		e.currency = tokenizer.readField(true);
		entries[i] = e;
		break;
	}
	case 2:
		settings.readField(tokenizer, registry);
		break;
	default:
		throw new CsvException(instance, 1, "Invalid format: Unrecognised control");
	}
}

@Override
protected int getFormatVersion() {
	return 1;
}

@Override
protected Object getField(int index) {
	return index == 1 ? nextDate : null;
}

/**
 * Field 1 orders by due date, ended series last.
 */
@Override
protected int compareField(int index, ListItem rightSide) {
	if(index != 1) return 9;
	int rtn = compareFieldValue(1, ((ScheduledTransaction)rightSide).nextDate);
	return rtn == 0 ? key.compareTo(rightSide.key) : rtn;
}

@Override
protected int compareFieldValue(int index, Object value) {
	if(index != 1) return 9;
	DateValue d = (DateValue)value;
	if(nextDate == null) return d == null ? 0 : 1;
	return d == null ? -1 : nextDate.compareDate(d);
}
}
