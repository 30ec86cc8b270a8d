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

/**
 * Each method is a one-line pass-through to the connection field, so results and exceptions are
 * those of the wrapped driver. A subclass changes one call by overriding just that method.
 */
public abstract class AbstractConnection implements Connection {

    /**
     * This is protected, so subclasses can reach the inner connection directly. It is null after
     * the no-argument constructor, and then every method here that a subclass leaves alone throws
     * NullPointerException.
     */
    protected Connection connection;

    /**
     * ConnectionHttp is built this way. It overrides createStatement, prepareStatement(String),
     * setAutoCommit, getAutoCommit, commit, close and isClosed.
     */
    protected AbstractConnection() {
    }

    public AbstractConnection(Connection connection) {
        // The argument is stored as is, with no null check. This wrapper and any other holder
        // share the one connection, so closing it through either one closes it for both.
        this.connection = connection;
    }

    public void abort(Executor executor) throws SQLException {
        connection.abort(executor);
    }
    /**
     * beginRequest and endRequest are default methods of Connection whose bodies do nothing, so a
     * driver that does not override them gets a no-op.
     */
    public void beginRequest() throws SQLException {
        connection.beginRequest();
    }
    public void clearWarnings() throws SQLException {
        connection.clearWarnings();
    }
    public void close() throws SQLException {
        // Closing the wrapper closes the wrapped connection. This class keeps no closed state of
        // its own.
        connection.close();
    }
    public void commit() throws SQLException {
        connection.commit();
    }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return connection.createArrayOf(typeName, elements);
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
        // Statements come straight from the wrapped connection and are not wrapped, so their
        // getConnection returns the inner connection, not this wrapper.
        return connection.createStatement();
    }
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return connection.createStatement(resultSetType, resultSetConcurrency);
    }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return connection.createStruct(typeName, attributes);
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
    public String getClientInfo(String name) throws SQLException {
        return connection.getClientInfo(name);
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
    public boolean isValid(int timeout) throws SQLException {
        return connection.isValid(timeout);
    }
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // isWrapperFor and unwrap ask only the wrapped connection, so the answer comes from the
        // driver alone and never names this class itself.
        return connection.isWrapperFor(iface);
    }
    public String nativeSQL(String sql) throws SQLException {
        return connection.nativeSQL(sql);
    }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
    }
    public CallableStatement prepareCall(String sql) throws SQLException {
        return connection.prepareCall(sql);
    }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return connection.prepareStatement(sql, columnIndexes);
    }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return connection.prepareStatement(sql, columnNames);
    }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return connection.prepareStatement(sql, autoGeneratedKeys);
    }
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // ConnectionHttp overrides only this overload; its other prepareStatement and prepareCall
        // overloads still go to the wrapped connection.
        return connection.prepareStatement(sql);
    }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        connection.releaseSavepoint(savepoint);
    }
    public void rollback() throws SQLException {
        // rollback and the savepoint calls are passed on unchanged, and any transaction state
        // lives in the wrapped connection.
        connection.rollback();
    }
    public void rollback(Savepoint savepoint) throws SQLException {
        connection.rollback(savepoint);
    }
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }
    public void setCatalog(String catalog) throws SQLException {
        connection.setCatalog(catalog);
    }
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // These two declare SQLClientInfoException, as the interface does, so an override in a
        // subclass may not throw a wider checked SQLException.
        connection.setClientInfo(name, value);
    }
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        connection.setClientInfo(properties);
    }
    public void setHoldability(int holdability) throws SQLException {
        connection.setHoldability(holdability);
    }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        // The milliseconds value is passed as is; in JDBC, zero means no limit.
        connection.setNetworkTimeout(executor, milliseconds);
    }
    public void setReadOnly(boolean readOnly) throws SQLException {
        connection.setReadOnly(readOnly);
    }
    public Savepoint setSavepoint() throws SQLException {
        return connection.setSavepoint();
    }
    public Savepoint setSavepoint(String name) throws SQLException {
        return connection.setSavepoint(name);
    }
    public void setSchema(String schema) throws SQLException {
        connection.setSchema(schema);
    }
    public void setShardingKey(ShardingKey shardingKey, ShardingKey superShardingKey) throws SQLException {
        // The sharding calls are JDBC 4.3 default methods. A driver that does not override them
        // throws SQLFeatureNotSupportedException from the interface default.
        connection.setShardingKey(shardingKey, superShardingKey);
    }
    public void setShardingKey(ShardingKey shardingKey) throws SQLException {
        connection.setShardingKey(shardingKey);
    }
    public boolean setShardingKeyIfValid(ShardingKey shardingKey, ShardingKey superShardingKey, int timeout) throws SQLException {
        return connection.setShardingKeyIfValid(shardingKey, superShardingKey, timeout);
    }
    public boolean setShardingKeyIfValid(ShardingKey shardingKey, int timeout) throws SQLException {
        return connection.setShardingKeyIfValid(shardingKey, timeout);
    }
    public void setTransactionIsolation(int level) throws SQLException {
        connection.setTransactionIsolation(level);
    }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        connection.setTypeMap(map);
    }
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The driver's object is returned, so code that unwraps goes around every override in a
        // subclass.
        return connection.unwrap(iface);
    }
}
