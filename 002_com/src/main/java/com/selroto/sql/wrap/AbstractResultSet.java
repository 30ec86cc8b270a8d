/*
 * A ResultSet that hands every call of the JDBC interface (Java 17) to the ResultSet it wraps.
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
import java.util.Map;

public abstract class AbstractResultSet implements ResultSet {

    protected ResultSet resultSet;

    protected AbstractResultSet() {
    }

    public AbstractResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public boolean absolute(int p1) throws SQLException {
        return resultSet.absolute(p1);
    }
    public void afterLast() throws SQLException {
        resultSet.afterLast();
    }
    public void beforeFirst() throws SQLException {
        resultSet.beforeFirst();
    }
    public void cancelRowUpdates() throws SQLException {
        resultSet.cancelRowUpdates();
    }
    public void clearWarnings() throws SQLException {
        resultSet.clearWarnings();
    }
    public void close() throws SQLException {
        resultSet.close();
    }
    public void deleteRow() throws SQLException {
        resultSet.deleteRow();
    }
    public int findColumn(String p1) throws SQLException {
        return resultSet.findColumn(p1);
    }
    public boolean first() throws SQLException {
        return resultSet.first();
    }
    public Array getArray(String p1) throws SQLException {
        return resultSet.getArray(p1);
    }
    public Array getArray(int p1) throws SQLException {
        return resultSet.getArray(p1);
    }
    public InputStream getAsciiStream(String p1) throws SQLException {
        return resultSet.getAsciiStream(p1);
    }
    public InputStream getAsciiStream(int p1) throws SQLException {
        return resultSet.getAsciiStream(p1);
    }
    public BigDecimal getBigDecimal(String p1, int p2) throws SQLException {
        return resultSet.getBigDecimal(p1, p2);
    }
    public BigDecimal getBigDecimal(String p1) throws SQLException {
        return resultSet.getBigDecimal(p1);
    }
    public BigDecimal getBigDecimal(int p1, int p2) throws SQLException {
        return resultSet.getBigDecimal(p1, p2);
    }
    public BigDecimal getBigDecimal(int p1) throws SQLException {
        return resultSet.getBigDecimal(p1);
    }
    public InputStream getBinaryStream(String p1) throws SQLException {
        return resultSet.getBinaryStream(p1);
    }
    public InputStream getBinaryStream(int p1) throws SQLException {
        return resultSet.getBinaryStream(p1);
    }
    public Blob getBlob(String p1) throws SQLException {
        return resultSet.getBlob(p1);
    }
    public Blob getBlob(int p1) throws SQLException {
        return resultSet.getBlob(p1);
    }
    public boolean getBoolean(String p1) throws SQLException {
        return resultSet.getBoolean(p1);
    }
    public boolean getBoolean(int p1) throws SQLException {
        return resultSet.getBoolean(p1);
    }
    public byte getByte(String p1) throws SQLException {
        return resultSet.getByte(p1);
    }
    public byte getByte(int p1) throws SQLException {
        return resultSet.getByte(p1);
    }
    public byte[] getBytes(String p1) throws SQLException {
        return resultSet.getBytes(p1);
    }
    public byte[] getBytes(int p1) throws SQLException {
        return resultSet.getBytes(p1);
    }
    public Reader getCharacterStream(String p1) throws SQLException {
        return resultSet.getCharacterStream(p1);
    }
    public Reader getCharacterStream(int p1) throws SQLException {
        return resultSet.getCharacterStream(p1);
    }
    public Clob getClob(String p1) throws SQLException {
        return resultSet.getClob(p1);
    }
    public Clob getClob(int p1) throws SQLException {
        return resultSet.getClob(p1);
    }
    public int getConcurrency() throws SQLException {
        return resultSet.getConcurrency();
    }
    public String getCursorName() throws SQLException {
        return resultSet.getCursorName();
    }
    public Date getDate(String p1, Calendar p2) throws SQLException {
        return resultSet.getDate(p1, p2);
    }
    public Date getDate(String p1) throws SQLException {
        return resultSet.getDate(p1);
    }
    public Date getDate(int p1, Calendar p2) throws SQLException {
        return resultSet.getDate(p1, p2);
    }
    public Date getDate(int p1) throws SQLException {
        return resultSet.getDate(p1);
    }
    public double getDouble(String p1) throws SQLException {
        return resultSet.getDouble(p1);
    }
    public double getDouble(int p1) throws SQLException {
        return resultSet.getDouble(p1);
    }
    public int getFetchDirection() throws SQLException {
        return resultSet.getFetchDirection();
    }
    public int getFetchSize() throws SQLException {
        return resultSet.getFetchSize();
    }
    public float getFloat(String p1) throws SQLException {
        return resultSet.getFloat(p1);
    }
    public float getFloat(int p1) throws SQLException {
        return resultSet.getFloat(p1);
    }
    public int getHoldability() throws SQLException {
        return resultSet.getHoldability();
    }
    public int getInt(String p1) throws SQLException {
        return resultSet.getInt(p1);
    }
    public int getInt(int p1) throws SQLException {
        return resultSet.getInt(p1);
    }
    public long getLong(String p1) throws SQLException {
        return resultSet.getLong(p1);
    }
    public long getLong(int p1) throws SQLException {
        return resultSet.getLong(p1);
    }
    public ResultSetMetaData getMetaData() throws SQLException {
        return resultSet.getMetaData();
    }
    public Reader getNCharacterStream(String p1) throws SQLException {
        return resultSet.getNCharacterStream(p1);
    }
    public Reader getNCharacterStream(int p1) throws SQLException {
        return resultSet.getNCharacterStream(p1);
    }
    public NClob getNClob(String p1) throws SQLException {
        return resultSet.getNClob(p1);
    }
    public NClob getNClob(int p1) throws SQLException {
        return resultSet.getNClob(p1);
    }
    public String getNString(String p1) throws SQLException {
        return resultSet.getNString(p1);
    }
    public String getNString(int p1) throws SQLException {
        return resultSet.getNString(p1);
    }
    public <T> T getObject(String p1, Class<T> p2) throws SQLException {
        return resultSet.getObject(p1, p2);
    }
    public Object getObject(String p1, Map<String, Class<?>> p2) throws SQLException {
        return resultSet.getObject(p1, p2);
    }
    public Object getObject(String p1) throws SQLException {
        return resultSet.getObject(p1);
    }
    public <T> T getObject(int p1, Class<T> p2) throws SQLException {
        return resultSet.getObject(p1, p2);
    }
    public Object getObject(int p1, Map<String, Class<?>> p2) throws SQLException {
        return resultSet.getObject(p1, p2);
    }
    public Object getObject(int p1) throws SQLException {
        return resultSet.getObject(p1);
    }
    public Ref getRef(String p1) throws SQLException {
        return resultSet.getRef(p1);
    }
    public Ref getRef(int p1) throws SQLException {
        return resultSet.getRef(p1);
    }
    public int getRow() throws SQLException {
        return resultSet.getRow();
    }
    public RowId getRowId(String p1) throws SQLException {
        return resultSet.getRowId(p1);
    }
    public RowId getRowId(int p1) throws SQLException {
        return resultSet.getRowId(p1);
    }
    public SQLXML getSQLXML(String p1) throws SQLException {
        return resultSet.getSQLXML(p1);
    }
    public SQLXML getSQLXML(int p1) throws SQLException {
        return resultSet.getSQLXML(p1);
    }
    public short getShort(String p1) throws SQLException {
        return resultSet.getShort(p1);
    }
    public short getShort(int p1) throws SQLException {
        return resultSet.getShort(p1);
    }
    public Statement getStatement() throws SQLException {
        return resultSet.getStatement();
    }
    public String getString(String p1) throws SQLException {
        return resultSet.getString(p1);
    }
    public String getString(int p1) throws SQLException {
        return resultSet.getString(p1);
    }
    public Time getTime(String p1, Calendar p2) throws SQLException {
        return resultSet.getTime(p1, p2);
    }
    public Time getTime(String p1) throws SQLException {
        return resultSet.getTime(p1);
    }
    public Time getTime(int p1, Calendar p2) throws SQLException {
        return resultSet.getTime(p1, p2);
    }
    public Time getTime(int p1) throws SQLException {
        return resultSet.getTime(p1);
    }
    public Timestamp getTimestamp(String p1, Calendar p2) throws SQLException {
        return resultSet.getTimestamp(p1, p2);
    }
    public Timestamp getTimestamp(String p1) throws SQLException {
        return resultSet.getTimestamp(p1);
    }
    public Timestamp getTimestamp(int p1, Calendar p2) throws SQLException {
        return resultSet.getTimestamp(p1, p2);
    }
    public Timestamp getTimestamp(int p1) throws SQLException {
        return resultSet.getTimestamp(p1);
    }
    public int getType() throws SQLException {
        return resultSet.getType();
    }
    public URL getURL(String p1) throws SQLException {
        return resultSet.getURL(p1);
    }
    public URL getURL(int p1) throws SQLException {
        return resultSet.getURL(p1);
    }
    public InputStream getUnicodeStream(String p1) throws SQLException {
        return resultSet.getUnicodeStream(p1);
    }
    public InputStream getUnicodeStream(int p1) throws SQLException {
        return resultSet.getUnicodeStream(p1);
    }
    public SQLWarning getWarnings() throws SQLException {
        return resultSet.getWarnings();
    }
    public void insertRow() throws SQLException {
        resultSet.insertRow();
    }
    public boolean isAfterLast() throws SQLException {
        return resultSet.isAfterLast();
    }
    public boolean isBeforeFirst() throws SQLException {
        return resultSet.isBeforeFirst();
    }
    public boolean isClosed() throws SQLException {
        return resultSet.isClosed();
    }
    public boolean isFirst() throws SQLException {
        return resultSet.isFirst();
    }
    public boolean isLast() throws SQLException {
        return resultSet.isLast();
    }
    public boolean isWrapperFor(Class<?> p1) throws SQLException {
        return resultSet.isWrapperFor(p1);
    }
    public boolean last() throws SQLException {
        return resultSet.last();
    }
    public void moveToCurrentRow() throws SQLException {
        resultSet.moveToCurrentRow();
    }
    public void moveToInsertRow() throws SQLException {
        resultSet.moveToInsertRow();
    }
    public boolean next() throws SQLException {
        return resultSet.next();
    }
    public boolean previous() throws SQLException {
        return resultSet.previous();
    }
    public void refreshRow() throws SQLException {
        resultSet.refreshRow();
    }
    public boolean relative(int p1) throws SQLException {
        return resultSet.relative(p1);
    }
    public boolean rowDeleted() throws SQLException {
        return resultSet.rowDeleted();
    }
    public boolean rowInserted() throws SQLException {
        return resultSet.rowInserted();
    }
    public boolean rowUpdated() throws SQLException {
        return resultSet.rowUpdated();
    }
    public void setFetchDirection(int p1) throws SQLException {
        resultSet.setFetchDirection(p1);
    }
    public void setFetchSize(int p1) throws SQLException {
        resultSet.setFetchSize(p1);
    }
    public <T> T unwrap(Class<T> p1) throws SQLException {
        return resultSet.unwrap(p1);
    }
    public void updateArray(String p1, Array p2) throws SQLException {
        resultSet.updateArray(p1, p2);
    }
    public void updateArray(int p1, Array p2) throws SQLException {
        resultSet.updateArray(p1, p2);
    }
    public void updateAsciiStream(String p1, InputStream p2, int p3) throws SQLException {
        resultSet.updateAsciiStream(p1, p2, p3);
    }
    public void updateAsciiStream(String p1, InputStream p2, long p3) throws SQLException {
        resultSet.updateAsciiStream(p1, p2, p3);
    }
    public void updateAsciiStream(String p1, InputStream p2) throws SQLException {
        resultSet.updateAsciiStream(p1, p2);
    }
    public void updateAsciiStream(int p1, InputStream p2, int p3) throws SQLException {
        resultSet.updateAsciiStream(p1, p2, p3);
    }
    public void updateAsciiStream(int p1, InputStream p2, long p3) throws SQLException {
        resultSet.updateAsciiStream(p1, p2, p3);
    }
    public void updateAsciiStream(int p1, InputStream p2) throws SQLException {
        resultSet.updateAsciiStream(p1, p2);
    }
    public void updateBigDecimal(String p1, BigDecimal p2) throws SQLException {
        resultSet.updateBigDecimal(p1, p2);
    }
    public void updateBigDecimal(int p1, BigDecimal p2) throws SQLException {
        resultSet.updateBigDecimal(p1, p2);
    }
    public void updateBinaryStream(String p1, InputStream p2, int p3) throws SQLException {
        resultSet.updateBinaryStream(p1, p2, p3);
    }
    public void updateBinaryStream(String p1, InputStream p2, long p3) throws SQLException {
        resultSet.updateBinaryStream(p1, p2, p3);
    }
    public void updateBinaryStream(String p1, InputStream p2) throws SQLException {
        resultSet.updateBinaryStream(p1, p2);
    }
    public void updateBinaryStream(int p1, InputStream p2, int p3) throws SQLException {
        resultSet.updateBinaryStream(p1, p2, p3);
    }
    public void updateBinaryStream(int p1, InputStream p2, long p3) throws SQLException {
        resultSet.updateBinaryStream(p1, p2, p3);
    }
    public void updateBinaryStream(int p1, InputStream p2) throws SQLException {
        resultSet.updateBinaryStream(p1, p2);
    }
    public void updateBlob(String p1, InputStream p2, long p3) throws SQLException {
        resultSet.updateBlob(p1, p2, p3);
    }
    public void updateBlob(String p1, InputStream p2) throws SQLException {
        resultSet.updateBlob(p1, p2);
    }
    public void updateBlob(String p1, Blob p2) throws SQLException {
        resultSet.updateBlob(p1, p2);
    }
    public void updateBlob(int p1, InputStream p2, long p3) throws SQLException {
        resultSet.updateBlob(p1, p2, p3);
    }
    public void updateBlob(int p1, InputStream p2) throws SQLException {
        resultSet.updateBlob(p1, p2);
    }
    public void updateBlob(int p1, Blob p2) throws SQLException {
        resultSet.updateBlob(p1, p2);
    }
    public void updateBoolean(String p1, boolean p2) throws SQLException {
        resultSet.updateBoolean(p1, p2);
    }
    public void updateBoolean(int p1, boolean p2) throws SQLException {
        resultSet.updateBoolean(p1, p2);
    }
    public void updateByte(String p1, byte p2) throws SQLException {
        resultSet.updateByte(p1, p2);
    }
    public void updateByte(int p1, byte p2) throws SQLException {
        resultSet.updateByte(p1, p2);
    }
    public void updateBytes(String p1, byte[] p2) throws SQLException {
        resultSet.updateBytes(p1, p2);
    }
    public void updateBytes(int p1, byte[] p2) throws SQLException {
        resultSet.updateBytes(p1, p2);
    }
    public void updateCharacterStream(String p1, Reader p2, int p3) throws SQLException {
        resultSet.updateCharacterStream(p1, p2, p3);
    }
    public void updateCharacterStream(String p1, Reader p2, long p3) throws SQLException {
        resultSet.updateCharacterStream(p1, p2, p3);
    }
    public void updateCharacterStream(String p1, Reader p2) throws SQLException {
        resultSet.updateCharacterStream(p1, p2);
    }
    public void updateCharacterStream(int p1, Reader p2, int p3) throws SQLException {
        resultSet.updateCharacterStream(p1, p2, p3);
    }
    public void updateCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        resultSet.updateCharacterStream(p1, p2, p3);
    }
    public void updateCharacterStream(int p1, Reader p2) throws SQLException {
        resultSet.updateCharacterStream(p1, p2);
    }
    public void updateClob(String p1, Reader p2, long p3) throws SQLException {
        resultSet.updateClob(p1, p2, p3);
    }
    public void updateClob(String p1, Reader p2) throws SQLException {
        resultSet.updateClob(p1, p2);
    }
    public void updateClob(String p1, Clob p2) throws SQLException {
        resultSet.updateClob(p1, p2);
    }
    public void updateClob(int p1, Reader p2, long p3) throws SQLException {
        resultSet.updateClob(p1, p2, p3);
    }
    public void updateClob(int p1, Reader p2) throws SQLException {
        resultSet.updateClob(p1, p2);
    }
    public void updateClob(int p1, Clob p2) throws SQLException {
        resultSet.updateClob(p1, p2);
    }
    public void updateDate(String p1, Date p2) throws SQLException {
        resultSet.updateDate(p1, p2);
    }
    public void updateDate(int p1, Date p2) throws SQLException {
        resultSet.updateDate(p1, p2);
    }
    public void updateDouble(String p1, double p2) throws SQLException {
        resultSet.updateDouble(p1, p2);
    }
    public void updateDouble(int p1, double p2) throws SQLException {
        resultSet.updateDouble(p1, p2);
    }
    public void updateFloat(String p1, float p2) throws SQLException {
        resultSet.updateFloat(p1, p2);
    }
    public void updateFloat(int p1, float p2) throws SQLException {
        resultSet.updateFloat(p1, p2);
    }
    public void updateInt(String p1, int p2) throws SQLException {
        resultSet.updateInt(p1, p2);
    }
    public void updateInt(int p1, int p2) throws SQLException {
        resultSet.updateInt(p1, p2);
    }
    public void updateLong(String p1, long p2) throws SQLException {
        resultSet.updateLong(p1, p2);
    }
    public void updateLong(int p1, long p2) throws SQLException {
        resultSet.updateLong(p1, p2);
    }
    public void updateNCharacterStream(String p1, Reader p2, long p3) throws SQLException {
        resultSet.updateNCharacterStream(p1, p2, p3);
    }
    public void updateNCharacterStream(String p1, Reader p2) throws SQLException {
        resultSet.updateNCharacterStream(p1, p2);
    }
    public void updateNCharacterStream(int p1, Reader p2, long p3) throws SQLException {
        resultSet.updateNCharacterStream(p1, p2, p3);
    }
    public void updateNCharacterStream(int p1, Reader p2) throws SQLException {
        resultSet.updateNCharacterStream(p1, p2);
    }
    public void updateNClob(String p1, Reader p2, long p3) throws SQLException {
        resultSet.updateNClob(p1, p2, p3);
    }
    public void updateNClob(String p1, Reader p2) throws SQLException {
        resultSet.updateNClob(p1, p2);
    }
    public void updateNClob(String p1, NClob p2) throws SQLException {
        resultSet.updateNClob(p1, p2);
    }
    public void updateNClob(int p1, Reader p2, long p3) throws SQLException {
        resultSet.updateNClob(p1, p2, p3);
    }
    public void updateNClob(int p1, Reader p2) throws SQLException {
        resultSet.updateNClob(p1, p2);
    }
    public void updateNClob(int p1, NClob p2) throws SQLException {
        resultSet.updateNClob(p1, p2);
    }
    public void updateNString(String p1, String p2) throws SQLException {
        resultSet.updateNString(p1, p2);
    }
    public void updateNString(int p1, String p2) throws SQLException {
        resultSet.updateNString(p1, p2);
    }
    public void updateNull(String p1) throws SQLException {
        resultSet.updateNull(p1);
    }
    public void updateNull(int p1) throws SQLException {
        resultSet.updateNull(p1);
    }
    public void updateObject(String p1, Object p2, SQLType p3, int p4) throws SQLException {
        resultSet.updateObject(p1, p2, p3, p4);
    }
    public void updateObject(String p1, Object p2, SQLType p3) throws SQLException {
        resultSet.updateObject(p1, p2, p3);
    }
    public void updateObject(String p1, Object p2, int p3) throws SQLException {
        resultSet.updateObject(p1, p2, p3);
    }
    public void updateObject(String p1, Object p2) throws SQLException {
        resultSet.updateObject(p1, p2);
    }
    public void updateObject(int p1, Object p2, SQLType p3, int p4) throws SQLException {
        resultSet.updateObject(p1, p2, p3, p4);
    }
    public void updateObject(int p1, Object p2, SQLType p3) throws SQLException {
        resultSet.updateObject(p1, p2, p3);
    }
    public void updateObject(int p1, Object p2, int p3) throws SQLException {
        resultSet.updateObject(p1, p2, p3);
    }
    public void updateObject(int p1, Object p2) throws SQLException {
        resultSet.updateObject(p1, p2);
    }
    public void updateRef(String p1, Ref p2) throws SQLException {
        resultSet.updateRef(p1, p2);
    }
    public void updateRef(int p1, Ref p2) throws SQLException {
        resultSet.updateRef(p1, p2);
    }
    public void updateRow() throws SQLException {
        resultSet.updateRow();
    }
    public void updateRowId(String p1, RowId p2) throws SQLException {
        resultSet.updateRowId(p1, p2);
    }
    public void updateRowId(int p1, RowId p2) throws SQLException {
        resultSet.updateRowId(p1, p2);
    }
    public void updateSQLXML(String p1, SQLXML p2) throws SQLException {
        resultSet.updateSQLXML(p1, p2);
    }
    public void updateSQLXML(int p1, SQLXML p2) throws SQLException {
        resultSet.updateSQLXML(p1, p2);
    }
    public void updateShort(String p1, short p2) throws SQLException {
        resultSet.updateShort(p1, p2);
    }
    public void updateShort(int p1, short p2) throws SQLException {
        resultSet.updateShort(p1, p2);
    }
    public void updateString(String p1, String p2) throws SQLException {
        resultSet.updateString(p1, p2);
    }
    public void updateString(int p1, String p2) throws SQLException {
        resultSet.updateString(p1, p2);
    }
    public void updateTime(String p1, Time p2) throws SQLException {
        resultSet.updateTime(p1, p2);
    }
    public void updateTime(int p1, Time p2) throws SQLException {
        resultSet.updateTime(p1, p2);
    }
    public void updateTimestamp(String p1, Timestamp p2) throws SQLException {
        resultSet.updateTimestamp(p1, p2);
    }
    public void updateTimestamp(int p1, Timestamp p2) throws SQLException {
        resultSet.updateTimestamp(p1, p2);
    }
    public boolean wasNull() throws SQLException {
        return resultSet.wasNull();
    }
}
