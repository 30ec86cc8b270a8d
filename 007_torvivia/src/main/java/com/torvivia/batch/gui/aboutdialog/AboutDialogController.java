/*
 * Builds and shows the about window. show() takes its labels from the GUI resource bundle and
 * reads the credits text through read(). It stacks icon, name, version, credits and a close button
 * vertically in a fixed-size window. It shows the window without blocking and returns the stage.
 */
package com.torvivia.batch.gui.aboutdialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The about window: icon, name, version and credits.
 */
public class AboutDialogController {

	public static Stage show(String title, String version, Image icon, URL credits) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.torvivia.batch.gui.i18n.Bundle");
		ImageView image = new ImageView(icon);
		image.setFitWidth(128);
		image.setFitHeight(128);
		Label name = new Label(title);
		name.setStyle("-fx-font-size: 18; -fx-font-weight: bold");
		// The version string is passed as the first argument of the bundle's pattern.
		Label versionLabel = new Label(MessageFormat.format(bundle.getString("about.version"), version));
		versionLabel.setId("aboutVersion");
		// The credits are read on the calling thread before the window appears; on a read error,
		// the text area is simply empty.
		TextArea text = new TextArea(read(credits));
		text.setId("aboutCredits");
		text.setEditable(false);
		text.setWrapText(true);
		text.setPrefRowCount(8);
		Stage stage = new Stage();
		Button close = new Button(bundle.getString("button.close"));
		close.setDefaultButton(true);
		// The handler captures stage, which is why the stage is created before the button.
		close.setOnAction(event -> stage.close());
		VBox box = new VBox(8, image, name, versionLabel, text, close);
		box.setAlignment(Pos.CENTER);
		box.setPadding(new Insets(16));
		stage.setTitle(MessageFormat.format(bundle.getString("about.title"), title));
		stage.setScene(new Scene(box, 420, 460));
		stage.setResizable(false);
		stage.show();
		return stage;
	}

	/**
	 * Reads the whole stream as UTF-8; credits must not be null, since openStream is called on it.
	 * Any IOException yields "" instead of failing the dialog.
	 */
	private static String read(URL url) {
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
