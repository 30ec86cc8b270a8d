/*
 * Walks all accounts and strips settings not in Account.attributeList, logging and saving every
 * account that lost any. A change pauses the walk to ask for confirmation unless interactive is
 * false, and the run ends with completion.run(0).
 */
package dralarel.geld;

import dralarel.basics.SearchCursor;
import dralarel.basics.Task;

class DuePaymentStage implements CheckTask {

private Account current;
private SearchCursor cursor;
private ConfirmationListener callback;
private Task completion;

final PostingProcessor owner;



DuePaymentStage (PostingProcessor mgt) {
owner = mgt;
} // method



@Override
public void start (Task notify) {
completion = notify;
cursor = new SearchCursor();
current = (Account) Registry.accounts.startScan (0, cursor);
callback = new ConfirmationListener (owner, this);
check (true);
} // method



@Override
public void check (boolean interactive) {
while (current != null) {
int attributesRemoved = current.settings.filterFields (Account.attributeList);
if (attributesRemoved > 0) {
owner.processedTotal += attributesRemoved;
String attrProcsTxt = MessageBundle.get(MessageBundle.attributesRemovedWarning
, Integer.toString (attributesRemoved), current.toString());
owner.writeLog (attrProcsTxt);
current.save();
if (interactive) {
owner.showConfirmation (attrProcsTxt, callback);
// current is not advanced, so a resumed check filters the same account again before moving on.
return;
} // if
                        } // if
current = (Account) Registry.accounts.next (cursor);
} // while
completion.run (0);
} // method

} // class
