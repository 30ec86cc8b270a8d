package com.evsazo.database;

/**
 * Class for table ADDRESS.
 * The address block of a letter, one line per line of the block.
 */

public class Address extends KeyTextRow {

	public Address() {
		super("ADDRESS", "id_address", "address");
	}

	// -------------------------------------------------------------------
	// ACCESSOR METHODS
	public String getAddress() {
		return getText();
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdAddress(int id_address) {
		setKey(id_address);
	}

}
