package unnamed;

/**
 * A user password is needed to open the file, and the given one (if any) does not open it.
 */
public class PasswordRequiredException extends Exception {

	private static final long serialVersionUID = 1L;

	public PasswordRequiredException(String message) {
		super(message);
	}
}
