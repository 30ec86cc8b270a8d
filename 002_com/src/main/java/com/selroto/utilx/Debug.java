/*
 * Debug switches: a class prints its debug lines when the system property "debug" is set, or
 * "debug." followed by its simple class name (e.g. -Ddebug.StatementHttp).
 */
package com.selroto.utilx;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Debug {

    public static boolean isSet(Object o) {
        return System.getProperty("debug") != null
            || System.getProperty("debug." + o.getClass().getSimpleName()) != null;
    }

    /** The stack trace of a throwable, as printStackTrace would write it. */
    public static String GetStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
