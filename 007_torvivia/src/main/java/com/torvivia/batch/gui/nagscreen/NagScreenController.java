package com.torvivia.batch.gui.nagscreen;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import com.torvivia.batch.gui.activationdialog.ActivationDialogController;
import com.torvivia.licensefx.model.License;
import com.torvivia.licensefx.model.Price;

/**
 * The reminder shown at start while the program is not activated: the limitation, the price of
 * the licence, and buttons to buy it, enter a code, or go on.
 */
public class NagScreenController {

	/**
	 * Shows the screen once the FX thread is free, so that it comes above the windows that the
	 * start opens; it may be called from any thread.
	 */
	public static void show(String limitation, String purchaseURL, License license, unnamed.License checker) {
		Platform.runLater(() -> open(limitation, purchaseURL, license, checker));
	}

	private static void open(String limitation, String purchaseURL, License license, unnamed.License checker) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.torvivia.batch.gui.i18n.Bundle");
		Stage stage = new Stage();
		Label header = new Label(bundle.getString("nag.notactivated"));
		header.setStyle("-fx-font-weight: bold");
		Label limit = new Label(limitation);
		limit.setId("nagLimitation");
		limit.setWrapText(true);
		// A locale without a country has no currency: the price in US dollars (or the default) is shown then.
		Locale locale = Locale.getDefault().getCountry().isEmpty() ? Locale.US : Locale.getDefault();
		Price price = license == null ? null : license.getLocalPrice(locale);
		Label priceLabel = new Label(price == null ? ""
				: MessageFormat.format(bundle.getString("nag.price"), price.getCurrency(), price.getValue()));
		Button buy = new Button(bundle.getString("nag.buy"));
		// Off the FX thread: on Linux AWT and JavaFX share the GTK lock.
		buy.setOnAction(event -> new Thread(() -> {
			try {
				Desktop.getDesktop().browse(new URI(purchaseURL));
			} catch (IOException | URISyntaxException ignored) {
			}
		}).start());
		Button enter = new Button(bundle.getString("nag.entercode"));
		enter.setId("nagEnterCode");
		enter.setOnAction(event -> {
			if (ActivationDialogController.show(checker)) {
				stage.close();
			}
		});
		Button later = new Button(bundle.getString("nag.continue"));
		later.setDefaultButton(true);
		later.setOnAction(event -> stage.close());
		VBox box = new VBox(10, header, limit, priceLabel, new HBox(8, buy, enter, later));
		box.setPadding(new Insets(16));
		stage.setTitle(bundle.getString("nag.title"));
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setScene(new Scene(box, 440, 200));
		stage.show();
	}
}
