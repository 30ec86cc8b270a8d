package dralarel.geld;

import dralarel.basics.IdGenerator;
import dralarel.basics.SortedIndexList;

/**
 * Index list of the planned payments, in key order and by due date.
 */
class ScheduledListAdapter extends SortedIndexList
{
ScheduledListAdapter(int initialSize) {
	super(initialSize, ScheduledTransaction.columnIndexes);
}

protected ScheduledTransaction createItem() {
	return new ScheduledTransaction(null);
}

@Override
protected IdGenerator getKeyRegistry() {
	return ScheduledTransaction.format;
}

@Override
protected int getVersion() {
	return 1;
}

@Override
public String toString() {
	return "Schedule list";
}
}
