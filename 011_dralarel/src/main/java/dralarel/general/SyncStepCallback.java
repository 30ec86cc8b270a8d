package dralarel.general;

import dralarel.basics.Dialog;
import dralarel.basics.DialogListener;
import dralarel.basics.Task;

/**
 * Task and dialog listener that moves the synchronisation state machine to the
 * success state or the failure state of a processing step. A cancelled dialog
 * leads to the user abort state.
 */
public class SyncStepCallback extends Task implements DialogListener {
	
	private int successState;
	private int failState;
	final SyncProcess parent;
	

	SyncStepCallback(SyncProcess parent, int successState, int failState){
		super();
		this.parent = parent;
		setListener(parent.owner);
		this.successState = successState;
		this.failState = failState;
	}
	
	@Override
	public void run(int status) {
		// Any nonzero status, including -1, leads to failState here.
		int next = (status == 0) ? successState : failState;
		parent.runState(next, null);
	}

	@Override
	public  void onResult (int status, Dialog source) {
		int next;
		// A cancelled dialog always goes to the user abort state, whatever failState is.
		if (status == -1) {
			next = 500;
		} else if (status == 0) {
			next = successState;
		} else {
			next = failState;
		}
		parent.runState(next, null);
	}
	

}
