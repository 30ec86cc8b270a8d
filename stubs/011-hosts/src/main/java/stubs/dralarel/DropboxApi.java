/*
 * Stand-in for the Dropbox API, which can't be had here, for DropboxSync, DropboxAuthListener, PlainResourceReader
 * and EncryptedResourceReader of part 011, as the served com.dropbox.core SDK (7.0.0) calls it when its host is set
 * to this server (all four host names, api, content, web and notify, to 127.0.0.1:18111):
 *   GET  /oauth2/authorize        the page the browser opens: it signs in the one local account of this stand-in and
 *                                 shows a one-time code (kept with the PKCE code_challenge the request carries);
 *   POST /oauth2/token            grant_type=authorization_code (code, code_verifier or the app's secret) gives an
 *                                 access token (4 hours), a refresh token and the account; grant_type=refresh_token
 *                                 gives a new access token;
 *   POST /2/files/get_metadata    {"path"} -> the file's metadata, or 409 path/not_found;
 *   POST /2/files/download        Dropbox-API-Arg {"path"} -> the file, its metadata in Dropbox-API-Result;
 *   POST /2/files/upload          Dropbox-API-Arg {"path","mode"} and the file -> its metadata, with a new revision;
 *                                 mode add or update(rev) that meets another file answers 409 path/conflict.
 * The API calls need "Authorization: Bearer <access token>" of a token this stand-in gave; others get 401.
 * Files are kept in a folder under their lower-case path; the tokens it gave are kept beside it in dropbox-tokens.txt
 * (one "access <token> <expiry>" or "refresh <token> <client_id>" a line), so they outlive a restart, as the real
 * service's do; codes live as long as the process.
 */
package stubs.dralarel;

import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class DropboxApi implements HttpHandler {
	static final String ACCOUNT = "dbid:AAStandInAccount0000000000000000000";
	static final long TOKEN_SECONDS = 14400;
	private static final JsonMapper JSON = JsonMapper.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII).build();

	private final Path dir;
	private final Path tokens;
	private final SecureRandom random = new SecureRandom();
	/** code -> {client_id, code_challenge, code_challenge_method} */
	private final Map<String, String[]> codes = new HashMap<>();
	/** refresh token -> client_id */
	private final Map<String, String> refreshTokens = new HashMap<>();
	/** access token -> expiry */
	private final Map<String, Instant> accessTokens = new HashMap<>();
	/** lower-case path -> revision */
	private final Map<String, String> revisions = new HashMap<>();
	private long lastRevision = System.currentTimeMillis();

	DropboxApi(Path dir) throws IOException {
		this.dir = Files.createDirectories(dir);
		tokens = dir.resolveSibling("dropbox-tokens.txt");
		for (String line : Files.exists(tokens) ? Files.readAllLines(tokens) : java.util.List.<String>of()) {
			String[] kept = line.split(" ");
			if (kept[0].equals("refresh")) {
				refreshTokens.put(kept[1], kept[2]);
			} else {
				accessTokens.put(kept[1], Instant.parse(kept[2]));
			}
		}
	}

	/** Adds a token to the kept ones. */
	private void keep(String kind, String token, Object value) throws IOException {
		Files.writeString(tokens, kind + " " + token + " " + value + "\n", java.nio.file.StandardOpenOption.CREATE,
				java.nio.file.StandardOpenOption.APPEND);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		System.out.println("Dropbox stand-in: " + exchange.getRequestMethod() + " " + path);
		synchronized (this) {
			if (path.equals("/oauth2/authorize")) {
				authorize(exchange);
			} else if (path.equals("/oauth2/token")) {
				token(exchange, Hosts.params(new String(body, StandardCharsets.UTF_8)));
			} else if (!signedIn(exchange)) {
				return;
			} else if (path.equals("/2/files/get_metadata")) {
				getMetadata(exchange, JSON.readTree(body));
			} else if (path.equals("/2/files/download")) {
				download(exchange, argument(exchange));
			} else if (path.equals("/2/files/upload")) {
				upload(exchange, argument(exchange), body);
			} else {
				Hosts.send(exchange, 404, "text/plain", "Unknown API function " + path + "\n");
			}
		}
	}

	/** The authorisation page: the local account is signed in and agrees at once; the page shows the code to paste. */
	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> params = Hosts.params(exchange.getRequestURI().getRawQuery());
		String client = params.get("client_id");
		if (client == null || !"code".equals(params.get("response_type"))) {
			Hosts.send(exchange, 400, "text/html", "<html><body><p>Invalid request: client_id and response_type=code are needed.</p></body></html>\n");
			return;
		}
		String code = newToken(32);
		codes.put(code, new String[] { client, params.get("code_challenge"), params.get("code_challenge_method") });
		Hosts.send(exchange, 200, "text/html", "<html><head><title>Dropbox stand-in</title></head><body>"
				+ "<p>App " + client + " may now reach the files of the stand-in account. Enter this code into the app:</p>"
				+ "<p><code id=\"code\">" + code + "</code></p></body></html>\n");
	}

	private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
		String client = form.get("client_id");
		boolean secretGiven = false;
		String basic = exchange.getRequestHeaders().getFirst("Authorization");
		if (basic != null && basic.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
			client = pair.substring(0, pair.indexOf(':'));
			secretGiven = true;
		}
		ObjectNode answer = JSON.createObjectNode();
		if ("authorization_code".equals(form.get("grant_type"))) {
			String[] grant = codes.remove(form.getOrDefault("code", ""));
			if (grant == null || !grant[0].equals(client)) {
				oauthError(exchange, "invalid_grant", "code doesn't exist or has expired");
				return;
			}
			if (!secretGiven && (grant[1] == null || !grant[1].equals(challenge(form.get("code_verifier"), grant[2])))) {
				oauthError(exchange, "invalid_grant", "invalid code verifier");
				return;
			}
			String refresh = newToken(48);
			refreshTokens.put(refresh, client);
			keep("refresh", refresh, client);
			answer.put("access_token", newAccessToken());
			answer.put("token_type", "bearer");
			answer.put("expires_in", TOKEN_SECONDS);
			answer.put("refresh_token", refresh);
			answer.put("scope", "files.content.read files.content.write files.metadata.read");
			answer.put("uid", "1");
			answer.put("account_id", ACCOUNT);
		} else if ("refresh_token".equals(form.get("grant_type"))) {
			String owner = refreshTokens.get(form.getOrDefault("refresh_token", ""));
			if (owner == null || !owner.equals(client)) {
				oauthError(exchange, "invalid_grant", "refresh token is malformed or has been revoked");
				return;
			}
			answer.put("access_token", newAccessToken());
			answer.put("token_type", "bearer");
			answer.put("expires_in", TOKEN_SECONDS);
		} else {
			oauthError(exchange, "unsupported_grant_type", "grant_type must be authorization_code or refresh_token");
			return;
		}
		Hosts.send(exchange, 200, "application/json", JSON.writeValueAsString(answer));
	}

	/** The PKCE challenge of a verifier: S256 (base64url of its SHA-256, no padding) or plain. */
	private static String challenge(String verifier, String method) {
		if (verifier == null) {
			return null;
		}
		if (!"S256".equals(method)) {
			return verifier;
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean signedIn(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		Instant expiry = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7).trim()) : null;
		if (expiry == null || expiry.isBefore(Instant.now())) {
			String tag = expiry == null ? "invalid_access_token" : "expired_access_token";
			Hosts.send(exchange, 401, "application/json", "{\"error_summary\": \"" + tag + "/..\", \"error\": {\".tag\": \"" + tag + "\"}}");
			return false;
		}
		return true;
	}

	private static JsonNode argument(HttpExchange exchange) throws IOException {
		String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
		return JSON.readTree(arg == null ? "{}" : arg);
	}

	private void getMetadata(HttpExchange exchange, JsonNode arg) throws IOException {
		String path = arg.path("path").asText("");
		Path file = file(path);
		if (file == null || !Files.isRegularFile(file)) {
			notFound(exchange, path);
		} else {
			Hosts.send(exchange, 200, "application/json", JSON.writeValueAsString(metadata(path, file)));
		}
	}

	private void download(HttpExchange exchange, JsonNode arg) throws IOException {
		String path = arg.path("path").asText("");
		Path file = file(path);
		if (file == null || !Files.isRegularFile(file)) {
			notFound(exchange, path);
		} else {
			exchange.getResponseHeaders().set("Dropbox-API-Result", JSON.writeValueAsString(metadata(path, file)));
			Hosts.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
		}
	}

	private void upload(HttpExchange exchange, JsonNode arg, byte[] data) throws IOException {
		String path = arg.path("path").asText("");
		Path file = file(path);
		if (file == null) {
			writeError(exchange, "malformed_path", "");
			return;
		}
		JsonNode mode = arg.path("mode");
		String tag = mode.isTextual() ? mode.asText() : mode.path(".tag").asText("add");
		boolean exists = Files.isRegularFile(file);
		if (exists && (tag.equals("add") || tag.equals("update") && !mode.path("update").asText().equals(revision(path, file)))) {
			writeError(exchange, "conflict", "file");
			return;
		}
		Files.createDirectories(file.getParent());
		Files.write(file, data);
		revisions.put(key(path), String.format("%015x", ++lastRevision));
		Hosts.send(exchange, 200, "application/json", JSON.writeValueAsString(metadata(path, file)));
	}

	private ObjectNode metadata(String path, Path file) throws IOException {
		ObjectNode meta = JSON.createObjectNode();
		String time = Files.getLastModifiedTime(file).toInstant().truncatedTo(ChronoUnit.SECONDS).toString();
		meta.put(".tag", "file");
		meta.put("name", path.substring(path.lastIndexOf('/') + 1));
		meta.put("path_lower", key(path));
		meta.put("path_display", path);
		meta.put("id", "id:" + Base64.getUrlEncoder().withoutPadding().encodeToString(key(path).getBytes(StandardCharsets.UTF_8)));
		meta.put("client_modified", time);
		meta.put("server_modified", time);
		meta.put("rev", revision(path, file));
		meta.put("size", Files.size(file));
		meta.put("is_downloadable", true);
		return meta;
	}

	/** The file's revision; a file that was in the folder before this stand-in started gets a new one. */
	private String revision(String path, Path file) throws IOException {
		return revisions.computeIfAbsent(key(path), k -> String.format("%015x", lastRevision++));
	}

	private static String key(String path) {
		return path.toLowerCase();
	}

	/** The file kept for a Dropbox path ("/name" or "/folder/name"), or null for a malformed path. */
	private Path file(String path) {
		if (!path.startsWith("/") || path.endsWith("/") || path.contains("//") || path.contains("/.") || path.contains("\\")) {
			return null;
		}
		return dir.resolve(key(path).substring(1));
	}

	private String newAccessToken() throws IOException {
		String token = "sl." + newToken(48);
		accessTokens.put(token, Instant.now().plusSeconds(TOKEN_SECONDS));
		keep("access", token, accessTokens.get(token));
		return token;
	}

	private String newToken(int bytes) {
		byte[] value = new byte[bytes];
		random.nextBytes(value);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
	}

	private static void oauthError(HttpExchange exchange, String error, String description) throws IOException {
		Hosts.send(exchange, 400, "application/json", "{\"error\": \"" + error + "\", \"error_description\": \"" + description + "\"}");
	}

	private static void notFound(HttpExchange exchange, String path) throws IOException {
		Hosts.send(exchange, 409, "application/json", "{\"error_summary\": \"path/not_found/..\", "
				+ "\"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}");
	}

	/** An upload's failure: its reason (a WriteError) and the session of the upload. */
	private void writeError(HttpExchange exchange, String reason, String conflict) throws IOException {
		ObjectNode error = JSON.createObjectNode();
		error.put(".tag", "path");
		ObjectNode why = error.putObject("reason");
		why.put(".tag", reason);
		if (!conflict.isEmpty()) {
			why.putObject(reason).put(".tag", conflict);
		}
		error.put("upload_session_id", "pid_upload_session:" + newToken(12));
		ObjectNode answer = JSON.createObjectNode();
		answer.put("error_summary", "path/" + reason + "/" + conflict + "/..");
		answer.set("error", error);
		Hosts.send(exchange, 409, "application/json", JSON.writeValueAsString(answer));
	}
}
