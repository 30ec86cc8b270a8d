/*
 * Maps one row of the TEMP_JOB table onto instance fields and copies it to and from the database
 * over a JDBC Connection that the caller supplies. The caller sets the key with setIdJob, or sets
 * every field through the mutators, and then calls exists, read, add, update or delete, which bind
 * the fields by position. The *WithCondition variants instead append caller-written SQL text that
 * has passed checkCondition. The fields are the only state the methods share: both read methods
 * clear every non-key field first and then overwrite them from the first matching row.
 * Transactions and commits are left to whoever owns the Connection.
 */
package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Class for table TEMP_JOB.
 */

public class TempJob {
	/**
	 * Evaluated once per instance from Debug.isSet(this); only debug() reads it, and because it is
	 * public it can be switched after construction.
	 */
	public boolean DEBUG = Debug.isSet(this);

	/**
	 * The key: exists, read, update and delete all match on it, and resetValuesExceptKey leaves it
	 * untouched.
	 */
	private int id_job;
	private int id_customer;
	private int nb_pages;
	private boolean is_signed;
	private int id_postage;
	private int id_print_color;
	private int id_print_type;
	private int id_envelope;
	private int id_address;
	private Timestamp start_date;
	private Timestamp ack_maileva_date;
	private Timestamp mailed_date;
	private int job_status;
	private int id_invoice;
	private String file_name;
	private String maileva_rfr;
	/**
	 * Held as text and bound with setString, so its format is whatever the caller and the column
	 * agree on.
	 */
	private String price;
	private int id_auth_env_t;

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		// The read methods call this first so that, when no row matches, the object holds these
		// zero, false and null defaults instead of values left from an earlier read. A missing row
		// therefore looks like a row of defaults; exists() is the way to tell the two apart.
		id_customer = 0;
		nb_pages = 0;
		is_signed = false;
		id_postage = 0;
		id_print_color = 0;
		id_print_type = 0;
		id_envelope = 0;
		id_address = 0;
		start_date = null;
		ack_maileva_date = null;
		mailed_date = null;
		job_status = 0;
		id_invoice = 0;
		file_name = null;
		maileva_rfr = null;
		price = null;
		id_auth_env_t = 0;
	}

	// -------------------------------------------------------------------
	// ERROR CHECKING
	private void checkCondition(String sCondition) {
		// Only checks that the letters WHERE appear somewhere, ignoring case; it does not parse
		// the clause. "where id_job > 5" passes, while "ORDER BY id_job" throws
		// IllegalArgumentException.
		if (sCondition.toUpperCase().indexOf("WHERE") == -1)
			throw new IllegalArgumentException(
					"SqlCodeGen: The setCondition() must include WHERE keyword");
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public int getIdJob() {
		return id_job;
	}

	public int getIdCustomer() {
		return id_customer;
	}

	public int getNbPages() {
		return nb_pages;
	}

	public boolean getIsSigned() {
		return is_signed;
	}

	public int getIdPostage() {
		return id_postage;
	}

	public int getIdPrintColor() {
		return id_print_color;
	}

	public int getIdPrintType() {
		return id_print_type;
	}

	public int getIdEnvelope() {
		return id_envelope;
	}

	public int getIdAddress() {
		return id_address;
	}

	public Timestamp getStartDate() {
		return start_date;
	}

	public Timestamp getAckMailevaDate() {
		return ack_maileva_date;
	}

	public Timestamp getMailedDate() {
		return mailed_date;
	}

	public int getJobStatus() {
		return job_status;
	}

	public int getIdInvoice() {
		return id_invoice;
	}

	public String getFileName() {
		return file_name;
	}

	public String getMailevaRfr() {
		return maileva_rfr;
	}

	public String getPrice() {
		return price;
	}

	public int getIdAuthEnvT() {
		return id_auth_env_t;
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdJob(int id_job) {
		this.id_job = id_job;
	}

	public void setIdCustomer(int id_customer) {
		this.id_customer = id_customer;
	}

	public void setNbPages(int nb_pages) {
		this.nb_pages = nb_pages;
	}

	public void setIsSigned(boolean is_signed) {
		this.is_signed = is_signed;
	}

	public void setIdPostage(int id_postage) {
		this.id_postage = id_postage;
	}

	public void setIdPrintColor(int id_print_color) {
		this.id_print_color = id_print_color;
	}

	public void setIdPrintType(int id_print_type) {
		this.id_print_type = id_print_type;
	}

	public void setIdEnvelope(int id_envelope) {
		this.id_envelope = id_envelope;
	}

	public void setIdAddress(int id_address) {
		this.id_address = id_address;
	}

	public void setStartDate(Timestamp start_date) {
		this.start_date = start_date;
	}

	public void setAckMailevaDate(Timestamp ack_maileva_date) {
		this.ack_maileva_date = ack_maileva_date;
	}

	public void setMailedDate(Timestamp mailed_date) {
		this.mailed_date = mailed_date;
	}

	public void setJobStatus(int job_status) {
		this.job_status = job_status;
	}

	public void setIdInvoice(int id_invoice) {
		this.id_invoice = id_invoice;
	}

	public void setFileName(String file_name) {
		this.file_name = file_name;
	}

	public void setMailevaRfr(String maileva_rfr) {
		this.maileva_rfr = maileva_rfr;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setIdAuthEnvT(int id_auth_env_t) {
		this.id_auth_env_t = id_auth_env_t;
	}

	// -------------------------------------------------------------------
	// TEST the existence of a row
	public boolean exists(Connection connection) throws SQLException {

		String sStatement = "SELECT id_job FROM TEMP_JOB WHERE id_job = ? ";
		debug(sStatement);
		// JDBC parameter indexes start at 1; i++ lets each bind take the next slot in turn.
		int i = 1;
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
			prepStatement.setInt(i++, id_job);
			ResultSet rs = prepStatement.executeQuery();

			// Returns true as soon as one row is found; it does not count matches.
			if (rs.next())
				return true;
			// else the result set must be empty
			return false;
		} finally {
			// Runs even when the query throws; closing a JDBC statement also closes its result
			// set.
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void read(Connection connection) throws SQLException {
		// Clearing first means that a key with no row leaves defaults rather than stale data from
		// an earlier read.
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM TEMP_JOB WHERE id_job = ? ";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		int i = 1;
		prepStatement.setInt(i++, id_job);
		ResultSet rs = prepStatement.executeQuery();

		// Only the first row is copied. A SQL NULL arrives as 0 or false from getInt or
		// getBoolean, and as null from getTimestamp or getString.
		if (rs.next()) {
			id_job = rs.getInt("id_job");
			id_customer = rs.getInt("id_customer");
			nb_pages = rs.getInt("nb_pages");
			is_signed = rs.getBoolean("is_signed");
			id_postage = rs.getInt("id_postage");
			id_print_color = rs.getInt("id_print_color");
			id_print_type = rs.getInt("id_print_type");
			id_envelope = rs.getInt("id_envelope");
			id_address = rs.getInt("id_address");
			start_date = rs.getTimestamp("start_date");
			ack_maileva_date = rs.getTimestamp("ack_maileva_date");
			mailed_date = rs.getTimestamp("mailed_date");
			job_status = rs.getInt("job_status");
			id_invoice = rs.getInt("id_invoice");
			file_name = rs.getString("file_name");
			maileva_rfr = rs.getString("maileva_rfr");
			price = rs.getString("price");
			id_auth_env_t = rs.getInt("id_auth_env_t");
		}
		// else the result set must be empty
		rs.close();
		prepStatement.close();
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void readWithCondition(Connection connection, String sCondition)
			throws SQLException {
		// With a null condition the whole table is selected, and the fields take the first row the
		// database happens to return.
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM TEMP_JOB ";
		// Logged before the condition is appended, so the debug output shows only the base SELECT.
		debug(sStatement);
		if (sCondition != null) {
			checkCondition(sCondition);
			sStatement += " " + sCondition;
		}
		// No parameters are bound here, so the condition must be complete literal SQL without ?
		// placeholders.
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		// Here you may add code to include the next values of the new
		// sCondition string to the PreparedStatement previously created
		ResultSet rs = prepStatement.executeQuery();

		// Same column-to-field mapping as read(); any further matching rows are ignored.
		if (rs.next()) {
			id_job = rs.getInt("id_job");
			id_customer = rs.getInt("id_customer");
			nb_pages = rs.getInt("nb_pages");
			is_signed = rs.getBoolean("is_signed");
			id_postage = rs.getInt("id_postage");
			id_print_color = rs.getInt("id_print_color");
			id_print_type = rs.getInt("id_print_type");
			id_envelope = rs.getInt("id_envelope");
			id_address = rs.getInt("id_address");
			start_date = rs.getTimestamp("start_date");
			ack_maileva_date = rs.getTimestamp("ack_maileva_date");
			mailed_date = rs.getTimestamp("mailed_date");
			job_status = rs.getInt("job_status");
			id_invoice = rs.getInt("id_invoice");
			file_name = rs.getString("file_name");
			maileva_rfr = rs.getString("maileva_rfr");
			price = rs.getString("price");
			id_auth_env_t = rs.getInt("id_auth_env_t");
		}
		// else the result set must be empty
		rs.close();
		prepStatement.close();
	}

	// -------------------------------------------------------------------
	// CRUD: C
	public void add(Connection connection) throws SQLException {
		// No column list is given, so the 18 values must follow the table's declared column order;
		// reordering either the table or the binds below puts values into the wrong columns.
		String sStatement = "INSERT INTO TEMP_JOB VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		// 18 binds in total: positions 10 to 12 are the timestamps, 15 to 17 the strings, and the
		// rest ints plus one boolean.
		int i = 1;
		prepStatement.setInt(i++, id_job);
		prepStatement.setInt(i++, id_customer);
		prepStatement.setInt(i++, nb_pages);
		prepStatement.setBoolean(i++, is_signed);
		prepStatement.setInt(i++, id_postage);
		prepStatement.setInt(i++, id_print_color);
		prepStatement.setInt(i++, id_print_type);
		prepStatement.setInt(i++, id_envelope);
		prepStatement.setInt(i++, id_address);
		prepStatement.setTimestamp(i++, start_date);
		prepStatement.setTimestamp(i++, ack_maileva_date);
		prepStatement.setTimestamp(i++, mailed_date);
		prepStatement.setInt(i++, job_status);
		prepStatement.setInt(i++, id_invoice);
		prepStatement.setString(i++, file_name);
		prepStatement.setString(i++, maileva_rfr);
		prepStatement.setString(i++, price);
		prepStatement.setInt(i++, id_auth_env_t);
		try {
			prepStatement.executeUpdate();
		} finally {
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// CRUD: U
	public void update(Connection connection) throws SQLException {
		// 19 placeholders: the first 18 are the SET values, including id_job itself, and the 19th
		// is the key in the WHERE clause.
		String sStatement = "UPDATE TEMP_JOB"
				+ " SET  id_job               = ?  ,id_customer          = ? "
				+ " ,nb_pages             = ?  ,is_signed            = ? "
				+ " ,id_postage           = ?  ,id_print_color       = ? "
				+ " ,id_print_type        = ?  ,id_envelope          = ? "
				+ " ,id_address           = ?  ,start_date           = ? "
				+ " ,ack_maileva_date     = ?  ,mailed_date          = ? "
				+ " ,job_status           = ?  ,id_invoice           = ? "
				+ " ,file_name            = ?  ,maileva_rfr          = ? "
				+ " ,price                = ?  ,id_auth_env_t        = ? "
				+ "     WHERE id_job = ?";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		int i = 1;
		prepStatement.setInt(i++, id_job);
		prepStatement.setInt(i++, id_customer);
		prepStatement.setInt(i++, nb_pages);
		prepStatement.setBoolean(i++, is_signed);
		prepStatement.setInt(i++, id_postage);
		prepStatement.setInt(i++, id_print_color);
		prepStatement.setInt(i++, id_print_type);
		prepStatement.setInt(i++, id_envelope);
		prepStatement.setInt(i++, id_address);
		prepStatement.setTimestamp(i++, start_date);
		prepStatement.setTimestamp(i++, ack_maileva_date);
		prepStatement.setTimestamp(i++, mailed_date);
		prepStatement.setInt(i++, job_status);
		prepStatement.setInt(i++, id_invoice);
		prepStatement.setString(i++, file_name);
		prepStatement.setString(i++, maileva_rfr);
		prepStatement.setString(i++, price);
		prepStatement.setInt(i++, id_auth_env_t);
		// The 19th parameter is the key again, for the WHERE clause. With id_job = 42 the
		// statement runs SET id_job = 42 … WHERE id_job = 42, so this method rewrites every other
		// column but cannot move a row to a new key.
		prepStatement.setInt(i++, id_job);
		try {
			prepStatement.executeUpdate();
		} finally {
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// CRUD: U
	public void updateWithCondition(Connection connection, String sCondition)
			throws SQLException {
		// A null or empty condition throws IllegalArgumentException before any SQL is prepared. A
		// whitespace-only condition gets past this test and is then rejected by checkCondition.
		if ((sCondition != null) && (sCondition.length() != 0)
				&& (!sCondition.equals(""))) {
			checkCondition(sCondition);
			// The condition follows the 18 SET placeholders and nothing further is bound, so it
			// must be literal SQL. Every row it matches receives the same values, including the
			// same id_job.
			String sStatement = "UPDATE TEMP_JOB"
					+ " SET  id_job               = ?  ,id_customer          = ? "
					+ " ,nb_pages             = ?  ,is_signed            = ? "
					+ " ,id_postage           = ?  ,id_print_color       = ? "
					+ " ,id_print_type        = ?  ,id_envelope          = ? "
					+ " ,id_address           = ?  ,start_date           = ? "
					+ " ,ack_maileva_date     = ?  ,mailed_date          = ? "
					+ " ,job_status           = ?  ,id_invoice           = ? "
					+ " ,file_name            = ?  ,maileva_rfr          = ? "
					+ " ,price                = ?  ,id_auth_env_t        = ? "
					+ " " + sCondition;
			debug(sStatement);
			PreparedStatement prepStatement = connection
					.prepareStatement(sStatement);
			int i = 1;
			prepStatement.setInt(i++, id_job);
			prepStatement.setInt(i++, id_customer);
			prepStatement.setInt(i++, nb_pages);
			prepStatement.setBoolean(i++, is_signed);
			prepStatement.setInt(i++, id_postage);
			prepStatement.setInt(i++, id_print_color);
			prepStatement.setInt(i++, id_print_type);
			prepStatement.setInt(i++, id_envelope);
			prepStatement.setInt(i++, id_address);
			prepStatement.setTimestamp(i++, start_date);
			prepStatement.setTimestamp(i++, ack_maileva_date);
			prepStatement.setTimestamp(i++, mailed_date);
			prepStatement.setInt(i++, job_status);
			prepStatement.setInt(i++, id_invoice);
			prepStatement.setString(i++, file_name);
			prepStatement.setString(i++, maileva_rfr);
			prepStatement.setString(i++, price);
			// One bind per SET column, in the same order as update(); there is no trailing key
			// bind, because the condition text supplies the WHERE.
			prepStatement.setInt(i++, id_auth_env_t);
			try {
				prepStatement.executeUpdate();
			} finally {
				prepStatement.close();
			}
		} else {
			// a condition is required
			throw new IllegalArgumentException(
					"SqlCodeGen: the setCondition() must be not null for a update() call");
		}
	}

	// -------------------------------------------------------------------
	// CRUD: D
	public void delete(Connection connection) throws SQLException {
		// The affected-row count from executeUpdate is ignored, so deleting a key that has no row
		// is not reported as an error.
		String sStatement = "DELETE FROM TEMP_JOB WHERE id_job = ?";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		int i = 1;
		prepStatement.setInt(i++, id_job);
		try {
			prepStatement.executeUpdate();
		} finally {
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// CRUD: D
	public void deleteWithCondition(Connection connection, String sCondition)
			throws SQLException {
		// Same guard as updateWithCondition: an absent condition throws rather than deleting the
		// whole table.
		if ((sCondition != null) && (sCondition.length() != 0)
				&& (!sCondition.equals(""))) {
			checkCondition(sCondition);
			// The condition is appended verbatim with no bound parameters; every row it matches is
			// removed.
			String sStatement = "DELETE FROM TEMP_JOB " + sCondition;
			debug(sStatement);
			PreparedStatement prepStatement = connection
					.prepareStatement(sStatement);
			try {
				prepStatement.executeUpdate();
			} finally {
				prepStatement.close();
			}
		} else {
			// a condition is required
			throw new IllegalArgumentException(
					"SqlCodeGen: the setCondition() must be not null for a delete() call");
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
		// The message carries getClass().getName(), so a subclass prints its own name, followed by
		// the current time and the SQL text.
		if (DEBUG) {
			System.out.println(getClass().getName() + " " + new Date() + " "
					+ string);
		}
	}

}
