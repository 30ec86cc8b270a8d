package almemex;

import renrodor.Connector;
import java.io.Serializable;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;

import javafx.animation.PauseTransition;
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
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Duration;
import javax.imageio.ImageIO;
import jfx.messagebox.MessageBox;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Text;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImageOp;
import javafx.scene.Node;
import org.imgscalr.Scalr;
import java.text.DecimalFormat;
import java.util.Calendar;
import javafx.scene.shape.Circle;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Priority;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import Hex.IntelHexStarter;

/**
 * Most panes, stages and the connector are static while images and scenes are per instance, so
 * static UI state is shared by every AlmeMex object and lives for the whole JVM, not one
 * Application instance.
 */
public class AlmeMex extends Application {

    /**
     * Holds the last command-line argument. start maps it to a language bundle; when it stays
     * null, the bundle that the field initializer chose for the JVM default locale is kept.
     */
    private static String commandLineString;
    
    //stores all components which must be stored but not necessarily at the Almemex
    // LocalDataStructure defines the local data on disk of a running almemex session
    /**
     * Static class for keeping local data on PC
     */
    public static class LocalDataStructure implements Serializable{
        /**
         * Pinned so that data.almemex and .ctbackup files written with this value keep
         * deserializing after compatible field changes. Changing it makes readObject reject every
         * such file with an InvalidClassException.
         */
        private static final long serialVersionUID = -8512694803274531301L;
        
        /**
         * Parent directory of the last saved PDF. The three PDF dialogs start there only while it
         * still exists as a directory, and otherwise in user.home. It is saved together with the
         * data after each export dialog.
         */
        public String lastSavePath = "";
        /**
         * Import date as dd.MM.yyyy. start appends it to the mainScreenStrings3 label text, but
         * only when the loaded structure has cycles.
         */
        public String lastDataTransfer = "";

        /**
         * Merged cycle history. It is null before the first import and again after the user agrees
         * to replace the data of a device with another serial number; ImportFromAlmeMex then
         * rebuilds it from the device's cycles alone.
         */
        public Connector.CycleType[] cycles;    
        
        /**
         * Device mode from the last import. GenerateChartAnchorPane picks the fertile-window
         * colouring by comparing it with Connector.ALMEMEX_MODE_KINDERWUNSCH.
         */
        public int almemexMode;
        /**
         * Number of the cycle that the device reported as current. Only the cycle with this number
         * gets the prognosis marker, and only its colouring is stretched to at least 28 days.
         */
        public int almemexActiveCycle;
        
        /**
         * BMI entries from the last import. While this is null or has no entries, UpdateGUILogic
         * keeps the BMI button disabled.
         */
        public Connector.BMIData bmiData;
        /**
         * Bytes exactly as GetAlmeMexGlobalData returned them on the last import, stored beside
         * the parsed fields.
         */
        public byte[] rawData;
        
        
        //checkbox status if only active cycle should be shown
        public boolean showOnlyActive = true;
        
        //user data
        public String userName          = "N/A";
        /**
         * The PDF exporters print the name line only when this flag is false. Because the personal
         * data pane stores the checkbox state here directly, a selected print checkbox leaves the
         * name out of the PDF.
         */
        public boolean printUserName   = false;
        public String email             = "N/A";
        /**
         * Same rule as printUserName: the email line appears in the PDF headers only while this is
         * false.
         */
        public boolean printEmail      = false;
        /**
         * pseudonym and password are written only by the personal data pane's save handler, from
         * text fields that the pane keeps disabled.
         */
        public String pseudonym         = "N/A";
        public String password          = "N/A";
        /**
         * Device serial, "N/A" until the first import. CheckForUpdates reads characters 4 to 5 as
         * the language variant and character 6 as the model digit. A value shorter than 7
         * characters, such as "N/A", makes substring throw, and that Firmware line then counts as
         * no update.
         */
        public String serialNumber      = "N/A";
        /**
         * Two entries filled from GetAlmeMexSoftwareVersion on import. Entry 0 is matched against
         * the type column of content.txt. Entry 1 is parsed as a double for the version comparison
         * and is shown as the local firmware version.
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
    // RB
    // Resource bundle for internationalisation
    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
    //loading of the logo
    // FX logo
    private Image uebeLogo = new Image(getClass().getResourceAsStream("/resource/uebeLogoNeu.png"));
    //main scene for almemex
    private Scene sceneMain;
    //scheduler for main gui 
    private static ScheduledExecutorService schedulerGUI;
    //scheduler for the firmware update
    /**
     * Static; each call to CreateFirmwareUpdatePane shuts down the previous scheduler before it
     * replaces the reference.
     */
    private static ScheduledExecutorService schedulerFirmwareUpdate;
    //main buttons and images
    // Main window buttons and their images
    private Button[] mainButton = new Button[7];
    /**
     * Eight icons for seven buttons. Index i belongs to mainButton[i], and index 7 is the
     * alternate icon that CheckForUpdates puts on button 1 while an update is offered.
     */
    private Image[] mainButtonImages = new Image[8];
    //updateClientButon for checking updates and installing updates
    // Update buttons
    private Button updateClientButton = new Button();
    //updateFirmwareButton
    private Button updateFirmwareButton = new Button();  
    //checkbox only show active
    // Checkbox for main window
    private CheckBox cbOnlyActive = new CheckBox();
    //buttons for profile import and profiles
    // Button for importing profiles from the device
    private Button btImportProfiles = new Button();
    // Reference for open, archive and preview button
    private Button btProfileList = new Button();
    private Button btOpenProfile = new Button();  
    //backupData
    // Stage
    private Stage dataBackupStage;
    //softwareUpdateStage
    static Stage softwareUpdateStage;
    // Update Stages
    private static Stage updateProgressStage;
    //firmwareUpdateStage
    private static Stage firmwareUpdateStage;
    /**
     * Created once in start. The button 4 handler puts a freshly built scene on it before each
     * showing, so the fields reflect the current localDataStructure.
     */
    private Stage personalDataStage;
    private Stage systemInformationStage;
    private Stage helpStage;
    private Stage dataDeleteStage;
    /**
     * Package-private and static so that the static DownloadRunnable can show and hide it through
     * Platform.runLater. Its close requests are consumed, so only that code hides it.
     */
    static Stage downloadStage;
    // Label showing the date of the last data transfer
    private Label labelLastDataTransfer;

    // ------- PANE CONTENT -------
    //main pane (main border pane) main contentpane
    private static BorderPane mainPane = new BorderPane();
    /**
     * Static content area of the main window. The cycle preview is removed from its children and
     * added again each time the selection changes.
     */
    private static AnchorPane contentPane = new AnchorPane();
    //anchor pane for displaying chart preview of monitoring
    // Anchor Pane for chart preview
    private AnchorPane chartPreviewPane = new AnchorPane();
    //connector class for sending and receiving data from almemex
    // USB connector
    private static Connector cConnector = new Connector();
    //user directory
    private static String userHomeDir;
    /**
     * Set in start to user.home/almemex. The update directory, the firmware directory, the data
     * file and the restore copy all sit below it.
     */
    private static String userAlmeMexDir;
    // file variables and data structure
    // Stores the path of the update directory
    private static String userAlmeMexUpdateDir;
    private static String userAlmeMexDefaultFirmwareDir;
    /**
     * Full path of data.almemex. Every GenericUtils.saveDataStructure call in this class writes
     * the whole structure here, and the backup restore copies the chosen file over it.
     */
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
    //Datenstruktur der Anwendung
    //All data from the device is saved locally
    public static LocalDataStructure localDataStructure = new LocalDataStructure();
    //table to show cycles and the value in a simple way
    // Information Table Data
    // global data input table
    private TableView cycleTable = new TableView<>();
    //remote version information
    // UpdateData
    private String remoteAlmeMexSoftwareVersion = "N/A";
    /**
     * Column 2 of a Firmware line in content.txt. It is parsed as a double and compared with
     * firmwareVersion[1].
     */
    private String remoteAlmeMexFirmwareVersion = "N/A";
    /**
     * Column 1 of a Firmware line: either "ALL" or a type that is matched against
     * firmwareVersion[0] or against the model derived from the serial number.
     */
    private String remoteAlmeMexFirmwareType = "N/A"; //stores the type of the firmware
    /**
     * Column 3 of the Software line for this platform. The client update button opens it in the
     * browser as a URL.
     */
    private String remoteAlmeMexSoftwareFilename = "N/A";
    // ******************************** update
    // File name of the firmware archive from the server
    private String remoteAlmeMexFirmwareFilename = "N/A";
    /**
     * Column 4 of a Firmware line: the lowest client version allowed to install it, compared with
     * the hard-coded 1.4.
     */
    private String remoteAlmeMexFirmwareSoftwareVersionNeeded = "N/A";
    /**
     * Column 5 of a Firmware line, or "00" when CheckForUpdates finds no such column. For a typed
     * match it must equal characters 4 to 5 of the serial number.
     */
    private String remoteAlmeMexLanguageVariant = "01"; //language variant
    /**
     * Set by CheckForUpdates when the remote version for this platform is strictly greater than
     * 1.4.
     */
    private boolean newSoftwareVersionAvailable = false;
    // States if a new firmware version is available
    private boolean newFirmwareVersionAvailable = false;
    //newFirmwareIsInstalled
    // States if a firmware installation was started on the device
    private boolean newFirmwareInstalled = false;
    /**
     * Set to true by CheckForUpdates when this client meets a firmware line's minimum version, and
     * never set back to false. The firmware download starts only while it is true.
     */
    private boolean clientVersionMatch = false;
    //has download finished successfully
    // States if a download has finished
    private static boolean downloadFinished;
    //bytearray which stores the testdate
    private byte[] testData;
    
    //chart stuff
    private static BorderPane chartBorderPane = new BorderPane();
    private Stage chartStage;
    private Scene sceneChart;
    /**
     * Static and filled only by CreateChartWindow. A second call would append another row and
     * three more column constraints to the same grid.
     */
    private static GridPane chartSceneGridPane = new GridPane();
    /**
     * Replaced on every zoom. The handlers remove the current instance from chartBorderPane before
     * they build and centre a new one.
     */
    private static AnchorPane chartPane = new AnchorPane();
    private static HBox chartSceneBottomBox = new HBox();
    /**
     * Header logo shared by the chart window and the BMI window.
     */
    private Image chartHeaderLogo = new Image(getClass().getResourceAsStream("/resource/chartLogo.png"));
    
    //bmi stuff
    private static BorderPane bmiBorderPane = new BorderPane();
    /**
     * bmiStage and its scene are built once in CreateBMIWindow. The button 0 handler only swaps
     * the centre pane before showing the stage.
     */
    private Stage bmiStage;
    private Scene sceneBMI;
    private static GridPane bmiSceneGridPane = new GridPane();
    private static AnchorPane bmiPane = new AnchorPane();
    private static HBox bmiSceneBottomBox = new HBox();
    
    //chart symbol images
    private Image ico_GV_geschuetzt = new Image(getClass().getResourceAsStream("/resource/charticons/GV_geschuetzt.png"));
    /**
     * Symbol images for the chart's event rows, loaded once per instance. GenerateChartAnchorPane
     * assigns the same Image object to many ImageViews, so each file is decoded only once.
     */
    private Image ico_GV_ungeschuetzt = new Image(getClass().getResourceAsStream("/resource/charticons/GV_ungeschuetzt.png"));
    private Image ico_LH_negativ = new Image(getClass().getResourceAsStream("/resource/charticons/LH_negativ.png"));
    private Image ico_LH_positiv = new Image(getClass().getResourceAsStream("/resource/charticons/LH_positiv.png"));
    private Image ico_Menstruation = new Image(getClass().getResourceAsStream("/resource/charticons/Menstruation.png"));
    private Image ico_Mittelschmerz = new Image(getClass().getResourceAsStream("/resource/charticons/Mittelschmerz.png"));
    /**
     * Eighteen Muttermund images, one for each combination of three positions, three opening
     * states and two firmness values, read in the fourth row of the chart's lower block.
     */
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
    /**
     * Cervix symbols for the third symbol row. ico_Zervix_SPlusH is chosen whenever all
     * FLAG_ZX_SplusH bits are set, before the exact-value switch is tried.
     */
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
     * Also sizes both update buttons: their preferred width is this image's width plus 20.
     */
    private Image imageUpdate = new Image(getClass().getResourceAsStream("/resource/UpdateStart40.png"));
    /**
     * Fixed size of the software update grid. CreateSoftwareUpdatePane sets both its minimum and
     * maximum size to these values.
     */
    private static double softwareUpdatePaneWidth = 600;
    private static double softwareUpdatePaneHeight = 400;
    // States if a download was successful
    private static boolean downloadSuccess = false;
    
    //downloadScene
    private Scene downloadScene;
    private static BorderPane downloadPane = new BorderPane();
    /**
     * The download notice grid is held at exactly 400 by 200 through its minimum and maximum size.
     */
    private static double downloadPaneWidth = 400;
    private static double downloadPaneHeight = 200;
    
    //updateProgressScene
    private Scene updateProgressScene;
    private static BorderPane updateProgressPane = new BorderPane();   
    // ******************************** update progress
    private static double updateProgressPaneWidth = 600;
    /**
     * Height of the update progress grid. Its minimum and maximum are both set to it.
     */
    private static double updateProgressPaneHeight = 350;
    private Image imageStartUpdate = new Image(getClass().getResourceAsStream("/resource/UpdateStart40.png"));
    /**
     * Shared status label of the update progress window. While a flash runs, its text is bound to
     * the worker's message property, and setText on a bound property throws. For that reason the
     * worker's completion listener unbinds it before writing the result text.
     */
    private Label statusText = new Label(rb.getString("updateProgressStrings1"));
    
    //dataDeleteScene
    private Scene dataDeleteScene;
    private static BorderPane dataDeletePane = new BorderPane();   
    // ****************************************** delete data
    private Image imageDeleteData = new Image(getClass().getResourceAsStream("/resource/DataDeletePC.png"));
    private Image imageDeleteAlmemex = new Image(getClass().getResourceAsStream("/resource/DataDeleteAlmemex.png"));
    /**
     * The delete grid is held at 600 by 400 through its minimum and maximum size.
     */
    private static double dataDeletePaneWidth = 600;
    private static double dataDeletePaneHeight = 400;
    
    //dataBackupScene
    private Scene dataBackupScene;
    private static BorderPane dataBackupPane = new BorderPane();   
    private Image imageBackupData = new Image(getClass().getResourceAsStream("/resource/Daten_sichern.png"));
    private Image imageRestoreData = new Image(getClass().getResourceAsStream("/resource/Daten_laden.png"));
    private Image imageCycloBackupData = new Image(getClass().getResourceAsStream("/resource/DatenSichernCyclo.png"));
    private Image imageCycloRestoreData = new Image(getClass().getResourceAsStream("/resource/DatenLadenCyclo.png"));
    /**
     * Size of the backup grid with its two rows of two buttons. Its minimum and maximum are both
     * pinned to it.
     */
    private static double dataBackupPaneWidth = 600;
    private static double dataBackupPaneHeight = 500;
    
    //personalDataScene
    private Scene personalDataScene;
    private static BorderPane personalDataPane = new BorderPane();   
    private Image imagePersonalDataChange = new Image(getClass().getResourceAsStream("/resource/IconDatenSichern40.png"));
    private Image imagePersonalDataSearch = new Image(getClass().getResourceAsStream("/resource/IconSuchen40.png"));
    private Image imagePersonalDataDelete = new Image(getClass().getResourceAsStream("/resource/IconLoeschen40.png"));
    private static double personalDataPaneWidth = 600;
    // correct height setting is done in CreatePersonalDataPane()
    private static double personalDataPaneHeight = 705;
    /**
     * Static and shared by every personal data pane. Each CreatePersonalDataPane call re-styles it
     * and replaces its click handler, so the pane built last owns the button.
     */
    private static Button changePersonalSettingsButton = new Button();
    
    //helpScene
    private Scene helpScene;
    private static BorderPane helpPane = new BorderPane();   
    // Help button icons
    private Image imageManual = new Image(getClass().getResourceAsStream("/resource/Gebrauchsanleitung.png"));
    private Image imageHotline = new Image(getClass().getResourceAsStream("/resource/Servicehotline.png"));
    private Image imageTeamviewer = new Image(getClass().getResourceAsStream("/resource/Teamviewer.png"));
    private Image imageCalibrate = new Image(getClass().getResourceAsStream("/resource/DisplayKalibrieren.png"));
    // Help pane
    private static double helpPaneWidth = 600;
    private static double helpPaneHeight = 400;
    
    //firmwareUpdateScene
    private static Scene firmwareUpdateScene;
    private static BorderPane firmwareUpdatePane = new BorderPane();
    private Image imageInstallButton = new Image(getClass().getResourceAsStream("/resource/Rechtspfeil.png"));
    private Image imageForwardButton = new Image(getClass().getResourceAsStream("/resource/Rechtspfeil.png"));
    /**
     * Step images of the firmware wizard: this one for step 0, imageRemoveBattery for step 1 and
     * imagePressPowerButton for step 2.
     */
    private Image imageRemoveUSBCable = new Image(getClass().getResourceAsStream("/resource/RemoveUSBCable.png"));
    private Image imageRemoveBattery = new Image(getClass().getResourceAsStream("/resource/RemoveBattery.png"));
    private Image imagePressPowerButton = new Image(getClass().getResourceAsStream("/resource/PressPowerButton.png"));
    /**
     * Size of the firmware wizard grid, pinned through its minimum and maximum size.
     */
    private static double updatePaneWidth = 600;
    private static double updatePaneHeight = 400;
    /**
     * The static step index is shared by every instance and by the scheduler task. The values are
     * 0 to 2 for the manual steps and 3 for firmware mode detected. It is never reset when a new
     * pane is built.
     */
    private static int installStepCounter = 0;
    
    //systemInfoScene
    private Scene systemInfoScene;
    private static BorderPane systemInfoPane = new BorderPane();
    // Utility Screen size
    private static double systemInfoPaneWidth = 600;
    private static double systemInfoPaneHeight = 400;
    
    //updateWorker - task for the update
    private Task updateWorker;
    // hex file path
    private String hexFile;
    // gfx file path
    private String gfxFile;
    
    /**
     * Static and non-volatile; if threads other than the FX thread set it, they may not see one
     * another's writes.
     */
    // Is update running flag
    private static boolean updateRunning;
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        //read the commandLineStrings
        for (String s: args){
            // Each pass overwrites the field, so when there are several arguments only the last
            // one selects the language.
            commandLineString = s;
        }
        
        // Starts the JavaFX runtime, which calls init and then start on the FX application thread.
        launch(args);
    }
    
    @Override
    public void init() throws Exception{
        // Only delegates to Application.init. All setup happens in start on the FX thread, because
        // it creates stages.
        super.init();
    }
    
    
    /**
     * Called when the application exits through Platform.exit. shutdownNow interrupts both polling
     * threads, and System.exit then ends the JVM, together with any download or flashing thread
     * still running.
     */
    @Override
    public void stop() throws Exception{
        //stop all scheduler threads
        schedulerGUI.shutdownNow();
        schedulerFirmwareUpdate.shutdownNow();
        
        Platform.exit();
        System.exit(0);     
    }

	
	@Override
	public void start(Stage primaryStage)
	{
		// Only en, de, fr, it, pl and es are recognised. Any other argument falls back to English,
		// while running without arguments keeps the bundle for the default locale.
		if(commandLineString != null)
		{
			switch(commandLineString)
			{
			case "en":
				rb = PropertyResourceBundle.getBundle("languages.bundle", Locale.ENGLISH);
				break;
			case "de":
				rb = PropertyResourceBundle.getBundle("languages.bundle", Locale.GERMAN);
				break;
			case "fr":
				rb = PropertyResourceBundle.getBundle("languages.bundle", Locale.FRENCH);
				break;
			case "it":
				rb = PropertyResourceBundle.getBundle("languages.bundle", Locale.ITALIAN);
				break;
			case "pl":
				rb = PropertyResourceBundle.getBundle("languages.bundle", new Locale("pl", ""));
				break;
			case "es":
				rb = PropertyResourceBundle.getBundle("languages.bundle", new Locale("es", ""));
				break;
			default:
				rb = PropertyResourceBundle.getBundle("languages.bundle", Locale.ENGLISH);
				break;
			}
		}
	
		// The hook asks the toolkit to exit when the JVM is shut down by other means, for example
		// a signal, so the JavaFX threads are told to stop.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
		{
			public void run()
			{
				Platform.exit();
			}
		}));
		
		// The main window is fixed at 1024 by 610. The stage is made non-resizable further down.
		mainPane.setPrefWidth(1024);
		mainPane.setPrefHeight(610);
		mainPane.setId("MainPane");

		GridPane mainButtonGridPane = new GridPane();
		mainButtonGridPane.prefWidth(974);
		mainButtonGridPane.prefHeight(148);
		// The button row is capped at 974 by 148 pixels.
		mainButtonGridPane.setMaxSize(974, 148);
		
		// one more column for the logo
		ColumnConstraints[] mainButtonColumns = new ColumnConstraints[UIConstants.countMainButtons + 1];
		
		// Every button column is 110 wide and the logo column gets what is left of 974. With
		// countMainButtons at 7 the array has 8 entries, so the logo column is 974 - 8 * 110 = 94,
		// which is also its maximum width.
		int mainButtonWidth = 110;
		
		for(int i = 0; i <= UIConstants.countMainButtons; i++)
		{
			mainButtonColumns[i] = new ColumnConstraints();
			
			if(i < UIConstants.countMainButtons)
			{
				mainButtonColumns[i].setPrefWidth(mainButtonWidth);
				mainButtonColumns[i].setMinWidth(mainButtonWidth);
			}
			else
			{
				double widthLogoColumn = 974-(mainButtonColumns.length * mainButtonWidth);
				
				mainButtonColumns[i].setPrefWidth(974-(mainButtonColumns.length * mainButtonWidth));
				mainButtonColumns[i].setMaxWidth(widthLogoColumn);
			}
			
			mainButtonGridPane.getColumnConstraints().add(mainButtonColumns[i]);
		}
		
		// All eight icons are loaded here, including index 7, which only CheckForUpdates puts on a
		// button.
		for(int i = 0; i < mainButtonImages.length; i++)
		{
			mainButtonImages[i] = new Image(getClass().getResourceAsStream(UIConstants.mainButtonImageFilenames[i]));
		}

		for(int i = 0; i < UIConstants.countMainButtons; i++)
		{
			mainButton[i] = new Button("", new ImageView(mainButtonImages[i]));
			mainButton[i].setId("MainButtons");
			mainButton[i].setContentDisplay(ContentDisplay.TOP);
			// Button i reads resource key mainButtonText(i+1), so the keys are numbered from 1.
			mainButton[i].setText(rb.getString("mainButtonText" + String.valueOf(i+1)));
			mainButton[i].setWrapText(true);
			mainButton[i].setTextAlignment(TextAlignment.CENTER);
			mainButton[i].setPrefWidth(mainButtonWidth);
			mainButton[i].setMinWidth(mainButtonWidth);

			GridPane.setColumnIndex(mainButton[i], i);
			GridPane.setMargin(mainButton[i], new Insets(2,2,2,5));

			mainButtonGridPane.getChildren().add(mainButton[i]);
			
			GridPane.setHalignment(mainButton[i], HPos.CENTER);
			GridPane.setValignment(mainButton[i], VPos.TOP);
		}

		// set BMI data to the BMI screen if there is data
		mainButton[0].setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				// Button 0 rebuilds the BMI pane from the stored data on every click. Any
				// exception, for example a null bmiData, is swallowed and the window stays closed;
				// UpdateGUILogic normally keeps the button disabled in that case.
				try
				{
					bmiPane = GenerateBMIAnchorPane(false, false, 855, 200, localDataStructure.bmiData);
					bmiBorderPane.setCenter(bmiPane);

					// Display BMI stage and pane
					bmiStage.show();
					bmiStage.centerOnScreen();
				}
				catch(Exception ex)
				{
				}
			}
		});

		// Button 1 opens the update window modally, and its onHidden handler runs CheckForUpdates
		// on close. UpdateGUILogic never touches this button; CheckForUpdates enables it only
		// while an update is offered.
		mainButton[1].setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				AlmeMex.softwareUpdateStage.showAndWait();
			}
		});

		mainButton[2].setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				dataBackupStage.showAndWait();
			}
		});

		mainButton[3].setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				dataDeleteStage.showAndWait();
			}
		});

		// Button 4 builds a new scene on every click, so the text fields and checkboxes show the
		// values now in localDataStructure rather than those from start.
		mainButton[4].setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				personalDataScene = new Scene(CreatePersonalDataPane());
				personalDataScene.getStylesheets().add("/css/almemex.css");
				personalDataScene.setFill(Color.WHITE);

				personalDataStage.setScene(personalDataScene);
				personalDataStage.showAndWait();
			}
		});

		mainButton[5].setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				// The help stage is created anew for every click and owned by primaryStage. The
				// help pane keeps no state between showings.
				helpScene = new Scene(CreateHelpPane());
				helpScene.getStylesheets().add("/css/almemex.css");
				helpScene.setFill(Color.WHITE);

				helpStage = new Stage(StageStyle.UTILITY);
				helpStage.setResizable(false);
				helpStage.centerOnScreen();
				helpStage.initModality(Modality.WINDOW_MODAL);
				helpStage.initOwner(primaryStage);

				helpStage.setScene(helpScene);
				helpStage.showAndWait();
			}
		});
		
		mainButton[6].setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				systemInformationStage.showAndWait();
			}
		});

		// Logo label
		Image logo = new Image(getClass().getResourceAsStream("/resource/almemexMainLogo.png"));

		ImageView mainLogoIV = new ImageView();
		mainLogoIV.setFitWidth(180);
		mainLogoIV.setFitHeight(0);
		// A fit height of 0 with the ratio preserved lets the height follow the 180-pixel fit
		// width.
		mainLogoIV.setImage(logo);
		mainLogoIV.setPreserveRatio(true);
		mainLogoIV.setImage(logo);

		GridPane.setColumnIndex(mainLogoIV, UIConstants.countMainButtons + 1);
		GridPane.setMargin(mainLogoIV, new Insets(5,5,5,50));
		mainButtonGridPane.getChildren().add(mainLogoIV);

		GridPane.setHalignment(mainLogoIV, HPos.CENTER);
		GridPane.setValignment(mainLogoIV, VPos.CENTER);
		
		// Table with profiles
		cycleTable.setEditable(true);
		cycleTable.setPrefSize(280, 262);
		cycleTable.setPlaceholder(new Label(rb.getString("cycleTableEmpty")));

		TableColumn cycleIDCol = new TableColumn(rb.getString("tableHeader1"));
		cycleIDCol.setPrefWidth(90);
		// PropertyValueFactory resolves CycleNumber by reflection on Connector.CycleType. If that
		// accessor is renamed, the column is left empty instead of failing at compile time.
		cycleIDCol.setCellValueFactory(new PropertyValueFactory<Connector.CycleType, Integer>("CycleNumber"));

		TableColumn cycleDateCol = new TableColumn(rb.getString("tableHeader2"));
		cycleDateCol.setPrefWidth(190);
		// The date column shows the same CycleStartDateStr string that the charts parse with the
		// pattern dd/MM/yy.
		cycleDateCol.setCellValueFactory(new PropertyValueFactory<Connector.CycleType, String>("CycleStartDateStr"));

		cycleTable.getColumns().addAll(cycleIDCol, cycleDateCol);
		cycleTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		
		// Profiles
		ListView<Connector.CycleType> listView = new ListView<Connector.CycleType>();
		listView.setEditable(true);
		listView.setPrefSize(300, 300);
		
		// label on top
		Label labelProfiles = new Label(rb.getString("mainScreenStrings1"));
		labelProfiles.setId("MainScreenLabels");

		this.cbOnlyActive.setId("CheckBox");
		this.cbOnlyActive.setText(rb.getString("labelOnlyActiveCycles"));
		this.cbOnlyActive.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				// The flag is saved at once, so the filter survives a restart. start,
				// ImportFromAlmeMex and the backup restore apply the same filter when they fill
				// the table.
				AlmeMex.localDataStructure.showOnlyActive = cbOnlyActive.isSelected();
				
				// save Config locally
				GenericUtils.saveDataStructure(AlmeMex.userAlmeMexFullFileName, AlmeMex.localDataStructure);

				ObservableList<Connector.CycleType> cyclesObservableList = FXCollections.observableArrayList();

				// Before the first import there are no cycles, and the table keeps its current
				// items untouched.
				if(AlmeMex.localDataStructure.cycles != null)
				{
					if(AlmeMex.localDataStructure.showOnlyActive)
					{
						for(Connector.CycleType c : AlmeMex.localDataStructure.cycles)
						{
							// Only cycles whose CycleState is CYCLE_DATA_NOT_ACTIVE are hidden;
							// every other state stays visible.
							if(c.CycleState != Connector.CYCLE_DATA_NOT_ACTIVE)
								cyclesObservableList.add(c);
						}
					}
					else
						cyclesObservableList.addAll(AlmeMex.localDataStructure.cycles);

					cycleTable.getItems().clear();
					cycleTable.setItems(cyclesObservableList);
				}
			}
		});

		// buttons on the bottom
		Image imgImportProfiles = new Image(getClass().getResourceAsStream("/resource/ProfilImportieren73.png"));

		// The three buttons below the table share one style id and one layout: icon on top, with
		// wrapped, centred text.
		btImportProfiles.setId("SubMainButtons");
		btImportProfiles.setAlignment(Pos.BASELINE_LEFT);
		btImportProfiles.setGraphic(new ImageView(imgImportProfiles));
		btImportProfiles.setContentDisplay(ContentDisplay.TOP);
		btImportProfiles.setText(rb.getString("mainSubButtonText1"));
		btImportProfiles.setWrapText(true);
		btImportProfiles.setTextAlignment(TextAlignment.CENTER);

		Image imgProfileList = new Image(getClass().getResourceAsStream("/resource/IconProfilUebersicht.png"));

		btProfileList.setId("SubMainButtons");
		btProfileList.setAlignment(Pos.BASELINE_LEFT);
		btProfileList.setGraphic(new ImageView(imgProfileList));
		btProfileList.setContentDisplay(ContentDisplay.TOP);
		btProfileList.setText(rb.getString("mainSubButtonText2"));
		btProfileList.setWrapText(true);
		btProfileList.setTextAlignment(TextAlignment.CENTER);

		Image imgOpenProfile = new Image(getClass().getResourceAsStream("/resource/ProfilOeffnen73.png"));

		btOpenProfile.setId("SubMainButtons");
		btOpenProfile.setAlignment(Pos.BASELINE_LEFT);
		btOpenProfile.setGraphic(new ImageView(imgOpenProfile));
		btOpenProfile.setContentDisplay(ContentDisplay.TOP);
		btOpenProfile.setText(rb.getString("mainSubButtonText3"));
		btOpenProfile.setWrapText(true);
		btOpenProfile.setTextAlignment(TextAlignment.CENTER);

		// Label panel2
		Label labelVorschau = new Label(rb.getString("mainScreenStrings2"));
		labelVorschau.setId("MainScreenLabels");

		this.labelLastDataTransfer = new Label();
		this.labelLastDataTransfer.setId("MainScreenSmallLabels");
		this.labelLastDataTransfer.setText(rb.getString("mainScreenStrings3"));

		// panel
		contentPane.setId("ContentPane");

		// left label
		AnchorPane.setTopAnchor(labelProfiles, 20.0);
		AnchorPane.setLeftAnchor(labelProfiles, 30.0);
		contentPane.getChildren().add(0, labelProfiles);

		// right label
		AnchorPane.setTopAnchor(labelVorschau, 20.0);
		AnchorPane.setLeftAnchor(labelVorschau, 350.0);
		contentPane.getChildren().add(labelVorschau);

		// right label
		AnchorPane.setTopAnchor(labelLastDataTransfer, 420.0);
		// Anchored 420 from the top, under the preview box.
		AnchorPane.setLeftAnchor(labelLastDataTransfer, 350.0);
		contentPane.getChildren().add(labelLastDataTransfer);

		// left table with profiles
		AnchorPane.setTopAnchor(cycleTable, 50.0);
		AnchorPane.setLeftAnchor(cycleTable, 30.0);
		contentPane.getChildren().add(1, cycleTable);

		// checkbox
		AnchorPane.setTopAnchor(cbOnlyActive, 325.0);
		AnchorPane.setLeftAnchor(cbOnlyActive, 32.0);
		contentPane.getChildren().add(2, cbOnlyActive);

		// left buttons
		AnchorPane.setTopAnchor(btImportProfiles, 360.0);
		AnchorPane.setLeftAnchor(btImportProfiles, 25.0);
		contentPane.getChildren().add(3, btImportProfiles);

		AnchorPane.setTopAnchor(btProfileList, 360.0);
		AnchorPane.setLeftAnchor(btProfileList, 125.0);
		contentPane.getChildren().add(4, btProfileList);

		AnchorPane.setTopAnchor(btOpenProfile, 360.0);
		AnchorPane.setLeftAnchor(btOpenProfile, 232.0);
		contentPane.getChildren().add(5, btOpenProfile);

		// preview box
		Rectangle chartPreviewBackgroundRect = new Rectangle();
		chartPreviewBackgroundRect.setX(0.0f);
		chartPreviewBackgroundRect.setY(0.0f);
		chartPreviewBackgroundRect.setWidth(690);
		chartPreviewBackgroundRect.setHeight(366);
		chartPreviewBackgroundRect.setArcWidth(20.0f);
		chartPreviewBackgroundRect.setArcHeight(20.0f);
		chartPreviewBackgroundRect.setFill(Color.WHITE);

		// The white rounded box is 690 by 366, anchored 50 from the top and 10 from the right. The
		// preview pane added on selection sits inside it, 90 from the top and 20 from the right.
		AnchorPane.setTopAnchor(chartPreviewBackgroundRect, 50.0);
		AnchorPane.setRightAnchor(chartPreviewBackgroundRect, 10.0);
		contentPane.getChildren().add(chartPreviewBackgroundRect);
		
		// When the selection becomes empty, the stale preview is removed. Removing a node that is
		// not a child only returns false, so the try is just a guard.
		cycleTable.getSelectionModel().getSelectedCells().addListener(new ListChangeListener<TablePosition>()
		{
			@Override
			public void onChanged(ListChangeListener.Change<? extends TablePosition> change)
			{
				if (cycleTable.getSelectionModel().getSelectedIndex() == -1)
				{
					try { contentPane.getChildren().remove(chartPreviewPane); } catch (Exception ex) { }
				}
			}
		});

		// A single click rebuilds the preview for the selected row. The row is looked up again in
		// localDataStructure.cycles by CycleNumber, so the stored object is charted even when the
		// table holds a filtered list; if two cycles share a number, the later one wins.
		cycleTable.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				Connector.CycleType selectedCycle = (Connector.CycleType) cycleTable.getSelectionModel().getSelectedItem();
				
				// A click on empty table space leaves no selection and changes nothing, which is
				// why the double-click branch below can dereference the selection.
				if(selectedCycle == null)
					return;

				Connector.CycleType openCycle = null;

				for(Connector.CycleType c : localDataStructure.cycles)
				{
					if(c.CycleNumber == selectedCycle.CycleNumber)
						openCycle = c;
				}

				// The old preview is removed before the new one is added; otherwise previews would
				// pile up at the same anchor.
				try { contentPane.getChildren().remove(chartPreviewPane); } catch (Exception ex) { }

				if(openCycle != null)
				{
					// preview, no zoom
					chartPreviewPane = GenerateChartAnchorPane(true, false, 500, 250, openCycle, localDataStructure.almemexActiveCycle, localDataStructure.almemexMode);

					// Preview mode: 500 wide, no header offset, small text styles and an 80-pixel
					// label margin.
					AnchorPane.setTopAnchor(chartPreviewPane, 90.0);
					AnchorPane.setRightAnchor(chartPreviewPane, 20.0);
					contentPane.getChildren().add(chartPreviewPane);
									
					// Clicking the preview opens the zoom window for whatever row is selected at
					// that moment, again resolved by CycleNumber.
					chartPreviewPane.setOnMouseClicked(new EventHandler<MouseEvent>()
					{
						@Override
						public void handle(MouseEvent arg0)
						{
							if (cycleTable.getSelectionModel().getSelectedIndex() == -1)
								return;
							
							// display panel "one step further"
							try { chartBorderPane.getChildren().remove(chartPane); } catch (Exception ex) { };

							Connector.CycleType selectedCycle = (Connector.CycleType) cycleTable.getSelectionModel().getSelectedItem();

							Connector.CycleType openCycle = null;

							for(Connector.CycleType c : localDataStructure.cycles)
							{
								if(c.CycleNumber == selectedCycle.CycleNumber)
									openCycle = c;
							}
					
							// Zoom mode at width 855: chartHeight is 855 / 3.5625 = 240, which
							// gives 20-pixel temperature rows and 19-pixel day columns for a
							// 45-day cycle.
							if(openCycle != null)
							{
								// zoom Chart
								chartPane = GenerateChartAnchorPane(false, false, 855, 200, openCycle, localDataStructure.almemexActiveCycle, localDataStructure.almemexMode);
								chartBorderPane.setCenter(chartPane);

								// Display chart stage and pane
								chartStage.show();
								chartStage.centerOnScreen();
							}
						}  
					});
				}
	
				// A double click also opens the zoom window; the single-click part above has
				// already refreshed the preview.
				if (event.getClickCount() == 2)
				{
					// display panel "one step further"
					chartBorderPane.getChildren().remove(chartPane);

					Connector.CycleType selectedCycleList = (Connector.CycleType) cycleTable.getSelectionModel().getSelectedItem();

					Connector.CycleType openCycleList = null;

					for(Connector.CycleType c : localDataStructure.cycles)
					{
						if(c.CycleNumber == selectedCycleList.CycleNumber)
							openCycleList = c;
					}
					
					if(openCycleList != null)
					{
						// zoom Chart
						chartPane = GenerateChartAnchorPane(false, false, 855, 200, openCycleList, localDataStructure.almemexActiveCycle, localDataStructure.almemexMode);
						chartBorderPane.setCenter(chartPane);

						// Display chart stage and pane
						chartStage.show();
						chartStage.centerOnScreen();
					}
				}
			}
		});

		mainPane.setTop(mainButtonGridPane);
		mainPane.setCenter(contentPane);

		// Init panel
		sceneMain = new Scene(mainPane);
		sceneMain.getStylesheets().add("/css/almemex.css");
		sceneMain.setFill(null);
		
		// The chart and BMI windows are built once here, owned by primaryStage, and reused for
		// every zoom.
		CreateChartWindow(primaryStage);
		CreateBMIWindow(primaryStage);

		updateProgressStage = new Stage(StageStyle.UTILITY);
		updateProgressStage.setResizable(false);
		updateProgressStage.centerOnScreen();
		updateProgressStage.initModality(Modality.APPLICATION_MODAL);
		updateProgressStage.initOwner(softwareUpdateStage);
		
		updateProgressScene = new Scene(CreateUpdateProgressPane());
		updateProgressScene.getStylesheets().add("/css/almemex.css");
		updateProgressScene.setFill(Color.WHITE);
		
		updateProgressStage.setScene(updateProgressScene);
	
		// While updateRunning is true the close request is consumed, so the progress window cannot
		// be closed in the middle of flashing.
		updateProgressScene.getWindow().setOnCloseRequest(new EventHandler<WindowEvent>()
		{
		    @Override  
		    public void handle(WindowEvent ev)
		    {
		    	if(updateRunning == true)
		    		ev.consume();
		    }
		});
		
		
		// Application-modal, so no other window of the application can be used while the wizard is
		// open.
		firmwareUpdateStage = new Stage(StageStyle.UTILITY);
		firmwareUpdateStage.setResizable(false);
		firmwareUpdateStage.centerOnScreen();
		firmwareUpdateStage.initModality(Modality.APPLICATION_MODAL);
		firmwareUpdateStage.initOwner(softwareUpdateStage);
		
		// This first CreateFirmwareUpdatePane call also starts the one-second wizard scheduler.
		// CreateSoftwareUpdatePane below builds the pane again, replaces this scene and shuts that
		// scheduler down.
		firmwareUpdateScene = new Scene(CreateFirmwareUpdatePane());
		firmwareUpdateScene.getStylesheets().add("/css/almemex.css");
		firmwareUpdateScene.setFill(Color.WHITE);
		
		firmwareUpdateStage.setScene(firmwareUpdateScene);
		
		// CreateSoftwareUpdatePane, called below with this stage, also rebuilds the progress and
		// firmware scenes set up above and restarts the wizard scheduler. The download stage
		// created afterwards is owned by this window.
		softwareUpdateStage = new Stage(StageStyle.UTILITY);
		softwareUpdateStage.setResizable(false);
		softwareUpdateStage.centerOnScreen();
		softwareUpdateStage.initModality(Modality.WINDOW_MODAL);
		softwareUpdateStage.initOwner(primaryStage);
		
		// local software version is fixed here
		softwareUpdateScene = new Scene(CreateSoftwareUpdatePane(softwareUpdateStage, "1.4", remoteAlmeMexSoftwareVersion, localDataStructure.firmwareVersion[1], remoteAlmeMexFirmwareVersion));
		softwareUpdateScene.getStylesheets().add("/css/almemex.css");
		softwareUpdateScene.setFill(Color.WHITE);

		softwareUpdateStage.setScene(softwareUpdateScene);

		// check for updates again when the update window is closed
        softwareUpdateStage.setOnHidden(new EventHandler<WindowEvent>()
        {
            public void handle(WindowEvent windowEvent)
            {
				// Closing the update window re-reads the remote list, so the icon and state of
				// button 1 reflect what was installed meanwhile.
				CheckForUpdates();
            }
        });
		
		downloadStage = new Stage(StageStyle.UTILITY);
		downloadStage.setResizable(false);
		downloadStage.centerOnScreen();
		downloadStage.initModality(Modality.WINDOW_MODAL);
		downloadStage.initOwner(softwareUpdateStage);
		
		downloadScene = new Scene(CreateDownloadPane());
		downloadScene.getStylesheets().add("/css/almemex.css");
		downloadScene.setFill(Color.WHITE);
		
		downloadStage.setScene(downloadScene);
		downloadStage.setTitle(rb.getString("downloadMessageTitle"));
	
		// Every close request is consumed: the download notice is hidden only by DownloadRunnable
		// when the transfer ends.
		downloadScene.getWindow().setOnCloseRequest(new EventHandler<WindowEvent>()
		{
		    @Override  
		    public void handle(WindowEvent ev)
		    {
		    	 ev.consume();
		    }
		});

		// The delete, backup, personal data and system info stages follow the same pattern:
		// utility style, not resizable, window-modal over primaryStage, with a scene built once
		// here.
		dataDeleteStage = new Stage(StageStyle.UTILITY);
		dataDeleteStage.setResizable(false);
		dataDeleteStage.centerOnScreen();
		dataDeleteStage.initModality(Modality.WINDOW_MODAL);
		dataDeleteStage.initOwner(primaryStage);

		dataDeleteScene = new Scene(CreateDataDeletePane());
		dataDeleteScene.getStylesheets().add("/css/almemex.css");
			
		dataDeleteScene.setFill(Color.WHITE);

		dataDeleteStage.setScene(dataDeleteScene);

		dataBackupStage = new Stage(StageStyle.UTILITY);
		dataBackupStage.setResizable(false);
		dataBackupStage.centerOnScreen();
		dataBackupStage.initModality(Modality.WINDOW_MODAL);
		dataBackupStage.initOwner(primaryStage);

		dataBackupScene = new Scene(CreateDataBackupPane());
		dataBackupScene.getStylesheets().add("/css/almemex.css");
		dataBackupScene.setFill(Color.WHITE);

		dataBackupStage.setScene(dataBackupScene);

		personalDataStage = new Stage(StageStyle.UTILITY);
		personalDataStage.setResizable(false);
		personalDataStage.centerOnScreen();
		personalDataStage.initModality(Modality.WINDOW_MODAL);
		personalDataStage.initOwner(primaryStage);

		// The button 4 handler replaces this initial scene before every showing.
		personalDataScene = new Scene(CreatePersonalDataPane());
		personalDataScene.getStylesheets().add("/css/almemex.css");
			
		personalDataScene.setFill(Color.WHITE);

		personalDataStage.setScene(personalDataScene);
				
		systemInformationStage = new Stage(StageStyle.UTILITY);
		systemInformationStage.setResizable(false);
		systemInformationStage.centerOnScreen();
		systemInformationStage.initModality(Modality.WINDOW_MODAL);
		systemInformationStage.initOwner(primaryStage);

		systemInfoScene = new Scene(CreateSystemInfoPane());
		systemInfoScene.getStylesheets().add("/css/almemex.css");
		systemInfoScene.setFill(Color.WHITE);

		systemInformationStage.setScene(systemInfoScene);
				
		// Opens the zoom window for the selected row. Without a selection,
		// selectedCycle.CycleNumber throws and the empty catch ends the handler without opening
		// anything.
		btOpenProfile.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent e)
			{
				// display panel "one step further"
				try
				{
					chartBorderPane.getChildren().remove(chartPane);

					Connector.CycleType selectedCycle = (Connector.CycleType) cycleTable.getSelectionModel().getSelectedItem();

					Connector.CycleType openCycle = null;

					for(Connector.CycleType c : localDataStructure.cycles)
					{
						if(c.CycleNumber == selectedCycle.CycleNumber)
							openCycle = c;
					}
					
					if(openCycle != null)
					{
						// zoom Chart
						chartPane = GenerateChartAnchorPane(false, false, 855, 200, openCycle, localDataStructure.almemexActiveCycle, localDataStructure.almemexMode);
						chartBorderPane.setCenter(chartPane);

						// Display chart stage and pane
						chartStage.show();
						chartStage.centerOnScreen();
					}
				}
				catch(Exception ex) { }
			}
		});
		
		btImportProfiles.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent e)
			{
				ImportFromAlmeMex(primaryStage);
			}
		});
		
		// Exports the whole cycle list to a landscape A4 PDF with maxCyclesPerPage rows per page,
		// then opens the result with the desktop's default viewer.
		btProfileList.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent e)
			{
				// Save PDF File, init filechooser
				FileChooser fileChooser = new FileChooser();
				FileChooser.ExtensionFilter extentionFilter = new FileChooser.ExtensionFilter("PDF (*.pdf)", "*.pdf");
				fileChooser.getExtensionFilters().add(extentionFilter);
	
				String userDirectoryString = System.getProperty("user.home");
			
				// The dialog starts in the last save directory only while it still exists as a
				// directory, and otherwise in user.home.
				if(localDataStructure.lastSavePath != null && !localDataStructure.lastSavePath.equals(""))
				{
					File f = new File(localDataStructure.lastSavePath);
					
					if(f.exists() && f.isDirectory())
						userDirectoryString = localDataStructure.lastSavePath;
				}
				
				File userDirectory = new File(userDirectoryString);
				fileChooser.setInitialDirectory(userDirectory);
				fileChooser.setTitle(rb.getString("savePDFDialogProfileList"));

				DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
				Date now = new Date();
		
				String strDate = dateFormat.format(now);
				// The default name is the current date as yyMMdd followed by a localised suffix.
				fileChooser.setInitialFileName(strDate + rb.getString("initalFileNameProfilTable"));
	
				File chosenFile = fileChooser.showSaveDialog(chartStage);
		
				if(chosenFile != null)
				{
					// The directory is remembered and saved before the PDF is built, so it
					// persists even if the export fails.
					localDataStructure.lastSavePath = chosenFile.getParent();
	
					// save Config locally
					GenericUtils.saveDataStructure(AlmeMex.userAlmeMexFullFileName, AlmeMex.localDataStructure);
					
					PDDocument doc = null;
					PDImageXObject ximage = null; 
					PDImageXObject xAlmeMexImage = null; 

					try
					{
						doc = new PDDocument();

						// PDRectangle.A4 is portrait, about 595.28 by 841.89 points. Swapping the
						// sides gives pageHeight 595 and pageWidth 842 for the landscape layout,
						// and printWidth = 842 - 120 = 722 leaves room for the logo strip.
						int pageHeight = Math.round(PDRectangle.A4.getWidth());
						int pageWidth = Math.round(PDRectangle.A4.getHeight());

						int printHeight = pageHeight;
						int printWidth = pageWidth - 120;
						
						// Fill pane with all cycles with the format to be stored in the PDF
					    BorderPane tempPane = new BorderPane();
					    tempPane.setPrefWidth(printWidth);
					    tempPane.setPrefHeight(printHeight);
					    tempPane.setMaxWidth(printWidth);
					    tempPane.setMaxHeight(printHeight);
					    
					    // A throwaway scene carries the stylesheet, so the snapshot of tempPane
					    // renders with the same CSS ids as the screen.
					    Scene tempPrintScene = new Scene(tempPane);
					  	tempPrintScene.getStylesheets().add("/css/almemex.css");
					  	tempPrintScene.setFill(Color.WHITE);
					  	tempPane.setId("PrintPane");

					  	// Ceiling division: 60 cycles give 60 / 25 + 1 = 3 pages, 50 give exactly
					  	// 2, and 25 or fewer give 1. GenerateProfileTableAnchorPane computes the
					  	// same count, so the page array and the pane array line up.
					  	int numberOfPages = 1;
					  	
					  	// all cycles are not printed at the same time, calculate how many pages must be generated
						if(localDataStructure.cycles.length > maxCyclesPerPage)
						{
							if((localDataStructure.cycles.length % maxCyclesPerPage) > 0)
							{
								numberOfPages = (localDataStructure.cycles.length / maxCyclesPerPage) + 1;
							}
							else
							{
								numberOfPages = (localDataStructure.cycles.length / maxCyclesPerPage);
							}	
						}
					
				       	PDPage[] page = new PDPage[numberOfPages];
				       
				    	AnchorPane[] tempAnchorPane = GenerateProfileTableAnchorPane(printWidth, printHeight);
				    	
						// One PDF page per table pane. The Unicode font is loaded as a Type0 font
						// so that localised titles and user names can be drawn.
						for(int i = 0; i < numberOfPages; i++)
						{						
							// load the font for the PDF text
							PDFont font = PDType0Font.load(doc, getClass().getResourceAsStream("/resource/fonts/arialuni.ttf"));
							
							// generate AnchorPane and extract them to PDF with scaling
							tempAnchorPane[i].setPrefWidth(printWidth);
							tempAnchorPane[i].setPrefHeight(printHeight);
							tempAnchorPane[i].setMaxWidth(printWidth);
							tempAnchorPane[i].setMaxHeight(printHeight);
							
							// Each page swaps its table pane into the centre of the shared
							// tempPane before the snapshot.
							tempPane.setCenter(tempAnchorPane[i]);
				    		
							// Create A4 page rotated to landscape
				    		page[i] = new PDPage(PDRectangle.A4);
				    		// The page stays portrait and is only displayed turned by 90 degrees,
				    		// so drawing happens in portrait coordinates: the snapshot is rotated,
				    		// and the text is turned a quarter turn so it reads horizontally in
				    		// the viewer.
				    		page[i].setRotation(90);
					       	doc.addPage(page[i]);
	
					       	BufferedImage bufferedImage = ImageIO.read(getClass().getResourceAsStream("/resource/almemexTest.png"));
							// The logo strip is read and embedded again on every page; a quality
							// of 1.0 is the highest JPEG quality.
							PDImageXObject xLogoImage = JPEGFactory.createFromImage(doc, bufferedImage, 1.0f);				
							
							// snapshot renders the pane at its laid-out size, and SwingFXUtils
							// converts the result into an AWT image that PDFBox can embed.
							WritableImage snapshot = tempPane.snapshot(null, null);
					      
					       	bufferedImage = new BufferedImage(550, 400, BufferedImage.TYPE_INT_ARGB);
					        
					        BufferedImage bfImg = SwingFXUtils.fromFXImage(snapshot, bufferedImage);
					        BufferedImage awtImage = new BufferedImage(printWidth, printHeight, BufferedImage.TYPE_INT_RGB);
					    
					        final Graphics2D g = awtImage.createGraphics();
					        g.setRenderingHint (RenderingHints. KEY_RENDERING, RenderingHints. VALUE_RENDER_QUALITY );
					        g.setRenderingHint (RenderingHints. KEY_ANTIALIASING, RenderingHints. VALUE_ANTIALIAS_ON );
					        g.setRenderingHint (RenderingHints. KEY_COLOR_RENDERING, RenderingHints. VALUE_COLOR_RENDER_QUALITY);
					        g.drawImage(bfImg, 0, 0, printWidth, printHeight, null);
					        g.dispose();
							
					        // A 270-degree rotateImage turns the landscape snapshot so it stands
					        // upright on the rotated page.
					        ximage = JPEGFactory.createFromImage(doc, rotateImage(bfImg, 270), 1.0f);
	
							// Define a text content stream
							int marginTop = 20;
							int marginRight = 20;
	
							PDPageContentStream content = new PDPageContentStream(doc, page[i]);
							// The table image starts 100 points from the portrait left edge, which
							// the viewer shows as the top. That leaves the band above it for the
							// title and header lines.
							content.drawImage(ximage, 100.0f , 0.0f);
							// The logo fills a 60 by 173 box at (10, 10), which the rotated view
							// shows in the top-left corner.
							content.drawImage(xLogoImage, 10.0f , 10.0f, 60.0f, 173);
							content.beginText();
							// define sizes and font
							content.setFont(font, 14);
	
							// generate title text
							int fontSize = 12;
					    	content.setFont(font, fontSize);
					    	// getStringWidth returns 1/1000 text-space units, so dividing by 1000
					    	// and multiplying by the font size gives points. A string of 5000
					    	// units at 12 pt is 60 points wide, so centring starts it at 842 / 2 -
					    	// 30 = 391.
					    	float titleWidth = font.getStringWidth(rb.getString("profileListHeaderTitleString")) / 1000 * fontSize;
							float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;	
					    	// On the rotated page the first coordinate is the distance from the
					    	// edge the viewer shows at the top, and the second is the position
					    	// along the long edge.
					    	content.setTextRotation(Math.PI/2, marginTop + fontSize, pageWidth/2 - (titleWidth/2));
					    	content.drawString(rb.getString("profileListHeaderTitleString"));
					    		
					    	SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
					    	Date currentTime = new Date();
					    		
					    	fontSize = 10;
					    	int stringSpacer = 0;
					    	content.setFont(font, fontSize);
					    		
					    	// generate right text
					    	if(localDataStructure.printUserName == false)
					    	{
					    		// The name line is drawn only while printUserName is false. Every
					    		// printed header line moves the next one 15 points further down.
					    		titleWidth = font.getStringWidth(rb.getString("profileListHeaderStrings1") + " " + localDataStructure.userName) / 1000 * fontSize;
						    	// Right-aligned: the line starts at pageWidth minus its own width
						    	// minus marginRight, so it ends 20 points before the right edge.
						    	content.setTextRotation(Math.PI/2, marginTop + stringSpacer, pageWidth - titleWidth - marginRight);
						    	content.drawString(rb.getString("profileListHeaderStrings1") + " " + localDataStructure.userName);
						    	stringSpacer += 15;
					    	}
					    	
						    if(localDataStructure.printEmail == false)
						    {
						    	titleWidth = font.getStringWidth(rb.getString("profileListHeaderStrings2") + " " + localDataStructure.email) / 1000 * fontSize;
							    content.setTextRotation(Math.PI/2, marginTop + stringSpacer, pageWidth - titleWidth - marginRight);
							    content.drawString(rb.getString("profileListHeaderStrings2") + " " + localDataStructure.email);
							    stringSpacer += 15;
						    }
						    
						    // The export date and the serial number are always printed, whatever
						    // the two print flags say.
						    titleWidth = font.getStringWidth(rb.getString("profileListHeaderStrings3") + " " + formatter.format(currentTime)) / 1000 * fontSize;
						    content.setTextRotation(Math.PI/2, marginTop + stringSpacer, pageWidth - titleWidth - marginRight);
						    content.drawString(rb.getString("profileListHeaderStrings3") + " " + formatter.format(currentTime));
						    stringSpacer += 15;
						    
						    titleWidth = font.getStringWidth(rb.getString("profileListHeaderStrings4") + " " + localDataStructure.serialNumber) / 1000 * fontSize;
						    content.setTextRotation(Math.PI/2, marginTop + stringSpacer, pageWidth - titleWidth - marginRight);
						    content.drawString(rb.getString("profileListHeaderStrings4") + " " + localDataStructure.serialNumber);
							
							// Text mode is ended before the content stream of this page is closed;
							// each page gets its own stream.
							content.endText();
		
							content.close();
						}
	
						// ensure that if no .pdf is specified, it is appended to the filename
						if(!chosenFile.getName().contains("."))
							chosenFile = new File(chosenFile.getAbsolutePath() + ".pdf");
		
						// By this point a name without any dot has had .pdf appended. A name such
						// as report.v2 has a dot, so it keeps no .pdf suffix.
						String saveFileName = chosenFile.toString();
		
						doc.save(saveFileName);
						doc.close();

						Desktop dt;
	
						// Desktop.open hands the saved file to the system's default PDF
						// application. On a platform without Desktop support this throws, and the
						// empty catch hides it after the file has already been written.
						dt = Desktop.getDesktop();
						dt.open(new File(saveFileName));
					}
					catch(Exception ex)
					{
					}
				}
			}
		});

		primaryStage.initStyle(StageStyle.DECORATED);
		primaryStage.setScene(sceneMain);
		primaryStage.resizableProperty().set(false);
		primaryStage.setTitle("almemex");

		// Several icon sizes are added so that the platform can choose the best match for the
		// title bar and the task bar.
		for (int i = 0; i < UIConstants.appIconsImageFilenames.length; i++)
			primaryStage.getIcons().add(new Image(getClass().getResourceAsStream(UIConstants.appIconsImageFilenames[i])));

		// Closing the main window stops both schedulers and ends the JVM at once, the same steps
		// as stop.
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>()
		{
			@Override
			public void handle(WindowEvent event)
			{
				schedulerGUI.shutdownNow();
				schedulerFirmwareUpdate.shutdownNow();
				
				Platform.exit();
				System.exit(0);
			}
		});

		primaryStage.centerOnScreen();
		// The window is shown before the data file is read, so the table is filled while it is
		// already visible.
		primaryStage.show();
		
		
		// local directories and data file
		userHomeDir = System.getProperty("user.home");
		// All local data lives in an almemex folder inside the user's home directory.
		userAlmeMexDir = userHomeDir + File.separator + "almemex";
		userAlmeMexUpdateDir = userAlmeMexDir + File.separator + "update";
		
		// The debug switch redirects update downloads and unpacking to a fixed debug path.
		if(RTConstants.updateDebugFromLocalFile == true)
			userAlmeMexUpdateDir = RTConstants.updateDebugPath;
		
		userAlmeMexDefaultFirmwareDir = userAlmeMexDir + File.separator + "firmware";
		userAlmeMexFullFileName = userAlmeMexDir + File.separator + "data.almemex";
		
		// init files and dirs
		try
		{
			File almeMexDir = new File(userAlmeMexDir);
			
			// mkdir creates one level only, so the almemex folder must exist before its update
			// subfolder is created. user.home itself is not created here.
			if(!almeMexDir.exists())
				almeMexDir.mkdir();
			
            File almeMexUpdateDir = new File(userAlmeMexUpdateDir);
            
            if(!almeMexUpdateDir.exists())
            	almeMexUpdateDir.mkdir();

			File f = new File(userAlmeMexFullFileName);
			
			// Without a data file the session starts empty and localDataStructureInitialzed stays
			// false, which makes UpdateGUILogic keep the cycle table and the profile buttons
			// disabled.
			if(f.exists())
			{
				InputStream file = new FileInputStream(userAlmeMexFullFileName);    
				InputStream buffer = new BufferedInputStream(file);    
		 
				ObjectInput input = new ObjectInputStream(buffer);    
			
				// readObject replaces the whole static structure. An IOException or
				// ClassNotFoundException leaves the defaults in place, but the flag below is still
				// set because the catch only swallows the error. A null cycles array instead
				// throws past both catches into the outer catch and skips the flag.
				try
				{    
					// deserialize the local data structure
					localDataStructure = (LocalDataStructure)input.readObject();
					
					// get the contents of the struct, display the list
					if(localDataStructure.cycles.length > 0)
					{
						// Only reached with at least one stored cycle. An empty array leaves the
						// table empty and skips both the date label and the preview.
						ObservableList<Connector.CycleType> cyclesObservableList = FXCollections.observableArrayList();
						
						// adapt last data transfer date and time
						this.labelLastDataTransfer.setText(rb.getString("mainScreenStrings3") + localDataStructure.lastDataTransfer);

						// display all or only active cycles?
						if(localDataStructure.showOnlyActive)
						{
							for(Connector.CycleType c : localDataStructure.cycles)
							{
								if(c.CycleState != Connector.CYCLE_DATA_NOT_ACTIVE)
									cyclesObservableList.add(c);
							}
						}
						else
						{
							cyclesObservableList.addAll(localDataStructure.cycles);
						}

						cycleTable.getItems().clear();
						cycleTable.setItems(cyclesObservableList);

						if(cycleTable.getItems().size() > 0)
						{
							// The first visible row is selected and previewed at start-up, using
							// the same lookup and preview code as the table click handler.
							this.cycleTable.getSelectionModel().selectFirst();
							
							Connector.CycleType selectedCycle = (Connector.CycleType) this.cycleTable.getSelectionModel().getSelectedItem();
							Connector.CycleType openCycle = null;

							for(Connector.CycleType c : localDataStructure.cycles)
							{
								if(c.CycleNumber == selectedCycle.CycleNumber)
									openCycle = c;
							}
							
							try { contentPane.getChildren().remove(chartPreviewPane); } catch (Exception ex) { }

							if(openCycle != null)
							{
								// preview, no zoom
								chartPreviewPane = GenerateChartAnchorPane(true, false, 500, 250, openCycle, localDataStructure.almemexActiveCycle, localDataStructure.almemexMode);

								AnchorPane.setTopAnchor(chartPreviewPane, 90.0);
								AnchorPane.setRightAnchor(chartPreviewPane, 20.0);
								contentPane.getChildren().add(chartPreviewPane);
												
								chartPreviewPane.setOnMouseClicked(new EventHandler<MouseEvent>()
								{
									@Override
									public void handle(MouseEvent arg0)
									{
										if (cycleTable.getSelectionModel().getSelectedIndex() == -1)
											return;
										
										// display panel "one step further"
										try { chartBorderPane.getChildren().remove(chartPane); } catch (Exception ex) { };
	
										Connector.CycleType selectedCycle = (Connector.CycleType) cycleTable.getSelectionModel().getSelectedItem();
	
										Connector.CycleType openCycle = null;
	
										for(Connector.CycleType c : localDataStructure.cycles)
										{
											if(c.CycleNumber == selectedCycle.CycleNumber)
												openCycle = c;
										}
								
										if(openCycle != null)
										{
											// zoom Chart
											chartPane = GenerateChartAnchorPane(false, false, 855, 200, openCycle, localDataStructure.almemexActiveCycle, localDataStructure.almemexMode);
											chartBorderPane.setCenter(chartPane);
	
											// Display chart stage and pane
											chartStage.show();
											chartStage.centerOnScreen();
										}
									}  
								});
							}
						}
					}
				}
				catch(ClassNotFoundException | IOException ex)
				{    
				}
				finally
				{    
					input.close();    
				}
			
				localDataStructureInitialzed = true;
			}
			else
			{
				localDataStructureInitialzed = false;
			}
		}
		catch(Exception ex)
		{
		}

		// The connection flag is set before UpdateGUILogic, so the import button matches the
		// device state at once.
		if(Connector.AlmeMexConnected())
			almeMexConnected = true;
		else
			almeMexConnected = false;

		// update the GUI to the connection state
		UpdateGUILogic();
		
		// Check if a almemex is connected to the machine
		if(Connector.AlmeMexConnected())
		{
			// yes/no question dialog, 65536 is the "yes" answer
			int result = MessageBox.show(primaryStage, rb.getString("messageBoxAlmeMexFoundString"), rb.getString("messageBoxTitleAlmeMexFoundString"), 134414336);
			if(result == MessageBox.OK)
				ImportFromAlmeMex(primaryStage);
		}

		// Runs on the FX thread. The ten-second connect and read timeouts in readTextFileFromURL
		// limit how long the window can wait for the server.
		CheckForUpdates();

		// Initialize periodic check of the almemex connection state
		schedulerGUI = Executors.newScheduledThreadPool(1);
		
		// The poll runs every 5 seconds on a worker thread and hands UpdateGUILogic to the FX
		// thread.
		schedulerGUI.scheduleAtFixedRate(new Runnable()
		{
		  public void run()
		  {
				// Runs on the pool thread, where it only queries the device and stores the two
				// flags. The firmware wizard's own scheduler reads the same flags once a second.
				if(Connector.AlmeMexConnected())
					almeMexConnected = true;
				else
					almeMexConnected = false;

				if(Connector.AlmeMexFirmwareModeConnected())
					almeMexConnectedFirmwareMode = true;
				else
					almeMexConnectedFirmwareMode = false;

				Platform.runLater(new Runnable()
				{
					public void run()
					{
						// UpdateGUILogic touches nodes, so it is posted to the FX thread instead
						// of being called here.
						UpdateGUILogic();
					}
				});
		  }
		}, 5, 5, TimeUnit.SECONDS);
	
		
		// delete backup jar file if it still exists
		String backupDir = System.getProperty("user.dir") + File.separator + "backup.jar";
			
		// A leftover backup.jar in the working directory is removed on every start.
		File backupFile = new File(backupDir);
			
		if(backupFile.exists())
			backupFile.delete();
	}


    /**
     * Downloads content.txt and scans its '#'-separated lines. A Firmware line reads
     * Firmware#type#version#file#minClient#language and a Software line reads Software#WIN or
     * MAC#version#file. The scan sets the update flags, the remote fields and the state of button
     * 1 and both update buttons. The returned count adds 1 for firmware and 2 for software, so 3
     * means both.
     */
    private boolean CheckForUpdates() {

        int updatesAvailable = 0;

        // An unreachable server yields an empty list, so the loop is skipped and the flags keep
        // their previous values.
        List<String> content = readTextFileFromURL("http://www.vendor.example/downloads/Income/Updates/almemexNG/content.txt");
        for (String line : content) {

            // A line without '#' splits into a single element, so params[0] always exists. Missing
            // later columns throw inside the try blocks below.
            String[] params = line.split("#");

            if (params[0].equals("Firmware")) {

                // Once a newer matching Firmware line has been found, further Firmware lines are
                // skipped. The flag stays true across calls until a successful flash clears it.
                if (newFirmwareVersionAvailable == false) {

                    try {

                        // A line with only five columns gets the default variant "00".
                        try {
                            remoteAlmeMexLanguageVariant = params[5];
                        } catch (Exception ex) {
                            remoteAlmeMexLanguageVariant = "00";
                        }
                        
                        
                        // The remote fields are assigned before the match test below. After the
                        // scan they therefore hold the last Firmware line read, unless a newer
                        // matching line stopped the scan.
                        remoteAlmeMexFirmwareSoftwareVersionNeeded = params[4];
                        remoteAlmeMexFirmwareFilename = params[3];
                        remoteAlmeMexFirmwareVersion = params[2];
                        remoteAlmeMexFirmwareType = params[1];

                        String deviceType = "UNKOWN";
                        // Character 6 of the serial picks the model: "0" means A1, "5" means A2,
                        // and any other digit leaves UNKOWN.
                        String deviceModel = localDataStructure.serialNumber.substring(6, 7);
                        if (deviceModel.equalsIgnoreCase("0")) {
                            deviceType = "A1";
                        }
                        if (deviceModel.equalsIgnoreCase("5")) {
                            deviceType = "A2";
                        }

                        // A typed line matches when its type equals the stored firmware type or
                        // the derived model, and then only if its language column also equals
                        // characters 4 to 5 of the serial. Example: serial ABCD015XYZ gives
                        // language 01 and model A2, so a line typed A2 with language 01 matches,
                        // while one with 02 does not.
                        boolean remoteFirmwareFound = false;
                        remoteFirmwareFound |= remoteAlmeMexFirmwareType.equalsIgnoreCase(localDataStructure.firmwareVersion[0]);
                        remoteFirmwareFound |= remoteAlmeMexFirmwareType.equalsIgnoreCase(deviceType);
                        
                        String serialLanguageSubstring = localDataStructure.serialNumber.substring(4, 6);
                        remoteFirmwareFound &=  remoteAlmeMexLanguageVariant.equalsIgnoreCase(serialLanguageSubstring);
                        
                        // A type of ALL matches every device and skips the language test, because
                        // the language only narrows remoteFirmwareFound.
                        if (remoteAlmeMexFirmwareType.equals("ALL") | remoteFirmwareFound) {

                            double valueRemote = 0;
                            double valueLocal = 0;
                            double clientVersionNeeded = 0;
                            // The client's own version is the literal 1.4, the same value used in
                            // start and in the system info pane.
                            double localVersion = Double.parseDouble("1.4");

                            valueRemote = Double.parseDouble(remoteAlmeMexFirmwareVersion);
                            valueLocal = Double.parseDouble(localDataStructure.firmwareVersion[1]);
                            clientVersionNeeded = Double.parseDouble(remoteAlmeMexFirmwareSoftwareVersionNeeded);

                            // Versions compare as decimals: 2.1 beats 2.0, and an equal value is
                            // not an update. Because of parseDouble, 1.10 reads as 1.1 and ranks
                            // below 1.9.
                            if (valueRemote > valueLocal) {
                                updatesAvailable++;
                                newFirmwareVersionAvailable = true;
                            } else {
                                newFirmwareVersionAvailable = false;
                            }

                            // Example: a minimum of 1.3 is met by 1.4. clientVersionMatch is never
                            // set back to false afterwards.
                            if (localVersion >= clientVersionNeeded) {
                                clientVersionMatch = true;
                            }

                        }

                    } catch (Exception exception) {
                        newFirmwareVersionAvailable = false;
                    }

                }

            }

            if (params[0].equals("Software")) {

                try {

                    // Only lines for the current platform are read, and when there are several
                    // such lines the last one decides the flag.
                    if (isMac() != true) {

                        if (params[1].equals("WIN")) {

                            remoteAlmeMexSoftwareFilename = params[3];
                            remoteAlmeMexSoftwareVersion = params[2];

                            double valueRemote = 0;
                            double valueLocal = 0;

                            valueRemote = Double.parseDouble(remoteAlmeMexSoftwareVersion);
                            valueLocal = Double.parseDouble("1.4");

                            if (valueRemote > valueLocal) {
                                updatesAvailable += 2;
                                newSoftwareVersionAvailable = true;
                            } else {
                                newSoftwareVersionAvailable = false;
                            }

                        }
                    }

                    if (isMac() == true) {

                        if (params[1].equals("MAC")) {

                            remoteAlmeMexSoftwareFilename = params[3];
                            remoteAlmeMexSoftwareVersion = params[2];

                            double valueRemote = 0;
                            double valueLocal = 0;

                            valueRemote = Double.parseDouble(remoteAlmeMexSoftwareVersion);
                            valueLocal = Double.parseDouble("1.4");

                            if (valueRemote > valueLocal) {
                                updatesAvailable += 2;
                                newSoftwareVersionAvailable = true;
                            } else {
                                newSoftwareVersionAvailable = false;
                            }

                        }
                    }

                } catch (Exception exception) {
                    newSoftwareVersionAvailable = false;
                }

            }

        }

        // Set Button based on result....
        if ((newFirmwareVersionAvailable == true && newFirmwareInstalled == false) | newSoftwareVersionAvailable == true) {
            // Button 1 gets the alternate icon and is enabled when a firmware update is pending
            // and not yet installed in this session, or when a software update is pending.
            // Otherwise it gets its normal icon and is disabled, so the update window cannot be
            // opened.
            mainButton[1].setGraphic(new ImageView(mainButtonImages[7]));
            mainButton[1].setDisable(false);
        } else {
            mainButton[1].setGraphic(new ImageView(mainButtonImages[1]));
            mainButton[1].setDisable(true);
        }
        // Each update button is enabled only for its own kind of update. The firmware button stays
        // disabled after a flash in this session.
        updateFirmwareButton.setDisable(!newFirmwareVersionAvailable || newFirmwareInstalled);
        updateClientButton.setDisable(!newSoftwareVersionAvailable);
        return updatesAvailable != 0;
    }


    /**
     * Clears the remote version string and returns the flag that CheckForUpdates set last; it does
     * not contact the server.
     */
    private boolean CheckForSoftwareUpdate() {

        // Dummy clearance
        remoteAlmeMexSoftwareVersion = "N/A";

        // still disabled
        return newSoftwareVersionAvailable;
    }


    /**
     * Reports a firmware update purely from whether firmware.zip exists in the update directory,
     * and clears the remote version when it does not.
     */
    private boolean CheckForFirmwareUpdate() {

        File AlmeMexUpdateFile = new File(userAlmeMexUpdateDir + File.separator + "firmware.zip");
        if (AlmeMexUpdateFile.exists()) {
            newFirmwareVersionAvailable = true;
        } else {
            newFirmwareVersionAvailable = false;
            remoteAlmeMexFirmwareVersion = "N/A";
        }

        return newFirmwareVersionAvailable;

    }


    /**
     * Called on the FX thread after a successful download. With a device attached in either mode
     * the flashing window opens directly; otherwise the wizard is reset to step 0 and shown
     * modally, so the user can put the device into firmware mode.
     */
    static void NextDownloadStep() {

        // The non-short-circuit | queries both connection modes on every call.
        if (Connector.AlmeMexConnected() | Connector.AlmeMexFirmwareModeConnected()) {
            updateProgressStage.show();
        } else {
            installStepCounter = 0;
            firmwareUpdateStage.showAndWait();
        }
    }


    /**
     * Streams address into localFileName through a 1 KB buffer, with connect and read timeouts of
     * ten seconds each, and returns false on any exception.
     */
    public static boolean download(String address, String localFileName) {
        URL url = null;
        OutputStream out = null;
        URLConnection conn = null;
        InputStream in = null;

        try {

            url = new URL(address);
            out = new BufferedOutputStream(new FileOutputStream(localFileName));
            conn = url.openConnection();

            // Set ten seconds as timeout
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);

            in = conn.getInputStream();
            byte[] buffer = new byte[1024];
            long numWritten = 0;
            int numRead;

            while ((numRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, numRead);
                numWritten += numRead;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        } finally {
            // Both streams are closed in finally whatever happened. An error while closing is
            // ignored, and the result decided earlier stands.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
            }
        }

        return true;

    }


    /**
     * Connects and logs in with the given credentials, prints every name in the server's working
     * directory to standard output, and always disconnects in finally. IO errors are only printed.
     */
    private void GetFTPDirectory(String server, String userName, String password) {
        FTPClient client = new FTPClient();

        try {
            client.connect(server);
            client.login(userName, password);

            for (String name : client.listNames()) {
                System.out.println("Name = " + name);
            }

            for (FTPFile ftpFile : client.listFiles()) {
                ftpFile.getType();
            }
            client.logout();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                client.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Reads exactly the advertised Content-Length into memory before writing anything. A body
     * shorter than that raises an IOException that the catch below absorbs, so no file is written
     * and the caller sees no error.
     */
    private void downloadFile(URL url, String saveFile) throws IOException {
        URLConnection uc = url.openConnection();
        int len = uc.getContentLength();
        InputStream is = new BufferedInputStream(uc.getInputStream());
        try {
            byte[] data = new byte[len];
            int offset = 0;
            while (offset < len) {
                int read = is.read(data, offset, data.length - offset);
                if (read < 0)
                    break;
                offset += read;
            }
            if (offset < len) {
                throw new IOException(String.format(
                        "Read %d bytes; expected %d", offset, len));
            }
            FileOutputStream fos = new FileOutputStream(saveFile);
            fos.write(data);
            fos.close();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            // The input stream is closed in finally; the output stream is closed only on the
            // success path.
            is.close();
        }
    }


    /**
     * Returns the lines read before any failure: a connection error yields an empty list, and an
     * error midway yields a partial one. Both timeouts are ten seconds.
     */
    private List<String> readTextFileFromURL(String urlString) {

        List<String> lines = new ArrayList<String>();

        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String readIn;
            while ((readIn = in.readLine()) != null) {
                lines.add(readIn);
            }
            in.close();
        } catch (MalformedURLException ex) {

        } catch (IOException ex) {

        }

        return lines;

    }


    /**
     * Recomputes which controls are enabled from localDataStructureInitialzed, the stored data and
     * almeMexConnected. It runs at start, every five seconds from the scheduler, and after import,
     * restore and delete.
     */
    private void UpdateGUILogic() {

        // Disble buttons if there is no local data
        try {
            // The non-short-circuit | evaluates bmiEntries.size() even when bmiData is null. The
            // resulting NullPointerException lands in the catch, which disables the button just
            // the same.
            if (localDataStructureInitialzed == false | localDataStructure.bmiData == null | localDataStructure.bmiData.bmiEntries.size() <= 0) {
                mainButton[0].setDisable(true);
            } else {
                mainButton[0].setDisable(false);
            }
        } catch (Exception ex) {
            mainButton[0].setDisable(true);
        }                         
        
        // UpdateGUILogic only ever enables the delete and personal data buttons, never disables
        // them.
        if (localDataStructureInitialzed) {
            mainButton[3].setDisable(false);
            mainButton[4].setDisable(false);
        }

        // Set Checkboxe based on data
        cbOnlyActive.setSelected(localDataStructure.showOnlyActive);
        // The checkbox is re-applied from the stored flag on every tick. Backup, help and system
        // info stay available even without data or a device.
        mainButton[2].setDisable(false);
        mainButton[5].setDisable(false);
        mainButton[6].setDisable(false);

        // Cycle table and profile controls
        try {
            // The table, the two profile buttons and the preview need an initialised structure
            // with at least one stored cycle.
            if (localDataStructureInitialzed && localDataStructure.cycles != null && localDataStructure.cycles.length > 0) {
                cycleTable.setDisable(false);
                btProfileList.setDisable(false);
                btOpenProfile.setDisable(false);
                chartPreviewPane.setDisable(false);
            } else {
                cycleTable.setDisable(true);
                btProfileList.setDisable(true);
                btOpenProfile.setDisable(true);
                chartPreviewPane.setDisable(true);
            }
        } catch (Exception ex) {
            cycleTable.setDisable(true);
            btProfileList.setDisable(true);
            btOpenProfile.setDisable(true);
            chartPreviewPane.setDisable(true);
        }               

        // Import requires a device connected in normal mode.
        if (almeMexConnected) {
            btImportProfiles.setDisable(false);
        } else {
            btImportProfiles.setDisable(true);
        }

    }


    /**
     * Does nothing unless a device is connected. It reads the device's global data, resolves the
     * serial number, merges the device cycles into the stored ones and refreshes the table and
     * label. It then copies mode, current cycle, BMI data, raw bytes and firmware version, and
     * saves the whole structure.
     */
    private void ImportFromAlmeMex(Stage displayStage) {

        if (Connector.AlmeMexConnected()) {

            Connector.AlmeMexGlobalData syncAlmeMexData = new Connector.AlmeMexGlobalData();

            byte[] data = Connector.GetAlmeMexGlobalData();

            // An empty or null read skips all processing, but the flag below is still set and the
            // GUI refreshed.
            if (data != null && data.length > 0) {

                syncAlmeMexData.ProcessData(data);

                // First import: the device serial is adopted without asking.
                if (localDataStructure.serialNumber == null || localDataStructure.serialNumber.equals("N/A")) {

                    localDataStructure.serialNumber = Connector.GetAlmeMexSerialNumber();

                } else {
                    String ctSerial = Connector.GetAlmeMexSerialNumber();
                    // A different device: the user is asked whether to replace the stored data. On
                    // yes, cycles and BMI data are dropped and the new serial adopted. On no, the
                    // stored serial stays and the device cycles are still merged into the old
                    // list.
                    if (localDataStructure.serialNumber.equals(ctSerial) == false) {
                        // Ask whether the data of the previously used device should be replaced
                        int result = MessageBox.show(displayStage, rb.getString("messageBoxNewAlmeMexFoundString"), rb.getString("messageBoxTitleNewAlmeMexFoundString"), 34340864);
                        if (result == MessageBox.YES) {
                            localDataStructure.cycles = null;
                            localDataStructure.bmiData = null;
                            localDataStructure.serialNumber = ctSerial;
                        }
                    } else {
                        localDataStructure.serialNumber = Connector.GetAlmeMexSerialNumber();
                    }
                }

                // With no stored cycles, the device's own cycle array is passed as the base, so
                // the merge starts from the device data alone.
                if (localDataStructure.cycles != null) {

                    localDataStructure.cycles = Connector.GetAndMergeCyclesFromGlobalData(syncAlmeMexData, localDataStructure.cycles);

                } else {

                    localDataStructure.cycles = Connector.GetAndMergeCyclesFromGlobalData(syncAlmeMexData, syncAlmeMexData.cycle);

                }

                // Same active-only filter as the checkbox handler.
                ObservableList<Connector.CycleType> cyclesObservableList = FXCollections.observableArrayList();
                if (localDataStructure.showOnlyActive) {
                    for (Connector.CycleType cycle : localDataStructure.cycles) {
                        if (cycle.CycleState != Connector.CYCLE_DATA_NOT_ACTIVE) {
                            cyclesObservableList.add(cycle);
                        }
                    }
                } else {
                    cyclesObservableList.addAll(localDataStructure.cycles);
                }

                cycleTable.getItems().clear();
                cycleTable.setItems(cyclesObservableList);
                
                // Stored and shown as dd.MM.yyyy; the label text is the mainScreenStrings3 prefix
                // followed by the date.
                String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

                localDataStructure.lastDataTransfer = date;
                labelLastDataTransfer.setText(rb.getString("mainScreenStrings3")+ date);

                localDataStructure.almemexActiveCycle = syncAlmeMexData.almeMexDeviceData.current_cycle;
                localDataStructure.almemexMode = syncAlmeMexData.almeMexDeviceData.almemex_mode;
                localDataStructure.bmiData = syncAlmeMexData.bmiDATA;

                localDataStructure.rawData = data;
                // The firmware version is read again on every import, so CheckForUpdates compares
                // against the latest value from the device.
                localDataStructure.firmwareVersion = Connector.GetAlmeMexSoftwareVersion();

                GenericUtils.saveDataStructure(userAlmeMexFullFileName, localDataStructure);

            }

            localDataStructureInitialzed = true;
            UpdateGUILogic();

        }

    }

        
    /**
     * Builds the zoom window once: a utility stage modal over owner, a PDF button at the bottom, a
     * three-column header with logo and title, and chartPane in the centre, which the table and
     * preview handlers replace.
     */
    private void CreateChartWindow(Stage owner) {
        
        chartStage = new Stage(StageStyle.UTILITY);
        chartStage.setResizable(false);
        chartStage.initModality(Modality.WINDOW_MODAL);
        chartStage.initOwner(owner);
        
        sceneChart = new Scene(chartBorderPane);
        sceneChart.getStylesheets().add("/css/almemex.css");
        sceneChart.setFill(Color.TRANSPARENT);
        
        Image pdfButtonImage = new Image(this.getClass().getResourceAsStream("/resource/IconPdf.png"));
        Button pdfButton = new Button("",new ImageView(pdfButtonImage));
        pdfButton.setId("PDFButtons");
        pdfButton.setContentDisplay(ContentDisplay.TOP);
        pdfButton.setText(rb.getString("buttonGeneratePDFString"));
        pdfButton.setTextAlignment(TextAlignment.CENTER);
        pdfButton.setPrefWidth(pdfButtonImage.getWidth()+20);
        
        // Exports the cycle of the current table selection to a landscape A4 PDF with the chart
        // image, logo, title and header lines. Without a selection GenerateChartAnchorPane throws,
        // and the empty catch ends the export after the directory has been saved.
        pdfButton.setOnAction(new EventHandler<ActionEvent>() {
            
            @Override
            public void handle(ActionEvent e) {                       
                float inch = 72;
                FileChooser fileChooser = new FileChooser();
 
                //Set extension filter
                FileChooser.ExtensionFilter extentionFilter = new FileChooser.ExtensionFilter("PDF (*.pdf)", "*.pdf");
                fileChooser.getExtensionFilters().add(extentionFilter);
                
                //Set to user directory or go to default if cannot access
                String userDirectoryString = System.getProperty("user.home");
                
                if((localDataStructure.lastSavePath != null) && !(localDataStructure.lastSavePath.equals(""))) {
                    File f = new File(localDataStructure.lastSavePath);
                    if(f.exists() && f.isDirectory()) {
                        userDirectoryString = localDataStructure.lastSavePath;
                    }
                }
                
                File userDirectory = new File(userDirectoryString);
                fileChooser.setInitialDirectory(userDirectory);
                fileChooser.setTitle(rb.getString("savePDFDialogCycle"));
                
                DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
                Date now = new Date();
                String strDate = dateFormat.format(now);
                fileChooser.setInitialFileName(strDate+rb.getString("initalFileNameProfil"));
                
                //Show save file dialog
                File chosenFile = fileChooser.showSaveDialog(chartStage);
                
                if (chosenFile != null) {
                    // The chosen directory is saved before the PDF is built.
                    localDataStructure.lastSavePath = chosenFile.getParent();
                    GenericUtils.saveDataStructure(userAlmeMexFullFileName,localDataStructure);
                    
                    PDDocument doc = null;
                    PDPage page = null;
                    PDImageXObject xAlmeMexImage = null;
                    PDImageXObject xUebeLogoImage = null;
                    PDImageXObject xChartImage = null;
                    try {
                        doc = new PDDocument();
                        page = new PDPage(PDRectangle.A4);
                        page.setRotation(90);

                        int pageHeight = Math.round(PDRectangle.A4.getWidth());
                        int pageWidth = Math.round(PDRectangle.A4.getHeight());
                        
                        int printHeight = pageHeight;
                        // printWidth is 842 - 150 = 692 here, 30 less than in the list and BMI
                        // exports, and chartHeight becomes 692 / 3.5625, about 194.2.
                        int printWidth = pageWidth - 150;
                        
                        doc.addPage(page);

                        PDFont font = PDType0Font.load(doc,this.getClass().getResourceAsStream("/resource/fonts/arialuni.ttf"));
						
                        BufferedImage bufferedImage =ImageIO.read(this.getClass().getResourceAsStream("/resource/almemexTest.png"));
                        PDImageXObject xLogoImage = JPEGFactory.createFromImage(doc, bufferedImage);
                        
                        // Temporäre BorderPane mit einem AnchorPane zum Drucken
                        BorderPane tempPane = new BorderPane();
                        tempPane.setPrefWidth(printWidth);
                        tempPane.setPrefHeight(printHeight);
                        tempPane.setMaxWidth(printWidth);;
                        tempPane.setMaxHeight(printHeight);
                        
                        Scene tempPrintScene = new Scene(tempPane);
                        tempPrintScene.getStylesheets().add("/css/almemex.css");
                        tempPrintScene.setFill(Color.WHITE);
                        tempPane.setId("PrintPane");
                        // The cycle comes straight from the table selection, without the
                        // CycleNumber lookup that the zoom handlers use.
                        Connector.CycleType selectedCycle = (Connector.CycleType) cycleTable.getSelectionModel().getSelectedItem();
                        AnchorPane  tempAnchorPane = new AnchorPane();
                        // Print mode: thinner grid, stronger day marker, and smaller label styles
                        // for 60-day cycles.
                        tempAnchorPane=GenerateChartAnchorPane(false, true,printWidth, printHeight, selectedCycle, localDataStructure.almemexActiveCycle, localDataStructure.almemexMode);
                        tempAnchorPane.setPrefWidth(printWidth);
                        tempAnchorPane.setPrefHeight(printHeight);
                        tempAnchorPane.setMaxWidth(printWidth);;
                        tempAnchorPane.setMaxHeight(printHeight);
                        tempPane.setCenter(tempAnchorPane);
                        
                        // Generiere Screenshot und speichere ihn dann in ein graphics2d image
                        WritableImage snapshot = tempPane.snapshot(null, null);
                        bufferedImage = new BufferedImage(550, 400, BufferedImage.TYPE_INT_ARGB);
                        BufferedImage bfImg = SwingFXUtils.fromFXImage(snapshot, bufferedImage);
                        
                        BufferedImage awtImage = new BufferedImage(printWidth, printHeight, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = awtImage.createGraphics();
                        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                        g.drawImage(bfImg,0,0,printWidth*2, printHeight*2, null);
                        g.dispose();

                        
                        // Rotated by 270 degrees to stand upright on the rotated page, then drawn
                        // 100 points in from the portrait left edge.
                        xChartImage = JPEGFactory.createFromImage(doc, rotateImage(bfImg,270),1f);
                        
                        int marginTop = 20;
                        int marginRight = 20;

                        PDPageContentStream content = new PDPageContentStream(doc, page);
                        content.drawImage(xChartImage, 100, 0);
                        // The same logo box as in the other exports: 60 by 173 at (10, 10).
                        content.drawXObject(xLogoImage, 10, 10, 60, 173);

                        int fontSize = 12;
                        content.beginText();
                        content.setFont(font, fontSize);
                        content.setFont(font, fontSize);
                        float titleWidth = font.getStringWidth(rb.getString("chartHeaderTitleString")) / 1000 * fontSize;
                        float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;

                        // The title is centred along the long edge, as in the profile list export;
                        // its width in points is getStringWidth / 1000 * fontSize.
                        content.setTextRotation(Math.PI / 2, marginTop + fontSize, pageWidth / 2 - titleWidth / 2);
                        content.drawString(rb.getString("chartHeaderTitleString"));
						
						SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
                        Date currentTime = new Date();
                        fontSize = 10;                        
                        int stringSpacer = 0;
                        content.setFont(font, fontSize);
                        
                        // The flags are inverted here too: the name and email lines print only
                        // while their print flags are false. Each printed line moves the next one
                        // 15 points down.
                        if((localDataStructure.printUserName == false)) {
                            titleWidth = font.getStringWidth(rb.getString("chartHeaderStrings1") + " " + localDataStructure.userName  ) / 1000 * fontSize;
                            content.setTextRotation(Math.PI / 2, marginTop+stringSpacer, pageWidth-titleWidth - marginRight);
                            content.drawString(rb.getString("chartHeaderStrings1") + " " + localDataStructure.userName  );
                            stringSpacer +=15;
                        }
                        
                        if((localDataStructure.printEmail  == false)) {
                            titleWidth = font.getStringWidth(rb.getString("chartHeaderStrings2") + " " + localDataStructure.email ) / 1000 * fontSize;
                            content.setTextRotation(Math.PI / 2, marginTop+stringSpacer, pageWidth-titleWidth - marginRight);
                            content.drawString(rb.getString("chartHeaderStrings2") + " " + localDataStructure.email );
                            stringSpacer +=15;
                        }
						
						titleWidth = font.getStringWidth(rb.getString("chartHeaderStrings3") + " " + formatter.format(currentTime) ) / 1000 * fontSize;
						content.setTextRotation(Math.PI / 2, marginTop+stringSpacer, pageWidth-titleWidth - marginRight);
						content.drawString(rb.getString("chartHeaderStrings3") + " " + formatter.format(currentTime)  );
                        stringSpacer +=15;
                        
						// The cycle length line uses selectedCycle.Length as stored, not the
						// padded length that the chart uses for colouring.
						titleWidth = font.getStringWidth(rb.getString("chartHeaderStrings4") + " " + String.valueOf(selectedCycle.Length) ) / 1000 * fontSize;
						content.setTextRotation(Math.PI / 2, marginTop+stringSpacer, pageWidth-titleWidth - marginRight);
						content.drawString(rb.getString("chartHeaderStrings4") + " " + String.valueOf(selectedCycle.Length)  );
                        stringSpacer +=15;
                        
						titleWidth = font.getStringWidth(rb.getString("chartHeaderStrings5") + " " + localDataStructure.serialNumber ) / 1000 * fontSize;
						content.setTextRotation(Math.PI / 2, marginTop+stringSpacer, pageWidth-titleWidth - marginRight);
						content.drawString(rb.getString("chartHeaderStrings5") + " " + localDataStructure.serialNumber  );

                        
                        content.endText();
                        content.close();
                                                
                        // Same extension rule as in the profile list: .pdf is added only when the
                        // name contains no dot.
                        if (!chosenFile.getName().contains(".")) {
                            chosenFile = new File(chosenFile.getAbsolutePath() + ".pdf");
                        }
                        String saveFileName = chosenFile.toString();
                        doc.save(saveFileName);
                        doc.close();
                        Desktop dt = Desktop.getDesktop();
                        dt.open(new File(saveFileName));
                        
                    } catch (Exception ex) {
                    }
                }

            }
            
            });

        
        // Bottom Chart Scene Box Style
        chartSceneBottomBox.setPadding(new Insets(10,10,10,10));     
        chartSceneBottomBox.setSpacing(0);
        // pdfButton has not been laid out yet, so getHeight and getWidth return 0, and these lines
        // set a preferred height of 10 and widths of 70.
        chartSceneBottomBox.setPrefHeight(pdfButton.getHeight()+10);
        chartSceneBottomBox.setPrefWidth(pdfButton.getWidth()+70);
        chartSceneBottomBox.setMinWidth(pdfButton.getWidth()+70);
        chartSceneBottomBox.setAlignment(Pos.CENTER_LEFT);
        chartSceneBottomBox.getChildren().add(pdfButton);

       
        // Gridpane mit Symbol und Titel
        ImageView headerLogoIV = new ImageView();
        // The second setFitWidth(0) overrides the first, so the logo keeps its natural width with
        // its ratio preserved.
        headerLogoIV.setFitWidth(341.3333333333333);
        headerLogoIV.setFitWidth(0);
        headerLogoIV.setFitHeight(0);
        headerLogoIV.setImage(chartHeaderLogo);
        headerLogoIV.setPreserveRatio(true);
        headerLogoIV.setX(0);
        headerLogoIV.setY(0);
        
        
        Text headerText = new Text();
        headerText.setText(rb.getString("chartHeaderTitleString"));
        headerText.setId("MainScreenLabels");
        headerText.setX(0);
        headerText.setY(0);
        

        // Three equal columns of 1024 / 3 = 341.33: the logo goes in the first, the title is
        // centred in the second, and the third stays empty.
        chartSceneGridPane.prefWidth(1024.0);
        chartSceneGridPane.prefHeight(700.0);
        chartSceneGridPane.setMaxSize(1024.0, 700.0);
        chartSceneGridPane.getRowConstraints().add(new RowConstraints(50.0));
        chartSceneGridPane.getColumnConstraints().add(new ColumnConstraints(341.3333333333333));
        chartSceneGridPane.getColumnConstraints().add(new ColumnConstraints(341.3333333333333));
        chartSceneGridPane.getColumnConstraints().add(new ColumnConstraints(341.3333333333333));
        
        GridPane.setColumnIndex(headerLogoIV,0);
        GridPane.setColumnIndex(headerText, 1);
        
        chartSceneGridPane.getChildren().addAll(headerLogoIV,headerText);
        GridPane.setHalignment(headerLogoIV,HPos.CENTER);
        GridPane.setValignment(headerLogoIV,VPos.CENTER);
        
        GridPane.setHalignment(headerText,HPos.CENTER);
        GridPane.setValignment(headerText,VPos.CENTER);
        
        
        // Borderpane für das Chartbild einrichten
        
        chartBorderPane.setPrefWidth(1024.0);
        // The chart window's pane is fixed at 1024 by 700 through preferred and maximum size.
        chartBorderPane.setPrefHeight(700.0);
        chartBorderPane.setMaxWidth(1024.0);
        chartBorderPane.setMaxHeight(700.0);
        chartBorderPane.setId("MainPane");

        chartBorderPane.setTop(chartSceneGridPane);
        // chartPane is still the empty placeholder here; the zoom handlers put real content in its
        // place.
        chartBorderPane.setCenter(chartPane);
        chartBorderPane.setBottom(chartSceneBottomBox);
        chartStage.setScene(sceneChart);
    }


    
    
    /**
     * Writes every char as a backslash, the letter u and four upper-case hex digits padded with
     * zeros, so "A" gives the digits 0041 and "é" gives 00E9. A null argument yields an empty
     * string, because the NullPointerException is caught.
     */
    public static String getUnicodeValue(String chain) {
        String message = "";
		try {
			for (int i = 0; i < chain.length(); i++) {
			    String tmp = Integer.toHexString(chain.codePointAt(i));
			    tmp = tmp.toUpperCase();
			    String tmp1 = "0000"+tmp;
		    	tmp = "\\u"+ tmp1.substring(tmp1.length() -4);
			    message = message + tmp;
			}
		} catch (NullPointerException nlp) {
			
		}
        return message;
    }



/**
 * Erstellt das BMI-Fenster
 * 
 * @param owner Besitzerfenster des modalen BMI-Fensters
 */
    private void CreateBMIWindow(final Stage owner) {

        // Built once from start. The BMI button swaps bmiPane into the centre before each showing.
        bmiStage = new Stage(StageStyle.UTILITY);
        bmiStage.setResizable(false);                                                           // Feste Fenstergröße
        bmiStage.centerOnScreen();
        bmiStage.initModality(Modality.WINDOW_MODAL);
        bmiStage.initOwner(owner);

        sceneBMI = new Scene(bmiBorderPane);
        sceneBMI.getStylesheets().add("/css/almemex.css");
        sceneBMI.setFill( Color.TRANSPARENT);

        //----------------------------------------------------------------------
        // SCENE-LAYOUT
        //----------------------------------------------------------------------

        /**
         * The scene's bottom button bar
         */
        Image pdfButtonImage = new Image(getClass().getResourceAsStream("/resource/IconPdf.png"));
        Button pdfButton = new Button("", new ImageView(pdfButtonImage));
        pdfButton.setId("PDFButtons");
        pdfButton.setContentDisplay(ContentDisplay.TOP);
        pdfButton.setText(rb.getString("buttonGeneratePDFString"));
        pdfButton.setTextAlignment(TextAlignment.CENTER);
        pdfButton.setPrefWidth(pdfButtonImage.getWidth() + 20);
        // Exports the stored BMI data to a landscape A4 PDF with the same page setup as the chart
        // export. Name and email follow the inverted print flags, and body height and input rhythm
        // are added as text lines.
        pdfButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {

                FileChooser fileChooser = new FileChooser();

                //Set extension filter for PDF files
                FileChooser.ExtensionFilter extentionFilter = new FileChooser.ExtensionFilter("PDF (*.pdf)", "*.pdf");
                fileChooser.getExtensionFilters().add(extentionFilter);

                //Set to last save path if it exists, otherwise to user directory
                String userDirectoryString = System.getProperty("user.home");
                if (localDataStructure.lastSavePath != null && !localDataStructure.lastSavePath.equals("")) {
                    File f = new File(localDataStructure.lastSavePath);
                    if ((f.exists()) && (f.isDirectory())) {
                        userDirectoryString = localDataStructure.lastSavePath;
                    }
                }
                File userDirectory = new File(userDirectoryString);
                fileChooser.setInitialDirectory(userDirectory);
                fileChooser.setTitle(rb.getString("savePDFDialogBMI"));
                DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
                Date now = new Date();
                //Using DateFormat format method we can create a string
                //representation of a date with the defined format.
                String strDate = dateFormat.format(now);
                fileChooser.setInitialFileName(strDate + rb.getString("initalFileNameBMI"));

                File chosenFile = fileChooser.showSaveDialog(chartStage);

                if (chosenFile != null) {

                    localDataStructure.lastSavePath = chosenFile.getParent();                                                           // Update LastSavedPath
                    GenericUtils.saveDataStructure(userAlmeMexFullFileName, localDataStructure);                               // Save local LocalDataStructure to file to keep last path information

                    PDDocument doc = null;
                    PDPage page = null;
                    PDImageXObject ximage = null;
                    PDImageXObject xAlmeMexImage = null;
                    PDImageXObject xUebeLogoImage = null;

                    try {
                        // Create a new PDF document
                        doc = new PDDocument();
                       page = new PDPage(PDRectangle.A4);
                       page.setRotation(90);                                                            // Das Format ist für Hochkant, für diagramme machen wir hier Querformat

                        final int pageHeight = Math.round(PDRectangle.A4.getWidth());
                        final int pageWidth = Math.round(PDRectangle.A4.getHeight());
                        final int printHeight = pageHeight;
                        // printWidth is 842 - 120 = 722 here, the same as in the profile list
                        // export.
                        final int printWidth = pageWidth - 120;                                                    // Ränder ( 60px oben, unten )
    

                        doc.addPage(page);
                        PDFont font = PDType0Font.load(doc, getClass().getResourceAsStream("/resource/fonts/arialuni.ttf"));

                        //----------------------------------------------------------------------
                        // BUILD PRINT PANE
                        //----------------------------------------------------------------------
                        BorderPane tempPane = new BorderPane();
                        tempPane.setPrefWidth(printWidth);
                        tempPane.setPrefHeight(printHeight);
                        tempPane.setMaxWidth(printWidth);
                        tempPane.setMaxHeight(printHeight);

                        final Scene tempPrintScene = new Scene(tempPane);
                        tempPrintScene.getStylesheets().add("/css/almemex.css");
                        tempPrintScene.setFill(Color.WHITE);
                        tempPane.setId("PrintPane");


                        Connector.CycleType selectedCycle = (Connector.CycleType) cycleTable.getSelectionModel().getSelectedItem();

                        AnchorPane tempAnchorPane = new AnchorPane();

                        // Print mode: smaller value texts and no footer texts inside the pane. The
                        // footer facts are written below as PDF text instead.
                        tempAnchorPane = GenerateBMIAnchorPane(false, true, printWidth, printHeight, localDataStructure.bmiData );

                        tempAnchorPane.setPrefWidth(printWidth);
                        tempAnchorPane.setPrefHeight(printHeight);
                        tempAnchorPane.setMaxWidth(printWidth);
                        tempAnchorPane.setMaxHeight(printHeight);
                        tempPane.setCenter(tempAnchorPane);

                        // get logo image
                        BufferedImage bufferedImage = ImageIO.read(getClass().getResourceAsStream("/resource/almemexTest.png"));
                        PDImageXObject xLogoImage = JPEGFactory.createFromImage(doc, bufferedImage);


                        WritableImage snapshot = tempPane.snapshot(null, null);
                        bufferedImage = new BufferedImage(550, 400, BufferedImage.TYPE_INT_ARGB);
                        BufferedImage bfImg = SwingFXUtils.fromFXImage(snapshot, bufferedImage);

                        BufferedImage awtImage = new BufferedImage(printWidth, printHeight, BufferedImage.TYPE_INT_RGB);

                        Graphics2D g = awtImage.createGraphics();
                        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                        g.drawImage(bfImg, 0, 0, printWidth, printHeight, null);
                        g.dispose();

                        Scalr.resize(bfImg, Scalr.Method.ULTRA_QUALITY, Scalr.Mode.FIT_EXACT, (int) PDRectangle.A4.getHeight(), (int) PDRectangle.A4.getWidth(), new BufferedImageOp[0]);

                        //----------------------------------------------------------------------
                        // CREATE PDF (CONTENT, HEADER, FOOTER ETC...)
                        //----------------------------------------------------------------------
                        //----------------------------------------------------------------------
                        // DRAW CHART
                        //----------------------------------------------------------------------
                        ximage = JPEGFactory.createFromImage(doc, AlmeMex.rotateImage(bfImg, 270), 1);

                        int marginTop = 20;
                        int marginRight = 20;
                        PDPageContentStream content = new PDPageContentStream(doc, page);
                        // The chart image is drawn 100 points in from the portrait left edge, as
                        // in the other exports.
                        content.drawImage(ximage, 100, 0);

                        //----------------------------------------------------------------------
                        // DRAW LOGO
                        //----------------------------------------------------------------------
                        content.drawXObject(xLogoImage, 10, 10, 60, 173);

                        // draw header title
                        content.beginText();
                        content.setFont(font, 14);

                        //----------------------------------------------------------------------
                        // DRAW HEADER TITLE  --- > WRITE TEXT GRAPHICALLY ROTATES
                        //----------------------------------------------------------------------
                        int fontSize = 12;
                        content.setFont(font, fontSize);
                        float titleWidth = font.getStringWidth(rb.getString("bmiHeaderTitleString")) / 1000 * fontSize;
                        float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;
                        content.setTextRotation( Math.PI/2, (marginTop + fontSize), ((pageWidth / 2) - (titleWidth / 2)));
                        content.drawString(rb.getString("bmiHeaderTitleString"));

                        //----------------------------------------------------------------------
                        // DRAW INFO TEXTS
                        //----------------------------------------------------------------------


                         SimpleDateFormat  formatter = new SimpleDateFormat("dd.MM.yyyy");
                         Date currentTime = new Date();

                         fontSize = 10;
                         int stringSpacer = 0;

                        content.setFont(font, fontSize);

                        // CHECK IF Name is to be shown.

                        if (localDataStructure.printUserName == false) {
                            titleWidth = font.getStringWidth(rb.getString("bmiHeaderStrings1") + " " + localDataStructure.userName) / 1000 * fontSize;
                            content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                            content.drawString(rb.getString("bmiHeaderStrings1") + " " + localDataStructure.userName);
                            // BMI header lines are 14 points apart, one less than in the chart and
                            // list exports.
                            stringSpacer = stringSpacer + 14 ;
                        }

                        if (localDataStructure.printEmail == false) {
                            titleWidth = font.getStringWidth(rb.getString("bmiHeaderStrings2") + " " + localDataStructure.email) / 1000 * fontSize;
                            content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                            content.drawString(rb.getString("bmiHeaderStrings2") + " " + localDataStructure.email);
                            stringSpacer = stringSpacer + 14 ;
                        }

                         titleWidth = font.getStringWidth(rb.getString("bmiHeaderStrings3") + " " + (formatter.format(currentTime))) / 1000 * fontSize;
                        content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                        content.drawString(rb.getString("bmiHeaderStrings3")+ " " + (formatter.format(currentTime)));
                        stringSpacer = stringSpacer + 14 ;

                        titleWidth = font.getStringWidth(rb.getString("bmiHeaderStrings4") + " " + localDataStructure.serialNumber) / 1000 * fontSize;
                        content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                        content.drawString(rb.getString("bmiHeaderStrings4")+ " " + localDataStructure.serialNumber);
                        stringSpacer = stringSpacer + 14 ;

                        // Body height and input rhythm follow the header lines; on screen the pane
                        // shows them as its footer instead.
                        titleWidth = font.getStringWidth(rb.getString("bmiFooterStrings1") + " " + String.valueOf(localDataStructure.bmiData.body_height)) / 1000 * fontSize;
                        content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                        content.drawString(rb.getString("bmiFooterStrings1") + " " + String.valueOf(localDataStructure.bmiData.body_height));
                        stringSpacer = stringSpacer + 14 ;


                        String eingabeRythmus;
                        // An acquisition_rate of 7 selects the first rhythm string, and any other
                        // value the second. The pane's on-screen footer uses the same rule.
                        if (localDataStructure.bmiData.acquisition_rate == 7) {
                            eingabeRythmus = rb.getString("bmiEingabeRythmusStrings1");
                        } else {
                            eingabeRythmus = rb.getString("bmiEingabeRythmusStrings2");
                        }

                        titleWidth = font.getStringWidth(rb.getString("bmiFooterStrings2") + " " +  eingabeRythmus) / 1000 * fontSize;
                        content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                        content.drawString(rb.getString("bmiFooterStrings2") + " " + eingabeRythmus );

                        content.endText();
                        content.close();

                        if (chosenFile.getName().contains(".") == false) {
                            chosenFile = new File(chosenFile.getAbsolutePath() + ".pdf");
                        }

                        String saveFileName = chosenFile.toString();
                        doc.save(saveFileName);
                        doc.close();

                        Desktop dt = Desktop.getDesktop();
                        dt.open(new File(saveFileName));

                    } catch (Exception ex) {
                    }
                }
            }

        });
        /**
         * Button bar for bottom controls
         */
        bmiSceneBottomBox.setPadding(new Insets(10, 10, 10, 10));
        bmiSceneBottomBox.setSpacing(0);
        bmiSceneBottomBox.setAlignment(Pos.CENTER_LEFT);
        // As in the chart window, the button has not been laid out yet and reports width 0, so the
        // box width becomes 70.
        bmiSceneBottomBox.setPrefWidth(pdfButton.getWidth() + 70);
        bmiSceneBottomBox.setMinWidth(pdfButton.getWidth() + 70);
        bmiSceneBottomBox.getChildren().add(pdfButton);

        //----------------------------------------------------------------------
        // CREATE IMAGE
        //----------------------------------------------------------------------
        ImageView headerLogoIV = new ImageView();
        headerLogoIV.setFitWidth(1024.0 / 3);
        // Same as in the chart header: the later fitWidth(0) wins and the logo keeps its natural
        // size.
        headerLogoIV.setFitWidth(0);
        headerLogoIV.setFitHeight(0);
        headerLogoIV.setImage(chartHeaderLogo);
        headerLogoIV.setPreserveRatio(true);
        headerLogoIV.setX(0);
        headerLogoIV.setY(0);
        //----------------------------------------------------------------------
        // CREATE TEXT
        //----------------------------------------------------------------------
        Text headerText = new Text();
        headerText.setText(rb.getString("bmiHeaderTitleString"));
        headerText.setId("MainScreenLabels");
        headerText.setX(0);
        headerText.setY(0);
        headerText.setX(0);
        headerText.setY(0);

        /**
         * Top Pane for Logo and Title
         */
        bmiSceneGridPane.prefWidth(1024);
        bmiSceneGridPane.prefHeight(650);
        bmiSceneGridPane.setMaxSize(1024, 650);
        // Two 50-pixel rows and three 341.33-pixel columns; the logo and the title share the first
        // row.
        bmiSceneGridPane.getRowConstraints().add(new RowConstraints(50));
        bmiSceneGridPane.getRowConstraints().add(new RowConstraints(50));
        bmiSceneGridPane.getColumnConstraints().add(new ColumnConstraints(1024.0 / 3));
        bmiSceneGridPane.getColumnConstraints().add(new ColumnConstraints(1024.0 / 3));
        bmiSceneGridPane.getColumnConstraints().add(new ColumnConstraints(1024.0 / 3));
        GridPane.setColumnIndex(headerLogoIV, 0);
        GridPane.setHalignment(headerLogoIV, HPos.CENTER);
        GridPane.setValignment(headerLogoIV, VPos.CENTER);
        GridPane.setColumnIndex(headerText, 1);
        bmiSceneGridPane.getChildren().addAll(new Node[]{headerLogoIV, headerText});
        GridPane.setHalignment(headerText, HPos.CENTER);
        GridPane.setValignment(headerText, VPos.CENTER);


        // The BMI window is 1024 by 650, 50 lower than the chart window.
        bmiBorderPane.setPrefWidth(1024);
        bmiBorderPane.setPrefHeight(650);
        bmiBorderPane.setId("MainPane");
        bmiBorderPane.setTop(bmiSceneGridPane);
        bmiBorderPane.setCenter(bmiPane);
        bmiBorderPane.setBottom(bmiSceneBottomBox);

        bmiStage.setScene(sceneBMI);

    }


    /**
     * Returns a new RGB image holding inputImage turned by rotate degrees; for 90 and 270, width
     * and height swap. The turn is made around the centre of the target, and findTranslation then
     * shifts the result back into the target's bounds.
     */
    public static BufferedImage rotateImage(BufferedImage inputImage, int rotate) {

        int X = 0;
        int Y = 0;
        // A value of 360 counts as no turn. Any other value swaps the dimensions, so only
        // multiples of 90 fit the target exactly.
        if (rotate == 0 || rotate == 180 || rotate == 360) {
            X = inputImage.getWidth(null);
            Y = inputImage.getHeight(null);
        } else {
            X = inputImage.getHeight(null);
            Y = inputImage.getWidth(null);
        }

        // TYPE_INT_RGB has no alpha channel, so any transparency in the source is flattened when
        // it is drawn in.
        BufferedImage sourceBI = new BufferedImage(X, Y, BufferedImage.TYPE_INT_RGB);
        AffineTransform at = new AffineTransform();

        // The pivot is the integer half of the target size. For a 550 by 400 snapshot turned by
        // 270, the target is 400 by 550 and the pivot is (200, 275).
        at.rotate(Math.toRadians(rotate), sourceBI.getWidth() / 2, sourceBI.getHeight() / 2);
        AffineTransform translationTransform;
        translationTransform = findTranslation(at, sourceBI, rotate);
        // preConcatenate applies the shift after the rotation, so the shift works in target
        // pixels.
        at.preConcatenate(translationTransform);

        Graphics2D g = (Graphics2D) sourceBI.getGraphics();
        g.setTransform(at);
        g.drawImage(inputImage, 0, 0, null);
        return sourceBI;
    }


    /**
     * Finds the shift that moves the rotated image back into place by transforming one corner.
     * Example: rotate 270 on a 400 by 550 target with pivot (200, 275) maps the origin to (-75,
     * 475). Both shifts are then -75, and translating by (75, 75) lands the picture exactly on 0
     * to 400 by 0 to 550.
     */
    private static AffineTransform findTranslation(AffineTransform at, BufferedImage bi, int rotate) {

        Point2D p2din, p2dout;
        double xtrans = 0;
        double ytrans = 0;
        AffineTransform tat = new AffineTransform();
        // For 180 the bottom-left corner is transformed instead of the origin.
        if (rotate == 180) {
            p2din = new Point2D.Double(0, bi.getHeight());
        } else {
            p2din = new Point2D.Double(0, 0);
        }
        p2dout = at.transform(p2din, null);

        if (rotate == 270) {
            ytrans = p2dout.getX();
            xtrans = ytrans;
        } else {
            xtrans = p2dout.getY();
            ytrans = xtrans;

        }
        tat.translate(-ytrans, -xtrans);
        return tat;
    }


    /**
     * Builds one cycle chart as an AnchorPane: a temperature grid with its curve, a day-number row
     * and three coloured symbol rows, a lower block with rotated temperatures and four symbol
     * rows, and two legend rows. In preview the texts are small, the label margin is 80 and there
     * is no header offset. Otherwise the margin is 100 and the grid starts 50 down, and print also
     * thins the grid and shrinks texts for 60-day cycles.
     */
    private AnchorPane GenerateChartAnchorPane(boolean preview, boolean print, double width, double height, Connector.CycleType cycle, int activeCycle, int cycloMode) {
        AnchorPane chartAnchorPane = new AnchorPane();
        chartAnchorPane.prefWidth(width);
        chartAnchorPane.prefHeight(height - 100);
        chartAnchorPane.setMaxSize(width, height - 100);

        // chartCanvas is static and replaced on every call. Shapes in it use grid coordinates,
        // while texts and rectangles are anchored directly in chartAnchorPane with the margins
        // added.
        chartCanvas = new Pane();
        chartCanvas.setPrefSize(width, height);

        boolean extremTemperatureFound = false;
        for (Connector.DayDataType day : cycle.dayData) {
            extremTemperatureFound = (day.dbl_temperature > 37.6 | day.dbl_temperature < 35.4) & day.dbl_temperature > 0;
            if (extremTemperatureFound) {
                break;
            }
        }
        
        // Twelve labels from 38.4 down in 0.4 steps reach 34.0 at index 11, so temperatureMin is
        // the bottom grid line.
        double temperatureSteps = 0.4;
        double temperatureMax = 38.4;
        double temperatureMin = 34.0;

        // Cycles of up to 45 days get 45 columns, and longer ones get 60.
        int cycleDays = 45;
        if (cycle.Length > cycleDays) {
            cycleDays = 60;
        }

        double chartWidth = width;
        // The chart height follows the width: 855 / 3.5625 = 240 on screen, and 500 / 3.5625,
        // about 140.4, in preview.
        double chartHeight = chartWidth / 3.5625;

        double chartStartY = 0;
        double chartStartX = 0;
        if (!preview) {
            // Outside preview the grid starts 50 pixels down, leaving room above it for the month,
            // date and prognosis labels.
            chartStartY = 50;
        }

        double rectStrokeWidth = 1;

        Path gridPath = new Path();
        gridPath.setId("GridPath");
        if (print) {
            gridPath.setStrokeWidth(0.5);
        }
        Path pathMonthMarker = new Path();
        pathMonthMarker.setId("MonthMarker");
        Path pathDayMarker = new Path();
        pathDayMarker.setId("DayMarker");
        if (print) {
            pathDayMarker.setStrokeWidth(1.8);
        }

        double chartLegend2YLastPosition = 0.0;
        Path TemperaturePath = new Path();
        if (!preview) {
            TemperaturePath.setId("TemperaturePath");
        } else {
            TemperaturePath.setId("TemperaturePathPreview");
        }

        // Twelve horizontal temperature lines give eleven rows between 38.4 and 34.0.
        int hSteps = 12;

        DecimalFormat df = new DecimalFormat("#0.00");
        // With 240 pixels and 12 steps each temperature row is 20 high; 855 / 45 gives 19-pixel
        // day columns, and 855 / 60 gives 14.25.
        double hRaster = chartHeight / hSteps;
        double vRaster = chartWidth / cycleDays;

        Text[] temperatureText = new Text[hSteps];
        DecimalFormat f = new DecimalFormat("#0.0");

        for (int i = 0; i < hSteps; i++) {

            temperatureText[i] = new Text();
            if (!preview) {
                temperatureText[i].setId("StandardText10");
            } else {
                temperatureText[i].setId("StandardText6");
            }
            temperatureText[i].setText(f.format(temperatureMax - i * temperatureSteps));
            double textWidth = temperatureText[i].getLayoutBounds().getWidth();
            double textHeight = temperatureText[i].getLayoutBounds().getHeight();
            temperatureText[i].setSmooth(false);

            // Each label is centred vertically on its grid line by subtracting half its height.
            AnchorPane.setTopAnchor(temperatureText[i], chartStartY + (i * hRaster) - textHeight / 2);
            if (!preview) {
                AnchorPane.setLeftAnchor(temperatureText[i], 100 - textWidth - 15);
            } else {
                AnchorPane.setRightAnchor(temperatureText[i], 100 + chartStartX + chartWidth);
            }
            chartAnchorPane.getChildren().add(temperatureText[i]);

            gridPath.getElements().add(new MoveTo(chartStartX, i * hRaster));
            // The end point adds chartLegend2YLastPosition, which is still 0 here, so the lines
            // are horizontal.
            gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartLegend2YLastPosition + i * hRaster));

        }
        // Bottom of the temperature grid: chartHeight - hRaster, for example 240 - 20 = 220, the
        // line labelled 34.0.
        chartLegend2YLastPosition = chartLegend2YLastPosition + chartHeight - hRaster;
        Circle[] circles = new Circle[cycleDays];

        boolean lastValueValid = false;
        double lastPosX = 0.0;
        double lastPosY = 0.0;
        Text[] CycleDateColumnText = new Text[cycleDays];
        // One extra pass draws the closing vertical grid line; texts and data are handled only for
        // i below cycleDays.
        for (int i = 0; i < cycleDays + 1; i++) {

            boolean newMonthFound = false;
            if (i < cycleDays) {

                CycleDateColumnText[i] = new Text();
                // Text styles: small in preview, size 10 on screen, and for 60-day print charts 7
                // for dates and 8 for day numbers, so the narrower columns fit.
                if (cycleDays <= 45) {
                    if (!preview) {
                        CycleDateColumnText[i].setId("StandardText10");
                    } else {
                        CycleDateColumnText[i].setId("StandardText6");
                    }
                } else {
                    if (!preview) {
                        if (!print) {
                            CycleDateColumnText[i].setId("StandardText10");
                        } else {
                            CycleDateColumnText[i].setId("StandardText7");
                        }
                    } else {
                        CycleDateColumnText[i].setId("StandardText6");
                    }
                }

                CycleDateColumnText[i].setTextAlignment(TextAlignment.LEFT);

                // Column i shows the day of month of the start date plus i days. If the start date
                // does not parse with dd/MM/yy, the catch leaves the column text empty.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(sdf.parse(cycle.CycleStartDateStr));
                    c.add(Calendar.DATE, i);
                    String strdate = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                    // tomorrow holds the date of column i - 1. When that date is today, the
                    // prognosis label and marker go on column i, at the left edge of the column
                    // after today.
                    Calendar tomorrow = Calendar.getInstance();
                    tomorrow.setTime(sdf.parse(cycle.CycleStartDateStr));
                    tomorrow.add(Calendar.DATE, i - 1);

                    if (cycle.CycleNumber == activeCycle) {
                        if (CalendarUtils.isToday(tomorrow)) {
                            if (i < cycleDays) {
                                Text CycleTodayColumnTest = new Text();
                                if (!preview) {
                                    CycleTodayColumnTest.setId("StandardText10");
                                } else {
                                    CycleTodayColumnTest.setId("StandardText6");
                                }
                                CycleTodayColumnTest.setFill(Color.rgb(255, 127, 47));
                                CycleTodayColumnTest.setTextAlignment(TextAlignment.LEFT);
                                CycleTodayColumnTest.setText(rb.getString("cyclePrognoseString"));
                                // In print, the label in the last column is shortened so it stays
                                // on the page.
                                if (print) {
                                    if (i == cycleDays - 1) {
                                        CycleTodayColumnTest.setText(rb.getString("cyclePrognoseShortString"));
                                    }
                                }
                                double textWidth = CycleTodayColumnTest.getLayoutBounds().getWidth();
                                double textHeight = CycleTodayColumnTest.getLayoutBounds().getHeight();

                                if (!preview) {
                                    AnchorPane.setTopAnchor(CycleTodayColumnTest, new Double(chartStartY - (2.5 * textHeight)));
                                    AnchorPane.setLeftAnchor(CycleTodayColumnTest, new Double(100 + i * vRaster + 2.0));
                                } else {
                                    AnchorPane.setTopAnchor(CycleTodayColumnTest, new Double(chartStartY - (1.6 * textHeight)));
                                    AnchorPane.setLeftAnchor(CycleTodayColumnTest, new Double(80 + i * vRaster + 2.0));
                                }
                                chartAnchorPane.getChildren().add(CycleTodayColumnTest);

                                // Marker lengths differ by mode: down to 270 in preview, 455 on
                                // screen and 368 in print, where the marker is also coloured like
                                // its label.
                                if (preview) {
                                    pathDayMarker.setStrokeWidth(0.5);
                                    pathDayMarker.getElements().add(new MoveTo(80 + (i * vRaster), -(1.9 * textHeight)));
                                    pathDayMarker.getElements().add(new LineTo(80 + (i * vRaster), 270));
                                } else {
                                    if (!print) {
                                        pathDayMarker.getElements().add(new MoveTo(i * vRaster, -(2.5 * textHeight)));
                                        pathDayMarker.getElements().add(new LineTo(i * vRaster, 455));
                                    } else {
                                        pathDayMarker.setStroke(Color.rgb(255, 127, 47));
                                        pathDayMarker.getElements().add(new MoveTo(i * vRaster, -(2.5 * textHeight)));
                                        pathDayMarker.getElements().add(new LineTo(i * vRaster, 368));
                                    }
                                }
                            }
                        }
                    }

                    // A date falling on the first of a month gets the localised month name and
                    // year above the dates, plus a short marker line down to the grid.
                    if (c.get(Calendar.DAY_OF_MONTH) == 1) {

                        newMonthFound = true;

                        Text CycleMonthColumnTest = new Text();
                        if (!preview) {
                            CycleMonthColumnTest.setId("StandardText10");
                        } else {
                            CycleMonthColumnTest.setId("StandardText6");
                        }
                        CycleMonthColumnTest.setTextAlignment(TextAlignment.LEFT);
                        // Keys run from monthName1 to monthName12, because Calendar.MONTH counts
                        // from 0.
                        CycleMonthColumnTest.setText(rb.getString("monthName" + String.valueOf((c.get(Calendar.MONTH) + 1))) + " " + String.valueOf(c.get(Calendar.YEAR)));
                        double textWidth = CycleMonthColumnTest.getLayoutBounds().getWidth();
                        double textHeight = CycleMonthColumnTest.getLayoutBounds().getHeight();

                        if (!preview) {
                            AnchorPane.setTopAnchor(CycleMonthColumnTest, new Double(chartStartY - (3.5 * textHeight)));
                            AnchorPane.setLeftAnchor(CycleMonthColumnTest, new Double(100 + i * vRaster + 2.0));
                        } else {
                            AnchorPane.setTopAnchor(CycleMonthColumnTest, new Double(chartStartY - (2.1 * textHeight)));
                            AnchorPane.setLeftAnchor(CycleMonthColumnTest, new Double(80 + i * vRaster + 2.0));
                        }
                        chartAnchorPane.getChildren().add(CycleMonthColumnTest);

                        if (!preview) {
                            pathMonthMarker.getElements().add(new MoveTo(i * vRaster, -(3.5 * textHeight)));
                            pathMonthMarker.getElements().add(new LineTo(i * vRaster, -5.0));
                        } else {
                            pathMonthMarker.getElements().add(new MoveTo(80 + (i * vRaster), -(2.0 * textHeight)));
                            pathMonthMarker.getElements().add(new LineTo(80 + (i * vRaster), -5.0));
                        }

                    }
                    // setText happens inside the try, so after a parse failure the column text
                    // stays empty but is still positioned and added.
                    CycleDateColumnText[i].setText(strdate);
                } catch (Exception e) {
                }
                double textWidth = CycleDateColumnText[i].getLayoutBounds().getWidth();
                double textHeight = CycleDateColumnText[i].getLayoutBounds().getHeight();
                if (!preview) {
                    AnchorPane.setTopAnchor(CycleDateColumnText[i], new Double(chartStartY - (1.5 * textHeight)));
                } else {
                    AnchorPane.setTopAnchor(CycleDateColumnText[i], new Double(chartStartY - (1.0 * textHeight)));
                }
                if (!preview) {
                    // The date text is centred in its column: the left edge is 100 + i * vRaster
                    // plus half the column width minus half the text width.
                    AnchorPane.setLeftAnchor(CycleDateColumnText[i], new Double(100 + i * vRaster + ((vRaster / 2) - (textWidth / 2))));
                } else {
                    AnchorPane.setLeftAnchor(CycleDateColumnText[i], new Double(80 + i * vRaster + ((vRaster / 2) - (textWidth / 2))));
                }
                chartAnchorPane.getChildren().add(CycleDateColumnText[i]);

            }

            gridPath.getElements().add(new MoveTo(i * vRaster, 0));
            gridPath.getElements().add(new LineTo(i * vRaster, chartLegend2YLastPosition));

            //Temperaturen Spalte 0
            if ((i < cycleDays) && (cycle.dayData[i].dbl_temperature > 0)) {

                // The point sits in the middle of the column, and posY counts steps below 38.4.
                // Example: 36.6 is 1.8 / 0.4 = 4.5 steps down, which is 90 pixels with 20-pixel
                // rows.
                double posX = i * vRaster + (vRaster / 2);
                double posY = ((temperatureMax - cycle.dayData[i].dbl_temperature) / temperatureSteps) * hRaster;
                boolean temperatureOutOfRange = false;

                // Only values from 34.0 to 38.4 get a circle. Values outside are pinned to the top
                // or bottom grid line, so the curve still runs toward them.
                if ((cycle.dayData[i].dbl_temperature <= temperatureMax) & (cycle.dayData[i].dbl_temperature >= temperatureMin)) {
                    if (!preview) {
                        circles[i] = new Circle(posX, posY, 3);
                    } else {
                        // Preview circles add the 80-pixel margin themselves, because the preview
                        // canvas is anchored at x 0.
                        circles[i] = new Circle(posX + 80, posY, 2);
                    }
                    circles[i].setId("TemperatureCircle");
                    chartCanvas.getChildren().add(circles[i]);
                } else {
                    temperatureOutOfRange = true;
                    if (cycle.dayData[i].dbl_temperature > temperatureMax) {
                        posY = 0;
                    } else if (cycle.dayData[i].dbl_temperature < temperatureMin) {
                        posY = chartLegend2YLastPosition;
                    }
                }

                // A segment is drawn only when the previous day also had a value; a day at zero or
                // below breaks the curve.
                if (lastValueValid) {
                    if (!preview) {
                        TemperaturePath.getElements().add(new MoveTo(lastPosX, lastPosY));
                        TemperaturePath.getElements().add(new LineTo(posX, posY));
                    } else {
                        TemperaturePath.getElements().add(new MoveTo(lastPosX + 80, lastPosY));
                        TemperaturePath.getElements().add(new LineTo(posX + 80, posY));
                    }
                }

                lastPosX = posX;
                lastPosY = posY;
                lastValueValid = true;

            } else if ((i < cycleDays) & (cycle.dayData[i].dbl_temperature <= 0)) {
                lastPosX = 0.0;
                lastPosY = 0.0;
                lastValueValid = false;
            }

        }
        chartCanvas.getChildren().add(TemperaturePath);
        chartCanvas.getChildren().add(pathDayMarker);
        chartCanvas.getChildren().add(pathMonthMarker);

        Rectangle[][] chartLegend0Rects = new Rectangle[cycleDays][11];

        // The current cycle is coloured for at least 28 days, so a running cycle of 20 days is
        // coloured through day 28.
        int zyklusLaenge = cycle.Length;
        if (cycle.CycleNumber == activeCycle) {
            if (cycle.Length < 28) {
                zyklusLaenge = 28;
            }
        }

        // Background cells of the temperature grid: 11 rows per day, each inset 3 pixels, so with
        // 19-pixel columns every cell is 15 wide. A nonzero stoerung value fills the whole day
        // column with chartLegend0Colors[0]; otherwise the cells stay transparent.
        for (int x = 0; x < cycleDays; x++) {

            for (int y = 0; y < 11; y++) {

                chartLegend0Rects[x][y] = new Rectangle();
                chartLegend0Rects[x][y].setX((x * vRaster) + (rectStrokeWidth + 2));
                chartLegend0Rects[x][y].setY((y * hRaster) + chartStartY + (rectStrokeWidth + 2));
                chartLegend0Rects[x][y].setWidth(vRaster - (rectStrokeWidth * 2 + 2));
                chartLegend0Rects[x][y].setHeight(hRaster - (rectStrokeWidth * 2 + 2));

                int day = x + 1;

                if (cycle.dayData[x].stoerung != 0) {
                    chartLegend0Rects[x][y].setFill(chartLegend0Colors[0]);
                } else {
                    chartLegend0Rects[x][y].setFill(Color.TRANSPARENT);
                }

                AnchorPane.setTopAnchor(chartLegend0Rects[x][y], new Double(chartLegend0Rects[x][y].getY()));
                if (!preview) {
                    AnchorPane.setLeftAnchor(chartLegend0Rects[x][y], new Double(100 + chartLegend0Rects[x][y].getX()));
                } else {
                    AnchorPane.setLeftAnchor(chartLegend0Rects[x][y], new Double(80 + chartLegend0Rects[x][y].getX()));
                }
                chartAnchorPane.getChildren().add(chartLegend0Rects[x][y]);

            }
        }

        // Four horizontal lines below the temperature grid, one to four rows under chartHeight,
        // bound the day-number row and the three symbol rows.
        for (int i = 0; i < 4; i++) {

            chartLegend2YLastPosition = chartLegend1Offset + (hRaster + i * hRaster);

            gridPath.getElements().add(new MoveTo(chartStartX, chartLegend2YLastPosition + chartHeight));
            gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartLegend2YLastPosition + chartHeight));

        }

        // Row label positions restart at the bottom of the temperature area, plus the header
        // offset.
        chartLegend2YLastPosition = chartStartY + chartHeight + chartLegend1Offset;

        Text CycleDayRowText = new Text();
        if (!preview) {
            CycleDayRowText.setId("StandardText10");
        } else {
            CycleDayRowText.setId("StandardText6");
        }
        CycleDayRowText.setTextAlignment(TextAlignment.RIGHT);
        CycleDayRowText.setText(rb.getString("cycleDayRowString"));

        AnchorPane.setTopAnchor(CycleDayRowText, new Double(chartLegend2YLastPosition));
        if (!preview) {
            AnchorPane.setLeftAnchor(CycleDayRowText, new Double(100 - CycleDayRowText.getLayoutBounds().getWidth() - 15));
        } else {
            AnchorPane.setRightAnchor(CycleDayRowText, 100 + chartStartX + chartWidth);
        }
        chartAnchorPane.getChildren().add(CycleDayRowText);

        chartLegend2YLastPosition = chartLegend2YLastPosition + hRaster;

        Text[] chartLegend1RowText = new Text[3];
        for (int y = 0; y < 3; y++) {

            chartLegend1RowText[y] = new Text();
            if (!preview) {
                chartLegend1RowText[y].setId("StandardText10");
            } else {
                chartLegend1RowText[y].setId("StandardText6");
            }
            chartLegend1RowText[y].setText(rb.getString("chartLegend1Strings" + String.valueOf((y + 1))));

            double textWidth = chartLegend1RowText[y].getLayoutBounds().getWidth();
            double textHeight = chartLegend1RowText[y].getLayoutBounds().getHeight();
            AnchorPane.setTopAnchor(chartLegend1RowText[y], new Double(chartLegend2YLastPosition + (y * hRaster)));
            if (!preview) {
                AnchorPane.setLeftAnchor(chartLegend1RowText[y], new Double(100 - textWidth - 15));
            } else {
                AnchorPane.setRightAnchor(chartLegend1RowText[y], 100 + chartStartX + chartWidth);
            }
            chartAnchorPane.getChildren().add(chartLegend1RowText[y]);

        }
        // Reset to chartHeight: the day numbers sit in the first row below the temperature grid.
        chartLegend2YLastPosition = chartHeight + chartLegend1Offset;

        Text[] CycleDayColumnText = new Text[cycleDays];
        for (int i = 0; i < cycleDays + 1; i++) {

            if (i < cycleDays) {

                CycleDayColumnText[i] = new Text();
                if (cycleDays <= 45) {
                    if (!preview) {
                        CycleDayColumnText[i].setId("StandardText10");
                    } else {
                        CycleDayColumnText[i].setId("StandardText6");
                    }
                } else {
                    if (!preview) {
                        if (!print) {
                            CycleDayColumnText[i].setId("StandardText10");
                        } else {
                            CycleDayColumnText[i].setId("StandardText8");
                        }
                    } else {
                        CycleDayColumnText[i].setId("StandardText6");
                    }
                }
                CycleDayColumnText[i].setTextAlignment(TextAlignment.LEFT);
                // Day numbers count from 1 regardless of the start date.
                CycleDayColumnText[i].setText(Integer.toString(i + 1));
                double textWidth = CycleDayColumnText[i].getLayoutBounds().getWidth();
                double textHeight = CycleDayColumnText[i].getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(CycleDayColumnText[i], chartLegend2YLastPosition + chartStartY);
                if (!preview) {
                    AnchorPane.setLeftAnchor(CycleDayColumnText[i], new Double(100 + i * vRaster + ((vRaster / 2) - (textWidth / 2))));
                } else {
                    AnchorPane.setLeftAnchor(CycleDayColumnText[i], new Double(80 + i * vRaster + ((vRaster / 2) - (textWidth / 2))));
                }
                chartAnchorPane.getChildren().add(CycleDayColumnText[i]);

            }

            gridPath.getElements().add(new MoveTo(i * vRaster, chartLegend2YLastPosition + hRaster));
            // The vertical lines span only the three symbol rows; the day-number row has none.
            gridPath.getElements().add(new LineTo(i * vRaster, (new Double(chartLegend2YLastPosition + hRaster + 3 * hRaster)).intValue()));

        }

        chartLegend2YLastPosition = chartLegend2YLastPosition + hRaster;

        Rectangle[][] chartLegend1Rects = new Rectangle[cycleDays][3];

        if (cycle.CycleNumber == activeCycle) {
            if (cycle.Length < 28) {
                zyklusLaenge = 28;
            }
        }
        for (int x = 0; x < cycleDays; x++) {
            for (int y = 0; y < 3; y++) {

                chartLegend1Rects[x][y] = new Rectangle();
                chartLegend1Rects[x][y].setX((x * vRaster) + (rectStrokeWidth + 2));
                chartLegend1Rects[x][y].setY((y * hRaster) + chartLegend2YLastPosition + chartStartY + (rectStrokeWidth + 2));
                chartLegend1Rects[x][y].setWidth(vRaster - (rectStrokeWidth * 2 + 2));
                chartLegend1Rects[x][y].setHeight(hRaster - (rectStrokeWidth * 2 + 2));

                int day = x + 1;
                // Days beyond zyklusLaenge stay transparent. Within it, KINDERWUNSCH mode gives F0
                // to F1 colour 1 and the three days FH - 2 to FH colour 2 wherever they fall,
                // while other modes give F0 to F1 colour 1. Every remaining day gets colour 0.
                // Example F0 = 10, F1 = 16, FH = 14: days 10-11 and 15-16 get colour 1, days 12-14
                // colour 2.
                if (day <= zyklusLaenge) {
                    switch (cycloMode) {
                        case Connector.ALMEMEX_MODE_KINDERWUNSCH:
                            if ((day >= cycle.F0) & (day <= cycle.F1)) {
                                if (((day < (cycle.FH - 2)) | (day > cycle.FH))) {
                                    chartLegend1Rects[x][y].setFill(chartLegend3Colors[1]);
                                } else if ((day >= cycle.FH - 2) & (day <= cycle.FH)) {
                                    chartLegend1Rects[x][y].setFill(chartLegend3Colors[2]);
                                } else {
                                    chartLegend1Rects[x][y].setFill(chartLegend3Colors[0]);
                                }
                            } else if ((day >= cycle.FH - 2) & (day <= cycle.FH)) {
                                chartLegend1Rects[x][y].setFill(chartLegend3Colors[2]);
                            } else {
                                chartLegend1Rects[x][y].setFill(chartLegend3Colors[0]);
                            }
                            break;
                        default:
                            if ((day >= cycle.F0) & (day <= cycle.F1)) {
                                chartLegend1Rects[x][y].setFill(chartLegend3Colors[1]);
                            } else {
                                chartLegend1Rects[x][y].setFill(chartLegend3Colors[0]);
                            }

                    }

                    // Overrides applied last: days past 45 get colour 4, and every coloured day of
                    // an inactive cycle gets colour 3.
                    if (day > 45) {
                        chartLegend1Rects[x][y].setFill(chartLegend3Colors[4]);
                    }
                    if (cycle.CycleState == Connector.CYCLE_DATA_NOT_ACTIVE) {
                        chartLegend1Rects[x][y].setFill(chartLegend3Colors[3]);
                    }
                } else {
                    chartLegend1Rects[x][y].setFill(Color.TRANSPARENT);
                }

                // Each cell gets an ImageView in the canvas, which stays empty unless a flag below
                // sets an image. Its position is the cell's minus chartStartY, because the canvas
                // itself is anchored that far down; in preview the 80-pixel margin is added
                // instead.
                ImageView ico = new ImageView();
                ico.setFitWidth(chartLegend1Rects[x][y].getWidth() - 2);
                ico.setPreserveRatio(true);
                if (!preview) {
                    ico.setX(chartLegend1Rects[x][y].getX() + 1);
                } else {
                    ico.setX(chartLegend1Rects[x][y].getX() + 1 + 80);
                }
                ico.setY(chartLegend1Rects[x][y].getY() + 1 - chartStartY);

                chartCanvas.getChildren().add(ico);

                // Row 0 shows the gv flag, row 1 the lh flag and row 2 the zervix flag; unknown
                // values leave the cell empty.
                if (y == 0) {
                    switch (cycle.dayData[x].gv) {
                        case Connector.FLAG_GV_UNGESCHUETZT:
                            ico.setImage(ico_GV_ungeschuetzt);
                            break;
                        case Connector.FLAG_GV_GESCHUETZT:
                            ico.setImage(ico_GV_geschuetzt);
                            break;
                        default:
                            break;
                    }
                }

                if (y == 1) {
                    switch (cycle.dayData[x].lh) {
                        case Connector.FLAG_LH_POSITIV:
                            ico.setImage(ico_LH_positiv);
                            break;
                        case Connector.FLAG_LH_NEGATIV:
                            ico.setImage(ico_LH_negativ);
                            break;
                        default:
                            break;
                    }
                }

                if (y == 2) {
                    // FLAG_ZX_SplusH is tested as a bit mask first, so any value with those bits
                    // set shows that icon whatever other bits it carries. The remaining values
                    // must match exactly.
                    if ((cycle.dayData[x].zervix & Connector.FLAG_ZX_SplusH) == Connector.FLAG_ZX_SplusH) {
                        ico.setImage(ico_Zervix_SPlusH);
                    } else {
                        switch (cycle.dayData[x].zervix) {
                            case Connector.FLAG_ZX_0:
                                ico.setImage(ico_Zervix_0);
                                break;
                            case Connector.FLAG_ZX_t:
                                ico.setImage(ico_Zervix_t);
                                break;
                            case Connector.FLAG_ZX_f:
                                ico.setImage(ico_Zervix_f);
                                break;
                            case Connector.FLAG_ZX_S:
                                ico.setImage(ico_Zervix_S);
                                break;
                            case Connector.FLAG_ZX_Splus:
                                ico.setImage(ico_Zervix_SPlus);
                                break;
                            default:
                                break;
                        }

                    }
                }

                AnchorPane.setTopAnchor(chartLegend1Rects[x][y], new Double(chartLegend1Rects[x][y].getY()));
                if (!preview) {
                    AnchorPane.setLeftAnchor(chartLegend1Rects[x][y], new Double(100 + chartLegend1Rects[x][y].getX()));
                } else {
                    AnchorPane.setLeftAnchor(chartLegend1Rects[x][y], new Double(80 + chartLegend1Rects[x][y].getX()));
                }
                chartAnchorPane.getChildren().add(chartLegend1Rects[x][y]);

            }
        }

        // Skips past the three symbol rows plus chartLegend2Offset to the top of the lower block.
        chartLegend2YLastPosition += hRaster + 3 * hRaster + chartLegend2Offset;

        // Five horizontal lines. Before the second one the position moves down an extra row, which
        // makes the block's first row twice as tall for the rotated temperatures. The lines end up
        // 0, 2, 3, 4 and 5 rows below the block's top.
        for (int i = 0; i < 5; i++) {
            if (i == 1) {
                chartLegend2YLastPosition += hRaster;
                gridPath.getElements().add(new MoveTo(chartStartX, i * hRaster + chartLegend2YLastPosition));
                gridPath.getElements().add(new LineTo(chartStartX + chartWidth, i * hRaster + chartLegend2YLastPosition));
            } else {
                gridPath.getElements().add(new MoveTo(chartStartX, i * hRaster + chartLegend2YLastPosition));
                gridPath.getElements().add(new LineTo(chartStartX + chartWidth, i * hRaster + chartLegend2YLastPosition));
            }

        }

        // Takes back the extra row, so the position is the block's top again.
        chartLegend2YLastPosition -= hRaster;

        for (int i = 0; i < cycleDays + 1; i++) {

            gridPath.getElements().add(new MoveTo(i * vRaster, chartLegend2YLastPosition));
            gridPath.getElements().add(new LineTo(i * vRaster, (chartLegend2YLastPosition + hRaster + 4 * hRaster)));

        }

        Rectangle[][] chartLegend2Rects = new Rectangle[cycleDays][4];
        for (int x = 0; x < cycleDays; x++) {
            for (int y = 0; y < 4; y++) {

                chartLegend2Rects[x][y] = new Rectangle();

                // Row 0 is two rows tall; rows 1 to 3 start one row lower so they sit under it.
                if (y == 0) {
                    chartLegend2Rects[x][y].setX((x * vRaster) + (rectStrokeWidth + 2));
                    chartLegend2Rects[x][y].setY((y * hRaster) + chartLegend2YLastPosition + chartStartY + (rectStrokeWidth + 2));
                    chartLegend2Rects[x][y].setWidth(vRaster - (rectStrokeWidth * 2 + 2));
                    chartLegend2Rects[x][y].setHeight(hRaster * 2 - (rectStrokeWidth * 2 + 2));
                } else {
                    chartLegend2Rects[x][y].setX((x * vRaster) + 2);
                    chartLegend2Rects[x][y].setY((y * hRaster) + chartLegend2YLastPosition + chartStartY + (rectStrokeWidth + 2) + hRaster);
                    chartLegend2Rects[x][y].setWidth(vRaster - (rectStrokeWidth * 2 + 2));
                    chartLegend2Rects[x][y].setHeight(hRaster - (rectStrokeWidth * 2 + 2));

                }
                ImageView ico = new ImageView();
                // The lower block's icons take the full cell width, with their ratio preserved.
                ico.setFitWidth(chartLegend2Rects[x][y].getWidth());
                ico.setPreserveRatio(true);

                if (!preview) {
                    ico.setX(chartLegend2Rects[x][y].getX() + 0);
                } else {
                    ico.setX(chartLegend2Rects[x][y].getX() + 80);
                }
                ico.setY(chartLegend2Rects[x][y].getY() - chartStartY);

                chartCanvas.getChildren().add(ico);

                // Row 0 writes the day's temperature rotated by 270 degrees into the tall cell, in
                // red when it is outside 34.0 to 38.4. The pixel offsets differ between macOS and
                // other systems, and print moves the text 5 further down.
                if (y == 0) {
                    if (cycle.dayData[x].dbl_temperature > 0) {
                        Text TemperatureRotatedText = new Text();
                        if (!preview) {
                            TemperatureRotatedText.setId("StandardText8");
                        } else {
                            TemperatureRotatedText.setId("StandardText6");
                        }
                        DecimalFormat TemperatureFormated = new DecimalFormat("#0.00");
                        TemperatureRotatedText.setText(TemperatureFormated.format(cycle.dayData[x].dbl_temperature));
                        double textWidth = TemperatureRotatedText.getLayoutBounds().getWidth();
                        double textHeight = TemperatureRotatedText.getLayoutBounds().getHeight();

                        double tempX;
                        if (isMac()) {
                            if (!preview) {
                                tempX = x * vRaster + (vRaster / 2) - (textWidth / 2) + 4;
                            } else {
                                tempX = x * vRaster + (vRaster / 2) - (textWidth / 2) + 80 + 7;
                            }
                        } else {
                            if (!preview) {
                                tempX = x * vRaster + (vRaster / 2) - (textWidth / 2) + 5;
                            } else {
                                tempX = x * vRaster + (vRaster / 2) - (textWidth / 2) + 80 + 9;
                            }
                        }
                        double tempY;
                        if (isMac()) {
                            if (!preview) {
                                tempY = y * hRaster + chartLegend2YLastPosition + 2 * hRaster - textHeight;
                            } else {
                                tempY = y * hRaster + chartLegend2YLastPosition + 2 * hRaster - textHeight + 8;
                            }
                        } else {
                            if (!preview) {
                                tempY = y * hRaster + chartLegend2YLastPosition + 2 * hRaster - textHeight + 4;
                            } else {
                                tempY = y * hRaster + chartLegend2YLastPosition + 2 * hRaster - textHeight + 8 + 4;
                            }
                        }
                        if (print) {
                            tempY += 5.0;
                        }
                        TemperatureRotatedText.setX(tempX);
                        TemperatureRotatedText.setY(tempY);
                        TemperatureRotatedText.setRotate(270);
                        if ((cycle.dayData[x].dbl_temperature > temperatureMax) | (cycle.dayData[x].dbl_temperature < temperatureMin)) {
                            TemperatureRotatedText.setFill(Color.RED);
                        }

                        chartCanvas.getChildren().add(TemperatureRotatedText);

                    }
                }

                if (y == 1) {
                    // Row 1 shows bleeding, row 2 mittelschmerz and row 3 the Muttermund icons;
                    // unknown values leave the cell empty.
                    switch (cycle.dayData[x].blutung) {
                        case Connector.FLAG_BLUTUNG:
                            ico.setImage(ico_Menstruation);
                            break;
                        case Connector.FLAG_ZWISCHENBLUTUNG:
                            ico.setImage(ico_Zwischenblutung);
                            break;
                        default:
                            break;
                    }
                }

                if (y == 2) {
                    switch (cycle.dayData[x].mittelschmerz) {
                        case Connector.FLAG_MITTELSCHMERZ_POSITIV:
                            ico.setImage(ico_Mittelschmerz);
                            break;
                        default:
                            break;
                    }
                }

                // Lage (hoch/mittel/tief), Oeffnung und Haerte des Muttermunds
                if (y == 3) {
                    // Position, opening and firmness each choose one branch, and an unknown value
                    // at any level leaves the cell empty, so the 18 images cover every valid
                    // combination.
                    switch (cycle.dayData[x].mutterMundLage) {
                        case Connector.FLAG_MUMU_HOCH:
                            switch (cycle.dayData[x].mutterMundOeffnung) {
                                case Connector.FLAG_MUMU_GESCHLOSSEN:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case Connector.FLAG_MUMU_HART:
                                            ico.setImage(ico_Muttermund_hoch_geschlossen_hart);
                                            break;
                                        case Connector.FLAG_MUMU_WEICH:
                                            ico.setImage(ico_Muttermund_hoch_geschlossen_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case Connector.FLAG_MUMU_LEICHT_GEOEFFNET:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case Connector.FLAG_MUMU_HART:
                                            ico.setImage(ico_Muttermund_hoch_teilw_geoeffnet_hart);
                                            break;
                                        case Connector.FLAG_MUMU_WEICH:
                                            ico.setImage(ico_Muttermund_hoch_teilw_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case Connector.FLAG_MUMU_GEOEFFNET:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case Connector.FLAG_MUMU_HART:
                                            ico.setImage(ico_Muttermund_hoch_geoeffnet_hart);
                                            break;
                                        case Connector.FLAG_MUMU_WEICH:
                                            ico.setImage(ico_Muttermund_hoch_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case Connector.FLAG_MUMU_MITTEL:
                            switch (cycle.dayData[x].mutterMundOeffnung) {
                                case Connector.FLAG_MUMU_GESCHLOSSEN:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case Connector.FLAG_MUMU_HART:
                                            ico.setImage(ico_Muttermund_mittel_geschlossen_hart);
                                            break;
                                        case Connector.FLAG_MUMU_WEICH:
                                            ico.setImage(ico_Muttermund_mittel_geschlossen_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case Connector.FLAG_MUMU_LEICHT_GEOEFFNET:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case Connector.FLAG_MUMU_HART:
                                            ico.setImage(ico_Muttermund_mittel_teilw_geoeffnet_hart);
                                            break;
                                        case Connector.FLAG_MUMU_WEICH:
                                            ico.setImage(ico_Muttermund_mittel_teilw_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case Connector.FLAG_MUMU_GEOEFFNET:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case Connector.FLAG_MUMU_HART:
                                            ico.setImage(ico_Muttermund_mittel_geoeffnet_hart);
                                            break;
                                        case Connector.FLAG_MUMU_WEICH:
                                            ico.setImage(ico_Muttermund_mittel_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case Connector.FLAG_MUMU_TIEF:
                            switch (cycle.dayData[x].mutterMundOeffnung) {
                                case Connector.FLAG_MUMU_GESCHLOSSEN:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case Connector.FLAG_MUMU_HART:
                                            ico.setImage(ico_Muttermund_tief_geschlossen_hart);
                                            break;
                                        case Connector.FLAG_MUMU_WEICH:
                                            ico.setImage(ico_Muttermund_tief_geschlossen_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case Connector.FLAG_MUMU_LEICHT_GEOEFFNET:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case Connector.FLAG_MUMU_HART:
                                            ico.setImage(ico_Muttermund_tief_teilw_geoeffnet_hart);
                                            break;
                                        case Connector.FLAG_MUMU_WEICH:
                                            ico.setImage(ico_Muttermund_tief_teilw_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case Connector.FLAG_MUMU_GEOEFFNET:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case Connector.FLAG_MUMU_HART:
                                            ico.setImage(ico_Muttermund_tief_geoeffnet_hart);
                                            break;
                                        case Connector.FLAG_MUMU_WEICH:
                                            ico.setImage(ico_Muttermund_tief_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }

                // The rectangles of the lower block stay transparent; only the icons and texts
                // show.
                chartLegend2Rects[x][y].setFill(Color.TRANSPARENT);
                AnchorPane.setTopAnchor(chartLegend2Rects[x][y], new Double(chartLegend2Rects[x][y].getY()));
                if (!preview) {
                    AnchorPane.setLeftAnchor(chartLegend2Rects[x][y], new Double(100 + chartLegend2Rects[x][y].getX()));
                } else {
                    AnchorPane.setLeftAnchor(chartLegend2Rects[x][y], new Double(80 + chartLegend2Rects[x][y].getX()));
                }
                chartAnchorPane.getChildren().add(chartLegend2Rects[x][y]);

            }
        }

        Text[] chartLegend2RowText = new Text[4];
        for (int y = 0; y < 4; y++) {

            chartLegend2RowText[y] = new Text();
            if (!preview) {
                chartLegend2RowText[y].setId("StandardText10");
            } else {
                chartLegend2RowText[y].setId("StandardText6");
            }
            chartLegend2RowText[y].setTextAlignment(TextAlignment.LEFT);
            chartLegend2RowText[y].setText(rb.getString("chartLegend2Strings" + String.valueOf((y + 1))));

            double textWidth = chartLegend2RowText[y].getLayoutBounds().getWidth();
            double textHeight = chartLegend2RowText[y].getLayoutBounds().getHeight();

            // The first label covers the double-height temperature row and moves the position down
            // two rows; the others move it one row.
            if (y == 0) {
                AnchorPane.setTopAnchor(chartLegend2RowText[y], chartLegend2YLastPosition + chartStartY);
                if (!preview) {
                    AnchorPane.setLeftAnchor(chartLegend2RowText[y], new Double(100 - textWidth - 15));
                } else {
                    AnchorPane.setRightAnchor(chartLegend2RowText[y], 100 + chartStartX + chartWidth);
                }
                chartLegend2YLastPosition = chartLegend2YLastPosition + 2 * hRaster;
            } else {
                AnchorPane.setTopAnchor(chartLegend2RowText[y], chartLegend2YLastPosition + chartStartY);
                if (!preview) {
                    AnchorPane.setLeftAnchor(chartLegend2RowText[y], new Double(100 - textWidth - 15));
                } else {
                    AnchorPane.setRightAnchor(chartLegend2RowText[y], 100 + chartStartX + chartWidth);
                }
                chartLegend2YLastPosition = chartLegend2YLastPosition + hRaster;
            }
            chartAnchorPane.getChildren().add(chartLegend2RowText[y]);

        }

        Rectangle[] chartLegend3Rects = new Rectangle[5];
        Text[] chartLegend3Text = new Text[5];

        // Five 15 by 15 colour swatches spread over equal fifths of the width, 13 pixels below the
        // last row.
        double chartLegend3ColumnWidth = chartWidth / 5.0;

        chartLegend2YLastPosition = chartLegend2YLastPosition + 13.0;
        for (int y = 0; y < 5; y++) {

            chartLegend3Rects[y] = new Rectangle();
            chartLegend3Rects[y].setX(y * chartLegend3ColumnWidth);
            chartLegend3Rects[y].setY(chartLegend2YLastPosition);
            chartLegend3Rects[y].setWidth(15);
            chartLegend3Rects[y].setHeight(15);
            chartLegend3Rects[y].setFill(chartLegend3Colors[y]);

            chartLegend3Text[y] = new Text();
            if (!preview) {
                chartLegend3Text[y].setId("StandardText9");
            } else {
                chartLegend3Text[y].setId("StandardText6");
            }
            chartLegend3Text[y].setTextAlignment(TextAlignment.LEFT);
            // Keys chartLegend3Strings1 to 5 label the five colours in the order of
            // chartLegend3Colors.
            chartLegend3Text[y].setText(rb.getString("chartLegend3Strings" + String.valueOf(y + 1)));

            AnchorPane.setTopAnchor(chartLegend3Rects[y], new Double(chartLegend3Rects[y].getY() + chartStartY));
            if (!preview) {
                AnchorPane.setLeftAnchor(chartLegend3Rects[y], new Double(100 + chartLegend3Rects[y].getX()));
            } else {
                AnchorPane.setLeftAnchor(chartLegend3Rects[y], new Double(80 + chartLegend3Rects[y].getX()));
            }
            chartAnchorPane.getChildren().add(chartLegend3Rects[y]);

            AnchorPane.setTopAnchor(chartLegend3Text[y], new Double(chartLegend3Rects[y].getY() + chartStartY));
            if (!preview) {
                AnchorPane.setLeftAnchor(chartLegend3Text[y], new Double(100 + chartLegend3Rects[y].getX() + chartLegend3Rects[y].getWidth() + 5.0));
            } else {
                AnchorPane.setLeftAnchor(chartLegend3Text[y], new Double(80 + chartLegend3Rects[y].getX() + chartLegend3Rects[y].getWidth() + 5.0));
            }
            chartAnchorPane.getChildren().add(chartLegend3Text[y]);
        }

        Rectangle[] chartLegend4Rects = new Rectangle[1];
        Text[] chartLegend4Text = new Text[1];

        double chartLegend4ColumnWidth = chartWidth / 1.0;

        // A single swatch 18 pixels lower, in the same colour that marks stoerung days in the
        // temperature grid.
        chartLegend2YLastPosition = chartLegend2YLastPosition + 18.0;
        for (int y = 0; y < 1; y++) {

            chartLegend4Rects[y] = new Rectangle();
            chartLegend4Rects[y].setX(y * chartLegend3ColumnWidth);
            chartLegend4Rects[y].setY(chartLegend2YLastPosition);
            chartLegend4Rects[y].setWidth(15);
            chartLegend4Rects[y].setHeight(15);
            chartLegend4Rects[y].setFill(chartLegend4Colors[y]);

            chartLegend4Text[y] = new Text();
            if (!preview) {
                chartLegend4Text[y].setId("StandardText9");
            } else {
                chartLegend4Text[y].setId("StandardText6");
            }
            chartLegend4Text[y].setTextAlignment(TextAlignment.LEFT);
            chartLegend4Text[y].setText(rb.getString("chartLegend4Strings"));

            AnchorPane.setTopAnchor(chartLegend4Rects[y], new Double(chartLegend4Rects[y].getY() + chartStartY));
            if (!preview) {
                AnchorPane.setLeftAnchor(chartLegend4Rects[y], new Double(100 + chartLegend4Rects[y].getX()));
            } else {
                AnchorPane.setLeftAnchor(chartLegend4Rects[y], new Double(80 + chartLegend4Rects[y].getX()));
            }
            chartAnchorPane.getChildren().add(chartLegend4Rects[y]);

            AnchorPane.setTopAnchor(chartLegend4Text[y], new Double(chartLegend4Rects[y].getY() + chartStartY));
            if (!preview) {
                AnchorPane.setLeftAnchor(chartLegend4Text[y], new Double(100 + chartLegend4Rects[y].getX() + chartLegend4Rects[y].getWidth() + 5.0));
            } else {
                AnchorPane.setLeftAnchor(chartLegend4Text[y], new Double(80 + chartLegend4Rects[y].getX() + chartLegend4Rects[y].getWidth() + 5.0));
            }
            chartAnchorPane.getChildren().add(chartLegend4Text[y]);
        }

        chartAnchorPane.setId("ChartAnchorPane");
        // Preview anchors the grid at x 80 and the canvas at 0, because preview canvas children
        // add the 80 themselves. Otherwise both sit at (100, 50).
        if (preview) {
            AnchorPane.setTopAnchor(gridPath, 0.0);
            AnchorPane.setLeftAnchor(gridPath, 80.0);
            chartAnchorPane.getChildren().add(gridPath);
            AnchorPane.setTopAnchor(chartCanvas, 0.0);
            AnchorPane.setLeftAnchor(chartCanvas, 0.0);
            chartAnchorPane.getChildren().add(chartCanvas);
        } else {
            AnchorPane.setTopAnchor(gridPath, 50.0);
            AnchorPane.setLeftAnchor(gridPath, 100.0);
            chartAnchorPane.getChildren().add(gridPath);
            AnchorPane.setTopAnchor(chartCanvas, 50.0);
            AnchorPane.setLeftAnchor(chartCanvas, 100.0);
            chartAnchorPane.getChildren().add(chartCanvas);
        }
        return chartAnchorPane;
    }


    /**
     * Erzeugt die AnchorPanes, die benötigt werden, um Die Zykluslisten Anzusehen
     * des Profiles.
     * @param width width - Breite der Übersicht
     * @param height height - Höhe der Übersicht
     * @return AnchorPane[] - Rückgabe des AnchorPane Arrays
     */
    private AnchorPane[] GenerateProfileTableAnchorPane(double width, double height)
    {

    	// Same page count as the export handler: the ceiling of cycles / maxCyclesPerPage, but at
    	// least 1.
    	int numberOfPages = 1;
    	if(localDataStructure.cycles.length > maxCyclesPerPage)
    	{
    		if((localDataStructure.cycles.length % maxCyclesPerPage) > 0)
    			numberOfPages = (localDataStructure.cycles.length / maxCyclesPerPage)+1;
    		else
    			numberOfPages = (localDataStructure.cycles.length / maxCyclesPerPage);

    	}

    	AnchorPane[] TableAnchorPanes = new AnchorPane[numberOfPages];
    	
    	int x;
    	int cycleCounter;

        for(int paneNr=0; paneNr<numberOfPages;paneNr++)
		{
        	TableAnchorPanes[paneNr] = new AnchorPane();
        	TableAnchorPanes[paneNr].prefWidth(width);
        	TableAnchorPanes[paneNr].prefHeight(height-100);
        	TableAnchorPanes[paneNr].setMaxSize(width, height-100);
        
        	
        	Path GridPath = new Path();
        	GridPath.setId("GridPath");
        	GridPath.setStrokeWidth(0.5);

        	

        	int cyclesInPage = 0;
       		// Full pages take maxCyclesPerPage rows and the last page takes the rest. Example with
       		// 60 cycles: 25, 25 and 60 - 2 * 25 = 10.
       		if(localDataStructure.cycles.length >= ((paneNr + 1)*maxCyclesPerPage))
       			cyclesInPage = maxCyclesPerPage;
       		else
       			cyclesInPage = localDataStructure.cycles.length - (paneNr * maxCyclesPerPage);

	        //Zyklen der strukt holen:
	        int cycleCount = cyclesInPage;
        	int hSteps = 40;
	        int tableColumns = 9;
	        double chartWidth = width;
	        double chartHeight = chartWidth / 3.5625;
	        double chartStartX = 0;
	        double chartStartY = 0;
	        double rectStrokeWidth = 1.0;

	        double YPosition = 0;
	        // Rows are a fixed 17 pixels. The header takes three rows, so data starts at 51, and a
	        // page of 10 cycles ends at (10 + 3) * 17 = 221.
	        double hRaster = 17.0;
	        // Nine equal columns; with printWidth 722 each is about 80.2 wide.
	        double vRaster = chartWidth / tableColumns;
	        double hRasterTextStart = 3*hRaster;
	        
	        


	        GridPath.getElements().add(new MoveTo(chartStartX, YPosition + 0));
	        GridPath.getElements().add(new LineTo(chartStartX + chartWidth, YPosition + 0));
	        //Untere Linie Zeile1:
	        GridPath.getElements().add(new MoveTo(chartStartX, YPosition + hRasterTextStart));
	        GridPath.getElements().add(new LineTo(chartStartX + chartWidth, YPosition + hRasterTextStart));
	        
	        //Untere Linie der Tabelle:
	        GridPath.getElements().add(new MoveTo(chartStartX, YPosition + (cycleCount+3)*hRaster));
	        GridPath.getElements().add(new LineTo(chartStartX + chartWidth, YPosition + (cycleCount+3)*hRaster));
	        
	        //Spaltentrennlinien:
	        Text[] legendText = new Text[tableColumns];
	        
	        for(int i=0;i<=tableColumns;i++)
	        {

	            GridPath.getElements().add(new MoveTo(chartStartX + i*vRaster, YPosition + 0));
	            GridPath.getElements().add(new LineTo(chartStartX + i*vRaster, YPosition + hRaster * (cycleCount+3)));
	            if(i < tableColumns){
	            	
	            	//Spaltenüberschrift eintragen:
	                legendText[i] = new Text();
	            	legendText[i].setId("StandardText7");
	            	legendText[i].setTextAlignment(TextAlignment.LEFT);
	                legendText[i].setText(rb.getString("profileListLegend1Strings"+String.valueOf(i+1)));
	                double textWidth = legendText[i].getLayoutBounds().getWidth();
	                double textHeight = legendText[i].getLayoutBounds().getHeight();
	                AnchorPane.setTopAnchor(legendText[i], chartStartY);
	                AnchorPane.setLeftAnchor(legendText[i], chartStartX + i*vRaster + 55.0);
	                TableAnchorPanes[paneNr].getChildren().add(legendText[i]);
	
	            }
	            
	        }
	        
	        //Den Text in die Tabelle schreiben:
	        cycleCounter = 0;
        	for(x = 0; x < cyclesInPage; x++)
            {
            	
                Connector.CycleType cycle = localDataStructure.cycles[x + (paneNr * maxCyclesPerPage)];
                
                Text cycleIDText = new Text();
                cycleIDText.setId("StandardText9");
                Text firstDayOfPeriodText = new Text();
                firstDayOfPeriodText.setId("StandardText9");
                Text cycleLengthText = new Text();
                cycleLengthText.setId("StandardText9");
                Text firstDayHighTemperatureText = new Text();
                firstDayHighTemperatureText.setId("StandardText9");
                Text lhInputDayText = new Text();
                lhInputDayText.setId("StandardText9");
                Text measureLocationText = new Text();
                measureLocationText.setId("StandardText9");
                Text zervixText = new Text();
                zervixText.setId("StandardText9");
                Text ShText = new Text();
                ShText.setId("StandardText9");
                Text activeText = new Text();
                activeText.setId("StandardText9");
                cycleIDText.setTextAlignment(TextAlignment.LEFT);
                firstDayOfPeriodText.setTextAlignment(TextAlignment.LEFT);
                cycleLengthText.setTextAlignment(TextAlignment.LEFT);
                firstDayHighTemperatureText.setTextAlignment(TextAlignment.LEFT);
                lhInputDayText.setTextAlignment(TextAlignment.LEFT);
                measureLocationText.setTextAlignment(TextAlignment.LEFT);
                zervixText.setTextAlignment(TextAlignment.LEFT);
                ShText.setTextAlignment(TextAlignment.LEFT);
                activeText.setTextAlignment(TextAlignment.LEFT);

                double textWidth;
                double textHeight;

                
                //Zyklusnummer eintragen:
                cycleIDText.setText(String.valueOf( cycle.CycleNumber));
                textWidth = cycleIDText.getLayoutBounds().getWidth();
                textHeight = cycleIDText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(cycleIDText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(cycleIDText, 55.0 + chartStartX);

                //Startdatum eintragen:
                firstDayOfPeriodText.setText(cycle.getCycleStartDateStr());
                textWidth = firstDayOfPeriodText.getLayoutBounds().getWidth();
                textHeight = firstDayOfPeriodText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(firstDayOfPeriodText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(firstDayOfPeriodText, 55.0 + chartStartX + vRaster);
                //Zykluslänge eintragen:
                cycleLengthText.setText(String.valueOf( cycle.Length));
                textWidth = cycleLengthText.getLayoutBounds().getWidth();
                textHeight = cycleLengthText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(cycleLengthText,  chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(cycleLengthText,  55.0 + chartStartX + 2*vRaster);
                
                //Hochtemp. eintragen:
                if(cycle.HL >0)
                	firstDayHighTemperatureText.setText(String.valueOf( cycle.HL));
                else
                	firstDayHighTemperatureText.setText("-");
                textWidth = firstDayHighTemperatureText.getLayoutBounds().getWidth();
                textHeight = firstDayHighTemperatureText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(firstDayHighTemperatureText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(firstDayHighTemperatureText, 55.0 + chartStartX + 3*vRaster);
                
                //Tag der LH-Eingabe eintragen:
    			if(cycle.LH>0)
    				lhInputDayText.setText(String.valueOf( cycle.LH));
    			else
               		lhInputDayText.setText("-");
                textWidth = lhInputDayText.getLayoutBounds().getWidth();
                textHeight = lhInputDayText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(lhInputDayText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(lhInputDayText, 55.0 + chartStartX + 4*vRaster);
                
                
                //Messort eintragen:
                switch(cycle.MeasPlace)
                {
                  	case 1:
                           measureLocationText.setText(rb.getString("measureLocationStrings1"));
                     	break;
                  	case 2:
                           measureLocationText.setText(rb.getString("measureLocationStrings2"));
                     	break;
                  	case 4:
                           measureLocationText.setText(rb.getString("measureLocationStrings3"));
                     	break;
                  	default:
                           measureLocationText.setText("-");
                     	break;

                }
                    
                  
                textWidth = measureLocationText.getLayoutBounds().getWidth();
                textHeight = measureLocationText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(measureLocationText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(measureLocationText, 55.0 + chartStartX + 5*vRaster);
               
                //Datum der ersten Zervixmarkierung eintragen:
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                Calendar c = Calendar.getInstance();
                int dayCounter = 0;
                try{
                    //Einsprungsdatum bestimmen:
                    c.setTime(sdf.parse(cycle.CycleStartDateStr));
                    for(Connector.DayDataType day: cycle.dayData)
                    {
                        if(day.zervix >= 2)
                        {
                            c.add(Calendar.DATE, dayCounter);  // number of days to add
                            String strdate = sdf.format(c.getTime());
                            zervixText.setText(strdate);
                            break;
                        }
                        dayCounter++;
                    }
                }catch(Exception e){}
                
                textWidth = zervixText.getLayoutBounds().getWidth();
                textHeight = zervixText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(zervixText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(zervixText, 55.0 + chartStartX + 6*vRaster);
                
                //Datum des ersten Tages mit Zervixwert 8192 eintragen:
                c = Calendar.getInstance();
                dayCounter = 0;
                try {
                    //Einsprungsdatum bestimmen:
                    c.setTime(sdf.parse(cycle.CycleStartDateStr));                
                    for(Connector.DayDataType day: cycle.dayData)
                    {
                        if(day.zervix == Connector.FLAG_ZX_SplusH)
                        {
                            c.add(Calendar.DATE, dayCounter);  // number of days to add
                            String strdate = sdf.format(c.getTime());
                            ShText.setText(strdate);
                            break;
                        }
                        dayCounter++;
                    }
                }catch(Exception e){}
                
                textWidth = ShText.getLayoutBounds().getWidth();
                textHeight = ShText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(ShText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(ShText, 55.0 + chartStartX + 7*vRaster);
                
                //Active Text erstellen: 
               if(cycle.CycleState == Connector.CYCLE_DATA_VALID)
                   activeText.setText("X");

                textWidth = activeText.getLayoutBounds().getWidth();
                textHeight = activeText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(activeText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(activeText, 55.0 + chartStartX + 8*vRaster);
                
                
                TableAnchorPanes[paneNr].getChildren().addAll(new Node[]{cycleIDText, firstDayOfPeriodText,
                cycleLengthText, firstDayHighTemperatureText, lhInputDayText, measureLocationText, 
                zervixText, ShText, activeText});
                cycleCounter++;
            }
            
        //Anchorpane setzen und Path reinhängen:    
        TableAnchorPanes[paneNr].setId("ChartAnchorPane");
        AnchorPane.setTopAnchor(GridPath, 0.0);
        AnchorPane.setLeftAnchor(GridPath, 50.0);
        TableAnchorPanes[paneNr].getChildren().add(GridPath);
        
		}//Ende for-schleife bei mehreren Seiten
        return TableAnchorPanes;
    }

        
    private AnchorPane GenerateBMIAnchorPane(boolean preview, boolean print, double width, double height, Connector.BMIData bmiData) {
        AnchorPane bmiAnchorPane = new AnchorPane();

        bmiAnchorPane.prefWidth(width);
        bmiAnchorPane.prefHeight(height - 100);
        bmiAnchorPane.setMaxSize(width, height - 100);

        Pane bmiCanvas = new Pane();
        bmiCanvas.setPrefSize(width, height);

        final int hSteps = 11;

        double minWeight = 0;
        double maxWeight = 0;

        // Berechnung der Weiten und Skalierungen
        for (Connector.BMIEntry bmi : bmiData.bmiEntries) {
            double bmiWeight = new Double(bmi.getWeight() / 10.0);
            if (bmiWeight > maxWeight | maxWeight == 0) {
                maxWeight = bmiWeight;
            }
            if (bmiWeight < minWeight | minWeight == 0) {
                minWeight = bmiWeight;
            }
        }

        double weightDiff = maxWeight - minWeight;
        double weightMiddle = (maxWeight + minWeight) / 2;
        double weightSteps = 0.2;
        if (weightDiff > 2) {
            weightSteps = weightDiff / (hSteps - 1);
        }

        double minSkalaWeight = weightMiddle - 5 * weightSteps;
        double maxSkalaWeight = weightMiddle + 5 * weightSteps;

        int bmiDays = 60;
        double chartWidth = width;
        double chartHeight = chartWidth / 3.5625;
        double chartStartX = 0;
        double chartStartY = 0;
        double rectStrokeWidth = 1;

        Path gridPath = new Path();
        gridPath.setId("GridPath");
        if (print) {
            gridPath.setStrokeWidth(0.5);
        }
        double YPosition = 0;

        Path temperaturePath = new Path();
        temperaturePath.setId("TemperaturePath");
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");

        // Abstände der Rasterlinien in Pixeln definieren
        double hRaster = chartHeight / hSteps;
        double vRaster = chartWidth / bmiDays;

        // Weight Text
        Text[] weightText = new Text[hSteps];
        DecimalFormat weightFormat = new DecimalFormat("#0.0");

        // Horizontale Linien mit Beschriftungen zeichnen
        for (int i = 0; i < hSteps; i++) {
            weightText[i] = new Text();
            weightText[i].setId("StandardText10");
            weightText[i].setTextAlignment(TextAlignment.LEFT);
            weightText[i].setText(weightFormat.format(maxSkalaWeight - i * weightSteps));
            double textWidth = weightText[i].getLayoutBounds().getWidth();
            double textHeight = weightText[i].getLayoutBounds().getHeight();
            AnchorPane.setTopAnchor(weightText[i], chartStartY + i * hRaster - (textHeight / 2));
            AnchorPane.setLeftAnchor(weightText[i], 100 - textWidth - 5);
            bmiAnchorPane.getChildren().add(weightText[i]);

            gridPath.getElements().add(new MoveTo(chartStartX, i * hRaster));
            gridPath.getElements().add(new LineTo(chartStartX + chartWidth, YPosition + i * hRaster));

        }

        YPosition = YPosition + chartHeight - hRaster;

        // Vertikale Linien zeichnen
        for (int i = 0; i < bmiDays + 1; i++) {
            gridPath.getElements().add(new MoveTo(chartStartX + (i * vRaster), 0));
            gridPath.getElements().add(new LineTo(chartStartX + (i * vRaster), hRaster * (hSteps - 1)));
        }

        Circle[] circles = new Circle[bmiDays];

        // Erster Durchgang, Messdatum in Spalten eintragen und Gewichtskurve zeichnen
        double lastPosX = 0;
        double lastPosY = 0;
        boolean lastValueValid = false;

        Text[] bmiDateColumnText = new Text[bmiData.bmiEntries.size()];
        int bmiCounter = 0;
        for (Connector.BMIEntry bmi : bmiData.bmiEntries) {
            if (bmi == null) {
                lastPosX = 0;
                lastPosY = 0;
                lastValueValid = false;
                break;
            }
            double bmiWeight = new Double(bmi.getWeight() / 10.0);
            bmiDateColumnText[bmiCounter] = new Text();
            bmiDateColumnText[bmiCounter].setId("StandardText10");
            bmiDateColumnText[bmiCounter].setTextAlignment(TextAlignment.LEFT);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
            try {
                String strDate = sdf.format(bmi.acquisition_date.getTime());
                bmiDateColumnText[bmiCounter].setText(strDate);
            } catch (Exception e) {
            };

            double textWidth = bmiDateColumnText[bmiCounter].getLayoutBounds().getWidth();
            double textHeight = bmiDateColumnText[bmiCounter].getLayoutBounds().getHeight();
            double tempX = (bmiCounter * vRaster) + (vRaster / 2) - (textWidth / 2);
            double tempY = chartStartY - 5 * textHeight;
            bmiDateColumnText[bmiCounter].setRotate(270);

            if (!print) {
                AnchorPane.setTopAnchor(bmiDateColumnText[bmiCounter], new Double(chartStartY - 2 * hRaster + 10));
            } else {
                AnchorPane.setTopAnchor(bmiDateColumnText[bmiCounter], new Double(chartStartY - 2 * hRaster));
            }
            AnchorPane.setLeftAnchor(bmiDateColumnText[bmiCounter], new Double(100 + (bmiCounter * vRaster) + ((vRaster / 2) - (textWidth / 2))));

            bmiAnchorPane.getChildren().add(bmiDateColumnText[bmiCounter]);

            if (bmiWeight > 0) {
                double posX = (bmiCounter * vRaster) + (vRaster / 2);
                double posY = chartStartY + (maxSkalaWeight - bmiWeight) / weightSteps * hRaster;

                circles[bmiCounter] = new Circle(posX, posY, 3.0);
                circles[bmiCounter].setId("TemperatureCircle");
                bmiCanvas.getChildren().add(circles[bmiCounter]);

                if (lastValueValid) {
                    temperaturePath.getElements().add(new MoveTo(lastPosX, lastPosY));
                    temperaturePath.getElements().add(new LineTo(posX, posY));
                }

                lastPosX = posX;
                lastPosY = posY;
                lastValueValid = true;

            } else {
                lastValueValid = false;
                lastPosX = 0;
                lastPosY = 0;
            }
            bmiCounter++;
        }

        bmiCanvas.getChildren().add(temperaturePath);

        YPosition = 50;

        gridPath.getElements().add(new MoveTo(chartStartX, chartHeight));
        gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartHeight));

        gridPath.getElements().add(new MoveTo(chartStartX, chartHeight + 2 * hRaster));
        gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartHeight + 2 * hRaster));

        gridPath.getElements().add(new MoveTo(chartStartX, chartHeight + 4 * hRaster));
        gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartHeight + 4 * hRaster));

        gridPath.getElements().add(new MoveTo(chartStartX, chartHeight + 6 * hRaster));
        gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartHeight + 6 * hRaster));

        // Vertikale Linien der Tabellenzeilen unter dem Diagramm
        for (int i = 0; i < bmiDays + 1; i++) {
            gridPath.getElements().add(new MoveTo(chartStartX + (i * vRaster), chartHeight));
            gridPath.getElements().add(new LineTo(chartStartX + (i * vRaster), chartHeight + 6 * hRaster));
        }

        Text bmiRowText1 = new Text();
        bmiRowText1.setId("StandardText10");
        bmiRowText1.setTextAlignment(TextAlignment.LEFT);
        bmiRowText1.setText(rb.getString("bmiLegend1Strings1"));
        double textWidth = bmiRowText1.getLayoutBounds().getWidth();
        double textHeight = bmiRowText1.getLayoutBounds().getHeight();
        AnchorPane.setTopAnchor(bmiRowText1, chartStartY + chartHeight + hRaster - (textHeight / 2));
        AnchorPane.setLeftAnchor(bmiRowText1, 100 - textWidth - 15);

        Text bmiRowText2 = new Text();
        bmiRowText2.setId("StandardText10");
        bmiRowText2.setTextAlignment(TextAlignment.LEFT);
        bmiRowText2.setText(rb.getString("bmiLegend1Strings2"));
        textWidth = bmiRowText2.getLayoutBounds().getWidth();
        textHeight = bmiRowText2.getLayoutBounds().getHeight();
        AnchorPane.setTopAnchor(bmiRowText2, chartStartY + chartHeight + 3 * hRaster - (textHeight / 2));
        AnchorPane.setLeftAnchor(bmiRowText2, 100 - textWidth - 15);

        Text bmiRowText3 = new Text();
        bmiRowText3.setId("StandardText10");
        bmiRowText3.setTextAlignment(TextAlignment.LEFT);
        bmiRowText3.setText(rb.getString("bmiLegend1Strings3"));
        textWidth = bmiRowText3.getLayoutBounds().getWidth();
        textHeight = bmiRowText3.getLayoutBounds().getHeight();
        AnchorPane.setTopAnchor(bmiRowText3, chartStartY + chartHeight + 5 * hRaster - (textHeight / 2));
        AnchorPane.setLeftAnchor(bmiRowText3, 100 - textWidth - 15);

        bmiAnchorPane.getChildren().addAll(bmiRowText1, bmiRowText2, bmiRowText3);

        bmiCounter = 0;
        double previousWeight = 0;
        for (Connector.BMIEntry bmi : bmiData.bmiEntries) {

            Text bmiRotatedText = new Text();
            Text kgRotatedText = new Text();
            Text diffRotatedText = new Text();
            if (!print) {
                bmiRotatedText.setId("StandardText10");
                kgRotatedText.setId("StandardText10");
                diffRotatedText.setId("StandardText10");
            } else {
                bmiRotatedText.setId("StandardText8");
                kgRotatedText.setId("StandardText8");
                diffRotatedText.setId("StandardText8");
            }
            bmiRotatedText.setTextAlignment(TextAlignment.LEFT);
            kgRotatedText.setTextAlignment(TextAlignment.LEFT);
            diffRotatedText.setTextAlignment(TextAlignment.LEFT);

            DecimalFormat bmiFormatted = new DecimalFormat("#00.0");
            bmiRotatedText.setText(bmiFormatted.format(bmi.getBMI()));

            double weightChange = 0.0;
            double actWeight = bmi.getWeight() / 10.0;

            kgRotatedText.setText(bmiFormatted.format(actWeight));

            if (previousWeight > 0.0 && actWeight > 0.0) {
                weightChange = actWeight - previousWeight;
            }
            previousWeight = actWeight;

            diffRotatedText.setText(bmiFormatted.format(weightChange));

            textWidth = bmiRotatedText.getLayoutBounds().getWidth();
            textHeight = bmiRotatedText.getLayoutBounds().getHeight();

            double tempX = (bmiCounter * vRaster) + (vRaster / 2) - (textWidth / 2);
            double tempY = YPosition + 2 * hRaster - textHeight;
            bmiRotatedText.setX(tempX);
            bmiRotatedText.setY(chartStartY + chartHeight + 1.2 * hRaster);
            bmiRotatedText.setRotate(270);

            textWidth = kgRotatedText.getLayoutBounds().getWidth();
            textHeight = kgRotatedText.getLayoutBounds().getHeight();
            tempX = (bmiCounter * vRaster) + (vRaster / 2) - (textWidth / 2);
            tempY = YPosition + 2 * hRaster - textHeight;
            kgRotatedText.setX(tempX);
            kgRotatedText.setY(chartStartY + chartHeight + 3.2 * hRaster);
            kgRotatedText.setRotate(270);

            textWidth = diffRotatedText.getLayoutBounds().getWidth();
            textHeight = diffRotatedText.getLayoutBounds().getHeight();
            tempX = (bmiCounter * vRaster) + (vRaster / 2) - (textWidth / 2);
            tempY = YPosition + 2 * hRaster - textHeight;
            diffRotatedText.setX(tempX);
            diffRotatedText.setY(chartStartY + chartHeight + 5.2 * hRaster);
            diffRotatedText.setRotate(270);

            bmiCanvas.getChildren().addAll(bmiRotatedText, kgRotatedText, diffRotatedText);

            bmiCounter++;
        }

        Text footerBodyHeightText = new Text();
        footerBodyHeightText.setText(rb.getString("bmiFooterStrings1") + " " + String.valueOf(localDataStructure.bmiData.body_height));
        footerBodyHeightText.setX(0);
        footerBodyHeightText.setY(0);

        String eingabeRythmus;

        if (localDataStructure.bmiData.acquisition_rate == 7) {
            eingabeRythmus = rb.getString("bmiEingabeRythmusStrings1");
        } else {
            eingabeRythmus = rb.getString("bmiEingabeRythmusStrings2");
        }

        Text footerInputRythmText = new Text();
        footerInputRythmText.setText(rb.getString("bmiFooterStrings2") + " " + eingabeRythmus);
        footerInputRythmText.setX(0);
        footerInputRythmText.setY(0);

        bmiAnchorPane.setId("ChartAnchorPane");

        AnchorPane.setTopAnchor(gridPath, 0.0);
        AnchorPane.setLeftAnchor(gridPath, 100.0);
        bmiAnchorPane.getChildren().add(gridPath);

        AnchorPane.setTopAnchor(bmiCanvas, 0.0);
        AnchorPane.setLeftAnchor(bmiCanvas, 100.0);
        bmiAnchorPane.getChildren().add(bmiCanvas);

        if (!print) {
            AnchorPane.setTopAnchor(footerBodyHeightText, 380.0);
            AnchorPane.setLeftAnchor(footerBodyHeightText, 100.0);
            bmiAnchorPane.getChildren().add(footerBodyHeightText);

            AnchorPane.setTopAnchor(footerInputRythmText, 400.0);
            AnchorPane.setLeftAnchor(footerInputRythmText, 100.0);
            bmiAnchorPane.getChildren().add(footerInputRythmText);
        }
        return bmiAnchorPane;
    }


    public static boolean isMac() {
        return RTConstants.OS.indexOf("mac") >= 0;
    }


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

                                        final boolean updateResult = Boolean.TRUE.equals(updateWorker.getValue());
                                        updateRunning = false;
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
                if (result == MessageBox.OK) {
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

                    if (result == MessageBox.OK) {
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


	private static boolean isBackupClass(String name) {
		String n = name;
		boolean array = n.startsWith("[");
		while (n.startsWith("["))
			n = n.substring(1);
		if (array) {
			if (n.length() == 1)
				return true;
			if (n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1, n.length() - 1);
			else
				return false;
		}
		if (n.startsWith("almemex.") || n.startsWith("renrodor."))
			return true;
		// The time zone class that every saved Calendar brings along is accepted by its name.
		if (n.equals("sun.util.calendar.ZoneInfo"))
			return true;
		int dot = n.lastIndexOf('.');
		String pkg = dot < 0 ? "" : n.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util")
				|| pkg.equals("java.math") || pkg.equals("java.time");
	}

	
	private GridPane CreateDataBackupPane() {

		GridPane introGridPane = new GridPane();
		introGridPane.setId("UtilityScreenIntroBox");
		introGridPane.prefWidth(dataBackupPaneWidth - 20d);
		introGridPane.prefHeight(100d);
		introGridPane.setMinSize(dataBackupPaneWidth - 20d, 100d);

		Label introText = new Label(rb.getString("dataBackupIntroString"));
		introText.setId("UtilityScreenIntroLabel");
		Image logo = new Image(getClass().getResourceAsStream(
				"/resource/almemexSubLogo.png"));		
		ImageView logoIV = new ImageView();
		logoIV.setFitWidth(0);
		logoIV.setFitHeight(0);
		logoIV.setImage(logo);
		logoIV.setPreserveRatio(true);
		
		GridPane.setRowIndex(introText, 0);
		GridPane.setColumnIndex(introText, 0);
		GridPane.setHalignment(introText, HPos.LEFT);
		GridPane.setMargin(introText, new Insets(0, 10d, 10d, 10d));
		GridPane.setRowIndex(logoIV, 0);
		GridPane.setColumnIndex(logoIV, 1);
		GridPane.setHalignment(logoIV, HPos.RIGHT);
		GridPane.setMargin(logoIV, new Insets(0, 10d, 10d, 10d));
		
        introGridPane.getChildren().addAll(new Node[] { introText, logoIV });
        
    	ColumnConstraints column1IntroGrid = new ColumnConstraints();
    	column1IntroGrid.setPercentWidth(50d);
    	ColumnConstraints column2IntroGrid = new ColumnConstraints();
    	column2IntroGrid.setPercentWidth(50d);
    	introGridPane.getColumnConstraints().addAll(column1IntroGrid, column2IntroGrid);
		
		Button dataBackupButton = new Button();
		dataBackupButton.setId("MainButtons");
		dataBackupButton.setContentDisplay(ContentDisplay.TOP);
		dataBackupButton.setText(rb.getString("dataBackupStrings1"));
		dataBackupButton.setWrapText(true);
		dataBackupButton.setTextAlignment(TextAlignment.CENTER);
		dataBackupButton.setPrefWidth(imageBackupData.getWidth() + 20);
		dataBackupButton.setGraphic(new ImageView(imageBackupData));
		dataBackupButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				FileChooser fileChooser = new FileChooser();
				FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
						"almemex Backup Files (ctbackup)", "*.ctbackup");
				fileChooser.getExtensionFilters().add(extFilter); // add a file
																	// extension
																	// to browse
				DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
				Date now = new Date();
				String strDate = dateFormat.format(now); 
				fileChooser.setInitialFileName(strDate + rb.getString("initalFileNameBackup"));
				File backupFile = fileChooser.showSaveDialog(dataBackupStage);
				if (backupFile != null) {
					if (!backupFile.getName().contains("ctbackup"))
						backupFile = new File(backupFile.getAbsolutePath()
								+ "." + "ctbackup");

					try {
						OutputStream file = new FileOutputStream(backupFile);
						OutputStream buffer = new BufferedOutputStream(file);
						ObjectOutput output = new ObjectOutputStream(buffer);

						// The finally block closes the stream chain even when writeObject throws,
						// so the file handle is released. Write errors are reported, and the stage
						// closes either way.
						try {
							output.writeObject(localDataStructure);
						} finally {
							output.close();
						}

					} catch (IOException ex) {
						MessageBox.show(dataBackupStage, "Error writing backup file", "Error", 33619968);

					}
				}
				dataBackupStage.close();
			}
		});

		Button dataRestoreButton = new Button();
		dataRestoreButton.setId("MainButtons");
		dataRestoreButton.setContentDisplay(ContentDisplay.TOP);
		dataRestoreButton.setText(rb.getString("dataBackupStrings2"));
		dataRestoreButton.setWrapText(true);
		dataRestoreButton.setTextAlignment(TextAlignment.CENTER);
		dataRestoreButton.setPrefWidth(imageRestoreData.getWidth() + 20);
		dataRestoreButton.setGraphic(new ImageView(imageRestoreData));
		dataRestoreButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				int result = MessageBox
						.show(dataBackupStage,
								rb.getString("dataBackupWarningBoxStrings2"),
								rb.getString("dataBackupWarningBoxStrings1"),
								33751040);
				if (result == MessageBox.OK) {
				FileChooser fileChooser = new FileChooser();
				FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
						"almemex Backup Files (ctbackup)", "*.ctbackup");
				fileChooser.getExtensionFilters().add(extFilter); // add a file
																	// extension
																	// to browse
				File restoreFile = fileChooser.showOpenDialog(dataBackupStage);
				if (restoreFile != null) {
					// Restore order: read the chosen file first; only once it has been read, keep
					// the current data file as data.ctbackup next to it and copy the chosen file
					// over the data file. The copy to data.ctbackup happens only when the data
					// file exists, so a first restore leaves no earlier copy behind.
					java.nio.file.Path copyBackupPath =
		                     Paths.get(restoreFile.getAbsolutePath());
					java.nio.file.Path copyOriginalPath =
		                     Paths.get(userAlmeMexFullFileName);
					java.nio.file.Path copyBackupOrgPath =
		                     Paths.get(userAlmeMexDir + File.separator + "data." + "ctbackup");					
		        	try{  
			       		 File f=new File(copyBackupPath.toString());
			       	      if(f.exists())  
			       	      {			

			       	InputStream file = new FileInputStream(
						f.getAbsolutePath());
				InputStream buffer = new BufferedInputStream(
						file);
				ObjectInput input = new ObjectInputStream(
						buffer) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						if (!isBackupClass(desc.getName()))
							throw new InvalidClassException(desc.getName(),
									"unexpected class in backup file");
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces)
							throws IOException, ClassNotFoundException {
						throw new InvalidClassException(
								"proxy classes are not expected in backup file");
					}
				};

				try {
					localDataStructure = (LocalDataStructure)input
							.readObject();

					try {
						File orgFile = new File(copyOriginalPath.toString());
						if(orgFile.exists()) {
							Files.copy(copyOriginalPath, copyBackupOrgPath,
									StandardCopyOption.REPLACE_EXISTING);
						}
						Files.copy(copyBackupPath, copyOriginalPath,
								StandardCopyOption.REPLACE_EXISTING);
					}catch(Exception ex){ }

					if(localDataStructure.cycles.length > 0){
						ObservableList<Connector.CycleType> cyclesObservableList = FXCollections
								.observableArrayList();

						if(localDataStructure.showOnlyActive){
							for(Connector.CycleType cycle: localDataStructure.cycles){
								if(cycle.CycleState != Connector.CYCLE_DATA_NOT_ACTIVE)
									cyclesObservableList.add(cycle);
							}
						} else {
							cyclesObservableList.addAll(localDataStructure.cycles);
						}

						cycleTable.getItems().clear();
						cycleTable.setItems(cyclesObservableList);
					}

				} catch (ClassNotFoundException ex) {

				} catch (IOException ex) {

				} finally {
					input.close();
				}
				
				localDataStructureInitialzed = true;
			       	      }else{
			       	    	 localDataStructureInitialzed = false;
			       	      }
		                
		        	} catch(Exception ex){ }
		        	UpdateGUILogic();
					dataBackupStage.close();
				}
				}
			}
		});

		Button dataCycloBackupButton = new Button();
		dataCycloBackupButton.setId("MainButtons");
		dataCycloBackupButton.setContentDisplay(ContentDisplay.TOP);
		dataCycloBackupButton.setText(rb.getString("dataCycloBackupStrings1"));
		dataCycloBackupButton.setWrapText(true);
		dataCycloBackupButton.setTextAlignment(TextAlignment.CENTER);
		dataCycloBackupButton.setPrefWidth(imageBackupData.getWidth() + 20);
		dataCycloBackupButton.setGraphic(new ImageView(imageCycloBackupData));
		dataCycloBackupButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				
				if(Connector.AlmeMexConnected()) {
				byte[] data = Connector.GetAlmeMexGlobalData();
				boolean backupComplete = false;
				
				if(data != null && data.length > 0) {
					
				try {
					String documentsFolder = System.getProperty("user.home") + File.separator+ "Documents" + File.separator +  "Uebe";
					File documentsFolderFile = new File(documentsFolder);
					if(!documentsFolderFile.exists())
						documentsFolderFile.mkdirs();
				
				
				String backupFileName = new SimpleDateFormat("'almemex'ddMMyyHHmmss").format(new Date());
				File backupFile =  new File(documentsFolder + File.separator + backupFileName);
				if (backupFile != null) {
					// The generated name never contains "cdf", so ".cdf" is always appended, e.g.
					// almemex150324093005.cdf.
					if (!backupFile.getName().contains("cdf"))
						backupFile = new File(backupFile.getAbsolutePath()
								+ "." + "cdf");

		        	try {
						Files.write(Paths.get(backupFile.toURI()), data);
						backupComplete = true;
	                } catch (IOException ex) {}
				}
				}catch(Exception ex) {}
				
				}
				if(backupComplete){
					MessageBox.show(dataBackupStage, rb.getString("cycloDataBackupSuccessBoxStrings2"), rb.getString("cycloDataBackupSuccessBoxStrings1"),
							67174400);
				}else{
					MessageBox.show(dataDeleteStage, rb.getString("cycloDataBackupFailedBoxStrings2"), rb.getString("cycloDataBackupFailedBoxStrings1"),
							33619968);
				}
				} else {
					MessageBox.show(dataDeleteStage, rb.getString("dataDeleteCyclotestNotConnectedWarningBoxStrings2"), rb.getString("dataDeleteCyclotestNotConnectedWarningBoxStrings1"),
							33619968);
				}
			}
		});

		Button dataCycloRestoreButton = new Button();
		dataCycloRestoreButton.setId("MainButtons");
		dataCycloRestoreButton.setContentDisplay(ContentDisplay.TOP);
		dataCycloRestoreButton.setText(rb.getString("dataCycloBackupStrings2"));
		dataCycloRestoreButton.setWrapText(true);
		dataCycloRestoreButton.setTextAlignment(TextAlignment.CENTER);
		dataCycloRestoreButton.setPrefWidth(imageBackupData.getWidth() + 20);
		dataCycloRestoreButton.setGraphic(new ImageView(imageCycloRestoreData));
		dataCycloRestoreButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				
				if(!Connector.AlmeMexConnected()) {
					MessageBox.show(dataDeleteStage,
							rb.getString("dataDeleteCyclotestNotConnectedWarningBoxStrings2"),
							rb.getString("dataDeleteCyclotestNotConnectedWarningBoxStrings1"),
							33619968);
				}else{
					int result = MessageBox
							.show(dataBackupStage,
									rb.getString("cycloDataRestoreWarningBoxStrings2"),
									rb.getString("cycloDataRestoreWarningBoxStrings1"),
									33947648);

					if (result == MessageBox.YES) {
						
						boolean restoreComplete= false;
						boolean restoreCancelled = false;
						FileChooser fileChooser = new FileChooser();

						// Set to user directory or go to default if cannot access
						try{
							String documentsFolder = System.getProperty("user.home") + File.separator+ "Documents" + File.separator +  "Uebe";
							File documentsFolderFile = new File(documentsFolder);
							if(!documentsFolderFile.exists())
								documentsFolderFile.mkdirs();
							fileChooser.setInitialDirectory(
							new File(
								documentsFolder)
							);                 
						}catch(Exception e){ }
						
						FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
								"almemex Backup Files (cdf)", "*.cdf");
						fileChooser.getExtensionFilters().add(extFilter); // add a file
																			// extension
																			// to browse
						File restoreFile = fileChooser.showOpenDialog(dataBackupStage);
							
						
						if (restoreFile != null && restoreFile.exists()) {

							// Vor dem Überschreiben erst mal backup erstellen!
							byte[] olddata = Connector.GetAlmeMexGlobalData();
							if(olddata!= null && olddata.length > 0) {
							
							try {
								String autbackupFolder = System.getProperty("user.home") + File.separator+ "Documents" + File.separator +  "Uebe" + File.separator +  "autobackup";
								File autobackupFolderFile = new File(autbackupFolder);
								if(!autobackupFolderFile.exists())
									autobackupFolderFile.mkdirs();
							
							
							String backupFileName = new SimpleDateFormat("'auto'ddMMyyHHmmss").format(new Date());
							File backupFile =  new File(autbackupFolder + File.separator + backupFileName);
							if (backupFile != null) {
								if (!backupFile.getName().contains("cdf"))
									backupFile = new File(backupFile.getAbsolutePath()
											+ "." + "cdf");

					        	try {
									Files.write(Paths.get(backupFile.toURI()), olddata);
				                } catch (IOException ex) {}
							}
							}catch(Exception ex) {}
							}
							
							try {
								byte[] data = Files.readAllBytes(Paths.get(restoreFile.toURI()));
								if (Connector.AlmeMexConnected() && data != null && data.length > 0) {
									if (Connector.PutAlmeMexGlobalData(data)) {
										if (Connector.ExecuteAlgorithm()) {
											Connector.SetAlmeMexFirmwareMode();


											boolean jumpSuccess = true;

											// Wait for almemex being in
											// firmware mode
											// or time out
											long startTime = System
													.currentTimeMillis();
											long estimatedTime;

											// Polls about once a second until the device reports
											// firmware mode or more than 45000 ms have passed. Each
											// wait runs a nested event loop, so the window keeps
											// answering. A wait that cannot enter it only marks the
											// jump as failed; the loop keeps going until one of
											// those two exits.
											while (true) {
												estimatedTime = System
														.currentTimeMillis()
														- startTime;
												if (estimatedTime > 45000L) {
													break;
												}
												try {
													final PauseTransition pause = new PauseTransition(Duration.seconds(1));
													pause.setOnFinished(new EventHandler<ActionEvent>() {
														@Override
														public void handle(ActionEvent e) {
															Platform.exitNestedEventLoop(pause, null);
														}
													});
													pause.play();
													Platform.enterNestedEventLoop(pause);
												} catch (IllegalStateException e) {
													jumpSuccess = false;
												}
												if (Connector.IsAlmeMexInFirmwareMode()) {
													break;
												}
											}
											if (Connector.IsAlmeMexInFirmwareMode() && jumpSuccess) {
												Connector.ResetDevice();
												restoreComplete = true;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						} else {
							restoreCancelled = true;
						}
						if(!restoreCancelled){
						if(restoreComplete){
							MessageBox.show(dataBackupStage, rb.getString("cycloDataRestoreSuccessBoxStrings2"), rb.getString("cycloDataRestoreSuccessBoxStrings1"),
									67174400);
						}else{
							MessageBox.show(dataDeleteStage, rb.getString("cycloDataRestoreFailedBoxStrings2"), rb.getString("cycloDataRestoreFailedBoxStrings1"),
									33619968);
						}
						}

					}
				
			}
			}
		});

		
		GridPane dataBackupGridPane = new GridPane();
		dataBackupGridPane.setId("UtilityScreenGridPane");
		dataBackupGridPane.prefWidth(dataBackupPaneWidth);
		dataBackupGridPane.prefHeight(dataBackupPaneHeight);
    	dataBackupGridPane.setMaxSize(dataBackupPaneWidth, dataBackupPaneHeight);
    	dataBackupGridPane.setMinSize(dataBackupPaneWidth, dataBackupPaneHeight);
    	
    	ColumnConstraints column1 = new ColumnConstraints();
    	column1.setPercentWidth(50d);
    	ColumnConstraints column2 = new ColumnConstraints();
    	column2.setPercentWidth(50d);
    	dataBackupGridPane.getColumnConstraints().addAll(column1, column2);

    	RowConstraints row1 = new RowConstraints();
    	RowConstraints row2 = new RowConstraints();
    	RowConstraints row3 = new RowConstraints();
    	row1.setPrefHeight(120d);
    	row1.setMaxHeight(120d);
    	row1.setMinHeight(120d);
    	row2.setVgrow(Priority.ALWAYS);
    	row3.setVgrow(Priority.ALWAYS);
 
    	dataBackupGridPane.getRowConstraints().addAll(row1, row2, row3);
    	
    	GridPane.setRowIndex(introGridPane, 0);
    	GridPane.setColumnIndex(introGridPane, 0);
    	GridPane.setColumnSpan(introGridPane, 2);
    	GridPane.setValignment(introGridPane, VPos.TOP);

    	GridPane.setRowIndex(dataBackupButton, 1);
    	GridPane.setColumnIndex(dataBackupButton, 0);
    	GridPane.setHalignment(dataBackupButton, HPos.CENTER);

    	GridPane.setRowIndex(dataRestoreButton, 1);
    	GridPane.setColumnIndex(dataRestoreButton, 1);
    	GridPane.setHalignment(dataRestoreButton, HPos.CENTER);

    	GridPane.setRowIndex(dataCycloBackupButton, 2);
    	GridPane.setColumnIndex(dataCycloBackupButton, 0);
    	GridPane.setHalignment(dataCycloBackupButton, HPos.CENTER);

    	GridPane.setRowIndex(dataCycloRestoreButton, 2);
    	GridPane.setColumnIndex(dataCycloRestoreButton, 1);
    	GridPane.setHalignment(dataCycloRestoreButton, HPos.CENTER);
    	

    	dataBackupGridPane.getChildren().addAll(new Node[] { introGridPane, dataBackupButton, dataRestoreButton, dataCycloBackupButton, dataCycloRestoreButton });
    	
    	return dataBackupGridPane;
	}



    /**
     * Builds the personal data pane with its input fields, monitoring options and personnel tables.
     */
    private GridPane CreatePersonalDataPane() {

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
        logoIV.setFitWidth(0);
        logoIV.setFitHeight(0);
        logoIV.setImage(logo);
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
        passwortTextField.setText("******");

        //
        // wiederholen 5
        //
        Label passwortRepeatText = new Label(rb.getString("personalDataStrings5"));
        passwortRepeatText.setId("UtilityScreenLabel");
        TextField passwortRepeatTextField = new TextField();
        passwortRepeatTextField.setId("UtilityScreenTextField");
        passwortRepeatTextField.setText("******");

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
        row1.setVgrow(Priority.ALWAYS);
        personalDataGridPane.getRowConstraints().addAll(row1);


        GridPane.setRowIndex(introGridPane, 0);
        GridPane.setColumnIndex(introGridPane, 0);
        GridPane.setColumnSpan(introGridPane, 4);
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
        GridPane.setColumnSpan(passwortRepeatTextField, 2);
        GridPane.setHalignment(passwortRepeatTextField, HPos.CENTER);
        GridPane.setMargin(passwortRepeatTextField, new Insets(5.0, 10.0, 5.0, 0.0));


        changePersonalSettingsButton.setId("PersonalDataButtons");
        changePersonalSettingsButton.setContentDisplay(ContentDisplay.TOP);
        changePersonalSettingsButton.setWrapText(true);
        changePersonalSettingsButton.setTextAlignment(TextAlignment.CENTER);
        changePersonalSettingsButton.setPrefWidth(imagePersonalDataChange.getWidth() + 20.0);
        changePersonalSettingsButton.setPrefHeight(imagePersonalDataChange.getHeight());
        changePersonalSettingsButton.setGraphic(new ImageView(imagePersonalDataChange));
        changePersonalSettingsButton.setDisable(true);

        GridPane.setRowIndex(changePersonalSettingsButton, 6);
        GridPane.setColumnIndex(changePersonalSettingsButton, 2);
        GridPane.setColumnSpan(changePersonalSettingsButton, 2);
        GridPane.setHalignment(changePersonalSettingsButton, HPos.CENTER);
        GridPane.setMargin(changePersonalSettingsButton, new Insets(5.0, 10.0, 15.0, 0.0));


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
        tableViewAvaiblePersonal.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        nameCol1.setCellValueFactory(new PropertyValueFactory<>("Name"));
        idCol1.setCellValueFactory(new PropertyValueFactory<>("ID"));
        activeCol1.setCellValueFactory(new PropertyValueFactory<Fachpersonal, Boolean>("Active"));
        activeCol1.setCellFactory(CheckBoxTableCell.<Fachpersonal>forTableColumn(activeCol1));
        activeCol1.setEditable(true);

        tableViewAvaiblePersonal.setEditable(true);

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

        tableViewSelectedPersonal.setPrefHeight(150);
        tableViewSelectedPersonal.setMaxHeight(150);

        if (!cbMonitoring.isSelected())
            tableViewSelectedPersonal.setDisable(true);

        GridPane.setRowIndex(tableViewSelectedPersonal, 10);
        GridPane.setColumnIndex(tableViewSelectedPersonal, 0);
        GridPane.setHalignment(tableViewSelectedPersonal, HPos.CENTER);
        GridPane.setColumnSpan(tableViewSelectedPersonal, 4);
        GridPane.setMargin(tableViewSelectedPersonal, new Insets(5.0, 10.0, 5.0, 10.0));


        Button deleteButton = new Button();

        deleteButton.setId("PersonalDataButtons");
        deleteButton.setContentDisplay(ContentDisplay.TOP);
        deleteButton.setWrapText(true);
        deleteButton.setTextAlignment(TextAlignment.CENTER);
        deleteButton.setPrefSize(imagePersonalDataDelete.getWidth(), imagePersonalDataDelete.getHeight());
        deleteButton.setMaxSize(imagePersonalDataDelete.getWidth(), imagePersonalDataDelete.getHeight());
        deleteButton.setGraphic(new ImageView(imagePersonalDataDelete));
        if (!cbMonitoring.isSelected())
            deleteButton.setDisable(true);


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
                localDataStructure.password = passwortTextField.getText();

                GenericUtils.saveDataStructure(userAlmeMexFullFileName, localDataStructure);

                changePersonalSettingsButton.setDisable(true);

                personalDataStage.close();

            }
        });

        cbMonitoring.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                localDataStructure.monitoringActive = cbMonitoring.isSelected();
                GenericUtils.saveDataStructure(userAlmeMexFullFileName, localDataStructure);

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

        GridPane.setMargin(deleteButton, new Insets(10.0, 0.0, 10.0, 0.0));
        GridPane.setRowIndex(deleteButton, 11);
        GridPane.setColumnIndex(deleteButton, 0);
        GridPane.setHalignment(deleteButton, HPos.CENTER);


        return personalDataGridPane;
    }


    private GridPane CreateHelpPane()
    {
        // helpGridPane:	[introGridPane] (at 0/0)
        // 					[manualButton] (at 1/0)
        // 					[hotlineButton] (at 1/1)
        // 					[teamviewerButton] (at 1/2)
        // 					[calibrateButton] (at 1/3)

        // Intro box to the help pane -> intro text and logo
        GridPane introGridPane = new GridPane();
        introGridPane.setId("UtilityScreenIntroBox");
        introGridPane.prefWidth(helpPaneWidth);
        introGridPane.prefHeight(100d);
        introGridPane.setMinSize(helpPaneWidth, 100d);
        Label introText = new Label(rb.getString("helpIntroString"));
        introText.setId("UtilityScreenIntroLabel");
        // Program Logo
        Image logo = new Image(getClass().getResourceAsStream("/resource/almemexSubLogo.png"));
        ImageView logoIV = new ImageView();
        logoIV.setFitWidth(0d);
        logoIV.setFitHeight(0d);
        logoIV.setImage(logo);
        logoIV.setPreserveRatio(true);
        // Set Grid cell position
        GridPane.setRowIndex(introText, 0);
        GridPane.setColumnIndex(introText, 0);
        GridPane.setHalignment(introText, HPos.LEFT);
        GridPane.setMargin(introText, new Insets(0, 10, 10, 10));
        GridPane.setRowIndex(logoIV, 0);
        GridPane.setColumnIndex(logoIV, 1);
        GridPane.setHalignment(logoIV, HPos.RIGHT);
        GridPane.setMargin(logoIV, new Insets(0, 10, 10, 10));
        // Add to Pane
        introGridPane.getChildren().addAll(introText, logoIV);
        // Column constraints
        ColumnConstraints col1IntroGrid = new ColumnConstraints();
        col1IntroGrid.setPercentWidth(50d);
        ColumnConstraints col2IntroGrid = new ColumnConstraints();
        col2IntroGrid.setPercentWidth(50d);
        // Add to pane
        introGridPane.getColumnConstraints().addAll(col1IntroGrid, col2IntroGrid);

        // Help buttons -> manual, hotline, remote support, display calibration
        // Button
        Button manualButton = new Button();
        manualButton.setId("MainButtons");
        manualButton.setContentDisplay(ContentDisplay.TOP);
        manualButton.setText(rb.getString("helpButtonStrings1"));
        manualButton.setWrapText(true);
        manualButton.setTextAlignment(TextAlignment.CENTER);
        manualButton.setPrefWidth(imageManual.getWidth() + 20d);
        manualButton.setGraphic(new ImageView(imageManual));
        // Button press event
        manualButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
                {
                    try
                    {
                        desktop.browse(new URL("http://www.device-vendor.example/service/downloads/").toURI());
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    Runtime runtime = Runtime.getRuntime();
                    String[] args = {"osascript", "-e", "open location \"" + "http://www.device-vendor.example/service/downloads/" + "\""};
                    try
                    {
                        runtime.exec(args);
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        });
        // Button
        Button hotlineButton = new Button();
        hotlineButton.setId("MainButtons");
        hotlineButton.setContentDisplay(ContentDisplay.TOP);
        hotlineButton.setText(rb.getString("helpButtonStrings2"));
        hotlineButton.setWrapText(true);
        hotlineButton.setTextAlignment(TextAlignment.CENTER);
        hotlineButton.setPrefWidth(imageHotline.getWidth() + 20d);
        hotlineButton.setGraphic(new ImageView(imageHotline));
        // Button press event
        hotlineButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
                {
                    try
                    {
                        desktop.browse(new URL("http://www.device-vendor.example/kontakt/kontaktdaten/").toURI());
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    Runtime runtime = Runtime.getRuntime();
                    String[] args = {"osascript", "-e",
                            "open location \"" + "http://www.device-vendor.example/kontakt/kontaktdaten/" + "\""};
                    try
                    {
                        runtime.exec(args);
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        });
        // Button
        Button teamviewerButton = new Button();
        teamviewerButton.setId("MainButtons");
        teamviewerButton.setContentDisplay(ContentDisplay.TOP);
        teamviewerButton.setText(rb.getString("helpButtonStrings3"));
        teamviewerButton.setWrapText(true);
        teamviewerButton.setTextAlignment(TextAlignment.CENTER);
        teamviewerButton.setPrefWidth(imageTeamviewer.getWidth() + 20d);
        teamviewerButton.setGraphic(new ImageView(imageTeamviewer));
        // Button press event
        teamviewerButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
                {
                    try
                    {
                        desktop.browse(new URL(!isMac() ? "http://www.parent-company.example/downloads/software/TeamViewerQS_de.exe" : "http://www.device-vendor.example/service/downloads/").toURI());
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    Runtime runtime = Runtime.getRuntime();
                    String[] args = {"osascript", "-e", "open location \"" + (!isMac() ? "http://www.parent-company.example/downloads/software/TeamViewerQS_de.exe" : "http://www.device-vendor.example/service/downloads/") + "\""};
                    try
                    {
                        runtime.exec(args);
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        });
        // Button
        Button calibrateButton = new Button();
        calibrateButton.setId("MainButtons");
        calibrateButton.setContentDisplay(ContentDisplay.TOP);
        calibrateButton.setText(rb.getString("helpButtonStrings4"));
        calibrateButton.setWrapText(true);
        calibrateButton.setTextAlignment(TextAlignment.CENTER);
        calibrateButton.setPrefWidth(imageCalibrate.getWidth() + 20d);
        calibrateButton.setGraphic(new ImageView(imageCalibrate));
        // Button press event
        calibrateButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                if (Connector.AlmeMexConnected())
                {
                    Connector.DisplayCalibration();
                    MessageBox.show(dataBackupStage, rb.getString("calibrateInfoBoxStrings2"),
                            rb.getString("calibrateInfoBoxStrings1"),
                            67174400);
                }
                else
                    MessageBox.show(dataDeleteStage, rb.getString("dataDeleteCyclotestNotConnectedWarningBoxStrings2"),
                            rb.getString("dataDeleteCyclotestNotConnectedWarningBoxStrings1"),
                            33619968);
            }
        });
        // Main pane
        GridPane helpGridPane = new GridPane();
        helpGridPane.setId("UtilityScreenGridPane");
        helpGridPane.prefWidth(helpPaneWidth);
        helpGridPane.prefHeight(helpPaneHeight);
        helpGridPane.setMaxSize(helpPaneWidth, helpPaneHeight);
        helpGridPane.setMinSize(helpPaneWidth, helpPaneHeight);
        // Column constraints
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setPercentWidth(25d);
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(25d);
        ColumnConstraints col3 = new ColumnConstraints();
        col3.setPercentWidth(25d);
        ColumnConstraints col4 = new ColumnConstraints();
        col4.setPercentWidth(27d);
        // Add to pane
        helpGridPane.getColumnConstraints().addAll(col1, col2, col3, col4);
        // Row constraints
        RowConstraints row1 = new RowConstraints();
        RowConstraints row2 = new RowConstraints();
        row1.setPrefHeight(120d);
        row1.setMaxHeight(120d);
        row1.setMinHeight(120d);
        row2.setVgrow(Priority.ALWAYS);
        // Add to pane
        helpGridPane.getRowConstraints().addAll(row1, row2);
        // Set Grid cell positions
        GridPane.setRowIndex(introGridPane, 0);
        GridPane.setColumnIndex(introGridPane, 0);
        GridPane.setColumnSpan(introGridPane, 2);
        GridPane.setValignment(introGridPane, VPos.TOP);
        GridPane.setRowIndex(manualButton, 1);
        GridPane.setColumnIndex(manualButton, 0);
        GridPane.setHalignment(manualButton, HPos.CENTER);
        GridPane.setRowIndex(hotlineButton, 1);
        GridPane.setColumnIndex(hotlineButton, 1);
        GridPane.setHalignment(hotlineButton, HPos.CENTER);
        GridPane.setRowIndex(teamviewerButton, 1);
        GridPane.setColumnIndex(teamviewerButton, 2);
        GridPane.setHalignment(teamviewerButton, HPos.CENTER);
        GridPane.setRowIndex(calibrateButton, 1);
        GridPane.setColumnIndex(calibrateButton, 3);
        GridPane.setHalignment(calibrateButton, HPos.CENTER);
        // Add elements to pane
        helpGridPane.getChildren().addAll(introGridPane, manualButton, hotlineButton, teamviewerButton, calibrateButton);
        return (helpGridPane);
    }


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
    updateFirmwareButton.setPrefWidth(imageUpdate.getWidth() + 20);
    updateFirmwareButton.setGraphic(new ImageView(imageInstallButton));
    updateFirmwareButton.setDisable(true);
    updateFirmwareButton.setVisible(false);
    updateFirmwareButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        firmwareUpdateStage.close();
        updateProgressStage.show();
      }
    });

    // Forward button image
    Button forwardButton = new Button();
    forwardButton.setContentDisplay(ContentDisplay.TOP);
    forwardButton.setPrefWidth(imageInstallButton.getWidth() + 20);
    forwardButton.setGraphic(new ImageView(imageForwardButton));
    forwardButton.setDisable(true);
    forwardButton.setVisible(true);
    forwardButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        try {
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
    GridPane.setRowSpan(schritt1ImageIV, 3);

    updateGridPane.getChildren().addAll(introGridPane, schritt1Text, schritt1DescriptionText,
        schritt2Text, schritt2DescriptionText, schritt3Text, schritt3DescriptionText, updateFirmwareButton,
        forwardButton, schritt1ImageIV);

    // schedule a task that refreshes the update steps from the connection state every second
    if (schedulerFirmwareUpdate != null) {
      schedulerFirmwareUpdate.shutdownNow();
    }
    schedulerFirmwareUpdate = Executors.newScheduledThreadPool(1);
    // Ticks on a pool thread and hands each update to the JavaFX Application Thread, so the live
    // nodes and installStepCounter are only touched there, as in the forward button handler.
    schedulerFirmwareUpdate.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        Platform.runLater(new Runnable() {
          @Override
          public void run() {
        if (installStepCounter == 3 && almeMexConnectedFirmwareMode == false) {
          installStepCounter = 0;
        }
        // A device connected in normal mode always restarts the wizard at step 0, so the forward
        // button cannot move past step 0 while almeMexConnected stays true. The reset runs again
        // every second.
        if (almeMexConnected == true) {
          installStepCounter = 0;
        }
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
        });
      }
    }, 1, 1, TimeUnit.SECONDS);

    return updateGridPane;
  }

	
	/**
	 * Creates the system info pane for displaying program information
	 * @return GridPane with program information
	 */
	private GridPane CreateSystemInfoPane() {
		GridPane introGridPane = new GridPane();

		// Create intro pane
		introGridPane.setId("UtilityScreenIntroBox");
		introGridPane.prefWidth(systemInfoPaneWidth - 20.0);
		introGridPane.prefHeight(100.0);
		introGridPane.setMinSize(systemInfoPaneWidth - 20.0, 100.0);
		
		// Create intro text and logo
		Label introText = new Label(rb.getString("systemInfoIntroString"));
		introText.setId("UtilityScreenIntroLabel");
		
		Image logo = new Image(this.getClass().getResourceAsStream("/resource/almemexSubLogo.png"));
		ImageView logoIV = new ImageView();
		logoIV.setFitWidth(0.0);
		logoIV.setFitHeight(0.0);
		logoIV.setImage(logo);
		logoIV.setPreserveRatio(true);
		
		// Set the constraints for the intro grid pane
		GridPane.setRowIndex(introText,0);
		GridPane.setColumnIndex(introText,0);
		GridPane.setHalignment(introText, HPos.LEFT);
		GridPane.setMargin(introText, new Insets(0.0,10.0,10.0,10.0));
		
		GridPane.setRowIndex(logoIV,0);
		GridPane.setColumnIndex(logoIV,1);
		GridPane.setHalignment(logoIV, HPos.RIGHT);
		GridPane.setMargin(logoIV, new Insets(0.0,10.0,10.0,10.0));
		
		// Add the elements to the grid pane
		introGridPane.getChildren().addAll(new Node[]{introText,logoIV});
		
		ColumnConstraints column1IntroGrid = new ColumnConstraints();
		column1IntroGrid.setPercentWidth(50.0);
		ColumnConstraints column2IntroGrid = new ColumnConstraints();
		column2IntroGrid.setPercentWidth(50.0);
		
		// Add the column constraints
		introGridPane.getColumnConstraints().addAll(column1IntroGrid, column2IntroGrid);
		
		// Create the utility screen
		GridPane systemInfoGridPane = new GridPane();
		
		// Set the size before adding to the stack pane
		systemInfoGridPane.setId("UtilityScreenGridPane");		
		systemInfoGridPane.prefWidth(systemInfoPaneWidth);
		systemInfoGridPane.prefHeight(systemInfoPaneHeight);
		systemInfoGridPane.setMaxSize(systemInfoPaneWidth, systemInfoPaneHeight);
		systemInfoGridPane.setMinSize(systemInfoPaneWidth, systemInfoPaneHeight);
		
		// Column constraints
		ColumnConstraints column1 = new ColumnConstraints();
		column1.setPercentWidth(50.0);
		ColumnConstraints column2 = new ColumnConstraints();
		column2.setPercentWidth(50.0);
		
		systemInfoGridPane.getColumnConstraints().addAll(column1,column2);

		// Row constraints
		RowConstraints row1 = new RowConstraints();
		RowConstraints row2 = new RowConstraints();
		RowConstraints row3 = new RowConstraints();
		RowConstraints row4 = new RowConstraints();
		RowConstraints row5 = new RowConstraints();
		RowConstraints row6 = new RowConstraints();
		RowConstraints row7 = new RowConstraints();
		
		row1.setPrefHeight(120.0);
		row1.setMaxHeight(120.0);
		row1.setMinHeight(120.0);
		
		row2.setVgrow(Priority.ALWAYS);
		row3.setVgrow(Priority.ALWAYS);
		row4.setVgrow(Priority.ALWAYS);
		row5.setVgrow(Priority.ALWAYS);
		row6.setVgrow(Priority.ALWAYS);
		row7.setVgrow(Priority.ALWAYS);
		
		systemInfoGridPane.getRowConstraints().addAll(row1,row2,row3,row4);
		
		// Change the version number according to demo and distribution version
		String swVersionTemp = "1.4";
		if (RTConstants.distriVersion) {
			swVersionTemp = "Distribution Version (1.4)";
		}
			
		// Create Labels with software name and version
		Label softwareNameText = new Label(rb.getString("softwareFullName") + "\n" + rb.getString("systemInfoStrings2")+": "+swVersionTemp);
		softwareNameText.setId("UtilityScreenLabel");
		softwareNameText.setTextAlignment(TextAlignment.CENTER);
		
		// Get the FX logo
		ImageView uebeLogoIV = new ImageView();
		uebeLogoIV.setFitWidth(0.0);
		uebeLogoIV.setFitHeight(0.0);
		uebeLogoIV.setImage(uebeLogo);
		uebeLogoIV.setPreserveRatio(true);
		
		// Create the fx impressum Label
		Label impressumText = new Label(rb.getString("systemInfoImpressumString"));
		impressumText.setId("UtilityScreenLabel");
		impressumText.setTextAlignment(TextAlignment.CENTER);

		// Set constraints for the elements 
		GridPane.setRowIndex(introGridPane,0);
		GridPane.setColumnIndex(introGridPane,0);
		GridPane.setColumnSpan(introGridPane, 2);
		GridPane.setValignment(introGridPane, VPos.TOP);
		
		GridPane.setRowIndex(softwareNameText,1);
		GridPane.setColumnIndex(softwareNameText,0);
		GridPane.setHalignment(softwareNameText, HPos.CENTER);
		GridPane.setColumnSpan(softwareNameText, 2);
		
		GridPane.setRowIndex(uebeLogoIV,2);
		GridPane.setColumnIndex(uebeLogoIV,0);
		GridPane.setHalignment(uebeLogoIV, HPos.CENTER);
		GridPane.setMargin(uebeLogoIV, new Insets(0.0,0.0,0.0,0.0));
		GridPane.setColumnSpan(uebeLogoIV, 2);
		
		GridPane.setRowIndex(impressumText,3);
		GridPane.setColumnIndex(impressumText,0);
		GridPane.setHalignment(impressumText, HPos.CENTER);
		GridPane.setMargin(impressumText, new Insets(0.0,0.0,0.0,0.0));
		GridPane.setColumnSpan(impressumText, 2);

		
		// Add to grid pane
		systemInfoGridPane.getChildren().addAll(new Node[]{introGridPane,softwareNameText,uebeLogoIV,impressumText});

		return systemInfoGridPane;
	}

	
	/**
	 * Updates firmware and gfx on the AlmeMex
	 * @return Task<Boolean> the boolean state if the firmware update was successful
	 */
	public Task<Boolean> CreateUpdateWorker() {
		return new Task<Boolean>() {
			// This method needs to be implemented 
			// Everything inside the call method will be executed in background thread  
			@Override
			protected Boolean call() throws Exception {
				Boolean result = Boolean.TRUE;
				
				// Enable Progress bar ?
				boolean enableUpdateProgressBar = false;
				
				// Set updateRunning Flag
				updateRunning = true;
				
				// Parse Hex files
				byte[] binData = null;
				byte[] gfxData = null;
				
				// Update warning string
				updateMessage(rb.getString("updateProgressWarningString"));
				
				// Parse firmware
				IntelHexStarter.ParseHexFile(hexFile);
				
				// Wait for parser to finish and do not stress the CPU
				while(!IntelHexStarter.finished)
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// Do nothing
					}
				}
				
				if (!IntelHexStarter.convertError)
					binData = IntelHexStarter.buffer;
				
				if (enableUpdateProgressBar) {
					updateProgress(2,10);
				}
				
				if (binData != null) {
					// Parse GFX
					IntelHexStarter.ParseHexFile(gfxFile);
					
					// Wait for parser to finish and do not stress the CPU
					while(!IntelHexStarter.finished)
					{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// Do nothing
						}
					}
					
					if (!IntelHexStarter.convertError)
						gfxData = IntelHexStarter.buffer;
				}
					
				if (enableUpdateProgressBar) {
					updateProgress(4,10);
				}
				
				if (binData != null && gfxData != null) {
					// Set the AlmeMex into firmware mode
					cConnector.SetAlmeMexFirmwareMode();
					
					long startTime = System.currentTimeMillis();
					long estimatedTime;
					
					// Wait for maximum of 45s
					do {
						estimatedTime = System.currentTimeMillis() - startTime;
						if (estimatedTime > 45000)
							break;
						
						// Wait a little
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							result = Boolean.FALSE;
						}		
					} while (!Connector.IsAlmeMexInFirmwareMode());
					
					// Check if in firmware mode
					if (Connector.IsAlmeMexInFirmwareMode() && result == Boolean.TRUE) {
						// Device is in firmware mode, installation starts
						newFirmwareInstalled = true;
						
						// Delete flash
						boolean status;
						status = Connector.DeleteDevice();
						if (status == true) {
							status = Connector.DeleteFlash();
						}
						
						if (status == true) {
							if (enableUpdateProgressBar) {
								updateProgress(6,10);
							}
							
							// Query the AlmeMex
							Connector.AlmeMexFirmwareQuery firmwareQuery = new Connector.AlmeMexFirmwareQuery();
							
							// Query device to get the correct values
							firmwareQuery = Connector.QueryDevice();
							
							// Update running firmware
							if (firmwareQuery != null) {
								Connector.UpdateFirmware(binData, firmwareQuery.almeMexFirmwareQueryData.packetDataFieldSize, firmwareQuery.almeMexFirmwareQueryData.bytesPerAddress, firmwareQuery.almeMexFirmwareQueryData.address1, firmwareQuery.almeMexFirmwareQueryData.length1);
								
								if (enableUpdateProgressBar) {
									updateProgress(8,10);
								}
								
								// Program GFX into the SPI flash
								Connector.UpdateGFX(gfxData);
								
								// Calculate checksum
								short checksum = 0;
								// Calculate the checksum of the GFX data
								for(byte b : gfxData) {
									checksum += b & 0xFF;
								}
								
								status = Connector.GetSPIFlashChecksum(gfxData.length, checksum);
								
								// Could not check if SPI flash was correctly programmed
								if (status != true) {
									// Report error to user
									result = Boolean.FALSE;
								}
							} else {
								// Report error to user
								result = Boolean.FALSE;
							}
						} else {
							// Report error to user
							result = Boolean.FALSE;
						}
					} else {
						// Report error to user
						result = Boolean.FALSE;
					}
				} else {
					// Report error to user
					result = Boolean.FALSE;
				}
				
				// Clr update running flag
				updateRunning = false;
				
				// Delete files in the user directory
				File tempHexFile = new File(userAlmeMexUpdateDir + File.separator + "firmware.hex");
				if (tempHexFile.exists()) {
					tempHexFile.delete();
				}
				
				tempHexFile = new File(userAlmeMexUpdateDir + File.separator + "gfx.hex");
				if (tempHexFile.exists()) {
					tempHexFile.delete();
				}
				
				File tempZipFile = new File(userAlmeMexUpdateDir + File.separator + remoteAlmeMexFirmwareFilename);
				if (tempZipFile.exists()) {
					tempZipFile.delete();
				}
				
				if (result == Boolean.TRUE) {
					// Clear the new firmware flag and reset the AlmeMex device
					newFirmwareVersionAvailable = false;
					Connector.ResetDevice();
				}
				
				// Returns the result of the update procedure
				return result;
			}
		};
	}

	
	/**
	 * Thread for starting a download
	 * Class is declared static to be able to create an object
	 *  
	 */
	public static class DownloadRunnable implements Runnable {
		private String address;
		private String localFileName;
		
		/**
		 * Constructor for starting a d/l process with address and a local filename
		 * @param address HTTP url
		 * @param localFileName local file path to write the download to
		 */
		public DownloadRunnable(String address, String localFileName) {
			this.address = address;
			this.localFileName = localFileName;
		}
		
		@Override
		public void run() {
			OutputStream out = null;
			URLConnection conn = null;
			InputStream in = null;
			
			/**
			 * Run on the JavaFX thread in order to display messages on the GUI
			 */
			Platform.runLater(new Runnable() {
	            @Override 
	            public void run() {
	            	AlmeMex.downloadStage.show();
	            }
	        });
			
			try {
				URL url = new URL(address);
				out = new BufferedOutputStream(new FileOutputStream(localFileName));
				conn = url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(10000);
				in = conn.getInputStream();
				
				// Create buffer
				byte[] buffer = new byte[1024];
				long numWritten = 0;
				int numRead;
				
				while ((numRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, numRead);
					numWritten += numRead;
				}
				
				/**
				 * Run on the JavaFX thread in order to display messages on the GUI
				 * Download completed successfully
				 */
				downloadFinished = true;
				downloadSuccess = true;
				
				Platform.runLater(new Runnable() {
		            @Override 
		            public void run() {
		            	AlmeMex.downloadStage.hide();
		            	AlmeMex.NextDownloadStep();
		            }
		        });
				
			} catch (Exception exception) {
				exception.printStackTrace();
				downloadSuccess = false;
				downloadFinished = true;
				
				/**
				 * Run on the JavaFX thread in order to display messages on the GUI
				 * Download failed
				 */
				Platform.runLater(new Runnable() {
		            @Override 
		            public void run() {
		            	AlmeMex.downloadStage.hide();
		            	MessageBox.show(AlmeMex.softwareUpdateStage, "Error downloading file", "Error", 33619968);
		            }
		        });
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException ioe) {
					
				}
			}
		}
	}
}
