/*
 * Closes the replacement manager frame through its closeWindow method when the user closes its
 * window.
 */
package dralarel.geld;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler2 extends WindowAdapter {

    final ReplacementManagerFrame frame;

    WindowCloseHandler2(ReplacementManagerFrame r) {
        super();
        frame = r;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        frame.closeWindow();
    }
}
