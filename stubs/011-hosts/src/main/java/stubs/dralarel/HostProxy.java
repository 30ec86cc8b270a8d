/*
 * Stand-in for the network between part 011 (the ledger) and its hosts: an HTTP proxy on 127.0.0.1 that the JVM's
 * proxy settings (-Dhttps.proxyHost/-Dhttps.proxyPort, -Dhttp.proxyHost/-Dhttp.proxyPort) point at. It never dials
 * out: a CONNECT to any host (www.ecb.europa.eu:443, sync-server.example:443, ...) is tunnelled to the stand-ins'
 * HTTPS server, and a plain request to any address (the sync server's fixed debug address among them) is handed to
 * their HTTP server. So the addresses written in the code stay, and none of them is called.
 */
package stubs.dralarel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class HostProxy {
	private final ServerSocket server;
	private final int plainPort, securePort;

	HostProxy(int port, int plainPort, int securePort) throws IOException {
		this.plainPort = plainPort;
		this.securePort = securePort;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "proxy stand-in");
		acceptor.setDaemon(false);
		acceptor.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				new Thread(() -> serve(client), "proxy connection").start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try (client) {
			InputStream in = client.getInputStream();
			byte[] head = readHead(in);
			String requestLine = new String(head, StandardCharsets.ISO_8859_1).split("\r\n", 2)[0];
			String[] parts = requestLine.split(" ");
			boolean tunnel = parts[0].equals("CONNECT");
			System.out.println("Proxy stand-in: " + (tunnel ? "CONNECT " + parts[1] : requestLine) + " (answered here)");
			try (Socket target = new Socket(InetAddress.getLoopbackAddress(), tunnel ? securePort : plainPort)) {
				OutputStream out = client.getOutputStream();
				if (tunnel) {
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				} else {
					target.getOutputStream().write(head);
				}
				Thread back = new Thread(() -> pipe(target, client), "proxy reply");
				back.start();
				pipe(client, target);
				back.join();
			}
		} catch (IOException | InterruptedException | ArrayIndexOutOfBoundsException e) {
			// the connection ends
		}
	}

	/** Reads the request line and header lines, up to and including the blank line. */
	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0, b;
		while (matched < 4 && (b = in.read()) >= 0) {
			head.write(b);
			matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
		}
		return head.toByteArray();
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// one side closed
		}
	}
}
