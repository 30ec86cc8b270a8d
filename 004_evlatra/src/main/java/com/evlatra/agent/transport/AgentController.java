/*
 * Runs a print agent against a cloud server. Registration, either with a one-time code or
 * automatically with collected device data, stores the server URL and agent credentials in config.
 * ensureRuntime then schedules the heartbeat, the daily device report, the reconnect watchdog and
 * job-folder cleanup. connect opens a WebSocket whose headers carry the agent id and token.
 * Incoming PRINT_JOB messages are queued on one print thread that uses a file pushed earlier in
 * binary chunks or downloads one, prints it, and reports status to the server and to local
 * listeners. Connection callbacks only act for the current client. Repeated failures trigger a
 * throttled background check that can clear the credentials and re-register.
 */
package com.evlatra.agent.transport;

import com.evlatra.agent.config.AgentConfig;
import com.evlatra.agent.device.DeviceInfoCollector;
import com.evlatra.agent.print.OfficeSupport;
import com.evlatra.agent.print.PrinterManager;
import com.evlatra.common.model.JobStatus;
import com.evlatra.common.model.PrinterInfo;
import com.evlatra.common.protocol.FileMetaMessage;
import com.evlatra.common.protocol.HelloMessage;
import com.evlatra.common.protocol.JobStatusMessage;
import com.evlatra.common.protocol.Message;
import com.evlatra.common.protocol.MessageType;
import com.evlatra.common.protocol.PrintJobMessage;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Agent 核心控制器：连接管理、注册、任务下载、本机打印与状态上报。
 * <p>
 * 关键点：服务端 base URL 与 agentId/agentToken 都运行时可改；重连线程读取最新
 * 值。{@link #start()} / {@link #connect()} / {@link #register(String, String, String)}
 * 保持幂等——没 token 时 connect() 只提示不发起；register 后自动拉起心跳、重连
 * 调度器（若尚未运行）并立即 connect。
 */
public class AgentController {

    private static final Logger log = LoggerFactory.getLogger(AgentController.class);

    /**
     * Supplies the server URL, credentials, jobs directory and per-printer options. register,
     * autoRegister and recoverCredentials change it, and every connect and request reads it again,
     * so changes apply on the next attempt.
     */
    private final AgentConfig config;
    private final PrinterManager printerManager;
    private final DeviceInfoCollector deviceCollector = new DeviceInfoCollector();
    /**
     * Shared by the socket, scheduler and print threads for envelopes, request bodies and printer
     * signatures. It keeps the default configuration, so JSON read into the records must not carry
     * fields those records lack.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * The 15-second connect timeout applies to every request. Each request sets its own total
     * timeout: 30 s for registration, 15 s for agent requests and 3 minutes for downloads.
     */
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * status() calls this without a null check, so the constructor must receive a non-null
     * listener.
     */
    private final Consumer<String> statusListener;
    /** 任务状态回调：把任务与其状态一起交给监听方。 */
    private volatile java.util.function.BiConsumer<PrintJobMessage, JobStatusUpdate> jobListener =
            (job, update) -> {};
    /**
     * Receives true on open and false on every markDisconnected. It also gets the current open
     * state on every 5-second watchdog tick, so repeated identical values are normal.
     */
    private volatile Consumer<Boolean> connectionListener = connected -> {};
    /** 设备绑定变更回调（服务端推送），把 payload 交给监听方。 */
    private volatile Consumer<Map<String, Object>> bindingListener = event -> {};

    /**
     * Set true once in ensureRuntime and false in shutdown. The watchdog does nothing while it is
     * false.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /** 运行时基础设施（心跳/调度器/线程池）是否已启动。 */
    private final AtomicBoolean runtimeStarted = new AtomicBoolean(false);
    /**
     * Wall-clock millis of the last connect(), or -1 after a successful open. The watchdog waits
     * CONNECT_ATTEMPT_TIMEOUT_MS from this value before starting another attempt.
     */
    private volatile long lastConnectAttempt = -1L;
    /** 首次发现断线的时间；连接成功后重置为 -1。 */
    private volatile long disconnectedSince = -1L;

    /** 判定“连接挂住”的超时：超过该时长仍未 onOpen/onClose 视为僵死，放行重连。 */
    private static final long CONNECT_ATTEMPT_TIMEOUT_MS = 15_000L;
    /** 连续失败达到该次数后，重连前先校验/恢复设备凭证（401/403 失效则重接入）。 */
    private static final int CREDENTIAL_CHECK_THRESHOLD = 3;
    /** 凭证校验最小间隔：避免后台凭证校验与重连循环高频请求。 */
    private static final long CREDENTIAL_CHECK_INTERVAL_MS = 120_000L;
    /** 连续连接失败次数；成功 open 后清零。 */
    private final AtomicInteger connectFailures = new AtomicInteger();
    /**
     * Start time of the last background credential check, or -1. onOpen resets it to -1, so the
     * next outage may check again at once.
     */
    private volatile long lastCredentialCheckAt = -1L;
    /** 正在处理中的任务 ID（含下载 + 打印全程），防止服务端重复下发时并发执行导致重复打印。 */
    private final Set<String> inFlight = ConcurrentHashMap.newKeySet();
    /** 用户已取消、尚未结束的任务；打印前检查，取消后不再下载或本机打印。 */
    private final Set<String> cancelledJobs = ConcurrentHashMap.newKeySet();
    /** 直推的文件：jobId → 已落盘的本机文件。process() 取用后移除并跳过下载。 */
    private final Map<String, Path> pushedFiles = new ConcurrentHashMap<>();
    /** 当前会话内已终结的任务与结果。重复下发的任务直接回报结果，不再重复打印。 */
    private final Map<String, JobStatusUpdate> finishedJobs = new ConcurrentHashMap<>();
    /** 后备查询器：内存中无记录时用于查询历史任务状态。 */
    private volatile java.util.function.Function<String, JobStatusUpdate> handledJobLookup = jobId -> null;
    /** 正在接收中的直推文件；同一时刻仅一份。 */
    private volatile IncomingFile incoming;

    /**
     * Two daemon threads shared by four periodic tasks. Each task uses a fixed delay, so a slow
     * run pushes back its own next run instead of overlapping it.
     */
    private final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(2, daemonFactory());
    /**
     * A single thread, so print jobs and reprints run strictly one at a time in submission order.
     */
    private final ExecutorService printExecutor = Executors.newSingleThreadExecutor(daemonFactory());
    /**
     * The client that is current right now. connect() replaces it, and every callback compares its
     * source against it so that events from a replaced client are ignored.
     */
    private volatile AgentWebSocketClient client;
    /**
     * JSON of the printer list last sent in HELLO or PRINTER_LIST, used as the baseline for change
     * detection.
     */
    private volatile String lastPrinterSignature;
    /**
     * Counts heartbeats. Every 12th tick triggers a printer-list comparison.
     */
    private final AtomicInteger heartbeatTicks = new AtomicInteger();

    /**
     * Starts no threads. Background work begins only through start, register, autoRegister or
     * reconnect.
     */
    public AgentController(AgentConfig config, PrinterManager printerManager,
                           Consumer<String> statusListener) {
        this.config = config;
        this.printerManager = printerManager;
        this.statusListener = statusListener;
    }

    /** 注册任务状态回调。 */
    public void setJobListener(java.util.function.BiConsumer<PrintJobMessage, JobStatusUpdate> listener) {
        // A null listener becomes a no-op, so notifyJobLocal can always call it.
        this.jobListener = listener == null ? (job, update) -> {} : listener;
    }

    /**
     * Pairs a status with a readable message. It serves both live notifications and the
     * finished-job cache.
     */
    public record JobStatusUpdate(JobStatus status, String message) {}

    /**
     * Consulted only when finishedJobs has no entry. Passing null restores a lookup that always
     * answers null.
     */
    public void setHandledJobLookup(Function<String, JobStatusUpdate> lookup) {
        handledJobLookup = lookup == null ? jobId -> null : lookup;
    }

    /**
     * Checks the in-memory map first, then the lookup. If the lookup throws, the job is treated as
     * unknown, so a duplicate dispatch would be processed again rather than answered from history.
     */
    private JobStatusUpdate finishedJob(String jobId) {
        JobStatusUpdate memory = finishedJobs.get(jobId);
        if (memory != null) return memory;
        try {
            return handledJobLookup.apply(jobId);
        } catch (RuntimeException exception) {
            log.debug("查询历史任务状态失败：{}", jobId, exception);
            return null;
        }
    }

    public void setConnectionListener(Consumer<Boolean> listener) {
        this.connectionListener = listener == null ? connected -> {} : listener;
    }

    /** 注册设备绑定变更回调。 */
    public void setBindingListener(Consumer<Map<String, Object>> listener) {
        this.bindingListener = listener == null ? event -> {} : listener;
    }

    /** 显式启动：确保心跳/重连等基础设施运行，并发起连接（无令牌时仅提示）。 */
    public void start() {
        // The runtime is started first. If connect() bails out for lack of credentials, the
        // watchdog is still scheduled and will attempt auto-registration.
        ensureRuntime();
        connect();
    }

    /** 幂等拉起基础设施（可安全多次调用）。 */
    private void ensureRuntime() {
        // compareAndSet lets only the first caller schedule the tasks. Later calls, including
        // those from register and reconnect, return here.
        if (!runtimeStarted.compareAndSet(false, true)) {
            return;
        }
        // running is set before anything is scheduled, so the first watchdog tick is not skipped.
        running.set(true);
        // 启动时清理已废弃的历史 result.txt 标记。
        purgeLegacyMarkers();
        // The first cleanup runs synchronously on the calling thread. The scheduled copy repeats
        // it daily afterwards.
        cleanupOldJobs();
        // First heartbeat after 5 s, then 25 s after each run finishes.
        scheduler.scheduleWithFixedDelay(this::heartbeatSafely, 5, 25, TimeUnit.SECONDS);
        // 每天上报一次设备信息。
        scheduler.scheduleWithFixedDelay(this::reportDeviceInfoSafely, 1, 1, TimeUnit.DAYS);
        // The watchdog checks every 5 s whether the socket is open and whether a new attempt is
        // due.
        scheduler.scheduleWithFixedDelay(this::reconnectSafely, 5, 5, TimeUnit.SECONDS);
        // 日清理：删除超过 30 天未修改的任务目录；启动时已执行一次，之后每天执行。
        scheduler.scheduleWithFixedDelay(this::cleanupOldJobs, 1, 1, TimeUnit.DAYS);
    }

    private void purgeLegacyMarkers() {
        // The jobs root may not exist before the first job, in which case there is nothing to
        // purge.
        Path jobsRoot = config.jobsDirectory();
        if (!Files.isDirectory(jobsRoot)) {
            return;
        }
        try (Stream<Path> stream = Files.list(jobsRoot)) {
            // Only immediate subdirectories are checked. A failed delete in one folder is ignored
            // so the rest are still processed.
            stream.filter(Files::isDirectory).forEach(dir -> {
                try { Files.deleteIfExists(dir.resolve("result.txt")); } catch (IOException ignore) { }
            });
        } catch (IOException e) {
            log.debug("清理历史 result.txt 失败", e);
        }
    }

    /** 日清理：删除超过 30 天未修改的 jobs/&lt;jobId&gt;/ 目录及其全部内容。 */
    private void cleanupOldJobs() {
        Path jobsRoot = config.jobsDirectory();
        if (!Files.isDirectory(jobsRoot)) return;
        // The cutoff is 30 days before now. It is compared with each job folder's own modification
        // time, not with the times of the files inside it.
        java.time.Instant cutoff = java.time.Instant.now().minus(30, java.time.temporal.ChronoUnit.DAYS);
        try (Stream<Path> stream = Files.list(jobsRoot)) {
            stream.filter(Files::isDirectory).forEach(dir -> {
                try {
                    java.nio.file.attribute.FileTime mtime =
                            Files.getLastModifiedTime(dir);
                    if (mtime.toInstant().isBefore(cutoff)) {
                        try (Stream<Path> walk = Files.walk(dir)) {
                            // Reverse path order puts a child (for example root/7/a.pdf) before
                            // its parent root/7, because a parent path is a prefix of its
                            // children. Files are therefore deleted before their folder.
                            walk.sorted(Comparator.reverseOrder())
                                    .forEach(p -> { try { Files.deleteIfExists(p); } catch (IOException ignore) { } });
                        }
                    }
                } catch (IOException e) {
                    // 单个目录删除失败不影响其他目录与下一轮清理
                }
            });
        } catch (IOException e) {
            log.debug("清理过期任务目录失败", e);
        }
    }

    /** 建立或重建到服务端的 WebSocket 连接（无令牌时提示后不发起）。 */
    public void connect() {
        // Without credentials this only reports a status. The watchdog's credential recovery is
        // what obtains credentials.
        if (!config.registered()) {
            status("请先使用注册码注册设备");
            return;
        }
        try {
            // 将 http/https 转换为 ws/wss，拼接 WebSocket 路径。
            String wsBase = config.stripTrailingSlash(config.serverUrl());
            if (wsBase.startsWith("https://")) {
                wsBase = "wss://" + wsBase.substring("https://".length());
            } else if (wsBase.startsWith("http://")) {
                wsBase = "ws://" + wsBase.substring("http://".length());
            }
            // Map.of rejects null values, so a missing id or token throws here and the catch below
            // reports it as a configuration error.
            Map<String, String> headers = Map.of(
                    "X-Agent-Id", config.agentId(),
                    "X-Agent-Token", config.agentToken());
            AgentWebSocketClient next = new AgentWebSocketClient(
                    URI.create(wsBase + "/ws/agent"), headers, this);
            // The new client is installed before the old one is closed. The old client's onClose
            // then sees source != client and is ignored, so replacing a client is not counted as a
            // disconnect.
            AgentWebSocketClient previous = client;
            client = next;
            // Recorded before connecting, so the watchdog gives this attempt 15 s before starting
            // another.
            lastConnectAttempt = System.currentTimeMillis();
            if (previous != null) {
                try {
                    previous.close();
                } catch (Exception ignore) {
                    // 旧连接关闭失败可忽略，新连接已接管。
                }
            }
            status("正在连接服务端…");
            // The outcome arrives through the onOpen, onError and onClose callbacks, which check
            // that this client is still current.
            next.connect();
        } catch (RuntimeException e) {
            status("连接配置错误：" + e.getMessage());
        }
    }

    /** 使用一次性注册码从云端注册本机并获取设备令牌。 */
    public void register(String serverUrl, String code, String deviceName)
            throws IOException, InterruptedException {
        // All three arguments must be non-null because they are trimmed. The trimmed,
        // slash-stripped URL becomes the stored server base.
        String base = config.stripTrailingSlash(serverUrl.trim());
        Map<String, String> body = Map.of("code", code.trim(),
                "deviceName", deviceName.trim());
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/api/agent/register"))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(body)))
                .build();
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
        // On any status other than 200 the method throws with the response body, and config is
        // left unchanged.
        if (response.statusCode() != 200) {
            throw new IOException("注册失败：" + response.body());
        }
        RegisterResponse registered = mapper.readValue(response.body(), RegisterResponse.class);
        // Credentials are stored before ensureRuntime and connect, because connect reads them from
        // config.
        config.setConnection(base, registered.agentId(), registered.agentToken());
        config.setDeviceName(deviceName.trim());
        ensureRuntime();
        connect();
        // 注册成功后立即上报一次设备信息。
        reportDeviceInfoSafely();
    }

    /** 服务端返回的设备信息视图（缺失字段保持 null）。 */
    public record DeviceInfoView(Long id, String agentId, String agentName,
                                 String macAddress, String hostname,
                                 String localIp, String wanIp, String osName,
                                 String osVersion, String osArch, String wifiSsid,
                                 String province, String city, String isp,
                                 String reportedAt, String locationUpdatedAt) { }

    /** 自动接入（零配置）：用自动接入密钥 + 本机设备信息，向服务端一次声明获取凭证，
     *  之后沿用统一的 token/重连机制连接。失败时抛出异常。 */
    public void autoRegister(String serverUrl) throws IOException, InterruptedException {
        String base = config.stripTrailingSlash(serverUrl.trim());
        // The same payload as the periodic report, including the auto-register secret. A blank
        // configured device name falls back to the hostname.
        String body = mapper.writeValueAsString(devicePayload(config.deviceName()));
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/api/agent/auto-register"))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("自动接入失败：HTTP " + response.statusCode() + " " + response.body());
        }
        RegisterResponse registered = mapper.readValue(response.body(), RegisterResponse.class);
        // Unlike register, this keeps the configured device name rather than overwriting it.
        config.setConnection(base, registered.agentId(), registered.agentToken());
        ensureRuntime();
        connect();
    }

    /** 仅在已注册时上报设备信息；异常仅记录日志，不影响主流程。 */
    public void reportDeviceInfoSafely() {
        if (!config.registered()) return;
        try {
            String body = mapper.writeValueAsString(devicePayload(config.deviceName()));
            HttpResponse<String> response = http.send(
                    agentRequest(config.stripTrailingSlash(config.serverUrl()) + "/api/agent/device-info", "POST", body),
                    HttpResponse.BodyHandlers.ofString());
            // Success is exactly 204. Any other code is only logged, and nothing is retried until
            // the next daily run.
            if (response.statusCode() != 204) {
                log.warn("设备信息上报失败：HTTP {} {}", response.statusCode(), response.body());
            }
        } catch (Exception e) {
            log.warn("设备信息上报失败", e);
        }
    }

    /** 从服务端查询本设备已上报的信息；尚未上报返回 null。 */
    public DeviceInfoView fetchDeviceInfo() throws IOException, InterruptedException {
        if (!config.registered()) return null;
        HttpResponse<String> response = http.send(
                agentRequest(config.stripTrailingSlash(config.serverUrl()) + "/api/agent/device-info", "GET", null),
                HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("查询设备信息失败：HTTP " + response.statusCode());
        }
        String body = response.body();
        // A 200 response with an empty body or a literal JSON null both mean nothing has been
        // reported yet.
        if (body == null || body.isBlank() || "null".equals(body.trim())) return null;
        return mapper.readValue(body, DeviceInfoView.class);
    }

    /** 构造上报载荷：实时采集 MAC/IP/公网 IP/OS/WiFi，并附带自动接入密钥；用于自动接入与定期上报。 */
    private Map<String, Object> devicePayload(String deviceName) {
        // Collection runs on every call and is given the cached MAC. When the collected MAC
        // differs, ignoring case, the cache is updated so later payloads follow the actual
        // adapter.
        DeviceInfoCollector.DeviceInfo info = deviceCollector.collect(config.macAddress());
        // 用实际采集到的 MAC 更新本地缓存。
        if (info.macAddress() != null
                && !info.macAddress().equalsIgnoreCase(config.macAddress())) {
            config.setMacAddress(info.macAddress());
        }
        // A LinkedHashMap keeps the field order in the JSON and accepts the null values that
        // collection may produce, which Map.of would reject.
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("macAddress", info.macAddress());
        // For example, " Office PC " becomes "Office PC", while null or an all-blank name falls
        // back to the collected hostname.
        payload.put("deviceName", deviceName == null || deviceName.isBlank() ? info.hostname() : deviceName.trim());
        payload.put("hostname", info.hostname());
        payload.put("localIp", info.localIp());
        payload.put("wanIp", info.wanIp());
        payload.put("osName", info.osName());
        payload.put("osVersion", info.osVersion());
        payload.put("osArch", info.osArch());
        payload.put("wifiSsid", info.wifiSsid());
        payload.put("secret", config.autoRegisterSecret());
        return payload;
    }

    /** 由 WebSocket 客户端回调：连接成功打开。 */
    public void onOpen(AgentWebSocketClient source) {
        // Callbacks from a client that connect() has already replaced are dropped.
        if (source != client) {
            return;
        }
        // All failure tracking resets on a successful open: the outage start, the pending attempt,
        // the failure count and the credential-check throttle.
        disconnectedSince = -1L;
        lastConnectAttempt = -1L;
        connectFailures.set(0);
        lastCredentialCheckAt = -1L;
        status("已连接，等待打印任务");
        connectionListener.accept(true);
        // HELLO also records the printer signature that later heartbeat checks compare against.
        sendHello();
    }

    /** 由 WebSocket 客户端回调：收到文本消息。 */
    public void onMessage(String text) {
        try {
            // Each message is an envelope with a type string and a payload. Types are matched by
            // enum name, and unknown types fall through without effect.
            Message message = mapper.readValue(text, Message.class);
            if (MessageType.PRINT_JOB.name().equals(message.type())) {
                PrintJobMessage job = mapper.convertValue(message.payload(), PrintJobMessage.class);
                // A duplicate of a job already finished in this session, or known to the lookup,
                // gets its stored result re-sent and is not printed again.
                JobStatusUpdate completed = finishedJob(job.jobId());
                if (completed != null) {
                    notifyJob(job, completed.status(), completed.message());
                    return;
                }
                // 先在本地通知已接收，再切到打印线程执行。
                notifyJobLocal(job, JobStatus.DISPATCHED, "已接收任务，排队处理");
                printExecutor.execute(() -> process(job));
            } else if (MessageType.FILE_META.name().equals(message.type())) {
                FileMetaMessage meta = mapper.convertValue(message.payload(), FileMetaMessage.class);
                // A new FILE_META always replaces any transfer still in progress.
                beginIncoming(meta);
            } else if (MessageType.FILE_ABORT.name().equals(message.type())) {
                Map<?, ?> payload = mapper.convertValue(message.payload(), Map.class);
                // A null payload aborts whatever transfer is current. Otherwise only a transfer
                // with the matching jobId is aborted.
                abortIncoming(payload == null ? null : String.valueOf(payload.get("jobId")));
            } else if (MessageType.BINDING_CHANGED.name().equals(message.type())) {
                // 设备绑定变更：交给绑定回调处理。
                Map<String, Object> payload = message.payload() == null ? Map.of()
                        : mapper.convertValue(message.payload(), new TypeReference<Map<String, Object>>() { });
                try {
                    // Listener failures are contained so they do not end up in the generic
                    // message-failure status.
                    bindingListener.accept(payload);
                } catch (RuntimeException e) {
                    log.debug("绑定变更回调失败", e);
                }
            }
        } catch (Exception e) {
            log.warn("处理服务端消息失败", e);
            status("消息处理失败：" + e.getMessage());
        }
    }

    /**
     * WebSocket 二进制分片入口（直推模式）——分片依次写入当前直推文件；
     * 到达顺序即写入顺序。写满声明大小即封装完成，登记到 pushedFiles，
     * 由其后到来的 PRINT_JOB 消费。
     */
    public void onBinary(ByteBuffer bytes) {
        // The volatile field is read once, so a concurrent begin or abort cannot swap the transfer
        // halfway through a chunk. Chunks with no active transfer are dropped.
        IncomingFile inc = incoming;
        if (inc == null) {
            log.debug("收到无上下文的二进制分片，已忽略（{} 字节）", bytes.remaining());
            return;
        }
        try {
            // Copies the bytes that remain and advances the buffer's position.
            byte[] chunk = new byte[bytes.remaining()];
            bytes.get(chunk);
            inc.out.write(chunk);
            inc.received += chunk.length;
            // Completion is reached when the running total meets or passes the declared size. With
            // an expected size of 1000, chunks of 600 and 400 give 1000 after the second chunk,
            // and the file is finalized.
            if (inc.received >= inc.expected) {
                inc.out.close();
                // Chunks are written to the .part file and moved only when complete, so process
                // and findSourceFile never pick up a partial file. REPLACE_EXISTING overwrites
                // anything created at the final path since it was chosen.
                Files.move(inc.tempPath, inc.finalPath, StandardCopyOption.REPLACE_EXISTING);
                // The file is registered before incoming is cleared. process() consumes it with
                // remove().
                pushedFiles.put(inc.jobId, inc.finalPath);
                this.incoming = null;
                log.info("任务 {} 文件直推接收完成（{} 字节）", inc.jobId, inc.received);
            }
        } catch (IOException e) {
            log.warn("直推分片写入失败，任务 {}", inc.jobId, e);
            abortIncoming(inc.jobId);
        }
    }

    private void beginIncoming(FileMetaMessage meta) {
        // Only one transfer exists at a time, so any unfinished one is discarded first.
        abortIncoming(incoming == null ? null : incoming.jobId);
        try {
            Path taskDir = resolveJobDirectory(meta.jobId());
            Files.createDirectories(taskDir);
            // The final name is cleaned and made unique inside the job folder. The temporary file
            // is the same name plus ".part" in the same folder, so the final move stays within one
            // directory.
            Path finalPath = uniquePath(taskDir, localFileName(meta.fileName()));
            IncomingFile current = new IncomingFile();
            current.jobId = meta.jobId();
            current.expected = meta.size();
            current.finalPath = finalPath;
            current.tempPath = finalPath.resolveSibling(finalPath.getFileName() + ".part");
            current.out = Files.newOutputStream(current.tempPath);
            this.incoming = current;
            log.info("开始接收直推文件：任务 {}，{} 字节", meta.jobId(), meta.size());
        } catch (IOException e) {
            log.warn("直推文件初始化失败，任务 {}", meta.jobId(), e);
            incoming = null;
        }
    }

    /**
     * A null jobId aborts the current transfer unconditionally. A non-null id aborts it only if it
     * matches, so an abort for another job leaves the active transfer alone.
     */
    private void abortIncoming(String jobId) {
        IncomingFile current = incoming;
        if (current == null || (jobId != null && !jobId.equals(current.jobId))) return;
        // incoming is cleared before the stream is closed, so onBinary stops using this transfer.
        incoming = null;
        try { current.out.close(); } catch (IOException ignore) { }
        try {
            Files.deleteIfExists(current.tempPath);
        } catch (IOException e) {
            log.debug("清理直推半成品失败", e);
        }
    }

    /**
     * Mutable state of the single active transfer: expected is the declared size, received is the
     * running total, and out writes to tempPath until the file is moved to finalPath.
     */
    private static final class IncomingFile {
        String jobId;
        long expected;
        long received;
        Path tempPath;
        Path finalPath;
        java.io.OutputStream out;
    }

    /** 由 WebSocket 客户端回调：连接关闭（主动断开或异常），重连由调度器处理。 */
    public void onClose(AgentWebSocketClient source, String reason) {
        // Closes from replaced clients are ignored, which makes connect()'s own close of the old
        // client harmless.
        if (source != client) {
            return;
        }
        // The pushed file belongs to the connection that closed, so its partial data is discarded.
        abortIncoming(null);
        markDisconnected();
        status("连接已断开，正在自动重连…");
    }

    /** 由 WebSocket 客户端回调：连接错误。 */
    public void onError(AgentWebSocketClient source, Exception error) {
        if (source != client) {
            return;
        }
        // An error while the socket is still open is only reported. It counts as a disconnect only
        // when the socket is no longer open.
        if (!source.isOpen()) {
            markDisconnected();
        }
        status("连接异常：" + error.getMessage());
    }

    /** 连接已明确不可用时，记录断线时间、累计本轮失败并刷新连接状态。 */
    private void markDisconnected() {
        // Keeps the time of the first disconnect across repeated failures. The failure count,
        // however, grows on every call.
        if (disconnectedSince < 0L) {
            disconnectedSince = System.currentTimeMillis();
        }
        connectFailures.incrementAndGet();
        connectionListener.accept(false);
    }

    /** 执行一份打印任务：若已处理则补报结果，否则下载 → 打印 → 记录结果。 */
    private void process(PrintJobMessage job) {
        try {
            // Checked again because an identical job queued earlier may have finished while this
            // one waited in the queue.
            JobStatusUpdate completed = finishedJob(job.jobId());
            if (completed != null) {
                notifyJob(job, completed.status(), completed.message());
                return;
            }
            // cancelJob has already sent CANCELLED, so this returns without reporting again.
            if (cancelledJobs.contains(job.jobId())) {
                return; // 已在用户取消时回报，避免重复终态。
            }
            // Adding the id also marks the job as started, from which point cancelJob refuses to
            // cancel it.
            if (!inFlight.add(job.jobId())) {
                return; // 同一任务正在处理中（重复下发），忽略以免重复打印。
            }
            // An invalid job id throws IOException, and the catch reports the job as FAILED.
            Path jobDirectory = resolveJobDirectory(job.jobId());
            Files.createDirectories(jobDirectory);
            if (cancelledJobs.contains(job.jobId())) {
                return;
            }
            Path file;
            // remove() consumes the pushed file, so a later duplicate cannot reuse it. If the file
            // is missing from disk, the job is downloaded instead.
            Path pushed = pushedFiles.remove(job.jobId());
            if (pushed != null && Files.isRegularFile(pushed)) {
                // 已直推到位，跳过下载。
                notifyJob(job, JobStatus.DOWNLOADING, "文件已直推就绪，无需下载");
                file = pushed;
            } else {
                notifyJob(job, JobStatus.DOWNLOADING, "正在下载文件");
                file = download(job, jobDirectory);
            }
            if (cancelledJobs.contains(job.jobId())) {
                return;
            }
            notifyJob(job, JobStatus.PRINTING, "正在提交本机打印");
            // Print options come from config, keyed by the job's printer external key.
            printerManager.print(job, file, config.optionsFor(job.printerExternalKey()));
            // The result is recorded before the notification, so a duplicate arriving meanwhile
            // finds it already finished.
            rememberFinished(job.jobId(), JobStatus.SUCCEEDED, "打印任务已提交");
            notifyJob(job, JobStatus.SUCCEEDED, "打印任务已提交");
        } catch (Exception e) {
            log.warn("打印任务 {} 失败", job.jobId(), e);
            // Exceptions without a message, such as a bare NullPointerException, are reported by
            // their simple class name.
            String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            // Failures are cached too, so a duplicate dispatch gets the FAILED result replayed
            // instead of a retry.
            rememberFinished(job.jobId(), JobStatus.FAILED, message);
            notifyJob(job, JobStatus.FAILED, message);
        } finally {
            // Runs on every exit path, including the early returns for cancellation.
            inFlight.remove(job.jobId());
        }
    }

    /**
     * The cache is in memory only, and it grows for the lifetime of the controller.
     */
    private void rememberFinished(String jobId, JobStatus status, String message) {
        finishedJobs.put(jobId, new JobStatusUpdate(status, message));
    }

    /**
     * 用户从 agent 客户端取消任务。
     * <ul>
     *   <li>正在下载/打印或已结束：不取消，返回 false。</li>
     *   <li>尚未开始：标记后向服务端回报"已取消"，后续排队的下载/打印将跳过。</li>
     * </ul>
     *
     * @return 取消指令是否已接受。
     */
    public boolean cancelJob(String jobId, String message) {
        // Refused once the job is in flight or has a known final result.
        if (inFlight.contains(jobId) || finishedJob(jobId) != null) {
            return false;
        }
        // The id is marked before CANCELLED is sent, so a queued process() for this job returns at
        // its cancellation check.
        cancelledJobs.add(jobId);
        String text = message == null || message.isBlank() ? "代理端已取消" : message;
        // Goes only to the server. The local job listener is not called here.
        sendStatus(jobId, JobStatus.CANCELLED, text);
        return true;
    }

    /**
     * 重打印一份历史收件文件。结果只通过 {@code notifyJobLocal} 通知本地，
     * 不向服务端上报状态。
     *
     * <p>本方法本身不做耗时操作，只把任务投递到 {@code printExecutor} 串行执行，避免
     * 阻塞调用方。
     */
    public void reprint(PrintJobMessage job) {
        // Reprints skip the in-flight, finished and cancelled checks and never report to the
        // server. They only share the print thread's ordering.
        printExecutor.execute(() -> {
            try {
                Path jobDirectory = resolveJobDirectory(job.jobId());
                // Uses the first regular, non-.part file that Files.list returns. Files.list does
                // not guarantee an order, so a folder holding both "a.pdf" and "a (2).pdf" may
                // yield either one.
                Path source = findSourceFile(jobDirectory);
                if (source == null) {
                    notifyJobLocal(job, JobStatus.FAILED, "重打印失败：源文件不存在，无法重打");
                    return;
                }
                notifyJobLocal(job, JobStatus.PRINTING, "重打印：正在提交本机打印");
                printerManager.print(job, source, config.optionsFor(job.printerExternalKey()));
                notifyJobLocal(job, JobStatus.SUCCEEDED, "重打印任务已提交");
            } catch (Exception e) {
                log.warn("重打印任务 {} 失败", job.jobId(), e);
                String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                notifyJobLocal(job, JobStatus.FAILED, "重打印失败：" + message);
            }
        });
    }

    /** 任务目录 jobs/&lt;jobId&gt;/，须是任务根目录的直接子目录。 */
    private Path resolveJobDirectory(String jobId) throws IOException {
        // "123" resolves to root/123, whose parent is the root, so it is accepted. "../x"
        // normalizes to a sibling of the root, "a/b" has root/a as its parent, and "." normalizes
        // to the root itself, so all three throw.
        Path root = config.jobsDirectory();
        Path dir = root.resolve(jobId);
        Path absRoot = root.toAbsolutePath().normalize();
        Path absDir = dir.toAbsolutePath().normalize();
        if (absDir.equals(absRoot) || !absRoot.equals(absDir.getParent())) {
            throw new IOException("无效的任务编号：" + jobId);
        }
        return dir;
    }

    /** 在 jobDirectory 下找出源文件：忽略 .part 临时文件，返回列出的第一个普通文件。 */
    private Path findSourceFile(Path jobDirectory) throws IOException {
        // A missing folder yields null, which reprint reports as a missing source file.
        if (!Files.isDirectory(jobDirectory)) return null;
        try (Stream<Path> stream = Files.list(jobDirectory)) {
            return stream.filter(Files::isRegularFile)
                    .filter(p -> !p.getFileName().toString().endsWith(".part"))
                    .findFirst()
                    .orElse(null);
        }
    }

    /** 仅本地通知：只调用 jobListener，不向服务端发送 JOB_STATUS。 */
    private void notifyJobLocal(PrintJobMessage job, JobStatus status, String message) {
        // Listener exceptions are logged at debug level so they cannot fail a job or a reprint.
        try {
            jobListener.accept(job, new JobStatusUpdate(status, message));
        } catch (RuntimeException e) {
            log.debug("任务状态回调失败", e);
        }
    }

    /** 同时通报状态到服务端与本地。 */
    private void notifyJob(PrintJobMessage job, JobStatus status, String message) {
        // The server is told first, then local listeners. If the socket is closed, only the local
        // part takes effect.
        sendStatus(job.jobId(), status, message);
        notifyJobLocal(job, status, message);
    }

    /** 从服务端下载源文件到任务目录，返回本地文件路径。 */
    private Path download(PrintJobMessage job, Path directory) throws IOException, InterruptedException {
        // fileUrl is appended directly to the server base, so it is expected to be a path starting
        // with a slash.
        Path destination = uniquePath(directory, localFileName(job.fileName()));
        HttpRequest request = HttpRequest.newBuilder(URI.create(config.stripTrailingSlash(config.serverUrl()) + job.fileUrl()))
                .timeout(Duration.ofMinutes(3))
                .header("X-Agent-Id", config.agentId())
                .header("X-Agent-Token", config.agentToken())
                .GET()
                .build();
        // The body is written to the destination whatever the status is, so a non-200 response
        // leaves an error body that is deleted here.
        HttpResponse<Path> response = http.send(request, HttpResponse.BodyHandlers.ofFile(destination));
        if (response.statusCode() != 200) {
            try { Files.deleteIfExists(destination); } catch (IOException ignore) { }
            throw new IOException("文件下载失败，HTTP " + response.statusCode());
        }
        return destination;
    }

    /**
     * 把下发的文件名清洗为本机文件系统可接受的本地文件名，供收件目录与直推临时
     * 文件共用：去掉路径部分、替换 Windows 非法字符、避开保留设备名、限制长度，
     * 空值回退为"打印文件"。
     */
    public static String localFileName(String original) {
        // Traces: " C:\docs\report?.pdf" becomes "report?.pdf" after the cut at the last slash or
        // backslash. The illegal "?" then becomes "_", giving "report_.pdf".
        String name = original == null ? "" : original.trim();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0) name = name.substring(slash + 1);
        name = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        while (name.endsWith(".") || name.endsWith(" ")) name = name.substring(0, name.length() - 1);
        if (name.isBlank() || ".".equals(name) || "..".equals(name)) return "打印文件";
        // A 130-character name ending in ".docx" has its last dot 5 characters from the end. Since
        // 5 ≤ 12, the extension is kept, giving 115 characters plus ".docx", for 120 in total.
        // Extensions longer than 12 characters, or a dot at index 0, are truncated with the rest
        // of the name.
        if (name.length() > 120) {
            int dot = name.lastIndexOf('.');
            String ext = dot > 0 && name.length() - dot <= 12 ? name.substring(dot) : "";
            name = name.substring(0, 120 - ext.length()) + ext;
        }
        // The base is cut at the first dot, so "nul.tar.gz" is checked as "nul". A
        // case-insensitive match such as "con.txt" becomes "_con.txt".
        String base = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        if (base.matches("(?i)CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9]")) name = "_" + name;
        return name;
    }

    /**
     * If "scan.pdf" exists, it tries "scan (2).pdf" up to "scan (999).pdf", then appends current
     * millis. Names without a dot, or with only a leading one such as ".env", get the suffix at
     * the end.
     */
    private static Path uniquePath(Path directory, String fileName) {
        Path candidate = directory.resolve(fileName);
        if (!Files.exists(candidate)) {
            return candidate;
        }
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        for (int i = 2; i < 1000; i++) {
            candidate = directory.resolve(base + " (" + i + ")" + ext);
            if (!Files.exists(candidate)) {
                return candidate;
            }
        }
        return directory.resolve(base + "-" + System.currentTimeMillis() + ext);
    }

    /** 发送 HELLO 消息（设备名、版本、本机打印机列表、Office 支持情况）。 */
    private void sendHello() {
        // The signature is set from the same list sent in HELLO, so the heartbeat check only sends
        // PRINTER_LIST after a real change.
        List<PrinterInfo> printers = printerManager.listPrinters();
        lastPrinterSignature = printerSignature(printers);
        HelloMessage hello = new HelloMessage(config.deviceName(), selfVersion(), printers, OfficeSupport.detect());
        send(Message.of(MessageType.HELLO, mapper.convertValue(hello, new TypeReference<Map<String, Object>>() { })));
    }

    /** 读取当前正在运行的 Agent 版本（来自 jar 清单），缺失时为 0.0.0。 */
    private static String selfVersion() {
        // Comes from the jar manifest's Implementation-Version, which is absent, for example, when
        // running from unpacked classes.
        String version = AgentController.class.getPackage().getImplementationVersion();
        return version == null || version.isBlank() ? "0.0.0" : version.trim();
    }

    /** 打印机变化时上报新的打印机列表。 */
    private void reportPrintersIfChanged() {
        List<PrinterInfo> printers = printerManager.listPrinters();
        String signature = printerSignature(printers);
        // A null signature, meaning serialization failed, is never sent, and an unchanged list is
        // not re-sent.
        if (signature != null && !signature.equals(lastPrinterSignature)) {
            lastPrinterSignature = signature;
            send(Message.of(MessageType.PRINTER_LIST, Map.of("printers", printers)));
        }
    }

    /** 打印机列表的签名（JSON 序列化），用于检测列表变化。 */
    private String printerSignature(Object printers) {
        try {
            return mapper.writeValueAsString(printers);
        } catch (Exception e) {
            return null;
        }
    }

    /** 发送任务执行状态更新。 */
    private void sendStatus(String jobId, JobStatus status, String message) {
        // cancelJob reports through here directly. Everything else goes through notifyJob, which
        // also informs local listeners.
        JobStatusMessage update = new JobStatusMessage(jobId, status, message);
        send(Message.of(MessageType.JOB_STATUS, mapper.convertValue(update, new TypeReference<Map<String, Object>>() { })));
    }

    /** 向服务端发送一条消息（连接已关闭时静默丢弃）。 */
    private void send(Message message) {
        try {
            // The volatile field is read once so the open check and the send use the same client.
            AgentWebSocketClient current = client;
            if (current != null && current.isOpen()) {
                current.send(mapper.writeValueAsString(message));
            }
        } catch (Exception e) {
            log.debug("消息发送失败", e);
        }
    }

    private void heartbeatSafely() {
        try {
            send(Message.of(MessageType.HEARTBEAT, Map.of("officeSupport", OfficeSupport.detect())));
            // 约每 5 分钟重新检测并上报一次打印机列表。
            if (heartbeatTicks.incrementAndGet() % 12 == 0) {
                reportPrintersIfChanged();
            }
        } catch (Exception e) {
            log.debug("心跳失败", e);
        }
    }

    /** 周期重连守护：未连接时定期重连。 */
    private void reconnectSafely() {
        try {
            // After shutdown, ticks that are still pending do nothing.
            if (!running.get()) {
                return;
            }
            AgentWebSocketClient current = client;
            boolean open = current != null && current.isOpen();
            // Reports the current state on every tick, including repeats.
            connectionListener.accept(open);
            if (open) {
                return;
            }
            // Covers the case where no connection was ever opened, so no close marked the outage
            // start.
            if (disconnectedSince < 0L) {
                disconnectedSince = System.currentTimeMillis();
            }
            // 无凭证时只尝试自动接入，不发起连接。
            if (!config.registered()) {
                // Without credentials, the only action is throttled auto-registration, and no
                // socket is attempted.
                recoverCredentialsAsync();
                return;
            }
            // 连续多次失败后，至多每 120 秒校验一次令牌真实有效性；
            // 确认失效（401/403）时自动重新接入，网络/服务端异常不重置凭证。
            if (connectFailures.get() >= CREDENTIAL_CHECK_THRESHOLD) {
                // After 3 or more failures, the credential check runs in the background alongside
                // the normal retry below.
                recoverCredentialsAsync();
            }
            // Example: an attempt at time t is followed by a tick at t+5 s. Since 5000 < 15000,
            // the tick waits. At t+15 s or later, connect() runs again and closes the stuck
            // client. A value of -1 skips the wait.
            long since = System.currentTimeMillis() - lastConnectAttempt;
            if (lastConnectAttempt > 0 && since < CONNECT_ATTEMPT_TIMEOUT_MS) {
                // 距上次尝试未满超时，等待本次连接结果。
                return;
            }
            status("网络中断，正在自动重连…");
            connect();
        } catch (Exception e) {
            log.debug("重连失败", e);
        }
    }

    /** 后台启动一次凭证自愈检查；校验结果不会阻塞重连调度器。 */
    private void recoverCredentialsAsync() {
        long now = System.currentTimeMillis();
        // The first check always runs (value -1). Later ones need 120 s since the previous start.
        if (lastCredentialCheckAt > 0
                && now - lastCredentialCheckAt < CREDENTIAL_CHECK_INTERVAL_MS) {
            return;
        }
        // The timestamp is set before the thread starts, so the next watchdog tick cannot start a
        // second check.
        lastCredentialCheckAt = now;
        // The HTTP probe runs on its own daemon thread so the scheduler is not held up by its 15 s
        // timeout.
        Thread worker = new Thread(this::recoverCredentials, "agent-credential-recover");
        worker.setDaemon(true);
        worker.start();
    }

    /** 设备令牌自愈：服务端明确返回 401/403（令牌失效）时清除凭证并自动重新接入；
     *  其他状态码、网络不可达、超时等异常不触发重置，避免仅因暂时断连丢弃凭证。 */
    private void recoverCredentials() {
        try {
            if (!config.registered()) {
                // 尚无凭证：直接自动接入换取。
                reRegister();
                return;
            }
            // The bindings endpoint serves as the probe: a 200 response means the server still
            // accepts the token.
            HttpResponse<String> response = http.send(
                    agentRequest(config.stripTrailingSlash(config.serverUrl()) + "/api/agent/bindings", "GET", null),
                    HttpResponse.BodyHandlers.ofString());
            int status = response.statusCode();
            if (status == 200) {
                log.debug("令牌校验通过，等待网络/服务端恢复");
                return;
            }
            if (status == 401 || status == 403) {
                log.warn("设备令牌已失效（HTTP {}），将按 MAC 重新接入", status);
                status("设备凭证已失效，正在自动重新接入…");
                // Credentials are cleared first. If re-registration then fails, registered() is
                // false, and later watchdog ticks go straight to the throttled auto-register path.
                config.clearCredentials();
                reRegister();
                return;
            }
            // Other codes, such as 404 or 500, leave the credentials untouched.
            log.debug("令牌校验返回 HTTP {}，暂不重置凭证", status);
        } catch (Exception e) {
            log.debug("凭证自愈失败", e);
        }
    }

    /** 自动重新接入：向云端换取新令牌并发起连接，成功后清零连续失败次数。 */
    private void reRegister() throws IOException, InterruptedException {
        // Uses the stored server URL. Failures propagate to recoverCredentials, which logs them.
        autoRegister(config.serverUrl());
        // The failure count resets only after re-registration has succeeded, so counting toward
        // the threshold restarts.
        connectFailures.set(0);
        log.info("设备已自动重新接入：{}", config.agentId());
        status("已自动重新接入：" + config.agentId());
    }

    /** 在配置变更后手动触发一次重连。 */
    public void reconnect() {
        // Behaves like start(). After a config change, connect() closes the old client and builds
        // a new one from fresh values.
        ensureRuntime();
        connect();
    }

    private void status(String message) {
        statusListener.accept(message);
    }

    /** 关闭连接并停止所有调度器与执行线程。 */
    public void shutdown() {
        // running is cleared first so a watchdog tick during shutdown does not reconnect.
        running.set(false);
        AgentWebSocketClient current = client;
        if (current != null) {
            current.close();
        }
        // shutdownNow interrupts running tasks and drops queued ones, including print jobs still
        // waiting in printExecutor.
        scheduler.shutdownNow();
        printExecutor.shutdownNow();
    }

    /**
     * Daemon threads do not keep the JVM alive. The name suffix is the thread's id.
     */
    private static ThreadFactory daemonFactory() {
        return runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            thread.setName("cloud-print-agent-" + thread.getId());
            return thread;
        };
    }

    /** 服务端注册响应载荷（agentId + agentToken）。 */
    private record RegisterResponse(String agentId, String agentToken, String websocketPath) {
    }

    /** 绑定码视图。 */
    public record BindCodeInfo(String code, String expiresAt, long ttlSeconds) {
    }

    /** 已绑定用户视图。 */
    public record AgentBindingInfo(long bindingId, long userId, String nickname, String boundAt) {
    }

    /** 构造携带设备令牌的请求（DELETE 走 DELETE，有请求体走 POST，否则走 GET）。 */
    private HttpRequest agentRequest(String url, String method, String body) {
        // Every call carries the current id and token headers and a 15 s timeout.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("X-Agent-Id", config.agentId())
                .header("X-Agent-Token", config.agentToken());
        // Only DELETE is taken from the method argument. Otherwise a non-null body means POST and
        // a null body means GET, whatever method was named.
        if ("DELETE".equals(method)) {
            builder.DELETE();
        } else if (body != null) {
            builder.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));
        } else {
            builder.GET();
        }
        return builder.build();
    }

    /** 申请一个用户绑定码。 */
    public BindCodeInfo createBindCode() throws IOException, InterruptedException {
        // The "{}" body is what makes agentRequest choose POST.
        HttpResponse<String> response = http.send(
                agentRequest(config.stripTrailingSlash(config.serverUrl()) + "/api/agent/bind-codes", "POST", "{}"),
                HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("生成绑定码失败：HTTP " + response.statusCode());
        }
        return mapper.readValue(response.body(), BindCodeInfo.class);
    }

    /** 查询已绑定本机的用户列表。 */
    public List<AgentBindingInfo> fetchBindings() throws IOException, InterruptedException {
        HttpResponse<String> response = http.send(
                agentRequest(config.stripTrailingSlash(config.serverUrl()) + "/api/agent/bindings", "GET", null),
                HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("查询绑定用户失败：HTTP " + response.statusCode());
        }
        // The element type must be given explicitly because a plain List.class would not tell
        // Jackson to build AgentBindingInfo records.
        return mapper.readValue(response.body(),
                mapper.getTypeFactory().constructCollectionType(List.class, AgentBindingInfo.class));
    }

    /** 删除某个绑定关系。 */
    public void removeBinding(long bindingId) throws IOException, InterruptedException {
        HttpResponse<String> response = http.send(
                agentRequest(config.stripTrailingSlash(config.serverUrl()) + "/api/agent/bindings/" + bindingId, "DELETE", null),
                HttpResponse.BodyHandlers.ofString());
        // Success is exactly 204. Any other code throws, including other 2xx codes.
        if (response.statusCode() != 204) {
            throw new IOException("删除绑定失败：HTTP " + response.statusCode());
        }
    }

    /** 解析任务消息 JSON。 */
    public PrintJobMessage parseJob(String json) throws IOException {
        // Uses the same mapper configuration as the wire messages, so unknown fields are rejected
        // here too.
        return mapper.readValue(json, PrintJobMessage.class);
    }

    /** 序列化任务消息为 JSON；失败返回 null。 */
    public String serializeJob(PrintJobMessage job) {
        try {
            return mapper.writeValueAsString(job);
        } catch (Exception e) {
            // Serialization failures are swallowed, and callers receive null.
            return null;
        }
    }
}
