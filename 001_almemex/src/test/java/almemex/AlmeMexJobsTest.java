/*
 * The tests share static state and run in a fixed order, each starting from what the one before
 * left behind. Test 2 imports cycles 29 and 30, test 11 reuses the backup written in test 7, and
 * test 10 empties the data. Each test acts through Gui by the controls' shown texts. It then
 * checks the data file read back from disk, the device's memory or the text of a written PDF.
 */
package almemex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codeminders.hidapi.DeviceImage;
import com.codeminders.hidapi.SimulatedDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import renrodor.Connector;
import updateserver.UpdateServer;

/**
 * One test a job, run in order through the one running program: it starts on a data file of 28
 * cycles (cycle 5 switched off) with the device stand-in plugged in (cycles 29 and 30 on it) and
 * the update server stand-in as its http proxy.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AlmeMexJobsTest {

    /**
     * 29 * 28 + 10 = 822 days back. Cycle 30 then starts 28 * 29 = 812 days after this, 10 days
     * ago, and its 11 days end today.
     */
    private static final LocalDate FIRST_START = LocalDate.now().minusDays(29 * 28 + 10);
    private static Path home;
    private static UpdateServer server;
    private static SimulatedDevice device;

    /**
     * Everything the program reads is prepared before Gui.start. That covers the device control
     * files, the data file under the temporary home, the device memory and the http proxy.
     */
    @BeforeAll
    static void start() throws Exception {
        home = Files.createTempDirectory("almemex");
        // Tests later write "unplugged" or "bootloader" into device.txt to change the device's
        // state.
        System.setProperty("device.stub.control", home.resolve("device.txt").toString());
        System.setProperty("device.stub.firmware", home.resolve("firmware.txt").toString());
        device = SimulatedDevice.get();
        Files.createDirectories(home.resolve("almemex"));
        AlmeMex.LocalDataStructure data = new AlmeMex.LocalDataStructure();
        Connector.CycleType[] cycles = new Connector.CycleType[0];
        // range(1, 12), range(13, 24) and range(25, 28) give three images of 12, 12 and 4 cycles.
        // Each merge takes the array built so far and returns it with the new cycles added, ending
        // with 28.
        for (int[] numbers : new int[][] {range(1, 12), range(13, 24), range(25, 28)}) {
            Connector.AlmeMexGlobalData global = new Connector.AlmeMexGlobalData();
            global.ProcessData(image(numbers));
            cycles = Connector.GetAndMergeCyclesFromGlobalData(global, cycles);
            // Overwritten on each pass, so the last image's BMI entries are kept. image() writes
            // the same eight weeks into every image.
            data.bmiData = global.bmiDATA;
        }
        data.cycles = cycles;
        data.almemexActiveCycle = 28;
        data.serialNumber = "1234010042";
        // The trailing space is part of the version string. Test 6 later expects "1.3 " in the
        // same form.
        data.firmwareVersion = new String[] {"A1", "1.2 "};
        data.userName = "Erika Muster";
        assertTrue(GenericUtils.saveDataStructure(dataFile().toString(), data));
        device.setMemory(image(29, 30));
        // The port is read back with getPort after start, so the proxy points at the port the
        // server really uses.
        server = new UpdateServer(0, "1.3", "1.5");
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Gui.start(home);
    }

    @Test
    @Order(1)
    void startShowsSavedCyclesWithPreviewAndOnlyActiveSwitch() throws Exception {
        Gui.answer("Abbrechen");
        // 27 of the 28 cycles show, because cycle 5 is written as not active and only active
        // cycles are listed at first.
        assertEquals(27, rows());
        Gui.waitFor("preview", () -> Gui.find(n -> "ChartAnchorPane".equals(n.getId())).isPresent());
        Gui.click("Nur aktive Zyklen anzeigen");
        Gui.waitFor("all cycles", () -> rows() == 28);
        assertFalse(readData().showOnlyActive);
    }

    @Test
    @Order(2)
    void importMergesTheDeviceCyclesAndSaves() throws Exception {
        Gui.click("Profile importieren");
        Gui.waitFor("merged cycles", () -> rows() == 30);
        AlmeMex.LocalDataStructure saved = readData();
        assertEquals(30, saved.cycles.length);
        assertEquals(30, saved.almemexActiveCycle);
        // The whole device memory is saved as raw data, so its length matches DeviceImage.SIZE.
        assertEquals(DeviceImage.SIZE, saved.rawData.length);
        assertEquals("1234010042", saved.serialNumber);
    }

    @Test
    @Order(3)
    void zoomedChartWindowAndItsPdf() throws Exception {
        Gui.fx(() -> {
            // Selection must change on the FX thread. Row 0 must be cycle 30, since only cycle 30
            // is 11 days long and the PDF must show that length.
            table().getSelectionModel().select(0);
            return null;
        });
        Gui.click("Profil öffnen");
        Path pdf = home.resolve("zyklus.pdf");
        Gui.click("PDF erstellen");
        // The dialog is done once the file exists. pdfText then waits for it to grow past 1000
        // bytes before reading it.
        Gui.typeIntoFileDialog(pdf, () -> Files.exists(pdf));
        String text = pdfText(pdf, 1);
        assertTrue(text.contains("Zykluskurve"), text);
        assertTrue(text.contains("Zykluslänge: 11"), text);
        assertTrue(text.contains("Name: Erika Muster"), text);
        Gui.closeWindowOf("PDF erstellen");
    }

    @Test
    @Order(4)
    void profileListPdfHasTwentyFiveCyclesAPage() throws Exception {
        Path pdf = home.resolve("liste.pdf");
        Gui.click("Profilübersicht");
        Gui.typeIntoFileDialog(pdf, () -> Files.exists(pdf));
        // 30 cycles at 25 a page need two pages.
        String text = pdfText(pdf, 2);
        assertTrue(text.contains("Profilübersicht"), text);
        assertTrue(text.contains("Seriennummer: 1234010042"), text);
    }

    @Test
    @Order(5)
    void bmiWindowAndItsPdf() throws Exception {
        Gui.click("BMI");
        Path pdf = home.resolve("bmi.pdf");
        Gui.click("PDF erstellen");
        Gui.typeIntoFileDialog(pdf, () -> Files.exists(pdf));
        String text = pdfText(pdf, 1);
        assertTrue(text.contains("BMI-Verlauf"), text);
        // 168 is the value image() passes to DeviceImage as its third argument.
        assertTrue(text.contains("Körpergröße (cm): 168"), text);
        Gui.closeWindowOf("PDF erstellen");
    }

    @Test
    @Order(6)
    void firmwareWizardPluggedFromOutsideFlashesTheDeviceThatThenReportsTheFlashedVersion() throws Exception {
        // Unplugging disables the import button. The update can then only go ahead once the device
        // is plugged in again, inside the wizard.
        Files.writeString(home.resolve("device.txt"), "unplugged");
        Gui.waitFor("device unplugged", () -> Gui.find(n -> n instanceof Labeled && "Profile importieren".equals(((Labeled) n).getText())).get().isDisabled());
        Gui.click("Update");
        Gui.waitFor("update window", () -> Gui.find(n -> n instanceof Labeled && "Firmware".equals(((Labeled) n).getText())).isPresent());
        // The window's first row button to enable is the one in row 2, so its state shows the
        // server has answered. Only then is row 3 clicked.
        Gui.waitFor("software link", () -> !rowButton(2).isDisabled());
        Gui.clickNode(() -> rowButton(3));
        Gui.waitFor("wizard", () -> Gui.find(n -> n instanceof Labeled && "Schritt 3".equals(((Labeled) n).getText())).isPresent());
        for (int step = 0; step < 2; step++) {
            Gui.clickNode(() -> wizardButton());
        }
        Gui.waitFor("step 3", () -> !Gui.find(n -> n instanceof Labeled && "Schritt 3".equals(((Labeled) n).getText())).get().isDisabled());
        // Plugged in as bootloader only after step 3 is enabled, so the wizard meets the device in
        // firmware mode at that step.
        Files.writeString(home.resolve("device.txt"), "bootloader");
        Gui.clickNode(() -> wizardButton());
        Gui.click("Installieren");
        Gui.waitFor("update end", () -> Gui.shownTextNow().contains("Update beendet"));
        assertFalse(device.isBootloader());
        byte[] flash = device.getProgramFlash();
        // Program flash is compared from PROGRAM_START on and the SPI flash only over the
        // graphics' length. Both must match what the server handed out.
        assertArrayEquals(server.getProgram(), Arrays.copyOfRange(flash, SimulatedDevice.PROGRAM_START, flash.length));
        assertArrayEquals(server.getGraphics(), Arrays.copyOf(device.getSpiFlash(), server.getGraphics().length));
        Gui.closeWindowOf("Update beendet");
        Gui.click("Profile importieren");
        // The version is read from the device by a new import, not taken from the update server.
        Gui.waitFor("flashed version read", () -> "1.3 ".equals(AlmeMex.localDataStructure.firmwareVersion[1]));
        assertEquals("1.3 ", readData().firmwareVersion[1]);
    }

    @Test
    @Order(7)
    void pcBackupAndRestoreAndDeviceBackupAndRestore() throws Exception {
        Path backup = home.resolve("sicherung.ctbackup");
        Gui.click("Datensicherung");
        Gui.click("Daten sichern");
        Gui.typeIntoFileDialog(backup, () -> Files.exists(backup));
        AlmeMex.LocalDataStructure before = AlmeMex.localDataStructure;
        Gui.click("Datensicherung");
        Gui.click("Daten laden");
        Gui.answer("OK");
        // The done check compares references: loading must put a new object into
        // localDataStructure.
        Gui.typeIntoFileDialog(backup, () -> AlmeMex.localDataStructure != before);
        assertNotSame(before, AlmeMex.localDataStructure);
        assertEquals(30, AlmeMex.localDataStructure.cycles.length);
        Gui.waitFor("restored table", () -> rows() == 30);

        byte[] memory = device.getMemory();
        Gui.click("Datensicherung");
        Gui.click("Gerätedaten sichern");
        Gui.answer("OK");
        File[] raw = home.resolve("Documents/Uebe").toFile().listFiles((dir, name) -> name.endsWith(".cdf"));
        assertEquals(1, raw.length);
        assertArrayEquals(memory, Files.readAllBytes(raw[0].toPath()));
        // The memory is replaced with a different image, so the restore has a visible effect. It
        // is done once the memory equals the saved copy again.
        device.setMemory(image(31));
        Gui.click("Gerätedaten laden");
        Gui.answer("Ja");
        // while the restore waits for the device's firmware mode, the window still answers
        AtomicReference<Boolean> answered = new AtomicReference<>();
        // The thread waits until the device enters bootloader mode, then asks the FX thread for
        // the state. Gui.fx gives up after 30 s and throws inside this thread, leaving answered
        // null. So the assertion holds only if the FX thread stayed free during the restore.
        Thread watch = new Thread(() -> {
            while (!device.isBootloader()) {
                Gui.sleep(10);
            }
            answered.set(Gui.fx(device::isBootloader));
        });
        watch.setDaemon(true);
        watch.start();
        Gui.typeIntoFileDialog(raw[0].toPath(), () -> Arrays.equals(memory, device.getMemory()));
        Gui.waitFor("success box", () -> Gui.shownTextNow().contains("Die Daten wurden auf das Gerät übertragen."));
        Gui.answer("OK");
        watch.join(30000);
        assertEquals(Boolean.TRUE, answered.get());
        Gui.closeWindowOf("Gerätedaten laden");
    }

    @Test
    @Order(8)
    void personalDataIsSavedToTheDataFile() throws Exception {
        Gui.click("Persönliche Daten");
        Gui.waitFor("personal data", () -> Gui.find(n -> n instanceof TextField).isPresent());
        Gui.fx(() -> {
            ((TextField) Gui.all(n -> n instanceof TextField).get(0)).setText("Eva Beispiel");
            ((TextField) Gui.all(n -> n instanceof TextField).get(1)).setText("eva@example.org");
            return null;
        });
        // The first text-less checkbox must be the one the data file stores as printUserName, as
        // the final assertion requires.
        Gui.clickNode(() -> Gui.all(n -> n instanceof CheckBox && ((CheckBox) n).getText().isEmpty()).get(0));
        // The first enabled node with this id is taken as the save button.
        Gui.clickNode(() -> Gui.all(n -> "PersonalDataButtons".equals(n.getId()) && !n.isDisabled()).get(0));
        Gui.waitFor("saved", () -> "Eva Beispiel".equals(AlmeMex.localDataStructure.userName));
        AlmeMex.LocalDataStructure saved = readData();
        assertEquals("Eva Beispiel", saved.userName);
        assertEquals("eva@example.org", saved.email);
        assertTrue(saved.printUserName);
    }

    @Test
    @Order(9)
    void helpCalibratesTheDisplayAndSystemInfoShowsTheVersion() throws Exception {
        int level = device.getCalibrationLevel();
        Gui.click("Hilfe");
        Gui.click("Display kalibrieren");
        Gui.answer("OK");
        assertEquals(level + 1, device.getCalibrationLevel());
        Gui.closeWindowOf("Display kalibrieren");
        Gui.click("Systeminformation");
        Gui.waitFor("system info", () -> Gui.shownTextNow().contains("1.4"));
        Gui.closeWindowOf("Systeminformation");
    }

    @Test
    @Order(10)
    void deletePcDataAndDeviceData() throws Exception {
        Gui.click("Daten löschen");
        Gui.click("Daten auf dem PC löschen");
        Gui.answer("OK");
        Gui.waitFor("empty table", () -> rows() == 0);
        assertEquals(null, readData().cycles);
        Gui.click("Daten löschen");
        Gui.click("Daten auf dem Gerät löschen");
        Gui.answer("OK");
        // Polled until the byte at CYCLE_OFFSET is zero. The whole memory is then parsed again to
        // check that every cycle number is 0 and no BMI entry is left.
        Gui.waitFor("device wiped", () -> device.getMemory()[DeviceImage.CYCLE_OFFSET] == 0);
        Connector.AlmeMexGlobalData global = new Connector.AlmeMexGlobalData();
        global.ProcessData(device.getMemory());
        assertTrue(Stream.of(global.cycle).allMatch(c -> c.CycleNumber == 0));
        assertTrue(global.bmiDATA.bmiEntries.isEmpty());
    }

    @Test
    @Order(11)
    void aDamagedBackupLeavesTheDataFileAsItWas() throws Exception {
        byte[] kept = Files.readAllBytes(dataFile());
        Path damaged = home.resolve("abgebrochen.ctbackup");
        // The first 200 bytes of the backup written in test 7, so this test depends on test 7
        // having run.
        Files.write(damaged, Arrays.copyOf(Files.readAllBytes(home.resolve("sicherung.ctbackup")), 200));
        Gui.click("Datensicherung");
        Gui.click("Daten laden");
        Gui.answer("OK");
        // Done once no "Daten laden" control is shown any more, whether loading failed or not.
        // Only the unchanged file bytes decide the outcome.
        Gui.typeIntoFileDialog(damaged, () -> Gui.fx(() -> !Gui.find(n -> n instanceof Labeled && "Daten laden".equals(((Labeled) n).getText())).isPresent()));
        assertArrayEquals(kept, Files.readAllBytes(dataFile()));
    }

    @Test
    @Order(12)
    void importKeepsACycleNumberedFrom128On() {
        Connector.AlmeMexGlobalData global = new Connector.AlmeMexGlobalData();
        global.ProcessData(image(130));
        Connector.CycleType[] cycles = Connector.GetAndMergeCyclesFromGlobalData(global, new Connector.CycleType[0]);
        assertEquals(1, cycles.length);
        // 130 is above 127, so read as a signed byte it would be -126. The assertion requires the
        // number to come back as 130.
        assertEquals(130, cycles[0].CycleNumber);
    }

    @Test
    @Order(13)
    void firmwareTailAfterABlankPacketIsFlashed() throws Exception {
        int start = SimulatedDevice.PROGRAM_START, end = start + SimulatedDevice.PROGRAM_LENGTH;
        // tail is where the last, partial packet begins. With, for example, PROGRAM_LENGTH 1000
        // and PACKET_SIZE 64, 1000 % 64 = 40 and tail = end - 40.
        int tail = end - SimulatedDevice.PROGRAM_LENGTH % SimulatedDevice.PACKET_SIZE;
        // The array is indexed by device address from 0, and only start to end is flashed.
        byte[] firmware = new byte[end];
        Arrays.fill(firmware, (byte) 0x5A);
        // The full packet just before the tail is all 0xFF, and everything else is 0x5A. The
        // comparison over start to end then requires that the tail after the blank packet is still
        // written.
        Arrays.fill(firmware, tail - SimulatedDevice.PACKET_SIZE, tail, (byte) 0xFF);
        Files.writeString(home.resolve("device.txt"), "bootloader");
        Gui.waitFor("bootloader", Connector::IsAlmeMexInFirmwareMode);
        assertTrue(Connector.DeleteDevice());
        assertTrue(Connector.UpdateFirmware(firmware, SimulatedDevice.PACKET_SIZE, 1, start, SimulatedDevice.PROGRAM_LENGTH));
        assertArrayEquals(Arrays.copyOfRange(firmware, start, end), Arrays.copyOfRange(device.getProgramFlash(), start, end));
    }

    private static int[] range(int from, int to) {
        // Both ends are included: range(13, 24) gives 24 - 13 + 1 = 12 numbers.
        int[] numbers = new int[to - from + 1];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = from + i;
        }
        return numbers;
    }

    /** A device memory holding the given cycle numbers, 28 days each, the last one of 11 days. */
    private static byte[] image(int... numbers) {
        // The last given number goes in as second argument. 168 is the height the BMI PDF test
        // expects.
        DeviceImage image = new DeviceImage(3, numbers[numbers.length - 1], 168);
        // Each number fills the next slot, starting at slot 0.
        for (int slot = 0; slot < numbers.length; slot++) {
            int n = numbers[slot];
            int length = n == 30 ? 11 : 28;
            int[] temperatures = new int[length];
            int[] flags = new int[length];
            for (int day = 0; day < length; day++) {
                // The first 14 days take one value and the rest a higher one, giving a two-level
                // curve.
                temperatures[day] = day < 14 ? 3645 : 3695;
                // Only the first 4 days of each cycle carry FLAG_BLUTUNG.
                flags[day] = day < 4 ? Connector.FLAG_BLUTUNG : 0;
            }
            // Cycle n starts 28 * (n - 1) days after FIRST_START, so cycle 2 starts on day 28.
            image.cycle(slot, n, n == 5 ? Connector.CYCLE_DATA_NOT_ACTIVE : Connector.CYCLE_DATA_VALID,
                    FIRST_START.plusDays(28L * (n - 1)), temperatures, flags, new int[length]);
        }
        for (int week = 0; week < 8; week++) {
            // Eight weekly entries, from 8 weeks ago to 1 week ago, with values rising by 2 from
            // 650 to 664.
            image.bmi(week, LocalDate.now().minusWeeks(8 - week), 650 + 2 * week);
        }
        return image.bytes();
    }

    private static Path dataFile() {
        return home.resolve("almemex").resolve("data.almemex");
    }

    private static AlmeMex.LocalDataStructure readData() throws Exception {
        // Reads the object straight from the data file, so assertions see what was saved to disk,
        // not what is held in memory.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile().toFile()))) {
            return (AlmeMex.LocalDataStructure) in.readObject();
        }
    }

    private static TableView<?> table() {
        // The cycle table is the TableView with two columns whose first column is headed "Zyklus".
        return (TableView<?>) Gui.find(n -> n instanceof TableView && ((TableView<?>) n).getColumns().size() == 2
                && "Zyklus".equals(((TableView<?>) n).getColumns().get(0).getText())).get();
    }

    private static int rows() {
        // Table items may only be read on the FX thread.
        return Gui.fx(() -> table().getItems().size());
    }

    /** The text-less button of the update window in the given row (2 software, 3 firmware). */
    private static Node rowButton(int row) {
        // Matches an empty-text button inside a GridPane at the given row and column 2. get()
        // throws while none is shown, and clickNode treats that as not yet there.
        return Gui.find(n -> n instanceof Button && ((Button) n).getText().isEmpty()
                && n.getParent() instanceof GridPane && Integer.valueOf(row).equals(GridPane.getRowIndex(n))
                && Integer.valueOf(2).equals(GridPane.getColumnIndex(n))).get();
    }

    /** The visible forward or install button of the firmware wizard. */
    private static Node wizardButton() {
        // The wizard's active forward or install button is the visible, enabled, empty-text button
        // in grid row 4.
        return Gui.find(n -> n instanceof Button && ((Button) n).getText().isEmpty() && n.isVisible() && !n.isDisabled()
                && Integer.valueOf(4).equals(GridPane.getRowIndex(n))).get();
    }

    private static String pdfText(Path pdf, int pages) throws Exception {
        // The file exists before it is fully written, so its size must pass 1000 bytes before it
        // is opened.
        Gui.waitFor("pdf written", () -> pdf.toFile().length() > 1000);
        try (PDDocument document = PDDocument.load(pdf.toFile())) {
            assertEquals(pages, document.getNumberOfPages());
            return new PDFTextStripper().getText(document);
        }
    }
}
