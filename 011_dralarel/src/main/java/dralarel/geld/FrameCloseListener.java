/*
 * Routes the window close request to the import frame's cancel(), matching the Cancel link.
 */
package dralarel.geld;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloseListener extends WindowAdapter {
    final CsvImportFrame frame;

    FrameCloseListener(CsvImportFrame fr) {
        frame = fr;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        frame.cancel();
    }
}
