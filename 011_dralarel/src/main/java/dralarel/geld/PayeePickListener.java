/*
 * Reacts to a click on a payee suggestion by copying its text into the panel's input, hiding the
 * list and notifying the select listener.
 */
package dralarel.geld;

import dralarel.basics.ActionTarget;
import dralarel.basics.Callback;

/******************************************************************************
 * A PayeePickListener contains the listener to click actions on the listed 
 * suggestions.
 ******************************************************************************/
class PayeePickListener implements ActionTarget {
	final PayeeSelectPanel owner;
	
	PayeePickListener(PayeeSelectPanel owner) {
		this.owner = owner;
	}

	/**
	 * The action command holds the suggestion text, because PayeeSuggestionList uses each
	 * candidate as its link command. The listener receives 1 here, while PayeeFocusListener sends
	 * 0 when focus leaves without a pick.
	 */
	@Override
	public void dispatch(int id, String actionCommand, Object data,
Callback context) {
		owner.input.setText(actionCommand);
		owner.hideList();
		if (owner.selectListener !=null) {
			owner.selectListener.run(1);
		}
	}
}
