/*
 * Stand-in (stubs/002-dbconnectionbroker) for the outside JDBC connection pool
 * com.javaexchange.dbConnectionBroker.DbConnectionBroker, which no registry serves.
 * A small working pool: it opens connections through DriverManager up to a maximum,
 * hands out free ones first and takes them back.
 */
package com.javaexchange.dbConnectionBroker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbConnectionBroker {

    private final String url;
    private final String login;
    private final String password;
    private final int maxConns;
    private final List<Connection> free = new ArrayList<>();
    private final List<Connection> used = new ArrayList<>();

    public DbConnectionBroker(String driver, String url, String login, String password, int maxConns)
            throws ClassNotFoundException {
        Class.forName(driver);
        this.url = url;
        this.login = login;
        this.password = password;
        this.maxConns = maxConns;
    }

    /** A free connection of the pool, or a new one while fewer than the maximum are in use. */
    public synchronized Connection getConnection() throws SQLException {
        while (!free.isEmpty()) {
            Connection c = free.remove(free.size() - 1);
            if (!c.isClosed()) {
                used.add(c);
                return c;
            }
        }
        if (used.size() >= maxConns) {
            throw new SQLException("DbConnectionBroker: all " + maxConns + " connections are in use");
        }
        Connection c = DriverManager.getConnection(url, login, password);
        used.add(c);
        return c;
    }

    public synchronized void freeConnection(Connection connection) {
        if (used.remove(connection)) {
            free.add(connection);
        }
    }

    public synchronized int getUseCount() {
        return used.size();
    }
}
