package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Class for table POSTAGE_PRICE.
 * The stamp price of an envelope and postage, by weight (number of sheets).
 */

public class PostagePrice {
	public boolean DEBUG = Debug.isSet(this);

	private int id_envelope;
	private int id_postage;
	private String price_small;
	private String price_medium;
	private String price_large;

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		price_small = null;
		price_medium = null;
		price_large = null;
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public String getPriceSmall() {
		return price_small;
	}

	public String getPriceMedium() {
		return price_medium;
	}

	public String getPriceLarge() {
		return price_large;
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdEnvelope(int id_envelope) {
		this.id_envelope = id_envelope;
	}

	public void setIdPostage(int id_postage) {
		this.id_postage = id_postage;
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void read(Connection connection) throws SQLException {
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM POSTAGE_PRICE WHERE id_envelope = ? AND id_postage = ? ";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
			int i = 1;
			prepStatement.setInt(i++, id_envelope);
			prepStatement.setInt(i++, id_postage);
			ResultSet rs = prepStatement.executeQuery();
			try {
				if (rs.next()) {
					id_envelope = rs.getInt("id_envelope");
					id_postage = rs.getInt("id_postage");
					price_small = rs.getString("price_small");
					price_medium = rs.getString("price_medium");
					price_large = rs.getString("price_large");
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
