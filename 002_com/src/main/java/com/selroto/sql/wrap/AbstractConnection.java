/*
 * A Connection that hands every call of the JDBC interface (Java 17) to the Connection it wraps.
 * Subclasses override the calls they change; the no-argument constructor is for subclasses
 * that override every call they use and wrap nothing.
 */
package com.selroto.sql.wrap;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public abstract class AbstractConnection implements Connection {

    protected Connection connection;

    protected AbstractConnection() {
    }

    public AbstractConnection(Connection connection) {
        this.connection = connection;
    }

    public void abort(Executor p1) throws SQLException {
        connection.abort(p1);
    }
    public void beginRequest() throws SQLException {
        connection.beginRequest();
    }
    public void clearWarnings() throws SQLException {
        connection.clearWarnings();
    }
    public void close() throws SQLException {
        connection.close();
    }
    public void commit() throws SQLException {
        connection.commit();
    }
    public Array createArrayOf(String p1, Object[] p2) throws SQLException {
        return connection.createArrayOf(p1, p2);
    }
    public Blob createBlob() throws SQLException {
        return connection.createBlob();
    }
    public Clob createClob() throws SQLException {
        return connection.createClob();
    }
    public NClob createNClob() throws SQLException {
        return connection.createNClob();
    }
    public SQLXML createSQLXML() throws SQLException {
        return connection.createSQLXML();
    }
    public Statement createStatement() throws SQLException {
        return connection.createStatement();
    }
    public Statement createStatement(int p1, int p2, int p3) throws SQLException {
        return connection.createStatement(p1, p2, p3);
    }
    public Statement createStatement(int p1, int p2) throws SQLException {
        return connection.createStatement(p1, p2);
    }
    public Struct createStruct(String p1, Object[] p2) throws SQLException {
        return connection.createStruct(p1, p2);
    }
    public void endRequest() throws SQLException {
        connection.endRequest();
    }
    public boolean getAutoCommit() throws SQLException {
        return connection.getAutoCommit();
    }
    public String getCatalog() throws SQLException {
        return connection.getCatalog();
    }
    public Properties getClientInfo() throws SQLException {
        return connection.getClientInfo();
    }
    public String getClientInfo(String p1) throws SQLException {
        return connection.getClientInfo(p1);
    }
    public int getHoldability() throws SQLException {
        return connection.getHoldability();
    }
    public DatabaseMetaData getMetaData() throws SQLException {
        return connection.getMetaData();
    }
    public int getNetworkTimeout() throws SQLException {
        return connection.getNetworkTimeout();
    }
    public String getSchema() throws SQLException {
        return connection.getSchema();
    }
    public int getTransactionIsolation() throws SQLException {
        return connection.getTransactionIsolation();
    }
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return connection.getTypeMap();
    }
    public SQLWarning getWarnings() throws SQLException {
        return connection.getWarnings();
    }
    public boolean isClosed() throws SQLException {
        return connection.isClosed();
    }
    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }
    public boolean isValid(int p1) throws SQLException {
        return connection.isValid(p1);
    }
    public boolean isWrapperFor(Class<?> p1) throws SQLException {
        return connection.isWrapperFor(p1);
    }
    public String nativeSQL(String p1) throws SQLException {
        return connection.nativeSQL(p1);
    }
    public CallableStatement prepareCall(String p1, int p2, int p3, int p4) throws SQLException {
        return connection.prepareCall(p1, p2, p3, p4);
    }
    public CallableStatement prepareCall(String p1, int p2, int p3) throws SQLException {
        return connection.prepareCall(p1, p2, p3);
    }
    public CallableStatement prepareCall(String p1) throws SQLException {
        return connection.prepareCall(p1);
    }
    public PreparedStatement prepareStatement(String p1, int[] p2) throws SQLException {
        return connection.prepareStatement(p1, p2);
    }
    public PreparedStatement prepareStatement(String p1, String[] p2) throws SQLException {
        return connection.prepareStatement(p1, p2);
    }
    public PreparedStatement prepareStatement(String p1, int p2, int p3, int p4) throws SQLException {
        return connection.prepareStatement(p1, p2, p3, p4);
    }
    public PreparedStatement prepareStatement(String p1, int p2, int p3) throws SQLException {
        return connection.prepareStatement(p1, p2, p3);
    }
    public PreparedStatement prepareStatement(String p1, int p2) throws SQLException {
        return connection.prepareStatement(p1, p2);
    }
    public PreparedStatement prepareStatement(String p1) throws SQLException {
        return connection.prepareStatement(p1);
    }
    public void releaseSavepoint(Savepoint p1) throws SQLException {
        connection.releaseSavepoint(p1);
    }
    public void rollback() throws SQLException {
        connection.rollback();
    }
    public void rollback(Savepoint p1) throws SQLException {
        connection.rollback(p1);
    }
    public void setAutoCommit(boolean p1) throws SQLException {
        connection.setAutoCommit(p1);
    }
    public void setCatalog(String p1) throws SQLException {
        connection.setCatalog(p1);
    }
    public void setClientInfo(String p1, String p2) throws SQLClientInfoException {
        connection.setClientInfo(p1, p2);
    }
    public void setClientInfo(Properties p1) throws SQLClientInfoException {
        connection.setClientInfo(p1);
    }
    public void setHoldability(int p1) throws SQLException {
        connection.setHoldability(p1);
    }
    public void setNetworkTimeout(Executor p1, int p2) throws SQLException {
        connection.setNetworkTimeout(p1, p2);
    }
    public void setReadOnly(boolean p1) throws SQLException {
        connection.setReadOnly(p1);
    }
    public Savepoint setSavepoint() throws SQLException {
        return connection.setSavepoint();
    }
    public Savepoint setSavepoint(String p1) throws SQLException {
        return connection.setSavepoint(p1);
    }
    public void setSchema(String p1) throws SQLException {
        connection.setSchema(p1);
    }
    public void setShardingKey(ShardingKey p1, ShardingKey p2) throws SQLException {
        connection.setShardingKey(p1, p2);
    }
    public void setShardingKey(ShardingKey p1) throws SQLException {
        connection.setShardingKey(p1);
    }
    public boolean setShardingKeyIfValid(ShardingKey p1, ShardingKey p2, int p3) throws SQLException {
        return connection.setShardingKeyIfValid(p1, p2, p3);
    }
    public boolean setShardingKeyIfValid(ShardingKey p1, int p2) throws SQLException {
        return connection.setShardingKeyIfValid(p1, p2);
    }
    public void setTransactionIsolation(int p1) throws SQLException {
        connection.setTransactionIsolation(p1);
    }
    public void setTypeMap(Map<String, Class<?>> p1) throws SQLException {
        connection.setTypeMap(p1);
    }
    public <T> T unwrap(Class<T> p1) throws SQLException {
        return connection.unwrap(p1);
    }
}
