package com.torvivia.pdfextractor.gui;

import com.torvivia.batch.gui.aboutdialog.AboutDialogController;
import com.torvivia.batch.gui.activationdialog.ActivationDialogController;
import com.torvivia.javafx.platform.osx.OSXIntegration;
import com.torvivia.pdfextractor.gui.img.IconLoader;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.MenuItem;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import unnamed.CliInstaller;
import unnamed.Extractor;
import unnamed.License;
import unnamed.Settings;

public class MainWindowController
{

	@FXML
	private ResourceBundle resources;
	@FXML
	private VBox mainWindow;
	@FXML
	private MenuItem enterCodeMenu;
	@FXML
	private MenuItem removeLicenseMenu;
	@FXML
	private MenuItem preferencesMenu;
	@FXML
	private MenuItem aboutMenu;

	@FXML
	private void initialize()
	{
		// Initialize the activation menu correctly
		updateLicenseMenu();

		// The handler is set before the handlers are installed so files opened through the OS
		// reach processFiles.
		OSXIntegration.setOpenFilesHandler(this::processFiles);
		OSXIntegration.installHandlers();

		// Populate the OSX menu once the controller is fully initialized
		Platform.runLater(() -> {
			// Deferred with runLater so the menu is built after the controller has finished
			// initializing; the GUI entries are hidden only when the OS menu took them, so about
			// and preferences are never unreachable.
			if (OSXIntegration.populateAppleMenu(this::about, this::preferences))
			{
				// Success, the menu entries are now set, hide them in the GUI
				preferencesMenu.setVisible(false);
				aboutMenu.setVisible(false);
			}
		});
	}

	/**
	 * Displays the activation status of the license
	 */
	public void updateLicenseMenu()
	{
		if (License.isActivated())
		{
			enterCodeMenu.setVisible(false);
			removeLicenseMenu.setVisible(true);
		}
		else
		{
			enterCodeMenu.setVisible(true);
			removeLicenseMenu.setVisible(false);
		}
	}

	@FXML
	public void detectDragAndDrop(DragEvent event)
	{
		if (event.getDragboard().hasFiles())
			event.acceptTransferModes(TransferMode.COPY);
		event.consume();
	}

	@FXML
	public void processExtractDragEvent(DragEvent event)
	{
		Dragboard db = event.getDragboard();
		boolean success = false;
		if (db.hasFiles())
		{
			success = true;
			List<File> dbFiles = db.getFiles();
			// The files are copied into an array here because the dragboard is read inside the
			// drop event, before the timer fires.
			File[] files = dbFiles.toArray(new File[dbFiles.size()]);
			// Hand the processing back to the FX thread after a short delay
			final Timer timer = new Timer(true);
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// The timer runs on its own thread, so the processing is handed back to the FX
					// thread; the 100 ms delay lets the drop finish before any dialog in
					// processFiles opens.
					Platform.runLater(() -> processFiles(files));
					timer.cancel();
				}
			}, 100);
		}
		// The drop counts as completed once files were present, even though extraction starts
		// later.
		event.setDropCompleted(success);

		event.consume();
	}

	@FXML
	public void extract()
	{
		//Create a file chooser
		final FileChooser fc = new FileChooser();
		fc.setTitle(resources.getString("opendialog.extract.label"));
		fc.getExtensionFilters().add(new FileChooser.ExtensionFilter(resources.getString("opendialog.extension.label"), "*.pdf"));

		// Get all the files. Can be null, in this case do nothing
		List<File> fileList;
		// A null result means the dialog was cancelled and nothing is extracted.
		if ((fileList = fc.showOpenMultipleDialog(mainWindow.getScene().getWindow())) != null)
			processFiles(fileList.toArray(new File[fileList.size()]));
	}

	@FXML
	public void installCLI()
	{
		try
		{
			// Install the CLI tools
			new CliInstaller().install("com/torvivia/pdfextractor/cli/pdfextractor", "pdfextractor");
		}
		catch (Exception e)
		{
			new Alert(Alert.AlertType.ERROR, e.toString()).showAndWait();
		}
	}

	@FXML
	public void checkUpdates()
	{
		Settings.UPDATER.checkUpdates();
	}

	@FXML
	public void enterCode()
	{
		// The dialog was successful, disable the enter menu
		if (ActivationDialogController.show(License.instance))
		{
			enterCodeMenu.setVisible(false);
			removeLicenseMenu.setVisible(true);
		}
	}

	@FXML
	public void removeLicense()
	{
		License.instance.remove();
		enterCodeMenu.setVisible(true);
		removeLicenseMenu.setVisible(false);
	}

	@FXML
	public void preferences()
	{
		PreferenceWindowController.show();
	}

	@FXML
	public void about()
	{
		AboutDialogController.show(
				resources.getString("application.title"),
				Settings.UPDATER.getVersion(),
				IconLoader.load(256),
				MainWindowController.class.getResource("i18n/credits.txt"));
	}

	@FXML
	public void help()
	{
		// The URL takes the form base/language/support, e.g. base/en/support for an English
		// locale.
		String baseURL = Settings.server("http://pdfextractor.example");
		String language = resources.getLocale().getLanguage();
		String pageName = "support";
		String url = String.format("%s/%s/%s", baseURL, language, pageName);
		// Browsing runs off the FX thread: on Linux AWT and JavaFX share the GTK lock, and the
		// call made on the FX thread would block it for good.
		new Thread(() -> {
			try
			{
				Desktop.getDesktop().browse(new URI(url));
			}
			catch (IOException | URISyntaxException ignored)
			{

			}
		}).start();
	}

	interface FileListProcessor
	{
		void processFileList(File[] files);
	}

	/**
	 * Processes a given list of file to be extracted. If the user has set the option, the destination
	 * is asked before processing.
	 *
	 * @param fileList The files to be processed
	 */
	private void processFiles(File[] fileList)
	{
		// Check if the user has selected custom destinations for the extracted file
		// If so, use it for putting the extracted files into, else null that means put the
		// file into the same folder as the original file was.
		File destination;
		// destinationType 1 asks for a folder on each run, 2 uses the stored destinationPath, and
		// any other value puts the output next to each source file.
		switch (Settings.PREFERENCES.getInt("destinationType", 0))
		{
			case 1:
				// Ask for a destination
				DirectoryChooser destChooser = new DirectoryChooser();
				// The chooser opens at the stored path, or the default when none is stored, if it exists.
				File initialDirectory = new File(Settings.PREFERENCES.get("destinationPath", Settings.DEFAULT_DESTINATION_PATH));
				if (initialDirectory.isDirectory())
					destChooser.setInitialDirectory(initialDirectory);
				destChooser.setTitle(resources.getString("destinationchooser.title"));
				destination = destChooser.showDialog(mainWindow.getScene().getWindow());
				if (destination == null)
				{
					// The user has cancelled the operation, thus cancel the extraction for this operation
					return;
				}
				break;
			case 2:
				// Use a predefined destination
				destination = new File(Settings.PREFERENCES.get("destinationPath", Settings.DEFAULT_DESTINATION_PATH));
				break;
			default:
				// Just take the same folder the original file was in
				destination = null;
		}

		// The GUI always passes an empty password, unlike the CLI.
		Extractor.instance.extract(fileList, destination, resources, "");
	}
}
