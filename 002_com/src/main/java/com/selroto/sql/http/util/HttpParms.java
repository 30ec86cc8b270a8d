/*
 * The names of the request parameters of SQL over HTTP.
 */
package com.selroto.sql.http.util;

public class HttpParms {

    public static final String ACTION = "action";
    public static final String LOGIN = "login";
    public static final String TOKEN = "token";
    public static final String STRING = "string";
}
