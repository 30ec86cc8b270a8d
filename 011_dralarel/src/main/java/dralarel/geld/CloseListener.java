/*
 * Forwards a window-closing event to the owning category frame's notifyOwner method.
 */
package dralarel.geld;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter {
  final CategoryFrame owner;

  CloseListener(CategoryFrame owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent event) {
    owner.notifyOwner();
  }
}
