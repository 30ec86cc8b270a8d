/*
 * Shows each row's JavaFX service state as localized text in a table column, taking every label
 * from the factory's resource bundle. When a row's service has failed because a password is
 * required, the cell shows a password field with OK and Cancel buttons instead of text. Those
 * buttons call applyPassword, which resets the row's service and then either restarts it with the
 * typed password or cancels it. The cell is reused across rows, so each updateItem call first
 * clears any graphic left from the row it showed before.
 */
package com.torvivia.batch.gui.pdfstatecell;

import javafx.concurrent.Service;
import javafx.concurrent.Worker.State;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import unnamed.DRMException;
import unnamed.OwnerPasswordException;
import unnamed.DecryptService;
import unnamed.PasswordRequiredException;

/**
 * A cell in the state column of the activity window.
 */
class PDFStateCell extends TableCell<Service<?>, State> {
	
	/**
	 * Supplies the bundle for every label, so it must be set before any non-empty state is
	 * rendered.
	 */
	private PDFStateCellFactory factory;
	
	PDFStateCell(PDFStateCellFactory factory) {
		this.factory = factory;
	}
	
	/**
	 * Runs only from the password editor's handlers. reset() first puts the failed service back to
	 * READY. start() throws unless the service is READY, and cancel() does nothing on a finished
	 * worker, so without the reset neither branch would take effect.
	 */
	private void applyPassword(String pwd, boolean cancel) {
		DecryptService service = (DecryptService)getTableRow().getItem();
		service.reset();
		if (cancel) {
			service.cancel();
		} else {
			service.setPassword(pwd);
			service.start();
		}
		// Removes the editor at once and shows a provisional label; the next updateItem call
		// replaces it with the text for the service's actual state.
		setGraphic(null);
		setText(factory.bundle.getString(cancel ? "state.cancelled" : "state.scheduled"));
		setContentDisplay(ContentDisplay.TEXT_ONLY);
	}
	
	@Override
	protected void updateItem(State status, boolean empty) {
		super.updateItem(status, empty);
		// Cells are recycled between rows, so a cell that showed the password editor would keep it
		// here without this reset.
		setGraphic(null);
		setContentDisplay(ContentDisplay.TEXT_ONLY);
		
		if (empty) {
			setText("");
		}
		else {
			// The six cases cover every Worker.State constant; only FAILED needs more than a fixed
			// label.
			switch (status) {
				case CANCELLED:
					setText(factory.bundle.getString("state.cancelled"));
					break;
				case RUNNING:
					setText(factory.bundle.getString("state.running"));
					break;
				case SCHEDULED:
					setText(factory.bundle.getString("state.scheduled"));
					break;
				case SUCCEEDED:
					setText(factory.bundle.getString("state.succeeded"));
					break;
				case READY:
					setText(factory.bundle.getString("state.ready"));
					break;
				case FAILED:
					// If the cell is not attached to a row, there is no service to inspect, so no
					// failure text is set.
					TableRow row = this.getTableRow();
					if (row == null) {
						break;
					}
					Service service = (Service)row.getItem();
					if (service != null) {
						Throwable exc = service.getException();
						// The exception type picks the message. Only PasswordRequiredException
						// gets an editor; any exception type not listed here falls through to the
						// generic error text.
						if (exc instanceof DRMException) {
							setText(factory.bundle.getString("state.drm"));
						} else if (exc instanceof PasswordRequiredException) {
							final PDFStateCell cell = this;
							HBox box = new HBox();
							TextField field = new TextField();
							field.setPromptText(factory.bundle.getString("label.passwordprompt"));
							field.setOnAction(new EventHandler<ActionEvent>() {
								@Override
								public void handle(ActionEvent event) {
									cell.applyPassword(field.getText(), false);
								}
							});
							Button ok = new Button(factory.bundle.getString("button.ok"));
							ok.setDefaultButton(true);
							// OK reuses the field's handler, so pressing Enter in the field and
							// clicking OK both submit the same text.
							ok.setOnAction(field.getOnAction());
							Button cancel = new Button(factory.bundle.getString("button.cancel"));
							cancel.setCancelButton(true);
							cancel.setOnAction(new EventHandler<ActionEvent>() {
								@Override
								public void handle(ActionEvent event) {
									cell.applyPassword("", true);
								}
							});
							box.getChildren().add(field);
							box.getChildren().add(ok);
							box.getChildren().add(cancel);
							box.setSpacing(4);
							// The field takes all the horizontal space the buttons leave.
							HBox.setHgrow(field, Priority.ALWAYS);
							setGraphic(box);
							setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
						} else if (exc instanceof OwnerPasswordException) {
							setText(factory.bundle.getString("state.ownerpwd"));
						} else {
							setText(factory.bundle.getString("state.error"));
						}
					}
					break;
			}
		}
	}
	
}
