package dralarel.geld;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Diagnostics;
import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.TextFile;

/**
 * A payee with name, category and memo
 */
public class Payee extends ListItem
{
private Diagnostics log = new Diagnostics("Payee");
static IdGenerator format = new IdGenerator("P");	//format of generated string keys for this class
String name;						//display name
String memo;
String category = null;
int ordinal = 0;
int rank = 0;
boolean hidden = false;				//hidden payees are left out of the name list

/**
 * These are the column indexes handed to the sorted index list for this class.
 */
static final int[] columnIndexes = new int[]{0, 2};		

/**
 * Constructors
 */
Payee() {
	super(format);
	this.memo = null;
}
Payee(Payee source) {
	if(source != null) {
		// Copying keeps the source's list index, so the copy refers to the same stored entry.
		this.key = source.key;
		copyFrom(source);
	}
}

/**
 * Copy the attributes of another instance
 */
@Override
public void copyFrom(ListItem source) {
	this.name = ((Payee)source).name;
	this.category = ((Payee)source).category;
	this.memo = ((Payee)source).memo;
	this.hidden = ((Payee)source).hidden;
	copyBase(source);
}

@Override
public String toString() {
	return name;
}

private String buildKey(String separator) {
// The field order here must match readRecord.
return
	CsvTokenizer.writeString(separator,this.name) + 
	CsvTokenizer.writeBoolean(separator,this.hidden) + 
	CsvTokenizer.writeString(separator,this.category) + 		//nullable
	CsvTokenizer.writeText(separator,this.memo);
}

/**
 * Register the id of this Payee with the key generator
 */
@Override
protected void registerKey() {
Payee.format.recordId(key);
}

/**
 * Write the Payee file record
 */
@Override
protected int writeRecords(String separator, String listName, TextFile destination) {
destination.write(listName + buildKey(separator) + "\n");
return 1;
}

/**
 * Read assignments to a Payee instance from a comma-delimited text record
 * @param tokenizer: text record
 * @param version: file format version number - map file-format-specific field order and content to data attributes
 * @param sub: component or subclass id
 * @param instance: instance number within component or subclass
 */
@Override
protected void readRecord(CsvTokenizer tokenizer, int version, int sub, int instance) throws CsvException {
this.name = tokenizer.readString();
// Format version 1 files have no hidden flag, so it stays false for them.
if(version > 1) hidden = tokenizer.readBoolean();
category = tokenizer.readField(true);
this.memo = tokenizer.readText(true);
}

/**
 * Updatable file format version 
 */
@Override
protected int getFormatVersion() {
	return 2;
}

/*
 * Field value by index
 */
@Override
protected Object getField(int index) {
Object value = null;
switch(index) {
	case 1:{
		value = this.name;
		break;
	}
}
return value;
}

/*
 * Compare by attribute
 */
@Override
protected int compareField(int index, ListItem rightSide) {
// Fields other than 1 return 9 rather than an ordering.
int rtn = 9;
switch(index) {
	case 1:{
		rtn = compareText(this.name,((Payee)rightSide).name);
		// Equal names are ordered by list index, so the sort order stays stable for duplicate
		// names.
		if(rtn == 0) rtn = compareText(this.key,rightSide.key);
		break;
	}
}
return rtn;
}

/*
 * Search by attribute value
 */
@Override
protected int compareFieldValue(int index, Object value) {
int rtn = 9;
switch(index) {
	case 1:{
		rtn = compareText(this.name,(String)value);
		break;
	}
}
return rtn;
}

}
