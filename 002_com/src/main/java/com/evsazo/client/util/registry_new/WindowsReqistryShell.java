/*
 * Reads a value of the Windows registry with the system's "reg query" command (Registry.queryValue).
 * Off Windows, and when the key or value is missing, it gives null.
 */
package com.evsazo.client.util.registry_new;

import com.selroto.utilx.http.Registry;

public class WindowsReqistryShell {

    public static String readRegistry(String location, String key) {
        try {
            return Registry.queryValue(location, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
