/*
 * Filters transactions by account key. It keeps either one key in singleAccount or several in
 * accountNames, never both: each setter nulls the other field, and collectInput folds a
 * one-element selection into singleAccount. load shows a check box grid of all account names with
 * the current accounts ticked. collectInput turns the ticked names back into keys. The serialised
 * form starts with a flag that says which of the two shapes follows.
 */
package dralarel.geld;

import java.util.ListIterator;
import java.util.Vector;

import dralarel.basics.SearchCursor;
import dralarel.basics.CheckBoxGrid;
import dralarel.basics.CsvException;
import dralarel.basics.CsvTokenizer;
import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.general.FilterItem;

class StringFilter extends FilterItem<Transaction> {
  private Vector<String> accountNames = null;
  private String singleAccount = null;

  final FilterDialog owner2;

  StringFilter(FilterDialog owner) {
    super(owner);
    this.owner2 = owner;
    sequence = 1;
    type = 1;
  }

  @Override
  protected boolean isCustom() {
    return true;
  }

  @Override
  protected void load(DialogListener callback) {
    // Two empty entries give the dialog rows 0 and 1, which are filled below with the hint text
    // and the account grid.
    String[] title = new String[] { null, null };
    Dialog dialog  = new Dialog(title,
                                MessageBundle.getList(MessageBundle.BUTTON_OK, MessageBundle.BUTTON_CANCEL),
                                null,
                                MessageBundle.get(MessageBundle.ACCOUNT_FILTER_TITLE),
                                null,
                                callback, owner2.context);
    dialog.setText(0, MessageBundle.get(MessageBundle.ACCOUNT_FILTER_HINT), 1);
  Vector<String> values = new Vector<String>(5);
    SearchCursor cursor = new SearchCursor();

    // Collects every account name in registry scan order, which becomes the order of the check
    // boxes.
    Account account = (Account)Registry.accounts.startScan(0, cursor);
    while (account != null) {
      values.add(account.name);
      account = (Account)Registry.accounts.next(cursor);
    }

    dialog.setComponent(1, new CheckBoxGrid(values, 300));
    CheckBoxGrid grid = (CheckBoxGrid)dialog.getRowComponent(1);
    // Ticks the accounts already in the filter; findRequired maps each stored key back to the name
    // the grid shows.
    if (singleAccount != null) {
      grid.selectLabel(((Account)Registry.accounts.findRequired(0, singleAccount)).name);
    }
    else if (accountNames != null) {
      ListIterator<String> iter = accountNames.listIterator();
      while (iter.hasNext()) {
        grid.selectLabel(((Account)Registry.accounts.findRequired(0, (String)iter.next())).name);
      }
    }
    dialog.show();
  }

  @Override
  protected String collectInput(Dialog dialog) {
    String error = null;
    Vector<String> accounts = ((CheckBoxGrid)dialog.getRowComponent(1)).getSelectedLabels();
    // An empty selection returns an error and leaves the previous accounts in place.
    if (accounts.size() == 0) {
      error = MessageBundle.get(MessageBundle.noAccountSelected);
    }
    else {
      accountNames = new Vector<String>(10);
      ListIterator<String> iter = accounts.listIterator();
      while (iter.hasNext()) {
        String value = (String)iter.next();
        // Grid labels are account names, so each one is resolved through lookup index 1 to its
        // key, which is what matching and serialisation compare and store.
        Account account = (Account)Registry.accounts.findRequired(1, value);
        accountNames.add(account.key);
      }
      // A single selection is kept in singleAccount with accountNames null; this is the shape from
      // which FilterDialog.loadFilters can return an account.
      if (accountNames.size() == 1) {
        singleAccount = accountNames.elementAt(0);
        accountNames = null;
      }
      else {
        singleAccount = null;
      }
    }
    return error;
  }

  @Override
  protected boolean matches(Transaction entry) {
    boolean result;
    // Compares the transaction's account key with the single key, or looks it up in the list.
    if (singleAccount != null) {
      result = singleAccount.equals(entry.account.key);
    }
    else {
      result = accountNames.contains(entry.account.key);
    }
    return result;
  }

  @Override
  protected String getLabel() {
    String label = null;
    ListIterator<String> iter;
    
    if (singleAccount != null) {
      label = ((Account)Registry.accounts.findRequired(0 , singleAccount)).name;
    }
    else {
      iter = accountNames.listIterator();
      while (iter.hasNext()) {
        String name = (String)iter.next();
        Account account = (Account)Registry.accounts.findRequired(0, name);
        if (label != null) {
          label += " : " + account.name;
        }
        else {
          label = account.name;
        }
      }
    }
    return label;
  }

  @Override
  protected String serialiseExtra(String delim) {
    // The flag goes first so readFrom can tell whether one string or a list follows. The single
    // key is appended directly, followed by the delimiter.
    String stub = CsvTokenizer.writeBoolean(delim, singleAccount != null);
    if (singleAccount == null) {
      stub += CsvTokenizer.writeList(delim, accountNames);
    }
    else {
      stub += singleAccount + delim;
    }
    return stub;
  }

  @Override
  protected void readFrom(CsvTokenizer tokeniser, int field) throws CsvException {
    if (tokeniser.readBoolean()) {
      singleAccount = tokeniser.readString();
      accountNames = null;
    }
    else {
      singleAccount = null;
      accountNames = tokeniser.readList();
    }
  }

  final void setAccount(String key) {
    singleAccount = key;
    accountNames = null;
  }

  final String serialise() {
    return singleAccount;
  }

  final Vector<String> getAccounts() {
    return accountNames;
  }

  final boolean containsAccount(String key) {
    boolean match;
    if (singleAccount != null) {
      // Applies the same test as matches to a bare key; compareTo returning zero means the strings
      // are equal.
      match = (singleAccount.compareTo(key) == 0);
    }
    else {
      match = accountNames.contains(key);
    }
    return match;
  }

  final void addAccount(String key) {
    // Converts a single-account filter to list form first: key A plus B gives the list A, B with
    // singleAccount null. When singleAccount is null, accountNames must already exist.
    if (singleAccount != null) {
      accountNames = new Vector<String>(10);
      accountNames.add(singleAccount);
      singleAccount = null;
    }
    accountNames.add(key);
  }
}
