/*
 * The user's preferences (proxy, autostart, depot folder, stored passwords, options of the
 * windows), kept with java.util.prefs under the user's node of this package. Missing booleans read
 * false, missing numbers 0 and missing texts null.
 */
package com.evsazo.client.util;

import com.evsazo.client.parms.ClientParms;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UserPreferencesManager {

    /**
     * Passwords are stored under this prefix plus the login; for example, login user1 gives the
     * key PASSWORD_user1.
     */
    private static final String PASSWORD_PREFIX = "PASSWORD_";

    /**
     * This is the user node mapped from this class's package. Every getter and setter goes through
     * it, so all keys share one namespace.
     */
    private static Preferences prefs() {
        return Preferences.userNodeForPackage(UserPreferencesManager.class);
    }

    public static String getPreference(String key) {
        // null is the default, so a missing key reads as null.
        return prefs().get(key, null);
    }

    public static void setPreference(String key, String value) {
        // A null value removes the key, which then reads back as null.
        if (value == null) {
            prefs().remove(key);
        } else {
            prefs().put(key, value);
        }
        // Each write is flushed at once. A flush failure is only printed, so the caller is not
        // told.
        flush();
    }

    public static void setPreference(String key, boolean value) {
        // Stored as the text true or false, which getBooleanPreference parses back.
        setPreference(key, "" + value);
    }

    public static void setPreference(String key, int value) {
        setPreference(key, "" + value);
    }

    public static boolean getBooleanPreference(String key) {
        // Boolean.parseBoolean gives false for null and for any text other than true, ignoring
        // case.
        return Boolean.parseBoolean(getPreference(key));
    }

    public static int getIntegerPreference(String key) {
        try {
            // A missing key passes null to parseInt, which throws NumberFormatException and reads
            // as 0; any non-numeric text also reads as 0.
            return Integer.parseInt(getPreference(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Each proxy setting is a separate key, and nothing here checks that the address, port and
     * credentials are set together.
     */
    public static boolean getUseSystemProxies() { return getBooleanPreference("USE_PROXY"); }
    public static void setUseSystemProxies(boolean use) { setPreference("USE_PROXY", use); }
    public static String getProxyAddress() { return getPreference("PROXY_ADDRESS"); }
    public static void setProxyAddress(String address) { setPreference("PROXY_ADDRESS", address); }
    public static int getProxyPort() { return getIntegerPreference("PROXY_PORT"); }
    public static void setProxyPort(int port) { setPreference("PROXY_PORT", port); }
    public static boolean getUseProxyAuth() { return getBooleanPreference("USE_PROXY_AUTH"); }
    public static void setUseProxyAuth(boolean use) { setPreference("USE_PROXY_AUTH", use); }
    public static String getProxyUsername() { return getPreference("PROXY_USERNAME"); }
    public static void setProxyUsername(String username) { setPreference("PROXY_USERNAME", username); }
    public static String getProxyPassword() { return getPreference("PROXY_PASSWORD"); }
    public static void setProxyPassword(String password) { setPreference("PROXY_PASSWORD", password); }

    public static boolean getAutostart() { return getBooleanPreference("AUTOSTART"); }
    public static void setAutostart(boolean autostart) { setPreference("AUTOSTART", autostart); }
    public static boolean getExternPublipostage() { return getBooleanPreference("EXTERN_PUBLIPOSTAGE"); }
    public static void setExternPublipostage(boolean extern) { setPreference("EXTERN_PUBLIPOSTAGE", extern); }
    public static int getPagesPerFile() { return getIntegerPreference("PAGES_PER_FILE"); }
    public static void setPagesPerFile(int pagesPerFile) { setPreference("PAGES_PER_FILE", pagesPerFile); }

    /** The folder where letters wait to be sent; by default "depot" in the user's folder, created when missing. */
    public static String getDepotDir() {
        String depotDir = getPreference("DEPOT_DIR");
        // The default is not saved: while the key is unset, each call rebuilds the path and calls
        // mkdirs again, which does nothing once the folder exists. A stored folder is returned
        // without checking that it exists.
        if (depotDir == null) {
            depotDir = ClientParms.getUserEvsaZoDirectory() + File.separator + "depot";
            new File(depotDir).mkdirs();
        }
        return depotDir;
    }

    public static void setDepotDir(String depotDir) { setPreference("DEPOT_DIR", depotDir); }

    /** The password stored for this login, or null. */
    public static String getPassword(String login) { return getPreference(PASSWORD_PREFIX + login); }
    public static void setPassword(String login, String password) { setPreference(PASSWORD_PREFIX + login, password); }
    /**
     * The cast selects the String overload, whose null branch removes the stored password.
     */
    public static void removePassword(String login) { setPreference(PASSWORD_PREFIX + login, (String) null); }

    /**
     * Writes the node's pending changes to its backing store.
     */
    private static void flush() {
        try {
            prefs().flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }
}
