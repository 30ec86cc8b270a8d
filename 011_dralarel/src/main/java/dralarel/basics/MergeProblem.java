package dralarel.basics;

/**
 * A conflict found while merging a file into a SortedIndexList.
 */
class MergeProblem {
	final SortedIndexList owner;
	int type;
	String description;
	boolean overridable;
	boolean skippable;
	ListItem item;
	ListItem existing;

	MergeProblem(SortedIndexList owner) {
		this.owner = owner;
	}
}
