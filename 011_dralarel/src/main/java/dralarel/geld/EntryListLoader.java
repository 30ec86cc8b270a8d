/*
 * Fills a new transaction form from the typed payee name. It finds the payee and loads the
 * transaction stored under that payee's category key as a template. It then copies payee, memo,
 * date and custom fields into the owner and, unless the form is busy, the template's splits.
 * Finally it rebuilds the form.
 */
package dralarel.geld;

import dralarel.basics.Task;
import dralarel.general.CustomFieldList;

class EntryListLoader extends Task {
    final TransactionPanel owner;

    EntryListLoader(TransactionPanel panel) {
        owner = panel;
    }

    @Override
    public void run(int action) {
        // Schedule-backed forms are skipped, and any failed lookup returns with the owner
        // unchanged.
        if (owner.schedule != null)
            return;
        String acctName = owner.payeeField.getText();
        if (acctName == null)
            return;
        Payee acc = (Payee) Registry.payees.find(1, acctName);
        if (acc == null || acc.category == null)
            return;
        Transaction load = (Transaction) Registry.transactions.find(
                0, acc.category);
        if (load == null)
            return;
        owner.payee = owner.payeeField.getText();
        String entry = owner.memoField.getText();
        // Only a null memo falls back to the template description; typed text, even empty, is
        // kept.
        owner.memo = (entry == null) ? load.description : entry;
        owner.startDate = owner.dateField.getData();
        owner.attributes = new CustomFieldList(load.settings);
        // Busy is set once an amount has been edited, which keeps the user's splits.
        if (!owner.busy) {
            owner.splits.clear();
            for (int i = 0; i < load.splits.length; i++) {
                RegisterRow row = new RegisterRow(owner.frame);
                Split convSplit = load.splits[i];
                // A negative targetIndex marks a category target. Otherwise the account of the
                // linked split's transaction is used, so exactly one of the two fields is set.
                if (convSplit.targetIndex < 0) {
                    row.targetCategory = (Category) convSplit.target;
                    row.transferAccount = null;
                } else {
                    row.transferAccount = ((Split) convSplit.target).getOwner().account;
                    row.targetCategory = null;
                }
                row.amount = convSplit.amount;
                owner.splits.add(row);
            }
        }
        owner.rebuildForm();
    }
}
