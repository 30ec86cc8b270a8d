package almemex;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import jfx.messagebox.MessageBox;

public class AlmeMex extends Application {
    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
    private Button updateClientButton = new Button();
    private Button updateFirmwareButton = new Button();
    static Stage softwareUpdateStage;
    private static Stage updateProgressStage;
    private static Stage firmwareUpdateStage;
    private static String userAlmeMexUpdateDir;
    private String remoteAlmeMexSoftwareFilename = "N/A";
    private String remoteAlmeMexFirmwareFilename = "N/A";
    private boolean clientVersionMatch = false;
    private Image imageUpdate = new Image(this.getClass().getResourceAsStream("/resource/UpdateStart40.png"));
    private static double softwareUpdatePaneWidth = 600;
    private static double softwareUpdatePaneHeight = 400;
    private static double downloadPaneWidth = 400;
    private static double downloadPaneHeight = 200;
    private Scene updateProgressScene;
    private static Scene firmwareUpdateScene;

    private GridPane CreateSoftwareUpdatePane(Stage parentStage, String sLocalVersion, String sRemoteVersion, String cLocalVersion, String cRemoteVersion) {
        final GridPane introGridPane = new GridPane();
        introGridPane.setId("UtilityScreenIntroBox");
        introGridPane.prefWidth(softwareUpdatePaneWidth - 20);
        introGridPane.prefHeight(100);
        introGridPane.setMinSize(softwareUpdatePaneWidth - 20, 100);
        Label introText = new Label(rb.getString("softwareUpdateIntroString"));
        introText.setId("UtilityScreenIntroLabel");
        Image logo = new Image(this.getClass().getResourceAsStream("/resource/almemexSubLogo.png"));
        ImageView logoIV = new ImageView();
        logoIV.setFitWidth(0);
        logoIV.setFitHeight(0);
        logoIV.setImage(logo);
        logoIV.setPreserveRatio(true);
        GridPane.setRowIndex(introText, 0);
        GridPane.setColumnIndex(introText, 0);
        GridPane.setHalignment(introText, HPos.LEFT);
        GridPane.setMargin(introText, new Insets(0, 10, 10, 10));
        GridPane.setRowIndex(logoIV, 0);
        GridPane.setColumnIndex(logoIV, 1);
        GridPane.setHalignment(logoIV, HPos.RIGHT);
        GridPane.setMargin(logoIV, new Insets(0, 10, 10, 10));
        introGridPane.getChildren().addAll(introText, logoIV);
        ColumnConstraints column1IntroGrid = new ColumnConstraints();
        column1IntroGrid.setPercentWidth(50);
        ColumnConstraints column2IntroGrid = new ColumnConstraints();
        column2IntroGrid.setPercentWidth(50);
        introGridPane.getColumnConstraints().addAll(column1IntroGrid, column2IntroGrid);
        Label updatesFoundText = new Label(rb.getString("softwareUpdateUpdatesFoundStrings1"));
        updatesFoundText.setId("UtilityScreenLabel");
        Label installedFoundText1 = new Label(rb.getString("softwareUpdateStrings1"));
        installedFoundText1.setId("UtilityScreenLabel");
        Label installedFoundText2 = new Label(rb.getString("softwareUpdateStrings2"));
        installedFoundText2.setId("UtilityScreenLabel");
        Label pcSoftwareText = new Label(rb.getString("softwareUpdateStrings3"));
        pcSoftwareText.setId("UtilityScreenLabel");
        Label cFirmwareText = new Label(rb.getString("softwareUpdateStrings4"));
        cFirmwareText.setId("UtilityScreenLabel");
        final Label localSoftwareVersionText = new Label(sLocalVersion);
        localSoftwareVersionText.setId("UtilityScreenLabel");
        final Label localFirmwareVersionText = new Label(cLocalVersion);
        localFirmwareVersionText.setId("UtilityScreenLabel");
        final Label remoteSoftwareVersionText = new Label(sRemoteVersion);
        remoteSoftwareVersionText.setId("UtilityScreenLabel");
        final Label remoteFirmwareVersionText = new Label(cRemoteVersion);
        updateClientButton.setContentDisplay(ContentDisplay.TOP);
        updateClientButton.setWrapText(true);
        updateClientButton.setTextAlignment(TextAlignment.CENTER);
        updateClientButton.setPrefWidth(imageUpdate.getWidth() + 20);
        updateClientButton.setGraphic(new ImageView(imageUpdate));
        updateClientButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                Desktop desktop = java.awt.Desktop.isDesktopSupported() ? java.awt.Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(java.awt.Desktop.Action.BROWSE)) {
                    try {
                        desktop.browse(new URL(remoteAlmeMexSoftwareFilename).toURI());
                    } catch (Exception e) {
                    }
                } else {
                    // Fallback for systems without desktop browse support: open the URL via AppleScript
                    Runtime runtime = Runtime.getRuntime();
                    String[] args = {"osascript", "-e", "open location \"" + toAppleScriptStringContent(remoteAlmeMexSoftwareFilename) + "\"" }; 
                    try {
                        runtime.exec(args);
                    } 
                    catch (IOException e) {
                    }
                }
            }
        });
        updateFirmwareButton.setContentDisplay(ContentDisplay.TOP);
        updateFirmwareButton.setWrapText(true);
        updateFirmwareButton.setTextAlignment(TextAlignment.CENTER);
        updateFirmwareButton.setPrefWidth(imageUpdate.getWidth() + 20);
        updateFirmwareButton.setGraphic(new ImageView(imageUpdate));
        final ProgressBar pb = new ProgressBar(0);
        pb.setPrefWidth(softwareUpdatePaneWidth - 20);
        updateProgressScene = new Scene(this.CreateUpdateProgressPane());
        updateProgressScene.getStylesheets().add("/css/almemex.css");
        updateProgressScene.setFill(Color.WHITE);
        updateProgressStage.setScene(updateProgressScene);
        updateProgressStage.setOnHidden(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent windowEvent) {
                CheckForUpdates();
            }
        });
        firmwareUpdateScene = new Scene(this.CreateFirmwareUpdatePane());
        firmwareUpdateScene.getStylesheets().add("/css/almemex.css");
        firmwareUpdateScene.setFill(Color.WHITE);
        firmwareUpdateStage.setScene(firmwareUpdateScene);
        firmwareUpdateStage.setOnHidden(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent windowEvent) {
                CheckForUpdates();
            }
        });
        updateFirmwareButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (clientVersionMatch) {
                    String address = "http://www.updates.example/downloads/Income/Updates/almemexNG/" + remoteAlmeMexFirmwareFilename;
                    int lastSlashIndex = address.lastIndexOf('/');
                    if (lastSlashIndex >= 0 &&
                        lastSlashIndex < address.length() - 1) {
                        String localFileName = userAlmeMexUpdateDir + File.separator + address.substring(lastSlashIndex + 1);
                        DownloadRunnable downloadRunnable = new DownloadRunnable(address, localFileName);
                        Thread t = new Thread(downloadRunnable);
                        t.start();
                    } else {
                        System.err.println("Could not figure out local file name for " + address);
                    }
                }
                if (!clientVersionMatch) {
                    MessageBox.show(
                        softwareUpdateStage,
                        rb.getString("messageBoxClientVersionWarningStrings2"), 
                        rb.getString("messageBoxClientVersionWarningStrings1"), 
                        33619968);
                }
            }
        });
        GridPane softwareUpdateGridPane = new GridPane();
        softwareUpdateGridPane.setId("UtilityScreenGridPane");
        softwareUpdateGridPane.prefWidth(softwareUpdatePaneWidth);
        softwareUpdateGridPane.prefHeight(softwareUpdatePaneHeight);
        softwareUpdateGridPane.setMaxSize(softwareUpdatePaneWidth, softwareUpdatePaneHeight);
        softwareUpdateGridPane.setMinSize(softwareUpdatePaneWidth, softwareUpdatePaneHeight);
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setPercentWidth(25);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setPercentWidth(25);
        ColumnConstraints column3 = new ColumnConstraints();
        column3.setPercentWidth(25);
        ColumnConstraints column4 = new ColumnConstraints();
        column4.setPercentWidth(25);
        softwareUpdateGridPane.getColumnConstraints().addAll(column1, column2, column3, column4);
        RowConstraints row1 = new RowConstraints();
        RowConstraints row2 = new RowConstraints();
        RowConstraints row3 = new RowConstraints();
        RowConstraints row4 = new RowConstraints();
        RowConstraints row5 = new RowConstraints();
        row1.setPrefHeight(120);
        row1.setVgrow(Priority.ALWAYS);
        row2.setPrefHeight(60); row2.setMinHeight(60); row2.setMaxHeight(60);
        row3.setPrefHeight(70); row3.setMinHeight(70); row3.setMaxHeight(70);
        row4.setPrefHeight(70); row4.setMinHeight(70); row4.setMaxHeight(70);
        row5.setPrefHeight(30); row5.setMinHeight(30); row5.setMaxHeight(30);
        softwareUpdateGridPane.getRowConstraints().addAll(row1, row2, row3, row4, row5);
        GridPane.setRowIndex(introGridPane, 0);
        GridPane.setColumnIndex(introGridPane, 0);
        GridPane.setColumnSpan(introGridPane, 4);
        GridPane.setValignment(introGridPane, VPos.TOP);
        GridPane.setRowIndex(updatesFoundText, 1);
        GridPane.setColumnIndex(updatesFoundText, 0);
        GridPane.setRowIndex(installedFoundText1, 2);
        GridPane.setColumnIndex(installedFoundText1, 1);
        GridPane.setHalignment(installedFoundText1, HPos.CENTER);
        GridPane.setRowIndex(installedFoundText2, 2);
        GridPane.setColumnIndex(installedFoundText2, 2);
        GridPane.setHalignment(installedFoundText2, HPos.CENTER);
        GridPane.setRowIndex(pcSoftwareText, 2);
        GridPane.setColumnIndex(pcSoftwareText, 0);
        GridPane.setHalignment(pcSoftwareText, HPos.RIGHT);
        GridPane.setColumnSpan(pcSoftwareText, 2);
        GridPane.setRowIndex(localSoftwareVersionText, 3);
        GridPane.setColumnIndex(localSoftwareVersionText, 1);
        GridPane.setHalignment(localSoftwareVersionText, HPos.CENTER);
        GridPane.setRowIndex(remoteSoftwareVersionText, 3);
        GridPane.setColumnIndex(remoteSoftwareVersionText, 2);
        GridPane.setHalignment(remoteSoftwareVersionText, HPos.CENTER);
        GridPane.setRowIndex(cFirmwareText, 3);
        GridPane.setColumnIndex(cFirmwareText, 0);
        GridPane.setHalignment(cFirmwareText, HPos.RIGHT);
        GridPane.setColumnSpan(cFirmwareText, 2);
        GridPane.setMargin(pcSoftwareText, new Insets(10, 10, 10, 10));
        GridPane.setMargin(cFirmwareText, new Insets(10, 10, 10, 10));
        GridPane.setRowIndex(pb, 5);
        GridPane.setColumnIndex(pb, 0);
        GridPane.setColumnSpan(pb, 4);
        softwareUpdateGridPane.getChildren().addAll(
                introGridPane, 
                updatesFoundText, 
                pcSoftwareText,
                cFirmwareText,
                updateClientButton,
                updateFirmwareButton
        );
        
        GridPane.setColumnSpan(updatesFoundText, 4);
        GridPane.setHalignment(updatesFoundText, HPos.CENTER);
        GridPane.setValignment(updatesFoundText, VPos.CENTER);
        GridPane.setRowIndex(updateClientButton, 2);
        GridPane.setColumnIndex(updateClientButton, 2);
        GridPane.setHalignment(updateClientButton, HPos.LEFT);
        GridPane.setValignment(updateClientButton, VPos.CENTER);
        GridPane.setColumnSpan(updateClientButton, 2);
        GridPane.setRowIndex(updateFirmwareButton, 3);
        GridPane.setColumnIndex(updateFirmwareButton, 2);
        GridPane.setHalignment(updateFirmwareButton, HPos.LEFT);
        GridPane.setValignment(updateFirmwareButton, VPos.CENTER);
        GridPane.setColumnSpan(updateFirmwareButton, 2);
        return softwareUpdateGridPane;
    }

    private GridPane CreateDownloadPane() {
        GridPane downloadGridPane = new GridPane();
        downloadGridPane.setId("UtilityScreenGridPane");
        downloadGridPane.prefWidth(downloadPaneWidth);
        downloadGridPane.prefHeight(downloadPaneHeight);
        downloadGridPane.setMaxSize(downloadPaneWidth, downloadPaneHeight);
        downloadGridPane.setMinSize(downloadPaneWidth, downloadPaneHeight);
        Label testLabel = new Label(rb.getString("downloadMessageDetail"));
        downloadGridPane.getChildren().add(testLabel);
        return downloadGridPane;
    }

    private static String toAppleScriptStringContent(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
}
