/*
 * Walks all transactions and repairs them in three ways. It strips settings outside
 * Transaction.option. It clears a split's currency tag when that currency no longer exists. It
 * redirects a category target that no longer exists to the placeholder category found under a null
 * key. Every repair is logged and saved, and in interactive mode it pauses for confirmation; once
 * all transactions are done it reports 0.
 */
package dralarel.geld;

import dralarel.basics.SearchCursor;
import dralarel.basics.Task;

class RecurringCheckStage implements CheckTask {

private Transaction current;
private SearchCursor cursor;
private Category placeholder;
private ConfirmationListener callback;
private Task completion;

final PostingProcessor owner;



RecurringCheckStage (PostingProcessor owner) {
this.owner = owner;
} // method



@Override
public void start (Task notify) {
completion = notify;
cursor = new SearchCursor();
// Looked up once per run; it replaces every missing target category found below.
placeholder = (Category) Registry.categories.find (1, (Object) null);
current = (Transaction) Registry.transactions.startScan (0, cursor);
callback = new ConfirmationListener (owner, this);
check (true);
} // method



@Override
public void check (boolean interactive) {
while (current != null) {
int attributesRemoved = current.settings.filterFields (Transaction.option);
if (attributesRemoved > 0) {
owner.processedTotal += attributesRemoved;
String attrProcsTxt = MessageBundle.get(MessageBundle.attributesRemovedWarning
, Integer.toString (attributesRemoved), current.toString());
owner.writeLog (attrProcsTxt);
current.save();
if (interactive) {
owner.showConfirmation (attrProcsTxt, callback);
// Each pause leaves current unchanged, so the resumed check restarts this transaction from its
// first split.
return;
} // if
                        } // if
for (int i = 0; i < current.splits.length; i++) {
if (current.splits[i].tagRef != null) {
Currency foreignTag = (Currency) Registry.currencies.find (0, current.splits[i].tagRef);
if (foreignTag == null) {
current.splits[i].tagRef = null;
current.splits[i].tagValue = 0;
String attrProcsTxt = MessageBundle.get(MessageBundle.foreignCurrencyNotedDeleted
, current.toString());
owner.writeLog (attrProcsTxt);
current.save();
if (interactive) {
owner.showConfirmation (attrProcsTxt, callback);
return;
} // if
                                                } // if
// This category check sits inside the tag test, so it runs only for splits that carried a currency
// tag.
if (current.splits[i].targetIndex < 0) {
String targetTag = ((Category) current.splits[i].target).key;
Category transferTarget = (Category) Registry.categories.find (0, targetTag);
if (transferTarget == null) {
current.splits[i].target = placeholder;
String attrProcsTxt = MessageBundle.get(MessageBundle.categoryDeletedWarning
, current.toString());
owner.writeLog (attrProcsTxt);
current.save();
if (interactive) {
owner.showConfirmation (attrProcsTxt, callback);
return;
} // if
                                                        } // if
                                                } // if
                                } // if
} // for
current = (Transaction) Registry.transactions.next (cursor);
} // while
completion.run (0);
} // method

} // class
