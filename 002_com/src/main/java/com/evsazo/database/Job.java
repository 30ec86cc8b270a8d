package com.evsazo.database;

import com.selroto.sql.wrap.AbstractConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Class for table JOB.
 * A job that was sent to the postal provider, with its status and price; the columns
 * of TEMP_JOB, the job still waiting to be sent, so each call is TempJob's own, its
 * statements sent to JOB instead of TEMP_JOB.
 */

public class Job extends TempJob {

	/** The connection that prepares TempJob's statements on table JOB. */
	private static Connection onJob(Connection connection) {
		return new AbstractConnection(connection) {
			public PreparedStatement prepareStatement(String sStatement)
					throws SQLException {
				return connection.prepareStatement(sStatement.replace(
						"TEMP_JOB", "JOB"));
			}
		};
	}

	public boolean exists(Connection connection) throws SQLException {
		return super.exists(onJob(connection));
	}

	public void read(Connection connection) throws SQLException {
		super.read(onJob(connection));
	}

	public void readWithCondition(Connection connection, String sCondition)
			throws SQLException {
		super.readWithCondition(onJob(connection), sCondition);
	}

	public void add(Connection connection) throws SQLException {
		super.add(onJob(connection));
	}

	public void update(Connection connection) throws SQLException {
		super.update(onJob(connection));
	}

	public void updateWithCondition(Connection connection, String sCondition)
			throws SQLException {
		super.updateWithCondition(onJob(connection), sCondition);
	}

	public void delete(Connection connection) throws SQLException {
		super.delete(onJob(connection));
	}

	public void deleteWithCondition(Connection connection, String sCondition)
			throws SQLException {
		super.deleteWithCondition(onJob(connection), sCondition);
	}
}
