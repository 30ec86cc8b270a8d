package com.evsazo.database;

import com.selroto.utilx.Debug;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * A row of a table of two columns, an int key and a text (ADDRESS, CREDIT_TYPE, POSTAGE,
 * PRINT_TYPE), read by its key; the subclass names the table and its columns.
 */

public abstract class KeyTextRow {
	public boolean DEBUG = Debug.isSet(this);

	private final String table;
	private final String keyColumn;
	private final String textColumn;
	private int key;
	private String text;

	protected KeyTextRow(String table, String keyColumn, String textColumn) {
		this.table = table;
		this.keyColumn = keyColumn;
		this.textColumn = textColumn;
	}

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		text = null;
	}

	protected String getText() {
		return text;
	}

	protected void setKey(int key) {
		this.key = key;
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void read(Connection connection) throws SQLException {
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM " + table + " WHERE " + keyColumn
				+ " = ? ";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
			int i = 1;
			prepStatement.setInt(i++, key);
			ResultSet rs = prepStatement.executeQuery();
			try {
				if (rs.next()) {
					key = rs.getInt(keyColumn);
					text = rs.getString(textColumn);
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
