package dralarel.basics;

/**
 * The position of a sequential read through one index of a SortedIndexList.
 */
public class SearchCursor {
	int position;
	int keyIndex;
	int generation;
	boolean exact;
	boolean done;
	Object current;
	Object searchKey;
}
