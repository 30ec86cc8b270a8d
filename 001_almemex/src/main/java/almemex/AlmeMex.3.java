package almemex;

import renrodor.Connector;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import jfx.messagebox.MessageBox;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class AlmeMex extends Application {


    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");

    // Main window buttons and their images
    private Button[] mainButton = new Button[7];
    private Image[] mainButtonImages = new Image[8];

    // Update buttons
    private Button updateClientButton = new Button();
    private Button updateFirmwareButton = new Button();

    // Checkbox for main window
    private CheckBox cbOnlyActive = new CheckBox();

    // Button for importing profiles from the device
    private Button btImportProfiles = new Button();

    // Reference for open, archive and preview button
    private Button btProfileList = new Button();
    private Button btOpenProfile = new Button();

    // Update Stages
    private static Stage updateProgressStage;
    private static Stage firmwareUpdateStage;

    // Label showing the date of the last data transfer
    private Label labelLastDataTransfer;

    // Anchor Pane for chart preview
    private AnchorPane chartPreviewPane = new AnchorPane();

    private static String userAlmeMexUpdateDir;
    private static String userAlmeMexFullFileName;
    public boolean localDataStructureInitialzed = false;
    public boolean almeMexConnected = false;
    public static LocalDataStructure localDataStructure = new LocalDataStructure();

    private TableView cycleTable = new TableView();

    // UpdateData
    private String remoteAlmeMexSoftwareVersion = "N/A";
    private String remoteAlmeMexFirmwareVersion = "N/A";
    private String remoteAlmeMexFirmwareType = "N/A";
    private String remoteAlmeMexSoftwareFilename = "N/A";
    private String remoteAlmeMexFirmwareFilename = "N/A";
    private String remoteAlmeMexFirmwareSoftwareVersionNeeded = "N/A";
    private String remoteAlmeMexLanguageVariant = "01";
    private boolean newSoftwareVersionAvailable = false;
    private boolean newFirmwareVersionAvailable = false;
    private boolean newFirmwareInstalled = false;
    private boolean clientVersionMatch = false;

    private static int installStepCounter = 0;

    private boolean CheckForUpdates() {

        int updatesAvailable = 0;

        List<String> content = readTextFileFromURL("http://www.vendor.example/downloads/Income/Updates/almemexNG/content.txt");
        for (String line : content) {

            String[] params = line.split("#");

            if (params[0].equals("Firmware")) {

                if (newFirmwareVersionAvailable == false) {

                    try {

                        try {
                            remoteAlmeMexLanguageVariant = params[5];
                        } catch (Exception ex) {
                            remoteAlmeMexLanguageVariant = "00";
                        }
                        
                        
                        remoteAlmeMexFirmwareSoftwareVersionNeeded = params[4];
                        remoteAlmeMexFirmwareFilename = params[3];
                        remoteAlmeMexFirmwareVersion = params[2];
                        remoteAlmeMexFirmwareType = params[1];

                        String deviceType = "UNKOWN";
                        String deviceModel = localDataStructure.serialNumber.substring(6, 7);
                        if (deviceModel.equalsIgnoreCase("0")) {
                            deviceType = "A1";
                        }
                        if (deviceModel.equalsIgnoreCase("5")) {
                            deviceType = "A2";
                        }

                        boolean remoteFirmwareFound = false;
                        remoteFirmwareFound |= remoteAlmeMexFirmwareType.equalsIgnoreCase(localDataStructure.firmwareVersion[0]);
                        remoteFirmwareFound |= remoteAlmeMexFirmwareType.equalsIgnoreCase(deviceType);
                        
                        String serialLanguageSubstring = localDataStructure.serialNumber.substring(4, 6);
                        remoteFirmwareFound &=  remoteAlmeMexLanguageVariant.equalsIgnoreCase(serialLanguageSubstring);
                        
                        if (remoteAlmeMexFirmwareType.equals("ALL") | remoteFirmwareFound) {

                            double valueRemote = 0;
                            double valueLocal = 0;
                            double clientVersionNeeded = 0;
                            double localVersion = Double.parseDouble("1.4");

                            valueRemote = Double.parseDouble(remoteAlmeMexFirmwareVersion);
                            valueLocal = Double.parseDouble(localDataStructure.firmwareVersion[1]);
                            clientVersionNeeded = Double.parseDouble(remoteAlmeMexFirmwareSoftwareVersionNeeded);

                            if (valueRemote > valueLocal) {
                                updatesAvailable++;
                                newFirmwareVersionAvailable = true;
                            } else {
                                newFirmwareVersionAvailable = false;
                            }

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
            mainButton[1].setGraphic(new ImageView(mainButtonImages[7]));
            mainButton[1].setDisable(false);
        } else {
            mainButton[1].setGraphic(new ImageView(mainButtonImages[1]));
            mainButton[1].setDisable(true);
        }
        updateFirmwareButton.setDisable(!newFirmwareVersionAvailable && newFirmwareInstalled);
        updateClientButton.setDisable(!newSoftwareVersionAvailable);
        return updatesAvailable != 0;
    }

    private boolean CheckForSoftwareUpdate() {

        // Dummy clearance
        remoteAlmeMexSoftwareVersion = "N/A";

        // still disabled
        return newSoftwareVersionAvailable;
    }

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

    static void NextDownloadStep() {

        if (Connector.AlmeMexConnected() | Connector.AlmeMexFirmwareModeConnected()) {
            updateProgressStage.show();
        } else {
            installStepCounter = 0;
            firmwareUpdateStage.showAndWait();
        }
    }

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
            is.close();
        }
    }

    private List<String> readTextFileFromURL(String urlString) {

        List<String> lines = new ArrayList<String>();

        try {
            URL url = new URL(urlString);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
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

    private void UpdateGUILogic() {

        // Disble buttons if there is no local data
        try {
            if (localDataStructureInitialzed == false | localDataStructure.bmiData == null | localDataStructure.bmiData.bmiEntries.size() <= 0) {
                mainButton[0].setDisable(true);
            } else {
                mainButton[0].setDisable(false);
            }
        } catch (Exception ex) {
            mainButton[0].setDisable(true);
        }                         
        
        if (localDataStructureInitialzed) {
            mainButton[3].setDisable(false);
            mainButton[4].setDisable(false);
        }

        // Set Checkboxe based on data
        cbOnlyActive.setSelected(localDataStructure.showOnlyActive);
        mainButton[2].setDisable(false);
        mainButton[5].setDisable(false);
        mainButton[6].setDisable(false);

        // Cycle table and profile controls
        try {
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

        if (almeMexConnected) {
            btImportProfiles.setDisable(false);
        } else {
            btImportProfiles.setDisable(true);
        }

    }

    private void ImportFromAlmeMex(Stage displayStage) {

        if (Connector.AlmeMexConnected()) {

            Connector.AlmeMexGlobalData syncAlmeMexData = new Connector.AlmeMexGlobalData();

            byte[] data = Connector.GetAlmeMexGlobalData();

            if (data != null && data.length > 0) {

                syncAlmeMexData.ProcessData(data);

                if (localDataStructure.serialNumber == null || localDataStructure.serialNumber.equals("N/A")) {

                    localDataStructure.serialNumber = Connector.GetAlmeMexSerialNumber();

                } else {
                    String ctSerial = Connector.GetAlmeMexSerialNumber();
                    if (localDataStructure.serialNumber.equals(ctSerial) == false) {
                        // Ask whether the data of the previously used device should be replaced
                        int result = MessageBox.show(displayStage, rb.getString("messageBoxNewAlmeMexFoundString"), rb.getString("messageBoxTitleNewAlmeMexFoundString"), 34340864);
                        if (result == 262144) {
                            localDataStructure.cycles = null;
                            localDataStructure.bmiData = null;
                            localDataStructure.serialNumber = ctSerial;
                        }
                    } else {
                        localDataStructure.serialNumber = Connector.GetAlmeMexSerialNumber();
                    }
                }

                if (localDataStructure.cycles != null) {

                    localDataStructure.cycles = Connector.GetAndMergeCyclesFromGlobalData(syncAlmeMexData, localDataStructure.cycles);

                } else {

                    localDataStructure.cycles = Connector.GetAndMergeCyclesFromGlobalData(syncAlmeMexData, syncAlmeMexData.cycle);

                }

                ObservableList<Connector.CycleType> cyclesObservableList = FXCollections.observableArrayList();
                if (localDataStructure.showOnlyActive) {
                    for (Connector.CycleType cycle : localDataStructure.cycles) {
                        if (cycle.CycleState != 2) {
                            cyclesObservableList.add(cycle);
                        }
                    }
                } else {
                    cyclesObservableList.addAll(localDataStructure.cycles);
                }

                cycleTable.getItems().clear();
                cycleTable.setItems(cyclesObservableList);
                
                String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

                localDataStructure.lastDataTransfer = date;
                labelLastDataTransfer.setText(rb.getString("mainScreenStrings3")+ date);

                localDataStructure.almemexActiveCycle = syncAlmeMexData.almeMexDeviceData.current_cycle;
                localDataStructure.almemexMode = syncAlmeMexData.almeMexDeviceData.almemex_mode;
                localDataStructure.bmiData = syncAlmeMexData.bmiDATA;

                localDataStructure.rawData = data;
                localDataStructure.firmwareVersion = Connector.GetAlmeMexSoftwareVersion();

                GenericUtils.saveDataStructure(userAlmeMexFullFileName, localDataStructure);

            }

            localDataStructureInitialzed = true;
            UpdateGUILogic();

        }

    }
}
