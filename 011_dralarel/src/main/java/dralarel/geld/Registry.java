package dralarel.geld;

import dralarel.basics.SortedIndexList;
import dralarel.general.LicenceManager;
import dralarel.general.Option;

/**
 * Registry provides global access to the tables that contain money management
 * information
 *
 */

public class Registry {
  public static boolean verbose = false;
  static MoneyManagerProgram program = null;
  public static HelpTexts helpTexts;
  public static PayeeList payees;
  public static BankDefinitionList accounts;
  public static TransactionList transactions;
  public static ReplacementRuleList replacementRules;
  public static CurrencyList currencies;
  public static ScheduledListAdapter schedules;
  public static CategoryList categories;
  public static TransactionList2 bankTransactions;
  private static SortedIndexList[] allTables;
  static LicenceManager factory;

  /**
   * Creates the money management tables containing financial data
   * 
   * @return Array of registered tables
   */

  static SortedIndexList[] initTables() {
    // The transaction attribute table is shared with scheduled transactions through the same
    // object.
    Transaction.option = new Option(MessageBundle.localize("Transaction attributes", "Transaktionattributen"));
    ScheduledTransaction.registry = Transaction.option;
    Account.attributeList = new Option(MessageBundle.localize("Account attributes", "Kontoattributen"));
    Registry.accounts = new BankDefinitionList(20);
    Registry.transactions = new TransactionList(50);
    Registry.replacementRules = new ReplacementRuleList(20);
    Registry.currencies = new CurrencyList(10);
    Registry.payees = new PayeeList(50);
    Registry.categories = new CategoryList(20);
    Registry.schedules = new ScheduledListAdapter(20);
    // Table order in this array is kept for whoever iterates it, most likely for loading and
    // saving, so currencies and categories appear before accounts, which refer to them.
    Registry.allTables = new SortedIndexList[9];
    Registry.allTables[0] = Transaction.option;
    Registry.allTables[1] = Account.attributeList;
    Registry.allTables[2] = Registry.currencies;
    Registry.allTables[3] = Registry.categories;
    Registry.allTables[4] = Registry.payees;
    Registry.allTables[5] = Registry.accounts;
    Registry.allTables[6] = Registry.transactions;
    Registry.allTables[7] = Registry.replacementRules;
    Registry.allTables[8] = Registry.schedules;
    return Registry.allTables;
  }

  /**
   * Provides global access to money management tables containing
   * financial data
   * 
   * @return Array of registered tables
   */

  static SortedIndexList[] getTables() {
    // Returns null until initTables has been called.
    return Registry.allTables;
  }
}
