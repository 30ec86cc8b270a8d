/*
 * String helpers: literal (not regular expression) replacement and accent removal.
 */
package com.selroto.utilx;

import java.text.Normalizer;

public class StringMgr {

    /** Replaces every occurrence of from by to; a null string stays null. */
    public static String ReplaceAll(String s, String from, String to) {
        if (s == null) {
            return null;
        }
        return s.replace(from, to);
    }

    /** Replaces the first occurrence of from by to; a null string stays null. */
    public static String ReplaceFirst(String s, String from, String to) {
        if (s == null) {
            return null;
        }
        int i = s.indexOf(from);
        if (i == -1) {
            return s;
        }
        return s.substring(0, i) + to + s.substring(i + from.length());
    }

    /** The text without its accents: "Hélène" gives "Helene"; a null string stays null. */
    public static String RemoveAccent(String s) {
        if (s == null) {
            return null;
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
