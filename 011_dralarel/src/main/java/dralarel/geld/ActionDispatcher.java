/*
 * Routes a command from the account summary's buttons and menu to the ledger's dispatcher, along
 * with an account. Settlement commands get the account the panel was last built for. All other
 * commands get the register view's current selection.
 */
package dralarel.geld;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.general.SettingsRecord;

class ActionDispatcher implements ActionTarget {

    final TransactionInfoPanel2 owner;

    ActionDispatcher(TransactionInfoPanel2 frame) {
        owner = frame;
    }

    @Override
    public void dispatch(int cmd, String row,
    		Object ref, Callback target) {
        // Settlement commands act on the selected account
    	int[] settlementCodes = { 72, 73, 82, 83 };
        boolean settlementAction = false;
        // Linear scan of the four codes; the finish and cancel links of the settlement buttons
        // issue these codes.
        for (int i = 0; i < settlementCodes.length; i++) {
            if (settlementCodes[i] == cmd) {
                settlementAction = true;
                break;
            }
        }

        // Obtain the selected account
        SettingsRecord acc;
        // The panel's stored account is used so that a settlement command acts on the reconciled
        // account even if the table selection has moved.
        if (settlementAction)
            acc = owner.selected;
        else
            acc = owner.ledgerRef.getSelected();

        // Call the menu dispatcher
        owner.ledger.dispatch(cmd, row, acc, owner.callback);
    }
}
