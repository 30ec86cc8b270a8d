/*
 * Builds the button row shown while an account is in settlement mode: new, edit and delete links,
 * followed by finish and cancel links. The finish and cancel codes depend on the account's
 * resetCount. Every link goes through an ActionDispatcher, so settlement commands act on the
 * panel's stored account.
 */
package dralarel.geld;

import javax.swing.JPanel;

import dralarel.basics.ColumnLayout;
import dralarel.general.PanelFormatter;

class ConfirmButtonPanel extends JPanel {
    // Column widths
    int[] widths = { 0, 150 };

    final TransactionInfoPanel2 owner;

    ConfirmButtonPanel(TransactionInfoPanel2 outer, Account account) {
        super();
        this.owner = outer;

        ColumnLayout layout = new ColumnLayout(widths, 0);
        // The dispatcher attaches the selected or the stored account to each command.
        ActionDispatcher target = new ActionDispatcher(owner);
        PanelFormatter formatter = new PanelFormatter(layout, null, target,
                owner.callback);

        // The standard button line
        formatter.addLink(MessageBundle.get(MessageBundle.newBooking), 51, "new", 0);
        layout.nextColumn();

        formatter.addLink(MessageBundle.get(MessageBundle.editButton), 54, "csel", 0);
        layout.nextColumn();

        formatter.addLink(MessageBundle.get(MessageBundle.deleteButton), 53, "csel", 0);
        layout.nextColumn();

        // The settlement buttons

        formatter.addLink(MessageBundle.get(MessageBundle.saveAndFinish),
                (account.resetCount == 1) ? 72 : 82, "fin", 0).setData(
                account);
        // As with finish, resetCount 1 gives code 73 and any other value gives 83. Both links
        // carry the account as data.
        layout.nextColumn();
        formatter.addLink(MessageBundle.get(MessageBundle.cancelReconcile),
                (account.resetCount == 1) ? 73 : 83, "can", 0).setData(
                account);

        // Must run after every link is added, since it places the collected components into this
        // panel.
        layout.applyTo(this);
        this.setBackground(PanelFormatter.backgroundColor);

    }
}
