package almemex;

import renrodor.Connector;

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
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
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
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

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

public class AlmeMex extends Application
{
	private static String commandLineString = null;
	
	ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
	
	private Scene sceneMain;
	private static ScheduledExecutorService schedulerGUI;
	private static ScheduledExecutorService schedulerFirmwareUpdate;
		
	private Button[] mainButton = new Button[7];
	private Image[] mainButtonImages = new Image[8];
	
	private CheckBox cbOnlyActive = new CheckBox();
	
	private Button btImportProfiles = new Button();
	private Button btProfileList = new Button();
	private Button btOpenProfile = new Button();
	
	private Stage dataBackupStage;
	static Stage softwareUpdateStage;
	private static Stage updateProgressStage;
	private static Stage firmwareUpdateStage;
	private Stage personalDataStage;
	private Stage systemInformationStage;
	private Stage helpStage;
	private Stage dataDeleteStage;
	static Stage downloadStage;
	
	private Label labelLastDataTransfer;

	private static BorderPane mainPane = new BorderPane();
	
	private static AnchorPane contentPane = new AnchorPane();
	private AnchorPane chartPreviewPane = new AnchorPane();
	
	private static String userHomeDir;
	private static String userAlmeMexDir;
	private static String userAlmeMexUpdateDir;
	private static String userAlmeMexDefaultFirmwareDir;
	private static String userAlmeMexFullFileName;
	public boolean localDataStructureInitialzed = false;
	
	public boolean almeMexConnected = false;
	public boolean almeMexConnectedFirmwareMode = false;
	
	//All data from the device is saved locally
	public static LocalDataStructure localDataStructure = new LocalDataStructure();
	
	private TableView cycleTable = new TableView();

	private String remoteAlmeMexSoftwareVersion = "N/A";
	private String remoteAlmeMexFirmwareVersion = "N/A";

	private static BorderPane chartBorderPane = new BorderPane();
	private Stage chartStage;
	private static AnchorPane chartPane = new AnchorPane();
	
	private static BorderPane bmiBorderPane = new BorderPane();
	private Stage bmiStage;
	private static AnchorPane bmiPane = new AnchorPane();
	
	int maxCyclesPerPage = 25;
	
	private Scene softwareUpdateScene;
	private Scene downloadScene;
	private Scene updateProgressScene;
	private Scene dataDeleteScene;
	private Scene dataBackupScene;
	private Scene personalDataScene;
	private Scene helpScene;
	private static Scene firmwareUpdateScene;
	private Scene systemInfoScene;
	
	private static boolean updateRunning = false;
	
	// LocalDataStructure defines the local data on disk of a running almemex session
	public static class LocalDataStructure implements Serializable
	{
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
		public String[] firmwareVersion = {"N/A", "N/A"};
		public String softwareVersion = "N/A";
		
		public boolean monitoringActive = false;
		
		public void ClearCycles()
		{
		
		}
		
		public void ClearBMI()
		{
		
		}		
	}
	
	@Override
	public void start(Stage primaryStage)
	{
		// A language code passed on the command line replaces the default bundle. Codes not listed
		// here fall back to English.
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
	
		// On JVM shutdown the FX toolkit is stopped as well.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
		{
			public void run()
			{
				Platform.exit();
			}
		}));
		
		mainPane.setPrefWidth(1024);
		mainPane.setPrefHeight(610);
		mainPane.setId("MainPane");

		GridPane mainButtonGridPane = new GridPane();
		mainButtonGridPane.prefWidth(974);
		mainButtonGridPane.prefHeight(148);
		mainButtonGridPane.setMaxSize(974, 148);
		
		// one more column for the logo
		ColumnConstraints[] mainButtonColumns = new ColumnConstraints[UIConstants.countMainButtons + 1];
		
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
				// The logo column gets whatever remains of the 974 pixel width. With 7 buttons
				// there are 8 columns: 974 - 8 * 110 = 94.
				double widthLogoColumn = 974-(mainButtonColumns.length * mainButtonWidth);
				
				mainButtonColumns[i].setPrefWidth(974-(mainButtonColumns.length * mainButtonWidth));
				mainButtonColumns[i].setMaxWidth(widthLogoColumn);
			}
			
			mainButtonGridPane.getColumnConstraints().add(mainButtonColumns[i]);
		}
		
		// The loop covers all 8 images, one more than the 7 main buttons, so
		// UIConstants.mainButtonImageFilenames must have at least 8 entries.
		for(int i = 0; i < mainButtonImages.length; i++)
		{
			mainButtonImages[i] = new Image(getClass().getResourceAsStream(UIConstants.mainButtonImageFilenames[i]));
		}

		for(int i = 0; i < UIConstants.countMainButtons; i++)
		{
			mainButton[i] = new Button("", new ImageView(mainButtonImages[i]));
			mainButton[i].setId("MainButtons");
			mainButton[i].setContentDisplay(ContentDisplay.TOP);
			// Button labels are looked up as mainButtonText1 through mainButtonText7 in the
			// bundle.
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
				try
				{
					// Any failure here, such as missing BMI data, is swallowed and no window
					// opens.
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

		mainButton[4].setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				// The scene is rebuilt on every click so that the pane shows the current personal
				// data.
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
		mainLogoIV.setImage(logo);
		mainLogoIV.setPreserveRatio(true);
		mainLogoIV.setImage(logo);

		// The logo goes into column countMainButtons + 1, which is one past the last column
		// constraint defined above.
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
		cycleIDCol.setCellValueFactory(new PropertyValueFactory<Connector.CycleType, Integer>("CycleNumber"));

		TableColumn cycleDateCol = new TableColumn(rb.getString("tableHeader2"));
		cycleDateCol.setPrefWidth(190);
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
				// The choice is saved right away and the table is refilled from the full cycle
				// list. When cycles is null, the table is left unchanged.
				AlmeMex.localDataStructure.showOnlyActive = cbOnlyActive.isSelected();
				
				// save Config locally
				GenericUtils.saveDataStructure(AlmeMex.userAlmeMexFullFileName, AlmeMex.localDataStructure);

				ObservableList<Connector.CycleType> cyclesObservableList = FXCollections.observableArrayList();

				if(AlmeMex.localDataStructure.cycles != null)
				{
					if(AlmeMex.localDataStructure.showOnlyActive)
					{
						for(Connector.CycleType c : AlmeMex.localDataStructure.cycles)
						{
							// Cycles whose CycleState is 2 are hidden while only active cycles are
							// shown.
							if(c.CycleState != 2)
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
		// Insertion indices 0 to 5 fix the order of these children. Later nodes, the preview pane
		// among them, are added at the end.
		contentPane.getChildren().add(0, labelProfiles);

		// right label
		AnchorPane.setTopAnchor(labelVorschau, 20.0);
		AnchorPane.setLeftAnchor(labelVorschau, 350.0);
		contentPane.getChildren().add(labelVorschau);

		// right label
		AnchorPane.setTopAnchor(labelLastDataTransfer, 420.0);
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

		AnchorPane.setTopAnchor(chartPreviewBackgroundRect, 50.0);
		AnchorPane.setRightAnchor(chartPreviewBackgroundRect, 10.0);
		contentPane.getChildren().add(chartPreviewBackgroundRect);
		
		cycleTable.getSelectionModel().getSelectedCells().addListener(new ListChangeListener<TablePosition>()
		{
			@Override
			public void onChanged(ListChangeListener.Change<? extends TablePosition> change)
			{
				// If the selection is cleared, the preview is removed so that it does not show a
				// cycle that is no longer selected.
				if (cycleTable.getSelectionModel().getSelectedIndex() == -1)
				{
					try { contentPane.getChildren().remove(chartPreviewPane); } catch (Exception ex) { }
				}
			}
		});

		cycleTable.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				Connector.CycleType selectedCycle = (Connector.CycleType) cycleTable.getSelectionModel().getSelectedItem();
				
				if(selectedCycle == null)
					return;

				Connector.CycleType openCycle = null;

				// The selected row is matched back to the stored cycle by CycleNumber. If several
				// cycles share a number, the last one wins.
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
									
					// The zoom handler reads the current selection when it is clicked, not the
					// cycle that was selected when it was attached.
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
	
				// A double click opens the zoomed chart. selectedCycleList cannot be null here
				// because the method already returned when nothing was selected.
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
		
		CreateChartWindow(primaryStage);
		CreateBMIWindow(primaryStage);

		updateProgressStage = new Stage(StageStyle.UTILITY);
		updateProgressStage.setResizable(false);
		updateProgressStage.centerOnScreen();
		updateProgressStage.initModality(Modality.APPLICATION_MODAL);
		// softwareUpdateStage is still null the first time start runs, because it is created
		// further down, so this owner is not yet set.
		updateProgressStage.initOwner(softwareUpdateStage);
		
		updateProgressScene = new Scene(CreateUpdateProgressPane());
		updateProgressScene.getStylesheets().add("/css/almemex.css");
		updateProgressScene.setFill(Color.WHITE);
		
		updateProgressStage.setScene(updateProgressScene);
	
		updateProgressScene.getWindow().setOnCloseRequest(new EventHandler<WindowEvent>()
		{
		    @Override  
		    public void handle(WindowEvent ev)
		    {
		    	// The progress window cannot be closed while an update is running.
		    	if(updateRunning == true)
		    		ev.consume();
		    }
		});
		
		
		firmwareUpdateStage = new Stage(StageStyle.UTILITY);
		firmwareUpdateStage.setResizable(false);
		firmwareUpdateStage.centerOnScreen();
		firmwareUpdateStage.initModality(Modality.APPLICATION_MODAL);
		firmwareUpdateStage.initOwner(softwareUpdateStage);
		
		firmwareUpdateScene = new Scene(CreateFirmwareUpdatePane());
		firmwareUpdateScene.getStylesheets().add("/css/almemex.css");
		firmwareUpdateScene.setFill(Color.WHITE);
		
		firmwareUpdateStage.setScene(firmwareUpdateScene);
		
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
	
		downloadScene.getWindow().setOnCloseRequest(new EventHandler<WindowEvent>()
		{
		    @Override  
		    public void handle(WindowEvent ev)
		    {
		    	 // The download window can never be closed by the user; it has to be hidden from
		    	 // code.
		    	 ev.consume();
		    }
		});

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
			
				// The last used folder is reused only while it still exists as a directory;
				// otherwise the dialog starts in the user's home directory.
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
				fileChooser.setInitialFileName(strDate + rb.getString("initalFileNameProfilTable"));
	
				File chosenFile = fileChooser.showSaveDialog(chartStage);
		
				if(chosenFile != null)
				{
					// The chosen folder is persisted right away, before the PDF is built, so it is
					// kept even if the export fails.
					localDataStructure.lastSavePath = chosenFile.getParent();
	
					// save Config locally
					GenericUtils.saveDataStructure(AlmeMex.userAlmeMexFullFileName, AlmeMex.localDataStructure);
					
					PDDocument doc = null;
					PDImageXObject ximage = null; 
					PDImageXObject xAlmeMexImage = null; 

					try
					{
						doc = new PDDocument();

						int pageHeight = Math.round(PDRectangle.A4.getWidth());
						// A4 width and height are swapped so the layout is landscape: pageHeight
						// is 595 and pageWidth is 842 points, rounded from the A4 size.
						int pageWidth = Math.round(PDRectangle.A4.getHeight());

						int printHeight = pageHeight;
						// The print area is 120 points narrower than the page; the image is drawn
						// at x offset 100 and the logo column sits to its left.
						int printWidth = pageWidth - 120;
						
						// Fill pane with all cycles with the format to be stored in the PDF
					    BorderPane tempPane = new BorderPane();
					    tempPane.setPrefWidth(printWidth);
					    tempPane.setPrefHeight(printHeight);
					    tempPane.setMaxWidth(printWidth);
					    tempPane.setMaxHeight(printHeight);
					    
					    Scene tempPrintScene = new Scene(tempPane);
					  	tempPrintScene.getStylesheets().add("/css/almemex.css");
					  	tempPrintScene.setFill(Color.WHITE);
					  	tempPane.setId("PrintPane");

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
				       
				    	// The array returned here is indexed by page number below, so it must hold
				    	// at least numberOfPages panes for the loop to run.
				    	AnchorPane[] tempAnchorPane = GenerateProfileTableAnchorPane(printWidth, printHeight);
				    	
						for(int i = 0; i < numberOfPages; i++)
						{						
							// load the font for the PDF text
							PDFont font = PDType0Font.load(doc, getClass().getResourceAsStream("/resource/fonts/arialuni.ttf"));
							
							// generate AnchorPane and extract them to PDF with scaling
							tempAnchorPane[i].setPrefWidth(printWidth);
							tempAnchorPane[i].setPrefHeight(printHeight);
							tempAnchorPane[i].setMaxWidth(printWidth);
							tempAnchorPane[i].setMaxHeight(printHeight);
							
							tempPane.setCenter(tempAnchorPane[i]);
				    		
							// Create A4 page rotated to landscape
				    		page[i] = new PDPage(PDRectangle.A4);
				    		// The page is portrait A4 shown rotated by 90 degrees. Text is drawn
				    		// with rotated matrices and the snapshot is rotated by 270 degrees so
				    		// that both read upright in the landscape view.
				    		page[i].setRotation(90);
					       	doc.addPage(page[i]);
	
					       	BufferedImage bufferedImage = ImageIO.read(getClass().getResourceAsStream("/resource/almemexTest.png"));
							PDImageXObject xLogoImage = JPEGFactory.createFromImage(doc, bufferedImage, 1.0f);				
							
							// The snapshot is taken of tempPane, which belongs to tempPrintScene,
							// so the stylesheet and the white fill apply even though the scene is
							// never shown.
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
							
					        // The page image is taken from bfImg, the raw snapshot. awtImage,
					        // which is scaled to printWidth by printHeight, is not used for the
					        // PDF.
					        ximage = JPEGFactory.createFromImage(doc, rotateImage(bfImg, 270), 1.0f);
	
							// Define a text content stream
							int marginTop = 20;
							int marginRight = 20;
	
							PDPageContentStream content = new PDPageContentStream(doc, page[i]);
							content.drawImage(ximage, 100.0f , 0.0f);
							content.drawImage(xLogoImage, 10.0f , 10.0f, 60.0f, 173);
							content.beginText();
							// define sizes and font
							content.setFont(font, 14);
	
							// generate title text
							int fontSize = 12;
					    	content.setFont(font, fontSize);
					    	// PDFBox font metrics are in thousandths of the font size. A string
					    	// width of 5000 units at size 12 gives 5000 / 1000 * 12 = 60 points.
					    	float titleWidth = font.getStringWidth(rb.getString("profileListHeaderTitleString")) / 1000 * fontSize;
							float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;	
					    	// With the text rotated by 90 degrees, x is the distance from the top
					    	// edge and y is the position along the landscape width, so subtracting
					    	// half the title width centres it at pageWidth / 2.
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
					    		titleWidth = font.getStringWidth(rb.getString("profileListHeaderStrings1") + " " + localDataStructure.userName) / 1000 * fontSize;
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
						    
						    titleWidth = font.getStringWidth(rb.getString("profileListHeaderStrings3") + " " + formatter.format(currentTime)) / 1000 * fontSize;
						    content.setTextRotation(Math.PI/2, marginTop + stringSpacer, pageWidth - titleWidth - marginRight);
						    content.drawString(rb.getString("profileListHeaderStrings3") + " " + formatter.format(currentTime));
						    stringSpacer += 15;
						    
						    titleWidth = font.getStringWidth(rb.getString("profileListHeaderStrings4") + " " + localDataStructure.serialNumber) / 1000 * fontSize;
						    content.setTextRotation(Math.PI/2, marginTop + stringSpacer, pageWidth - titleWidth - marginRight);
						    content.drawString(rb.getString("profileListHeaderStrings4") + " " + localDataStructure.serialNumber);
							
							content.endText();
		
							content.close();
						}
	
						// ensure that if no .pdf is specified, it is appended to the filename
						if(!chosenFile.getName().contains("."))
							chosenFile = new File(chosenFile.getAbsolutePath() + ".pdf");
		
						String saveFileName = chosenFile.toString();
		
						doc.save(saveFileName);
						doc.close();

						Desktop dt;
	
						dt = Desktop.getDesktop();
						// This opens the saved file with the system's default viewer. A failure
						// here, or anywhere above, is swallowed by the empty catch, and the
						// document is not closed on that path.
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

		for (int i = 0; i < UIConstants.appIconsImageFilenames.length; i++)
			primaryStage.getIcons().add(new Image(getClass().getResourceAsStream(UIConstants.appIconsImageFilenames[i])));

		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>()
		{
			@Override
			public void handle(WindowEvent event)
			{
				// Both schedulers are stopped before the exit so that no background task keeps
				// running. schedulerFirmwareUpdate is not created in this method.
				schedulerGUI.shutdownNow();
				schedulerFirmwareUpdate.shutdownNow();
				
				Platform.exit();
				System.exit(0);
			}
		});

		primaryStage.centerOnScreen();
		primaryStage.show();
		
		
		// local directories and data file
		userHomeDir = System.getProperty("user.home");
		userAlmeMexDir = userHomeDir + File.separator + "almemex";
		userAlmeMexUpdateDir = userAlmeMexDir + File.separator + "update";
		
		if(RTConstants.updateDebugFromLocalFile == true)
			userAlmeMexUpdateDir = RTConstants.updateDebugPath;
		
		userAlmeMexDefaultFirmwareDir = userAlmeMexDir + File.separator + "firmware";
		userAlmeMexFullFileName = userAlmeMexDir + File.separator + "data.almemex";
		
		// init files and dirs
		try
		{
			File almeMexDir = new File(userAlmeMexDir);
			
			// mkdir creates only the last directory level, so the parent directories must already
			// exist. The update directory is created the same way.
			if(!almeMexDir.exists())
				almeMexDir.mkdir();
			
            File almeMexUpdateDir = new File(userAlmeMexUpdateDir);
            
            if(!almeMexUpdateDir.exists())
            	almeMexUpdateDir.mkdir();

			File f = new File(userAlmeMexFullFileName);
			
			if(f.exists())
			{
				InputStream file = new FileInputStream(userAlmeMexFullFileName);    
				InputStream buffer = new BufferedInputStream(file);    
		 
				ObjectInput input = new ObjectInputStream(buffer);    
			
				try
				{    
					// deserialize the local data structure
					localDataStructure = (LocalDataStructure)input.readObject();
					
					// get the contents of the struct, display the list
					if(localDataStructure.cycles.length > 0)
					{
						ObservableList<Connector.CycleType> cyclesObservableList = FXCollections.observableArrayList();
						
						// adapt last data transfer date and time
						this.labelLastDataTransfer.setText(rb.getString("mainScreenStrings3") + localDataStructure.lastDataTransfer);

						// display all or only active cycles?
						if(localDataStructure.showOnlyActive)
						{
							for(Connector.CycleType c : localDataStructure.cycles)
							{
								if(c.CycleState != 2)
									cyclesObservableList.add(c);
							}
						}
						else
						{
							cyclesObservableList.addAll(localDataStructure.cycles);
						}

						cycleTable.getItems().clear();
						cycleTable.setItems(cyclesObservableList);

						// The first visible cycle is selected and previewed so the screen does not
						// start out empty.
						if(cycleTable.getItems().size() > 0)
						{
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

		// The connection state is read once before the first GUI update; the scheduler below keeps
		// refreshing it afterwards.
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
			if(result == 65536)
				ImportFromAlmeMex(primaryStage);
		}

		CheckForUpdates();

		// Initialize periodic check of the almemex connection state
		schedulerGUI = Executors.newScheduledThreadPool(1);
		
		// The poll runs every 5 seconds on a worker thread, not on the FX thread, and calls
		// UpdateGUILogic from there.
		schedulerGUI.scheduleAtFixedRate(new Runnable()
		{
		  public void run()
		  {
				if(Connector.AlmeMexConnected())
					almeMexConnected = true;
				else
					almeMexConnected = false;

				if(Connector.AlmeMexFirmwareModeConnected())
					almeMexConnectedFirmwareMode = true;
				else
					almeMexConnectedFirmwareMode = false;

				UpdateGUILogic();
		  }
		}, 5, 5, TimeUnit.SECONDS);
	
		
		// delete backup jar file if it still exists
		String backupDir = System.getProperty("user.dir") + File.separator + "backup.jar";
			
		File backupFile = new File(backupDir);
			
		if(backupFile.exists())
			backupFile.delete();
	}
}
