package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Class for table ADDRESS.
 * The address block of a letter, one line per line of the block.
 */

public class Address {
	public boolean DEBUG = Debug.isSet(this);

	private int id_address;
	private String address;

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		address = null;
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public String getAddress() {
		return address;
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdAddress(int id_address) {
		this.id_address = id_address;
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void read(Connection connection) throws SQLException {
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM ADDRESS WHERE id_address = ? ";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		int i = 1;
		prepStatement.setInt(i++, id_address);
		ResultSet rs = prepStatement.executeQuery();

		if (rs.next()) {
			id_address = rs.getInt("id_address");
			address = rs.getString("address");
		}
		// else the result set must be empty
		rs.close();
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
