package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

/**
 * Asks the web site for the latest version and tells the user the answer.
 */
public class Updater {

	private static final String VERSION = "1.0";

	public String getVersion() {
		return VERSION;
	}

	/**
	 * Checks for a newer version in the background and shows the answer, whatever it is.
	 */
	public void checkUpdates() {
		check(true);
	}

	/**
	 * @param always false to show the answer only when a newer version is out
	 */
	void check(boolean always) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.torvivia.pdfextractor.gui.i18n.Bundle");
		BackgroundExecutor.executor.execute(() -> {
			String text;
			boolean newer = false;
			try {
				URL url = new URL(Settings.server("http://pdfextractor.example") + "/update?version=" + VERSION);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				Properties answer = new Properties();
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
					answer.load(reader);
				}
				String latest = answer.getProperty("latest", VERSION);
				newer = Boolean.parseBoolean(answer.getProperty("newer"));
				text = MessageFormat.format(bundle.getString(newer ? "update.available" : "update.none"), latest, VERSION);
			} catch (IOException e) {
				text = MessageFormat.format(bundle.getString("update.error"), e.getMessage());
			}
			if (always || newer) {
				final String message = text;
				Platform.runLater(() -> {
					Alert alert = new Alert(AlertType.INFORMATION, message);
					alert.setTitle(bundle.getString("update.title"));
					alert.setHeaderText(null);
					alert.show();
				});
			}
		});
	}
}
