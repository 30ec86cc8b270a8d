package dralarel.geld;

import javax.swing.JScrollPane;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.general.KeyValueStore;

/**
 * Scroll pane showing the details of the account currently chosen in a filter dialog.
 */
public class AccountDetailPanel extends JScrollPane
        implements KeyValueStore {

private Diagnostics header = new Diagnostics ("Account Detail Panel");

ActionTarget session;
Callback context;

int[] columnOffsets = new int[] {10, 150, 250};

private Account currentAccount = null;
private Account[] accounts = null;

boolean expanded = false;
private boolean pendingRefresh = false;

TransactionDetailPanel table;
private FilterDialog source;



/**
 * Creates and initialises a new instance.
 *
 * @param  manager  used for service calls
 * @param  src  supplies the current account and account group
 * @param  notify  callback kept for later use
 */
public AccountDetailPanel (ActionTarget manager, FilterDialog src, Callback notify) {
super();

this.session = manager;
this.context = notify;
this.source = src;

currentAccount = source.loadFilters();
accounts = source.loadRules();
table = new TransactionDetailPanel (this, currentAccount, accounts);
this.setViewportView (table);
} // method



/**
 * Implements size() of the KeyValueStore interface.
 *
 * @return  2
 */
@Override
public int getWindowIndex () {
return 2;
} // method



/**
 * Implements keys() of the KeyValueStore interface.
 * Retrieval by key not supported at present.
 *
 * @return  null
 */
@Override
public int[] keys () {
return null;
} // method



/**
 * Implements get() of the KeyValueStore interface.
 * Retrieval by key not supported at present.
 *
 * @return  0
 */
@Override
public int get (int key) {
return 0;
} // method



/**
 * Flips the expanded flag and redraws the current account; does nothing visible while no account
 * is chosen.
 */
void toggleExpanded () {
this.expanded = ! expanded;
if (currentAccount != null) table.refresh (currentAccount, null);
} // method



/**
 * Implements put() of the KeyValueStore interface.
 * Updates the table according to the notification.
 *
 * @param  key  notification code
 * @param  ref  object passed along, or null
 */
@Override
public void put (int key, Object ref) {
switch (key) {
case 0: {
// A null ref keeps the previous filter dialog and only re-reads its account and account list.
if (ref != null) source = (FilterDialog) ref;
currentAccount = source.loadFilters();
accounts = source.loadRules();
table.refresh (currentAccount, accounts);
pendingRefresh = false;
} break;

case 16:
case 41: {
if (ref != null) source = (FilterDialog) ref;
Account selectedAccount = currentAccount;
// Without a source both the account and the list become null.
currentAccount = (source == null ? null : source.loadFilters());
accounts = (source == null ? null : source.loadRules());
// refresh only when the selected account has changed
if (selectedAccount == null || currentAccount == null || ! selectedAccount.equals (currentAccount)) {
// Skips the refresh when neither before nor after an account was chosen, since nothing changed.
if (! (selectedAccount == null && currentAccount == null)) {
table.refresh (currentAccount, accounts);
pendingRefresh = false;
} // if
                        } // if
} break;

case 21:
case 23:
case 24: {
// Refreshes when an account is shown or the changed transaction's account lies outside the source
// filter; ref must be a Transaction here.
if (currentAccount != null || ! source.matches (((Transaction) ref).account.key)) {
table.refresh (currentAccount, null);
} // if
pendingRefresh = false;
} break;

case 17:
case 18:
case 31: {
if (currentAccount != null) table.refresh (currentAccount, null);
} break;

case 35: {
// Applies a new category only if getSelectedEntry armed pendingRefresh and the account has
// typeIndex 4; every other notification disarms it.
if (currentAccount != null && currentAccount.typeIndex == 4 && pendingRefresh) {
currentAccount.parent = (Category) ref;
table.refresh (currentAccount, null);
} // if
pendingRefresh = false;
} break;

default: pendingRefresh = false;
} // switch
} // method



/**
 * Returns the category of the current account and arms the next category update.
 *
 * @return  the category of the current account
 */
public Category getSelectedEntry () {
pendingRefresh = true;
return currentAccount.parent;
} // method

} // class
