/*
 * Resumes the sync state machine in the constructor's state after the options dialog closes. A
 * cancel status of -1 ends the process; otherwise the chosen action and authorisation flag are
 * stored and saved before continuing.
 */
package dralarel.general;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.SortedIndexList;

/**
 * DialogListener for the sync options dialog
 */
class SyncResultListener implements DialogListener {
	int state;
	final SyncProcess owner;

	SyncResultListener(SyncProcess owner, int state) {
		super();
		this.owner = owner;
		this.state = state;
	}

	@Override
	public  void onResult (int status, Dialog source) {
		if (status == -1) {
			owner.display.setUserData(Localizer.get(Localizer.CANCELLED));
			owner.display.run (-1);
		} else {
			owner.choice = source.getInt(0);
			owner.database.authorized = source.isChecked(1);
			owner.database.writeFile();
			if (owner.choice == 0) {
				SortedIndexList.setNotified(false); // make sure to only download
				// A local revision of "0" makes the revision check start a download unless the
				// server revision is also "0".
				owner.database.sequenceNo = "0";
			} else if (owner.choice == 1) {
				SortedIndexList.setNotified(true); // make sure to only upload
			}
			owner.runState(state, null);
		}
	}


}
