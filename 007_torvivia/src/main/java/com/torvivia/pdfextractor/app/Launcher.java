package com.torvivia.pdfextractor.app;

/**
 * Starts {@link PDFExtractor} from the class path, where a main class that extends Application
 * can't be started directly.
 */
public class Launcher {

	public static void main(String[] args) {
		PDFExtractor.main(args);
	}
}
