/*
 * Stand-in for the web sync server of part 011 (KnetClient and its requests), which is not in the first commit, and
 * for the licence server behind it. Its scripts answer as the client reads them: a first line of "§"-separated
 * fields, the reply type first (OK, INVF, INVV, INVL, INVX), then for a download the file's lines.
 *   /KJauth.php?prod&user&hid&lang&lic&passwd&cvers  checks the licence key "lic": this stand-in's licence register
 *                                 grants no key, so every sign-in is refused with INVL (no session is ever opened);
 *   /KJversion.php?sessid&acck&file     OK§revision§size (revision 0: no such file);
 *   /KJdownload.php?sessid&acck&file    OK§revision§size, then the stored lines; INVF when there is no such file;
 *   /KJupload.php?sessid&acck&file&rev  stores the request body as the file and answers OK§new revision§size;
 *                                 INVV§current revision when "rev" is given and the stored file has another one.
 * It takes any path prefix (the client's /scripts). Files are kept in a folder under the last part of the "file"
 * parameter (the client sends its local path), each with its revision beside it in NAME.rev.
 */
package stubs.dralarel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class SyncScripts implements HttpHandler {
	private final Path dir;

	SyncScripts(Path dir) throws IOException {
		this.dir = Files.createDirectories(dir);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String script = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = Hosts.params(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		System.out.println("Sync stand-in: " + script + " " + params.keySet());
		synchronized (this) {
			switch (script) {
			case "KJauth.php" -> auth(exchange, params);
			case "KJversion.php" -> version(exchange, params);
			case "KJdownload.php" -> download(exchange, params);
			case "KJupload.php" -> upload(exchange, params, body);
			default -> Hosts.send(exchange, 404, "text/plain", "Not found: " + path + "\n");
			}
		}
	}

	/** The licence check: the stand-in's licence register holds no key, so every key is refused. */
	private void auth(HttpExchange exchange, Map<String, String> params) throws IOException {
		String lic = params.get("lic");
		if (lic == null || params.get("user") == null || params.get("passwd") == null) {
			reply(exchange, "INVX", "Missing parameter", "lic, user and passwd are needed");
		} else {
			reply(exchange, "INVL", "N", "Licence key " + lic + " is not registered");
		}
	}

	private void version(HttpExchange exchange, Map<String, String> params) throws IOException {
		Path file = file(params);
		if (file == null) {
			reply(exchange, "INVX", "Missing parameter", "file");
		} else {
			reply(exchange, "OK", Integer.toString(revision(file)), Long.toString(Files.exists(file) ? Files.size(file) : 0));
		}
	}

	private void download(HttpExchange exchange, Map<String, String> params) throws IOException {
		Path file = file(params);
		if (file == null || !Files.exists(file)) {
			reply(exchange, "INVF", params.getOrDefault("file", "no file"), "not found");
		} else {
			byte[] data = Files.readAllBytes(file);
			String head = header("OK", Integer.toString(revision(file)), Integer.toString(data.length)) + "\n";
			byte[] first = head.getBytes(StandardCharsets.UTF_8);
			byte[] all = new byte[first.length + data.length];
			System.arraycopy(first, 0, all, 0, first.length);
			System.arraycopy(data, 0, all, first.length, data.length);
			Hosts.send(exchange, 200, "text/plain; charset=utf-8", all);
		}
	}

	private void upload(HttpExchange exchange, Map<String, String> params, byte[] body) throws IOException {
		Path file = file(params);
		String expected = params.get("rev");
		int current = file == null ? 0 : revision(file);
		if (file == null) {
			reply(exchange, "INVX", "Missing parameter", "file");
		} else if (expected != null && !expected.isBlank() && !expected.trim().replaceFirst("^0+(?=.)", "").equals(Integer.toString(current))) {
			reply(exchange, "INVV", Integer.toString(current), "the file has another revision");
		} else {
			Files.write(file, body);
			Files.writeString(rev(file), Integer.toString(current + 1));
			reply(exchange, "OK", Integer.toString(current + 1), Integer.toString(body.length));
		}
	}

	/** The stored file that the "file" parameter names (the client sends its local path: its last part is the name),
	 *  or null when it names none. */
	private Path file(Map<String, String> params) {
		String name = params.getOrDefault("file", "").replaceFirst(".*[/\\\\]", "");
		return name.isBlank() || name.startsWith(".") ? null : dir.resolve(name);
	}

	private static Path rev(Path file) {
		return file.resolveSibling(file.getFileName() + ".rev");
	}

	private static int revision(Path file) throws IOException {
		Path rev = rev(file);
		return Files.exists(rev) ? Integer.parseInt(Files.readString(rev).trim()) : 0;
	}

	/** The reply's first line: each field followed by the separator, a separator inside a field written as <sep/>. */
	private static String header(String... fields) {
		StringBuilder line = new StringBuilder();
		for (String field : fields) {
			line.append(field.replace("§", "<sep/>")).append('§');
		}
		return line.toString();
	}

	private static void reply(HttpExchange exchange, String... fields) throws IOException {
		Hosts.send(exchange, 200, "text/plain", header(fields) + "\n");
	}
}
