package dralarel.basics;

/**
 * The variants of a name to try until one is unique in a list: the name itself, then "name (2)",
 * "name (3)" and so on up to 99; null after that.
 */
public class UniqueNameIterator {
	final SortedIndexList<?> list;
	private final String name;
	private int count;

	public UniqueNameIterator(SortedIndexList<?> list, String name) {
		this.list = list;
		this.name = name;
	}

	public String next() {
		count++;
		return count == 1 ? name : count < 100 ? name + " (" + count + ")" : null;
	}
}
