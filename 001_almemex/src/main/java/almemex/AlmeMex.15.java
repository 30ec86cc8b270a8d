package almemex;

import PelraDex.IntelPelraDexStarter;

import renrodor.Connector;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.TextAlignment;

public class AlmeMex extends Application {
	// Resource bundle for internationalisation
	ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
	
	// FX logo
	private Image uebeLogo = new Image(this.getClass().getResourceAsStream("/resource/uebeLogoNeu.png"));

	// USB connector
	private static Connector cConnector = new Connector();
	
	// Stores the path of the update directory
	private static String userAlmeMexUpdateDir;
	
	// File name of the firmware archive from the server
	private String remoteAlmeMexFirmwareFilename = "N/A";
	
	// States if a new firmware version is available
	private boolean newFirmwareVersionAvailable = false;
	
	// States if a firmware installation was started on the device
	private boolean newFirmwareInstalled = false;
	
	// States if a download has finished
	private static boolean downloadFinished;
	
	// States if a download was successful
	private static boolean downloadSuccess = false;
	
	// Utility Screen size
	private static double systemInfoPaneWidth = 600.0;
	private static double systemInfoPaneHeight = 400.0;
	
	// hex file path
	private String hexFile;
	
	// gfx file path
	private String gfxFile;
	
	// Is update running flag
	private static boolean updateRunning;
	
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
				new IntelPelraDexStarter();
				byte[] binData = null;
				byte[] gfxData = null;
				
				// Update warning string
				updateMessage(rb.getString("updateProgressWarningString"));
				
				// Parse firmware
				IntelPelraDexStarter.ParseHexFile(hexFile);
				
				// Wait for parser to finish and do not stress the CPU
				while(!IntelPelraDexStarter.finished)
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// Do nothing
					}
				}
				
				if (!IntelPelraDexStarter.convertError)
					binData = IntelPelraDexStarter.buffer;
				
				if (enableUpdateProgressBar) {
					updateProgress(2,10);
				}
				
				if (binData != null) {
					// Parse GFX
					IntelPelraDexStarter.ParseHexFile(gfxFile);
					
					// Wait for parser to finish and do not stress the CPU
					while(!IntelPelraDexStarter.finished)
					{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// Do nothing
						}
					}
					
					if (!IntelPelraDexStarter.convertError)
						gfxData = IntelPelraDexStarter.buffer;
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
								
								status = Connector.GetSPIFlashChecksum((int)gfxData.length, checksum);
								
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
	
	/**
	 * Static class for keeping local data on PC
	 */
	public static class LocalDataStructure implements Serializable{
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
		public String[] firmwareVersion = {"N/A","N/A"};
		public String softwareVersion = "N/A";
		
		public boolean monitoringActive = false;
		
		public void ClearCycles() {
		}
		
		public void ClearBMI() {
		}
	}
}
