/*
 * File constants of the HTTP helpers.
 */
package com.selroto.utilx.http;

public class FileUtil {

    public static final String CR_LF = "\r\n";
}
