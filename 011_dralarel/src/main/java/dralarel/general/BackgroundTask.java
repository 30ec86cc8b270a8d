package dralarel.general;

import dralarel.basics.Callback;
import dralarel.basics.Diagnostics;
import dralarel.basics.Task;

/**
 * A task that can be called-back or worked in the background.
 */

public abstract class BackgroundTask {

	abstract protected int doWork();

	private Diagnostics log = new Diagnostics("Background task control");

	private Task callback;
	private Callback context;
	protected String result = null;

	public BackgroundTask(Task task, Callback callback) {
		this.callback = task;
		this.context = callback;
	}

	public void execute() {
		// Use the implementation specific doWork() implementation
		// to change the result value. By default it is null,
		// but may be replaced by an error or other message
		// to display.
		int answer = doWork();
		// Any result below -1 is fatal and aborts with the message in result; -1 and above are
		// passed on to the task together with that message.
		if (answer < -1) {
			log.abort(result);
		}
		callback.setUserData(result);
		callback.run(answer);
	}
}
