/*
 * Keeps the position and size of each window, by class name, in the user's preferences.
 */
package com.evsazo.client.util;

import java.awt.Rectangle;
import java.awt.Window;

public class WindowSettingMgr {

    private static String key(Window window) {
        return "WINDOW_" + window.getClass().getName();
    }

    public static void save(Window window) {
        if (!window.isShowing()) {
            return;
        }
        Rectangle r = window.getBounds();
        UserPreferencesManager.setPreference(key(window), r.x + "," + r.y + "," + r.width + "," + r.height);
    }

    /** Restores the stored bounds; the size becomes the preferred size so that a later pack keeps it. */
    public static void load(Window window) {
        String bounds = UserPreferencesManager.getPreference(key(window));
        if (bounds == null) {
            return;
        }
        try {
            String[] v = bounds.split(",");
            window.setLocation(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
            java.awt.Dimension size = new java.awt.Dimension(Integer.parseInt(v[2]), Integer.parseInt(v[3]));
            window.setPreferredSize(size);
            window.setSize(size);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
