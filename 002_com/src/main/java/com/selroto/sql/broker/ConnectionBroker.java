/*
 * The connection pools of the server, by name. A server registers its pool at start with
 * Init(connectionbroker.ini); until then GetDriver() is null, which tells the batch programs
 * that they run alone and open their own connection.
 */
package com.selroto.sql.broker;

import com.javaexchange.dbConnectionBroker.DbConnectionBroker;
import com.selroto.sql.util.ConnectionLoader;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionBroker {

    private static String driver = null;
    private static final Map<String, DbConnectionBroker> brokers = new LinkedHashMap<String, DbConnectionBroker>();

    /** Registers the pool described by the ini file under the given name. */
    public static synchronized void Init(String name, File connectionBrokerIni) throws Exception {
        ConnectionLoader loader = new ConnectionLoader(connectionBrokerIni);
        String maxConnections = loader.getProperty("maxConnections");
        brokers.put(name, new DbConnectionBroker(loader.getProperty("driver"), loader.getProperty("url"),
            loader.getProperty("login"), loader.getProperty("password"),
            maxConnections == null ? 10 : Integer.parseInt(maxConnections.trim())));
        driver = loader.getProperty("driver");
    }

    /** The JDBC driver of the registered pools, or null when none is registered. */
    public static synchronized String GetDriver() {
        return driver;
    }

    public static synchronized String[] GetBrokersList() {
        return brokers.keySet().toArray(new String[0]);
    }

    public static synchronized DbConnectionBroker GetBroker(String name) {
        return brokers.get(name);
    }
}
