package dralarel.basics;

/**
 * The form of generated keys: a prefix and the counter padded to eight characters with '*' (which
 * sorts before the digits), so that keys of one prefix sort in the order they were issued.
 */
public class IdFormat {
	public static String build(String prefix, int counter) {
		return prefix + String.format("%8d", counter).replace(' ', '*');
	}

	/** The counter of the part of a key after its prefix. */
	public static int parseCounter(String counter) {
		return Integer.parseInt(counter.replace("*", "").trim());
	}
}
