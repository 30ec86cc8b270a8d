package almemex;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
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

  /**
   * Static, so each call to CreateFirmwareUpdatePane replaces the reference without shutting down
   * the previous scheduler. The older task then keeps running against the nodes it captured.
   */
  private static ScheduledExecutorService schedulerFirmwareUpdate;
  private static Stage updateProgressStage;
  private static Stage firmwareUpdateStage;
  public boolean almeMexConnected = false;
  public boolean almeMexConnectedFirmwareMode = false;

  private Image imageUpdate = new Image(getClass().getResourceAsStream("/resource/UpdateStart40.png"));
  private Image imageInstallButton = new Image(getClass().getResourceAsStream("/resource/Rechtspfeil.png"));
  private Image imageForwardButton = new Image(getClass().getResourceAsStream("/resource/Rechtspfeil.png"));
  private Image imageRemoveUSBCable = new Image(getClass().getResourceAsStream("/resource/RemoveUSBCable.png"));
  private Image imageRemoveBattery = new Image(getClass().getResourceAsStream("/resource/RemoveBattery.png"));
  private Image imagePressPowerButton = new Image(getClass().getResourceAsStream("/resource/PressPowerButton.png"));

  private static double updatePaneWidth = 600.;
  private static double updatePaneHeight = 400.;

  /**
   * The static step index is shared by every instance and by the scheduler thread. The values are
   * 0 to 2 for the manual steps and 3 for firmware mode detected. It is never reset when a new
   * pane is built.
   */
  private static int installStepCounter = 0;

  /**
   * Builds the three-step firmware update wizard. The layout has an intro row, three step rows
   * with a title, description and one shared picture, and a bottom row where the forward and
   * install buttons overlap. The method also starts a one-second polling task that keeps the steps
   * in line with the connection flags.
   */
  private GridPane CreateFirmwareUpdatePane() {
    // Create Firmware Update Pane
    GridPane introGridPane = new GridPane();
    introGridPane.setId("UtilityScreenIntroBox");
    introGridPane.prefWidth(updatePaneWidth);
    introGridPane.prefHeight(100);
    introGridPane.setMinSize(updatePaneWidth, 100.);

    Label introText = new Label(rb.getString("updateIntroString"));
    introText.setId("UtilityScreenIntroLabel");
    Image logo = new Image(getClass().getResourceAsStream("/resource/almemexSubLogo.png"));
    ImageView logoIV = new ImageView();
    // A fit size of 0 means no scaling, so the picture is drawn at its natural size.
    logoIV.setFitWidth(0.);
    logoIV.setFitHeight(0.);
    logoIV.setImage(logo);
    logoIV.setPreserveRatio(true);

    // Line Add to the grid Pane
    GridPane.setRowIndex(introText, 0);
    GridPane.setColumnIndex(introText, 0);
    GridPane.setHalignment(introText, HPos.LEFT);
    GridPane.setMargin(introText, new Insets(0, 10, 10, 10));

    GridPane.setRowIndex(logoIV, 0);
    GridPane.setColumnIndex(logoIV, 1);
    GridPane.setHalignment(logoIV, HPos.RIGHT);
    GridPane.setMargin(logoIV, new Insets(0, 10, 10, 10));

    introGridPane.getChildren().addAll(introText, logoIV);
    // Column Constarins of the Grid pane
    ColumnConstraints column1IntroGrid = new ColumnConstraints();
    column1IntroGrid.setPercentWidth(50);

    ColumnConstraints column2IntroGrid = new ColumnConstraints();
    column2IntroGrid.setPercentWidth(50);
    // Add Column Constraint to the Grid Pane
    introGridPane.getColumnConstraints().addAll(column1IntroGrid, column2IntroGrid);

    GridPane updateGridPane = new GridPane();
    updateGridPane.setId("UtilityScreenGridPane");
    updateGridPane.prefWidth(updatePaneWidth);
    updateGridPane.prefHeight(updatePaneHeight);
    updateGridPane.setMaxSize(updatePaneWidth, updatePaneHeight);
    updateGridPane.setMinSize(updatePaneWidth, updatePaneHeight);

    // Column Constarins of the Grid pane
    ColumnConstraints column1 = new ColumnConstraints();
    // The percentages 20 + 50 + 30 add up to 100. Column 0 holds the step titles, column 1 the
    // descriptions and column 2 the step picture.
    column1.setPercentWidth(20);

    ColumnConstraints column2 = new ColumnConstraints();
    column2.setPercentWidth(50);

    ColumnConstraints column3 = new ColumnConstraints();
    column3.setPercentWidth(30);

    // Add Column Constraint to the Grid Pane
    updateGridPane.getColumnConstraints().addAll(column1, column2, column3);

    // Row constraints
    RowConstraints row1 = new RowConstraints();
    RowConstraints row2 = new RowConstraints();
    RowConstraints row3 = new RowConstraints();
    RowConstraints row4 = new RowConstraints();
    RowConstraints row5 = new RowConstraints();
    row1.setPrefHeight(120);
    row1.setMaxHeight(120);
    row1.setMinHeight(120);
    row2.setPrefHeight(60);
    row2.setMaxHeight(60);
    row2.setMinHeight(60);
    row3.setPrefHeight(60);
    row3.setMaxHeight(60);
    row3.setMinHeight(60);
    row4.setPrefHeight(60);
    row4.setMaxHeight(60);
    row4.setMinHeight(60);
    // Fixed rows take 120 + 3 × 60 = 300 of the 400 pixel pane height. The last row, holding the
    // buttons, grows into the remaining 100.
    row5.setVgrow(Priority.ALWAYS);

    // Add Row Constraint to the Grid Pane
    updateGridPane.getRowConstraints().addAll(row1, row2, row3, row4, row5);

    // Step titles and descriptions
    Label schritt1Text = new Label(rb.getString("updateStepStrings1"));
    schritt1Text.setId("UtilityScreenLabel");
    schritt1Text.setTextAlignment(TextAlignment.LEFT);
    Label schritt1DescriptionText = new Label(rb.getString("updateStepDescriptionStrings1"));
    schritt1DescriptionText.setId("UtilityScreenLabel");
    schritt1DescriptionText.setTextAlignment(TextAlignment.LEFT);
    Label schritt2Text = new Label(rb.getString("updateStepStrings2"));
    schritt2Text.setId("UtilityScreenLabel");
    schritt2Text.setTextAlignment(TextAlignment.LEFT);
    Label schritt2DescriptionText = new Label(rb.getString("updateStepDescriptionStrings2"));
    schritt2DescriptionText.setId("UtilityScreenLabel");
    schritt2DescriptionText.setTextAlignment(TextAlignment.LEFT);
    Label schritt3Text = new Label(rb.getString("updateStepStrings3"));
    schritt3Text.setId("UtilityScreenLabel");
    schritt3Text.setTextAlignment(TextAlignment.LEFT);
    Label schritt3DescriptionText = new Label(rb.getString("updateStepDescriptionStrings3"));
    schritt3DescriptionText.setId("UtilityScreenLabel");
    schritt3DescriptionText.setTextAlignment(TextAlignment.LEFT);

    // Initial state matches step 0, where only the first step's title and description are enabled.
    // The scheduler overwrites this state on every tick.
    schritt1Text.setDisable(false);
    schritt2Text.setDisable(true);
    schritt3Text.setDisable(true);

    schritt1DescriptionText.setDisable(false);
    schritt2DescriptionText.setDisable(true);
    schritt3DescriptionText.setDisable(true);

    // Image showing the current step
    ImageView schritt1ImageIV = new ImageView();
    schritt1ImageIV.setFitWidth(0.);
    schritt1ImageIV.setFitHeight(0.);
    schritt1ImageIV.setImage(imageRemoveUSBCable);
    schritt1ImageIV.setPreserveRatio(true);
    schritt1ImageIV.setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {

      }
    });

    // Install button image
    Button updateFirmwareButton = new Button();
    updateFirmwareButton.setContentDisplay(ContentDisplay.TOP);
    // Both buttons are sized from an image's width plus 20 pixels of padding. The width is 0 if
    // the image has not loaded.
    updateFirmwareButton.setPrefWidth(imageUpdate.getWidth() + 20);
    updateFirmwareButton.setGraphic(new ImageView(imageInstallButton));
    // Hidden until step 2, where the forward button is hidden in the same cell. The two buttons
    // share row 4 and column span 3, so only one is meant to be visible at a time.
    updateFirmwareButton.setDisable(true);
    updateFirmwareButton.setVisible(false);
    updateFirmwareButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // Both stages are static fields and must already be set before this click. The pane itself
        // never assigns them.
        firmwareUpdateStage.close();
        updateProgressStage.show();
      }
    });

    // Forward button image
    Button forwardButton = new Button();
    forwardButton.setContentDisplay(ContentDisplay.TOP);
    forwardButton.setPrefWidth(imageInstallButton.getWidth() + 20);
    forwardButton.setGraphic(new ImageView(imageForwardButton));
    // Starts disabled. The scheduler enables it at step 0 or 1 after its first run, which comes
    // one second after construction.
    forwardButton.setDisable(true);
    forwardButton.setVisible(true);
    forwardButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        try {
          // The guard stops manual advance at step 2. Step 3 can only be set by the scheduler when
          // firmware mode is detected. The increment runs before the switch, so case 0 can never
          // match here.
          if (installStepCounter < 2) {
            installStepCounter = installStepCounter + 1;
            switch (installStepCounter) {
              case 0:
                schritt1ImageIV.setImage(imageRemoveUSBCable);
                schritt1Text.setDisable(false);
                schritt2Text.setDisable(true);
                schritt3Text.setDisable(true);
                schritt1DescriptionText.setDisable(false);
                schritt2DescriptionText.setDisable(true);
                schritt3DescriptionText.setDisable(true);
                break;
              case 1:
                schritt1ImageIV.setImage(imageRemoveBattery);
                schritt1Text.setDisable(true);
                schritt2Text.setDisable(false);
                schritt3Text.setDisable(true);
                schritt1DescriptionText.setDisable(true);
                schritt2DescriptionText.setDisable(false);
                schritt3DescriptionText.setDisable(true);
                break;
              case 2:
                schritt1ImageIV.setImage(imagePressPowerButton);
                schritt1Text.setDisable(true);
                schritt2Text.setDisable(true);
                schritt3Text.setDisable(false);
                schritt1DescriptionText.setDisable(true);
                schritt2DescriptionText.setDisable(true);
                schritt3DescriptionText.setDisable(false);
                // The same hand-over of the bottom row happens in the scheduler's case 2. Both
                // places need to stay in step.
                forwardButton.setVisible(false);
                updateFirmwareButton.setVisible(true);
                updateFirmwareButton.setDisable(true);
                break;
              default:
                break;
            }
          }
        } catch (Exception e) {
        }
      }
    });

    // Line Add to the grid Pane
    GridPane.setRowIndex(introGridPane, 0);
    GridPane.setColumnIndex(introGridPane, 0);
    // Spans the first two of the three columns, which is 70 percent of the pane width.
    GridPane.setColumnSpan(introGridPane, 2);
    GridPane.setValignment(introGridPane, VPos.TOP);

    GridPane.setRowIndex(schritt1Text, 1);
    GridPane.setColumnIndex(schritt1Text, 0);
    GridPane.setHalignment(schritt1Text, HPos.LEFT);
    GridPane.setMargin(schritt1Text, new Insets(0, 0, 0, 30));

    GridPane.setRowIndex(schritt1DescriptionText, 1);
    GridPane.setColumnIndex(schritt1DescriptionText, 1);
    GridPane.setHalignment(schritt1DescriptionText, HPos.LEFT);
    GridPane.setMargin(schritt1DescriptionText, new Insets(0, 0, 0, 20));

    GridPane.setRowIndex(schritt2Text, 2);
    GridPane.setColumnIndex(schritt2Text, 0);
    GridPane.setHalignment(schritt2Text, HPos.LEFT);
    GridPane.setMargin(schritt2Text, new Insets(0, 0, 0, 30));
    GridPane.setRowIndex(schritt2DescriptionText, 2);
    GridPane.setColumnIndex(schritt2DescriptionText, 1);
    GridPane.setHalignment(schritt2DescriptionText, HPos.LEFT);
    GridPane.setMargin(schritt2DescriptionText, new Insets(0, 0, 0, 20));

    GridPane.setRowIndex(schritt3Text, 3);
    GridPane.setColumnIndex(schritt3Text, 0);
    GridPane.setHalignment(schritt3Text, HPos.LEFT);
    GridPane.setMargin(schritt3Text, new Insets(0, 0, 0, 30));
    GridPane.setRowIndex(schritt3DescriptionText, 3);
    GridPane.setColumnIndex(schritt3DescriptionText, 1);
    GridPane.setHalignment(schritt3DescriptionText, HPos.LEFT);
    GridPane.setMargin(schritt3DescriptionText, new Insets(0, 0, 0, 20));

    GridPane.setRowIndex(updateFirmwareButton, 4);
    GridPane.setColumnIndex(updateFirmwareButton, 0);
    GridPane.setHalignment(updateFirmwareButton, HPos.CENTER);
    GridPane.setValignment(updateFirmwareButton, VPos.CENTER);
    GridPane.setColumnSpan(updateFirmwareButton, 3);

    GridPane.setRowIndex(forwardButton, 4);
    GridPane.setColumnIndex(forwardButton, 0);
    GridPane.setHalignment(forwardButton, HPos.CENTER);
    GridPane.setValignment(forwardButton, VPos.CENTER);
    GridPane.setColumnSpan(forwardButton, 3);

    GridPane.setRowIndex(schritt1ImageIV, 1);
    GridPane.setColumnIndex(schritt1ImageIV, 2);
    GridPane.setHalignment(updateFirmwareButton, HPos.CENTER);
    GridPane.setValignment(updateFirmwareButton, VPos.CENTER);
    // The single picture spans the three step rows, 1 to 3. Its image is swapped per step instead
    // of each step having its own picture.
    GridPane.setRowSpan(schritt1ImageIV, 3);

    updateGridPane.getChildren().addAll(introGridPane, schritt1Text, schritt1DescriptionText,
        schritt2Text, schritt2DescriptionText, schritt3Text, schritt3DescriptionText, updateFirmwareButton,
        forwardButton, schritt1ImageIV);

    // schedule a task that refreshes the update steps from the connection state every second
    schedulerFirmwareUpdate = Executors.newScheduledThreadPool(1);
    // Runs on a pool thread, not the JavaFX Application Thread, yet it changes images, visibility
    // and disable state of live nodes every second. It reads installStepCounter and both
    // connection flags without synchronization, so it races with the forward button handler that
    // writes the same counter.
    schedulerFirmwareUpdate.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        // Step 3 is kept only while the device reports firmware mode. Once that flag drops, the
        // wizard goes back to step 0 rather than staying on the install screen.
        if (installStepCounter == 3 && almeMexConnectedFirmwareMode == false) {
          installStepCounter = 0;
        }
        // A device connected in normal mode always restarts the wizard at step 0, so the forward
        // button cannot move past step 0 while almeMexConnected stays true. The reset runs again
        // every second.
        if (almeMexConnected == true) {
          installStepCounter = 0;
        }
        // Checked last, so firmware mode wins over a normal connection. If both flags are true,
        // the counter ends at 3.
        if (almeMexConnectedFirmwareMode == true) {
          installStepCounter = 3;
        }

        switch (installStepCounter) {
          case 0:
            schritt1ImageIV.setVisible(true);
            schritt1ImageIV.setImage(imageRemoveUSBCable);
            schritt1Text.setDisable(false);
            schritt2Text.setDisable(true);
            schritt3Text.setDisable(true);
            schritt1DescriptionText.setDisable(false);
            schritt2DescriptionText.setDisable(true);
            schritt3DescriptionText.setDisable(true);
            forwardButton.setVisible(true);
            forwardButton.setDisable(false);
            updateFirmwareButton.setVisible(false);
            updateFirmwareButton.setDisable(true);
            break;
          case 1:
            schritt1ImageIV.setVisible(true);
            schritt1ImageIV.setImage(imageRemoveBattery);
            schritt1Text.setDisable(true);
            schritt2Text.setDisable(false);
            schritt3Text.setDisable(true);
            schritt1DescriptionText.setDisable(true);
            schritt2DescriptionText.setDisable(false);
            schritt3DescriptionText.setDisable(true);
            forwardButton.setVisible(true);
            forwardButton.setDisable(false);
            updateFirmwareButton.setVisible(false);
            updateFirmwareButton.setDisable(true);
            break;
          case 2:
            schritt1ImageIV.setVisible(true);
            schritt1ImageIV.setImage(imagePressPowerButton);
            schritt1Text.setDisable(true);
            schritt2Text.setDisable(true);
            schritt3Text.setDisable(false);
            schritt1DescriptionText.setDisable(true);
            schritt2DescriptionText.setDisable(true);
            schritt3DescriptionText.setDisable(false);
            forwardButton.setVisible(false);
            updateFirmwareButton.setVisible(true);
            updateFirmwareButton.setDisable(true);
            break;
          // The only state that enables the install button. Step 2 shows the button but keeps it
          // disabled until the device shows up in firmware mode.
          case 3:
            schritt1ImageIV.setVisible(false);
            schritt1Text.setDisable(true);
            schritt2Text.setDisable(true);
            schritt3Text.setDisable(true);
            schritt1DescriptionText.setDisable(true);
            schritt2DescriptionText.setDisable(true);
            schritt3DescriptionText.setDisable(true);
            forwardButton.setVisible(false);
            updateFirmwareButton.setVisible(true);
            updateFirmwareButton.setDisable(false);
            break;
          default:
            break;
        }
      }
    }, 1, 1, TimeUnit.SECONDS);

    return updateGridPane;
  }
}
