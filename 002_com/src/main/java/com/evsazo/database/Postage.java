package com.evsazo.database;

/**
 * Class for table POSTAGE.
 * A postage (1 standard, 2 slow, 3 registered, 4 registered with receipt).
 */

public class Postage extends KeyTextRow {

	public Postage() {
		super("POSTAGE", "id_postage", "label");
	}

	// -------------------------------------------------------------------
	// MUTATOR METHODS
	public void setIdPostage(int id_postage) {
		setKey(id_postage);
	}

}
