package unnamed;

import java.io.File;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

/**
 * Extracts the text of PDF files, one {@link DecryptService} a file. Called on the FX thread.
 */
public class Extractor {

	public static final Extractor instance = new Extractor();

	/**
	 * The tasks that have not ended yet.
	 */
	private final ObservableList<Task<Void>> tasks = FXCollections.observableArrayList();

	public ObservableList<Task<Void>> getTasks() {
		return tasks;
	}

	/**
	 * Starts the extraction of each file.
	 *
	 * @param files       the PDF files
	 * @param destination the folder for the text files; null for the folder of each PDF
	 * @param resources   the messages
	 * @param password    the password that opens the files ("" for none)
	 */
	public void extract(File[] files, File destination, ResourceBundle resources, String password) {
		for (File file : files) {
			DecryptService service = new DecryptService(file, destination, resources);
			service.setPassword(password);
			TaskRunner.runner.run(service);
		}
	}
}
