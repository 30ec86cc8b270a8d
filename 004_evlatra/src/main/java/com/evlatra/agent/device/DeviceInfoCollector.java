/*
 * Gathers what the agent reports about this machine: the MAC and IPv4 address of the active
 * network adapter, the host name, the operating system and the Wi-Fi network name. Everything comes
 * from the JDK or from the operating system's own tools; a value that cannot be found is null.
 */
package com.evlatra.agent.device;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * collect is the only public entry point and keeps no state between calls.
 */
public class DeviceInfoCollector {

    /** 一次采集的结果；wanIp 只有服务端能看到，本机给不出时为 null。 */
    public record DeviceInfo(String macAddress, String hostname, String localIp, String wanIp,
                             String osName, String osVersion, String osArch, String wifiSsid) {
    }

    /**
     * 采集本机信息。已缓存的 MAC 所在网卡仍在线时沿用它，否则取第一块在线、非回环、带 IPv4 地址
     * 的物理网卡。
     */
    public DeviceInfo collect(String cachedMac) {
        NetworkInterface adapter = null;
        // The cached MAC matches case-insensitively; without a match the first candidate in
        // enumeration order is used, and with none the MAC and IP are null.
        List<NetworkInterface> candidates = candidates();
        for (NetworkInterface candidate : candidates) {
            if (cachedMac != null && !cachedMac.isBlank() && cachedMac.equalsIgnoreCase(mac(candidate))) {
                adapter = candidate;
                break;
            }
        }
        if (adapter == null && !candidates.isEmpty()) {
            adapter = candidates.get(0);
        }
        String mac = adapter == null ? null : mac(adapter);
        String localIp = adapter == null ? null : ipv4(adapter);
        // wanIp is always null here.
        return new DeviceInfo(mac, hostname(), localIp, null,
                System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch"),
                wifiSsid());
    }

    private static List<NetworkInterface> candidates() {
        List<NetworkInterface> result = new ArrayList<>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only adapters with a six-byte hardware address and at least one IPv4 address
                // qualify, so the MAC and IP always come from the same adapter.
                if (nif.isUp() && !nif.isLoopback() && !nif.isVirtual()
                        && nif.getHardwareAddress() != null && nif.getHardwareAddress().length == 6
                        && ipv4(nif) != null) {
                    result.add(nif);
                }
            }
        } catch (IOException ignored) {
            // 无法列出网卡时不报 MAC 与 IP。
        }
        return result;
    }

    private static String mac(NetworkInterface nif) {
        try {
            byte[] address = nif.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            for (byte b : address) {
                if (text.length() > 0) {
                    text.append(':');
                }
                // Masking stops sign extension: byte −85 becomes 171 and prints AB instead of
                // FFFFFFAB.
                text.append(String.format(Locale.ROOT, "%02X", b & 0xff));
            }
            return text.toString();
        } catch (IOException e) {
            return null;
        }
    }

    private static String ipv4(NetworkInterface nif) {
        // Returns the first IPv4 address in enumeration order and ignores the rest.
        for (InetAddress address : Collections.list(nif.getInetAddresses())) {
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        return null;
    }

    private static String hostname() {
        // The COMPUTERNAME variable comes first, then the resolver, then HOSTNAME if the lookup
        // throws; a blank result becomes null.
        String name = System.getenv("COMPUTERNAME");
        if (name == null || name.isBlank()) {
            try {
                name = InetAddress.getLocalHost().getHostName();
            } catch (IOException e) {
                name = System.getenv("HOSTNAME");
            }
        }
        return name == null || name.isBlank() ? null : name;
    }

    /** Windows 读 netsh 的当前连接；其他系统读 iwgetid。没有无线连接时为 null。 */
    private static String wifiSsid() {
        boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
        // netsh writes in the system code page; iwgetid prints the SSID's bytes, UTF-8 by custom.
        String output = windows
                ? run(List.of("netsh", "wlan", "show", "interfaces"), nativeCharset())
                : run(List.of("iwgetid", "-r"), StandardCharsets.UTF_8);
        if (output == null) {
            return null;
        }
        if (!windows) {
            return output.isBlank() ? null : output.trim();
        }
        // The pattern must match from the start of the trimmed line, so a BSSID line is skipped;
        // splitting at the first colon keeps colons inside the network name.
        for (String line : output.split("\\R")) {
            String trimmed = line.trim();
            if (trimmed.matches("SSID\\s*:.*")) {
                String value = trimmed.substring(trimmed.indexOf(':') + 1).trim();
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    private static Charset nativeCharset() {
        String encoding = System.getProperty("native.encoding");
        // Falls back to the default charset when the runtime does not set native.encoding.
        return encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
    }

    private static String run(List<String> command, Charset charset) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Output is read to its end before waiting, so the process cannot stall on a full
            // pipe; the 5-second limit counts only from then.
            String output = new String(process.getInputStream().readAllBytes(), charset);
            // A timeout or a non-zero exit code makes the result null, just as a failure to start
            // does.
            if (!process.waitFor(5, TimeUnit.SECONDS) || process.exitValue() != 0) {
                return null;
            }
            return output;
        } catch (Exception e) {
            return null;
        }
    }
}
