/*
 * A PreparedStatement that hands every call of the JDBC interface (Java 17) to the PreparedStatement it wraps.
 * Subclasses override the calls they change; the no-argument constructor is for subclasses
 * that override every call they use and wrap nothing.
 */
package com.selroto.sql.wrap;

import java.sql.*;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Calendar;

public abstract class AbstractPreparedStatement implements PreparedStatement {

    protected PreparedStatement statement;

    protected AbstractPreparedStatement() {
    }

    public AbstractPreparedStatement(PreparedStatement statement) {
        this.statement = statement;
    }

    public void addBatch() throws SQLException {
        statement.addBatch();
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
    public void clearParameters() throws SQLException {
        statement.clearParameters();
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
    public boolean execute() throws SQLException {
        return statement.execute();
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
    public ResultSet executeQuery() throws SQLException {
        return statement.executeQuery();
    }
    public ResultSet executeQuery(String p1) throws SQLException {
        return statement.executeQuery(p1);
    }
    public int executeUpdate() throws SQLException {
        return statement.executeUpdate();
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
    public int getMaxFieldSize() throws SQLException {
        return statement.getMaxFieldSize();
    }
    public int getMaxRows() throws SQLException {
        return statement.getMaxRows();
    }
    public ResultSetMetaData getMetaData() throws SQLException {
        return statement.getMetaData();
    }
    public boolean getMoreResults() throws SQLException {
        return statement.getMoreResults();
    }
    public boolean getMoreResults(int p1) throws SQLException {
        return statement.getMoreResults(p1);
    }
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return statement.getParameterMetaData();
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
    public void setArray(int p1, Array p2) throws SQLException {
        statement.setArray(p1, p2);
    }
    public void setAsciiStream(int p1, InputStream p2, int p3) throws SQLException {
        statement.setAsciiStream(p1, p2, p3);
    }
    public void setAsciiStream(int p1, InputStream p2, long p3) throws SQLException {
        statement.setAsciiStream(p1, p2, p3);
    }
    public void setAsciiStream(int p1, InputStream p2) throws SQLException {
        statement.setAsciiStream(p1, p2);
    }
    public void setBigDecimal(int p1, BigDecimal p2) throws SQLException {
        statement.setBigDecimal(p1, p2);
    }
    public void setBinaryStream(int p1, InputStream p2, int p3) throws SQLException {
        statement.setBinaryStream(p1, p2, p3);
    }
    public void setBinaryStream(int p1, InputStream p2, long p3) throws SQLException {
        statement.setBinaryStream(p1, p2, p3);
    }
    public void setBinaryStream(int p1, InputStream p2) throws SQLException {
        statement.setBinaryStream(p1, p2);
    }
    public void setBlob(int p1, InputStream p2, long p3) throws SQLException {
        statement.setBlob(p1, p2, p3);
    }
    public void setBlob(int p1, InputStream p2) throws SQLException {
        statement.setBlob(p1, p2);
    }
    public void setBlob(int p1, Blob p2) throws SQLException {
        statement.setBlob(p1, p2);
    }
    public void setBoolean(int p1, boolean p2) throws SQLException {
        statement.setBoolean(p1, p2);
    }
    public void setByte(int p1, byte p2) throws SQLException {
        statement.setByte(p1, p2);
    }
    public void setBytes(int p1, byte[] p2) throws SQLException {
        statement.setBytes(p1, p2);
    }
    public void setCharacterStream(int p1, Reader p2, int p3) throws SQLException {
        statement.setCharacterStream(p1, p2, p3);
    }
    public void setCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        statement.setCharacterStream(p1, p2, p3);
    }
    public void setCharacterStream(int p1, Reader p2) throws SQLException {
        statement.setCharacterStream(p1, p2);
    }
    public void setClob(int p1, Reader p2, long p3) throws SQLException {
        statement.setClob(p1, p2, p3);
    }
    public void setClob(int p1, Reader p2) throws SQLException {
        statement.setClob(p1, p2);
    }
    public void setClob(int p1, Clob p2) throws SQLException {
        statement.setClob(p1, p2);
    }
    public void setCursorName(String p1) throws SQLException {
        statement.setCursorName(p1);
    }
    public void setDate(int p1, Date p2, Calendar p3) throws SQLException {
        statement.setDate(p1, p2, p3);
    }
    public void setDate(int p1, Date p2) throws SQLException {
        statement.setDate(p1, p2);
    }
    public void setDouble(int p1, double p2) throws SQLException {
        statement.setDouble(p1, p2);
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
    public void setFloat(int p1, float p2) throws SQLException {
        statement.setFloat(p1, p2);
    }
    public void setInt(int p1, int p2) throws SQLException {
        statement.setInt(p1, p2);
    }
    public void setLong(int p1, long p2) throws SQLException {
        statement.setLong(p1, p2);
    }
    public void setMaxFieldSize(int p1) throws SQLException {
        statement.setMaxFieldSize(p1);
    }
    public void setMaxRows(int p1) throws SQLException {
        statement.setMaxRows(p1);
    }
    public void setNCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        statement.setNCharacterStream(p1, p2, p3);
    }
    public void setNCharacterStream(int p1, Reader p2) throws SQLException {
        statement.setNCharacterStream(p1, p2);
    }
    public void setNClob(int p1, Reader p2, long p3) throws SQLException {
        statement.setNClob(p1, p2, p3);
    }
    public void setNClob(int p1, Reader p2) throws SQLException {
        statement.setNClob(p1, p2);
    }
    public void setNClob(int p1, NClob p2) throws SQLException {
        statement.setNClob(p1, p2);
    }
    public void setNString(int p1, String p2) throws SQLException {
        statement.setNString(p1, p2);
    }
    public void setNull(int p1, int p2, String p3) throws SQLException {
        statement.setNull(p1, p2, p3);
    }
    public void setNull(int p1, int p2) throws SQLException {
        statement.setNull(p1, p2);
    }
    public void setObject(int p1, Object p2, int p3, int p4) throws SQLException {
        statement.setObject(p1, p2, p3, p4);
    }
    public void setObject(int p1, Object p2, int p3) throws SQLException {
        statement.setObject(p1, p2, p3);
    }
    public void setObject(int p1, Object p2) throws SQLException {
        statement.setObject(p1, p2);
    }
    public void setPoolable(boolean p1) throws SQLException {
        statement.setPoolable(p1);
    }
    public void setQueryTimeout(int p1) throws SQLException {
        statement.setQueryTimeout(p1);
    }
    public void setRef(int p1, Ref p2) throws SQLException {
        statement.setRef(p1, p2);
    }
    public void setRowId(int p1, RowId p2) throws SQLException {
        statement.setRowId(p1, p2);
    }
    public void setSQLXML(int p1, SQLXML p2) throws SQLException {
        statement.setSQLXML(p1, p2);
    }
    public void setShort(int p1, short p2) throws SQLException {
        statement.setShort(p1, p2);
    }
    public void setString(int p1, String p2) throws SQLException {
        statement.setString(p1, p2);
    }
    public void setTime(int p1, Time p2, Calendar p3) throws SQLException {
        statement.setTime(p1, p2, p3);
    }
    public void setTime(int p1, Time p2) throws SQLException {
        statement.setTime(p1, p2);
    }
    public void setTimestamp(int p1, Timestamp p2, Calendar p3) throws SQLException {
        statement.setTimestamp(p1, p2, p3);
    }
    public void setTimestamp(int p1, Timestamp p2) throws SQLException {
        statement.setTimestamp(p1, p2);
    }
    public void setURL(int p1, URL p2) throws SQLException {
        statement.setURL(p1, p2);
    }
    public void setUnicodeStream(int p1, InputStream p2, int p3) throws SQLException {
        statement.setUnicodeStream(p1, p2, p3);
    }
    public <T> T unwrap(Class<T> p1) throws SQLException {
        return statement.unwrap(p1);
    }
}
