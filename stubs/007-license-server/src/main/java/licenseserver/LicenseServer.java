/*
 * Stand-in for the vendor's licence (activation) server that part 007 talks to.
 * It is not a rebuild of that server: it reads the request that the program sends
 * (a form with the licence code) and always refuses it with HTTP 403, so no code
 * ever activates the program. It is mounted under /license/ by the 007 web stand-in.
 */
package licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class LicenseServer implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String code = "";
		for (String pair : form.split("&")) {
			if (pair.startsWith("code=")) {
				code = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
			}
		}
		byte[] body = ("The licence code '" + code + "' was refused by the licence server.\n")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(403, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
