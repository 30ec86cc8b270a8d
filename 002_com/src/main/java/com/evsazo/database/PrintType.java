package com.evsazo.database;

/**
 * Class for table PRINT_TYPE.
 * A print type (recto, recto verso).
 */

public class PrintType extends KeyTextRow {

	public PrintType() {
		super("PRINT_TYPE", "id_print_type", "label");
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public String getLabel() {
		return getText();
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdPrintType(int id_print_type) {
		setKey(id_print_type);
	}

}
