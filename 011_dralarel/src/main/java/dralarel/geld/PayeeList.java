package dralarel.geld;

import java.util.Vector;

import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.SearchCursor;
import dralarel.basics.SortedIndexList;

/**
 * Index list of payees
 */
class PayeeList extends SortedIndexList
{
/**
 * Constructor establishes starting size of index list
 */
PayeeList(int initialSize) {
	super(initialSize,Payee.columnIndexes);
}

/**
 * Allocate a new Payee object
 */
protected Payee newEmptyItem() {
	// A null source gives an empty payee with no copied fields.
	return new Payee(null);
}

/**
 * Get unique id generator for payee records
 */
@Override
protected IdGenerator getKeyRegistry() {
	return Payee.format;
}

@Override
public String toString() {
	return "Payee list";
}
@Override
protected int getVersion() {
	return 2;
}

/**
 * Names of all payees that are not hidden, in name order
 */
public Vector<String> sort() {
	SearchCursor cursor = new SearchCursor();
	Vector<String> list = new Vector<String>(10);
	// The scan uses field 1 (name), so the list comes out in name order.
	for(Payee value = (Payee)startScan(1,cursor); value != null; value = (Payee)next(cursor)) {
		if(!value.hidden) list.add(value.toString());
		}
	return list;
}

/**
 * Create a new Payee object
 */
@Override
protected ListItem createItem() {
	return newEmptyItem();
}
}
