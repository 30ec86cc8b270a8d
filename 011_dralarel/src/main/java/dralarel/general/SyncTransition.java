package dralarel.general;

import dralarel.basics.Task;

/**
 * Task that passes the result of a cloud synchronisation step, together with
 * the user data string of the task, back to the synchronisation state machine.
 * A status of -1 leads to the server abort state.
 */
class SyncTransition extends Task {
	/**
	 * Status 0 leads to successState, -1 always to 403, any other value to failState.
	 */
	private int successState;
	private int failState;
	final SyncProcess parent;
	
	SyncTransition(SyncProcess parent, int successState, int failState) {
		super();
		this.parent = parent;
		setListener(parent.owner);
		this.successState  = successState;
		this.failState = failState;
	}
	
	/**
	 * Single-state form: any status other than -1 continues at the same state.
	 */
	SyncTransition(SyncProcess parent, int successState) {
		super();
		this.parent = parent;
		setListener(parent.owner);
		this.successState  = successState;
		this.failState = successState;
	}
	
	@Override
	public void run(int status) {
		int next;
		if (status == -1) {
			next = 403;
		} else if (status == 0) {
			next = successState;
		} else {
			next = failState;
		}
		// The task's user data carries the server reply, for example a revision ID, into the next
		// state.
		String userString = (String) getUserData();
		parent.runState(next, userString);
	}

}
