package unnamed;

/**
 * The file is locked by a security handler other than the standard password one (DRM), so it can't be opened.
 */
public class DRMException extends Exception {

	private static final long serialVersionUID = 1L;

	public DRMException(String message) {
		super(message);
	}
}
