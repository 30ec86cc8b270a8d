/*
 * Shows the transactions of a FilterDialog in a scrolled JList and keeps it current from
 * notification codes passed to put. Each code maps to a reload, insert, update, removal or repaint
 * in TransactionListModel. The rows vector and selected are shared with the model, the renderer
 * and the click handler. setSource derives the click actions and amountColumn from the filter's
 * account, and buildContextMenu offers the actions for a right-clicked row.
 */
package dralarel.geld;

import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import dralarel.basics.ActionMenuItem;
import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.DateValue;
import dralarel.basics.Diagnostics;
import dralarel.general.KeyValueStore;
import dralarel.general.PanelFormatter;

public class TransactionTablePanel extends JScrollPane
        implements KeyValueStore {

private Diagnostics header = new Diagnostics ("Transaction table");

static final Color
positiveColor = new Color (0x0b7520),
neutralColor = Color.BLACK,
transferColor = Color.BLUE,
negativeColor = Color.RED,
defaultColor = PanelFormatter.linkColor;

int[] columnStarts = new int[] {0, 100, 410, 500, 560, 640, 720, 800, 880, 900};

// row kinds (unused)
private final int
    rowKindNormal = 0,
    rowKindPlanned = 1,
    rowKindTransfer = 2,
    rowKindSum = 3,
    rowKindTotal = 4,
    rowKindCredit = 5,
    rowKindDebit = 6,
    rowKindMarker = 7;

Border emptyBorder;

ActionTarget session;
Callback context;

Transaction selected = null;
Vector<Transaction> rows;
JList list;

private TransactionListModel model;

FilterDialog source;
DateValue sorter;

private int[] columnWidths = null;
private String[] columnTitles = null;

int singleClickAction = -1;
int doubleClickAction = -1;

int amountColumn = 2;
private Currency formatter = null;
EntryRowPanel headerRenderer;



/**
 * Creates and initialises a new instance.
 *
 * @param  manager  to pass on called actions
 * @param  entries  filter supplying the account and its transactions
 * @param  notify  where to send callbacks
 */
TransactionTablePanel (ActionTarget manager, FilterDialog entries, Callback notify) {
super();
this.context = notify;
this.session = manager;

// The source must be set before the model, whose constructor loads rows from it; createRows then
// swaps in an empty vector, so the list starts empty.
setSource (entries);
sorter = new DateValue();

emptyBorder = BorderFactory.createEmptyBorder (0, 2, 0, 2);
model = new TransactionListModel (this);
model.createRows();

// list is assigned before createRenderer, since the renderer constructor sets the list's fixed
// cell height.
list = new JList (model);
list.setCellRenderer (createRenderer());
updateActions();
list.addMouseListener (new TransactionClickHandler (this));
setViewportView (list);
} // method



final TransactionCellRenderer createRenderer () {
TransactionCellRenderer cellHandler = null;
// With detail rows on, no account gives three-line rows (mode 1) and an account gives two-line
// rows (mode 0); otherwise rows vary in height (mode 2).
if (Registry.program.detailRows) {
if (source.loadFilters() == null) {
cellHandler = new TransactionCellRenderer (this, 1);
} else {
cellHandler = new TransactionCellRenderer (this, 0);
} // if
} else {
cellHandler = new TransactionCellRenderer (this, 2);
} // if
return (cellHandler);
} // method



/**
 * Implements size() of the KeyValueStore interface.
 *
 * @return  3
 */
@Override
public int getWindowIndex () {
return 3;
} // method



@Override
public int[] keys () {
return (null);
} // method



/**
 * Retrieve one element identified by its key.
 * Retrieval by key is not supported.
 *
 */
@Override
public int get (int key) {
return (0);
} // method



@Override
public void put (int key, Object ref) {
switch (key) {
case 0:
case 53: {
model.reloadRows (selected);
} break;

case 2:
case 16:
case 36:
case 41:
case 45:
case 46:
case 52: {
model.reloadRows (selected);
} break;

// Only the all-accounts view, with no account in the filter, reloads on this code.
case 11: {
if (source.loadFilters() == null) model.reloadRows (selected);
} break;

// ref is an Account here; the list reloads only when the filter covers it.
case 19: {
if (source.matches (((Account) ref).key)) {
reloadAndSelect (selected);
} // if
} break;

case 21: {
insertRow ((Transaction) ref);
} break;

case 23: {
model.updateRow ((Transaction) ref);
} break;

case 24: {
model.removeRow ((Transaction) ref);
} break;

case 30:
case 31: {
setSource ((FilterDialog) ref);
updateActions();
model.reloadRows (selected);
} break;

// Reloading with null selects the last row.
case 39: {
reloadAndSelect (null);
} break;

case 40: {
refreshItem ((Transaction) ref);
} break;

// setSource already refreshes the click actions, so this reload needs no separate call.
case 42: {
setSource ((FilterDialog) ref);
reloadAndSelect (selected);
} break;

default: break;
} // switch
} // method



private void setSource (FilterDialog src) {
this.source = src;
Account activeAccount = source.loadFilters();
// amountColumn receives the decimal count of the account's currency, or of the default currency
// when no account is chosen; formatter is set only in that case.
if (activeAccount == null) {
formatter = Registry.currencies.getDefaultCurrency();
amountColumn = formatter.decimals;
} else {
amountColumn = activeAccount.currency.decimals;
formatter = null;
} // if
updateActions();
} // method



FilterDialog getSource () {
return (source);
} // method



/**
 * Reloads the rows and reselects the given transaction.
 */
void reloadAndSelect (Transaction toSelect) {
model.reloadRows (toSelect);
} // method



void refreshItem (Transaction selectedItem) {
model.fireRowChanged (selectedItem);
} // method



void insertRow (Transaction insertedItem) {
model.insertRow (insertedItem);
} // method



void selectRow (Transaction toSelect) {
int newIndex = rows.indexOf (toSelect);
list.setSelectedIndex (newIndex);
selected = toSelect;
} // method



void clearSelection () {
selected = null;
list.clearSelection();
} // method



private void updateActions () {
// Double click always dispatches 54. The single-click action depends on the account's resetCount:
// none for 0 or no account, 71 for 1, and 79 for anything else.
if (source.loadFilters() == null || source.loadFilters().resetCount == 0) {
singleClickAction = -1;
doubleClickAction = 54;
} else if (source.loadFilters().resetCount == 1) {
singleClickAction = 71;
doubleClickAction = 54;
} else {
singleClickAction = 79;
doubleClickAction = 54;
} // if
} // method



final JPopupMenu buildContextMenu (final Transaction selectedItem) {
JPopupMenu actionMenu = new JPopupMenu();

if (source.loadFilters() == null || source.loadFilters().resetCount == 0) {
addMenuItem (actionMenu, selectedItem, 54
, MessageBundle.get(MessageBundle.editAction));
addMenuItem (actionMenu, selectedItem, 51
, MessageBundle.get(MessageBundle.newItem));
addMenuItem (actionMenu, selectedItem, 52
, MessageBundle.get(MessageBundle.copyToNew));
// Delete is offered only for transactions with state 0.
if (selectedItem.state == 0) {
addMenuItem (actionMenu, selectedItem, 53
, MessageBundle.get(MessageBundle.deleteAction));
} // if
        if (selectedItem.stateDetail != 0) {
addMenuItem (actionMenu, selectedItem, 56
, MessageBundle.get(MessageBundle.clearNotification));
} // if
    } else {
addMenuItem (actionMenu, selectedItem, 54
, MessageBundle.get(MessageBundle.editAction));
addMenuItem (actionMenu, selectedItem, 51
, MessageBundle.get(MessageBundle.newItem));
if (selectedItem.state == 0) {
addMenuItem (actionMenu, selectedItem, 53
, MessageBundle.get(MessageBundle.deleteAction));
} // if
        // The toggle label follows state: state 0 offers setting cleared, and any other state
        // offers unsetting.
        if (source.loadFilters().resetCount == 1) {
addMenuItem (actionMenu, selectedItem, 71
, selectedItem.state == 0 ? MessageBundle.get(MessageBundle.setCleared)
: MessageBundle.get(MessageBundle.setUncleared));
} // if
    } // if

// One split with a non-negative targetIndex, which marks a transfer to another transaction's
// split, is enough to offer the jump to the transfer target.
boolean allowTransferAccess = false;
for (Split split : selectedItem.splits) {
if (split.targetIndex >= 0) allowTransferAccess = true;
} // for
if (allowTransferAccess) addMenuItem (actionMenu, selectedItem
, 61, MessageBundle.get(MessageBundle.showTransferTarget));

return (actionMenu);
} // method



private void addMenuItem (JPopupMenu menu, Transaction selectedItem, int action, String menuText) {
ActionMenuItem mi;
// Each item carries the transaction's key, the action code, the session and the callback, and
// holds the transaction itself as its value.
mi = new ActionMenuItem (menuText, selectedItem.key, action, session, context);
mi.setValue (selectedItem);
mi.setBackground (new Color (0xffffcc));
menu.add (mi);
} // method



public Transaction getSelected () {
return (selected);
} // method

} // class
