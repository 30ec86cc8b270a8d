/*
 * Runs the whole agent end to end: it points user.home and the evlatra.server property at a temp
 * folder and a local CloudPrintServer on a free port, then starts AgentMain and drives its Swing
 * window by finding components by their text. Results are checked three ways: statuses and agents
 * recorded by the server, files under the jobs folder, and PDFs from the CUPS PDF queue read back
 * with pdftotext or OCR. The tests run in @Order sequence and share static state, so each one
 * depends on the earlier ones: textJobId comes from test 4 and jobs is reassigned in test 7. The
 * UI and the agent work asynchronously, so every check polls through waitFor.
 */
package com.evlatra.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evlatra.agent.config.AgentConfig;
import com.evlatra.agent.print.PrinterManager;
import com.evlatra.agent.transport.AgentController;
import com.evlatra.agent.ui.ToggleSwitch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.cloudprint.CloudPrintServer;

/** Each job of the agent, run from AgentMain against the cloud stand-in and the CUPS PDF printer. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AgentJobsTest {
    /**
     * PDF_OUT is built from the HOME environment variable, which the later change to the user.home
     * property does not affect. It therefore still names the real folder the CUPS PDF printer
     * writes to.
     */
    static final String QUEUE = System.getenv().getOrDefault("AGENT_TEST_QUEUE", "PDF");
    static final Path PDF_OUT = Path.of(System.getenv().getOrDefault("AGENT_TEST_PDF_OUT", System.getenv("HOME") + "/PDF"));

    /**
     * These fields are shared by all the ordered tests: jobs changes in test 7, and textJobId is
     * set in test 4 and read in test 5.
     */
    static Path home;
    static Path work;
    static Path jobs;
    static CloudPrintServer stub;
    static Frame frame;
    static String textJobId;

    @BeforeAll
    static void start() throws Exception {
        work = Files.createTempDirectory("agent-test");
        home = Files.createDirectories(work.resolve("home"));
        // This must happen before any AgentConfig or AgentMain runs, so that the agent's files,
        // such as the updates folder checked in test 8, land under the temp folder.
        System.setProperty("user.home", home.toString());
        jobs = work.resolve("jobs");
        Files.createDirectories(work.resolve("downloads"));
        // Port 0 lets the server pick a free port, which is read back through port() once it has
        // started.
        stub = new CloudPrintServer(0, work.resolve("downloads"), "");
        stub.start();
        System.setProperty("evlatra.server", "http://127.0.0.1:" + stub.port());
        // Test 2 expects the agent to clean this folder, so its path is saved in the config under
        // the redirected home first.
        new AgentConfig().setJobsDirectory(jobs); // before the window exists
        // housekeeping input: a job folder untouched for 40 days and a fresh one
        Files.createDirectories(jobs.resolve("old-job"));
        Files.writeString(jobs.resolve("old-job/a.txt"), "old");
        // The folder's time is set after a.txt is written inside it, because writing the file
        // updates the folder's own modification time. 40 days is past the 30-day cutoff checked in
        // test 2.
        Files.setLastModifiedTime(jobs.resolve("old-job"), FileTime.from(Instant.now().minus(40, ChronoUnit.DAYS)));
        // A fresh folder that must survive the cleanup.
        Files.createDirectories(jobs.resolve("new-job"));

        AgentMain.main(new String[0]);
        // The first showing Frame is taken as the main window; config() reads its settings field.
        frame = waitFor("main window", () -> Stream.of(Frame.getFrames()).filter(Window::isShowing).findFirst().orElse(null));
        // Waits until the newest agent the server knows of is connected and has reported at least
        // one printer.
        waitFor("agent connected", () -> agent() != null && agent().connected() && !agent().printers.isEmpty());
    }

    @AfterAll
    static void stop() throws Exception {
        // Windows are disposed on the EDT before the server stops and the temp tree is removed.
        SwingUtilities.invokeAndWait(() -> Stream.of(Window.getWindows()).forEach(Window::dispose));
        stub.stop();
        deleteTree(work);
    }

    @Test
    @Order(1)
    void startRegistersConnectsAndReportsPrinters() throws Exception {
        CloudPrintServer.Agent agent = agent();
        assertEquals(agent.agentId, config().agentId());
        // Each reported printer is a map whose "name" entry is compared with the queue.
        assertTrue(agent.printers.stream().anyMatch(p -> QUEUE.equals(p.get("name"))), "HELLO lists " + QUEUE);
        waitFor("heartbeat", () -> agent().heartbeats > 0);
        waitFor("connected label", () -> label(t -> t.equals("已连接")) != null);
    }

    @Test
    @Order(2)
    void startRemovesJobFoldersOlderThan30Days() {
        assertFalse(Files.exists(jobs.resolve("old-job")));
        assertTrue(Files.isDirectory(jobs.resolve("new-job")));
    }

    @Test
    @Order(3)
    void printersPageSavesOptionsAndPrintsTestPage() throws Exception {
        nav("我的设备");
        JTable printers = table("打印机");
        // Selects the table row whose first column equals the queue, returning -1 if there is
        // none.
        int row = onEdt(() -> {
            for (int i = 0; i < printers.getRowCount(); i++) {
                if (QUEUE.equals(printers.getValueAt(i, 0))) {
                    printers.setRowSelectionInterval(i, i);
                    return i;
                }
            }
            return -1;
        });
        assertTrue(row >= 0, "printer table lists " + QUEUE);
        // The first JSpinner in any window is taken as the copies field.
        JSpinner copies = find(JSpinner.class, s -> true);
        onEdt(() -> { copies.setValue(2); return null; });
        click(button("保存默认设置"));
        // Saved options are keyed by PrinterManager.externalKey of the queue name, so the same key
        // is used to read them back.
        String key = new PrinterManager().externalKey(QUEUE);
        waitFor("options saved", () -> config().optionsFor(key).copies() == 2);
        // Saving 1 afterwards shows that a second save overwrites the first, and it leaves the
        // stored copies at 1 for the jobs that follow.
        onEdt(() -> { copies.setValue(1); return null; });
        click(button("保存默认设置"));
        waitFor("options saved", () -> config().optionsFor(key).copies() == 1);

        // This is a snapshot of existing file names, so printed() picks only a PDF that appears
        // afterwards.
        Set<String> before = pdfs();
        click(button("打印测试页"));
        assertTrue(printed(before, "-Test").contains("Test page / " + QUEUE), "test page printed");
    }

    @Test
    @Order(4)
    void pushedPdfAndDownloadedTextArePrinted() throws Exception {
        Path pdf = work.resolve("hello.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.beginText();
                // The font is loaded from a fixed system path, so the DejaVu fonts must be
                // installed.
                content.setFont(PDType0Font.load(doc, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")), 24);
                content.newLineAtOffset(72, 700);
                content.showText("Hello from the cloud");
                content.endText();
            }
            doc.save(pdf.toFile());
        }
        Set<String> before = pdfs();
        // Here the file is pushed with the job (true); the null job id lets the server choose one.
        String pushed = stub.pushJob(agent(), pdf, QUEUE, true, null);
        waitFor("pushed job done", () -> stub.job(pushed).statuses().stream().anyMatch(s -> s.startsWith("SUCCEEDED")));
        // The first status the agent reports for a pushed job must be DOWNLOADING.
        assertTrue(stub.job(pushed).statuses().get(0).startsWith("DOWNLOADING"));
        // The job's file is kept in a folder named after the job id, under its original file name.
        assertTrue(Files.isRegularFile(jobs.resolve(pushed).resolve("hello.pdf")));
        assertTrue(printed(before, pushed).contains("Hello from the cloud"), "printed PDF shows the text");

        Path text = work.resolve("note.txt");
        Files.writeString(text, "plain text job\nsecond line\n");
        before = pdfs();
        String downloaded = stub.pushJob(agent(), text, QUEUE, false, null);
        // Test 5 reprints this job and finds its output by this id.
        textJobId = downloaded;
        waitFor("downloaded job done", () -> stub.job(downloaded).statuses().stream().anyMatch(s -> s.startsWith("SUCCEEDED")));
        assertTrue(printed(before, downloaded).contains("plain text job"));

        // the same job sent again is answered from its stored result, not printed again
        int statuses = stub.job(downloaded).statuses().size();
        // Passing the existing id sends the same job again; exactly one more status must arrive,
        // and it must be SUCCEEDED.
        stub.pushJob(agent(), text, QUEUE, false, downloaded);
        waitFor("duplicate answered", () -> stub.job(downloaded).statuses().size() == statuses + 1);
        assertTrue(stub.job(downloaded).statuses().get(statuses).startsWith("SUCCEEDED"));
        // The folder still holds one file, so the repeat did not fetch the file again.
        assertEquals(1, Files.list(jobs.resolve(downloaded)).count());
    }

    @Test
    @Order(5)
    void historyReprintsDeletesAndClears() throws Exception {
        nav("打印历史");
        JTable history = table("时间");
        waitFor("history rows", () -> history.getRowCount() >= 2);
        // Column 1 holds the file name; the text job, recorded last in test 4, is expected in the
        // top row.
        String top = onEdt(() -> (String) history.getValueAt(0, 1));
        assertEquals("note.txt", top);

        Set<String> before = pdfs();
        popup(history, 0, "重打印");
        assertTrue(printed(before, textJobId).contains("plain text job"), "reprinted");

        // The row count before the delete, compared with the count after it.
        int rows = onEdt(history::getRowCount);
        popup(history, 0, "删除");
        confirm();
        waitFor("row deleted", () -> history.getRowCount() == rows - 1);
        // No remaining job folder may hold note.txt; a folder that cannot be listed counts as not
        // holding it.
        assertFalse(Files.list(jobs).anyMatch(p -> {
            try (Stream<Path> files = Files.list(p)) {
                return files.anyMatch(f -> f.getFileName().toString().equals("note.txt"));
            } catch (Exception e) {
                return false;
            }
        }), "job folder of the deleted entry removed");

        // After the history is cleared, the jobs folder must contain no subfolders.
        click(button("清除历史"));
        confirm();
        waitFor("history cleared", () -> history.getRowCount() == 0);
        try (Stream<Path> left = Files.list(jobs)) {
            assertEquals(0, left.filter(Files::isDirectory).count());
        }
    }

    @Test
    @Order(6)
    void bindCodeBindingsAndRemoval() throws Exception {
        nav("绑定管理");
        // The bind code is the label whose whole text is eight digits.
        JLabel code = waitFor("bind code", () -> label(t -> t.matches("\\d{8}")));
        String bindCode = onEdt(code::getText);
        // The server binds a user by that code, and the bound users table must then show that
        // nickname in its only row.
        stub.bind(bindCode, "Ann");
        JTable bound = table("昵称");
        waitFor("bound user listed", () -> bound.getRowCount() == 1 && "Ann".equals(bound.getValueAt(0, 0)));
        onEdt(() -> { bound.setRowSelectionInterval(0, 0); return null; });
        click(button("删除所选绑定"));
        confirm();
        // Both the table and the server's binding list must be empty.
        waitFor("binding removed", () -> bound.getRowCount() == 0 && agent().bindings.isEmpty());
    }

    @Test
    @Order(7)
    void settingsSwitchesAndJobsFolderMove() throws Exception {
        nav("设置");
        // The switches are used by position: 0 is autostart, 1 keeps the machine awake and 2 is
        // auto update, as the checks after each toggle show.
        List<ToggleSwitch> switches = findAll(ToggleSwitch.class);
        String xdg = System.getenv("XDG_CONFIG_HOME");
        // The autostart entry goes under XDG_CONFIG_HOME, or under .config in the redirected home
        // when that is unset or blank.
        Path entry = (xdg == null || xdg.isBlank() ? home.resolve(".config") : Path.of(xdg))
                .resolve("autostart/cloud-print-agent.desktop");
        // Autostart is expected to be on before any toggle.
        waitFor("autostart entry", () -> Files.isRegularFile(entry));
        toggle(switches.get(0));
        waitFor("autostart removed", () -> !Files.exists(entry) && !config().autostartEnabled());
        toggle(switches.get(0));
        waitFor("autostart back", () -> Files.isRegularFile(entry));
        // The entry starts from any folder: java and the jar or class path are absolute.
        List<String> exec = Pattern.compile("\"([^\"]*)\"").matcher(Files.readString(entry).split("Exec=")[1].split("\n")[0])
                .results().map(m -> m.group(1)).collect(Collectors.toList());
        // exec holds each double-quoted argument of the first Exec= line. Exec="/usr/bin/java"
        // "-jar" "/opt/a.jar" gives [/usr/bin/java, -jar, /opt/a.jar], so element 0 must be an
        // absolute, executable java.
        assertTrue(Path.of(exec.get(0)).isAbsolute() && Files.isExecutable(Path.of(exec.get(0))), "java " + exec);
        // indexOf gives -1 for options that are absent, so this is the position after whichever
        // one appears. For [java, -cp, a:b, Main] it is max(-1, 1, -1) + 1 = 2, and "a:b" is split
        // on the path separator. If none appears the result is 0 and the check fails.
        int paths = Math.max(exec.indexOf("-jar"), Math.max(exec.indexOf("-cp"), exec.indexOf("-classpath"))) + 1;
        assertTrue(paths > 0 && Stream.of(exec.get(paths).split(File.pathSeparator)).allMatch(p -> Path.of(p).isAbsolute()), "paths " + exec);
        // The flags must become false after one toggle, so both were on before.
        toggle(switches.get(1));
        waitFor("keep awake saved", () -> !config().keepAwakeEnabled());
        toggle(switches.get(2));
        waitFor("auto update saved", () -> !config().autoUpdateEnabled());

        // An existing job folder gives the move something to carry over.
        Files.createDirectories(jobs.resolve("kept-job"));
        Files.writeString(jobs.resolve("kept-job/x.txt"), "x");
        Path moved = work.resolve("moved-jobs");
        click(button("更改"));
        // The chooser opened by the change button is found once it is showing. The file is chosen
        // and approved on the EDT.
        JFileChooser chooser = waitFor("chooser", () -> find(JFileChooser.class, c -> c.isShowing()));
        onEdt(() -> {
            chooser.setSelectedFile(moved.toFile());
            chooser.approveSelection();
            return null;
        });
        waitFor("files moved", () -> Files.isRegularFile(moved.resolve("kept-job/x.txt")));
        assertEquals(moved, config().jobsDirectory());
        assertNotNull(label(t -> t.equals(moved.toString())));
        // The version label must contain " v" followed by dev or a digit.
        assertNotNull(label(t -> t.matches(".* v(dev|\\d).*")), "version shown");
        // Later tests use the moved folder.
        jobs = moved;
    }

    @Test
    @Order(8)
    void updateCheckDownloadsNewerReleaseAndDeviceInfoIsReported() throws Exception {
        // An installer named for a higher version is placed in the server's download folder, so
        // the update check finds a newer release. It must end up in the agent's updates folder
        // under the home.
        Files.writeString(work.resolve("downloads/agent-setup-9.9.9.exe"), "installer bytes");
        nav("设置");
        click(button("检查更新"));
        waitFor("update downloaded", () -> label(t -> t.contains("v9.9.9")) != null
                && Files.isRegularFile(home.resolve(".cloud-print-agent/updates/agent-setup-9.9.9.exe")));
        // the Windows installer step cannot run here and is reported, not fatal
        waitFor("install attempt reported", () -> label(t -> t.startsWith("自动安装失败")) != null);

        // A second controller shares the window's config and ignores status messages. It reports
        // device info and reads it back from the server.
        AgentController controller = new AgentController(config(), new PrinterManager(), s -> { });
        controller.reportDeviceInfoSafely();
        AgentController.DeviceInfoView view = controller.fetchDeviceInfo();
        assertEquals(agent().agentId, view.agentId());
        assertEquals(System.getProperty("os.name"), view.osName());
    }

    @Test
    @Order(9)
    void jobsThatCannotBePrintedAreReportedFailed() throws Exception {
        Path unsafe = work.resolve("data.bin");
        Files.writeString(unsafe, "binary");
        // cancelled on the server while its file is pushed: the part received is dropped
        String cancelled = stub.pushJob(agent(), unsafe, QUEUE, true, null, 3);
        // The .bin job must fail, with a message that names the extension.
        String unknownType = stub.pushJob(agent(), unsafe, QUEUE, false, null);
        waitFor("unsupported type failed", () -> stub.job(unknownType).statuses().stream()
                .anyMatch(s -> s.startsWith("FAILED") && s.contains("bin")));
        // The cancelled job's folder exists but is empty, and the server recorded no status for
        // it.
        try (Stream<Path> files = Files.list(jobs.resolve(cancelled))) {
            assertEquals(List.of(), files.toList());
        }
        assertEquals(List.of(), stub.job(cancelled).statuses());
        // A job id of "../outside" points outside the jobs folder. The job must fail, and no
        // sibling folder may appear.
        String escaping = stub.pushJob(agent(), unsafe, QUEUE, false, "../outside");
        waitFor("unsafe job id failed", () -> stub.job(escaping).statuses().stream().anyMatch(s -> s.startsWith("FAILED")));
        assertFalse(Files.exists(jobs.resolveSibling("outside")));
    }

    @Test
    @Order(10)
    void revokedTokenLeadsToReRegistrationAndReconnect() throws Exception {
        String oldToken = config().agentToken();
        // After the tokens are revoked, the agent has 60 s to register again with a new token and
        // 30 s to reconnect with it.
        stub.revokeTokens();
        waitFor("new token", () -> !oldToken.equals(config().agentToken()) && config().registered(), 60);
        waitFor("reconnected", () -> agent().connected() && config().agentToken().equals(agent().token), 30);
    }

    @Test
    @Order(11)
    void jobsFolderMovesToAnotherFileStore() throws Exception {
        Files.createDirectories(jobs.resolve("far-job"));
        Files.writeString(jobs.resolve("far-job/y.txt"), "y");
        // /dev/shm is a memory-backed Linux filesystem, usually a different file store from the
        // temp folder, so the move has to copy the files and then remove the originals.
        Path other = Files.createTempDirectory(Path.of("/dev/shm"), "agent-jobs");
        try {
            nav("设置");
            click(button("更改"));
            JFileChooser chooser = waitFor("chooser", () -> find(JFileChooser.class, c -> c.isShowing()));
            onEdt(() -> {
                chooser.setSelectedFile(other.toFile());
                chooser.approveSelection();
                return null;
            });
            waitFor("folder moved", () -> Files.isRegularFile(other.resolve("far-job/y.txt")) && !Files.exists(jobs.resolve("far-job")));
        } finally {
            // The target is removed even if the wait fails.
            deleteTree(other);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The window's own settings object (a second AgentConfig would rewrite the file while the window writes it). */
    static AgentConfig config() throws Exception {
        // Reflection reads the frame class's private config field by name.
        java.lang.reflect.Field field = frame.getClass().getDeclaredField("config");
        field.setAccessible(true);
        return (AgentConfig) field.get(frame);
    }

    static CloudPrintServer.Agent agent() {
        List<CloudPrintServer.Agent> agents = stub.agents();
        // The last agent in the list is the newest registration, which is the one that counts
        // after test 10.
        return agents.isEmpty() ? null : agents.get(agents.size() - 1);
    }

    static Set<String> pdfs() throws Exception {
        // Without the output folder, every PDF found later counts as new.
        if (!Files.isDirectory(PDF_OUT)) {
            return Set.of();
        }
        try (Stream<Path> files = Files.list(PDF_OUT)) {
            return files.map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    /** Waits for a new PDF from the CUPS PDF printer whose name holds the job's title part; returns its text. */
    static String printed(Set<String> before, String title) throws Exception {
        // The new file is recognised by its name containing the title, such as the job id.
        Path file = waitFor(title + " in " + PDF_OUT, () -> pdfs().stream()
                .filter(n -> n.contains(title) && !before.contains(n)).findFirst().map(PDF_OUT::resolve).orElse(null));
        // The file counts as complete once its size is non-zero and unchanged over 300 ms, because
        // the printer may still be writing it.
        waitFor("complete " + file, () -> {
            long size = Files.size(file);
            Thread.sleep(300);
            return size > 0 && size == Files.size(file);
        });
        // The file is copied to one fixed path, replacing the previous copy, before it is read.
        Path copy = work.resolve("printed.pdf");
        Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
        String text = run("pdftotext", copy.toString(), "-");
        if (text.isBlank()) {
            // PDF pages reach the printer as drawn shapes, so their text is read back by OCR
            run("pdftoppm", "-r", "150", "-png", "-singlefile", copy.toString(), work.resolve("printed").toString());
            text = run("tesseract", work.resolve("printed.png").toString(), "stdout");
        }
        return text;
    }

    static String run(String... command) throws Exception {
        // stderr is discarded. stdout is read fully before waitFor so a full pipe cannot stall the
        // process; the exit code is not checked.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    static <T> T waitFor(String what, Callable<T> condition) throws Exception {
        return waitFor(what, condition, 30);
    }

    static <T> T waitFor(String what, Callable<T> condition, int seconds) throws Exception {
        // A value counts as met when it is non-null and not Boolean.FALSE, so a condition can
        // return either a boolean or a found object. The condition is retried every 200 ms until
        // the deadline, and an exception from it ends the wait at once.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The action runs on the EDT, and any exception it throws is rethrown on the calling thread.
     */
    static <T> T onEdt(Callable<T> action) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(action.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    static <T extends Component> List<T> findAll(Class<T> type) throws Exception {
        return onEdt(() -> {
            List<T> found = new ArrayList<>();
            // All windows are searched, hidden ones too, depth first.
            for (Window window : Window.getWindows()) {
                collect(window, type, found);
            }
            return found;
        });
    }

    /**
     * The component itself is checked first, then each child in order.
     */
    private static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                collect(child, type, found);
            }
        }
    }

    static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
        return findAll(type).stream().filter(test).findFirst().orElse(null);
    }

    static JLabel label(Predicate<String> text) throws Exception {
        return find(JLabel.class, l -> l.getText() != null && text.test(l.getText()));
    }

    static AbstractButton button(String text) throws Exception {
        return waitFor(text, () -> find(AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()));
    }

    /**
     * This does not wait; it returns null until such a table exists.
     */
    static JTable table(String firstColumn) throws Exception {
        return find(JTable.class, t -> firstColumn.equals(t.getColumnName(0)));
    }

    static void nav(String text) throws Exception {
        click(button(text));
    }

    static void click(AbstractButton button) throws Exception {
        // invokeLater keeps the test thread free when the click opens a modal dialog, which
        // confirm() then answers.
        waitFor("enabled " + button.getText(), button::isEnabled);
        SwingUtilities.invokeLater(button::doClick);
    }

    static void toggle(ToggleSwitch toggle) {
        // A synthetic left click at (5, 5) reaches the switch's mouseClicked listener, which flips
        // it if it is enabled.
        SwingUtilities.invokeLater(() -> toggle.dispatchEvent(new MouseEvent(toggle, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
    }

    /** Right-clicks a table row and picks an item of the menu that opens. */
    static void popup(JTable table, int row, String item) throws Exception {
        onEdt(() -> {
            // A right-button press marked as popup trigger, 2 px inside the row's first cell,
            // opens the table's menu.
            java.awt.Rectangle cell = table.getCellRect(row, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    MouseEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        click(waitFor(item, () -> find(JMenuItem.class, m -> item.equals(m.getText()) && m.isShowing())));
    }

    /** Answers OK in the confirm dialog that is open. */
    static void confirm() throws Exception {
        JOptionPane pane = waitFor("confirm dialog", () -> find(JOptionPane.class, Component::isShowing));
        onEdt(() -> {
            // Setting the value closes the dialog as if OK had been pressed.
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    static void deleteTree(Path root) throws Exception {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(root)) {
            // Reverse order deletes the children before their folders.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(p);
            }
        }
    }
}
