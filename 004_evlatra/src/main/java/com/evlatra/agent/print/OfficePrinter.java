/*
 * Prints Word, Excel and PowerPoint files by running a packaged PowerShell script through
 * powershell.exe instead of using Java printing. print first calls extractScript to make sure the
 * script is on disk. It then passes the file, printer and options as named script arguments, reads
 * the combined output and waits up to the timeout. A job counts as printed only when the exit code
 * is 0 and the output contains the PRINT_OK marker; otherwise lastMeaningfulLine picks the reason
 * out of the output. The extracted script path is held JVM-wide in one volatile field, so later
 * calls reuse the same copy.
 */
package com.evlatra.agent.print;

import com.evlatra.common.model.PrintOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过本机 Office（PowerShell 脚本）打印 Office 文档。
 *
 * <p>脚本 print-office.ps1 随 agent 打包，首次使用时解压到用户目录再调用；
 * 失败时只透传脚本输出中的错误原因。</p>
 */
public final class OfficePrinter {

    private static final Logger log = LoggerFactory.getLogger(OfficePrinter.class);

    /**
     * Entries have no dot and are lower case; isOfficeDocument lowercases its input first, so
     * "DOCX" matches while null, "" and "rtf" do not.
     */
    private static final Set<String> OFFICE_EXTENSIONS =
            Set.of("doc", "docx", "xls", "xlsx", "ppt", "pptx");

    /** 脚本最长等待时间（秒），超时即强制结束，不无限等待 */
    private static final long TIMEOUT_SECONDS = 600;

    /**
     * Assigned only inside the class lock in extractScript; volatile lets the unlocked fast path
     * see the finished value.
     */
    private static volatile Path scriptPath;

    private OfficePrinter() {
    }

    public static boolean isOfficeDocument(String extension) {
        return extension != null && OFFICE_EXTENSIONS.contains(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * 同步打印一份 Office 文档，阻塞直到脚本退出。
     *
     * @param file 本地文档文件
     * @param printerName 真实打印机名
     * @param options 打印选项，为 null 时使用默认选项
     * @throws IOException Office 打印失败（超时/脚本缺失/脚本报错等），消息即脚本给出的原因
     */
    public static void print(Path file, String printerName, PrintOptions options)
            throws IOException, InterruptedException {
        Path script = extractScript();
        // Copies is floored at 1, so copies() of 0 or -2 sends "-Copies 1"; null options also mean
        // one copy.
        int copies = options == null ? 1 : Math.max(1, options.copies());
        // The other script arguments read from opts, which falls back to PrintOptions.defaults()
        // when no options were given.
        PrintOptions opts = options == null ? PrintOptions.defaults() : options;

        // Stderr is merged into stdout so PowerShell error text ends up in the same output that
        // lastMeaningfulLine scans; color is passed as "true" or "false".
        Process process = new ProcessBuilder(
                "powershell.exe", "-NoProfile", "-ExecutionPolicy", "Bypass",
                "-File", script.toString(),
                "-Path", file.toAbsolutePath().toString(),
                "-Printer", printerName,
                "-Copies", String.valueOf(copies),
                "-Duplex", opts.duplex(),
                "-Color", String.valueOf(opts.color()),
                "-Paper", opts.paperSize(),
                "-Orientation", opts.orientation())
                .redirectErrorStream(true)
                .start();

        String output;
        boolean finished;
        try (InputStream in = process.getInputStream()) {
            CompletableFuture<byte[]> raw = CompletableFuture.supplyAsync(() -> {
                try {
                    return in.readAllBytes();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            finished = process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!finished) {
                process.destroyForcibly();
            }
            // 优先按 UTF-8 解码，出现替换符时改试 GBK，取替换符少的那个
            output = finished ? decodeOutput(raw.join()) : "";
        }
        if (!finished) {
            // The process is killed before throwing, so no powershell instance keeps running after
            // the timeout.
            process.destroyForcibly();
            throw new IOException("Office 打印超时（10 分钟）：文档过大或 Office 弹出了需要确认的窗口");
        }
        // A zero exit code alone is not enough: output without PRINT_OK still fails.
        if (process.exitValue() != 0 || !output.contains("PRINT_OK")) {
            throw new IOException("Office 打印失败：" + lastMeaningfulLine(output));
        }
        log.info("Office 文档打印完成: {} ({})", file.getFileName(), output.trim());
    }

    private static String decodeOutput(byte[] raw) {
        String utf8 = new String(raw, StandardCharsets.UTF_8);
        if (utf8.indexOf('\uFFFD') < 0) {
            return utf8;
        }
        String gbk = new String(raw, Charset.forName("GBK"));
        // Ties keep UTF-8; e.g. 4 replacement characters under UTF-8 and 0 under GBK returns the
        // GBK text.
        return countReplacement(gbk) < countReplacement(utf8) ? gbk : utf8;
    }

    /**
     * Counts U+FFFD, the character both decoders substitute for bytes they cannot decode.
     */
    private static int countReplacement(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\uFFFD') n++;
        }
        return n;
    }

    private static String lastMeaningfulLine(String output) {
        if (output == null) return "未知错误";
        // 取第一条非空、非 PowerShell 堆栈样板（+ 开头）、非 PRINT_OK 的行
        for (String line : output.split("\\R")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()
                    || trimmed.startsWith("+")
                    || "PRINT_OK".equals(trimmed)) {
                continue;
            }
            // 形如 "C:\...\print-office.ps1 : 原因" 的行只保留冒号后的原因
            int colon = trimmed.indexOf(" : ");
            // Only lines starting with "C:\" lose their prefix, e.g. "C:\x\print-office.ps1 :
            // Printer not found" becomes "Printer not found"; the result is cut to 200 characters.
            String message = (colon >= 0 && trimmed.startsWith("C:\\"))
                    ? trimmed.substring(colon + 3) : trimmed;
            return message.length() > 200 ? message.substring(0, 200) : message;
        }
        return "未知错误";
    }

    /** 把脚本解压到用户目录供 powershell 调用，已存在且可用则复用 */
    private static Path extractScript() throws IOException {
        Path cached = scriptPath;
        // The file is checked again on every call, so a script deleted from disk is extracted
        // anew.
        if (cached != null && Files.isRegularFile(cached)) {
            return cached;
        }
        synchronized (OfficePrinter.class) {
            // Rechecked under the lock so concurrent first callers copy the resource only once.
            if (scriptPath != null && Files.isRegularFile(scriptPath)) {
                return scriptPath;
            }
            Path target = Path.of(System.getProperty("user.home"),
                    ".cloud-print-agent", "print-office.ps1");
            Files.createDirectories(target.getParent());
            try (InputStream in = OfficePrinter.class.getResourceAsStream("/print-office.ps1")) {
                if (in == null) {
                    throw new IOException("agent 包内缺少 print-office.ps1 资源");
                }
                // The first extraction in each JVM overwrites whatever file is already at the
                // target, so the script on disk matches the packaged resource.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
            scriptPath = target;
            return target;
        }
    }
}
