package dralarel.geld;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/*******************************************************************************
 * The SelectionMouseListener is the object which listens to mouse clicks on a
 * SelectionField.
 ******************************************************************************/
class SelectionMouseListener extends MouseAdapter {
	final SelectionField owner;
	
	/**
	 * The constructor links the listener to the field it listens to.
	 * 
	 * @param owner
	 *            The field that is clicked on
	 */
	SelectionMouseListener(SelectionField owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Passes a click with the first button on to the field's controller and
	 * shows the field's popup menu on a click with the middle button.
	 * 
	 * @param e
	 *            MouseEvent The event that triggered this call
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		int button = e.getButton();
		int clickCount = e.getClickCount();
		int modifiers = e.getModifiers();

		// Call action on this on any click
		if (button == 1) {
			owner.controller.dispatch(
					owner.index, owner.command, owner.value, owner.frameRef);
		}

		// Call popup menu on a single click with middle mouse button
		if (button == 2 && clickCount == 1) {
			if (owner.popup != null) {
				owner.popup.show(owner, e.getX(), e.getY());
			}
		}
	}
}
