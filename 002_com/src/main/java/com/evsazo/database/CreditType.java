package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Class for table CREDIT_TYPE.
 * The unit of a credit (euros, letters).
 */

public class CreditType {
	public boolean DEBUG = Debug.isSet(this);

	private int id_credit_type;
	private String label;

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		label = null;
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public String getLabel() {
		return label;
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdCreditType(int id_credit_type) {
		this.id_credit_type = id_credit_type;
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void read(Connection connection) throws SQLException {
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM CREDIT_TYPE WHERE id_credit_type = ? ";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		int i = 1;
		prepStatement.setInt(i++, id_credit_type);
		ResultSet rs = prepStatement.executeQuery();

		if (rs.next()) {
			id_credit_type = rs.getInt("id_credit_type");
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
