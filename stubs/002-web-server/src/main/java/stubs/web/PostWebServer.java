/*
 * Stand-in for the web server of the letters-by-post service (part 002_com), which is not in the
 * first commit. A small HTTP server on 127.0.0.1 (port 18027 by default) that serves what the
 * client (com.evsazo.client) calls:
 *   /do/ServerClientLogin  login and password checked against the customer table: "OK" and a token
 *   /do/ServerCallerRecv   the server methods that the client names (class_name, method_name, param_*):
 *       JobCreationInvoke.getJobIdNew / getJobId: the billing check (BillUtil.sendJobAuthorized), then a
 *           TEMP_JOB row with its ADDRESS row; the job id, or -1 when the customer's credit refuses it
 *       LetterPosterInvoke.sendLetterToMaileva: hands the job on to MailevaFtpSenderEngine, which bills
 *           it and uploads it over FTPS to the postal provider (one job at a time)
 *       EvsaZoSetupExeInvoke.getLastVersion / getLastVersionForMacOrLinux: the newest installer's name (no login needed)
 *       SearchInvoke.buildSearchContentTemp: ids of the user's jobs whose letter text holds a word
 *   /do/ServerFileUpload   multipart upload of a letter into the customer's store folder
 *   /do/SqlHttpServer      SQL over HTTP for ConnectionHttp / StatementHttp
 *   /installer/NAME        the files of the installer folder;  /whats_new_fr  the news page
 * Its state is the PostgreSQL database simplify_post. The part's own server code (MailevaFtpSenderEngine,
 * BillUtil, Pbe, ServerParms, ResultSetHttp, HtmlConverter) is loaded by name from the classpath, so
 * that this module and 002_com, whose tests start it, do not depend on each other in a cycle.
 * Settings (system properties): web.port, web.db.url, web.db.user, web.db.password, web.installer.dir.
 * Run: by PostHosts, with the other stand-ins of 002_com (002_com/run.sh), or alone: java stubs.web.PostWebServer.
 */
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PostWebServer {

    public static final String INVALID = "INVALID_LOGIN_OR_PASSWORD";

    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** Letters go to the postal provider one at a time, in the order they were handed in. */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final File installerDir = new File(System.getProperty("web.installer.dir", "/tmp/002/installer"));

    interface Action {
        String run(Map<String, byte[]> form) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.getInteger("web.port", 18027));
        System.out.println("Web stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 at the given port (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        PostWebServer web = new PostWebServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/do/ServerClientLogin", ex -> web.handle(ex, web::login));
        server.createContext("/do/ServerCallerRecv", ex -> web.handle(ex, web::call));
        server.createContext("/do/ServerFileUpload", ex -> web.handle(ex, web::upload));
        server.createContext("/do/SqlHttpServer", ex -> web.handle(ex, web::sql));
        server.createContext("/installer/", web::installer);
        server.createContext("/whats_new_fr", ex -> send(ex, 200, "text/html",
                "<html><body><h2>Nouveautés</h2><p>Les installeurs disponibles : " + web.installers() + "</p></body></html>"));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // when the process ends, the letters handed in are posted first
        Runtime.getRuntime().addShutdownHook(new Thread(PostWebServer::awaitPosting));
        return server;
    }

    /** Takes no more letters and waits until those handed in are posted. */
    public static void awaitPosting() {
        sender.shutdown();
        try {
            sender.awaitTermination(2, java.util.concurrent.TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // ends now
        }
    }

    private void handle(HttpExchange ex, Action action) throws IOException {
        try {
            send(ex, 200, "text/plain; charset=UTF-8", action.run(parse(ex)));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", e.toString());
        }
    }

    private String login(Map<String, byte[]> form) throws Exception {
        String login = field(form, "login");
        try (Connection c = db(); PreparedStatement p = c.prepareStatement("SELECT password FROM customer WHERE login = ?")) {
            p.setString(1, login);
            ResultSet rs = p.executeQuery();
            if (rs.next() && passwordMatches(field(form, "password"), rs.getString(1))) {
                String token = UUID.randomUUID().toString();
                tokens.put(login, token);
                return "OK\n" + token;
            }
        }
        return INVALID;
    }

    /** The stored password is plain, or encrypted with the part's Pbe. */
    private static boolean passwordMatches(String password, String stored) throws Exception {
        if (stored == null || password == null) return false;
        if (stored.trim().equals(password)) return true;
        return stored.trim().equals(callStatic("com.evsazo.database.Pbe", "getPasswordEncrypted", new Class<?>[] { String.class }, password));
    }

    private boolean isLogged(Map<String, byte[]> form) {
        String token = tokens.get(field(form, "login"));
        return token != null && token.equals(field(form, "token"));
    }

    private String call(Map<String, byte[]> form) throws Exception {
        String login = field(form, "login");
        String className = field(form, "class_name");
        String method = className.substring(className.lastIndexOf('.') + 1) + "." + field(form, "method_name");
        // the update check is asked before any login
        if (!isLogged(form) && !method.startsWith("EvsaZoSetupExeInvoke.getLastVersion")) return INVALID;
        int count = Integer.parseInt(field(form, "param_count"));
        List<String> v = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            v.add(field(form, "param_value_" + i));
        }
        switch (method) {
        case "JobCreationInvoke.getJobIdNew": // Connection, login, pages, signed, color, postage, envelope, print type, address, file, Enveloppe T
            return createJob(login, i(v, 2), Boolean.parseBoolean(v.get(3)), i(v, 4), i(v, 5), i(v, 6), i(v, 7), v.get(8), v.get(9), i(v, 10));
        case "JobCreationInvoke.getJobId": // the same without signature and Enveloppe T
            return createJob(login, i(v, 2), false, i(v, 3), i(v, 4), i(v, 5), i(v, 6), v.get(7), v.get(8), 0);
        case "LetterPosterInvoke.sendLetterToMaileva":
            Thread engine = (Thread) Class.forName("com.evsazo.maileva.MailevaFtpSenderEngine").getConstructor(int.class)
                    .newInstance(i(v, 0));
            sender.execute(engine);
            return "OK";
        case "EvsaZoSetupExeInvoke.getLastVersion":
        case "EvsaZoSetupExeInvoke.getLastVersionForMacOrLinux":
            List<String> installers = installers();
            return installers.isEmpty() ? "" : installers.get(installers.size() - 1);
        case "SearchInvoke.buildSearchContentTemp":
            return search(login, v.get(2));
        default:
            return "ERR_UNKNOWN_METHOD " + className + "." + field(form, "method_name");
        }
    }

    private static int i(List<String> values, int index) {
        return Integer.parseInt(values.get(index).trim());
    }

    private synchronized String createJob(String login, int pages, boolean signed, int color, int postage, int envelope,
            int printType, String encodedAddress, String fileName, int authEnvT) throws Exception {
        try (Connection c = db()) {
            int idCustomer = queryInt(c, "SELECT id_customer FROM customer WHERE login = ?", login);
            boolean authorized = (Boolean) callStatic("com.evsazo.database.util.BillUtil", "sendJobAuthorized",
                    new Class<?>[] { Connection.class, int.class, int.class, int.class, int.class, int.class, int.class, boolean.class },
                    c, idCustomer, pages, color, postage, envelope, printType, authEnvT != 0);
            if (!authorized) return "-1";
            int idJob = queryInt(c, "SELECT COALESCE(MAX(id_job), 0) + 1 FROM (SELECT id_job FROM job UNION ALL SELECT id_job FROM temp_job) ids");
            int idAddress = queryInt(c, "SELECT COALESCE(MAX(id_address), 0) + 1 FROM address");
            // One line of the block a line, blank lines left out.
            String address = String.join("\n", Arrays.stream(URLDecoder.decode(encodedAddress, StandardCharsets.UTF_8)
                    .split("\r?\n")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new));
            try (PreparedStatement p = c.prepareStatement("INSERT INTO address VALUES (?, ?)")) {
                p.setInt(1, idAddress);
                p.setString(2, address);
                p.executeUpdate();
            }
            try (PreparedStatement p = c.prepareStatement(
                    "INSERT INTO temp_job VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, now(), NULL, NULL, 0, 0, ?, NULL, NULL, ?)")) {
                int k = 1;
                p.setInt(k++, idJob);
                p.setInt(k++, idCustomer);
                p.setInt(k++, pages);
                p.setBoolean(k++, signed);
                p.setInt(k++, postage);
                p.setInt(k++, color);
                p.setInt(k++, printType);
                p.setInt(k++, envelope);
                p.setInt(k++, idAddress);
                p.setString(k++, fileName);
                p.setInt(k++, authEnvT);
                p.executeUpdate();
            }
            return "" + idJob;
        }
    }

    /** Ids of the jobs whose letter text (jobId_name.pdf.txt in the store) holds a word of the pattern. */
    private String search(String login, String pattern) throws Exception {
        List<String> ids = new ArrayList<String>();
        File[] texts = storeDir(login).listFiles((dir, name) -> name.endsWith(".pdf.txt"));
        for (File text : texts == null ? new File[0] : texts) {
            String content = new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).toLowerCase();
            for (String word : pattern.toLowerCase().split(" ")) {
                if (!word.isEmpty() && content.contains(word)) {
                    ids.add(text.getName().substring(0, text.getName().indexOf('_')));
                    break;
                }
            }
        }
        return String.join(",", ids);
    }

    private String upload(Map<String, byte[]> form) throws Exception {
        if (!isLogged(form)) return INVALID;
        File dir = storeDir(field(form, "login"));
        dir.mkdirs();
        Files.write(new File(dir, new File(field(form, "file_name")).getName()).toPath(), form.get("file"));
        return "OK";
    }

    private String sql(Map<String, byte[]> form) throws Exception {
        if (!isLogged(form)) return INVALID;
        if (!"action_sql_statement".equals(field(form, "action"))) return "ERR_UNKNOWN_ACTION";
        String sql = (String) callStatic("com.selroto.sql.http.util.HtmlConverter", "fromHtml", new Class<?>[] { String.class },
                field(form, "string"));
        try (Connection c = db(); Statement s = c.createStatement()) {
            if (s.execute(sql)) {
                return (String) callStatic("com.selroto.sql.http.ResultSetHttp", "toHttp", new Class<?>[] { ResultSet.class }, s.getResultSet());
            }
            return "" + s.getUpdateCount();
        }
    }

    private void installer(HttpExchange ex) throws IOException {
        File file = new File(installerDir, new File(ex.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "Not found: " + ex.getRequestURI().getPath());
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** The installer files, oldest version first. */
    private List<String> installers() {
        String[] names = installerDir.list((dir, name) -> name.startsWith("EvsaZo_Setup_") && name.endsWith(".exe"));
        List<String> list = new ArrayList<String>(Arrays.asList(names == null ? new String[0] : names));
        list.sort(null);
        return list;
    }

    private static File storeDir(String login) throws Exception {
        return new File((String) callStatic("com.evsazo.parms.ServerParms", "getUserDir", new Class<?>[] { String.class }, login));
    }

    private static Connection db() throws Exception {
        return DriverManager.getConnection(System.getProperty("web.db.url", "jdbc:postgresql://localhost:5432/simplify_post"),
                System.getProperty("web.db.user", "simplify_post"), System.getProperty("web.db.password", ""));
    }

    private static int queryInt(Connection c, String sql, Object... params) throws Exception {
        try (PreparedStatement p = c.prepareStatement(sql)) {
            for (int k = 0; k < params.length; k++) {
                p.setObject(k + 1, params[k]);
            }
            ResultSet rs = p.executeQuery();
            if (!rs.next()) throw new IllegalArgumentException("No row for " + Arrays.toString(params));
            return rs.getInt(1);
        }
    }

    private static Object callStatic(String className, String method, Class<?>[] types, Object... args) throws Exception {
        try {
            return Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private static String field(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The fields of a form, url-encoded or multipart, as bytes (UTF-8 text for the url-encoded ones). */
    static Map<String, byte[]> parse(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> form = new HashMap<String, byte[]>();
        if (type != null && type.startsWith("multipart/form-data")) {
            byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            // The first delimiter has no line break before it.
            int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) + delimiter.length - 2;
            while (start >= delimiter.length - 2 && start + 2 < body.length && body[start] != '-') {
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int end = indexOf(body, delimiter, headersEnd + 4);
                if (headersEnd < 0 || end < 0) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"") + 6;
                form.put(headers.substring(n, headers.indexOf('"', n)), Arrays.copyOfRange(body, headersEnd + 4, end));
                start = end + delimiter.length;
            }
        } else {
            Charset charset = type != null && type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim())
                    : StandardCharsets.UTF_8;
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
                form.put(name, value.getBytes(StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
