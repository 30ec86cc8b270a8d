package almemex;

import renrodor.Connector;
import java.io.Serializable;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

/**
 * Most panes, stages and the connector are static while images and scenes are per instance, so
 * static UI state is shared by every AlmeMex object and lives for the whole JVM, not one
 * Application instance.
 */
public class AlmeMex extends Application {

    private static String commandLineString;
    
    //stores all components which must be stored but not necessarily at the Almemex
    public static class LocalDataStructure implements Serializable{
        /**
         * Fixed serialVersionUID so stored files keep deserializing after compatible field
         * changes; changing this value makes earlier saved files unreadable.
         */
        private static final long serialVersionUID = -8512694803274531301L;
        
        public String lastSavePath = "";
        public String lastDataTransfer = "";

        /**
         * Left null until assigned; ClearCycles has an empty body, so callers must not count on it
         * to reset this array.
         */
        public Connector.CycleType[] cycles;    
        
        public int almemexMode;
        public int almemexActiveCycle;
        
        /**
         * Left null until assigned; ClearBMI has an empty body, so it does not create or reset
         * this object.
         */
        public Connector.BMIData bmiData;
        /**
         * Left null until assigned; code that serializes or reads this field must allow for null.
         */
        public byte[] rawData;
        
        
        //checkbox status if only active cycle should be shown
        public boolean showOnlyActive = true;
        
        //user data
        public String userName          = "N/A";
        /**
         * The print flags start false, so the name and email are left out of printed output until
         * the user turns them on.
         */
        public boolean printUserName   = false;
        public String email             = "N/A";
        public boolean printEmail      = false;
        public String pseudonym         = "N/A";
        public String password          = "N/A";
        public String serialNumber      = "N/A";
        /**
         * Holds two entries, each starting as "N/A"; code that reads index 0 or 1 depends on this
         * length.
         */
        public String[] firmwareVersion = {"N/A","N/A"};
        public String softwareVersion   = "N/A";
        
        //specifies whether the monitoring graph is active
        public boolean monitoringActive = false;
        
        //set the local cycle values to none
        public void ClearCycles(){
            
        }
        
        //initialize the bmi data
        public void ClearBMI(){
            
        }
        
        
    }
    
    //  ------   STAGES    -------
    //language ressource bundle for UI language
    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
    //loading of the logo
    private Image uebeLogo = new Image(getClass().getResourceAsStream("/resource/uebeLogoNeu.png"));
    //main scene for almemex
    private Scene sceneMain;
    //scheduler for main gui 
    private static ScheduledExecutorService schedulerGUI;
    //scheduler for the firmware update
    private static ScheduledExecutorService schedulerFirmwareUpdate;
    //main buttons and images
    private Button[] mainButton = new Button[7];
    /**
     * Holds one image more than mainButton has buttons (8 images, 7 buttons), so indexes into the
     * two arrays do not line up one to one past index 6.
     */
    private Image[] mainButtonImages = new Image[8];
    //updateClientButon for checking updates and installing updates
    private Button updateClientButton = new Button();
    //updateFirmwareButton
    private Button updateFirmwareButton = new Button();  
    //checkbox only show active
    private CheckBox cbOnlyActive = new CheckBox();
    //buttons for profile import and profiles
    private Button btImportProfiles = new Button();
    private Button btProfileList = new Button();
    private Button btOpenProfile = new Button();  
    //backupData
    private Stage dataBackupStage;
    //softwareUpdateStage
    static Stage softwareUpdateStage;
    private static Stage updateProgressStage;
    //firmwareUpdateStage
    private static Stage firmwareUpdateStage;
    private Stage personalDataStage;
    private Stage systemInformationStage;
    private Stage helpStage;
    private Stage dataDeleteStage;
    static Stage downloadStage;
    private Label labelLastDataTransfer;

    // ------- PANE CONTENT -------
    //main pane (main border pane) main contentpane
    private static BorderPane mainPane = new BorderPane();
    private static AnchorPane contentPane = new AnchorPane();
    //anchor pane for displaying chart preview of monitoring
    private AnchorPane chartPreviewPane = new AnchorPane();
    //connector class for sending and receiving data from almemex
    private static Connector cConnector = new Connector();
    //user directory
    private static String userHomeDir;
    private static String userAlmeMexDir;
    private static String userAlmeMexUpdateDir;
    private static String userAlmeMexDefaultFirmwareDir;
    private static String userAlmeMexFullFileName;
    //boolean specifies if LocalDataStructure is initialized already
    public boolean localDataStructureInitialzed = false;
    //specify if a connection to AlmeMex has occurred recently
    public boolean almeMexConnected = false;
    /**
     * Tracks a connection in firmware mode separately from almeMexConnected, so the two flags
     * can differ.
     */
    public boolean almeMexConnectedFirmwareMode = false;
    //data structure ready for serialization
    public static LocalDataStructure localDataStructure = new LocalDataStructure();
    //table to show cycles and the value in a simple way
    private TableView cycleTable = new TableView<>();
    //remote version information
    private String remoteAlmeMexSoftwareVersion = "N/A";
    private String remoteAlmeMexFirmwareVersion = "N/A";
    private String remoteAlmeMexFirmwareType = "N/A"; //stores the type of the firmware
    private String remoteAlmeMexSoftwareFilename = "N/A";
    private String remoteAlmeMexFirmwareFilename = "N/A";
    private String remoteAlmeMexFirmwareSoftwareVersionNeeded = "N/A";
    /**
     * Unlike the other remote values, this one starts at "01" instead of "N/A", so a language
     * variant is present even before any remote data is read.
     */
    private String remoteAlmeMexLanguageVariant = "01"; //language variant
    private boolean newSoftwareVersionAvailable = false;
    private boolean newFirmwareVersionAvailable = false;
    //newFirmwareIsInstalled
    private boolean newFirmwareInstalled = false;
    private boolean clientVersionMatch = false;
    //has download finished successfully
    private static boolean downloadFinished;
    //bytearray which stores the testdate
    private byte[] testData;
    
    //chart stuff
    private static BorderPane chartBorderPane = new BorderPane();
    private Stage chartStage;
    private Scene sceneChart;
    private static GridPane chartSceneGridPane = new GridPane();
    private static AnchorPane chartPane = new AnchorPane();
    private static HBox chartSceneBottomBox = new HBox();
    private Image chartHeaderLogo = new Image(getClass().getResourceAsStream("/resource/chartLogo.png"));
    
    //bmi stuff
    private static BorderPane bmiBorderPane = new BorderPane();
    private Stage bmiStage;
    private Scene sceneBMI;
    private static GridPane bmiSceneGridPane = new GridPane();
    private static AnchorPane bmiPane = new AnchorPane();
    private static HBox bmiSceneBottomBox = new HBox();
    
    //chart symbol images
    private Image ico_GV_geschuetzt = new Image(getClass().getResourceAsStream("/resource/charticons/GV_geschuetzt.png"));
    private Image ico_GV_ungeschuetzt = new Image(getClass().getResourceAsStream("/resource/charticons/GV_ungeschuetzt.png"));
    private Image ico_LH_negativ = new Image(getClass().getResourceAsStream("/resource/charticons/LH_negativ.png"));
    private Image ico_LH_positiv = new Image(getClass().getResourceAsStream("/resource/charticons/LH_positiv.png"));
    private Image ico_Menstruation = new Image(getClass().getResourceAsStream("/resource/charticons/Menstruation.png"));
    private Image ico_Mittelschmerz = new Image(getClass().getResourceAsStream("/resource/charticons/Mittelschmerz.png"));
    private Image ico_Muttermund_hoch_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_geoeffnet_hart.png"));
    private Image ico_Muttermund_hoch_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_geoeffnet_weich.png"));
    private Image ico_Muttermund_hoch_geschlossen_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_geschlossen_hart.png"));
    private Image ico_Muttermund_hoch_geschlossen_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_geschlossen_weich.png"));
    private Image ico_Muttermund_hoch_teilw_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_teilw_geoeffnet_hart.png"));
    private Image ico_Muttermund_hoch_teilw_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_teilw_geoeffnet_weich.png"));
    private Image ico_Muttermund_mittel_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_geoeffnet_hart.png")); 
    private Image ico_Muttermund_mittel_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_geoeffnet_weich.png")); 
    private Image ico_Muttermund_mittel_geschlossen_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_geschlossen_hart.png")); 
    private Image ico_Muttermund_mittel_geschlossen_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_geschlossen_weich.png")); 
    private Image ico_Muttermund_mittel_teilw_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_teilw_geoeffnet_hart.png")); 
    private Image ico_Muttermund_mittel_teilw_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_teilw_geoeffnet_weich.png")); 
    private Image ico_Muttermund_tief_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_geoeffnet_hart.png")); 
    private Image ico_Muttermund_tief_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_geoeffnet_weich.png")); 
    private Image ico_Muttermund_tief_geschlossen_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_geschlossen_hart.png")); 
    private Image ico_Muttermund_tief_geschlossen_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_geschlossen_weich.png")); 
    private Image ico_Muttermund_tief_teilw_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_teilw_geoeffnet_hart.png")); 
    private Image ico_Muttermund_tief_teilw_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_teilw_geoeffnet_weich.png")); 
    private Image ico_Zervix_0 = new Image(getClass().getResourceAsStream("/resource/charticons/Zervix_0.png"));
    private Image ico_Zervix_t = new Image(getClass().getResourceAsStream("/resource/charticons/Zervix_t.png"));
    private Image ico_Zervix_f = new Image(getClass().getResourceAsStream("/resource/charticons/Zervix_f.png"));
    private Image ico_Zervix_S = new Image(getClass().getResourceAsStream("/resource/charticons/Zervix_S.png"));
    private Image ico_Zervix_SPlus = new Image(getClass().getResourceAsStream("/resource/charticons/Zervix_SPlus.png"));
    private Image ico_Zervix_SPlusH = new Image(getClass().getResourceAsStream("/resource/charticons/ZervixSPlusH.png"));
    private Image ico_Zwischenblutung = new Image(getClass().getResourceAsStream("/resource/charticons/Zwischenblutung.png"));
    
    //chart settings
    private static Pane chartCanvas;
    //chart legend 1
    private static int chartLegend1Offset = 0;
    //chart legend 2
    private static int chartLegend2Offset = 10;
    //chart legend 3
    private Color[] chartLegend3Colors = {Color.web("#91BD15"),Color.web("#EA7FA4"),Color.web("#a5006a"),Color.web("#9c9e9f"),Color.web("#ecac00"),Color.web("#FAE04E")};
    //chart legend 4
    private Color[] chartLegend4Colors = {Color.web("#00A8FF")};
    //chart legend 0
    private Color[] chartLegend0Colors = {Color.web("#00A8FF")};
    //max cycles per page
    int maxCyclesPerPage = 25;
    
    //bmi legend
    private static int bmiLegend1Offset = 0;
    
    //softwareUpdateScene
    private Scene softwareUpdateScene;
    private static BorderPane softwareUpdatePane = new BorderPane();
    /**
     * imageUpdate and imageStartUpdate load the same file into two separate Image objects.
     */
    private Image imageUpdate = new Image(getClass().getResourceAsStream("/resource/UpdateStart40.png"));
    private static double softwareUpdatePaneWidth = 600;
    private static double softwareUpdatePaneHeight = 400;
    private static boolean downloadSuccess = false;
    
    //downloadScene
    private Scene downloadScene;
    private static BorderPane downloadPane = new BorderPane();
    private static double downloadPaneWidth = 400;
    private static double downloadPaneHeight = 200;
    
    //updateProgressScene
    private Scene updateProgressScene;
    private static BorderPane updateProgressPane = new BorderPane();   
    private static double updateProgressPaneWidth = 600;
    private static double updateProgressPaneHeight = 350;
    private Image imageStartUpdate = new Image(getClass().getResourceAsStream("/resource/UpdateStart40.png"));
    /**
     * Reads rb during field initialization, so it depends on rb being declared above it; moving
     * this field above rb gives a NullPointerException.
     */
    private Label statusText = new Label(rb.getString("updateProgressStrings1"));
    
    //dataDeleteScene
    private Scene dataDeleteScene;
    private static BorderPane dataDeletePane = new BorderPane();   
    private Image imageDeleteData = new Image(getClass().getResourceAsStream("/resource/DataDeletePC.png"));
    private Image imageDeleteAlmemex = new Image(getClass().getResourceAsStream("/resource/DataDeleteAlmemex.png"));
    private static double dataDeletePaneWidth = 600;
    private static double dataDeletePaneHeight = 400;
    
    //dataBackupScene
    private Scene dataBackupScene;
    private static BorderPane dataBackupPane = new BorderPane();   
    private Image imageBackupData = new Image(getClass().getResourceAsStream("/resource/Daten_sichern.png"));
    private Image imageRestoreData = new Image(getClass().getResourceAsStream("/resource/Daten_laden.png"));
    private Image imageCycloBackupData = new Image(getClass().getResourceAsStream("/resource/DatenSichernCyclo.png"));
    private Image imageCycloRestoreData = new Image(getClass().getResourceAsStream("/resource/DatenLadenCyclo.png"));
    private static double dataBackupPaneWidth = 600;
    private static double dataBackupPaneHeight = 500;
    
    //personalDataScene
    private Scene personalDataScene;
    private static BorderPane personalDataPane = new BorderPane();   
    private Image imagePersonalDataChange = new Image(getClass().getResourceAsStream("/resource/IconDatenSichern40.png"));
    private Image imagePersonalDataSearch = new Image(getClass().getResourceAsStream("/resource/IconSuchen40.png"));
    private Image imagePersonalDataDelete = new Image(getClass().getResourceAsStream("/resource/IconLoeschen40.png"));
    private static double personalDataPaneWidth = 600;
    private static double personalDataPaneHeight = 705;
    private static Button changePersonalSettingsButton = new Button();
    
    //helpScene
    private Scene helpScene;
    private static BorderPane helpPane = new BorderPane();   
    private Image imageManual = new Image(getClass().getResourceAsStream("/resource/Gebrauchsanleitung.png"));
    private Image imageHotline = new Image(getClass().getResourceAsStream("/resource/Servicehotline.png"));
    private Image imageTeamviewer = new Image(getClass().getResourceAsStream("/resource/Teamviewer.png"));
    private Image imageCalibrate = new Image(getClass().getResourceAsStream("/resource/DisplayKalibrieren.png"));
    private static double helpPaneWidth = 600;
    private static double helpPaneHeight = 400;
    
    //firmwareUpdateScene
    private static Scene firmwareUpdateScene;
    private static BorderPane firmwareUpdatePane = new BorderPane();
    /**
     * The install and forward buttons load the same arrow file as separate Image objects.
     */
    private Image imageInstallButton = new Image(getClass().getResourceAsStream("/resource/Rechtspfeil.png"));
    private Image imageForwardButton = new Image(getClass().getResourceAsStream("/resource/Rechtspfeil.png"));
    private Image imageRemoveUSBCable = new Image(getClass().getResourceAsStream("/resource/RemoveUSBCable.png"));
    private Image imageRemoveBattery = new Image(getClass().getResourceAsStream("/resource/RemoveBattery.png"));
    private Image imagePressPowerButton = new Image(getClass().getResourceAsStream("/resource/PressPowerButton.png"));
    private static double updatePaneWidth = 600;
    private static double updatePaneHeight = 400;
    /**
     * Static counter that holds the current firmware install step across scenes; it starts at 0
     * and is not reset anywhere in this class.
     */
    private static int installStepCounter = 0;
    
    //systemInfoScene
    private Scene systemInfoScene;
    private static BorderPane systemInfoPane = new BorderPane();
    private static double systemInfoPaneWidth = 600;
    private static double systemInfoPaneHeight = 400;
    
    //updateWorker - task for the update
    private Task updateWorker;
    private String hexFile;
    private String gfxFile;
    
    /**
     * Static and non-volatile; if threads other than the FX thread set it, they may not see one
     * another's writes.
     */
    private static boolean updateRunning;
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        //read the commandLineStrings
        for (String s: args){
            // Only the last argument is kept: each pass overwrites commandLineString, so with
            // several arguments the earlier ones are lost, and with none it stays null.
            commandLineString = s;
        }
        
        // launch receives the full args array, so JavaFX still sees every argument even though
        // commandLineString holds just the last one.
        launch(args);
    }
    
    @Override
    public void init() throws Exception{
        // No setup beyond the default Application.init; all state is prepared by field
        // initializers and static fields.
        super.init();
    }
    
    
    @Override
    public void stop() throws Exception{
        //stop all scheduler threads
        schedulerGUI.shutdownNow();
        // shutdownNow interrupts running tasks and drops queued ones instead of letting them
        // finish, so a firmware update task in progress is cut off at this point.
        schedulerFirmwareUpdate.shutdownNow();
        
        // Platform.exit comes before System.exit so the FX toolkit is asked to end first;
        // System.exit(0) then ends the JVM even if other non-daemon threads are still alive, and
        // always with status 0.
        Platform.exit();
        System.exit(0);     
    }
    
    
}
