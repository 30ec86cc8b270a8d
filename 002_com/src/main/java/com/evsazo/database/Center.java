/*
 * Holds one row of the CENTER table, addressed by id_center: name, postal address, email and the
 * flag for alert emails. The caller sets the key, reads the row into the fields, may change the
 * alert flag, and then calls update, which writes the eight fields back. read and update each use
 * one prepared statement on the caller's connection, closed in a finally block; the connection
 * stays open.
 */
package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Class for table CENTER.
 * A center (the sender of the letters of its customers).
 */

public class Center {
	public boolean DEBUG = Debug.isSet(this);

	/**
	 * The key. resetValuesExceptKey does not clear it, and both read and update use it.
	 */
	private int id_center;
	private String name;
	private String address1;
	private String address2;
	private String zip_code;
	private String city;
	private String email;
	private boolean alert_email_send;

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		name = null;
		address1 = null;
		address2 = null;
		zip_code = null;
		city = null;
		email = null;
		alert_email_send = false;
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public String getName() {
		return name;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getZipCode() {
		return zip_code;
	}

	public String getCity() {
		return city;
	}

	public String getEmail() {
		return email;
	}

	public boolean getAlertEmailSend() {
		return alert_email_send;
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdCenter(int id_center) {
		this.id_center = id_center;
	}

	public void setAlertEmailSend(boolean alert_email_send) {
		this.alert_email_send = alert_email_send;
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void read(Connection connection) throws SQLException {
		// Clearing first leaves nulls and false when no row matches, rather than values from an
		// earlier read.
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM CENTER WHERE id_center = ? ";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
		int i = 1;
		prepStatement.setInt(i++, id_center);
		ResultSet rs = prepStatement.executeQuery();

		if (rs.next()) {
			// Rewrites the key from the row, which holds the same value the query matched.
			id_center = rs.getInt("id_center");
			name = rs.getString("name");
			address1 = rs.getString("address1");
			address2 = rs.getString("address2");
			zip_code = rs.getString("zip_code");
			city = rs.getString("city");
			email = rs.getString("email");
			alert_email_send = rs.getBoolean("alert_email_send");
		}
		// else the result set must be empty
		rs.close();
		} finally {
			// Closing the statement also closes its result set if an error came before rs.close.
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// CRUD: U
	public void update(Connection connection) throws SQLException {
		// All columns are written, so read first; otherwise the nulls and false of a fresh object
		// replace the stored name, address and email.
		String sStatement = "UPDATE CENTER"
				+ " SET id_center = ? ,name = ? ,address1 = ? ,address2 = ? ,zip_code = ? ,city = ? ,email = ? ,alert_email_send = ?"
				+ " WHERE id_center = ?";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
		int i = 1;
		prepStatement.setInt(i++, id_center);
		prepStatement.setString(i++, name);
		prepStatement.setString(i++, address1);
		prepStatement.setString(i++, address2);
		prepStatement.setString(i++, zip_code);
		prepStatement.setString(i++, city);
		prepStatement.setString(i++, email);
		prepStatement.setBoolean(i++, alert_email_send);
		// The ninth parameter is the WHERE key, and the order of the bindings must match the SET
		// list.
		prepStatement.setInt(i++, id_center);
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
		// DEBUG is a public field, so it can be changed after construction.
		if (DEBUG) {
			System.out.println(getClass().getName() + " " + new Date() + " "
					+ string);
		}
	}

}
