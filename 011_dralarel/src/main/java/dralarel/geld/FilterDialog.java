/*
 * Manages the list of transaction filters and builds each kind from a type number in createFilter:
 * 0 sign, 1 account, 2 date range, 3 category, 4 currency list. Most public methods work on the
 * type-1 account filter, to set, widen or read the accounts shown. describeRules collects
 * transactions from a CurrencyIterator over this manager, records its total in count, and caps the
 * returned list at the program's maximum entry count. attach or attachNew must set source before a
 * category filter's Add button can dispatch through it.
 */
package dralarel.geld;

import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.basics.Task;
import dralarel.general.FilterItem;
import dralarel.general.ListContentManager;

public class FilterDialog extends ListContentManager {
  Diagnostics log3 = new Diagnostics("Content Manager");
  LedgerMenu source;
  /**
   * Type names indexed by createFilter's numbering, in two rows of five; typeNames passes the
   * whole table to MessageBundle.get.
   */
  private String[][] labels = new String[][] {
          {"Cleared status", "Accounts", "Date range", "Category", "Payee"},
          {"Abgleichstatus", "Konten", "Zeitraum", "Kategorie", "Empf\u00e4nger" }
  };
  /**
   * Total reported by the last iterator run; addCount can adjust it afterwards.
   */
  int count = 0;

  FilterDialog(Callback context, String key) {
    super(context, Transaction.option, key, Registry.program);
  }

  FilterDialog(Callback context, String key, Account account) {
    super(context, Transaction.option, key, Registry.program);
    setFilter(account);
  }

  FilterDialog(Callback context, Account account) {
    super(context, Transaction.option, "Regfilter", Registry.program);
  }

  public void setFilter(Account account) {
    while (removeFilterOfType(1)) ;
    if (account != null) {
      FilterItem filter = new StringFilter(this);
      ((StringFilter)filter).setAccount(account.key);
      addFilter(filter);
    }
  }

  public void updateFilter(Account account) {
    // Widens an existing account filter by one account; without an account filter nothing changes.
    StringFilter filter = (StringFilter)findFilter(1);
    if (filter != null) {
      filter.addAccount(account.key);
    }
  }

  public void reset(boolean reset) {
    while (removeFilterOfType(0)) ;
    if (reset) {
      FilterItem filter = new SignFilter(this);
      addFilter(filter);
    }
  }

  public Account loadFilters() {
    Account account = null;
    // serialise returns the filter's single account key, which is null when the filter holds
    // several accounts.
    StringFilter filter = (StringFilter)findFilter(1);
    if (filter != null) {
      account = (Account)Registry.accounts.find(0, filter.serialise());
    }
    return account;
  }

  public Account[] loadRules() {
    Account[] accounts = null;
    // Returns null when there is no account filter or when it holds a single account, because
    // getAccounts is null in that case. Otherwise each stored key is resolved with findRequired.
    StringFilter filter = (StringFilter)findFilter(1);
    if (filter != null) {
      Vector<String> vector = filter.getAccounts();
    
      if (vector != null && vector.size() > 0) {
        int count = 0;
        accounts = new Account[vector.size()];
        ListIterator<String> iter = vector.listIterator();
        while (iter.hasNext()) {
          accounts[count++] = (Account)Registry.accounts.findRequired(0, (String)iter.next());
        }
      }
    }
    return accounts;
  }

  public boolean matches(String key) {
    // With no account filter, every key matches.
    boolean match = true;
    StringFilter filter = (StringFilter)findFilter(1);
    if (filter != null) {
      match = filter.containsAccount(key);
    }
    return match;
  }

  @Override
  protected String[] typeNames() {
    return MessageBundle.get(labels);
  }

  public void attach(LedgerMenu source, Task onComplete) {
    this.source = source;
    promptNewFilter(onComplete);
  }

  public void attachNew(LedgerMenu source, Task onComplete) {
    this.source = source;
    promptRemove(onComplete);
  }

  @Override
  protected FilterItem createFilter(final int type) {
    FilterItem filter = null;
    switch (type) {
      case 0:
        filter = new SignFilter(this);
        break;
      case 1:
        filter = new StringFilter(this);
        break;
      case 2:
        filter = new DateRangeFilter(this);
        break;
      case 3:
        filter = new CategoryFilter(this);
        break;
      case 4:
        filter = new CurrencyListFilter(this);
        break;
      default:
        log3.abort("Invalid filter number " + type);
    }
    return filter;
  }

  Vector<Transaction> describeRules() {
    return collectInto(new Vector<Transaction>(50));
  }

  private Vector<Transaction> collectInto(Vector<Transaction> target) {
    Vector<Transaction> result;

    CurrencyIterator iter = describeFilters();
    while (iter.hasCurrent()) {
      target.add((Transaction)iter.next());
    }
    count = iter.total();

    // Keeps only the last maxEntries transactions. With 120 collected and a limit of 100, elements
    // 20 to 119 are copied. A limit of zero or less turns the cap off.
    if (Registry.program.maxEntries > 0 && target.size() > Registry.program.maxEntries) {
      result = new Vector<Transaction>(50);
      for (int kx = target.size() - Registry.program.maxEntries; kx < target.size(); kx++) {
        result.add(target.elementAt(kx));
      }
    }
    else {
      result = target;
    }
    return result;
  }

  int clearFilters() {
    Account shown = loadFilters();
    // Scales count by the shown account's currency rate: 250 at a rate of 2.5 gives 100. Without a
    // single shown account, the raw count is returned.
    return shown == null ? count : Math.round(count / shown.currency.rate);
  }

  void addCount(int delta) {
    count += delta;
  }

  boolean accepts(Category c) {
    // Combines all category filters with AND, so a category passes only if each one matches it.
    // With no category filters, every category passes.
    ListIterator iter = iteratorForType(3);
    boolean match = true;
    while (iter.hasNext()) {
      match &= ((CategoryFilter)iter.next()).matchesCategory(c);
    }
    return match;
  }

  CurrencyIterator describeFilters() {
    return new CurrencyIterator(this);
  }
}
