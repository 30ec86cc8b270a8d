package dralarel.basics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs an exception that no code caught, with its stack trace, and tells the registered task (-1).
 */
class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Task task;

	ExceptionHandler(Task task) {
		this.task = task;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		new Diagnostics("Exception handler").log("Uncaught exception in " + thread.getName() + ":\n" + trace);
		task.run(-1);
	}
}
