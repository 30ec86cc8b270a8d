/*
 * Stand-in for the cloud print server that the print agent (part 004) talks to. It is not the real
 * service: it serves, on one port, the agent HTTP API (auto-register, device info, bind codes,
 * bindings, job file download), the release folder (/downloads/version.json and the files it names)
 * and the WebSocket /ws/agent. Everything it answers is worked out from what it receives; nothing
 * is canned. For manual runs it also has control endpoints under /stub/ that push a print job built
 * from a local file, bind a user with a bind code, revoke tokens and show its state.
 *
 * Start: java -jar stubs/004-cloud-print-server/target/004-cloud-print-server-1.0.jar [port]
 * (default port 18004; -Dstub.downloads=DIR names the release folder; -Dstub.secret=S, when set,
 * is the auto-register secret the agent must send).
 */
package stubs.cloudprint;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

public final class CloudPrintServer {

    /** One registered agent, found again by its MAC on a later auto-register. */
    public static final class Agent {
        public final String agentId;
        public volatile String token;
        public volatile String deviceName;
        public final Map<String, Object> deviceInfo = new LinkedHashMap<>();
        public volatile Instant deviceInfoAt;
        public volatile List<Map<String, Object>> printers = List.of();
        public volatile String agentVersion;
        public volatile int heartbeats;
        public final List<Map<String, Object>> bindings = new CopyOnWriteArrayList<>();
        volatile Session session;
        /** Latest bind code; every code stays usable until its own expiry. */
        public volatile String bindCode;
        final Map<String, Instant> bindCodes = new java.util.concurrent.ConcurrentHashMap<>();

        Agent(String agentId) {
            this.agentId = agentId;
        }

        public boolean connected() {
            Session current = session;
            return current != null && current.isOpen();
        }
    }

    /** A job sent to an agent and every JOB_STATUS the agent reported for it. */
    public record Job(String jobId, String agentId, Path file, String fileName, List<String> statuses) {
    }

    private static final int BIND_TTL_SECONDS = 60;
    private static final int CHUNK = 64 * 1024;

    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, Agent> agents = new LinkedHashMap<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private final Path downloads;
    private final String secret;
    private final Server server;

    public CloudPrintServer(int port, Path downloads, String secret) {
        this.downloads = downloads;
        this.secret = secret == null ? "" : secret;
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        WebSocketUpgradeHandler ws = WebSocketUpgradeHandler.from(server, container ->
                container.addMapping("/ws/agent", (request, response, callback) -> {
                    Agent agent = authenticate(request.getHeaders().get("X-Agent-Id"),
                            request.getHeaders().get("X-Agent-Token"));
                    if (agent == null) {
                        Response.writeError(request, response, callback, 401);
                        return null;
                    }
                    return new AgentSocket(agent);
                }));
        ws.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) {
                try {
                    route(request, response, callback);
                } catch (Exception e) {
                    Response.writeError(request, response, callback, 500, String.valueOf(e.getMessage()));
                }
                return true;
            }
        });
        server.setHandler(ws);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18004);
        Path downloads = Path.of(System.getProperty("stub.downloads", "downloads"));
        CloudPrintServer stub = new CloudPrintServer(port, downloads, System.getProperty("stub.secret", ""));
        stub.start();
        System.out.println("cloud print stand-in listening on http://127.0.0.1:" + stub.port());
        stub.server.join();
    }

    public void start() throws Exception {
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
    }

    public int port() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public synchronized List<Agent> agents() {
        return new ArrayList<>(agents.values());
    }

    public synchronized Job job(String jobId) {
        return jobs.get(jobId);
    }

    // ---------------------------------------------------------------- HTTP

    private void route(Request request, Response response, Callback callback) throws Exception {
        String path = Request.getPathInContext(request);
        String method = request.getMethod();
        Fields query = Request.extractQueryParameters(request);
        if (path.startsWith("/downloads/")) {
            serveDownload(path.substring("/downloads/".length()), request, response, callback);
            return;
        }
        if (path.startsWith("/stub/")) {
            json(response, callback, 200, control(path, query));
            return;
        }
        if ("POST".equals(method) && "/api/agent/auto-register".equals(path)) {
            Map<String, Object> body = body(request);
            if (!secret.isEmpty() && !secret.equals(body.get("secret"))) {
                json(response, callback, 403, Map.of("error", "bad auto-register secret"));
                return;
            }
            json(response, callback, 200, autoRegister(body));
            return;
        }
        Agent agent = authenticate(request.getHeaders().get("X-Agent-Id"), request.getHeaders().get("X-Agent-Token"));
        if (agent == null) {
            json(response, callback, 401, Map.of("error", "unknown agent or token"));
            return;
        }
        Matcher binding = Pattern.compile("/api/agent/bindings/(\\d+)").matcher(path);
        Matcher jobFile = Pattern.compile("/api/agent/jobs/([^/]+)/file").matcher(path);
        if ("/api/agent/device-info".equals(path) && "POST".equals(method)) {
            Map<String, Object> body = body(request);
            body.remove("secret");
            synchronized (this) {
                agent.deviceInfo.putAll(body);
                agent.deviceInfo.put("wanIp", Request.getRemoteAddr(request));
                agent.deviceInfoAt = Instant.now();
            }
            json(response, callback, 204, null);
        } else if ("/api/agent/device-info".equals(path)) {
            json(response, callback, 200, agent.deviceInfoAt == null ? null : deviceInfoView(agent));
        } else if ("/api/agent/bind-codes".equals(path) && "POST".equals(method)) {
            json(response, callback, 200, newBindCode(agent));
        } else if ("/api/agent/bindings".equals(path)) {
            json(response, callback, 200, List.copyOf(agent.bindings));
        } else if (binding.matches() && "DELETE".equals(method)) {
            long id = Long.parseLong(binding.group(1));
            Map<String, Object> removed = agent.bindings.stream()
                    .filter(b -> ((Number) b.get("bindingId")).longValue() == id).findFirst().orElse(null);
            if (removed == null) {
                json(response, callback, 404, Map.of("error", "no such binding"));
                return;
            }
            agent.bindings.remove(removed);
            send(agent, "BINDING_CHANGED", Map.of("action", "UNBOUND", "nickname", removed.get("nickname")));
            json(response, callback, 204, null);
        } else if (jobFile.matches()) {
            Job job = job(jobFile.group(1));
            if (job == null || !job.agentId().equals(agent.agentId) || !Files.isRegularFile(job.file())) {
                json(response, callback, 404, Map.of("error", "no such job file"));
                return;
            }
            file(response, callback, job.file());
        } else {
            json(response, callback, 404, Map.of("error", "not found: " + method + " " + path));
        }
    }

    private Object control(String path, Fields query) throws Exception {
        switch (path) {
            case "/stub/print" -> {
                String cancelAfter = query.getValue("cancelAfter");
                return Map.of("jobId", pushJob(latestAgent(query.getValue("agentId")),
                        Path.of(query.getValue("file")), query.getValue("printer"),
                        !"url".equals(query.getValue("mode")), query.getValue("jobId"),
                        cancelAfter == null ? -1 : Long.parseLong(cancelAfter)));
            }
            case "/stub/bind" -> {
                return bind(query.getValue("code"), query.getValue("nickname"));
            }
            case "/stub/revoke" -> {
                revokeTokens();
                return Map.of("revoked", true);
            }
            case "/stub/state" -> {
                return state();
            }
            default -> throw new IllegalArgumentException("unknown control " + path);
        }
    }

    private void serveDownload(String name, Request request, Response response, Callback callback) throws IOException {
        Path base = downloads.toAbsolutePath().normalize();
        Path target = base.resolve(name).normalize();
        if ("version.json".equals(name) && !Files.isRegularFile(target)) {
            Map<String, Object> latest = latestRelease(base);
            json(response, callback, latest == null ? 404 : 200, latest == null ? Map.of("error", "no release") : latest);
            return;
        }
        if (!target.startsWith(base) || !Files.isRegularFile(target)) {
            Response.writeError(request, response, callback, 404);
            return;
        }
        file(response, callback, target);
    }

    /** version.json worked out from the release folder: the file named NAME-X.Y.Z.EXT with the highest version. */
    static Map<String, Object> latestRelease(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return null;
        }
        Pattern named = Pattern.compile(".*-(\\d+(?:\\.\\d+)*)\\.[A-Za-z0-9]+");
        String bestFile = null;
        String bestVersion = null;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                Matcher m = named.matcher(file.getFileName().toString());
                if (m.matches() && (bestVersion == null || compare(m.group(1), bestVersion) > 0)) {
                    bestVersion = m.group(1);
                    bestFile = file.getFileName().toString();
                }
            }
        }
        if (bestFile == null) {
            return null;
        }
        Map<String, Object> latest = new LinkedHashMap<>();
        latest.put("version", bestVersion);
        latest.put("notes", "release " + bestVersion);
        latest.put("file", bestFile);
        return latest;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private Map<String, Object> body(Request request) throws IOException {
        String text = Content.Source.asString(request, StandardCharsets.UTF_8);
        return text == null || text.isBlank() ? new LinkedHashMap<>() : mapper.readValue(text, LinkedHashMap.class);
    }

    private void json(Response response, Callback callback, int status, Object value) throws IOException {
        response.setStatus(status);
        if (status == 204) {
            callback.succeeded();
            return;
        }
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json; charset=utf-8");
        Content.Sink.write(response, true, mapper.writeValueAsString(value), callback);
    }

    private void file(Response response, Callback callback, Path file) throws IOException {
        response.setStatus(200);
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/octet-stream");
        response.getHeaders().put(HttpHeader.CONTENT_LENGTH, Files.size(file));
        response.write(true, ByteBuffer.wrap(Files.readAllBytes(file)), callback);
    }

    // ---------------------------------------------------------------- agent API

    private synchronized Agent authenticate(String agentId, String token) {
        Agent agent = agentId == null ? null : agents.get(agentId);
        return agent != null && token != null && token.equals(agent.token) ? agent : null;
    }

    /** Same MAC (or, without one, same host name) keeps its agent id; every call issues a new token. */
    synchronized Map<String, Object> autoRegister(Map<String, Object> body) {
        String key = body.get("macAddress") != null ? "mac:" + body.get("macAddress") : "host:" + body.get("hostname");
        Agent agent = agents.values().stream()
                .filter(a -> key.equals(a.deviceInfo.get("key"))).findFirst().orElse(null);
        if (agent == null) {
            agent = new Agent("agent-" + ids.incrementAndGet());
            agents.put(agent.agentId, agent);
        }
        agent.token = UUID.randomUUID().toString().replace("-", "");
        agent.deviceName = String.valueOf(body.get("deviceName"));
        body.remove("secret");
        agent.deviceInfo.putAll(body);
        agent.deviceInfo.put("key", key);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("agentId", agent.agentId);
        answer.put("agentToken", agent.token);
        answer.put("websocketPath", "/ws/agent");
        return answer;
    }

    private Map<String, Object> deviceInfoView(Agent agent) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", Long.parseLong(agent.agentId.substring("agent-".length())));
        view.put("agentId", agent.agentId);
        view.put("agentName", agent.deviceName);
        for (String field : List.of("macAddress", "hostname", "localIp", "wanIp", "osName", "osVersion", "osArch", "wifiSsid")) {
            view.put(field, agent.deviceInfo.get(field));
        }
        view.put("reportedAt", String.valueOf(agent.deviceInfoAt));
        return view;
    }

    synchronized Map<String, Object> newBindCode(Agent agent) {
        agent.bindCode = String.format(Locale.ROOT, "%08d", random.nextInt(100_000_000));
        Instant expires = Instant.now().plusSeconds(BIND_TTL_SECONDS);
        agent.bindCodes.put(agent.bindCode, expires);
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("code", agent.bindCode);
        code.put("expiresAt", expires.toString());
        code.put("ttlSeconds", BIND_TTL_SECONDS);
        return code;
    }

    /** What a user's phone does after scanning the QR code: binds the user to the agent that owns the code. */
    public Map<String, Object> bind(String code, String nickname) {
        Agent owner;
        Map<String, Object> binding = new LinkedHashMap<>();
        synchronized (this) {
            owner = agents.values().stream().filter(a -> code != null && a.bindCodes.containsKey(code)
                    && a.bindCodes.get(code).isAfter(Instant.now())).findFirst().orElse(null);
            if (owner == null) {
                throw new IllegalArgumentException("bind code unknown or expired: " + code);
            }
            long id = ids.incrementAndGet();
            binding.put("bindingId", id);
            binding.put("userId", 50_000 + id);
            binding.put("nickname", nickname == null ? "user" + id : nickname);
            binding.put("boundAt", Instant.now().toString());
            owner.bindings.add(binding);
        }
        send(owner, "BINDING_CHANGED", Map.of("action", "BOUND", "nickname", binding.get("nickname")));
        return binding;
    }

    /** Tokens become invalid and sockets close, so agents must register again. */
    public void revokeTokens() {
        for (Agent agent : agents()) {
            agent.token = null;
            Session session = agent.session;
            if (session != null && session.isOpen()) {
                session.close(1008, "token revoked", org.eclipse.jetty.websocket.api.Callback.NOOP);
            }
        }
    }

    private synchronized Agent latestAgent(String agentId) {
        if (agentId != null) {
            return agents.get(agentId);
        }
        Agent latest = null;
        for (Agent agent : agents.values()) {
            if (agent.connected()) {
                latest = agent;
            }
        }
        return latest;
    }

    /**
     * Sends a job to a connected agent. With push, the file goes first as FILE_META and binary
     * frames; otherwise the agent downloads it by the job's fileUrl. A given jobId resends that job.
     */
    public String pushJob(Agent agent, Path file, String printerName, boolean push, String jobId) throws Exception {
        return pushJob(agent, file, printerName, push, jobId, -1);
    }

    /**
     * As above; with cancelAfter of 0 or more the job is cancelled on the server once that many bytes
     * of its file are pushed: FILE_ABORT follows and no PRINT_JOB is sent.
     */
    public String pushJob(Agent agent, Path file, String printerName, boolean push, String jobId, long cancelAfter)
            throws Exception {
        if (agent == null || !agent.connected()) {
            throw new IllegalStateException("no connected agent");
        }
        Map<String, Object> printer = agent.printers.stream()
                .filter(p -> printerName == null ? Boolean.TRUE.equals(((Map<?, ?>) p.get("capabilities")).get("default"))
                        : printerName.equals(p.get("name")))
                .findFirst().orElse(printerName == null && !agent.printers.isEmpty() ? agent.printers.get(0) : null);
        if (printer == null) {
            throw new IllegalStateException("agent has no printer " + (printerName == null ? "" : printerName));
        }
        String id = jobId == null ? "job" + ids.incrementAndGet() : jobId;
        String fileName = file.getFileName().toString();
        synchronized (this) {
            jobs.putIfAbsent(id, new Job(id, agent.agentId, file, fileName, new CopyOnWriteArrayList<>()));
        }
        if (push) {
            byte[] bytes = Files.readAllBytes(file);
            send(agent, "FILE_META", Map.of("jobId", id, "fileName", fileName, "size", bytes.length));
            int end = cancelAfter < 0 ? bytes.length : (int) Math.min(cancelAfter, bytes.length - 1);
            for (int offset = 0; offset < end; offset += CHUNK) {
                org.eclipse.jetty.websocket.api.Callback.Completable sent = new org.eclipse.jetty.websocket.api.Callback.Completable();
                agent.session.sendBinary(ByteBuffer.wrap(bytes, offset, Math.min(CHUNK, end - offset)), sent);
                sent.get(30, TimeUnit.SECONDS);
            }
            if (cancelAfter >= 0) {
                send(agent, "FILE_ABORT", Map.of("jobId", id));
                return id;
            }
        }
        Map<String, Object> job = new LinkedHashMap<>();
        job.put("jobId", id);
        job.put("printerExternalKey", printer.get("externalKey"));
        job.put("printerName", printer.get("name"));
        job.put("fileUrl", "/api/agent/jobs/" + id + "/file");
        job.put("fileName", fileName);
        String mime = Files.probeContentType(file);
        job.put("mimeType", mime == null ? "application/octet-stream" : mime);
        job.put("options", null);
        send(agent, "PRINT_JOB", job);
        return id;
    }

    private synchronized Map<String, Object> state() {
        List<Map<String, Object>> agentList = new ArrayList<>();
        for (Agent agent : agents.values()) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("agentId", agent.agentId);
            a.put("deviceName", agent.deviceName);
            a.put("connected", agent.connected());
            a.put("agentVersion", agent.agentVersion);
            a.put("heartbeats", agent.heartbeats);
            a.put("printers", agent.printers.stream().map(p -> p.get("name")).toList());
            a.put("bindCode", agent.bindCode);
            a.put("bindings", agent.bindings);
            a.put("deviceInfo", agent.deviceInfo);
            a.put("deviceInfoReportedAt", String.valueOf(agent.deviceInfoAt));
            agentList.add(a);
        }
        List<Map<String, Object>> jobList = new ArrayList<>();
        for (Job job : jobs.values()) {
            jobList.add(Map.of("jobId", job.jobId(), "fileName", job.fileName(), "statuses", job.statuses()));
        }
        return Map.of("agents", agentList, "jobs", jobList);
    }

    // ---------------------------------------------------------------- WebSocket

    private void send(Agent agent, String type, Map<String, Object> payload) {
        Session session = agent.session;
        if (session == null || !session.isOpen()) {
            return;
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("type", type);
        envelope.put("requestId", UUID.randomUUID().toString());
        envelope.put("timestamp", System.currentTimeMillis());
        envelope.put("payload", payload);
        try {
            org.eclipse.jetty.websocket.api.Callback.Completable sent = new org.eclipse.jetty.websocket.api.Callback.Completable();
            session.sendText(mapper.writeValueAsString(envelope), sent);
            sent.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("send " + type + " failed: " + e.getMessage(), e);
        }
    }

    public final class AgentSocket implements Session.Listener.AutoDemanding {
        private final Agent agent;
        private Session session;

        AgentSocket(Agent agent) {
            this.agent = agent;
        }

        @Override
        public void onWebSocketOpen(Session session) {
            this.session = session;
            Session previous = agent.session;
            agent.session = session;
            if (previous != null && previous.isOpen()) {
                previous.close(1000, "replaced", org.eclipse.jetty.websocket.api.Callback.NOOP);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onWebSocketText(String text) {
            try {
                Map<String, Object> message = mapper.readValue(text, LinkedHashMap.class);
                Map<String, Object> payload = (Map<String, Object>) message.get("payload");
                switch (String.valueOf(message.get("type"))) {
                    case "HELLO" -> {
                        agent.printers = (List<Map<String, Object>>) payload.get("printers");
                        agent.agentVersion = String.valueOf(payload.get("agentVersion"));
                        agent.deviceName = String.valueOf(payload.get("agentName"));
                    }
                    case "PRINTER_LIST" -> agent.printers = (List<Map<String, Object>>) payload.get("printers");
                    case "HEARTBEAT" -> agent.heartbeats++;
                    case "JOB_STATUS" -> {
                        Job job = job(String.valueOf(payload.get("jobId")));
                        if (job != null) {
                            job.statuses().add(payload.get("status") + ": " + payload.get("message"));
                        }
                    }
                    default -> { }
                }
            } catch (IOException e) {
                System.err.println("bad message from " + agent.agentId + ": " + e.getMessage());
            }
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            if (agent.session == session) {
                agent.session = null;
            }
        }
    }
}
