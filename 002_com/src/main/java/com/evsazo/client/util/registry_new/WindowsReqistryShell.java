/*
 * Reads a value of the Windows registry with the system's "reg query" command. Off Windows, and
 * when the key or value is missing, it gives null.
 */
package com.evsazo.client.util.registry_new;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.lang.SystemUtils;

public class WindowsReqistryShell {

    public static String readRegistry(String location, String key) {
        if (!SystemUtils.IS_OS_WINDOWS) {
            return null;
        }
        try {
            Process process = new ProcessBuilder("reg", "query", location, "/v", key).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            process.waitFor();
            // A value line reads: "    CurVer    REG_SZ    Word.Application.16"
            for (String line : out.toString().split("\r?\n")) {
                String[] parts = line.trim().split("\\s{2,}|\t");
                if (parts.length >= 3 && parts[0].equalsIgnoreCase(key) && parts[1].startsWith("REG_")) {
                    return parts[2];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
