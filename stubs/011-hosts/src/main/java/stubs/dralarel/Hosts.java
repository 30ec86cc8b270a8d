/*
 * Starter of the stand-in hosts of part 011 (the ledger), which can't be had here. One process, on 127.0.0.1 only:
 *   18110  plain HTTP:  the web sync and licence server (SyncScripts), the ECB's rates (EcbRates), the Dropbox API (DropboxApi);
 *   18111  HTTPS:       the same, with the certificate in hosts.p12 (names 127.0.0.1, localhost, www.ecb.europa.eu,
 *                       sync-server.example, api.dropboxapi.com, content.dropboxapi.com, www.dropbox.com);
 *   18112  HTTP proxy:  HostProxy, which hands every address the program asks for to the two servers above.
 * The program reaches them with -Ddralarel.sync.url=http://127.0.0.1:18110/scripts (KnetClient) and
 *   -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=18112 (the ECB's address, and the Dropbox SDK, which DropboxSync hands
 *   this proxy) -Djavax.net.ssl.trustStore=stubs/011-hosts/src/main/resources/hosts.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * Run: java stubs.dralarel.Hosts [data folder] [first port]   (data folder: where the uploaded files are kept)
 */
package stubs.dralarel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Hosts {
	public static final char[] STORE_PASSWORD = "changeit".toCharArray();

	final HttpServer plain;
	final HttpsServer secure;
	final HostProxy proxy;
	final SyncScripts sync;
	final DropboxApi dropbox;
	final EcbRates rates;

	public static void main(String[] args) throws IOException {
		Path dir = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("011-hosts");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18110;
		Hosts hosts = start(dir, port);
		System.out.println("011 hosts: HTTP http://127.0.0.1:" + hosts.plainPort() + ", HTTPS https://127.0.0.1:"
				+ hosts.securePort() + ", proxy 127.0.0.1:" + hosts.proxyPort() + ", data in " + dir.toAbsolutePath());
	}

	/** Starts the HTTP server at the given port, the HTTPS server at the next and the proxy at the one after
	 *  (port 0: three free ones). The uploaded files are kept under dir. */
	public static Hosts start(Path dir, int port) throws IOException {
		return new Hosts(dir, port);
	}

	private Hosts(Path dir, int port) throws IOException {
		sync = new SyncScripts(dir.resolve("sync"));
		dropbox = new DropboxApi(dir.resolve("dropbox"));
		rates = new EcbRates();
		plain = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", port == 0 ? 0 : port + 1), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { plain, secure }) {
			server.createContext("/", this::dispatch);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		proxy = new HostProxy(port == 0 ? 0 : port + 2, plainPort(), securePort());
	}

	public int plainPort() {
		return plain.getAddress().getPort();
	}

	public int securePort() {
		return secure.getAddress().getPort();
	}

	public int proxyPort() {
		return proxy.port();
	}

	public void stop() {
		proxy.close();
		plain.stop(0);
		secure.stop(0);
	}

	/** Hands a request to the stand-in whose paths it names. */
	private void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		HttpHandler handler = path.endsWith(".php") ? sync
				: path.startsWith("/stats/eurofxref/") ? rates
				: path.startsWith("/oauth2/") || path.startsWith("/2/") ? dropbox : null;
		try {
			if (handler == null) {
				send(exchange, 404, "text/plain", "Not found: " + path + "\n");
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", "Stand-in error: " + e + "\n");
		}
	}

	/** The server side of hosts.p12, whose one certificate names every host that the stand-ins take the place of. */
	static SSLContext sslContext() throws IOException {
		try (InputStream in = Hosts.class.getResourceAsStream("/hosts.p12")) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, STORE_PASSWORD);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, STORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Decodes a query string or a form body into its parameters. */
	static Map<String, String> params(String query) {
		Map<String, String> params = new LinkedHashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
