package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Class for table POSTAGE.
 * A postage (1 standard, 2 slow, 3 registered, 4 registered with receipt).
 */

public class Postage {
	public boolean DEBUG = Debug.isSet(this);

	private int id_postage;
	private String label;

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		label = null;
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdPostage(int id_postage) {
		this.id_postage = id_postage;
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void read(Connection connection) throws SQLException {
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM POSTAGE WHERE id_postage = ? ";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		int i = 1;
		prepStatement.setInt(i++, id_postage);
		ResultSet rs = prepStatement.executeQuery();

		if (rs.next()) {
			id_postage = rs.getInt("id_postage");
			label = rs.getString("label");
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
