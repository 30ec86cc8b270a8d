package dralarel.geld;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Controls how a row appears in the transaction table, depending on view type:
 * 0 two-line rows, 1 three-line rows, 2 rows of varying height built per row.
 */
class TransactionCellRenderer
        implements ListCellRenderer<Object> {

EntryRowPanel cell;
int mode = 0;
final TransactionTablePanel owner;



TransactionCellRenderer (TransactionTablePanel panel, int type) {
owner = panel;
cell = null;

mode = type;
// Modes 0 and 1 reuse one cell panel with a fixed height; mode 2 uses -1 so each row is measured
// on its own.
if (mode != 2) {
cell = new EntryRowPanel (panel, mode);
if (mode == 0) {
panel.list.setFixedCellHeight (42);
} else {
panel.list.setFixedCellHeight (62);
            } // if
} else {
panel.list.setFixedCellHeight (-1);
} // if

// The column header is replaced every time a renderer is created.
panel.headerRenderer = new EntryRowPanel (panel, null);
panel.setColumnHeaderView (panel.headerRenderer);

} // CTOR



@Override
public Component getListCellRendererComponent
(JList<?> list, Object entryRow, int index, boolean isSelected, boolean hasFocus) {

if (mode == 2) {
cell = new EntryRowPanel (owner, (Transaction) entryRow);
// In mode 2 the header is rebuilt once it has been laid out.
if (owner.headerRenderer.getWidth() != 0) {
owner.headerRenderer = new EntryRowPanel (owner, null);
owner.setColumnHeaderView (owner.headerRenderer);
} // if
        } else {
cell.populate ((Transaction) entryRow);
} // if

if (isSelected) {
cell.highlight();
} else if (((Transaction) entryRow).date.compareDate (owner.sorter) > 0) {
        // row dated later than the reference date
    cell.markSpecial();
} else {
cell.resetBackground();
} // if

return (cell);
} // method

} // class
