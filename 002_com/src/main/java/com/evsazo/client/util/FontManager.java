/*
 * On Mac OS X the default fonts are larger than the windows were drawn for: they are made smaller.
 */
package com.evsazo.client.util;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;

import org.apache.commons.lang.SystemUtils;

public class FontManager {

    public static void reduceForMacOsX() {
        if (!SystemUtils.IS_OS_MAC_OSX) {
            return;
        }
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof Font) {
                Font font = (Font) value;
                UIManager.put(key, font.deriveFont(font.getSize2D() - 2));
            }
        }
    }
}
