package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread pool on which the extractions and the update check run.
 */
public final class BackgroundExecutor {

	public static final ExecutorService executor = Executors.newFixedThreadPool(
			Math.max(2, Runtime.getRuntime().availableProcessors()), runnable -> {
				Thread thread = new Thread(runnable, "background");
				thread.setDaemon(true);
				return thread;
			});

	private BackgroundExecutor() {
	}
}
