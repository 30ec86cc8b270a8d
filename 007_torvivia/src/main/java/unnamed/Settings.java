package unnamed;

import java.util.prefs.Preferences;

import com.torvivia.pdfextractor.app.PDFExtractor;

/**
 * The program's settings: the preferences node (under both names that the code uses), the
 * default destination, the updater, and the address of the web site, shop and licence server.
 */
public final class Settings {

	public static final Preferences PREFERENCES = Preferences.userNodeForPackage(PDFExtractor.class);

	public static final Preferences preferences = PREFERENCES;

	public static final String DEFAULT_DESTINATION_PATH = System.getProperty("user.home");

	public static final Updater UPDATER = new Updater();

	private Settings() {
	}

	/**
	 * Returns the base address to use for a host that the program names: the system property
	 * pdfextractor.server when set (it points every host at one server), else the given one.
	 */
	public static String server(String defaultBase) {
		return System.getProperty("pdfextractor.server", defaultBase);
	}

	/**
	 * Runs the start-up work of an activated program: the update check, when the preferences
	 * ask for it.
	 */
	public static void initialize() {
		if (PREFERENCES.getBoolean("checkUpdates", true)) {
			UPDATER.check(false);
		}
	}
}
