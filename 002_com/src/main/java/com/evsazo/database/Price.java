package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Class for table PRICE.
 * The print price of an envelope and colour: the first page, and each next page.
 */

public class Price {
	public boolean DEBUG = Debug.isSet(this);

	private int id_enveloppe;
	private int id_print_color;
	private String price_p1;
	private String price_p2;

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		price_p1 = null;
		price_p2 = null;
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public String getPriceP1() {
		return price_p1;
	}

	public String getPriceP2() {
		return price_p2;
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdEnveloppe(int id_enveloppe) {
		this.id_enveloppe = id_enveloppe;
	}

	public void setIdPrintColor(int id_print_color) {
		this.id_print_color = id_print_color;
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void read(Connection connection) throws SQLException {
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM PRICE WHERE id_enveloppe = ? AND id_print_color = ? ";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
			int i = 1;
			prepStatement.setInt(i++, id_enveloppe);
			prepStatement.setInt(i++, id_print_color);
			ResultSet rs = prepStatement.executeQuery();
			try {
				if (rs.next()) {
					id_enveloppe = rs.getInt("id_enveloppe");
					id_print_color = rs.getInt("id_print_color");
					price_p1 = rs.getString("price_p1");
					price_p2 = rs.getString("price_p2");
				}
				// else the result set must be empty
			} finally {
				rs.close();
			}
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
