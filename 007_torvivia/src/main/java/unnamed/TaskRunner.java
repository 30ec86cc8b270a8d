package unnamed;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;

/**
 * Runs services on the background executor and keeps the list of them that the activity window
 * shows. Used on the FX thread only.
 */
public class TaskRunner {

	public static final TaskRunner runner = new TaskRunner();

	private final ObservableList<Service<?>> services = FXCollections.observableArrayList();

	/**
	 * @return the services run so far, in the order they were started
	 */
	public ObservableList<Service<?>> get() {
		return services;
	}

	public void run(Service<?> service) {
		service.setExecutor(BackgroundExecutor.executor);
		services.add(service);
		service.start();
	}
}
