/*
 * Answers the confirmation dialog: choice 1 ends the whole check run with -1; otherwise the stage
 * resumes, asking no more for that stage if box 2 is ticked.
 */
package dralarel.geld;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;

class ConfirmationListener implements DialogListener {

final PostingProcessor owner;
CheckTask stage;



ConfirmationListener (PostingProcessor mgt, CheckTask posting) {
owner = mgt;
stage = posting;
} // method



@Override
public void onResult (int actionRef, Dialog source) {
if (source.getInt (1) == 1) {
owner.completion.run (-1);
} else {
boolean interactive = ! source.isChecked (2);
stage.check (interactive);
} // if
} // method

} // class
