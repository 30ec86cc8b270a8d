/*
 * Keeps imported BankTransaction items in a sorted list that uses that class's shared key registry
 * and field selectors, and creates empty items through its null-source copy constructor. It also
 * holds a late date, which sort returns and which must be set with setLateDate first, or sort
 * aborts.
 */
package dralarel.geld;

import dralarel.basics.DateValue;
import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.SortedIndexList;

class TransactionList2 extends SortedIndexList {
  private DateValue lateDate = null;

  TransactionList2(int expectedSize) {
    super(expectedSize, BankTransaction.fieldIndexes);
  }

  protected BankTransaction newEmptyItem() {
    return new BankTransaction(null);
  }

  @Override
  protected IdGenerator getKeyRegistry() {
    return BankTransaction.typeDescriptor;
  }

  @Override
  protected int getVersion() {
    return 2;
  }

  @Override
  public String toString() {
    return "Imported transaction list";
  }

  void setLateDate(DateValue date) {
    lateDate = date;
  }

  DateValue sort() {
    if (lateDate == null) {
      log.abort("Invalid: late date not set");
    }
    return lateDate;
  }

  @Override
  protected ListItem createItem() {
    return newEmptyItem();
  }
}
