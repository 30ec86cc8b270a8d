/*
 * Windows registry values of the current user and the state of a Windows printer, read and
 * written with Windows' own reg.exe and PowerShell. There is no registry off Windows: reads give
 * null (no value), writes do nothing, and no printer is queued or busy.
 */
package com.selroto.utilx.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdesktop.swingx.util.OS;

public class Registry {

    private static final String HKCU = "HKCU\\";

    /** The output of a Windows command, or an exception when it fails. */
    private static String run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException(Arrays.toString(command) + ": " + out.trim());
        }
        return out;
    }

    public String getCurrentUserKeyValue(String key, String name) throws Exception {
        return queryValue(HKCU + key, name);
    }

    /** The value that "reg query" gives for the full key (its root included), or null. */
    public static String queryValue(String key, String name) throws InterruptedException {
        if (!OS.isWindows()) {
            return null;
        }
        String out;
        try {
            out = run("reg", "query", key, "/v", name);
        } catch (IOException e) {
            return null; // no such key or value
        }
        for (String line : out.split("\r?\n")) {
            String[] parts = line.trim().split("\\s+REG_\\w+\\s*", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return parts[1];
            }
        }
        return null;
    }

    public void setCurrentUserKeyValue(String key, String name, String value) throws Exception {
        if (OS.isWindows()) {
            run("reg", "add", HKCU + key, "/v", name, "/t", "REG_SZ", "/d", value, "/f");
        }
    }

    public void setCurrentUserKeyValueDword(String key, String name, long value) throws Exception {
        if (OS.isWindows()) {
            run("reg", "add", HKCU + key, "/v", name, "/t", "REG_DWORD", "/d", Long.toString(value), "/f");
        }
    }

    /** Sets the printer to keep its jobs queued until they are spooled; true when done. */
    public boolean setPrinterAttributeQueued(String printerName) throws NoSuchMethodException, Exception {
        if (!OS.isWindows()) {
            return false;
        }
        run("rundll32", "printui.dll,PrintUIEntry", "/Xs", "/n", printerName, "attributes", "+queued");
        return true;
    }

    /** True while the printer has jobs in its queue. */
    public boolean arePrinterJobsInProgress(String printerName) throws NoSuchMethodException, Exception {
        if (!OS.isWindows()) {
            return false;
        }
        String out = run(powerShell("(Get-PrintJob -PrinterName '" + printerName.replace("'", "''") + "' | Measure-Object).Count"));
        return Integer.parseInt(out.trim()) > 0;
    }

    private static String[] powerShell(String script) {
        List<String> command = new ArrayList<String>(Arrays.asList("powershell", "-NoProfile", "-Command", script));
        return command.toArray(new String[0]);
    }
}
