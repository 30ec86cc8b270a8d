package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Class for table JOB_ERROR_DETAIL.
 * The error that stopped a job.
 */

public class JobErrorDetail {
	public boolean DEBUG = Debug.isSet(this);

	private int id_job;
	private String error_message;

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		error_message = null;
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdJob(int id_job) {
		this.id_job = id_job;
	}

	public void setErrorMessage(String error_message) {
		this.error_message = error_message;
	}

	// -------------------------------------------------------------------
	// CRUD: C
	public void add(Connection connection) throws SQLException {
		String sStatement = "INSERT INTO JOB_ERROR_DETAIL VALUES ( ?, ?)";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
			int i = 1;
			prepStatement.setInt(i++, id_job);
			prepStatement.setString(i++, error_message);
			prepStatement.executeUpdate();
		} finally {
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// CRUD: D
	public void delete(Connection connection) throws SQLException {
		String sStatement = "DELETE FROM JOB_ERROR_DETAIL WHERE id_job = ?";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
			int i = 1;
			prepStatement.setInt(i++, id_job);
			prepStatement.executeUpdate();
		} finally {
			prepStatement.close();
		}
	}

	/**
	 * In case of the debug flag is true, debug messages will be written to
	 * console standard output file.
	 * 
	 * @param string
	 *            is the text message to be displayed
	 */
	private void debug(String string) {
		if (DEBUG) {
			System.out.println(getClass().getName() + " " + new Date() + " "
					+ string);
		}
	}

}
