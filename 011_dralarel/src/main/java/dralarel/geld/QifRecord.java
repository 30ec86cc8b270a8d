package dralarel.geld;

/**
 * Parsed category or transfer target of a transaction or a split.
 */
final class QifRecord
{
  /**
   * For CATEGORY the category path; for ACCOUNT one entry holding the account key; null for a
   * start balance.
   */
  String[] path;    //identification of item category
  String memo;    //reference for transfers. null if no reference
  int kind;    //spec to distinguish between accounts, categories and unassigned.
  /**
   * Holds the split amount, or the T/U amount when the record is the target of the whole
   * transaction.
   */
  int amount;    //amount of split. 0 if no amount or amount assigned to transaction
  final QifImporter owner; // importer that created this record.
  QifRecord( QifImporter importer ) { owner = importer; }
} // end of QifRecord
