/*
 * Wraps a JDBC Connection so that plain and prepared statements come back as caching wrappers
 * whose executeQuery results are kept by query text. Each call creates a new wrapper with its own
 * empty cache.
 */
package com.selroto.sql.cache;

import com.selroto.sql.wrap.AbstractConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionCache extends AbstractConnection {

	private Connection m_connection = null;

	public ConnectionCache(Connection connection) {
		super(connection);
		m_connection = connection;
	}

	public Statement createStatement()
		throws SQLException {
		return new StatementCache(m_connection.createStatement());
	}

	public PreparedStatement prepareStatement(String sql)
		throws SQLException {
		return new PreparedStatementCache(m_connection.prepareStatement(sql),
			sql);
	}
}
