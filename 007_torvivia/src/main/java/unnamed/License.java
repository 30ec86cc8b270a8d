package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Collectors;

import javax.xml.bind.JAXB;

import javafx.util.Callback;

import com.torvivia.licensefx.model.ActiveLicense;
import com.torvivia.licensefx.model.Module;

/**
 * The licence of this installation. Only the licence server activates a code: it answers an
 * accepted code with the licence data on one line and its signature (Base64) on the next. The
 * code is kept in the preferences and shown to the server again at each start.
 */
public class License {

	public static final License instance = new License();

	private ActiveLicense active;

	private License() {
		String code = Settings.PREFERENCES.get("license.code", null);
		if (code != null) {
			try {
				activate(code);
			} catch (IOException e) {
				// not activated
			}
		}
	}

	public static boolean isActivated() {
		return instance.active != null && !instance.active.isExpired();
	}

	/**
	 * Sends the code to the licence server.
	 *
	 * @throws IOException with the server's answer when it refuses the code, or when it can't
	 *                     be reached
	 */
	public void activate(String code) throws IOException {
		URL url = new URL(Settings.server("http://license.example") + "/license/activate");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("code=" + URLEncoder.encode(code, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
		String answer = "";
		if (in != null) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				answer = reader.lines().collect(Collectors.joining("\n"));
			}
		}
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException(answer.isEmpty() ? "HTTP " + status : answer.trim());
		}
		String[] lines = answer.split("\n");
		active = new ActiveLicense(lines[0], Base64.getDecoder().decode(lines[1].trim()));
		Settings.PREFERENCES.put("license.code", code);
	}

	public void remove() {
		active = null;
		Settings.PREFERENCES.remove("license.code");
	}

	/**
	 * When the program is not activated, hands the licence that is for sale (the newest one of
	 * the program's module) to the given callback.
	 */
	public void check(Callback<Object, Void> notActivated) {
		if (isActivated()) {
			return;
		}
		Module module = JAXB.unmarshal(License.class.getResource("module.xml"), Module.class);
		notActivated.call(module.getLicenses().stream()
				.max(Comparator.comparingInt(com.torvivia.licensefx.model.License::getVersion)).orElse(null));
	}
}
