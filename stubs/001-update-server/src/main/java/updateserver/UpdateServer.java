/*
 * Stand-in for the vendor's update web server (content.txt with the offered versions and the
 * firmware zip with firmware.hex and gfx.hex). The program keeps its own URLs; started with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> it sends its requests here, and this server
 * answers them by the last part of the path, whatever the host.
 *
 * Run: java -cp <classes> updateserver.UpdateServer [port] [firmwareVersion] [softwareVersion]
 * (defaults 18001, 1.3, 1.5). The firmware zip is made at start: program memory for the
 * addresses 0x0400-0x0FFF and 2 KB of graphics, as Intel HEX, filled from the version. The
 * program memory starts with the version and a space, which the device stand-in reports once
 * the firmware is flashed.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {

    public static final String SOFTWARE_LINK = "http://www.product.example/service/downloads/";

    private final HttpServer server;
    private final String firmwareName;
    private final byte[] content;
    private final byte[] firmwareZip;
    private final byte[] program;
    private final byte[] graphics;

    public UpdateServer(int port, String firmwareVersion, String softwareVersion) throws IOException {
        firmwareName = "firmware_" + firmwareVersion + ".zip";
        content = ("Software#WIN#" + softwareVersion + "#" + SOFTWARE_LINK + "\n"
                + "Software#MAC#" + softwareVersion + "#" + SOFTWARE_LINK + "\n"
                + "Firmware#ALL#" + firmwareVersion + "#" + firmwareName + "#1.4#01\n").getBytes(StandardCharsets.US_ASCII);
        int seed = firmwareVersion.hashCode();
        program = fill(0x0C00, seed);
        byte[] version = (firmwareVersion + " ").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(version, 0, program, 0, version.length);
        graphics = fill(2048, seed * 31);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("firmware.hex"));
            out.write(toHex(0x0400, program));
            out.putNextEntry(new ZipEntry("gfx.hex"));
            out.write(toHex(0, graphics));
        }
        firmwareZip = zip.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18001;
        UpdateServer server = new UpdateServer(port, args.length > 1 ? args[1] : "1.3", args.length > 2 ? args[2] : "1.5");
        server.start();
        System.out.println("update server on port " + server.getPort() + ", offers " + server.firmwareName);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The program memory image in the zip, from address 0x0400. */
    public byte[] getProgram() {
        return program.clone();
    }

    public byte[] getGraphics() {
        return graphics.clone();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = name.equals("content.txt") ? content : name.equals(firmwareName) ? firmwareZip : null;
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (body == null ? 404 : 200));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] fill(int length, int seed) {
        byte[] data = new byte[length];
        int value = seed;
        for (int i = 0; i < length; i++) {
            value = value * 1103515245 + 12345;
            data[i] = (byte) (value >>> 16);
        }
        return data;
    }

    /** Intel HEX: an extended linear address record, 16-byte data records, end of file. */
    static byte[] toHex(int start, byte[] data) {
        StringBuilder hex = new StringBuilder();
        record(hex, 0, 0x04, new byte[] {(byte) (start >>> 24), (byte) (start >>> 16)});
        for (int offset = 0; offset < data.length; offset += 16) {
            byte[] chunk = java.util.Arrays.copyOfRange(data, offset, Math.min(data.length, offset + 16));
            record(hex, (start + offset) & 0xFFFF, 0x00, chunk);
        }
        record(hex, 0, 0x01, new byte[0]);
        return hex.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void record(StringBuilder hex, int address, int type, byte[] data) {
        int sum = data.length + (address >> 8) + (address & 0xFF) + type;
        hex.append(String.format(":%02X%04X%02X", data.length, address, type));
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
            sum += b & 0xFF;
        }
        hex.append(String.format("%02X\r\n", (-sum) & 0xFF));
    }
}
