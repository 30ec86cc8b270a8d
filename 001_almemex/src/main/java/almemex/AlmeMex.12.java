package almemex;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

public class AlmeMex extends Application {

    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");

    private Stage personalDataStage;
    /**
     * Target file for both save calls below. It must be set before either handler runs.
     */
    private static String userAlmeMexFullFileName;
    /**
     * Public and static, so it is read when fields are filled in and mutated by the save and
     * monitoring handlers. Values shown are those present when the pane is built.
     */
    public static LocalDataStructure localDataStructure = new LocalDataStructure();

    private Image imagePersonalDataChange = new Image(getClass().getResourceAsStream("/resource/IconDatenSichern40.png"));
    private Image imagePersonalDataSearch = new Image(getClass().getResourceAsStream("/resource/IconSuchen40.png"));
    private Image imagePersonalDataDelete = new Image(getClass().getResourceAsStream("/resource/IconLoeschen40.png"));

    private static double personalDataPaneWidth = 600.0;
    private static double personalDataPaneHeight = 705.0;         // correct height setting is done in CreatePersonalDataPane()
    /**
     * Static, so every pane built by this class shares one button. Handlers from every build act
     * on the same instance.
     */
    private static Button changePersonalSettingsButton = new Button();


    /**
     * Builds the personal data pane with its input fields, monitoring options and personnel tables.
     */
    private GridPane CreatePersonalDataPane() {

        // Overwrites the field's initial 705 before anything reads it, so the grid below is pinned
        // to 600 x 300. The min and max sizes both use this value.
        personalDataPaneHeight = 300.0;

        // create utility screen intro pane

        GridPane introGridPane = new GridPane();
        introGridPane.setId("UtilityScreenIntroBox");
        introGridPane.prefWidth(personalDataPaneWidth - 20.0);
        introGridPane.prefHeight(100.0);
        introGridPane.setMinSize(personalDataPaneWidth - 20.0, 100.0);
        Label introText = new Label(rb.getString("personalDataIntroString"));
        introText.setId("UtilityScreenIntroLabel");
        Image logo = new Image(getClass().getResourceAsStream("/resource/almemexSubLogo.png"));
        ImageView logoIV = new ImageView();
        // A fit size of 0 means no scaling, so the logo is shown at its natural pixel size.
        logoIV.setFitWidth(0);
        logoIV.setFitHeight(0);
        logoIV.setImage(logo);
        // Keeps the aspect ratio should fit sizes ever be given.
        logoIV.setPreserveRatio(true);

        GridPane.setRowIndex(introText, 0);
        GridPane.setColumnIndex(introText, 0);
        GridPane.setHalignment(introText, HPos.LEFT);
        GridPane.setMargin(introText, new Insets(0.0, 10.0, 10.0, 10.0));

        GridPane.setRowIndex(logoIV, 0);
        GridPane.setColumnIndex(logoIV, 1);
        GridPane.setHalignment(logoIV, HPos.RIGHT);
        GridPane.setMargin(logoIV, new Insets(0.0, 10.0, 10.0, 10.0));

        introGridPane.getChildren().addAll(introText, logoIV);

        ColumnConstraints column1IntroGrid = new ColumnConstraints();
        // Two equal halves: text on the left, logo on the right.
        column1IntroGrid.setPercentWidth(50);
        ColumnConstraints column2IntroGrid = new ColumnConstraints();
        column2IntroGrid.setPercentWidth(50);

        introGridPane.getColumnConstraints().addAll(column1IntroGrid, column2IntroGrid);


        Label printDataText = new Label(rb.getString("personalDataPrintDataString"));
        printDataText.setId("UtilityScreenLabelSmall");


        //
        // first name and surname
        //
        Label fullNameText = new Label(rb.getString("personalDataStrings1"));
        fullNameText.setId("UtilityScreenLabel");
        TextField fullNameTextField = new TextField();
        fullNameTextField.setId("UtilityScreenTextField");
        // Fields are filled from the stored structure, so they display the last saved values.
        fullNameTextField.setText(localDataStructure.userName);

        CheckBox cbPrintName = new CheckBox();
        cbPrintName.setId("CheckBox");
        cbPrintName.setSelected(localDataStructure.printUserName);

        //
        // E-Mail
        //
        Label emailText = new Label(rb.getString("personalDataStrings2"));
        emailText.setId("UtilityScreenLabel");
        TextField emailTextField = new TextField();
        emailTextField.setId("UtilityScreenTextField");
        emailTextField.setText(localDataStructure.email);
        CheckBox cbPrintEmail = new CheckBox();
        cbPrintEmail.setId("CheckBox");
        cbPrintEmail.setSelected(localDataStructure.printEmail);


        //
        // username 3
        //
        Label userText = new Label(rb.getString("personalDataStrings3"));
        userText.setId("UtilityScreenLabel");
        TextField userTextField = new TextField();
        userTextField.setId("UtilityScreenTextField");
        userTextField.setText(localDataStructure.pseudonym);

        //
        // passwort 4
        //
        Label passwortText = new Label(rb.getString("personalDataStrings4"));
        passwortText.setId("UtilityScreenLabel");
        TextField passwortTextField = new TextField();
        passwortTextField.setId("UtilityScreenTextField");
        // The field shows a fixed six-asterisk text rather than the stored password.
        passwortTextField.setText("******");

        //
        // wiederholen 5
        //
        Label passwortRepeatText = new Label(rb.getString("personalDataStrings5"));
        passwortRepeatText.setId("UtilityScreenLabel");
        TextField passwortRepeatTextField = new TextField();
        passwortRepeatTextField.setId("UtilityScreenTextField");
        passwortRepeatTextField.setText("******");

        // These three fields are shown but not editable.
        userTextField.setDisable(true);
        passwortTextField.setDisable(true);
        passwortRepeatTextField.setDisable(true);

        GridPane personalDataGridPane = new GridPane();
        personalDataGridPane.setId("UtilityScreenGridPane");
        personalDataGridPane.prefWidth(personalDataPaneWidth);
        personalDataGridPane.prefHeight(personalDataPaneHeight);
        personalDataGridPane.setMaxSize(personalDataPaneWidth, personalDataPaneHeight);
        personalDataGridPane.setMinSize(personalDataPaneWidth, personalDataPaneHeight);

        // define grid column constraints (for width)
        //
        ColumnConstraints column1 = new ColumnConstraints();
        // The percentages add up to 100 (33 + 33 + 19 + 15), so no column gets leftover width.
        column1.setPercentWidth(33);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setPercentWidth(33);
        ColumnConstraints column3 = new ColumnConstraints();
        column3.setPercentWidth(19);
        ColumnConstraints column4 = new ColumnConstraints();
        column4.setPercentWidth(15);

        personalDataGridPane.getColumnConstraints().addAll(column1, column2, column3, column4);

        // define grid row constraints (for height)
        //
        RowConstraints row1 = new RowConstraints();
        // Only the first row has a constraint. It takes any spare height and pushes the later rows
        // down.
        row1.setVgrow(Priority.ALWAYS);
        personalDataGridPane.getRowConstraints().addAll(row1);


        GridPane.setRowIndex(introGridPane, 0);
        GridPane.setColumnIndex(introGridPane, 0);
        // Spans all four columns so the intro box uses the full grid width.
        GridPane.setColumnSpan(introGridPane, 4);
        // Pinned to the top so any extra height from the growing first row lies below it.
        GridPane.setValignment(introGridPane, VPos.TOP);

        personalDataGridPane.getChildren().addAll(introGridPane);

        GridPane.setRowIndex(printDataText, 1);
        GridPane.setColumnIndex(printDataText, 3);
        GridPane.setHalignment(printDataText, HPos.RIGHT);
        GridPane.setMargin(printDataText, new Insets(10.0, 10.0, 5.0, 0.0));

        GridPane.setRowIndex(fullNameText, 2);
        GridPane.setColumnIndex(fullNameText, 0);
        GridPane.setHalignment(fullNameText, HPos.LEFT);
        GridPane.setMargin(fullNameText, new Insets(10.0, 0.0, 5.0, 20.0));

        GridPane.setRowIndex(fullNameTextField, 2);
        GridPane.setColumnIndex(fullNameTextField, 1);
        // Spans columns 1 and 2 and leaves column 3 for the print checkbox in the same row.
        GridPane.setColumnSpan(fullNameTextField, 2);
        GridPane.setHalignment(fullNameTextField, HPos.CENTER);
        GridPane.setMargin(fullNameTextField, new Insets(10.0, 10.0, 5.0, 0.0));

        GridPane.setRowIndex(cbPrintName, 2);
        GridPane.setColumnIndex(cbPrintName, 3);
        GridPane.setHalignment(cbPrintName, HPos.RIGHT);
        GridPane.setMargin(cbPrintName, new Insets(10.0, 10.0, 5.0, 0.0));

        GridPane.setRowIndex(emailText, 3);
        GridPane.setColumnIndex(emailText, 0);
        GridPane.setHalignment(emailText, HPos.LEFT);
        GridPane.setMargin(emailText, new Insets(5.0, 0.0, 5.0, 20.0));

        GridPane.setRowIndex(emailTextField, 3);
        GridPane.setColumnIndex(emailTextField, 1);
        GridPane.setColumnSpan(emailTextField, 2);
        GridPane.setHalignment(emailTextField, HPos.CENTER);
        GridPane.setMargin(emailTextField, new Insets(5.0, 10.0, 5.0, 0.0));

        GridPane.setRowIndex(cbPrintEmail, 3);
        GridPane.setColumnIndex(cbPrintEmail, 3);
        GridPane.setHalignment(cbPrintEmail, HPos.RIGHT);
        GridPane.setMargin(cbPrintEmail, new Insets(10.0, 10.0, 5.0, 0.0));

        GridPane.setRowIndex(userText, 4);
        GridPane.setColumnIndex(userText, 0);
        GridPane.setHalignment(userText, HPos.LEFT);
        GridPane.setMargin(userText, new Insets(5.0, 0.0, 5.0, 20.0));

        GridPane.setRowIndex(userTextField, 4);
        GridPane.setColumnIndex(userTextField, 1);
        // Spans to the last column because this row has no print checkbox.
        GridPane.setColumnSpan(userTextField, 3);
        GridPane.setHalignment(userTextField, HPos.CENTER);
        GridPane.setMargin(userTextField, new Insets(5.0, 10.0, 5.0, 0.0));

        GridPane.setRowIndex(passwortText, 5);
        GridPane.setColumnIndex(passwortText, 0);
        GridPane.setHalignment(passwortText, HPos.LEFT);
        GridPane.setMargin(passwortText, new Insets(5.0, 0.0, 5.0, 20.0));

        GridPane.setRowIndex(passwortTextField, 5);
        GridPane.setColumnIndex(passwortTextField, 1);
        GridPane.setHalignment(passwortTextField, HPos.CENTER);
        GridPane.setMargin(passwortTextField, new Insets(5.0, 10.0, 5.0, 0.0));

        GridPane.setRowIndex(passwortRepeatTextField, 5);
        GridPane.setColumnIndex(passwortRepeatTextField, 2);
        // Shares row 5 with the first password field: one field in column 1, the repeat field
        // across columns 2 and 3.
        GridPane.setColumnSpan(passwortRepeatTextField, 2);
        GridPane.setHalignment(passwortRepeatTextField, HPos.CENTER);
        GridPane.setMargin(passwortRepeatTextField, new Insets(5.0, 10.0, 5.0, 0.0));


        changePersonalSettingsButton.setId("PersonalDataButtons");
        changePersonalSettingsButton.setContentDisplay(ContentDisplay.TOP);
        changePersonalSettingsButton.setWrapText(true);
        changePersonalSettingsButton.setTextAlignment(TextAlignment.CENTER);
        // Adds 20 px of padding to the icon width; for example, a 40 px image gives a 60 px
        // button.
        changePersonalSettingsButton.setPrefWidth(imagePersonalDataChange.getWidth() + 20.0);
        changePersonalSettingsButton.setPrefHeight(imagePersonalDataChange.getHeight());
        changePersonalSettingsButton.setGraphic(new ImageView(imagePersonalDataChange));
        // Starts disabled; an edit or a print-checkbox click enables it.
        changePersonalSettingsButton.setDisable(true);

        GridPane.setRowIndex(changePersonalSettingsButton, 6);
        GridPane.setColumnIndex(changePersonalSettingsButton, 2);
        GridPane.setColumnSpan(changePersonalSettingsButton, 2);
        GridPane.setHalignment(changePersonalSettingsButton, HPos.CENTER);
        GridPane.setMargin(changePersonalSettingsButton, new Insets(5.0, 10.0, 15.0, 0.0));


        // Any text change enables saving, even one that restores the original text. Only a
        // successful save disables the button again.
        fullNameTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                changePersonalSettingsButton.setDisable(false);
            }
        });

        emailTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                changePersonalSettingsButton.setDisable(false);
            }
        });

        // The user and password fields are disabled, so these three listeners fire only when the
        // text is changed in code.
        userTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                changePersonalSettingsButton.setDisable(false);
            }
        });

        passwortTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                changePersonalSettingsButton.setDisable(false);
            }
        });

        passwortRepeatTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                changePersonalSettingsButton.setDisable(false);
            }
        });


        personalDataGridPane.getChildren().addAll(

                printDataText, fullNameText, fullNameTextField, cbPrintName,
                emailText, emailTextField, cbPrintEmail,
                changePersonalSettingsButton);


        // create monitoring

        CheckBox cbMonitoring = new CheckBox(rb.getString("personalDataMonitoringStrings1"));
        if (localDataStructure.monitoringActive)
            cbMonitoring.setSelected(true);
        else
            cbMonitoring.setSelected(false);
        cbMonitoring.setSelected(false);
        cbMonitoring.setDisable(true);
        cbMonitoring.setId("CheckBox");

        GridPane.setRowIndex(cbMonitoring, 7);
        GridPane.setColumnIndex(cbMonitoring, 0);
        GridPane.setHalignment(cbMonitoring, HPos.LEFT);
        GridPane.setMargin(cbMonitoring, new Insets(10.0, 0.0, 0.0, 20.0));
        GridPane.setColumnSpan(cbMonitoring, 3);

        Label plzText = new Label(rb.getString("personalDataMonitoringStrings2"));
        plzText.setId("UtilityScreenLabel");

        GridPane.setRowIndex(plzText, 8);
        GridPane.setColumnIndex(plzText, 0);
        GridPane.setHalignment(plzText, HPos.LEFT);
        GridPane.setMargin(plzText, new Insets(0.0, 0.0, 0.0, 20.0));

        TextField plzTextField = new TextField();
        plzTextField.setId("UtilityScreenTextField");
        plzTextField.setText("97877");
        // Follows the checkbox state set just above. The same test guards the search button, both
        // tables and the delete button.
        if (!cbMonitoring.isSelected())
            plzTextField.setDisable(true);


        GridPane.setRowIndex(plzTextField, 8);
        GridPane.setColumnIndex(plzTextField, 1);
        GridPane.setHalignment(plzTextField, HPos.CENTER);

        Button searchButton = new Button();
        searchButton.setId("PersonalDataButtons");
        searchButton.setContentDisplay(ContentDisplay.TOP);
        searchButton.setWrapText(true);
        searchButton.setTextAlignment(TextAlignment.CENTER);
        // Only the width is set from the icon, so the height comes from layout, unlike the change
        // button.
        searchButton.setPrefWidth(imagePersonalDataSearch.getWidth() + 20.0);
        searchButton.setGraphic(new ImageView(imagePersonalDataSearch));
        if (!cbMonitoring.isSelected())
            searchButton.setDisable(true);

        GridPane.setRowIndex(searchButton, 8);
        GridPane.setColumnIndex(searchButton, 2);
        GridPane.setColumnSpan(searchButton, 2);
        GridPane.setHalignment(searchButton, HPos.CENTER);


        // table

        TableView<Fachpersonal> tableViewAvaiblePersonal = new TableView<Fachpersonal>();
        // IDs are not unique here (two rows carry 2), so nothing may treat ID as a key for these
        // rows.
        tableViewAvaiblePersonal.setItems(FXCollections.observableArrayList(
                new Fachpersonal(0, "Dr. Hans Mustermann"),
                new Fachpersonal(1, "Dr. Heide Musterfrau"),
                new Fachpersonal(2, "Heidi Muster"),
                new Fachpersonal(2, "Heinrich Mueller"),
                new Fachpersonal(3, "Dr. Karl Schmidt"))
        );

        TableColumn<Fachpersonal, Boolean> activeCol1 = new TableColumn<>("Active");
        TableColumn<Fachpersonal, Integer> idCol1 = new TableColumn<>("ID");
        TableColumn<Fachpersonal, String> nameCol1 = new TableColumn<>("Name");

        tableViewAvaiblePersonal.getColumns().addAll(activeCol1, idCol1, nameCol1);
        // Columns share the table width instead of adding a horizontal scrollbar.
        tableViewAvaiblePersonal.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // PropertyValueFactory finds the property by reflection from this name. For example,
        // "Name" resolves to nameProperty() or getName(). A name that does not match shows empty
        // cells rather than raising an error.
        nameCol1.setCellValueFactory(new PropertyValueFactory<>("Name"));
        idCol1.setCellValueFactory(new PropertyValueFactory<>("ID"));
        // A writable BooleanProperty behind "Active" is needed for checkbox edits to reach the row
        // object.
        activeCol1.setCellValueFactory(new PropertyValueFactory<Fachpersonal, Boolean>("Active"));
        // CheckBoxTableCell allows editing only when both the column and the table are editable,
        // so this line needs the setEditable calls on the column and the table.
        activeCol1.setCellFactory(CheckBoxTableCell.<Fachpersonal>forTableColumn(activeCol1));
        activeCol1.setEditable(true);

        tableViewAvaiblePersonal.setEditable(true);

        // Pref and max are both 150, so the table cannot grow beyond that height inside the
        // fixed-height grid.
        tableViewAvaiblePersonal.setPrefHeight(150);
        tableViewAvaiblePersonal.setMaxHeight(150);

        if (!cbMonitoring.isSelected())
            tableViewAvaiblePersonal.setDisable(true);

        GridPane.setRowIndex(tableViewAvaiblePersonal, 9);
        GridPane.setColumnIndex(tableViewAvaiblePersonal, 0);
        GridPane.setHalignment(tableViewAvaiblePersonal, HPos.CENTER);
        GridPane.setColumnSpan(tableViewAvaiblePersonal, 3);


        // table

        TableView<Fachpersonal> tableViewSelectedPersonal = new TableView<Fachpersonal>();

        TableColumn<Fachpersonal, Integer> idCol2 = new TableColumn<>("ID");
        TableColumn<Fachpersonal, String> nameCol2 = new TableColumn<>("Name");

        tableViewSelectedPersonal.getColumns().addAll(idCol2, nameCol2);
        tableViewSelectedPersonal.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        nameCol2.setCellValueFactory(new PropertyValueFactory<>("Name"));
        idCol2.setCellValueFactory(new PropertyValueFactory<>("ID"));


        tableViewSelectedPersonal.setEditable(true);

        // Same 150 cap as the first table, which keeps both lists the same height.
        tableViewSelectedPersonal.setPrefHeight(150);
        tableViewSelectedPersonal.setMaxHeight(150);

        if (!cbMonitoring.isSelected())
            tableViewSelectedPersonal.setDisable(true);

        GridPane.setRowIndex(tableViewSelectedPersonal, 10);
        GridPane.setColumnIndex(tableViewSelectedPersonal, 0);
        GridPane.setHalignment(tableViewSelectedPersonal, HPos.CENTER);
        // Spans all four columns, while the first table spans three.
        GridPane.setColumnSpan(tableViewSelectedPersonal, 4);
        GridPane.setMargin(tableViewSelectedPersonal, new Insets(5.0, 10.0, 5.0, 10.0));


        Button deleteButton = new Button();

        deleteButton.setId("PersonalDataButtons");
        deleteButton.setContentDisplay(ContentDisplay.TOP);
        deleteButton.setWrapText(true);
        deleteButton.setTextAlignment(TextAlignment.CENTER);
        // Sized exactly to the icon with no padding, and capped so the grid cannot stretch it.
        deleteButton.setPrefSize(imagePersonalDataDelete.getWidth(), imagePersonalDataDelete.getHeight());
        deleteButton.setMaxSize(imagePersonalDataDelete.getWidth(), imagePersonalDataDelete.getHeight());
        deleteButton.setGraphic(new ImageView(imagePersonalDataDelete));
        if (!cbMonitoring.isSelected())
            deleteButton.setDisable(true);


        // Reacts to mouse clicks only, so toggling the box from the keyboard does not enable
        // saving.
        cbPrintName.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                changePersonalSettingsButton.setDisable(false);
            }
        });

        cbPrintEmail.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                changePersonalSettingsButton.setDisable(false);
            }
        });

        // Copies every field into the shared static structure, writes it to
        // userAlmeMexFullFileName, then disables the button again so only a new edit can
        // re-enable it. personalDataStage is closed at the end and must already be set when the
        // button is clicked.
        changePersonalSettingsButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                localDataStructure.userName = fullNameTextField.getText();
                localDataStructure.email = emailTextField.getText();
                localDataStructure.printUserName = cbPrintName.isSelected();
                localDataStructure.printEmail = cbPrintEmail.isSelected();

                localDataStructure.pseudonym = userTextField.getText();
                // Stores whatever the field holds, which is the six-asterisk text set above unless
                // it was edited.
                localDataStructure.password = passwortTextField.getText();

                // Written before the stage closes, so the file reflects the values read just
                // above.
                GenericUtils.saveDataStructure(userAlmeMexFullFileName, localDataStructure);

                changePersonalSettingsButton.setDisable(true);

                personalDataStage.close();

            }
        });

        cbMonitoring.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                // Persisted at once on every click, independently of the change button. Unsaved
                // name or email edits are written too, because the whole structure is saved.
                localDataStructure.monitoringActive = cbMonitoring.isSelected();
                GenericUtils.saveDataStructure(userAlmeMexFullFileName, localDataStructure);

                // The two branches must list the same controls. Each of these controls is also
                // disabled at build time from cbMonitoring's state, so a control added here needs
                // the matching initial check as well.
                if (cbMonitoring.isSelected()) {

                    deleteButton.setDisable(false);
                    plzTextField.setDisable(false);
                    searchButton.setDisable(false);

                    tableViewAvaiblePersonal.setDisable(false);
                    tableViewSelectedPersonal.setDisable(false);

                } else {

                    deleteButton.setDisable(true);
                    plzTextField.setDisable(true);
                    searchButton.setDisable(true);

                    tableViewAvaiblePersonal.setDisable(true);
                    tableViewSelectedPersonal.setDisable(true);
                }
            }
        });

        searchButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {


            }
        });

        deleteButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {


            }
        });

        // The delete button sits in row 11, below both tables, in the first column.
        GridPane.setMargin(deleteButton, new Insets(10.0, 0.0, 10.0, 0.0));
        GridPane.setRowIndex(deleteButton, 11);
        GridPane.setColumnIndex(deleteButton, 0);
        GridPane.setHalignment(deleteButton, HPos.CENTER);


        return personalDataGridPane;
    }
}
