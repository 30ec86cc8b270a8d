/*
 * A PreparedStatement that hands every call of the JDBC interface (Java 17) to the PreparedStatement
 * it wraps; the calls of Statement go through AbstractStatement. Subclasses override the calls they
 * change; the no-argument constructor is for subclasses that override every call they use and wrap nothing.
 */
package com.selroto.sql.wrap;

import java.sql.*;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Calendar;

/**
 * This class adds only the PreparedStatement calls, each a one-line pass-through. The Statement
 * calls, including the execute overloads that take SQL text, come from AbstractStatement.
 */
public abstract class AbstractPreparedStatement extends AbstractStatement implements PreparedStatement {

    /**
     * Holds the same object that the constructor hands to AbstractStatement, typed as
     * PreparedStatement so that these calls compile without a cast. It is null after the
     * no-argument constructor.
     */
    protected PreparedStatement preparedStatement;

    /**
     * Leaves preparedStatement null and runs AbstractStatement's no-argument constructor.
     * PreparedStatementHttp is built this way and overrides the string, int, long, double,
     * boolean, timestamp and two-argument null setters, plus executeQuery, executeUpdate and
     * close.
     */
    protected AbstractPreparedStatement() {
    }

    public AbstractPreparedStatement(PreparedStatement preparedStatement) {
        // Both references must point at one object, so that a Statement call and a
        // PreparedStatement call reach the same statement. Setting the field right after super
        // keeps them equal.
        super(preparedStatement);
        this.preparedStatement = preparedStatement;
    }

    public void addBatch() throws SQLException {
        // Adds the current parameter values to the wrapped statement's batch. They run when
        // executeBatch, a Statement call, is made.
        preparedStatement.addBatch();
    }
    public void clearParameters() throws SQLException {
        preparedStatement.clearParameters();
    }
    public boolean execute() throws SQLException {
        // execute, executeQuery and executeUpdate take no SQL here, because the text was fixed
        // when the wrapped statement was prepared.
        return preparedStatement.execute();
    }
    public long executeLargeUpdate() throws SQLException {
        // Returns the count as a long, for updates that touch more rows than an int holds. A
        // driver without this method gets the interface default, which throws
        // UnsupportedOperationException.
        return preparedStatement.executeLargeUpdate();
    }
    public ResultSet executeQuery() throws SQLException {
        return preparedStatement.executeQuery();
    }
    public int executeUpdate() throws SQLException {
        return preparedStatement.executeUpdate();
    }
    public ResultSetMetaData getMetaData() throws SQLException {
        // Describes the result columns before execution. A driver may return null when it cannot
        // tell.
        return preparedStatement.getMetaData();
    }
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return preparedStatement.getParameterMetaData();
    }
    public void setArray(int parameterIndex, Array x) throws SQLException {
        preparedStatement.setArray(parameterIndex, x);
    }
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // The int and long length overloads are separate interface methods. Each is passed on with
        // its own type, so the driver sees the same call the caller made.
        preparedStatement.setAsciiStream(parameterIndex, x, length);
    }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        preparedStatement.setAsciiStream(parameterIndex, x, length);
    }
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        // Without a length, the driver reads the stream to its end.
        preparedStatement.setAsciiStream(parameterIndex, x);
    }
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        preparedStatement.setBigDecimal(parameterIndex, x);
    }
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        preparedStatement.setBinaryStream(parameterIndex, x, length);
    }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        preparedStatement.setBinaryStream(parameterIndex, x, length);
    }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        preparedStatement.setBinaryStream(parameterIndex, x);
    }
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        preparedStatement.setBlob(parameterIndex, inputStream, length);
    }
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        preparedStatement.setBlob(parameterIndex, inputStream);
    }
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        preparedStatement.setBlob(parameterIndex, x);
    }
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        // Every parameterIndex is one-based, and this class passes it on without any check.
        preparedStatement.setBoolean(parameterIndex, x);
    }
    public void setByte(int parameterIndex, byte x) throws SQLException {
        preparedStatement.setByte(parameterIndex, x);
    }
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        preparedStatement.setBytes(parameterIndex, x);
    }
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        preparedStatement.setCharacterStream(parameterIndex, reader, length);
    }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        preparedStatement.setCharacterStream(parameterIndex, reader, length);
    }
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        preparedStatement.setCharacterStream(parameterIndex, reader);
    }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        preparedStatement.setClob(parameterIndex, reader, length);
    }
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        preparedStatement.setClob(parameterIndex, reader);
    }
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        preparedStatement.setClob(parameterIndex, x);
    }
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        // Date here is java.sql.Date, from the wildcard import. The Calendar lets the driver build
        // the value in that calendar's time zone instead of the JVM default zone.
        preparedStatement.setDate(parameterIndex, x, cal);
    }
    public void setDate(int parameterIndex, Date x) throws SQLException {
        preparedStatement.setDate(parameterIndex, x);
    }
    public void setDouble(int parameterIndex, double x) throws SQLException {
        preparedStatement.setDouble(parameterIndex, x);
    }
    public void setFloat(int parameterIndex, float x) throws SQLException {
        preparedStatement.setFloat(parameterIndex, x);
    }
    public void setInt(int parameterIndex, int x) throws SQLException {
        preparedStatement.setInt(parameterIndex, x);
    }
    public void setLong(int parameterIndex, long x) throws SQLException {
        preparedStatement.setLong(parameterIndex, x);
    }
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        preparedStatement.setNCharacterStream(parameterIndex, value, length);
    }
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        preparedStatement.setNCharacterStream(parameterIndex, value);
    }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        preparedStatement.setNClob(parameterIndex, reader, length);
    }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        preparedStatement.setNClob(parameterIndex, reader);
    }
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        preparedStatement.setNClob(parameterIndex, value);
    }
    public void setNString(int parameterIndex, String value) throws SQLException {
        preparedStatement.setNString(parameterIndex, value);
    }
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        // The typeName form is for user-defined and REF types. PreparedStatementHttp overrides
        // only the two-argument form below.
        preparedStatement.setNull(parameterIndex, sqlType, typeName);
    }
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        preparedStatement.setNull(parameterIndex, sqlType);
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        preparedStatement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        preparedStatement.setObject(parameterIndex, x, targetSqlType);
    }
    public void setObject(int parameterIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        // The SQLType forms are JDBC 4.2 default methods. A driver that does not override them
        // throws SQLFeatureNotSupportedException from the interface default.
        preparedStatement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    }
    public void setObject(int parameterIndex, Object x, SQLType targetSqlType) throws SQLException {
        preparedStatement.setObject(parameterIndex, x, targetSqlType);
    }
    public void setObject(int parameterIndex, Object x) throws SQLException {
        // The driver picks the SQL type from the Java class of x.
        preparedStatement.setObject(parameterIndex, x);
    }
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        preparedStatement.setRef(parameterIndex, x);
    }
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        preparedStatement.setRowId(parameterIndex, x);
    }
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        preparedStatement.setSQLXML(parameterIndex, xmlObject);
    }
    public void setShort(int parameterIndex, short x) throws SQLException {
        preparedStatement.setShort(parameterIndex, x);
    }
    public void setString(int parameterIndex, String x) throws SQLException {
        // Here the value reaches the driver as a bound parameter. PreparedStatementHttp instead
        // writes it as a quoted literal into the SQL text.
        preparedStatement.setString(parameterIndex, x);
    }
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        preparedStatement.setTime(parameterIndex, x, cal);
    }
    public void setTime(int parameterIndex, Time x) throws SQLException {
        preparedStatement.setTime(parameterIndex, x);
    }
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        // As with setDate, the Calendar sets the time zone the driver uses to build the value.
        preparedStatement.setTimestamp(parameterIndex, x, cal);
    }
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        preparedStatement.setTimestamp(parameterIndex, x);
    }
    public void setURL(int parameterIndex, URL x) throws SQLException {
        preparedStatement.setURL(parameterIndex, x);
    }
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // Deprecated in the interface but still part of it, so it is passed on like the rest.
        preparedStatement.setUnicodeStream(parameterIndex, x, length);
    }
}
