/*
 * Starts a graphical or a command-line interface, depending on whether any raw command-line
 * arguments were given. The graphical path loads the main window from FXML and builds the activity
 * window with the shared task runner and PDFStateCellFactory. If the product is activated it
 * initializes Settings; otherwise it starts a license check whose callback shows the nag screen
 * and refreshes the license menu. It then restores the last saved window position and shows the
 * stage. On exit, stop shuts down the shared background executor, and main resets logging before
 * launching.
 */
package com.torvivia.pdfextractor.app;

import com.torvivia.batch.gui.activitywindow.ActivityWindowController;
import com.torvivia.batch.gui.nagscreen.NagScreenController;
import com.torvivia.batch.gui.pdfstatecell.PDFStateCellFactory;
import com.torvivia.javafx.platform.osx.OSXIntegration;
import com.torvivia.licensefx.model.License;
import com.torvivia.pdfextractor.cli.CLIApplication;
import com.torvivia.pdfextractor.gui.MainWindowController;
import com.torvivia.pdfextractor.gui.img.IconLoader;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Application.Parameters;
import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Screen;
import javafx.stage.Stage;

import unnamed.Licensing;
import unnamed.Settings;
import unnamed.TaskRunner;
import unnamed.BackgroundExecutor;

/**
 * The main application class for both the CLI and GUI interfaces.
 */
public class PDFExtractor extends Application {

	/**
	 * The activity window.
	 */
	private Stage activityStage;

	@Override
	public void start(Stage primaryStage) {
		// Set first, so the system property is in place before either interface starts.
		System.setProperty("org.apache.pdfbox.pdfparser.nonSequentialPDFParser.eofLookupRange", "204800");
		ResourceBundle bundle = 
				ResourceBundle.getBundle("com.torvivia.pdfextractor.gui.i18n.Bundle");
		// With no arguments the GUI opens; with any argument at all, the CLI handles the whole run
		// instead.
		if (this.getParameters().getRaw().isEmpty()) {
			try {
				OSXIntegration.init();
				FXMLLoader loader = 
						new FXMLLoader(MainWindowController.class.getResource("MainWindow.fxml"), bundle);
				loader.setBuilderFactory(new JavaFXBuilderFactory());
				Parent root = loader.load();
				MainWindowController controller = loader.getController();
			
				primaryStage.setScene(new Scene(root));
				primaryStage.setOnCloseRequest(event -> Platform.exit());
				primaryStage.setTitle(bundle.getString("application.title"));

				primaryStage.setResizable(false);
				
				// Every row in the activity window gets the same "label.extract" text as its
				// description.
				activityStage = ActivityWindowController.create(
						TaskRunner.runner.get(),
						x -> new SimpleStringProperty(bundle.getString("label.extract")),
						new PDFStateCellFactory());

				IconLoader.setWindowIcon(primaryStage, activityStage);
				
				// When the product is not activated, the checker's callback shows the nag screen.
				// runLater queues the menu update on the JavaFX application thread.
				if (Licensing.isActivated()) {
					Settings.initialize();
				} else {
					Licensing.checker.check(licenseType -> {
						NagScreenController.show(bundle.getString("nagwindow.label.limitation"),
								Settings.server("http://shop.example") + "/purchase", (License)licenseType, 
								Licensing.checker);
						Platform.runLater(controller::updateLicenseMenu);
						return null;
					});
				}

				// save current window position before quitting
				primaryStage.setOnCloseRequest(event -> {
					Settings.preferences.putDouble("stage.x", primaryStage.getX());
					Settings.preferences.putDouble("stage.y", primaryStage.getY());
				});
				
				// restore window position
				double x = Settings.preferences.getDouble("stage.x", -1);
				// A default of -1 fails the bounds check on a screen whose bounds start at 0, so
				// the window keeps its default placement. Example: on a 1920-wide screen a saved x
				// of 1900 fails x < 1870, so the stage is not moved.
				double y = Settings.preferences.getDouble("stage.y", -1);
				Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
				if (x >= bounds.getMinX() && y >= bounds.getMinY() && x < bounds.getMaxX() - 50
						&& y < bounds.getMaxY() - 50) {
					primaryStage.setX(x);
					primaryStage.setY(y);
				}
					
				primaryStage.show();
			} catch (Exception ex) {
				// Any startup failure is logged, printed to standard error, and the application exits.
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				// Also printed because main resets logging, which can leave the logger above with
				// no handler to output the record.
				ex.printStackTrace();
				Platform.exit();
			}
		} else {
			Parameters params = this.getParameters();
			// The CLI runs from start, on the JavaFX application thread.
			new CLIApplication(bundle, params.getRaw()).run();
		}

	}
	
	@Override
	public void stop() {
		// JavaFX calls this when the application exits.
		BackgroundExecutor.executor.shutdown();
	}

	/**
	 * Resets the logging configuration and launches the application.
	 *
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		// reset removes and closes all handlers on the named loggers, so records logged later
		// reach no output until handlers are added again.
		LogManager.getLogManager().reset();
		launch(args);
	}

}
