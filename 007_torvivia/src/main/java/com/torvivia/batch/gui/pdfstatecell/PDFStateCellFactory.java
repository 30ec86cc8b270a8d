package com.torvivia.batch.gui.pdfstatecell;

import java.util.ResourceBundle;

import javafx.concurrent.Service;
import javafx.concurrent.Worker.State;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Makes the cells of the state column of the activity window.
 */
public class PDFStateCellFactory implements Callback<TableColumn<Service<?>, State>, TableCell<Service<?>, State>> {

	/**
	 * The labels and state texts of the cells.
	 */
	final ResourceBundle bundle = ResourceBundle.getBundle("com.torvivia.batch.gui.i18n.Bundle");

	@Override
	public TableCell<Service<?>, State> call(TableColumn<Service<?>, State> column) {
		return new PDFStateCell(this);
	}
}
