/*
 * Runs SQL statements by sending them over HTTP to a server instead of a local database driver.
 * executeQuery and executeUpdate both trim the SQL and pass it to the private sender. The sender
 * posts an action name, the login, the token and the HTML-converted SQL through an
 * HttpTransferOne. It turns transport failures, a failed send or a login rejection into
 * SQLException, recording a code in errorMgr first. Query replies are parsed into a ResultSetHttp,
 * and update replies must parse as an integer.
 */
package com.selroto.sql.http;

import com.selroto.sql.http.util.HtmlConverter;
import com.selroto.sql.http.util.HttpParms;
import com.selroto.sql.wrap.AbstractStatement;
import com.selroto.utilx.Debug;
import com.selroto.utilx.http.ErrorManager;
import com.selroto.utilx.http.HttpTransfer;
import com.selroto.utilx.http.HttpTransferOne;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownServiceException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.httpclient.NameValuePair;

/**
 * @description statement.
 **/
public class StatementHttp extends AbstractStatement {
    /**
     * Fixed once per instance by Debug.isSet, and checked by debug() on every call.
     */
    private boolean DEBUG = Debug.isSet(this);

    /**
     * Holds the code of the latest failure; it is reset at the start of every send, so it only
     * describes the most recent statement.
     */
    private ErrorManager errorMgr = new ErrorManager();

    /**
     * Read for login and token on every send, not cached at construction.
     */
    private ConnectionHttp connectionHttp = null;

    /**
     *
     * @param connectionHttp connection.
     * @throws SQLException sql error.
     */
    public StatementHttp(ConnectionHttp connectionHttp) throws SQLException {
        this.connectionHttp = connectionHttp;
    }

    /**
     *
     * @param sql sql statement.
     * @return the server response as string.
     * @throws SQLException sql error.
     */
    private String executeSqlStatementOnServer(String sql)
        throws SQLException {

        String errorCode = null;
        // Reset before anything can fail so an error from a previous statement is not reported for
        // this one.
        errorMgr.setOperationOk();

        HttpTransfer httpTransfer = new HttpTransferOne();

        // Login and token are fetched from the connection at call time, so a token changed on the
        // connection applies to the next statement.
        NameValuePair reqparms[] = {
            new NameValuePair(HttpParms.ACTION, "action_sql_statement"),
            new NameValuePair(HttpParms.LOGIN, connectionHttp.getLogin()),
            new NameValuePair(HttpParms.TOKEN, connectionHttp.getAuthenticationToken()),
            new NameValuePair(HttpParms.STRING, HtmlConverter.toHtml(sql))
        };

        try {
            httpTransfer.send(reqparms);
        }
        catch (ConnectException ce) {
            errorCode = "ERR_HTTP_CONNECT_EXCEPTION";
            errorMgr.setErrorCode(errorCode, ce);
            throw new SQLException(ce.toString());
        }
        catch (SocketException e) {
            errorCode = "ERR_HTTP_SOCKET_EXCEPTION";
            errorMgr.setErrorCode(errorCode, e);
            throw new SQLException(e.toString());
        }
        catch (UnknownServiceException e) {
            errorCode = "ERR_HTTP_UNKNOWN_SERVICE_EXCEPTION";
            errorMgr.setErrorCode(errorCode, e);
            throw new SQLException(e.toString());
        }
        catch (ProtocolException pe) {
            errorCode = "ERR_HTTP_PROTOCOL_EXCEPTION";
            errorMgr.setErrorCode(errorCode, pe);
            throw new SQLException(pe.toString());
        }
        catch (IOException e) {
            errorCode = "ERR_HTTP_IO_EXCEPTION";
            errorMgr.setErrorCode(errorCode, e);
            throw new SQLException(e.toString());
        }
        catch (Exception e) {
            errorCode = "ERR_HTTP_IO_EXCEPTION";
            errorMgr.setErrorCode(errorCode, e);
            throw new SQLException(e.toString());
        }

        String recv = httpTransfer.recv();
        debug("httpTransfer.recv(): " + recv + ":");
        // A send can succeed and still carry a rejection: a reply starting with
        // INVALID_LOGIN_OR_PASSWORD becomes an exception whose message is just that code, while
        // any other reply is returned unchanged.
        if (httpTransfer.isSendOk()) {
            if (recv.startsWith("INVALID_LOGIN_OR_PASSWORD")) {
                // Server rejected the login or authentication token
                String errorCodeStr = "INVALID_LOGIN_OR_PASSWORD";
                SQLException sqle = new SQLException(errorCodeStr);
                errorMgr.setErrorCode(errorCodeStr, sqle);
                throw sqle;
            }
        }
        else {
            // When the send failed, the whole reply text becomes the exception message.
            SQLException sqle = new SQLException(recv);
            errorCode = "SERVER_ON_ERROR";
            errorMgr.setErrorCode(errorCode, sqle);
            throw sqle;
        }

        return recv;
    }

    /**
     * Executes an Query SQL statement on server.
     * @param sql the SQL statement to be sent to the database, typically a
     * static SQL <code>SELECT</code> statement
     * @return a <code>ResultSet</code> object that contains the data produced
     * by the query; never <code>null</code>
     * @exception SQLException if a database access error occurs
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        if (sql == null) {
            throw new SQLException("sql order is null!");
        }

        sql = sql.trim();
        // executes the SQL statement on server.
        String rcStr = executeSqlStatementOnServer(sql);
        debug("executeSqlOrderOnServer(sql) : " + rcStr);

        // builds the result set from the server response.
        ResultSet rs = null;
        try {
            // Any parsing failure is rethrown as an SQLException with the original as its cause.
            rs = new ResultSetHttp(rcStr);
            return rs;
        }
        catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /**
     * Executes an update SQL statement on server.
     * @param sql the SQL Data Definition Language (DDL) statement to be sent
     * to the database, typically a static SQL <code>DDL, INSERT, UPDATE, DELETE</code> statement
     * @return either the row count for <code>INSERT, UPDATE</code>
     * or <code>DELETE</code> statements, or <code>0</code> for SQL statements
     *         that return nothing
     * @exception SQLException if a database access error occurs
     */
    @Override
    public int executeUpdate(String sql) throws SQLException {
        if (sql == null) {
            throw new SQLException("sql order is null!");
        }

        sql = sql.trim();
        String rcStr = executeSqlStatementOnServer(sql);

        int rc = 0;
        try {
            // The reply must be the bare count: "3" gives 3, while "3 rows" or an empty reply
            // raises NumberFormatException, rethrown with its message only.
            rc = Integer.parseInt(rcStr);
            return rc;
        }
        catch (NumberFormatException e) {
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Does nothing: this statement holds no resources to release.
     * @exception SQLException if a database access error occurs
     */
    @Override
    public void close() throws SQLException {
    }

    private void debug(String sMsg) {
        // Messages go to standard output with a "DBG> " prefix only when DEBUG was set.
        if (DEBUG) {
            System.out.println("DBG> " + sMsg);
        }
    }
}
