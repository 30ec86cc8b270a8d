/*
 * Holds one row of the BILL table, addressed by id_bill, and moves it between the database and the
 * fields. The caller sets the key and calls read to load the columns into the fields. It can then
 * change values such as the credit left and call update to write the eight fields back under the
 * same key. Credits and discount stay text, exactly as getString returns them. Both methods use
 * one prepared statement on the caller's connection and close it in a finally block; the
 * connection itself stays open.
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
 * Class for table BILL.
 * The credit of a center; IdBill stays -1 when no row is read.
 */

public class Bill {
	public boolean DEBUG = Debug.isSet(this);

	private int id_bill = -1;
	private int id_center;
	private int id_bill_type;
	private Timestamp bill_start_date;
	private String bill_start_credit;
	private String bill_credit_left;
	private String discount;
	private boolean is_active;

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		id_center = 0;
		id_bill_type = 0;
		bill_start_date = null;
		bill_start_credit = null;
		bill_credit_left = null;
		discount = null;
		is_active = false;
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public int getIdBill() {
		return id_bill;
	}

	public int getIdBillType() {
		return id_bill_type;
	}

	public String getBillStartCredit() {
		return bill_start_credit;
	}

	public String getBillCreditLeft() {
		return bill_credit_left;
	}

	public String getDiscount() {
		return discount;
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdBill(int id_bill) {
		this.id_bill = id_bill;
	}

	public void setBillCreditLeft(String bill_credit_left) {
		this.bill_credit_left = bill_credit_left;
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void read(Connection connection) throws SQLException {
		// The fields are cleared first, so a read that finds no row leaves defaults rather than
		// values from an earlier row. id_bill is kept because the query needs it.
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM BILL WHERE id_bill = ? ";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
		int i = 1;
		prepStatement.setInt(i++, id_bill);
		ResultSet rs = prepStatement.executeQuery();

		// Only the first row, if there is one, is copied.
		if (rs.next()) {
			id_bill = rs.getInt("id_bill");
			id_center = rs.getInt("id_center");
			id_bill_type = rs.getInt("id_bill_type");
			bill_start_date = rs.getTimestamp("bill_start_date");
			bill_start_credit = rs.getString("bill_start_credit");
			bill_credit_left = rs.getString("bill_credit_left");
			discount = rs.getString("discount");
			is_active = rs.getBoolean("is_active");
		}
		// else the result set must be empty
		rs.close();
		} finally {
			// Closing the statement also closes its result set when an error skipped rs.close.
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// CRUD: U
	public void update(Connection connection) throws SQLException {
		// Writes every field, so call read first: fields never loaded hold 0, null or false, and
		// would overwrite the row.
		String sStatement = "UPDATE BILL"
				+ " SET id_bill = ? ,id_center = ? ,id_bill_type = ? ,bill_start_date = ? ,bill_start_credit = ? ,bill_credit_left = ? ,discount = ? ,is_active = ?"
				+ " WHERE id_bill = ?";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
		int i = 1;
		// The key is set to its own value, and the ninth parameter binds the WHERE clause. The
		// bindings follow the column order of the SET list.
		prepStatement.setInt(i++, id_bill);
		prepStatement.setInt(i++, id_center);
		prepStatement.setInt(i++, id_bill_type);
		prepStatement.setTimestamp(i++, bill_start_date);
		prepStatement.setString(i++, bill_start_credit);
		prepStatement.setString(i++, bill_credit_left);
		prepStatement.setString(i++, discount);
		prepStatement.setBoolean(i++, is_active);
		prepStatement.setInt(i++, id_bill);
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
		// DEBUG is a public field, so it can be switched per instance after construction.
		if (DEBUG) {
			System.out.println(getClass().getName() + " " + new Date() + " "
					+ string);
		}
	}

}
