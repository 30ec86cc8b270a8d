package unnamed;

/**
 * The owner password of the file forbids extracting its content.
 */
public class OwnerPasswordException extends Exception {

	private static final long serialVersionUID = 1L;

	public OwnerPasswordException(String message) {
		super(message);
	}
}
