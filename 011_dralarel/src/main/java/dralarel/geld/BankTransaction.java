/*
 * Represents one imported bank statement line held in a sorted list, with its dates, amount, texts
 * and an optional linked ledger Transaction. The list machinery reads and orders items through
 * selector 1, the booking date. getField returns null for any other selector, and both compare
 * methods return 9 for it. Equal dates are ordered by comparing keys as text, so two items only
 * compare equal when their keys do too. Neither writing nor reading text records is supported:
 * both hooks abort through the diagnostics logger.
 */
package dralarel.geld;

import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;
import dralarel.basics.Formats;
import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.TextFile;

public class BankTransaction extends ListItem {
  private Diagnostics log = new Diagnostics("BankTransaction");

  /**
   * Shared by every instance: registerKey records each key here, and TransactionList2 returns it
   * as its key registry.
   */
  static IdGenerator typeDescriptor = new IdGenerator("I");
  String description = null;
  String reference = null;
  int amount = 0;
  int flags = 0;
  DateValue date;
  DateValue valueDate;
  String note = null;
  String payee = null;
  String accountCode = null;
  Transaction linkedEntry = null;
  /**
   * Passed by TransactionList2 to its SortedIndexList constructor.
   */
  final static int[] fieldIndexes = new int[] { 0, 4 };

  BankTransaction() {
    super(typeDescriptor);
  }

  /**
   * With a null source the copy step is skipped, leaving this class's fields at their initial
   * values; TransactionList2 creates its empty items this way.
   */
  BankTransaction(BankTransaction from) {
    if (from != null) {
      key = from.key;
      copyFrom(from);
    }
  }

  /**
   * Copies references only, so both items share the same DateValue objects afterwards; linkedEntry
   * is not among the copied fields.
   */
  @Override
  public void copyFrom(ListItem src) {
    description = ((BankTransaction) src).description;
    reference = ((BankTransaction) src).reference;
    amount = ((BankTransaction) src).amount;
    date = ((BankTransaction) src).date;
    valueDate = ((BankTransaction) src).valueDate;
    flags = ((BankTransaction) src).flags;
    accountCode = ((BankTransaction) src).accountCode;
    note = ((BankTransaction) src).note;
    payee = ((BankTransaction) src).payee;
    copyBase(src);
  }

  @Override
  protected void registerKey() {
    typeDescriptor.recordId(key);
  }

  @Override
  public String toString() {
    String s = date.format() + ": " + description + Formats.formatDecimal((double) amount, 2);
    return s;
  }

  @Override
  protected int writeRecords(String typeKey, String escapeCode, TextFile file) {
    log.abort("BankTransac out: not serialisable");
    return 0;
  }

  @Override
  protected void readRecord(CsvTokenizer st, int currentState, int fieldMap, int selector) {
    log.abort("BankTransac in: not serialisable");
  }

  @Override
  protected int getFormatVersion() {
    return 2;
  }

  /**
   * Only selector 1 yields a value, the booking date; every other selector returns null.
   */
  @Override
  protected Object getField(int selector) {
    DateValue value = null;
    switch (selector) {
    case 1:
      value = date;
      break;
    default:
      break;
    }
    return value;
  }

  @Override
  protected int compareField(int selector, ListItem other) {
    // 9 is the result for any selector other than 1.
    int compVal = 9;
    switch (selector) {
      case 1:
        compVal = date.compareTo(((BankTransaction) other).date);
        if (compVal == 0) {
          compVal = compareText(key, other.key);
        }
        break;
      default:
        break;
    }
    return compVal;
  }

  @Override
  protected int compareFieldValue(int selector, Object val2) {
    int compVal = 9;
    switch (selector) {
      case 1:
        compVal = date.compareTo((DateValue) val2);
        break;
      default:
        break;
    }
    return compVal;
  }
}
