/*
 * Stand-in for the program's web site and shop (part 007), which can't be had here.
 * A small HTTP server (port 18007 by default, 0 for an ephemeral one) that serves:
 *   /update?version=V  the latest version it was started with, and whether V is older;
 *   /<lang>/support    the support page, in the language of the path;
 *   /purchase          the purchase page;
 *   /license/...       the licence server stand-in, which refuses every activation.
 * The program is pointed at it with -Dpdfextractor.server=http://127.0.0.1:18007.
 * Run: java webserver.WebServer [port] [latest version]
 */
package webserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import licenseserver.LicenseServer;

public class WebServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18007;
		String latest = args.length > 1 ? args[1] : "1.1";
		HttpServer server = start(port, latest);
		System.out.println("Web stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1 at the given port (0: any free one). */
	public static HttpServer start(int port, String latest) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/license/", new LicenseServer());
		server.createContext("/update", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String version = query != null && query.startsWith("version=") ? query.substring(8) : "0";
			boolean newer = compare(latest, version) > 0;
			send(exchange, 200, "text/plain", "latest=" + latest + "\nnewer=" + newer + "\n");
		});
		server.createContext("/purchase", exchange ->
				send(exchange, 200, "text/html", page("Purchase", "Choose a licence and pay for it here.")));
		server.createContext("/", exchange -> {
			String[] parts = exchange.getRequestURI().getPath().split("/");
			if (parts.length == 3 && parts[2].equals("support")) {
				send(exchange, 200, "text/html", page("Support (" + parts[1] + ")", "Questions and answers about the program."));
			} else {
				send(exchange, 404, "text/plain", "Not found: " + exchange.getRequestURI().getPath() + "\n");
			}
		});
		server.start();
		return server;
	}

	/** Compares dotted version numbers part by part. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static String page(String title, String text) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>\n";
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
