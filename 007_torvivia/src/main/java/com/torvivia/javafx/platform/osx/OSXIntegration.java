package com.torvivia.javafx.platform.osx;

import java.awt.Desktop;
import java.io.File;
import java.util.function.Consumer;

import javafx.application.Platform;

/**
 * Joins the program to macOS: files opened through the system reach the open-files handler,
 * and About and Preferences go into the application menu. On other systems it does nothing.
 */
public final class OSXIntegration {

	private static final boolean MAC = System.getProperty("os.name", "").toLowerCase().startsWith("mac");

	private static Consumer<File[]> openFilesHandler;

	private OSXIntegration() {
	}

	/**
	 * Keeps the AWT desktop handlers from adding a second icon to the dock.
	 */
	public static void init() {
		if (MAC) {
			System.setProperty("apple.awt.UIElement", "true");
		}
	}

	public static void setOpenFilesHandler(Consumer<File[]> handler) {
		openFilesHandler = handler;
	}

	public static void installHandlers() {
		if (MAC && openFilesHandler != null && Desktop.isDesktopSupported()
				&& Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE)) {
			Desktop.getDesktop().setOpenFileHandler(event -> {
				File[] files = event.getFiles().toArray(new File[0]);
				Platform.runLater(() -> openFilesHandler.accept(files));
			});
		}
	}

	/**
	 * Puts About and Preferences into the macOS application menu.
	 *
	 * @return true when the entries are there now
	 */
	public static boolean populateAppleMenu(Runnable about, Runnable preferences) {
		if (!MAC || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
			return false;
		}
		Desktop.getDesktop().setAboutHandler(event -> Platform.runLater(about));
		Desktop.getDesktop().setPreferencesHandler(event -> Platform.runLater(preferences));
		return true;
	}
}
