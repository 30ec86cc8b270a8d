/*
 * A Statement that hands every call of the JDBC interface (Java 17) to the Statement it wraps.
 * Subclasses override the calls they change; the no-argument constructor is for subclasses
 * that override every call they use and wrap nothing.
 */
package com.selroto.sql.wrap;

import java.sql.*;

public abstract class AbstractStatement implements Statement {

    protected Statement statement;

    protected AbstractStatement() {
    }

    public AbstractStatement(Statement statement) {
        this.statement = statement;
    }

    public void addBatch(String p1) throws SQLException {
        statement.addBatch(p1);
    }
    public void cancel() throws SQLException {
        statement.cancel();
    }
    public void clearBatch() throws SQLException {
        statement.clearBatch();
    }
    public void clearWarnings() throws SQLException {
        statement.clearWarnings();
    }
    public void close() throws SQLException {
        statement.close();
    }
    public void closeOnCompletion() throws SQLException {
        statement.closeOnCompletion();
    }
    public boolean execute(String p1, int[] p2) throws SQLException {
        return statement.execute(p1, p2);
    }
    public boolean execute(String p1, String[] p2) throws SQLException {
        return statement.execute(p1, p2);
    }
    public boolean execute(String p1, int p2) throws SQLException {
        return statement.execute(p1, p2);
    }
    public boolean execute(String p1) throws SQLException {
        return statement.execute(p1);
    }
    public int[] executeBatch() throws SQLException {
        return statement.executeBatch();
    }
    public long[] executeLargeBatch() throws SQLException {
        return statement.executeLargeBatch();
    }
    public long executeLargeUpdate(String p1, int[] p2) throws SQLException {
        return statement.executeLargeUpdate(p1, p2);
    }
    public long executeLargeUpdate(String p1, String[] p2) throws SQLException {
        return statement.executeLargeUpdate(p1, p2);
    }
    public long executeLargeUpdate(String p1, int p2) throws SQLException {
        return statement.executeLargeUpdate(p1, p2);
    }
    public long executeLargeUpdate(String p1) throws SQLException {
        return statement.executeLargeUpdate(p1);
    }
    public ResultSet executeQuery(String p1) throws SQLException {
        return statement.executeQuery(p1);
    }
    public int executeUpdate(String p1, int[] p2) throws SQLException {
        return statement.executeUpdate(p1, p2);
    }
    public int executeUpdate(String p1, String[] p2) throws SQLException {
        return statement.executeUpdate(p1, p2);
    }
    public int executeUpdate(String p1, int p2) throws SQLException {
        return statement.executeUpdate(p1, p2);
    }
    public int executeUpdate(String p1) throws SQLException {
        return statement.executeUpdate(p1);
    }
    public Connection getConnection() throws SQLException {
        return statement.getConnection();
    }
    public int getFetchDirection() throws SQLException {
        return statement.getFetchDirection();
    }
    public int getFetchSize() throws SQLException {
        return statement.getFetchSize();
    }
    public ResultSet getGeneratedKeys() throws SQLException {
        return statement.getGeneratedKeys();
    }
    public long getLargeMaxRows() throws SQLException {
        return statement.getLargeMaxRows();
    }
    public long getLargeUpdateCount() throws SQLException {
        return statement.getLargeUpdateCount();
    }
    public int getMaxFieldSize() throws SQLException {
        return statement.getMaxFieldSize();
    }
    public int getMaxRows() throws SQLException {
        return statement.getMaxRows();
    }
    public boolean getMoreResults() throws SQLException {
        return statement.getMoreResults();
    }
    public boolean getMoreResults(int p1) throws SQLException {
        return statement.getMoreResults(p1);
    }
    public int getQueryTimeout() throws SQLException {
        return statement.getQueryTimeout();
    }
    public ResultSet getResultSet() throws SQLException {
        return statement.getResultSet();
    }
    public int getResultSetConcurrency() throws SQLException {
        return statement.getResultSetConcurrency();
    }
    public int getResultSetHoldability() throws SQLException {
        return statement.getResultSetHoldability();
    }
    public int getResultSetType() throws SQLException {
        return statement.getResultSetType();
    }
    public int getUpdateCount() throws SQLException {
        return statement.getUpdateCount();
    }
    public SQLWarning getWarnings() throws SQLException {
        return statement.getWarnings();
    }
    public boolean isCloseOnCompletion() throws SQLException {
        return statement.isCloseOnCompletion();
    }
    public boolean isClosed() throws SQLException {
        return statement.isClosed();
    }
    public boolean isPoolable() throws SQLException {
        return statement.isPoolable();
    }
    public boolean isWrapperFor(Class<?> p1) throws SQLException {
        return statement.isWrapperFor(p1);
    }
    public void setCursorName(String p1) throws SQLException {
        statement.setCursorName(p1);
    }
    public void setEscapeProcessing(boolean p1) throws SQLException {
        statement.setEscapeProcessing(p1);
    }
    public void setFetchDirection(int p1) throws SQLException {
        statement.setFetchDirection(p1);
    }
    public void setFetchSize(int p1) throws SQLException {
        statement.setFetchSize(p1);
    }
    public void setLargeMaxRows(long p1) throws SQLException {
        statement.setLargeMaxRows(p1);
    }
    public void setMaxFieldSize(int p1) throws SQLException {
        statement.setMaxFieldSize(p1);
    }
    public void setMaxRows(int p1) throws SQLException {
        statement.setMaxRows(p1);
    }
    public void setPoolable(boolean p1) throws SQLException {
        statement.setPoolable(p1);
    }
    public void setQueryTimeout(int p1) throws SQLException {
        statement.setQueryTimeout(p1);
    }
    public <T> T unwrap(Class<T> p1) throws SQLException {
        return statement.unwrap(p1);
    }
}
