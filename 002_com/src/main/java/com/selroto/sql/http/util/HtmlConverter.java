/*
 * Writes text with the HTML entities of & < > " so that it passes as a request value, and reads it back.
 */
package com.selroto.sql.http.util;

public class HtmlConverter {

    public static String toHtml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String fromHtml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }
}
