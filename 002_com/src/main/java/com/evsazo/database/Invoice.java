/*
 * Maps one INVOICE row to these fields and back through JDBC prepared statements. read and
 * readWithCondition clear the non-key fields, then load copies in the first result row, if there
 * is one. add and update both bind the ten columns through setColumns in table order; update then
 * binds id_invoice once more for its WHERE clause. Each statement is closed in a finally block,
 * even when executing it throws.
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
 * Class for table INVOICE.
 * The monthly invoice of a center; IdInvoice stays -1 when no row is read.
 */

public class Invoice {
	/**
	 * Public and per instance, so a caller can turn tracing on or off after construction; debug
	 * prints only while it is true.
	 */
	public boolean DEBUG = Debug.isSet(this);

	/**
	 * read and update use this as their key. load overwrites it only when a row comes back, so
	 * after a readWithCondition that matches nothing it keeps its previous value, -1 on a fresh
	 * object.
	 */
	private int id_invoice = -1;
	private int id_center;
	private int id_bill_type;
	private Timestamp invoice_date;
	/**
	 * The amounts are kept and bound as strings; this class does no arithmetic on them.
	 */
	private String invoice_ht;
	private String invoice_vat;
	private String invoice_ttc;
	private String invoice_postage;
	private String invoice_total;
	private int nb_job;

	// -------------------------------------------------------------------
	// Reset all fields except the key to their default values
	public void resetValuesExceptKey() {
		id_center = 0;
		id_bill_type = 0;
		invoice_date = null;
		invoice_ht = null;
		invoice_vat = null;
		invoice_ttc = null;
		invoice_postage = null;
		invoice_total = null;
		nb_job = 0;
	}

	// -------------------------------------------------------------------
	// ERROR CHECKING
	private void checkCondition(String sCondition) {
		// The search ignores case and looks anywhere in the text. For example, "where id_center =
		// 3" passes, while "ORDER BY id_invoice" throws before any statement is prepared.
		if (sCondition.toUpperCase().indexOf("WHERE") == -1)
			throw new IllegalArgumentException(
					"SqlCodeGen: The setCondition() must include WHERE keyword");
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public int getIdInvoice() {
		return id_invoice;
	}

	public String getInvoiceHt() {
		return invoice_ht;
	}

	public String getInvoiceVat() {
		return invoice_vat;
	}

	public String getInvoicePostage() {
		return invoice_postage;
	}

	public String getInvoiceTotal() {
		return invoice_total;
	}

	public int getNbJob() {
		return nb_job;
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdInvoice(int id_invoice) {
		this.id_invoice = id_invoice;
	}

	public void setIdCenter(int id_center) {
		this.id_center = id_center;
	}

	public void setIdBillType(int id_bill_type) {
		this.id_bill_type = id_bill_type;
	}

	public void setInvoiceDate(Timestamp invoice_date) {
		this.invoice_date = invoice_date;
	}

	public void setInvoiceHt(String invoice_ht) {
		this.invoice_ht = invoice_ht;
	}

	public void setInvoiceVat(String invoice_vat) {
		this.invoice_vat = invoice_vat;
	}

	public void setInvoiceTtc(String invoice_ttc) {
		this.invoice_ttc = invoice_ttc;
	}

	public void setInvoicePostage(String invoice_postage) {
		this.invoice_postage = invoice_postage;
	}

	public void setInvoiceTotal(String invoice_total) {
		this.invoice_total = invoice_total;
	}

	public void setNbJob(int nb_job) {
		this.nb_job = nb_job;
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void read(Connection connection) throws SQLException {
		// Clearing first means that a read which finds no row cannot leave values from an earlier
		// read in the fields.
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM INVOICE WHERE id_invoice = ? ";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
			int i = 1;
			prepStatement.setInt(i++, id_invoice);
			load(prepStatement.executeQuery());
		} finally {
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// CRUD: R
	public void readWithCondition(Connection connection, String sCondition)
			throws SQLException {
		resetValuesExceptKey();

		String sStatement = "SELECT * FROM INVOICE ";
		// The statement is logged before the condition is appended, so the printed text lacks it.
		debug(sStatement);
		// With a null condition the whole table is queried and load keeps only the first row
		// returned.
		if (sCondition != null) {
			checkCondition(sCondition);
			sStatement += " " + sCondition;
		}
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
			load(prepStatement.executeQuery());
		} finally {
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// CRUD: C
	public void add(Connection connection) throws SQLException {
		// There is no column list, so the ten values must follow the table's column order, which
		// is the order setColumns binds them in.
		String sStatement = "INSERT INTO INVOICE VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
			setColumns(prepStatement);
			prepStatement.executeUpdate();
		} finally {
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// CRUD: U
	public void update(Connection connection) throws SQLException {
		String sStatement = "UPDATE INVOICE"
				+ " SET id_invoice = ? ,id_center = ? ,id_bill_type = ? ,invoice_date = ? ,invoice_ht = ? ,invoice_vat = ? ,invoice_ttc = ? ,invoice_postage = ? ,invoice_total = ? ,nb_job = ?"
				+ " WHERE id_invoice = ?";
		debug(sStatement);
		PreparedStatement prepStatement = connection
				.prepareStatement(sStatement);
		try {
			// setColumns fills parameters 1 to 10 and returns 11, the index of the WHERE
			// placeholder. SET id_invoice rewrites the key with the same value.
			prepStatement.setInt(setColumns(prepStatement), id_invoice);
			prepStatement.executeUpdate();
		} finally {
			prepStatement.close();
		}
	}

	// -------------------------------------------------------------------
	// The columns of the first row, if any, into the fields
	private void load(ResultSet rs) throws SQLException {
		// Only the first row is read; any further rows are ignored.
		if (rs.next()) {
			id_invoice = rs.getInt("id_invoice");
			id_center = rs.getInt("id_center");
			id_bill_type = rs.getInt("id_bill_type");
			invoice_date = rs.getTimestamp("invoice_date");
			invoice_ht = rs.getString("invoice_ht");
			invoice_vat = rs.getString("invoice_vat");
			invoice_ttc = rs.getString("invoice_ttc");
			invoice_postage = rs.getString("invoice_postage");
			invoice_total = rs.getString("invoice_total");
			nb_job = rs.getInt("nb_job");
		}
		// else the result set must be empty
		rs.close();
	}

	// -------------------------------------------------------------------
	// The fields as the columns' parameters; the index of the next one
	private int setColumns(PreparedStatement prepStatement)
			throws SQLException {
		// The index starts at 1 because JDBC parameters are 1-based. After the ten binds, i is 11.
		int i = 1;
		prepStatement.setInt(i++, id_invoice);
		prepStatement.setInt(i++, id_center);
		prepStatement.setInt(i++, id_bill_type);
		prepStatement.setTimestamp(i++, invoice_date);
		prepStatement.setString(i++, invoice_ht);
		prepStatement.setString(i++, invoice_vat);
		prepStatement.setString(i++, invoice_ttc);
		prepStatement.setString(i++, invoice_postage);
		prepStatement.setString(i++, invoice_total);
		prepStatement.setInt(i++, nb_job);
		return i;
	}

	/**
	 * In case of the debug flag is true, debug messages will be written to
	 * console standard output file.
	 * 
	 * @param string
	 *            is the text message to be displayed
	 */
	private void debug(String string) {
		// Each message carries the class name and the current time so it can be traced on standard
		// output.
		if (DEBUG) {
			System.out.println(getClass().getName() + " " + new Date() + " "
					+ string);
		}
	}

}
