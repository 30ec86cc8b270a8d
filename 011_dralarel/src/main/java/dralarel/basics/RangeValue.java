package dralarel.basics;

/**
 * A range of whole numbers, from and to included.
 */
public class RangeValue {
	public int from;
	public int to;

	public RangeValue() {
	}

	public RangeValue(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public int[] limits() {
		return new int[] { from, to };
	}

	@Override
	public String toString() {
		return from + " - " + to;
	}
}
