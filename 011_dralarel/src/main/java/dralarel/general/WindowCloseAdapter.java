package dralarel.general;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * forwards the close request of the main window to the session
 *
 */
class WindowCloseAdapter extends WindowAdapter {

    final BaseWindow owner;
    WindowCloseAdapter(BaseWindow e) {
        super();
        owner=e;
    }
    @Override
    public void windowClosing(WindowEvent e) {
        // A close request of the main frame is passed to the session as operation 3. Whether the
        // app then exits is up to the session.
        owner.session.dispatch(3, null, null, owner.dialogOwner);
    }
}
