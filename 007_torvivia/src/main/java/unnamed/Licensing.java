package unnamed;

/**
 * The licence check as the start of the program calls it; the work is done by {@link License}.
 */
public final class Licensing {

	public static final License checker = License.instance;

	private Licensing() {
	}

	public static boolean isActivated() {
		return License.isActivated();
	}
}
