/*
 * Holds one account's correction read back from an archive: the account key kept in archivePath,
 * whether a currency factor applies, that factor and the converted amount.
 */
package dralarel.geld;

class ArchiveAdjustment {
  String archivePath;
  float scale = 0;
  boolean scaled = false;
  int amount = 0;
  final TransactionArchiver owner;

  ArchiveAdjustment(TransactionArchiver owner, String archivePath, boolean scaled, float scale, int amount) {
    this.owner = owner;
    this.archivePath = archivePath;
    this.scaled = scaled;
    this.scale = scale;
    this.amount = amount;
  }
}
