/*
 * Lists the jobs whose start date falls in a range, both ends included. One query gathers the ids
 * in id order, then each Job fills itself from table JOB through its own read.
 */
package com.evsazo.database.util;

import com.evsazo.database.Job;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

/**
 * Queries on the JOB table.
 */
public class JobUtil {

	/** The jobs started between the two dates, in id order. */
	public static List<Job> getAllJobs(Connection connection, Timestamp startDate, Timestamp endDate) throws SQLException {
		List<Job> jobs = new Vector<Job>();
		String sql = "SELECT id_job FROM job WHERE start_date BETWEEN ? AND ? ORDER BY id_job";
		PreparedStatement preparedStatement = connection.prepareStatement(sql);
		preparedStatement.setTimestamp(1, startDate);
		preparedStatement.setTimestamp(2, endDate);
		try {
		ResultSet rs = preparedStatement.executeQuery();
		while (rs.next()) {
			Job job = new Job();
			job.setIdJob(rs.getInt(1));
			jobs.add(job);
		}
		rs.close();
		} finally {
			preparedStatement.close();
		}
		// The jobs are read only after the id query's statement is closed, so n jobs cost n more
		// queries on the same connection.
		for (Job job : jobs) {
			job.read(connection);
		}
		return jobs;
	}
}
