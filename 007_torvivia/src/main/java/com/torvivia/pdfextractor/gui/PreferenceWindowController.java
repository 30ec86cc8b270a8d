/*
 * Lets the user choose how extracted files are placed and whether updates are checked, keeping
 * those choices in Settings.PREFERENCES under "destinationType", "destinationPath" and
 * "checkUpdates". show() builds the window once from FXML, and that load calls initialize(), which
 * copies the stored values into the controls and adds listeners that save each change right away.
 * chooseDestinationPath() saves a chosen folder in both the text field and the preferences.
 */
package com.torvivia.pdfextractor.gui;

import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import unnamed.Settings;

public class PreferenceWindowController
{

	/**
	 * Shared by every call to show(), so after the first load the same window and its controls are
	 * reused.
	 */
	private static Stage stage;
	@FXML
	private ResourceBundle resources;
	@FXML
	private ToggleGroup destination;
	@FXML
	private TextField predefinedDestination;
	@FXML
	private Button chooseDestination;
	@FXML
	private CheckBox checkUpdates;

	/**
	 * Displays the preference window, creating it on first use
	 */
	public static void show()
	{
		if (stage == null)
		{
			try
			{
				// The stage is not yet created, create it
				ResourceBundle localisation = ResourceBundle.getBundle("com.torvivia.pdfextractor.gui.i18n.Bundle");
				FXMLLoader loader = new FXMLLoader(PreferenceWindowController.class.getResource("PreferenceWindow.fxml"), localisation);
				loader.setBuilderFactory(new JavaFXBuilderFactory());
				Parent root = loader.load();
				Scene scene = new Scene(root);
				stage = new Stage();
				stage.setScene(scene);
				stage.setTitle(localisation.getString("preferences.title"));
				stage.setResizable(false);
			}
			catch (Exception e)
			{
				Logger.getLogger(PreferenceWindowController.class.getName()).log(Level.SEVERE, null, e);
			}
		}
		stage.show();
		// toFront raises the window when it is already open behind others.
		stage.toFront();
	}

	/**
	 * Runs inside loader.load(); the stored destinationType is used as an index into the toggle
	 * group, so selecting the third toggle stores 2, which processFiles in the main window treats
	 * as the predefined destination.
	 */
	@FXML
	private void initialize()
	{
		// Init the selected option according to previous user interaction
		destination.getToggles().get(Settings.PREFERENCES.getInt("destinationType", 0)).setSelected(true);
		predefinedDestination.setText(Settings.PREFERENCES.get("destinationPath", Settings.DEFAULT_DESTINATION_PATH));
		// When no value is stored, update checking defaults to on.
		checkUpdates.selectedProperty().set(Settings.PREFERENCES.getBoolean("checkUpdates", true));

		// Add listeners
		destination.selectedToggleProperty().addListener((value, oldToggle, newToggle) -> Settings.PREFERENCES.putInt("destinationType", destination.getToggles().indexOf(newToggle)));
		checkUpdates.selectedProperty().addListener((value, oldValue, newValue) -> Settings.PREFERENCES.putBoolean("checkUpdates", newValue));
	}

	@FXML
	public void chooseDestinationPath()
	{
		// Ask for a path
		DirectoryChooser destChooser = new DirectoryChooser();
		File initialDirectory = new File(Settings.PREFERENCES.get("destinationPath", Settings.DEFAULT_DESTINATION_PATH));
		// The chooser starts at the stored path only when it names an existing directory.
		if (initialDirectory.isDirectory())
			destChooser.setInitialDirectory(initialDirectory);
		destChooser.setTitle(resources.getString("destinationchooser.title"));
		File chosenDestination = destChooser.showDialog(predefinedDestination.getScene().getWindow());
		// A null result means the dialog was cancelled, so the stored path stays unchanged.
		if (chosenDestination != null)
		{
			// Path has been chosen, store it
			predefinedDestination.setText(chosenDestination.getAbsolutePath());
			Settings.PREFERENCES.put("destinationPath", predefinedDestination.getText());
		}
	}
}
