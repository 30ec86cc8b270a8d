/*
 * Runs the record consistency check as a SyncProcess: runStep starts the first CheckTask, and each
 * stage hands a StepAdvancer back on finishing, which starts the next stage or reports 0 through
 * the stored completion callback. Stages that change a record may pause on showConfirmation, and
 * processedTotal counts removed attributes across stages.
 */
package dralarel.geld;

import dralarel.basics.Callback;
import dralarel.basics.Dialog;
import dralarel.basics.SortedIndexList;
import dralarel.basics.Task;
import dralarel.general.Localizer;
import dralarel.general.SyncProcess;
import dralarel.general.SyncStepCallback;

/**
 * Checks the consistency of the stored records, one stage after the other.
 */
public class PostingProcessor extends SyncProcess {

PostingProcessor (Task mgt, Callback notify) {
super (Registry.program, mgt, notify);
} // method



/**
 * Tables to be loaded.
 */
@Override
protected SortedIndexList[] getLoadRecords () {
return Registry.initTables();
} // method



/**
 * Tables to be saved.
 */
@Override
protected SortedIndexList[] getSaveRecords () {
return Registry.getTables();
} // method



int processedTotal = 0;

/**
 * Stages run in this order; stepIndex points at the running one and is advanced only by
 * StepAdvancer.
 */
CheckTask[] steps = new CheckTask[] {
new DuePaymentStage(this),
new ReferenceChecker(this),
new RecurringCheckStage(this)
};

int stepIndex = 0;
SyncStepCallback completion;

@Override
protected void finishLoad () {
} // method



@Override
protected void runStep (SyncStepCallback notify) {
completion = notify;
steps[0].start (new StepAdvancer (this));
} // method



void showConfirmation (String message, ConfirmationListener actions) {
String[] captions = new String[] {Localizer.get(Localizer.BUTTON_OK)};
// Dialog element 0 holds the text, element 1 the accept or cancel choice read by
// ConfirmationListener through getInt(1), and element 2 the unchecked box read through
// isChecked(2).
String[] actionRefs = new String[] {null, null, MessageBundle.get(MessageBundle.doNotAskAgain)};
String text = message + MessageBundle.get(MessageBundle.howToProceed);
String[] labels = MessageBundle.getList(MessageBundle.acceptChanges, MessageBundle.cancelSynchronisation);
Dialog dlgConfirm = new Dialog (actionRefs, captions, null, MessageBundle.get(MessageBundle.syncDbCheck), null, actions, parentFrame);
dlgConfirm.setText (0, text, 1);
dlgConfirm.setChoices (1, labels, 0, null);
dlgConfirm.setChecked (2, false);
dlgConfirm.show ();
} // method

} // class
