/*
 * Holds transactions sorted by the keys Transaction defines, and keeps transfer links in two
 * forms: after loading, each transfer split targets its partner Split; before merging, targets are
 * turned back into partner transaction keys so incoming records share that form, and are resolved
 * again afterwards.
 */
package dralarel.geld;

/** Transaction list. */

class TransactionList extends dralarel.basics.SortedIndexList
{

TransactionList(int keysInUse)
{	super(keysInUse, Transaction.levelLimits);
}
	
@Override
	protected int getVersion()
{	return(1);
}

protected Transaction newEmptyItem()
{	return(new Transaction(null));
}

@Override
protected dralarel.basics.IdGenerator getKeyRegistry()
{	return(Transaction.typeKey);
}

@Override
public String toString()
{	return("Transaction list");
}

@Override
public void load(dralarel.basics.TextFile fil)
{	super.load(fil);	
	// Resolution must follow load, because readRecord leaves transfer targets as key strings.
	sort();
}

private void sort()
{	Transaction item1, item2;
	dralarel.basics.SearchCursor cursor;
	Split src;
	String nam;

	try
	{	cursor = new dralarel.basics.SearchCursor();
		item1 = (Transaction) startScan(0, cursor);
		while (item1 != null)
		{	for (Split sp : item1.splits)
			{	src = sp;
				if (src.targetIndex >= 0)
				{	nam = (String) src.target;
					item2 = (Transaction) find(0, nam);
					if (item2 == null)
					{	throw new dralarel.basics.CsvException(0, 1, "Invalid structure: Transfer reference to " + nam);
					}
					src.target = item2.splits[src.targetIndex];
				}
			}

			item1 = (Transaction) next(cursor);
		}
	}
	catch (Throwable thrown)
	{	throw sneakyThrow(thrown);
	}
}

private void prepareReferences()
{	Transaction item1;
	dralarel.basics.SearchCursor cursor;

	cursor = new dralarel.basics.SearchCursor();
	item1 = (Transaction) startScan(0, cursor);
	// Turns each partner Split back into its owner's key, the same form readRecord produces.
	while (item1 != null)
	{	for (Split sp : item1.splits)
		{	if (sp.targetIndex >= 0)
			{	sp.target = ((Split) sp.target).getOwner().key;
			}
		}
		item1 = (Transaction) next(cursor);
	}
}

@Override
public void merge(dralarel.basics.TextFile data, dralarel.basics.DateValue earliest)
	throws dralarel.basics.FileException,
		   dralarel.basics.CsvException
{	prepareReferences();
	// merge must run between the two conversions so old and new records are resolved together.
	super.merge(data, earliest);
	sort();
}

@Override
protected dralarel.basics.ListItem createItem()
{	return newEmptyItem();
}

// Rethrows a checked exception without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
{	throw (T) thrown;
}

}
