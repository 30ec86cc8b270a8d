package com.evsazo.database;

/**
 * Class for table CREDIT_TYPE.
 * The unit of a credit (euros, letters).
 */

public class CreditType extends KeyTextRow {

	public CreditType() {
		super("CREDIT_TYPE", "id_credit_type", "label");
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public String getLabel() {
		return getText();
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdCreditType(int id_credit_type) {
		setKey(id_credit_type);
	}

}
