/*
 * Continues a paused task after the rate import: on code -1 it first shows a message dialog whose
 * text is the task's user data, then it runs next with phase 1 for every code.
 */
package dralarel.geld;

import dralarel.basics.MessageDialog;
import dralarel.basics.Task;

class DialogCallback extends Task {

    Task next;
    final DefaultsLoader owner;

    DialogCallback(DefaultsLoader it, Task n)
    {
        owner = it;
        next = n;
    }

    @Override
    public void run(int code) {
        if (code == -1) {
            new MessageDialog
                    (MessageBundle.get(MessageBundle.BUTTON_OK), null,
                            MessageBundle.get(MessageBundle.manageCurrencies),
                            (String) getUserData(),
                            null, owner.parentFrame);
        }
        next.run(1);
    }

}
