/*
 * Builds the activity window over a live list of services. Each row's file column follows the
 * service's title property and its state column follows its state property. That column is drawn
 * by the cell factory the caller passes in, while the action column takes its value from the
 * caller's callback. The stage is returned hidden and shows itself and comes to the front whenever
 * services are added. Removing services never hides it.
 */
package com.torvivia.batch.gui.activitywindow;

import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Worker.State;
import javafx.scene.Scene;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.util.Callback;

/**
 * The activity window: one row a service, with its file, its action and its state. The window
 * shows itself when services are added.
 */
public class ActivityWindowController {

	public static Stage create(ObservableList<Service<?>> services,
			Callback<CellDataFeatures<Service<?>, String>, ObservableValue<String>> action,
			Callback<TableColumn<Service<?>, State>, TableCell<Service<?>, State>> stateCells) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.torvivia.batch.gui.i18n.Bundle");
		// The table uses the list itself, so adding or removing a service adds or removes its row.
		TableView<Service<?>> table = new TableView<>(services);
		table.setId("activityTable");
		TableColumn<Service<?>, String> fileColumn = new TableColumn<>(bundle.getString("activity.column.file"));
		// Binding to titleProperty keeps the cell current as the task updates its title.
		fileColumn.setCellValueFactory(features -> features.getValue().titleProperty());
		fileColumn.setPrefWidth(260);
		TableColumn<Service<?>, String> actionColumn = new TableColumn<>(bundle.getString("activity.column.action"));
		actionColumn.setCellValueFactory(action);
		actionColumn.setPrefWidth(100);
		TableColumn<Service<?>, State> stateColumn = new TableColumn<>(bundle.getString("activity.column.state"));
		stateColumn.setCellValueFactory(features -> features.getValue().stateProperty());
		stateColumn.setCellFactory(stateCells);
		stateColumn.setPrefWidth(300);
		table.getColumns().add(fileColumn);
		table.getColumns().add(actionColumn);
		table.getColumns().add(stateColumn);

		Stage stage = new Stage();
		stage.setTitle(bundle.getString("activity.title"));
		stage.setScene(new Scene(table, 680, 300));
		// The cast picks the ListChangeListener overload of addListener, since a bare lambda would
		// be ambiguous with InvalidationListener.
		services.addListener((ListChangeListener<Service<?>>) change -> {
			// next() must be called before each sub-change is queried; any addition shows the
			// window. The list has to be changed on the FX thread, since the listener opens the
			// stage.
			while (change.next()) {
				if (change.wasAdded()) {
					stage.show();
					stage.toFront();
				}
			}
		});
		// The stage is returned without being shown, and only the first addition to services opens
		// it.
		return stage;
	}
}
