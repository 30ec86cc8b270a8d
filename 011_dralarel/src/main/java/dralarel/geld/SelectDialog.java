/*
 * Shows a fixed-size popup just below the picker field, holding a selector panel over the picker's
 * current date. When dispatch receives a non-null choice, the picker takes it and shows its
 * formatted text. The picker then drops its popup reference, the dialog closes, and the choice is
 * passed on to the picker's controller if one is set.
 */
package dralarel.geld;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JDialog;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;
import dralarel.basics.DateValue;
import dralarel.basics.SelectorPanel;

class SelectDialog extends JDialog
                     implements ActionTarget {
  final ObjectPickerField picker;

  public SelectDialog(ObjectPickerField picker, DateValue item) {
    super(picker.frameRef.getFrame());
    this.picker = picker;
    this.addWindowListener(new SelectDialogCloseListener(this));
    Dimension size = new Dimension(180, 200);
    this.setSize(size);
    this.setMinimumSize(size);
    this.setMaximumSize(size);
    Point location = picker.getLocationOnScreen();
    // Shifted down by the field's preferred height plus 2 pixels so the popup sits just under the
    // field rather than covering it.
    location.y += picker.preferredSize.height + 2;
    this.setLocation(location);
    SelectorPanel panel = new SelectorPanel(picker.data, this,
                                            picker.frameRef);
    this.getContentPane().add(panel);
    this.setVisible(true);
  }

  @Override
  public void dispatch(int row, String fieldName, Object object,
                       Callback callback) {
    if (object != null) {
      this.picker.data = (DateValue)object;
      this.picker.setText(this.picker.data.format());
      this.picker.popup = null;
      this.dispose();
      if (this.picker.controller != null) {
        this.picker.controller.dispatch(this.picker.index, "select",
                                        object, callback);
      }
    }
  }
}
