package dralarel.basics;

/**
 * One key index of a SortedIndexList: its comparator and its entries.
 */

final class SortIndex<T extends ListItem>
{
	//------------------------------------------------------------------------
	// Fields
	//------------------------------------------------------------------------

	ObjectComparator comparator;
	/**
	 * Same capacity as the list's items[]; only the first sortedCount slots are ordered by the
	 * comparator.
	 */
	T[]				 entries;

	final SortedIndexList owner;

	//------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------

	SortIndex(SortedIndexList owner)
	{
		this.owner = owner;
	}
}
