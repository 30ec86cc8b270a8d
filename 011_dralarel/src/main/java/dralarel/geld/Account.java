package dralarel.geld;

import java.util.ListIterator;

import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;
import dralarel.basics.IdGenerator;
import dralarel.basics.ListItem;
import dralarel.basics.SearchCursor;
import dralarel.basics.TextFile;
import dralarel.general.CustomFieldList;
import dralarel.general.Repeater;
import dralarel.general.Option;
import dralarel.general.Posting;

/**
 * Account contains high-level information about the money flow associated
 * with an account at a financial institution
 *
 */

public class Account extends dralarel.general.SettingsRecord {
  private Diagnostics accountLabel = new Diagnostics("Account");
  static IdGenerator typeCode = new IdGenerator("A");
  static Option attributeList = null;
  String name;
  int typeIndex;
  Currency currency;
  int principal;
  DateValue cutoffDate;
  int adjustment;
  int unusedCount;
  int balanceAtCutoff;
  int settledAmount;
  int runningTotal;
  int unsettledAmount;
  int flagCount = 0;
  int amountBeforeCutoff = 0;
  int resetCount = 0;
  String code;
  String notes;
  String reference;
  String owner;
  int decimals;
  DateValue limit = null;
  String encoding;
  int[] indexes;
  int sortKey;
  String label;
  String listSeparator = null;
  boolean active;
  String dateFormat;
  DateValue openingDate = null;
  int extension = 0;
  boolean hidden = false;
  Repeater extraInfo = null;
  Category parent = null;
  DateValue lastDate = null;
  String title = null;

  static final int[] DEFAULT_INDEXES = { 0, 1 };

  /** Account type names, one row per language */
  private static final String[][] labels =
  {{ "Cash account", "Bank account", "Credit card",
     "Liabilities", "Assets" },
   { "Barkonto", "Bankkonto", "Kreditkarte",
     "Verbindlichkeitskonto", "Verm\u00f6genskonto" }};

  Account() {
    super(Account.typeCode);
    typeIndex = 1;
    this.currency = Registry.currencies.getDefaultCurrency();
    this.principal = 0;
    this.adjustment = 0;
    this.cutoffDate = new DateValue();
    this.code = null;
    this.notes = null;
    this.reference = null;
    this.owner = null;
    this.decimals = 0;
    this.dateFormat = "dd/MM/yyyy";
    this.encoding = "ISO-8859-1";
    this.listSeparator = ",";
    this.active = false;
    this.label = null;
    this.sortKey = 0;
    this.settings = new CustomFieldList();
  }

  Account(Account from) {
    if (from != null) {
      this.key = from.key;
      this.copyFrom(from);
    }
  }

  @Override
  public void copyFrom(ListItem from) {
    this.name = ((Account)from).name;
    this.typeIndex = ((Account)from).typeIndex;
    this.currency = ((Account)from).currency;
    this.principal = ((Account)from).principal;
    this.adjustment = ((Account)from).adjustment;
    this.cutoffDate = ((Account)from).cutoffDate == null ? null
                    : new DateValue(((Account)from).cutoffDate);
    this.code = ((Account)from).code;
    this.notes = ((Account)from).notes;
    this.reference = ((Account)from).reference;
    this.owner = ((Account)from).owner;
    this.openingDate = ((Account)from).openingDate == null ? null
                      : new DateValue(((Account)from).openingDate);
    this.balanceAtCutoff = ((Account)from).balanceAtCutoff;
    this.settledAmount = ((Account)from).settledAmount;
    this.runningTotal = ((Account)from).runningTotal;
    this.unsettledAmount = ((Account)from).unsettledAmount;
    this.flagCount = ((Account)from).flagCount;
    this.resetCount = ((Account)from).resetCount;
    this.limit = ((Account)from).limit;
    this.decimals = ((Account)from).decimals;
    this.encoding = ((Account)from).encoding;
    // The index array is shared with the source, not copied, whereas the dates are copied.
    this.indexes = ((Account)from).indexes;
    this.sortKey = ((Account)from).sortKey;
    this.label = ((Account)from).label;
    this.listSeparator = ((Account)from).listSeparator;
    this.active = ((Account)from).active;
    this.dateFormat = ((Account)from).dateFormat;
    this.extension = ((Account)from).extension;
    this.hidden = ((Account)from).hidden;
    this.parent = ((Account)from).parent;
    this.title = ((Account)from).title;
    this.extraInfo = new Repeater(((Account)from).extraInfo);
    this.lastDate = ((Account)from).lastDate == null ? null :
                    new DateValue(((Account)from).lastDate);
    copyBase(from);
  }

  /**
   * Recalculate various fields
   *
   * @return New running total for amount
   */

  int recalculate(TransactionList transactionList) {
    return this.calculate(transactionList, false, false);
  }

  /**
   * Recalculate various fields and apply the changes to transactions
   *
   * @return New running total for amount
   */

  int recalculateAndApply(TransactionList transactionList, boolean reset) {
    // The counters are cleared only on the apply path; a plain recalculation leaves them as they
    // were.
    this.resetCount = 0;
    this.flagCount = 0;
    return this.calculate(transactionList, true, reset);
  }

  /**
   * Recalculate various fields
   *
   * @param doApply True - set state fields
   * @param doReset True - pending transactions get state 2, otherwise 0
   * @return New running total for amount
   */

  private int calculate(TransactionList transactionList, boolean doApply,
                        boolean doReset) {
    DateValue currentTime = new DateValue();

    // All four totals start from principal plus adjustment, so an account with no transactions
    // reports that sum everywhere and zero unsettled. For example, principal 1000 and adjustment
    // -50 give 950 in each.
    this.balanceAtCutoff = this.principal + this.adjustment;
    this.settledAmount = this.principal + this.adjustment;
    this.runningTotal = this.principal + this.adjustment;
    this.amountBeforeCutoff = this.principal + this.adjustment;
    this.unsettledAmount = 0;
    SearchCursor cursor = new SearchCursor();
    // Only transactions found under key 2 for this account id are visited, in list order; the
    // running total stored in each depends on that order.
    for (Transaction t = (Transaction)transactionList.searchFirst(
          2, cursor, this.key);
         t != null; t = (Transaction)transactionList.next(cursor)) {
      this.runningTotal += t.getTotal();
      // State 1 is pending. Without apply it counts as unsettled; with apply it becomes 2 on reset
      // or 0 otherwise, and its payload is dropped.
      if (t.state == 1) {
        if (doApply) {
          // Because the new state is set before the settled check further down, a reset pending
          // transaction is added to the settled amount on the same pass.
          t.state = doReset ? 2 : 0;
          t.payload = null;
          if (t.state == 2) {
            t.stateDetail = 0;
          }
          t.save();
        }
        else {
          this.unsettledAmount += t.getTotal();
        }
      }
      // Compares with the current time, not the cutoff date, so the balance covers everything
      // dated up to now, including future-cutoff entries.
      if (t.date.compareDate(currentTime) <= 0) {
        this.balanceAtCutoff += t.getTotal();
        // cash accounts settle every transaction up to today
        if (doApply && this.typeIndex == 0) {
          t.state = 2;
          t.stateDetail = 0;
          t.save();
        }
      }
      // The cutoff date is used here without a null check, so it must be set before calculating;
      // copyFrom can leave it null.
      if (t.date.compareDate(this.cutoffDate) <= 0) {
        this.amountBeforeCutoff += t.getTotal();
      }
      if (t.state == 2) {
        this.settledAmount += t.getTotal();
      }
      // Each transaction keeps the cumulative total after itself in sequence. For example, amounts
      // 100 then -30 on a base of 950 store 1050 and 1020.
      t.sequence = this.runningTotal;
    }
    return this.runningTotal;
  }

  /**
   * determines the total amount on an account up to a particular date
   *
   * @param cutoffDate The date before which the values are to be summed
   * @return Sum of transactions up to the cutoff date
   */

  int sumUpTo(TransactionList transactionList, DateValue cutoffDate) {
    int total = 0;
    SearchCursor cursor = new SearchCursor();
    for (Transaction t = (Transaction)transactionList.searchFirst(
          2, cursor, this.key);
         t != null; t = (Transaction)transactionList.next(cursor)) {
      if (t.date.compareDate(cutoffDate) <= 0) {
        total += t.getTotal();
      }
    }
    return total;
  }

  /**
   * determines the balance that depreciation takes its rate of
   *
   * @param date The date up to which the entries are counted
   * @return Start balance and archived entries plus the entries up to the date
   */

  int averageBalance(TransactionList transactionList, DateValue date) {
    return this.principal + this.adjustment + this.sumUpTo(transactionList, date);
  }

  @Override
  public String toString() {
    return this.name;
  }

  /**
   * Determines the name for the current account type
   * 
   * @return Name of type of account
   */

  public String getTypeName() {
    // The type index selects a column of the localized row, so it must stay within 0 to 4 or this
    // throws.
    return MessageBundle.get(Account.labels)[this.typeIndex];
  }

  /**
   * Retrieves a list of account type labels
   * 
   * @return List of account type labels
   */

  public static String[] getTypeNames() {
    return MessageBundle.get(Account.labels);
  }

  /**
   * Retrieves a delimited string containing the current item's details
   * 
   * @param delims Delimiter string to be inserted between items
   * @return the created string
   */

  private String toDelimited(String delims) {
    // Field order here must match the reads in readRecord, case 0; adding a field means changing
    // both in step.
    return CsvTokenizer.writeString(delims, this.name) +
           Integer.toString(this.typeIndex) + delims +
           this.currency.key + delims +
           Integer.toString(this.principal) + delims +
           Integer.toString(this.adjustment) + delims +
           CsvTokenizer.writeDate(delims, this.cutoffDate) +
           CsvTokenizer.writeText(delims, this.code) +
           CsvTokenizer.writeString(delims, this.notes) +
           CsvTokenizer.writeString(delims, this.reference) +
           CsvTokenizer.writeString(delims, this.owner) +
           this.flagCount + delims + this.resetCount + delims +
           CsvTokenizer.writeDate(delims, this.limit) +
           Integer.toString(this.decimals) + delims +
           CsvTokenizer.writeString(delims, this.encoding) +
           CsvTokenizer.writeIntArray(delims, this.indexes) +
           Integer.toString(this.sortKey) + delims +
           CsvTokenizer.writeString(delims, this.label) +
           CsvTokenizer.writeString(delims, this.listSeparator) +
           CsvTokenizer.writeBoolean(delims, this.active) +
           CsvTokenizer.writeString(delims, this.dateFormat) +
           Integer.toString(this.extension) + delims +
           CsvTokenizer.writeString(delims, this.title) +
           CsvTokenizer.writeBoolean(delims, this.hidden) +
           CsvTokenizer.writeString(delims, this.parent == null
                                      ? null : this.parent.key) +
           CsvTokenizer.writeDate(delims, this.lastDate);
  }

  public Option getAttributes() {
    return Account.attributeList;
  }

  /**
   * Registers the key of this item with the id generator
   */

  @Override
  protected void registerKey() {
    typeCode.recordId(this.key);
  }

  /**
   * Writes the details (control code 0 via the prefix), the extra
   * information (control code 2) and the attributes (control code 1)
   */

  @Override
  protected int writeRecords(String delims, String prefix, TextFile file) {
    int count = 0;
  
    // The main line counts toward the returned total, and so does each attribute line, but the
    // extra information line does not.
    file.write(prefix + this.toDelimited(delims) + "\n");
    count++;
    if (this.extraInfo != null) {
      // Secondary lines begin with a dot, then the control code that readRecord switches on.
      file.write("." + delims + 2 + delims +
                 this.extraInfo.toDelimited(delims) + "\n");
    }
    ListIterator iterator = this.settings.listIterator();
    while (iterator.hasNext()) {
      Posting item = (Posting)iterator.next();
      file.write("." + delims + 1 + delims +
                 item.serialiseWith(delims) + "\n");
      count++;
    }
    return count;
  }

  @Override
  protected void readRecord(CsvTokenizer tokenizer, int version, int control,
                            int lineNumber) throws CsvException {
    switch (control) {
      case 0:
        this.name = tokenizer.readString();
        this.typeIndex = tokenizer.readInt();
        String currencyCode = tokenizer.readString();
        this.currency = (Currency)Registry.currencies.find(0, currencyCode);
        if (this.currency == null) {
          throw new CsvException(lineNumber, tokenizer.getColumn(),
                                 "Invalid currency reference");
        }
        this.principal = tokenizer.readInt();
        // Files of version 2 or lower carry no adjustment field, so it defaults to 0.
        if (version > 2) {
          this.adjustment = tokenizer.readInt();
        }
        else {
          this.adjustment = 0;
        }
        this.cutoffDate = tokenizer.readDate();
        this.code = tokenizer.readText(true);
        this.notes = tokenizer.readField(true);
        this.reference = tokenizer.readField(true);
        this.owner = tokenizer.readField(true);
        this.flagCount = tokenizer.readInt();
        this.resetCount = tokenizer.readInt();
        this.limit = tokenizer.readDate(true);
        this.decimals = tokenizer.readInt();
        this.encoding = tokenizer.readField(true);
        this.indexes = tokenizer.readIntArray(true);
        this.sortKey = tokenizer.readInt();
        this.label = tokenizer.readField(true);
        this.listSeparator = tokenizer.readField(true);
        this.active = tokenizer.readBoolean();
        this.dateFormat = tokenizer.readField(true);
        // Settings and extra information are reset here because control 1 and 2 lines follow the
        // main line and refill them.
        this.settings = new CustomFieldList();
        this.extraInfo = null;
        // Fields from extension on exist only in version 2 and later; in older files they keep
        // their current values.
        if (version > 1) {
          this.extension = tokenizer.readInt();
          this.title = tokenizer.readField(true);
          this.hidden = tokenizer.readBoolean();
          String parentName = tokenizer.readField(true);
          if (parentName == null) {
            this.parent = null;
          }
          else {
            // The parent is looked up by name; an unknown name leaves it null without an error.
            this.parent = (Category)Registry.categories.find(0, parentName);
          }
          this.lastDate = tokenizer.readDate(true);
        }
        break;
      case 1:
        this.settings.readField(tokenizer, this.getAttributes());
        break;
      case 2:
        this.extraInfo = new Repeater(tokenizer);
        break;
      default:
        throw new CsvException(lineNumber, 1, "Invalid format: Unrecognised control");
    }
  }

  @Override
  protected int getFormatVersion() {
    // Readers treat higher versions as having more fields, so raise this whenever toDelimited
    // gains columns.
    return 2;
  }

  /**
   * Retrieve the present value of a field
   * 
   * @param field Number of the field
   * @return Value held by the field
   */

  @Override
  protected Object getField(int field) {
    String result = null;

    switch (field) {
      case 1:
        result = this.name;
        break;
    }
    return(result);
  }

  /**
   * Compare the current item with an object supplied via a parameter
   * 
   * @param index Index number to be used for the sort sequence
   * @param object Object to be used for the comparison
   * @return negative value, zero or positive value according to the comparison
   */

  @Override
  protected int compareField(int index, ListItem object) {
    // Indexes other than 1 yield 9, a fixed positive result.
    int result = 9;

    switch (index) {
      case 1:
        result = compareText(this.name, ((Account)object).name);
        // Equal names fall back to the id so that distinct accounts never compare as equal.
        if (result == 0) {
          result = compareText(this.key, ((Account)object).key);
        }
        break;
    }
    return result;
  }

  /**
   * Compare an identifying string against the value of an item
   * 
   * @param index Index number to be used for the sort sequence
   * @param objectValue Object containing the string to be used for the comparison
   * @return negative value, zero or positive value according to the comparison
   */

  @Override
  protected int compareFieldValue(int index, Object objectValue) {
    int result = 9;

    switch (index) {
      case 1:
        result = compareText(this.name, (String)objectValue);
        break;
    }
    return result;
  }
}
