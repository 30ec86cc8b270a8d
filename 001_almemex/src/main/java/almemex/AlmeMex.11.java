package almemex;

import renrodor.Connector;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import jfx.messagebox.MessageBox;

public class AlmeMex extends Application {

	ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
	
	private Stage dataBackupStage;
	private Stage dataDeleteStage;
	private static String userAlmeMexDir;
	private static String userAlmeMexFullFileName;
	public boolean localDataStructureInitialzed = false;

	
	public static class LocalDataStructure implements Serializable {
		private static final long serialVersionUID = -8512694803274531301L;
		public String lastSavePath = "";
		public String lastDataTransfer = "";
		public Connector.CycleType cycles[];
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
		public String firmwareVersion[] = new String[] { "N/A","N/A" };
		public String softwareVersion = "N/A";
		public boolean monitoringActive = false;
		
		public void ClearCycles(){
			
		}
		
		public void ClearBMI(){
			
		}
	}
	
	public static LocalDataStructure localDataStructure = new LocalDataStructure();
	private TableView cycleTable = new TableView<Connector.CycleType>();

	private Image imageBackupData = new Image(getClass()
			.getResourceAsStream("/resource/Daten_sichern.png"));
	private Image imageRestoreData = new Image(getClass()
			.getResourceAsStream("/resource/Daten_laden.png"));
	private Image imageCycloBackupData = new Image(getClass()
			.getResourceAsStream("/resource/DatenSichernCyclo.png"));
	private Image imageCycloRestoreData = new Image(getClass()
			.getResourceAsStream("/resource/DatenLadenCyclo.png"));
	
	private static double dataBackupPaneWidth = 600d;
	private static double dataBackupPaneHeight = 500d;

	/**
	 * Allow-list for classes a restored backup may name. Arrays are unwrapped first: "[[I" keeps
	 * one char after stripping and passes as a primitive array, while "[Lfoo.Bar;" is reduced to
	 * "foo.Bar" and checked like a plain name. An array of any other descriptor shape is refused.
	 */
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
		// Classes from this program's own packages and from the connector package are accepted
		// whatever their nested name.
		if (n.startsWith("almemex.") || n.startsWith("renrodor."))
			return true;
		// Other names pass only when their package is exactly one of the listed JDK packages; a
		// subpackage such as java.util.concurrent gives a different prefix and is refused. A name
		// without a dot gets an empty package and is refused.
		int dot = n.lastIndexOf('.');
		String pkg = dot < 0 ? "" : n.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util")
				|| pkg.equals("java.math") || pkg.equals("java.time");
	}
	
	/**
	 * Builds the backup screen: an intro row 120 px high across both columns, then the file backup
	 * and restore buttons in row 1 and the device backup and restore buttons in row 2. The pane's
	 * minimum and maximum size are both fixed at 600x500.
	 */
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
		// A fit size of 0 leaves the logo at its natural image size.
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
					// Any name that already contains "ctbackup" anywhere is kept unchanged;
					// otherwise ".ctbackup" is appended.
					if (!backupFile.getName().contains("ctbackup"))
						backupFile = new File(backupFile.getAbsolutePath()
								+ "." + "ctbackup");

					try {
						OutputStream file = new FileOutputStream(backupFile);
						OutputStream buffer = new BufferedOutputStream(file);
						ObjectOutput output = new ObjectOutputStream(buffer);

						// The finally block closes the stream chain even when writeObject throws,
						// so the file handle is released. Write errors are dropped, and the stage
						// closes either way.
						try {
							output.writeObject(localDataStructure);
						} finally {
							output.close();
						}

					} catch (IOException ex) {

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
				// The dialog answer is compared against a fixed MessageBox result code. Any other
				// answer, including closing the dialog, leaves the data unchanged.
				if (result == 65536) {
				FileChooser fileChooser = new FileChooser();
				FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
						"almemex Backup Files (ctbackup)", "*.ctbackup");
				fileChooser.getExtensionFilters().add(extFilter); // add a file
																	// extension
																	// to browse
				File restoreFile = fileChooser.showOpenDialog(dataBackupStage);
				if (restoreFile != null) {
					// Restore order: keep the current data file as data.ctbackup next to it, copy
					// the chosen file over the data file, then read the data file back. The copy
					// to data.ctbackup happens only when the data file exists, so a first restore
					// leaves no earlier copy behind.
					java.nio.file.Path copyBackupPath =
		                     Paths.get(restoreFile.getAbsolutePath());
					java.nio.file.Path copyOriginalPath =
		                     Paths.get(userAlmeMexFullFileName);
					java.nio.file.Path copyBackupOrgPath =
		                     Paths.get(userAlmeMexDir + File.separator + "data." + "ctbackup");					
		                try {	
		                	File orgFile = new File(copyOriginalPath.toString());
		                	 if(orgFile.exists()) {
				            Files.copy(copyOriginalPath, copyBackupOrgPath, 
		                            StandardCopyOption.REPLACE_EXISTING);
		                	 }
				            Files.copy(copyBackupPath, copyOriginalPath, 
				                            StandardCopyOption.REPLACE_EXISTING);
		                }catch(Exception ex){ }
		        	try{  
			       		 File f=new File(copyOriginalPath.toString());
			       	      if(f.exists())  
			       	      {			

			       	InputStream file = new FileInputStream(
						f.getAbsolutePath());
				InputStream buffer = new BufferedInputStream(
						file);
				ObjectInput input = new ObjectInputStream(
						buffer) {
					// Every class named in the stream goes through isBackupClass before it is
					// loaded, so a backup that names any other class fails with
					// InvalidClassException and the previous localDataStructure stays in place.
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						if (!isBackupClass(desc.getName()))
							throw new InvalidClassException(desc.getName(),
									"unexpected class in backup file");
						return super.resolveClass(desc);
					}

					// Proxy classes are always refused, whatever interfaces they list.
					@Override
					protected Class<?> resolveProxyClass(String[] interfaces)
							throws IOException, ClassNotFoundException {
						throw new InvalidClassException(
								"proxy classes are not expected in backup file");
					}
				};

				try {
					// The cast accepts only a LocalDataStructure; any other top-level type throws
					// ClassCastException, which falls to the outer catch, and then
					// localDataStructureInitialzed is not set.
					localDataStructure = (LocalDataStructure)input
							.readObject();

					// Reading cycles.length throws when the restored cycles array is null. An
					// empty array leaves the table showing its old rows.
					if(localDataStructure.cycles.length > 0){
						ObservableList<Connector.CycleType> cyclesObservableList = FXCollections
								.observableArrayList();

						// With showOnlyActive set, cycles whose CycleState is 2 are left out of
						// the table, but they stay in localDataStructure.cycles.
						if(localDataStructure.showOnlyActive){
							for(Connector.CycleType cycle: localDataStructure.cycles){
								if(cycle.CycleState != 2)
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
				
				// Set even when readObject failed with ClassNotFoundException or IOException,
				// because those exceptions are caught inside and do not skip this line.
				localDataStructureInitialzed = true;
			       	      }else{
			       	    	 localDataStructureInitialzed = false;
			       	      }
		                
		        	} catch(Exception ex){ }
		        	// Runs after every restore attempt that chose a file, including a failed one,
		        	// so the GUI shows whatever state is now in place.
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
				
				// A null or empty device read counts as a failure: backupComplete stays false and
				// the failure box is shown.
				if(data != null && data.length > 0) {
					
				try {
					String documentsFolder = System.getProperty("user.home") + File.separator+ "Documents" + File.separator +  "Uebe";
					File documentsFolderFile = new File(documentsFolder);
					if(!documentsFolderFile.exists())
						documentsFolderFile.mkdirs();
				
				
				// The timestamp goes down to the second, so two backups made within the same
				// second write to the same file, and the second one replaces the first.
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

					if (result == 262144) {
						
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
							
						
						// A cancelled dialog, or a file that no longer exists, sets
						// restoreCancelled, and no result box is shown.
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
								// The connection is checked again because the dialogs above may
								// have taken long enough for the device to be unplugged.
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
											// firmware mode or more than 45000 ms have passed. An
											// interrupt only marks the jump as failed; the loop
											// keeps going until one of those two exits.
											while (true) {
												estimatedTime = System
														.currentTimeMillis()
														- startTime;
												if (estimatedTime > 45000L) {
													break;
												}
												try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													jumpSuccess = false;
												}
												if (Connector.IsAlmeMexInFirmwareMode()) {
													break;
												}
											}
											// The mode is checked again after the loop, so running
											// out of time counts as failure unless the device
											// reached firmware mode at the last moment. The device
											// is reset only on success.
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
						// A failure in any step above, including a thrown exception, reaches the
						// failure box, because restoreComplete is set only after ResetDevice.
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
}
