/*
 * Handles the result of one setup page: it stores the checkbox for page 0 or 1 in the program and
 * opens the next page. On result -1 it runs the task with -1 to abort setup.
 */
package dralarel.geld;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.Task;

class SetupDialogListener implements DialogListener { final MoneyManagerProgram program; int step = 0; Task dialog; SetupDialogListener (MoneyManagerProgram inst, int n, Task cb) { program = inst; step = n; dialog = cb; } @Override public void onResult (int result, Dialog window) { if (result != -1) { switch (step) { case 0: program.presetCategories = window.isChecked(1); program.showSetupStep(dialog, step + 1); break; case 1: program.administrator = window.isChecked(1); program.showSetupStep(dialog, step + 1); break; default: program.log.log("Illegal state on setup dialogue return"); } } else dialog.run(-1); } }
