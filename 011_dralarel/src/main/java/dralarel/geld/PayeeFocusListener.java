package dralarel.geld;

import dralarel.basics.Task;

/******************************************************************************
 * A PayeeFocusListener gets triggered on every focus change and if a loss of 
 * focus and no selection resulted from it, it hides the list of suggestions.
 ******************************************************************************/
class PayeeFocusListener extends Task {
	final PayeeSelectPanel owner;
	
	PayeeFocusListener(PayeeSelectPanel owner) {
		super();

		this.owner = owner;
	}
	
	@Override
	public void run(int argument) {
		// The mouse-position test keeps the list open while the pointer is over it. Otherwise the
		// list would hide before a click on a suggestion could land.
		if (!owner.hasFocus() && owner.getMousePosition() == null) {
			owner.hideList();
			if (owner.selectListener != null) {
				owner.selectListener.run(0);
			}
		}
	}
}
