package dralarel.geld;

import dralarel.basics.Task;
import dralarel.basics.TextEntry;

/******************************************************************************
 * A PayeeClickListener starts the scanning for payee suggestions once the 
 * entry field holds more than one character. 
 ******************************************************************************/
class PayeeClickListener extends Task {
	final PayeeSelectPanel owner;
	
	PayeeClickListener(PayeeSelectPanel owner) {
		super();

		this.owner = owner;
	}
	
	@Override
	public void run(int argument) {
		String text = ((TextEntry)getUserData()).getEntry();
		// A single character does not search. The list also stays unchanged when the text is
		// shortened to that.
		if (text != null && text.length() > 1) {
			owner.suggestionList.refreshList(text);
		}
	}
}
