/*
 * Adapts the panel's shared rows vector to a JList. All rows come from
 * owner.source.describeRules(). Insert, update and remove either reload that vector or edit it in
 * place, then fire a change over the affected range and move both the list selection and
 * owner.selected to a matching row.
 */
package dralarel.geld;

import java.util.ListIterator;
import java.util.Vector;

import javax.swing.AbstractListModel;

class TransactionListModel extends AbstractListModel {

final TransactionTablePanel owner;



TransactionListModel (TransactionTablePanel panel) {

super();
owner = panel;
loadRows();

} // CTOR



@Override
public int getSize () {
return (owner.rows.size());
} // method



public Transaction getRow (int n) {
Transaction returned = owner.rows.elementAt (n);
return (returned);
} // method



void fireRowChanged (Transaction rowContent) {
int index = owner.rows.indexOf (rowContent);
super.fireContentsChanged (this, index, index);
} // method



final void insertRow (Transaction newItem) {
int index = 0;
// Items of accounts outside the filter are ignored. Items the filter rejects are not added, but
// the selection goes to the row where their date would place them.
if (owner.source.matches (newItem.account.key)) {
if (owner.source.accepts (newItem)) {
loadRows();
index = owner.rows.indexOf (newItem);
} else {
index = indexFor (newItem);
} // if
        fireContentsChanged (this, index, owner.rows.size());
owner.list.setSelectedIndex (index);
owner.list.ensureIndexIsVisible (index);
owner.selected = (Transaction) owner.rows.elementAt (index);
} // if
} // method



final void removeRow (Transaction rowData) {
int oldIndex = owner.rows.indexOf (rowData);
if (oldIndex >= 0) {
owner.rows.remove (oldIndex);
// Every row from the removed position onward has shifted, so the change range runs to the end of
// the list.
fireContentsChanged (this, oldIndex, owner.rows.size());
if (oldIndex < owner.rows.size()) {
owner.selected = owner.rows.elementAt (oldIndex);
} else {
owner.selected = null;
} // if
            } // if
} // method



final void updateRow (Transaction refresh) {
owner.selected = null;
int oldIndex = owner.rows.indexOf (refresh);
// An item moved to an account outside the filter leaves the list, and the row that slides into its
// place becomes selected.
if (! owner.source.matches (refresh.account.key)) {
if (oldIndex >= 0) {
owner.rows.remove (oldIndex);
int listLength = owner.rows.size();
fireContentsChanged (TransactionListModel.this, oldIndex, listLength);
if (oldIndex < listLength) {
owner.list.setSelectedIndex (oldIndex);
owner.list.ensureIndexIsVisible (oldIndex);
owner.selected = owner.rows.elementAt (oldIndex);
} // if
                    }
} else {
loadRows();
int newIndex = owner.rows.indexOf (refresh);
int selectIndex = newIndex;
if (newIndex < 0) {
// no longer listed: keep the select mark at the former position
newIndex = indexFor (refresh);
selectIndex = oldIndex;
            } // if
            // Firing from the lower of both positions covers the old and the new slot; moving from
            // 7 to 3 or from 3 to 7 both fire from 3 to the end.
            if (newIndex > oldIndex) newIndex = oldIndex;
// changes in rows list always start at the lowest index
            fireContentsChanged (TransactionListModel.this, newIndex, owner.rows.size());

owner.list.setSelectedIndex (selectIndex);
if (selectIndex >= owner.rows.size()) selectIndex = owner.rows.size() - 1;
if (owner.rows.size() > 0) owner.selected = owner.rows.elementAt (selectIndex);
} // if

} // method



/**
 * Rows are scanned from the start until the first one not earlier than the given date; with dates
 * 1, 3, 5 and a date of 4 the result is 2.
 */
private int indexFor (Transaction refresh) {
int index = 0;
for (ListIterator<Transaction> li = owner.rows.listIterator();
li.hasNext();) {
Transaction record = li.next();
if (record.date.compareDate (refresh.date) >= 0) break;
index ++;
} // for
return (index);
} // method



final void reloadRows (Transaction reselect) {

// The renderer is rebuilt first because the view type depends on whether the current filter has an
// account.
owner.list.setCellRenderer (owner.createRenderer());
loadRows();
// oldLength holds the last index, -1 for an empty list, in which case the selection is left
// unchanged.
int oldLength = owner.rows.size() - 1;
fireContentsChanged (TransactionListModel.this, 0, oldLength);

/* Without an item to reselect, or if it is no longer listed,
the last element of the list is selected. */
if (oldLength >= 0) {
if (reselect == null) {
owner.list.setSelectedIndex (oldLength);
owner.selected = owner.rows.lastElement();
owner.list.ensureIndexIsVisible (oldLength);
} else {
int reselectIndex = owner.rows.indexOf (reselect);
if (reselectIndex < 0) {
reselectIndex = oldLength;
} // if
                owner.selected = owner.rows.elementAt (reselectIndex);
owner.list.setSelectedIndex (reselectIndex);
owner.list.ensureIndexIsVisible (reselectIndex);
} // if
        } // if

} // method



private void loadRows () {
owner.rows = owner.source.describeRules();
} // method



final void createRows () {
owner.rows = new Vector<Transaction>(5);
} // method



@Override
public Object getElementAt (int index) {
Object entry = getRow (index);
return (entry);
} // method

} // class
