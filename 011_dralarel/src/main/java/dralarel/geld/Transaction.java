/*
 * Holds one ledger entry of an account together with its splits, each aimed either at a category
 * or at a split of a partner transaction in another account. updateSplits rebuilds the splits from
 * register rows, creating, reusing or deleting partner transactions in the TransactionList so both
 * sides stay linked. Records are written as a header line, one line per split and one per custom
 * setting, and readRecord parses them back by control number, leaving transfer targets as
 * transaction keys for TransactionList to resolve. Sorting is by date, total and id, optionally
 * grouped by account key.
 */
package dralarel.geld;

import java.util.ListIterator;
import java.util.Vector;

/** Detail transaction record.
 * 
 */
public class Transaction extends dralarel.general.SettingsRecord
{

	private dralarel.basics.Diagnostics tag = new dralarel.basics.Diagnostics("Transaction");

	/**
	 * Shared id generator for all transactions; registerKey records each loaded key here.
	 */
	static dralarel.basics.IdGenerator typeKey = new dralarel.basics.IdGenerator("T");

	static dralarel.general.Option option = null;

	/**
	 * State value that makes applyChanges refuse, whether it is found on this transaction or on a
	 * transfer partner.
	 */
	static final int TS_Modified = 2;

	Account account;										// Owning Category/Account
	String reference;

	String description;

	dralarel.basics.DateValue date;									// Date of transaction

	dralarel.basics.DateValue valueDate;

	int state;
	int stateDetail = 0;									// variance marker of a bank-matched entry
	int ordinal;
	Split[] splits;										// Split listing

	Object payload;

	int sequence;

	boolean transfer;

	boolean cleared;
	boolean voided;
	boolean scheduled;
	boolean archived;
	boolean reviewed;
	boolean pending;

	/**
	 * Static, so one setting governs writeRecords for every transaction until setFilterMode
	 * changes it.
	 */
	private static int filterMode;

	static final int[] levelLimits = {0, 4, 5};

Transaction()
{	super(typeKey);
	
	settings = new dralarel.general.CustomFieldList();
}
	
Transaction(Transaction original)
{	if (original != null)															// If real object
	{	key = original.key;
		copyFrom(original);
	}
}

@Override
public void copyFrom(dralarel.basics.ListItem original)
{	int i;
	Transaction src;
	Split split1, split2;
	
	src = (Transaction) original;
	account = src.account;
	reference = src.reference;
	description = src.description;
	date = src.date;
	valueDate = src.valueDate;
	state = src.state;
	sequence = src.sequence;
	
	// Each split is rebuilt with this copy as owner, but targets are the same objects, so a
	// transfer partner still links to the source's split rather than to the copy's.
	splits = new Split[src.splits.length];
	for (i = 0; i < src.splits.length; i++)
	{	split1 = new Split(this, i);
		split2 = src.splits[i];
		split1.amount = split2.amount;
		split1.target = split2.target;
		split1.targetIndex = split2.targetIndex;
		split1.index = split2.index;
		split1.tagRef = split2.tagRef;
		split1.tagValue = split2.tagValue;
		splits[i] = split1;
	}

	pending = src.pending;
	cleared = src.cleared;
	voided = src.voided;
	reviewed = src.reviewed;
	scheduled = src.scheduled;
	archived = src.archived;
	
	copyBase(src);
}

@Override
public String toString()
{	return "Transaction on " + date.format() + ": " + dralarel.basics.Formats.formatAmount(getTotal(), account.currency.decimals);
}

/**
 * Rows with rowIndex 0 or more refer to splits[rowIndex] and rows with -1 are new; a row with
 * targetCategory set becomes a category split, otherwise a transfer to row.transferAccount. splits
 * must be non-null whenever any row has rowIndex 0 or more.
 */
void updateSplits(Vector<RegisterRow> displaySplits, TransactionList translist)
{
	boolean found;
	Split[] newsplits;
	Split split1, split2;

	// First pass: old transfer splits that no row refers to lose their partner split, which
	// deletes the partner transaction when that was its only split.
	if (splits != null)
	{	for (int i = 0; i < splits.length; i++)
		{	found = false;
			for (RegisterRow row : displaySplits)
			{	if (row.rowIndex == i) 
				{	found = true;
					break;
				}
			}

			if (!found)
			{	if (splits[i].targetIndex >= 0)
				{	removeSplit((Split) splits[i].target, translist);
				}
			}
		}
	}

	// Second pass: the new array follows row order, so split positions are numbered 0, 1, 2 and so
	// on regardless of rowIndex.
	newsplits = new Split[displaySplits.size()];
	int i = 0;
	for (RegisterRow row : displaySplits)
	{
		split1 = newSplit(i);
		newsplits[i] = split1;
		if (row.rowIndex >= 0)
		{	if (row.targetCategory != null)
			{	if (splits[row.rowIndex].targetIndex >= 0)		// If a complex transfer
				{	removeSplit((Split) splits[row.rowIndex].target, translist);
				}
				split1.target = row.targetCategory;
				split1.targetIndex = -1;
				split1.amount = row.amount;
			}

			else
			{	if (splits[row.rowIndex].targetIndex >= 0)		// If reworking from previously-complex transfer
				{	split2 = reuseSplit((Split) splits[row.rowIndex].target, row, translist);
				}
				else
				{	split2 = splitFor(row, translist);
				}
				// Links are set both ways, and targetIndex records the partner's position within
				// its own transaction.
				split1.target = split2;
				split2.target = split1;
				split1.targetIndex = split2.getIndex();
				split1.amount = row.amount;
			}

			split1.tagValue = row.flags;
			split1.tagRef = (row.note == null? null: row.note.key);
		}

		else														// If new split row
		{	if (row.targetCategory != null)
			{	split1.target = row.targetCategory;
				split1.targetIndex = -1;
				split1.amount = row.amount;
			}

			else
			{	split2 = splitFor(row, translist);
				split1.target = split2;
				split2.target = split1;
				split1.targetIndex = split2.getIndex();
				split1.amount = row.amount;
			}

			split1.tagValue = row.flags;
			split1.tagRef = (row.note == null? null: row.note.key);
		}
		i++;
	}

	splits = newsplits;
}
 
private Split splitFor(RegisterRow row, TransactionList translist)
{	return(createSplitFor(row.transferAccount, row.amount, translist));
}

/**
 * Builds a partner transaction in catalist with one split carrying the negated amount, copying
 * reference, description, a fresh copy of the date and the custom settings, and adds it to
 * translist; the caller links the returned split.
 */
Split createSplitFor(Account catalist, int amount, TransactionList translist)
{	Transaction tran;

	tran = new Transaction();
	tran.account = catalist;
	tran.reference = reference;
	tran.description = description;
	tran.date = new dralarel.basics.DateValue(date);

	if (settings != null)
	{	tran.settings = new dralarel.general.CustomFieldList(settings);
	}
	
	tran.splits = new Split[1];
	tran.splits[0] = tran.newSplit(0);
	tran.splits[0].targetIndex = 0;
	// Currencies are compared by key; equal keys mean the amount is only negated.
	if (account.currency.key.equals(catalist.currency.key))
	{	tran.splits[0].amount = -amount;
	}

	else
	{	float rate;
		
		// Example: amount 1000, partner rate 2.0 and own rate 4.0 give rate 0.5, so the partner
		// split gets -500; the int cast truncates toward zero.
		rate = catalist.currency.rate / account.currency.rate;
		tran.splits[0].amount = -(int) (amount * rate);
	}

	translist.add(tran);
	return(tran.splits[0]);
}

/**
 * If the partner sits in a different account from the one the row now names, it is replaced by a
 * new partner; the amount is only resynchronized when both accounts share a currency, and the
 * partner is reset when its amount changes.
 */
private Split reuseSplit(Split split1, RegisterRow row, TransactionList translist)
{	Transaction tran;
	Account account;
	
	tran = split1.getOwner();
	if (!tran.account.key.equals(row.transferAccount.key))
	{	removeSplit(split1, translist);
		split1 = splitFor(row, translist);
	}
	
	account = split1.getOwner().account;
	if (this.account.currency.key.equals(account.currency.key))
	{	if (split1.amount != -row.amount)
		{	split1.amount = -row.amount;
			split1.getOwner().reset();
		}
	}
	
	return(split1);
}

/**
 * Deletes the partner transaction when split is its only split; otherwise rebuilds the partner's
 * split array without position k.
 */
private void removeSplit(Split split, TransactionList translist)
{	Transaction tran1;
	int i, k, n;
	Split[] newsplits;
	
	tran1 = split.getOwner();										// Split transaction
	n = tran1.splits.length - 1;
	if (n == 0) translist.delete(tran1);							// If last split deleted
	else
	{	k = split.getIndex();
		newsplits = new Split[n];
		n = 0;
		for (i = 0; i < tran1.splits.length; i++)
		{	if (i == k) continue;
			newsplits[n++] = tran1.splits[i];
		}
		tran1.splits = newsplits;
	}
}

/**
 * Returns 1 when this transaction is TS_Modified, 2 when a transfer partner is, and otherwise 0
 * after deleting every partner split and then this transaction from translist.
 */
int applyChanges(TransactionList translist)
{	int status;
	Split split1;

	status = 0;
	
	if (state != TS_Modified)
	{	for (int i = 0; i < splits.length; i++)
		{	split1 = splits[i];
			if (split1.targetIndex >= 0)
			{	if (((Split) split1.target).getOwner().state == TS_Modified)
				{	status = 2;
					break;
				}
			}
		}
	}

	else status = 1;

	if (status == 0)
	{	for (int i = 0; i < splits.length; i++)
		{	split1 = splits[i];
			if (split1.targetIndex >= 0)
			{	removeSplit((Split) split1.target, translist);
			}
		}
	
		translist.delete(this);
	}
	
	return(status);
}

private String formatLine()
{	StringBuffer linebuf;
	// Header fields are joined with this fixed separator, independent of the comma passed to
	// writeRecords.
	String comma = " \u00a7 ";
	
	linebuf = new StringBuffer(100);
	
	linebuf.append(account.key + comma);
	linebuf.append(dralarel.basics.CsvTokenizer.writeString(comma, reference));
	linebuf.append(dralarel.basics.CsvTokenizer.writeText(comma, description));
	linebuf.append(dralarel.basics.CsvTokenizer.writeDate(comma, date));
	linebuf.append(dralarel.basics.CsvTokenizer.writeDate(comma, valueDate));
	linebuf.append(Integer.toString(state) + comma);
	linebuf.append(Integer.toString(ordinal) + comma);
	// The field order must match readRecord control 0; the split count written last sizes the
	// splits array when reading.
	linebuf.append(Integer.toString(splits.length) + comma);
	
	return(linebuf.toString());
}

int sumAmounts(boolean ignoreSplit)
{	int i;
	Split sp1;
	int runtot;
	
	runtot = 0;
	for (i = 0; i < splits.length; i++)
	{	sp1 = splits[i];
		// With ignoreSplit true every split counts, with false only category splits; splits of 300
		// to a category and -100 to a transfer sum to 200 or to 300 respectively.
		if (ignoreSplit || sp1.targetIndex < 0) runtot += sp1.amount;
	}
	return(runtot);
}
	
int getTotal()
{	return (sumAmounts(true));
}

/**
 * Counts the splits whose tagRef equals the currency key and clears tagRef and tagValue on each
 * one counted.
 */
int countMatching(Currency cury)
{	int i;
	int count;
	
	count = 0;
	for (i = 0; i < splits.length; i++)
	{	if (splits[i].tagRef == null) continue;					// If no currency reference assigned
		
		if (splits[i].tagRef.equals(cury.key))
		{	count++;
			splits[i].tagRef = null;
			splits[i].tagValue = 0;
		}
	}
	return count;
}

Split newSplit(int splitnum)
{	return(new Split(this, splitnum));
}

public dralarel.general.Option getReport()
{	return(option);
}
	
@Override
protected void registerKey()
{	typeKey.recordId(key);
}

@Override
public void reset()
{	super.reset();
	payload = null;
}

static void setFilterMode(int criteria)
{	filterMode = criteria;
}

@Override
protected int writeRecords(String comma, String hdr, dralarel.basics.TextFile dst)
{	int count;

	count = 0;

	// Mode 1 writes only archived entries and mode 2 only non-archived ones; any other mode writes
	// all, and a return of 0 means nothing was written.
	switch(filterMode)
	{	case 1:										// If suppressing entries not selected for the archive
			if (!(archived))
			{	return(0);
			}
			break;
			
		case 2:										// If suppressing entries selected for the archive
			if (archived)
			{	return(0);
			}
			break;
	}
	
	dst.write(hdr + formatLine() + "\n");
	count++;
	
	// Each split line carries its position i, which readRecord uses as the array index.
	for (int i = 0; i < splits.length; i++)
	{	dst.write("." + comma + "1" + comma + Integer.toString(i) + comma
			+ splits[i].describe(comma) + "\n");
		count++;
	}

	if (settings != null)
	{	dralarel.general.Posting setting1;
	
		ListIterator<dralarel.general.Posting> iterator = settings.listIterator();
		while (iterator.hasNext())
		{	setting1 = iterator.next();
			dst.write("." + comma + "2" + comma + setting1.serialiseWith(comma) + "\n");
			count++;
		}
	}
	
	// The count is 1 for the header plus one per split and one per setting.
	return(count);
}
	
@Override
protected void readRecord(dralarel.basics.CsvTokenizer line, int pass, int controls, int screen)
	throws dralarel.basics.CsvException
{	int i;
	Category caty;
	String refname;
	
	switch(controls)
	{	case 0:														// If new transaction record
			refname = line.readString();
			account = (Account) Registry.accounts.find(0, refname);
			if (account == null)
			{	throw new dralarel.basics.CsvException(screen, line.getColumn(),
	"Invalid account reference " + refname + " for transaction " + key);
			}
			reference = line.readString();
			description = line.readText(true);
			date = line.readDate();
			valueDate = line.readDate(true);
			state = line.readInt();
			ordinal = line.readInt();
			i = line.readInt();

			settings = new dralarel.general.CustomFieldList();
			splits = new Split[i];
			break;

		case 1:														// If loading split
			i = line.readInt();
			// The split index read from the line must be below the count given in the header
			// record.
			splits[i] = newSplit(i);
			refname = line.readString();
			splits[i].targetIndex = line.readInt();

			// Category targets resolve at once; a transfer target stays the partner transaction's
			// key as a String until TransactionList resolves it.
			if (splits[i].targetIndex < 0)							// If category rather than transfer
			{	splits[i].target = Registry.categories.find(0, refname);

				// Unknown category reference: use the fallback category instead.
				
				if (splits[i].target == null)
				{	caty = (Category) Registry.categories.find(1, null);
					splits[i].target = (Object) caty;
				}
			}
			else splits[i].target = refname;

			if (splits[i].target == null)							// If cross-reference invalid
			{	throw new dralarel.basics.CsvException(screen, 4, "Invalid reference " + refname + " to Category or account list");
			}
			splits[i].amount = line.readInt();
			splits[i].tagRef = line.readField(true);
			splits[i].tagValue = line.readInt();
			break;

		case 2:
			settings.readField(line, getReport());
			break;
			
		default:
			throw new dralarel.basics.CsvException(screen, 1, "Invalid format: Unrecognised control");
	}
}
	
@Override
protected int getFormatVersion()
{	return(3);
}

@Override
protected Object getField(int key)
{	Object retval;
	
	retval = null;
	switch(key)
	{	case 1: retval = date; break;
		case 2: retval = account.key; break;
	}
	return retval;
}
	
@Override
protected int compareField(int key, dralarel.basics.ListItem irec)
{	int result;
	int decision;

	result = 9;
	switch(key)
	{	case 1:
			if ((result = date.compare(((Transaction) irec).date)) == 0)
			{	if ((decision = getTotal() - ((Transaction) irec).getTotal()) == 0)
				{	result = compareText(this.key, irec.key);
				}
				else result = decision > 0? 1: -1;
			}
			break;

		case 2:
			// Key 2 groups by account key and then applies key 1 order within each account.
			if ((result = compareText(account.key, ((Transaction) irec).account.key)) == 0)
			{	result = compareField(1, irec);
			}
			break;
	}
	return result;		
}

@Override
protected int compareFieldValue(int key, Object value)
{	int result;
	
	// Keys other than 1 and 2 return 9.
	result = 9;
	switch(key)
	{	case 1:
			result = date.compare((dralarel.basics.DateValue) value);
			break;

		case 2:
			result = compareText(account.key, (String) value);
			break;
	}
	return result;		
}

}
