/*
 * Builds the button column for the balance view. It always shows a new-booking link. For accounts
 * of type 0, 1 or 2 it adds a reconcile link on the next row. All commands go through an
 * ActionDispatcher.
 */
package dralarel.geld;

import javax.swing.JPanel;

import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

class RegisterButtonPanel extends JPanel {
    // Column widths
    int[] widths = { 0, 150 };

    final TransactionInfoPanel2 owner;

    RegisterButtonPanel(TransactionInfoPanel2 outer, Account account) {
        super();
        this.owner = outer;

        ColumnLayout layout = new ColumnLayout(widths, 0);
        ActionDispatcher target = new ActionDispatcher(owner);
        PanelFormatter formatter = new PanelFormatter(layout, null, target,
                owner.callback);

        formatter.addLink(MessageBundle.get(MessageBundle.newBooking), 51, "new", 0);
        if (account != null) {
            // Types 1 and 2 issue code 65 and type 0 issues 66, matching the ledger and alternate
            // menus. A null account or another type shows only the new link.
            if (account.typeIndex == 1
                    || account.typeIndex == 2) {
                layout.nextRow(0);
                formatter.addLink(MessageBundle.get(MessageBundle.reconcileAccount), 65, "rec",
                        0);
            } else if (account.typeIndex == 0) {
                layout.nextRow(0);
                formatter.addLink(MessageBundle.get(MessageBundle.reconcileAccount), 66, "rec",
                		0);
            }
        }

        layout.applyTo(this);
        this.setBackground(PanelFormatter.backgroundColor);

    }
}
