/*
 * Clears the picker's popup reference when the dialog window is closed, so the next click creates
 * a new dialog.
 */
package dralarel.geld;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SelectDialogCloseListener extends WindowAdapter {
  final SelectDialog dialog;

  SelectDialogCloseListener(SelectDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    this.dialog.picker.popup = null;
  }
}
