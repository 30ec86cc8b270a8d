package dralarel.geld;

import dralarel.basics.TextEntry;

/**
 * One editable split line of a transaction form, with its amount, flags and the widgets that show
 * it.
 */
class RegisterRow {

    /**
     * The linked account category, exactly one of {@link #targetCategory} and
     * {@link #transferAccount} must be non-null.
     */
    Category targetCategory;

    /**
     * The linked other split, exactly one of {@link #targetCategory} and
     * {@link #transferAccount} must be non-null.
     */
    Account transferAccount;
    Split split;
    /**
     * Stays -1 until the row is placed in the form.
     */
    int rowIndex = -1;
    boolean dirty = false;

    int amount = 0;
    Currency note = null;

    int flags = 0;

    SelectionField node = null;
    TextEntry leftLabel = null, rightLabel = null;
    SelectionField parentNode = null;
    final TransactionDetailWindow owner;

    RegisterRow(TransactionDetailWindow frame) {
        owner = frame;
    }
}
