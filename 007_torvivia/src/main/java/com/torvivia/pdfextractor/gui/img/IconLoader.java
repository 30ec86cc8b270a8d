package com.torvivia.pdfextractor.gui.img;

import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * Loads the program's icon.
 */
public final class IconLoader {

	private IconLoader() {
	}

	/**
	 * @return the icon, scaled to size x size pixels
	 */
	public static Image load(int size) {
		return new Image(IconLoader.class.getResource("icon.png").toExternalForm(), size, size, true, true);
	}

	public static void setWindowIcon(Stage... stages) {
		for (Stage stage : stages) {
			stage.getIcons().addAll(load(16), load(32), load(64), load(256));
		}
	}
}
