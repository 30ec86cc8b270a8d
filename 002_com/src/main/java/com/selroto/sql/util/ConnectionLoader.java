/*
 * Opens a JDBC connection from a connectionbroker.ini file, a properties file with the keys
 * driver, url, login, password (and maxConnections, read by ConnectionBroker).
 */
package com.selroto.sql.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionLoader {

    private final Properties properties = new Properties();

    public ConnectionLoader(File connectionBrokerIni) throws IOException {
        try (InputStream in = new FileInputStream(connectionBrokerIni)) {
            properties.load(in);
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public Connection getConnection() throws ClassNotFoundException, SQLException {
        Class.forName(properties.getProperty("driver"));
        return DriverManager.getConnection(properties.getProperty("url"),
            properties.getProperty("login"), properties.getProperty("password"));
    }
}
