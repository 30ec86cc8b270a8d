package almemex;

import renrodor.Connector;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

import jfx.messagebox.MessageBox;

public class AlmeMex extends Application {
    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");

    static Stage softwareUpdateStage;

    private static Stage updateProgressStage;
    private static Stage firmwareUpdateStage;

    private Stage dataDeleteStage;

    // file variables and data structure
    private static String userAlmeMexUpdateDir;
    private static String userAlmeMexFullFileName;
    public static LocalDataStructure localDataStructure = new LocalDataStructure();
    public static class LocalDataStructure implements Serializable {
        private static final long serialVersionUID = -8512694803274531301L;
        public String lastSavePath = "";
        public String lastDataTransfer = "";
        public Connector.CycleType[] cycles;
        public int almemexMode;
        public int almemexActiveCycle;
        public Connector.BMIData bmiData;
        public byte[] rawData;
        
        public boolean showOnlyActive = true;
        public String userName = "N/A";
        public boolean printUserName = false;
        public String email = "N/A";
        public boolean printEmail = false;
        public String pseudonym = "N/A";
        public String password = "N/A";
        public String serialNumber = "N/A";
        public String[] firmwareVersion = new String[] {"N/A", "N/A"};
        public String softwareVersion = "N/A";
        public boolean monitoringActive = false;
        
        public void ClearCycles() {
            
        }
        
        public void ClearBMI() {
            
        }
    }

    // global data input table
    private TableView cycleTable = new TableView<>();

    // ******************************** update
    private String remoteAlmeMexFirmwareFilename = "N/A";

    // ******************************** update progress
    private static double updateProgressPaneWidth = 600;
    private static double updateProgressPaneHeight = 350;
    private Task updateWorker;
    private String hexFile;
    private String gfxFile;
    private Image imageStartUpdate = new Image(getClass().getResourceAsStream("/resource/UpdateStart40.png"));
    private Label statusText = new Label(rb.getString("updateProgressStrings1"));
    private GridPane CreateUpdateProgressPane() {
        // intro
        GridPane introGridPane = new GridPane();
        introGridPane.setId("UtilityScreenIntroBox");
        introGridPane.prefWidth(updateProgressPaneWidth - 20);
        introGridPane.prefHeight(100);
        introGridPane.setMinSize(updateProgressPaneWidth - 20, 100);
        
        Label updateProgressReadyWarn1 = new Label(rb.getString("updateProgressReadyWarn2String"));
        Label updateProgressReadyWarn2 = new Label(rb.getString("updateProgressReadyWarn1String"));

        Label introText = new Label(rb.getString("updateProgressIntroString"));
        introText.setId("UtilityScreenIntroLabel");
        
        // logo
        Image logo = new Image(getClass().getResourceAsStream("/resource/almemexSubLogo.png"));
        ImageView logoIV = new ImageView();        
        logoIV.setFitWidth(0);
        logoIV.setFitHeight(0);
        logoIV.setImage(logo);
        logoIV.setPreserveRatio(true);

        GridPane.setRowIndex(introText, 0);
        GridPane.setColumnIndex(introText, 0);
        GridPane.setHalignment(introText, HPos.LEFT);
        GridPane.setMargin(introText, new Insets(0,10,10,10));

        GridPane.setRowIndex(logoIV, 0);
        GridPane.setColumnIndex(logoIV, 1);
        GridPane.setHalignment(logoIV, HPos.RIGHT);
        GridPane.setMargin(logoIV, new Insets(0,10,10,10));
        
        introGridPane.getChildren().addAll(introText, logoIV);

        ColumnConstraints column1IntroGrid = new ColumnConstraints();
        column1IntroGrid.setPercentWidth(50);

        ColumnConstraints column2IntroGrid = new ColumnConstraints();
        column2IntroGrid.setPercentWidth(50);
        
        introGridPane.getColumnConstraints().addAll(column1IntroGrid, column2IntroGrid);  

        // global grid pane
        GridPane updateProgressGridPane = new GridPane();
        updateProgressGridPane.setId("UtilityScreenGridPane");
        updateProgressGridPane.prefWidth(updateProgressPaneWidth);
        updateProgressGridPane.prefHeight(updateProgressPaneHeight);
        updateProgressGridPane.setMaxSize(updateProgressPaneWidth,updateProgressPaneHeight);
        updateProgressGridPane.setMinSize(updateProgressPaneWidth,updateProgressPaneHeight);
        
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setPercentWidth(50);

        ColumnConstraints column2 = new ColumnConstraints();
        column2.setPercentWidth(50);

        updateProgressGridPane.getColumnConstraints().addAll(column1, column2);

        final RowConstraints row1 = new RowConstraints();        
        final RowConstraints row2 = new RowConstraints();        
        final RowConstraints row3 = new RowConstraints();        
        final RowConstraints row4 = new RowConstraints();        
        final RowConstraints row5 = new RowConstraints();        
        

        row1.setPrefHeight(120);
        row1.setMaxHeight(120);
        row1.setMinHeight(120);

        row2.setVgrow(Priority.ALWAYS);
        row3.setVgrow(Priority.ALWAYS);
        row4.setVgrow(Priority.ALWAYS);
        row5.setVgrow(Priority.ALWAYS);

        updateProgressGridPane.getRowConstraints().addAll(row1, row2,row3, row4, row5); 

        // progress bar
        ProgressBar updateProgressBar = new ProgressBar();
        boolean enableUpdateProgressBar = false;

        // start update button
        final Button updateButton = new Button();
        updateButton.setContentDisplay(ContentDisplay.TOP);
        updateButton.setWrapText(true);
        updateButton.setTextAlignment(TextAlignment.CENTER);
        updateButton.setPrefWidth(200);
        updateButton.setGraphic(new ImageView(imageStartUpdate));
        updateButton.setId("UtilityScreenLabel");
        updateButton.setText(rb.getString("updateProgressStartButtonString"));
        updateButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (!RTConstants.isUpdateFailed()) {
                    updateButton.setText("");
                    updateButton.setDisable(true);
                    
                    File tempHexFile = new File(userAlmeMexUpdateDir + File.separator + "firmware.hex");
                    if (tempHexFile.exists()) {
                        tempHexFile.delete();
                    }

                    tempHexFile = new File(userAlmeMexUpdateDir + File.separator + "gfx.hex");
                    if (tempHexFile.exists()) {
                        tempHexFile.delete();
                    }

                    // extract zip file
                    File almeMexUpdateFile = new File(userAlmeMexUpdateDir + File.separator + remoteAlmeMexFirmwareFilename); 
                    if (RTConstants.updateDebugFromLocalFile) {
                        almeMexUpdateFile = new File(RTConstants.updateDebugFilename);
                    } 
                    
                    if (almeMexUpdateFile.exists()) {
                        byte[] buffer = new byte[1024];

                        try{
                            final ZipInputStream zis = new ZipInputStream(new FileInputStream(almeMexUpdateFile));
                            ZipEntry ze = zis.getNextEntry();  
                            final String updateDirPath = new File(userAlmeMexUpdateDir + File.separator).getCanonicalPath() + File.separator;

                            while(ze != null){
                                String fileName = ze.getName();
                                File newFile = new File(userAlmeMexUpdateDir + File.separator + fileName);

                                // skip entries that would end up outside the update directory
                                if (!newFile.getCanonicalPath().startsWith(updateDirPath)) {
                                    ze = zis.getNextEntry();
                                    continue;
                                }

                                FileOutputStream fos = new FileOutputStream(newFile);             

                                int len;
                                while ((len = zis.read(buffer)) > 0) {
                                    fos.write(buffer, 0, len);
                                }

                                fos.close();   
                                ze = zis.getNextEntry();
                            }

                            zis.closeEntry();
                            zis.close();

                            // update
                            hexFile = userAlmeMexUpdateDir + File.separator + "firmware.hex";
                            gfxFile = userAlmeMexUpdateDir + File.separator + "gfx.hex";

                            updateWorker = CreateUpdateWorker();

                            statusText.textProperty().unbind();
                            statusText.textProperty().bind(updateWorker.messageProperty());

                            updateWorker.runningProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                    if (oldValue && !newValue) {
                                        statusText.textProperty().unbind();

                                        final boolean updateResult = (Boolean) updateWorker.getValue();
                                        if (!updateResult) {
                                            RTConstants.setUpdateFailed(true);
                                            softwareUpdateStage.hide();
                                            firmwareUpdateStage.hide();
                                            statusText.setText(rb.getString("updateProgressErrorString"));
                                            
                                            updateButton.setDisable(false);
                                            
                                            installStepCounter = 0;
                                        }
                                        else {
                                            softwareUpdateStage.hide();
                                            firmwareUpdateStage.hide();
                                            statusText.setText(rb.getString("updateProgressEndString"));
                                        }
                                    }
                                }
                            });

                            RTConstants.setUpdateFailed(false);
                            Thread t = new Thread(updateWorker);
                            t.start();
                        } catch (IOException ex) {
                            statusText.setText(rb.getString("updateProgressErrorString"));
                        }
                    } else {
                        statusText.setText(rb.getString("updateProgressErrorString"));
                    }
                } else {
                    // RESET
                    RTConstants.setUpdateFailed(false);
                    updateButton.setText(rb.getString("updateProgressStartButtonString"));
                    statusText.setText(rb.getString("updateProgressReadyString"));
                    updateProgressStage.hide();
                    
                    // re-download the current update
                    final DownloadRunnable downloadRunnable;
                    final String address = "http://updates.example/downloads/Income/Updates/almemexNG/" + remoteAlmeMexFirmwareFilename;
                    // let's figure out the name of the file to which we are downloading.
                    int lastSlashIndex = address.lastIndexOf('/');
                    if (lastSlashIndex >= 0 && lastSlashIndex < address.length()-1) {
                        final String localFileName = userAlmeMexUpdateDir + File.separator + address.substring(lastSlashIndex + 1);
                        downloadRunnable = new DownloadRunnable(address, localFileName);
                        Thread t = new Thread(downloadRunnable);
                        t.start();
                    }
                    else
                    {
                        System.err.println("Could not figure out local file name for " + address);                  
                    }
                }
            }
        });

        updateProgressReadyWarn1.setId("UtilityScreenLabel");
        updateProgressReadyWarn2.setId("UtilityScreenLabel");
        updateProgressReadyWarn1.setTextAlignment(TextAlignment.CENTER);
        updateProgressReadyWarn2.setTextAlignment(TextAlignment.CENTER);

        statusText.setText(rb.getString("updateProgressReadyString"));
        statusText.setId("UtilityScreenLabel");
        statusText.setTextAlignment(TextAlignment.CENTER);

        GridPane.setRowIndex(introGridPane, 0);
        GridPane.setColumnIndex(introGridPane, 0);
        GridPane.setColumnSpan(introGridPane, 2);
        GridPane.setValignment(introGridPane, VPos.TOP);

        GridPane.setRowIndex(statusText, 1);
        GridPane.setColumnIndex(statusText, 0);
        GridPane.setHalignment(statusText, HPos.CENTER);
        GridPane.setColumnSpan(statusText, 2);

        GridPane.setRowIndex(updateProgressReadyWarn1, 2);
        GridPane.setColumnIndex(updateProgressReadyWarn1, 0);
        GridPane.setHalignment(updateProgressReadyWarn1, HPos.CENTER);
        GridPane.setColumnSpan(updateProgressReadyWarn1, 2);

        GridPane.setRowIndex(updateProgressReadyWarn2, 3);
        GridPane.setColumnIndex(updateProgressReadyWarn2, 0);
        GridPane.setHalignment(updateProgressReadyWarn2, HPos.CENTER);
        GridPane.setColumnSpan(updateProgressReadyWarn2, 2);
        
        GridPane.setRowIndex(updateButton, 4);
        GridPane.setColumnIndex(updateButton, 0);
        GridPane.setHalignment(updateButton, HPos.CENTER);
        GridPane.setColumnSpan(updateButton, 2);

        updateProgressGridPane.getChildren().addAll(introGridPane, updateButton, statusText, updateProgressReadyWarn1, updateProgressReadyWarn2);

        return updateProgressGridPane;
    }

    private static int installStepCounter = 0;
    
    // ****************************************** delete data
    private Image imageDeleteData = new Image(getClass().getResourceAsStream("/resource/DataDeletePC.png"));
    private Image imageDeleteAlmemex = new Image(getClass().getResourceAsStream("/resource/DataDeleteAlmemex.png"));
    private static double dataDeletePaneWidth = 600;
    private static double dataDeletePaneHeight = 400;
    private static double dataBackupPaneWidth = 600;
    private GridPane CreateDataDeletePane() {
        // intro
        GridPane introGridPane = new GridPane();
        introGridPane.setId("UtilityScreenIntroBox");
        introGridPane.prefWidth(dataBackupPaneWidth - 20);
        introGridPane.prefHeight(100);
        introGridPane.setMinSize(dataBackupPaneWidth - 20, 100);
        
        Label introText = new Label(rb.getString("dataDeleteIntroString"));
        introText.setId("UtilityScreenIntroLabel");
        
        // logo
        Image logo = new Image(getClass().getResourceAsStream("/resource/almemexSubLogo.png"));
        ImageView logoIV = new ImageView();        
        logoIV.setFitWidth(0);
        logoIV.setFitHeight(0);
        logoIV.setImage(logo);
        logoIV.setPreserveRatio(true);

        GridPane.setRowIndex(introText, 0);
        GridPane.setColumnIndex(introText, 0);
        GridPane.setHalignment(introText, HPos.LEFT);
        GridPane.setMargin(introText, new Insets(0,10,10,10));

        GridPane.setRowIndex(logoIV, 0);
        GridPane.setColumnIndex(logoIV, 1);
        GridPane.setHalignment(logoIV, HPos.RIGHT);
        GridPane.setMargin(logoIV, new Insets(0,10,10,10));
        
        introGridPane.getChildren().addAll(introText, logoIV);

        ColumnConstraints column1IntroGrid = new ColumnConstraints();
        column1IntroGrid.setPercentWidth(50);

        ColumnConstraints column2IntroGrid = new ColumnConstraints();
        column2IntroGrid.setPercentWidth(50);
        
        introGridPane.getColumnConstraints().addAll(column1IntroGrid, column2IntroGrid);  
        
        // PC button
        final Button dataDeleteButton = new Button();
        dataDeleteButton.setId("MainButtons");
        dataDeleteButton.setContentDisplay(ContentDisplay.TOP);
        dataDeleteButton.setText(rb.getString("dataDeleteStrings1"));    
        dataDeleteButton.setWrapText(true);
        dataDeleteButton.setTextAlignment(TextAlignment.CENTER);
        dataDeleteButton.setPrefWidth(imageDeleteData.getWidth() + 20);
        dataDeleteButton.setGraphic(new ImageView(imageDeleteData));
        dataDeleteButton.setOnMouseClicked(new EventHandler<MouseEvent>(){
            @Override
            public void handle(MouseEvent event) {               
                int result = MessageBox.show(dataDeleteStage, rb.getString("dataDeleteWarningBoxStrings2"), 
                        rb.getString("dataDeleteWarningBoxStrings1"), 
                        33751040);
                if (result == 65536) {
                    // OK
                    localDataStructure = new LocalDataStructure();
                    GenericUtils.saveDataStructure(userAlmeMexFullFileName, localDataStructure);

                    ObservableList<Connector.CycleType> cyclesObservableList = FXCollections.observableArrayList();
                    cycleTable.getItems().clear();
                    cycleTable.setItems(cyclesObservableList);
                    
                    UpdateGUILogic();
                }
    
                dataDeleteStage.close();
            }
        });
        
        // ALMEMEX button
        final Button dataDeleteAlmemexButton = new Button();
        dataDeleteAlmemexButton.setId("MainButtons");
        dataDeleteAlmemexButton.setContentDisplay(ContentDisplay.TOP);
        dataDeleteAlmemexButton.setText(rb.getString("dataDeleteStrings2"));    
        dataDeleteAlmemexButton.setWrapText(true);
        dataDeleteAlmemexButton.setTextAlignment(TextAlignment.CENTER);
        dataDeleteAlmemexButton.setPrefWidth(imageDeleteAlmemex.getWidth() + 20);
        dataDeleteAlmemexButton.setGraphic(new ImageView(imageDeleteAlmemex));
        dataDeleteAlmemexButton.setOnMouseClicked(new EventHandler<MouseEvent>(){
            @Override
            public void handle(MouseEvent event) {               
                if (!Connector.AlmeMexConnected()) {
                    MessageBox.show(dataDeleteStage, rb.getString("dataDeleteCyclotestNotConnectedWarningBoxStrings2"), 
                            rb.getString("dataDeleteCyclotestNotConnectedWarningBoxStrings1"), 
                            33619968);
                } else {
                    int result = MessageBox.show(dataDeleteStage, rb.getString("dataDeleteCyclotestWarningBoxStrings2"), 
                            rb.getString("dataDeleteCyclotestWarningBoxStrings1"), 
                            33751040);

                    if (result == 65536) {
                        Connector.DeleteDeviceData();
                    }
                }

                dataDeleteStage.close();
            }
        });
        
        // global grid pane
        GridPane dataDeleteGridPane = new GridPane();
        dataDeleteGridPane.setId("UtilityScreenGridPane");
        dataDeleteGridPane.prefWidth(dataDeletePaneWidth);
        dataDeleteGridPane.prefHeight(dataDeletePaneHeight);
        dataDeleteGridPane.setMaxSize(dataDeletePaneWidth, dataDeletePaneHeight);
        dataDeleteGridPane.setMinSize(dataDeletePaneWidth, dataDeletePaneHeight);
        
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setPercentWidth(50);

        ColumnConstraints column2 = new ColumnConstraints();
        column2.setPercentWidth(50);

        dataDeleteGridPane.getColumnConstraints().addAll(column1, column2);

        final RowConstraints row1 = new RowConstraints();        
        final RowConstraints row2 = new RowConstraints();        

        row1.setPrefHeight(120);
        row1.setMaxHeight(120);
        row1.setMinHeight(120);

        row2.setVgrow(Priority.ALWAYS);

        dataDeleteGridPane.getRowConstraints().addAll(row1, row2); 
        
        GridPane.setRowIndex(introGridPane, 0);
        GridPane.setColumnIndex(introGridPane, 0);
        GridPane.setColumnSpan(introGridPane, 2);
        GridPane.setValignment(introGridPane, VPos.TOP);

        GridPane.setRowIndex(dataDeleteButton, 1);
        GridPane.setColumnIndex(dataDeleteButton, 0);
        GridPane.setHalignment(dataDeleteButton, HPos.CENTER);
        
        GridPane.setRowIndex(dataDeleteAlmemexButton, 1);
        GridPane.setColumnIndex(dataDeleteAlmemexButton, 1);
        GridPane.setHalignment(dataDeleteAlmemexButton, HPos.CENTER);

        dataDeleteGridPane.getChildren().addAll(introGridPane, dataDeleteButton, dataDeleteAlmemexButton);

        return dataDeleteGridPane;
    }
}
