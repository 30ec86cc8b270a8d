/*
 * Reports which Office families (word, excel, ppt) this Windows machine can automate. The answer
 * comes either from the agent.office.override property or from registry lookups of each family's
 * ProgIDs. detect hands out a shared cached map and reruns doDetect under the class lock once the
 * cache is older than the refresh interval. doDetect starts one reg query process per ProgID until
 * that family has a hit, so a cold detect can start several processes.
 */
package com.evlatra.agent.print;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本机 Office 自动化能力探测。
 *
 * <p>按注册表 ProgID 判断 Word/Excel/PPT 各家族是否可用，微软 Office 与 WPS 任一命中即可。</p>
 *
 * <p>可用 JVM 属性 {@code agent.office.override} 强制指定，值为逗号分隔的
 * {@code word,excel,ppt}，或 {@code none}。</p>
 */
public final class OfficeSupport {

    private static final Logger log = LoggerFactory.getLogger(OfficeSupport.class);

    /** 各家 Word/Excel/PPT 的 ProgID（微软 Office 与 WPS 任一命中即该家族可用） */
    private static final Map<String, String[]> FAMILIES = new LinkedHashMap<>();

    static {
        FAMILIES.put("word", new String[]{"Word.Application", "KWPS.Application"});
        FAMILIES.put("excel", new String[]{"Excel.Application", "ET.Application",
                "KET.Application"});
        FAMILIES.put("ppt", new String[]{"PowerPoint.Application", "WPP.Application",
                "KWPP.Application"});
    }

    private static volatile Map<String, Boolean> cached;
    private static volatile long detectedAt;
    /**
     * 300,000 ms; the cache is rebuilt only on a detect call made after this much time has passed.
     */
    private static final long REFRESH_MILLIS = 5 * 60 * 1000;

    private OfficeSupport() {
    }

    /** 探测结果：word/excel/ppt 各自是否可用，结果缓存 5 分钟 */
    public static Map<String, Boolean> detect() {
        Map<String, Boolean> result = cached;
        if (result == null || System.currentTimeMillis() - detectedAt > REFRESH_MILLIS) {
            synchronized (OfficeSupport.class) {
                // Rechecked under the lock so threads that raced past the first check do not each
                // rerun detection.
                if (cached == null || System.currentTimeMillis() - detectedAt > REFRESH_MILLIS) {
                    cached = doDetect();
                    detectedAt = System.currentTimeMillis();
                }
                result = cached;
            }
        }
        return result;
    }

    private static Map<String, Boolean> doDetect() {
        String override = System.getProperty("agent.office.override", "").trim();
        Map<String, Boolean> result = new LinkedHashMap<>();
        // A non-empty override skips the registry entirely; e.g. "word, PPT" gives {word=true,
        // excel=false, ppt=true}, "none" gives all false, and unknown names are ignored.
        if (!override.isEmpty()) {
            for (String family : FAMILIES.keySet()) {
                result.put(family, !"none".equalsIgnoreCase(override)
                        && Arrays.stream(override.split(","))
                        .anyMatch(f -> f.trim().equalsIgnoreCase(family)));
            }
            log.info("Office 能力使用覆盖配置 agent.office.override={} → {}", override, result);
            return result;
        }
        for (Map.Entry<String, String[]> family : FAMILIES.entrySet()) {
            boolean supported = false;
            // ProgIDs are tried in order and the loop stops at the first hit, so a family costs
            // between one reg call and one per listed ProgID.
            for (String progId : family.getValue()) {
                if (progIdExists(progId)) {
                    supported = true;
                    break;
                }
            }
            result.put(family.getKey(), supported);
        }
        log.info("Office 能力探测结果: {}", result);
        return result;
    }

    /** 用 reg query 查询 HKCR 下是否注册了该 ProgID */
    private static boolean progIdExists(String progId) {
        try {
            // Output is discarded so nothing has to drain it; reg query exits with 0 only when the
            // key exists.
            Process process = new ProcessBuilder("reg", "query", "HKCR\\" + progId)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // If the 10-second wait runs out, waitFor returns false and exitValue is never called.
            return process.waitFor(10, TimeUnit.SECONDS) && process.exitValue() == 0;
        } catch (Exception e) {
            // Any failure, such as reg not being startable, counts as the ProgID not existing.
            return false;
        }
    }
}
