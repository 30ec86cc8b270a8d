package dralarel.geld;

import dralarel.basics.Task;

interface CheckTask {
	void start(Task doneTask);

	/**
	 * Called again after each confirmation to continue from the current position.
	 */
	void check(boolean performChanges);
}
