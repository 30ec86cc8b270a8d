/*
 * A single left click on the picker field shows its selection dialog, creating one only when none
 * is open.
 */
package dralarel.geld;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AccountFieldClickListener extends MouseAdapter {
  final ObjectPickerField picker;

  AccountFieldClickListener(ObjectPickerField picker) {
    this.picker = picker;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    int button = e.getButton();
    int clickCount = e.getClickCount();
    if (button == MouseEvent.BUTTON1) {
      if (clickCount == 1) {
        // Selection or closing resets popup to null, so later clicks build a new dialog.
        if (this.picker.popup == null) {
          this.picker.popup = new SelectDialog(picker, this.picker.data);
        }
        this.picker.popup.toFront();
        this.picker.popup.requestFocus();
      }
    }
  }
}
