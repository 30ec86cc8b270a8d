/*
 * Applies a value to the detail window under a key, first asking for confirmation when the panel
 * holds unsaved changes. The dialog is given this task as its action.
 */
package dralarel.geld;

import dralarel.basics.MessageDialog;
import dralarel.basics.Task;

class FlagResetTask extends Task {

    Object value;
    int index;

    final TransactionDetailWindow owner;

    FlagResetTask(TransactionDetailWindow frame, int n, Object v) {

        owner = frame;
        index = n;
        value = v;

        // Set before the dialog is created so the listener is in place when the dialog reports
        // back.
        setListener(owner.listener);
        // Ask for confirmation while the panel holds unsaved changes
        if (frame.panel.isModified()) {
            new MessageDialog(MessageBundle.get(MessageBundle.confirmTitle),
                    MessageBundle.get(MessageBundle.confirmText), MessageBundle.get(MessageBundle.noSelection),
                    MessageBundle.get(MessageBundle.continueUnsavedWarning), this, frame.listener);
        }
    }

    @Override
    public void run(int retCode) {

        // A return code of -1 means declined. Any other code discards the unsaved state and calls
        // put.
        if (retCode != -1) {
            owner.panel.dirty = true;
            owner.panel.modified = false;
            owner.put(index, value);
        }
    }
}
