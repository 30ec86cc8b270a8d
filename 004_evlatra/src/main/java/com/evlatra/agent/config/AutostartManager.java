/*
 * Registers the agent to start when the user logs in. On Windows this is a value under the current
 * user's Run key that points at the installed launcher; elsewhere it is a desktop entry in the
 * user's autostart folder that repeats the command line this process was started with.
 */
package com.evlatra.agent.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Holds only static methods; the private constructor prevents instances.
 */
public final class AutostartManager {

    /**
     * Used as the value name under the Run key.
     */
    private static final String NAME = "CloudPrintAgent";
    private static final String RUN_KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run";

    private AutostartManager() {
    }

    /** 启动时按当前程序位置重新登记自启（程序搬家后也能跟上）。 */
    public static void ensureRegistered() {
        // The result is dropped, so a failed registration goes unnoticed here.
        setEnabled(true);
    }

    /** 开启或关闭开机自启，成功返回 true。 */
    public static synchronized boolean setEnabled(boolean enabled) {
        // Synchronized so that an enable and a disable cannot interleave; any exception from the
        // registry tool or the file system becomes false.
        try {
            return windows() ? setWindows(enabled) : setDesktopEntry(enabled);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean windows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    private static boolean setWindows(boolean enabled) throws IOException, InterruptedException {
        if (!enabled) {
            // Reports true whatever reg returns, so disabling with no value present still
            // succeeds.
            run(List.of("reg", "delete", RUN_KEY, "/v", NAME, "/f"));
            return true;
        }
        // 只有安装版（jpackage 启动器）才有可登记的程序路径。
        String appPath = System.getProperty("jpackage.app-path", "");
        // A process that was not started from the packaged launcher has no such property and
        // cannot be registered.
        if (appPath.isBlank()) {
            return false;
        }
        // Quoting keeps a path with spaces as one command; only exit code 0 counts as success.
        return run(List.of("reg", "add", RUN_KEY, "/v", NAME, "/t", "REG_SZ", "/d", "\"" + appPath + "\"", "/f")) == 0;
    }

    private static boolean setDesktopEntry(boolean enabled) throws IOException {
        String configHome = System.getenv("XDG_CONFIG_HOME");
        // With XDG_CONFIG_HOME unset or blank the folder is ~/.config/autostart.
        Path dir = configHome == null || configHome.isBlank()
                ? Path.of(System.getProperty("user.home"), ".config", "autostart")
                : Path.of(configHome, "autostart");
        Path entry = dir.resolve("cloud-print-agent.desktop");
        if (!enabled) {
            Files.deleteIfExists(entry);
            return true;
        }
        List<String> command = new ArrayList<>();
        ProcessHandle.Info info = ProcessHandle.current().info();
        // Without a known executable no command line can be repeated.
        if (info.command().isEmpty()) {
            return false;
        }
        command.add(Path.of(info.command().get()).toAbsolutePath().toString());
        String[] args = info.arguments().orElse(new String[0]);
        for (int i = 0; i < args.length; i++) {
            // The jar or class path as this process has it, made absolute so the entry starts from any folder.
            boolean paths = i > 0 && List.of("-jar", "-cp", "-classpath", "--class-path").contains(args[i - 1]);
            command.add(paths ? Arrays.stream(args[i].split(File.pathSeparator))
                    .map(path -> Path.of(path).toAbsolutePath().toString())
                    .collect(Collectors.joining(File.pathSeparator)) : args[i]);
        }
        StringBuilder exec = new StringBuilder();
        for (String part : command) {
            if (exec.length() > 0) {
                exec.append(' ');
            }
            // Each part is double-quoted, escaping backslash, quote, backtick and dollar, so the
            // launcher reads it as one argument.
            exec.append('"').append(part.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("`", "\\`").replace("$", "\\$")).append('"');
        }
        Files.createDirectories(dir);
        // Doubling % comes after quoting, because a single % in Exec would be taken as a field
        // code.
        Files.writeString(entry, "[Desktop Entry]\nType=Application\nName=Cloud Print Agent\nExec="
                + exec.toString().replace("%", "%%") + "\nX-GNOME-Autostart-enabled=true\n", StandardCharsets.UTF_8);
        return true;
    }

    private static int run(List<String> command) throws IOException, InterruptedException {
        // Discarding output means a chatty tool cannot block on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // After 15 seconds the tool is killed and −1 returned, which the callers treat as failure.
        if (!process.waitFor(15, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            return -1;
        }
        return process.exitValue();
    }
}
