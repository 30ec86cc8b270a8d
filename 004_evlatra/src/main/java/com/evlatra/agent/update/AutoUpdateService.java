/*
 * Checks a server's release directory for a newer agent version and downloads its installer into a
 * per-user cache. It can also write and start a batch script that installs the update and
 * relaunches the app. Two paths share one fetchLatest → downloadInstaller → download chain. The
 * scheduled check started by setEnabled reports only through the onUpdateReady consumer and drops
 * failures. The manual checkNow returns a CheckResult with a message and reports progress to an
 * optional listener. The static installAndRestart and cleanupDownloaded work only on files in that
 * cache.
 */
package com.evlatra.agent.update;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自动更新服务：每 6 小时检查一次服务端发布目录（GET {server}/downloads/version.json），
 * 发现新版本则下载安装包到本地。应用更新时调用 {@link #installAndRestart(Path)}，
 * 会生成一段批处理脚本：等当前进程退出 → 静默安装（/quiet）→ 重新启动程序。
 *
 * version.json 格式：{"version":"x.y.z","notes":"...","file":"..."}
 */
public final class AutoUpdateService {

    private static final Logger log = LoggerFactory.getLogger(AutoUpdateService.class);

    /** 每 6 小时检查一次。 */
    private static final long CHECK_INTERVAL_MINUTES = 6 * 60L;
    /** 启动后延迟 2 分钟再首检。 */
    private static final long FIRST_DELAY_MINUTES = 2L;

    /** 检测到新版本并下载完成的回调。 */
    public record UpdateReady(String version, Path installer, String notes) {}

    /** 手动检查/下载更新的结果。 */
    public record CheckResult(UpdateReady update, String message) {
        public boolean hasUpdate() { return update != null; }
    }

    /** 手动更新下载过程中的进度回调。 */
    public interface ProgressListener {
        void onChecking();
        void onLatestFound(String version);
        /** 回调线程不保证在 EDT 上，UI 侧需自行切回 EDT。 */
        void onDownloadProgress(long receivedBytes, long totalBytes);
    }

    /**
     * Read again for every fetch and download, so a changed server address takes effect on the
     * next check; a null or blank value means not configured.
     */
    private final Supplier<String> serverUrlSupplier;
    private final String currentVersion;
    private final Consumer<UpdateReady> onUpdateReady;
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    /**
     * Non-null exactly while automatic checks are on; it is read and written only under this
     * object's monitor, through setEnabled and isEnabled.
     */
    private ScheduledExecutorService scheduler;

    public AutoUpdateService(Supplier<String> serverUrlSupplier, String currentVersion, Consumer<UpdateReady> onUpdateReady) {
        this.serverUrlSupplier = serverUrlSupplier;
        this.currentVersion = currentVersion;
        this.onUpdateReady = onUpdateReady;
    }

    public synchronized void setEnabled(boolean enabled) {
        if (enabled) {
            // Enabling twice does nothing, so at most one scheduler thread runs checks.
            if (scheduler != null) return;
            // A daemon thread, so a pending check never keeps the JVM from exiting.
            scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "agent-auto-update");
                t.setDaemon(true);
                return t;
            });
            // Fixed delay means the next check starts six hours after the previous one finishes,
            // so a slow download never overlaps the next run; the first check runs two minutes
            // after enabling.
            scheduler.scheduleWithFixedDelay(this::checkSafely, FIRST_DELAY_MINUTES, CHECK_INTERVAL_MINUTES, TimeUnit.MINUTES);
            log.info("自动更新已开启：每 {} 小时检查一次", CHECK_INTERVAL_MINUTES / 60);
        } else if (scheduler != null) {
            // Interrupts a check in flight; the resulting exception from the HTTP call is
            // swallowed by checkSafely.
            scheduler.shutdownNow();
            scheduler = null;
            log.info("自动更新已关闭");
        }
    }

    public synchronized boolean isEnabled() { return scheduler != null; }

    public String currentVersion() { return currentVersion; }

    /**
     * Catches every exception because one escaping a scheduleWithFixedDelay task would cancel all
     * later runs.
     */
    private void checkSafely() {
        try {
            UpdateReady ready = checkAndDownload();
            if (ready != null) {
                log.info("发现新版本 {}（当前 {}），已下载到 {}", ready.version(), currentVersion, ready.installer());
                // Runs on the scheduler thread, not on the caller's or a UI thread.
                onUpdateReady.accept(ready);
            }
        } catch (Exception e) {
            log.debug("检查更新失败（忽略）: {}", e.getMessage());
        }
    }

    /** 手动执行一次检查+下载；发现新版本时带进度回调（在调用线程执行，UI 侧需自行异步）。 */
    public CheckResult checkNow() {
        return checkNow(null);
    }

    /**
     * Never throws. Any failure becomes a CheckResult with a null update, whose message uses the
     * exception message or, when that is null or blank, the exception's simple class name.
     */
    public CheckResult checkNow(ProgressListener listener) {
        try {
            notifyChecked(listener);
            LatestInfo latest = fetchLatest();
            if (latest == null) {
                return new CheckResult(null, "已是最新版本 v" + currentVersion);
            }
            // Unlike onChecking, an exception from onLatestFound is not isolated; it reaches the
            // catch below, and the check is reported as failed.
            if (listener != null) listener.onLatestFound(latest.version());
            Path installer = downloadInstaller(latest, listener);
            UpdateReady ready = new UpdateReady(latest.version(), installer, latest.notes());
            return new CheckResult(ready, "发现新版本 v" + latest.version());
        } catch (Exception e) {
            String msg = e.getMessage() != null && !e.getMessage().isBlank() ? e.getMessage() : e.getClass().getSimpleName();
            log.debug("手动检查更新失败: {}", msg);
            return new CheckResult(null, "检查更新失败：" + msg);
        }
    }

    private static void notifyChecked(ProgressListener listener) {
        if (listener != null) {
            try { listener.onChecking(); } catch (RuntimeException ignore) { }
        }
    }

    /** 检查并把新安装包下载到本地；已是最新返回 null。 */
    private UpdateReady checkAndDownload() throws Exception {
        LatestInfo latest = fetchLatest();
        if (latest == null) return null;
        Path installer = downloadInstaller(latest, null);
        return new UpdateReady(latest.version(), installer, latest.notes());
    }

    /** 读取服务端版本信息；已是最新返回 null。 */
    private LatestInfo fetchLatest() throws Exception {
        String base = baseUrl();
        if (base == null) throw new IOException("服务端地址未配置");
        HttpRequest vreq = HttpRequest.newBuilder(URI.create(base + "/downloads/version.json"))
                .timeout(Duration.ofSeconds(12)).header("User-Agent", "EvlaTra-Agent-Updater").GET().build();
        HttpResponse<String> vres = http.send(vreq, HttpResponse.BodyHandlers.ofString());
        if (vres.statusCode() != 200) throw new IOException("版本信息不可用（HTTP " + vres.statusCode() + "）");
        JsonNode node = mapper.readTree(vres.body());
        // path(...).asText("") yields an empty string for a missing field, so the check below
        // covers both absent and blank values.
        String latest = node.path("version").asText("").trim();
        String file = node.path("file").asText("").trim();
        if (latest.isEmpty() || file.isEmpty()) throw new IOException("版本信息不完整");
        // Same or older returns null. For example, server "1.2" against current "1.2.0" compares
        // equal, so there is no update.
        if (!isNewer(latest, currentVersion)) return null;
        return new LatestInfo(latest, file, node.path("notes").asText(""));
    }

    private Path downloadInstaller(LatestInfo latest, ProgressListener listener) throws IOException, InterruptedException {
        String base = baseUrl();
        if (base == null) throw new IOException("服务端地址未配置");
        // The server-supplied file name is both appended to the URL and used as the local name;
        // download rejects names that leave the cache directory.
        Path downloaded = download(base + "/downloads/" + latest.file(), latest.file(), listener);
        if (downloaded == null) throw new IOException("安装包下载失败");
        return downloaded;
    }

    private String baseUrl() {
        String base = serverUrlSupplier.get();
        if (base == null || base.isBlank()) return null;
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** 下载到本地缓存目录（已存在同名文件直接复用）；listener 可为 null。 */
    private Path download(String url, String fileName, ProgressListener listener) throws IOException, InterruptedException {
        // Same cache directory that cleanupDownloaded scans.
        Path dir = Path.of(System.getProperty("user.home"), ".cloud-print-agent", "updates");
        Files.createDirectories(dir);
        Path base = dir.toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        // Normalizing first catches traversal. "../x.exe" resolves outside base and fails
        // startsWith, while "." normalizes to base itself and fails the equals check.
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("安装包文件名无效：" + fileName);
        }
        // A non-empty file already under the target name is reused without downloading, and the
        // listener gets a single complete report.
        if (Files.isRegularFile(target) && Files.size(target) > 0) {
            long size = Files.size(target);
            if (listener != null) {
                try { listener.onDownloadProgress(size, size); } catch (RuntimeException ignore) { }
            }
            return target;
        }
        // Writing to a ".part" sibling and moving at the end keeps a half-written file from ever
        // sitting under the target name, where the reuse check above would accept it.
        Path tmp = target.resolveSibling(target.getFileName().toString() + ".part");
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMinutes(10)).header("User-Agent", "EvlaTra-Agent-Updater").GET().build();
        HttpResponse<InputStream> res = http.send(req, HttpResponse.BodyHandlers.ofInputStream());
        if (res.statusCode() != 200) {
            log.warn("下载更新包失败：HTTP {}", res.statusCode());
            // Closes the unread body so the connection is released.
            res.body().close();
            return null;
        }
        // 响应可能不带 Content-Length，此时总大小记为 -1
        long total = res.headers().firstValueAsLong("Content-Length").orElse(-1);
        long received = 0;
        long lastReport = 0;
        long lastReportAt = 0;
        try (InputStream in = res.body(); OutputStream out = Files.newOutputStream(tmp)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                received += n;
                long now = System.currentTimeMillis();
                // Throttles reports to when at least 256 KiB have arrived or 300 ms have passed
                // since the last report. lastReportAt starts at 0, so the first chunk always
                // reports.
                if (listener != null && (received - lastReport >= 256 * 1024 || now - lastReportAt >= 300)) {
                    lastReport = received;
                    lastReportAt = now;
                    try { listener.onDownloadProgress(received, total); } catch (RuntimeException ignore) { }
                }
            }
        }
        if (listener != null) {
            // When the length was unknown (-1) or 0, received is passed as the total, so the
            // listener still sees a finished download.
            try { listener.onDownloadProgress(received, total > 0 ? total : received); } catch (RuntimeException ignore) { }
        }
        // REPLACE_EXISTING overwrites a target that appeared while this download ran.
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    /** 生成静默安装+重启脚本并启动；调用方应随后退出当前程序。 */
    public static void installAndRestart(Path installer) throws IOException {
        // Fails before any script is written.
        if (installer == null || !Files.isRegularFile(installer)) throw new IOException("安装包不存在");
        // jpackage launchers set this property to the launcher's path. When it is empty, no
        // INSTALLDIR is passed and the script restarts nothing.
        String appPath = System.getProperty("jpackage.app-path", "");
        Path script = installer.getParent().resolve("apply-update.cmd");
        String target;
        if (appPath.isBlank()) {
            target = "";
        } else {
            Path p = Path.of(appPath).toAbsolutePath().normalize();
            Path parent = p.getParent();
            // The launcher's directory is passed as INSTALLDIR, so the update installs over the
            // running copy; it falls back to blank when there is no parent or it is not a
            // directory.
            target = parent == null || !Files.isDirectory(parent) ? "" : parent.toString();
        }
        StringBuilder sb = new StringBuilder();
        String installerName = installer.getFileName().toString();
        // tasklist is matched against at most the first 21 characters of the installer's file
        // name.
        String installerMatch = installerName.length() > 21 ? installerName.substring(0, 21) : installerName;
        sb.append("@echo off\r\n");
        sb.append("setlocal\r\n");
        sb.append("set \"LOG=%~dp0apply-update.log\"\r\n");
        sb.append("echo [%DATE% %TIME%] start, waiting for app exit>>\"%LOG%\"\r\n");
        // Four pings to localhost, about one second apart, give a pause of roughly three seconds
        // before the installer starts.
        sb.append("ping -n 4 127.0.0.1 >nul\r\n");
        sb.append("echo [%DATE% %TIME%] launching installer>>\"%LOG%\"\r\n");
        // start "" launches the installer without waiting, so the loop below polls for its exit
        // instead.
        sb.append("start \"\" \"").append(installer).append("\" /quiet /norestart");
        if (!target.isBlank()) sb.append(" INSTALLDIR=\"").append(target).append("\"");
        sb.append("\r\n");
        sb.append("set /a n=0\r\n");
        sb.append(":w\r\n");
        // Polls about every two seconds for up to 40 rounds, roughly 80 seconds. It leaves early
        // once tasklist no longer lists the installer; otherwise it logs a timeout and restarts
        // anyway.
        sb.append("ping -n 3 127.0.0.1 >nul\r\n");
        sb.append("tasklist | find /i \"").append(installerMatch).append("\" >nul\r\n");
        sb.append("if errorlevel 1 goto done\r\n");
        sb.append("set /a n+=1\r\n");
        sb.append("if %n% lss 40 goto w\r\n");
        sb.append("echo [%DATE% %TIME%] installer timeout>>\"%LOG%\"\r\n");
        sb.append(":done\r\n");
        sb.append("echo [%DATE% %TIME%] restarting app>>\"%LOG%\"\r\n");
        if (!appPath.isBlank()) {
            String exeName = Path.of(appPath).getFileName().toString();
            // Relaunches only if an image with the launcher's name is not already running,
            // avoiding a second instance.
            sb.append("tasklist | find /i \"").append(exeName).append("\" >nul\r\n");
            sb.append("if errorlevel 1 start \"\" \"").append(appPath).append("\"\r\n");
        }
        // %~f0 is the script's own full path, so the script deletes itself when done.
        sb.append("del \"%~f0\"\r\n");
        // 批处理脚本以 GBK 编码写入
        Files.write(script, sb.toString().getBytes(Charset.forName("GBK")));
        // The nested cmd start /min runs the script in its own minimized console process, which
        // keeps going after this JVM exits.
        new ProcessBuilder("cmd.exe", "/c", "start", "/min", "", "cmd", "/c", script.toString())
                .redirectErrorStream(true)
                .start();
        log.info("已启动静默更新脚本：{}", script);
    }

    /** 清理下载缓存中除当前版本外的旧安装包。 */
    public static void cleanupDownloaded(String keepVersion) {
        Path dir = Path.of(System.getProperty("user.home"), ".cloud-print-agent", "updates");
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(Files::isRegularFile).filter(p -> {
                String n = p.getFileName().toString();
                // Deletes every ".exe" whose name does not contain keepVersion; a null keepVersion
                // deletes all of them. The substring match means keeping "1.2" also keeps
                // "1.2.10", and ".part" files are left alone.
                return n.endsWith(".exe") && (keepVersion == null || !n.contains(keepVersion));
            }).forEach(p -> {
                // A file that cannot be deleted is skipped silently, as is a failure to list the
                // directory.
                try { Files.delete(p); } catch (IOException ignored) { }
            });
        } catch (IOException ignored) { }
    }

    /** 比较 x.y.z 版本号（忽略数字和点以外的字符，缺失或无法解析的段按 0 计）。 */
    static boolean isNewer(String candidate, String current) {
        // The shorter array is padded with zeros and segments compare numerically. So "1.10" beats
        // "1.9", and "1.2" equals "1.2.0", which returns false.
        int[] a = parse(candidate), b = parse(current);
        int len = Math.max(a.length, b.length);
        for (int i = 0; i < len; i++) {
            int x = i < a.length ? a[i] : 0, y = i < b.length ? b[i] : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int[] parse(String v) {
        // Non-digit, non-dot characters are removed before splitting, so "v1.2.3" gives 1,2,3, but
        // "1.2.3-rc1" gives 1,2,31.
        String[] parts = v.replaceAll("[^0-9.]", "").split("\\.");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Empty segments and values too large for an int both count as 0.
            try { out[i] = parts[i].isBlank() ? 0 : Integer.parseInt(parts[i]); } catch (NumberFormatException e) { out[i] = 0; }
        }
        return out;
    }

    /**
     * Carries the version.json fields from fetchLatest to the download and the resulting
     * UpdateReady.
     */
    private record LatestInfo(String version, String file, String notes) {}
}
