/*
 * A JDBC connection whose statements run on the server over HTTP (StatementHttp). It gives the
 * host, proxy and SQL servlet to HttpTransferOne and keeps the login and token the statements
 * send. Prepared statements put their parameters into the SQL text (strings quoted) and run it
 * as a plain statement. Transactions are the server's: commit and auto-commit calls do nothing.
 */
package com.selroto.sql.http;

import com.selroto.sql.wrap.AbstractConnection;
import com.selroto.sql.wrap.AbstractPreparedStatement;
import com.selroto.utilx.http.HttpProxyParameters;
import com.selroto.utilx.http.HttpTransferOne;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Any Connection call not overridden here goes to the wrapped connection. The implicit no-argument
 * super constructor leaves that connection null, so any further call that callers need must be
 * overridden in this class.
 */
public class ConnectionHttp extends AbstractConnection {

    private final String login;
    /**
     * May be null: the constructor checks only the host and the login.
     */
    private final String authenticationToken;

    public ConnectionHttp(String host, String servlet, String login, String authenticationToken,
                          HttpProxyParameters httpProxyParameters) throws SQLException {
        // The check runs before any field is set or HttpTransferOne is called, so a missing host
        // or login leaves the transfer settings as they were.
        if (host == null || login == null) {
            throw new SQLException("No host or no login: log in first");
        }
        this.login = login;
        this.authenticationToken = authenticationToken;
        // HttpTransferOne is set through static calls, so the host, proxy and servlet are not held
        // per connection; this object keeps no copy of them.
        HttpTransferOne.setHostAndProxy(host, httpProxyParameters);
        HttpTransferOne.setDefaultServerProgram(servlet);
    }

    public String getLogin() {
        return login;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    @Override
    public Statement createStatement() throws SQLException {
        // Each call makes a new StatementHttp bound to this connection. Nothing here pools or
        // tracks the statements.
        return new StatementHttp(this);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // The SQL is split into parts at once, the setters fill the placeholders, and the full
        // text is built only when the statement runs.
        return new PreparedStatementHttp(new StatementHttp(this), sql);
    }

    /**
     * The flag is dropped, and getAutoCommit below reports true whatever value was passed.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return true;
    }

    @Override
    public void commit() throws SQLException {
    }

    /**
     * Nothing is released, and isClosed stays false after close, so a closed ConnectionHttp can
     * still create statements.
     */
    @Override
    public void close() throws SQLException {
    }

    @Override
    public boolean isClosed() throws SQLException {
        return false;
    }

    /** A prepared statement that writes its parameters into the SQL text. */
    private static class PreparedStatementHttp extends AbstractPreparedStatement {

        private final StatementHttp statementHttp;
        private final List<String> parts = new ArrayList<String>();
        private final String[] values;

        /**
         * The quote state flips on every apostrophe, so a doubled '' inside a literal flips it
         * twice and leaves it unchanged. Example: SELECT * FROM t WHERE a = ? AND b = '?' gives
         * the parts "SELECT * FROM t WHERE a = " and " AND b = '?'", so there is one parameter.
         */
        PreparedStatementHttp(StatementHttp statementHttp, String sql) {
            this.statementHttp = statementHttp;
            // split at each ? outside a quoted literal
            StringBuilder part = new StringBuilder();
            boolean quoted = false;
            for (char c : sql.toCharArray()) {
                if (c == '\'') {
                    quoted = !quoted;
                }
                if (c == '?' && !quoted) {
                    parts.add(part.toString());
                    part.setLength(0);
                } else {
                    part.append(c);
                }
            }
            parts.add(part.toString());
            // There is one slot per placeholder, since n parts always leave n - 1 gaps. SQL
            // without any ? gives a single part and an empty values array.
            values = new String[parts.size() - 1];
        }

        /**
         * parameterIndex is one-based, as in JDBC. A setter may be called again for the same
         * index, and the last literal wins.
         */
        private void set(int parameterIndex, String literal) throws SQLException {
            if (parameterIndex < 1 || parameterIndex > values.length) {
                throw new SQLException("No parameter " + parameterIndex);
            }
            values[parameterIndex - 1] = literal;
        }

        /**
         * Doubling each apostrophe keeps the value inside one SQL literal, so O'Neil becomes
         * 'O''Neil'. A null string becomes the bare keyword NULL, without quotes.
         */
        private static String quote(String s) {
            return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
        }

        /**
         * Parts and literals alternate: parts p0 p1 p2 with values v0 v1 give p0 v0 p1 v1 p2. A
         * slot that was never set is still null and stops the run. A parameter set to SQL NULL
         * holds the text NULL, so it passes. Values are not cleared after a run, so the statement
         * can run again.
         */
        private String sql() throws SQLException {
            StringBuilder sb = new StringBuilder(parts.get(0));
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    throw new SQLException("No value for parameter " + (i + 1));
                }
                sb.append(values[i]).append(parts.get(i + 1));
            }
            return sb.toString();
        }

        @Override
        public void setString(int parameterIndex, String x) throws SQLException {
            set(parameterIndex, quote(x));
        }

        @Override
        public void setInt(int parameterIndex, int x) throws SQLException {
            set(parameterIndex, Integer.toString(x));
        }

        @Override
        public void setLong(int parameterIndex, long x) throws SQLException {
            set(parameterIndex, Long.toString(x));
        }

        /**
         * Double.toString can give exponent forms such as 1.0E10, and these go into the SQL
         * unquoted.
         */
        @Override
        public void setDouble(int parameterIndex, double x) throws SQLException {
            set(parameterIndex, Double.toString(x));
        }

        /**
         * Written unquoted, as true or false.
         */
        @Override
        public void setBoolean(int parameterIndex, boolean x) throws SQLException {
            set(parameterIndex, Boolean.toString(x));
        }

        /**
         * Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff, which is sent as a
         * quoted literal.
         */
        @Override
        public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
            set(parameterIndex, x == null ? "NULL" : quote(x.toString()));
        }

        @Override
        public void setNull(int parameterIndex, int sqlType) throws SQLException {
            set(parameterIndex, "NULL");
        }

        @Override
        public ResultSet executeQuery() throws SQLException {
            // Both executes use the one StatementHttp built in prepareStatement, with the text
            // assembled by sql().
            return statementHttp.executeQuery(sql());
        }

        @Override
        public int executeUpdate() throws SQLException {
            return statementHttp.executeUpdate(sql());
        }

        @Override
        public void close() throws SQLException {
        }
    }
}
