/*
 * Keeps the agent's settings in a properties file under the user's home directory. The constructor
 * loads the file once, and every synchronized setter rewrites the whole file through save(), which
 * then narrows the file's permissions to the current user. Some values are worked out on each
 * read: the server URL skips a saved localhost or dotted-IPv4 host, then tries a system property,
 * an environment variable and a bundled default. The jobs directory falls back from the saved path
 * to a folder beside the launcher or code location. Per-printer print options are stored under
 * Base64url-encoded keys as pipe-joined fields.
 */
package com.evlatra.agent.config;

import com.evlatra.common.model.PrintOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class AgentConfig {
    /**
     * The directory and file are fixed per instance from user.home, and only save() creates the
     * directory.
     */
    private final Path directory = Path.of(System.getProperty("user.home"), ".cloud-print-agent");
    private final Path file = directory.resolve("config.properties");
    /**
     * One in-memory copy serves all getters; setters change it under the instance lock and then
     * persist everything, so if save() throws, the new value still stays in memory.
     */
    private final Properties properties = new Properties();

    /**
     * 默认云端服务器：读取类路径资源 agent-defaults.properties 中的 server.url。
     * 仍支持 -Dcloudprint.server / 环境变量 CLOUD_PRINT_SERVER 覆盖。
     */
    private static final String DEFAULT_SERVER_URL = loadDefaultServerUrl();

    /**
     * Runs once during class initialisation; a missing resource, a missing or blank server.url, or
     * any read error all yield the built-in loopback address, so class loading never fails here.
     */
    private static String loadDefaultServerUrl() {
        try (InputStream in = AgentConfig.class.getClassLoader()
                .getResourceAsStream("agent-defaults.properties")) {
            if (in != null) {
                Properties defaults = new Properties();
                defaults.load(in);
                String value = defaults.getProperty("server.url");
                if (value != null && !value.isBlank()) {
                    return value.trim();
                }
            }
        } catch (Exception ignored) {
            // 读不到资源时退回内置兜底地址
        }
        return "http://127.0.0.1:8080";
    }

    /**
     * Loading must come first, because migration inspects the loaded serverUrl and may save the
     * file with that value removed.
     */
    public AgentConfig() {
        load();
        migrateLegacyServerUrl();
    }

    private void load() {
        // A missing file is not an error: the instance starts empty and every getter returns its
        // default.
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        } catch (IOException ignored) {
            // 读取失败时保留空配置。
        }
    }

    /**
     * Creates the config directory if needed, writes the full set, then tightens permissions; I/O
     * failures surface unchecked through whichever setter called this.
     */
    public synchronized void save() {
        try {
            Files.createDirectories(directory);
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.store(out, "Cloud Print Agent");
            }
            restrictToCurrentUser(file);
        } catch (IOException e) {
            throw new IllegalStateException("保存代理配置失败", e);
        }
    }

    /**
     * 把配置文件收紧为「仅当前用户可读写」。配置里存着接入密钥等敏感材料。
     *
     * Windows：用显式 ACL 替换原有条目，只保留：文件所有者（完全权限）、SYSTEM、
     * Administrators 组（读、写、删除）。
     * POSIX：改为 rw-------。任何意外异常都吞掉——权限收紧是加固，不能阻断主流程。
     */
    private static void restrictToCurrentUser(Path target) {
        try {
            // Where the file store offers an ACL view, the ACL is replaced outright, so any prior
            // or inherited entries are dropped and only the entries built below remain.
            AclFileAttributeView acl = Files.getFileAttributeView(target, AclFileAttributeView.class);
            if (acl != null) {
                UserPrincipal owner = acl.getOwner();
                FileSystem fileSystem = target.getFileSystem();
                UserPrincipalLookupService lookup = fileSystem.getUserPrincipalLookupService();
                List<AclEntry> entries = new ArrayList<>();
                // The owner receives every permission, so it can still read the file and rewrite
                // it on the next save.
                entries.add(entry(owner, AclEntryPermission.values()));
                try {
                    UserPrincipal system = lookup.lookupPrincipalByName("SYSTEM");
                    entries.add(entry(system, AclEntryPermission.READ_DATA, AclEntryPermission.WRITE_DATA, AclEntryPermission.DELETE));
                } catch (IOException ignored) {
                    // 找不到 SYSTEM 条目就跳过，不影响本人权限。
                }
                try {
                    UserPrincipal admins = lookup.lookupPrincipalByGroupName("Administrators");
                    entries.add(entry(admins, AclEntryPermission.READ_DATA, AclEntryPermission.WRITE_DATA, AclEntryPermission.DELETE));
                } catch (IOException ignored) {
                    // 找不到 Administrators 组就跳过。
                }
                // Returning here means the POSIX branch is never tried once an ACL view exists.
                acl.setAcl(entries);
                return;
            }
            PosixFileAttributeView posix = Files.getFileAttributeView(target, PosixFileAttributeView.class);
            if (posix != null) {
                // Owner read/write only; group and others lose all access.
                posix.setPermissions(PosixFilePermissions.fromString("rw-------"));
            }
        } catch (Exception ignored) {
            // 尽力而为的加固，失败不影响代理正常运行。
        }
    }

    private static AclEntry entry(UserPrincipal principal, AclEntryPermission... permissions) {
        // Every entry is an ALLOW entry carrying both inheritance flags; the caller chooses the
        // principal and permissions.
        return AclEntry.newBuilder()
                .setType(AclEntryType.ALLOW)
                .setPrincipal(principal)
                .setPermissions(permissions)
                .setFlags(AclEntryFlag.FILE_INHERIT, AclEntryFlag.DIRECTORY_INHERIT)
                .build();
    }

    public String serverUrl() {
        String value = properties.getProperty("serverUrl");
        // 主机为 localhost 或裸 IP 的已保存地址视为旧地址，忽略。
        if (value != null && !value.isBlank() && isLegacyHostAddress(value)) {
            value = null;
        }
        if (value == null || value.isBlank()) {
            value = System.getProperty("evlatra.server");
        }
        if (value == null || value.isBlank()) {
            value = System.getenv("CLOUD_PRINT_SERVER");
        }
        if (value == null || value.isBlank()) {
            value = DEFAULT_SERVER_URL;
        }
        return stripTrailingSlash(value.trim());
    }

    /** 从配置中移除主机为 localhost 或裸 IP 的旧 serverUrl，回落到默认地址。 */
    private void migrateLegacyServerUrl() {
        String value = properties.getProperty("serverUrl");
        // The file is rewritten only when there is a legacy value to drop, so opening a clean
        // config never writes to disk.
        if (value != null && !value.isBlank() && isLegacyHostAddress(value)) {
            properties.remove("serverUrl");
            try {
                save();
            } catch (RuntimeException ignored) {
                // 清理旧地址失败时，serverUrl() 仍会忽略它。
            }
        }
    }

    /** 地址的主机是否为 localhost 或 IPv4 形式的裸 IP；域名主机不算。 */
    private static boolean isLegacyHostAddress(String url) {
        String value = url.trim();
        if (value.isEmpty()) {
            return false;
        }
        String host = null;
        try {
            host = URI.create(value.contains("://") ? value : "http://" + value).getHost();
        } catch (RuntimeException ignored) {
            // Unparseable input counts as not legacy, so it is kept and used as saved.
            return false;
        }
        if (host == null) {
            return false;
        }
        if ("localhost".equalsIgnoreCase(host)) {
            return true;
        }
        return host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }

    public String agentId() {
        // Returns an empty string rather than null when unset; registered() relies on the blank
        // check.
        return properties.getProperty("agentId", "");
    }

    public String agentToken() {
        return properties.getProperty("agentToken", "");
    }

    public String deviceName() {
        // Falls back to the COMPUTERNAME environment variable, then a fixed name; neither fallback
        // is saved.
        return properties.getProperty("deviceName", System.getenv().getOrDefault("COMPUTERNAME", "Windows-PC"));
    }

    /** 已保存的本机 MAC 地址（大写）。空表示尚未获取。 */
    public String macAddress() {
        return properties.getProperty("macAddress", "");
    }

    public synchronized void setMacAddress(String mac) {
        // Null is stored as empty, which macAddress() treats as not yet obtained; Locale.ROOT
        // keeps upper-casing independent of the default locale.
        properties.setProperty("macAddress", mac == null ? "" : mac.toUpperCase(Locale.ROOT));
        save();
    }

    /**
     * 自动注册共享密钥：读系统属性 evlatra.auto-register-secret，
     * 为空时读环境变量 CLOUD_PRINT_AUTO_SECRET。
     */
    public String autoRegisterSecret() {
        String value = System.getProperty("evlatra.auto-register-secret");
        if (value == null || value.isBlank()) {
            value = System.getenv("CLOUD_PRINT_AUTO_SECRET");
        }
        // The value is trimmed whichever source supplied it, and an empty result means no secret
        // is set.
        return value == null ? "" : value.trim();
    }

    public synchronized void setConnection(String serverUrl, String agentId, String token) {
        // The slash is stripped before storing so that the stored value matches what serverUrl()
        // returns.
        properties.setProperty("serverUrl", stripTrailingSlash(serverUrl));
        properties.setProperty("agentId", agentId);
        properties.setProperty("agentToken", token);
        save();
    }

    public synchronized void setDeviceName(String name) {
        properties.setProperty("deviceName", name);
        save();
    }

    public boolean registered() {
        // Both credentials must be non-blank; clearCredentials() makes this false.
        return !agentId().isBlank() && !agentToken().isBlank();
    }

    /** 清除已保存的接入凭证（agentId 与 agentToken）。 */
    public synchronized void clearCredentials() {
        properties.remove("agentId");
        properties.remove("agentToken");
        save();
    }

    private boolean bool(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        // A blank or missing value uses the default; any other text except a case-insensitive
        // 'true' reads as false, so 'yes' gives false.
        return value == null || value.isBlank() ? defaultValue : Boolean.parseBoolean(value);
    }

    public boolean autostartEnabled() {
        // These feature switches stay on until they are explicitly saved as false.
        return bool("autostart.enabled", true);
    }

    public synchronized void setAutostartEnabled(boolean enabled) {
        properties.setProperty("autostart.enabled", String.valueOf(enabled));
        save();
    }

    public boolean keepAwakeEnabled() {
        return bool("keepAwake.enabled", true);
    }

    public synchronized void setKeepAwakeEnabled(boolean enabled) {
        properties.setProperty("keepAwake.enabled", String.valueOf(enabled));
        save();
    }

    public boolean autoUpdateEnabled() {
        return bool("autoUpdate.enabled", true);
    }

    public synchronized void setAutoUpdateEnabled(boolean enabled) {
        properties.setProperty("autoUpdate.enabled", String.valueOf(enabled));
        save();
    }

    /**
     * 任务文件目录。
     *
     * <p>取值优先级：
     * <ol>
     *   <li>配置里指定过的路径（jobs.dir）；</li>
     *   <li>安装目录旁的 {@code jobs} 文件夹——与 exe/jar 同级；</li>
     *   <li>无法定位安装目录时回退到 {@code ~\.cloud-print-agent\jobs}。</li>
     * </ol>
     */
    public Path jobsDirectory() {
        String configured = properties.getProperty("jobs.dir", "");
        if (!configured.isBlank()) {
            try {
                // Path.of rejects malformed strings with InvalidPathException, a RuntimeException,
                // which the catch below turns into the default.
                return Path.of(configured);
            } catch (RuntimeException ignored) {
                // 已保存的路径无效则回退到默认目录。
            }
        }
        return defaultJobsDirectory();
    }

    /** 安装目录旁的 jobs；定位不到安装目录时回退到用户家目录。 */
    private static Path defaultJobsDirectory() {
        // jpackage 启动器把程序的路径放在该属性里。
        String appPath = System.getProperty("jpackage.app-path");
        if (appPath != null && !appPath.isBlank()) {
            try {
                // Uses the launcher's own folder, so jobs sits beside the executable.
                Path parent = Path.of(appPath).toAbsolutePath().normalize().getParent();
                if (parent != null) {
                    return parent.resolve("jobs");
                }
            } catch (RuntimeException ignored) {
                // fall through
            }
        }
        // 回退：用类所在位置（类目录或 jar）。
        try {
            URL location = AgentConfig.class.getProtectionDomain().getCodeSource().getLocation();
            Path source = Path.of(location.toURI()).toAbsolutePath().normalize();
            // 代码位于 jar 时取其所在目录；位于类目录时其本身就是。
            Path base = Files.isDirectory(source) ? source : source.getParent();
            if (base != null) {
                return base.resolve("jobs");
            }
        } catch (Exception ignored) {
            // fall through
        }
        // Last resort, inside the same per-user folder as the properties file.
        return Path.of(System.getProperty("user.home"), ".cloud-print-agent", "jobs");
    }

    public synchronized void setJobsDirectory(Path path) {
        if (path == null) {
            throw new IllegalArgumentException("路径不能为空");
        }
        // Stored absolute and normalised, so later reads do not depend on the working directory.
        properties.setProperty("jobs.dir", path.toAbsolutePath().normalize().toString());
        save();
    }

    public Path storeFile() {
        // The database sits in the config directory, not the jobs directory.
        return directory.resolve("agent.db");
    }

    public String stripTrailingSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public PrintOptions optionsFor(String externalKey) {
        // The key is Base64url-encoded so any printer key, including '=', ':' or non-ASCII text,
        // makes a valid property key; for example, 'abc' becomes options.YWJj.
        String value = properties.getProperty("options." + encode(externalKey), "");
        if (value.isBlank()) {
            return PrintOptions.defaults();
        }
        try {
            // Expects the five fields in the order saveOptions writes them; a missing field or a
            // non-numeric copies value throws, and the defaults are returned instead.
            String[] parts = value.split("\\|");
            return new PrintOptions(Integer.parseInt(parts[0]), parts[1], Boolean.parseBoolean(parts[2]), parts[3], parts[4]);
        } catch (RuntimeException ignored) {
            return PrintOptions.defaults();
        }
    }

    public synchronized void saveOptions(String externalKey, PrintOptions options) {
        // The field order must match the parse order in optionsFor.
        String value = options.copies() + "|" + options.duplex() + "|" + options.color()
                + "|" + options.paperSize() + "|" + options.orientation();
        properties.setProperty("options." + encode(externalKey), value);
        save();
    }

    private String encode(String value) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
