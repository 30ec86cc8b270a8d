package dralarel.geld;

class ImportColumn
{
	String text;
	// numeric field index and import mapping type. Legal values
	// for csv import:
	// 0: No mapping, 1: transaction date, 2: booking date,
	// 3: value, 4: payee, 5: notes
	int index;
	/**
	 * Index into the labels table of TransactionImporter.
	 */
	int mapping;
	
	final TransactionImporter importer;
	
	ImportColumn(TransactionImporter ti) { importer = ti; }
}
