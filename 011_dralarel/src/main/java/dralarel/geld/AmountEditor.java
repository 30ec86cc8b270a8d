/*
 * Copies an edited amount from one of a split row's two text fields into that row, then recomputes
 * the owner's totals and marks the form modified. A value from the first field is stored negated,
 * so the two fields act as opposite-sign columns.
 */
package dralarel.geld;

import dralarel.basics.Task;
import dralarel.basics.TextEntry;

class AmountEditor extends Task {

    private int column;
    private TextEntry firstField, secondField;
    private boolean negate;

    final TransactionPanel owner;

    AmountEditor(TransactionPanel panel, int col, TextEntry field1, TextEntry field2,
            boolean flag) {
        owner = panel;

        column = col;
        negate = flag;
        firstField = field1;
        secondField = field2;
    }

    @Override
    public void run(int mode) {

        // Once set, EntryListLoader no longer replaces the splits, so the user's edits survive a
        // later template load.
        owner.busy = true;
        if (negate) {
            int amt = -firstField.getAmount();
            // A row already negative takes the new value even when zero. Otherwise a zero entry
            // leaves the row alone. For example, entering 25 in the first field stores -25 and
            // empties the second field.
            if (((RegisterRow) owner.splits.get(column)).amount < 0) {
                ((RegisterRow) owner.splits.get(column)).amount = amt;
            } else {
                if (amt != 0) {
                    ((RegisterRow) owner.splits.get(column)).amount = amt;
                    secondField.setText("");
                }
            }
        } else {
            int amt = secondField.getAmount();
            if (((RegisterRow) owner.splits.get(column)).amount > 0) {
                ((RegisterRow) owner.splits.get(column)).amount = amt;
            } else {
                if (amt != 0) {
                    ((RegisterRow) owner.splits.get(column)).amount = amt;
                    firstField.setText("");
                }
            }
        }
        owner.updateTotals();
        owner.modified = true;
    }
}
