/*
 * The jobs of the client, from its main window (PostUploaderMain, as its main starts it) against the
 * web and FTPS stand-ins and the simplify_post database (PostgreSQL, seeded by 002_com's SQL): one
 * test a job, then the rules that the sending rests on.
 */
package com.evsazo.client;

import static com.evsazo.client.ClientHosts.answer;
import static com.evsazo.client.ClientHosts.await;
import static com.evsazo.client.ClientHosts.click;
import static com.evsazo.client.ClientHosts.find;
import static com.evsazo.client.ClientHosts.letter;
import static com.evsazo.client.ClientHosts.pdf;
import static com.evsazo.client.ClientHosts.type;
import static com.evsazo.client.ClientHosts.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsazo.client.engines.FileSenderEngine;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.AddressBlockChecker;
import com.evsazo.client.util.PagesNumberChecker;
import com.evsazo.client.util.SystemInfo;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.maileva.LocalHosts;
import com.evsazo.maileva.RelaunchJobs;
import com.selroto.sql.http.ConnectionHttp;
import com.selroto.utilx.http.HttpProxyParameters;
import com.selroto.utilx.http.caller.api.ServerCaller;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.security.KeyStore;
import java.security.Signature;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Methods run sorted by name, so job1 to job8 run in that order and share one logged-in window,
 * its depot folder and its preferences. addressBlockAndPagesRules and
 * cpsCardSignsLettersOrReportsNoCard sort before them, and sendRulesMissingLetterAndC6SenderWindow
 * sorts after them.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientJobsTest {

    /**
     * Static, so every test of the class writes its PDFs, depot and key store under this one
     * directory.
     */
    @TempDir
    static File tmp;
    /**
     * The folder the client watches for letters. It is set as a preference in start, tests drop
     * PDFs into it, and job2 waits for it to be empty.
     */
    static File depot;
    /**
     * Built on the event thread in start, used by every test as the parent of its dialogs, and
     * disposed in stop.
     */
    static PostUploaderMain main;

    @BeforeAll
    static void start() throws Exception {
        // The hosts start before the window exists, so the update check and the login below reach
        // them.
        ClientHosts.start();
        // Clears what an earlier run kept in the user preference node, such as a stored password
        // or a mode, so the depot folder set next is the only setting present.
        Preferences.userNodeForPackage(UserPreferencesManager.class).clear();
        depot = new File(tmp, "depot");
        UserPreferencesManager.setDepotDir(depot.toString());
        // invokeAndWait, not invokeLater, so main is assigned before the next lines use it as a
        // parent.
        SwingUtilities.invokeAndWait(() -> main = new PostUploaderMain(null));
        // The update check before login (the tray start's) offers the newer installer.
        SwingUtilities.invokeLater(() -> new PostDownloadInstaller(main, false));
        // invokeLater above lets the update prompt block the event thread while this thread
        // answers it. No refuses the installer, so the login form stays in front.
        answer("v9.9.9", JOptionPane.NO_OPTION);
        login();
    }

    @AfterAll
    static void stop() throws Exception {
        // Disconnecting ends the watchers.
        SwingUtilities.invokeLater(main::disconnect);
        // Disconnecting shows a confirmation that blocks the event thread, which is why disconnect
        // was queued with invokeLater; it is answered here before the window is disposed.
        answer("désactivée", JOptionPane.OK_OPTION);
        SwingUtilities.invokeAndWait(main::dispose);
        ClientHosts.stop();
        // Cleared again, so the password and options stored by the tests stay out of the user's
        // preference node after the run.
        Preferences.userNodeForPackage(UserPreferencesManager.class).clear();
    }

    /** Logs in from the main window, the password kept. */
    static void login() throws Exception {
        // Makes the call a no-op once connected, so the form is never typed into twice.
        if (PostUploaderMain.isConnected()) return;
        // JPasswordField extends JTextField, so without the filter the password field could be
        // picked as the login field.
        type(find(main, JTextField.class, f -> !(f instanceof JPasswordField)), "demo_user");
        // Ticks the check box that keeps the password; job1 then reads the stored password back.
        SwingUtilities.invokeAndWait(() -> find(main, javax.swing.JCheckBox.class, c -> true).setSelected(true));
        type(find(main, JPasswordField.class, f -> true), "demo_password");
        click(main, "Connexion");
        // Blocks until the client reports itself connected, then waits for the connected display,
        // so no test starts before login has finished.
        await("connected", PostUploaderMain::isConnected);
        window(PostConnectedDisplay.class, w -> true);
    }

    /** Waits until the postal provider's stand-in has taken in the job. */
    static void awaitPosted(int jobId, long since) throws Exception {
        // One report per job, e.g. job 17 is read from retour_1234/simplify_post_17_1.txt.
        File report = new File(LocalHosts.POSTAL_HOME, "retour_1234/simplify_post_" + jobId + "_1.txt");
        // the stand-in creates the report before it writes it: wait until its contents are there
        await("job " + jobId + " taken in by the provider", () -> report.exists() && report.lastModified() >= since - 2000
                && new String(Files.readAllBytes(report.toPath())).contains("TYPE_SUIVI="));
        // Checked after the wait, so a report with another TYPE_SUIVI fails the test at once
        // instead of running the wait to its timeout.
        assertTrue(new String(Files.readAllBytes(report.toPath())).contains("TYPE_SUIVI=AC"));
    }

    /** The newest job of this letter, 0 when none. */
    static int jobOf(String fileName) throws Exception {
        // An aggregate always yields exactly one row, so rs.next() needs no check, and COALESCE
        // turns no match into 0. With the pattern "%" the query returns the highest job id of any
        // file.
        try (Connection c = LocalHosts.connection();
             PreparedStatement p = c.prepareStatement("SELECT COALESCE(MAX(id_job), 0) FROM job WHERE file_name LIKE ?")) {
            p.setString(1, fileName);
            ResultSet rs = p.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Clicks Send in the send window and waits until its letters reached the provider. */
    static void sendAndCheck(String... fileNames) throws Exception {
        // Expects as many listed rows as names and keeps every address file.
        sendAndCheck(fileNames.length, null, fileNames);
    }

    /**
     * Waits for the send window to list its letters with their address blocks OK, drops the
     * address file of one of them (unaddressed, when not null), sends, and waits until the letters
     * named reached the provider.
     */
    static void sendAndCheck(int listed, String unaddressed, String... fileNames) throws Exception {
        DialogSendPublipostageFiles send = window(DialogSendPublipostageFiles.class, d -> true);
        // Rows appear one by one, so both checks are needed. A partly filled table whose rows are
        // all OK fails on the count, and a full table with one row still in error fails on the
        // status.
        await("letters listed with their address blocks OK", () -> {
            JTable table = find(send, JTable.class, t -> true);
            for (int row = 0; row < table.getRowCount(); row++) {
                if (!"OK".equals(table.getValueAt(row, 2))) return false;
            }
            return table.getRowCount() == listed;
        });
        // The address file is the letter's name plus .txt in the depot, e.g. batch_c.pdf.txt.
        // assertTrue also proves that the file existed.
        if (unaddressed != null) {
            assertTrue(new File(depot, unaddressed + ".txt").delete());
        }
        // Every letter's newest job must be above this id, so jobs left by earlier sends of a file
        // with the same name do not count.
        int before = jobOf("%");
        // Taken before the click, so awaitPosted accepts only reports written for this send.
        long since = System.currentTimeMillis();
        click(send, "Envoyer");
        for (String fileName : fileNames) {
            // Letters are awaited one after another, and each one's job must also reach the
            // provider before the next is checked.
            await(fileName + " sent", () -> jobOf(fileName) > before);
            awaitPosted(jobOf(fileName), since);
        }
        // The send window closes once its letters are sent, so the next test does not find it
        // still open.
        await("send window closed", () -> !send.isShowing());
    }

    @Test
    void job1_loginKeepsPasswordAndStartsWatchers() throws Exception {
        // The password is stored because login ticked the keep-password box.
        assertTrue(PostUploaderMain.isConnected());
        assertEquals("demo_password", UserPreferencesManager.getPassword("demo_user"));
        // The two watchers are found by type among all live threads of the JVM.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof PostUploaderTask && t.isAlive()));
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof PostUploaderTaskUniquePdf && t.isAlive()));
        // A wrong password is answered with this code and does not raise an exception.
        assertEquals("INVALID_LOGIN_OR_PASSWORD", new ServerCaller().httpsLogin(ClientParms.getUrlHost(), "/do/ServerClientLogin",
                "demo_user", "wrong", new HttpProxyParameters()));
        // Enter released while connected logs in no second time: the watchers run once.
        javax.swing.JRadioButton normal = find(main, javax.swing.JRadioButton.class, b -> "Mode Normal".equals(b.getText()));
        // Dispatched on the event thread, as the window's own listeners expect.
        SwingUtilities.invokeLater(() -> normal.dispatchEvent(new java.awt.event.KeyEvent(normal, java.awt.event.KeyEvent.KEY_RELEASED,
                System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n')));
        // Gives a second login, if the key release started one, time to start its watcher before
        // the threads are counted.
        Thread.sleep(2000);
        // Exactly one live PostUploaderTask means Enter started no second watcher.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PostUploaderTask && t.isAlive()).count());
    }

    @Test
    void job2_sendBatchOfLetters() throws Exception {
        File a = pdf(new File(tmp, "batch_a.pdf"), letter("M. Paul Martin", "69002 LYON"));
        File b = pdf(new File(tmp, "batch_b.pdf"), letter("Mme Anne Petit", "75011 PARIS"));
        File c = pdf(new File(tmp, "batch_c.pdf"), letter("M. Yves Brun", "35000 RENNES"));
        // The fourth letter's address lines end with a bare town and no postcode.
        File d = pdf(new File(tmp, "batch_d.pdf"), new String[] { "Mme Zoe Bleu", "8 rue Haute", "DIJON", "", "Bonjour" });
        // invokeLater, so the first step can stay open while this thread drives it.
        SwingUtilities.invokeLater(() -> new DialogSendGroupedFilesStep1(main, Arrays.asList(a, b, c, d)));
        DialogSendGroupedFilesStep1 step1 = window(DialogSendGroupedFilesStep1.class, w -> true);
        assertEquals(4, find(step1, JTable.class, t -> true).getRowCount());
        click(step1, "Suivant");
        // The fourth letter has no postcode: a click on its status opens its address block, corrected here.
        DialogSendPublipostageFiles send = window(DialogSendPublipostageFiles.class, w -> true);
        // A one-element array, because the wait's lambda cannot assign a local variable.
        int[] row = { -1 };
        await("batch_d.pdf in error", () -> {
            JTable table = find(send, JTable.class, t -> true);
            // The row count condition keeps the search off a table that is still filling, so the
            // row found is final.
            for (int r = 0; r < table.getRowCount() && table.getRowCount() == 4; r++) {
                // Column 0 holds the file path and column 2 the address status, which names the
                // missing postcode.
                if (String.valueOf(table.getValueAt(r, 0)).endsWith("batch_d.pdf") && String.valueOf(table.getValueAt(r, 2)).contains("Code Postal")) {
                    row[0] = r;
                }
            }
            return row[0] >= 0;
        });
        Thread.sleep(500);
        JTable table = find(send, JTable.class, t -> true);
        // The click lands 5 pixels inside the status cell of the row found, the cell that opens
        // the address editor.
        java.awt.Rectangle cell = table.getCellRect(row[0], 2, true);
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false)));
        DialogTextUpdater updater = window(DialogTextUpdater.class, w -> true);
        // Replaces the block with one whose last line carries a postcode.
        type(find(updater, javax.swing.JTextArea.class, t -> true), "Mme Zoe Bleu\n8 rue Haute\n21000 DIJON\n");
        click(updater, "Valider");
        // The third letter loses its address file before the send: it is reported, not posted.
        sendAndCheck(4, "batch_c.pdf", "batch_a.pdf", "batch_b.pdf", "batch_d.pdf");
        PostSendStatusDisplayer status = window(PostSendStatusDisplayer.class, w -> true);
        JTable notSent = find(status, JTable.class, t -> true);
        // The status window lists only the letter that was not sent.
        assertEquals(1, notSent.getRowCount());
        assertEquals("batch_c.pdf", notSent.getValueAt(0, 0));
        // 0 from jobOf means no job row was ever written for it.
        assertEquals(0, jobOf("batch_c.pdf"));
        try (Connection connection = LocalHosts.connection(); PreparedStatement p = connection.prepareStatement(
                "SELECT address FROM address JOIN job USING (id_address) WHERE id_job = ?")) {
            p.setInt(1, jobOf("batch_d.pdf"));
            ResultSet rs = p.executeQuery();
            assertTrue(rs.next());
            // The typed block ends with a newline, while the stored address does not.
            assertEquals("Mme Zoe Bleu\n8 rue Haute\n21000 DIJON", rs.getString(1));
        }
        SwingUtilities.invokeAndWait(status::dispose);
        // Waits until nothing is left in the depot, so the next job starts from an empty folder.
        await("depot emptied", () -> depot.list().length == 0);
    }

    @Test
    void job3_mailMergeSplitsEveryTwoPages() throws Exception {
        // Four pages, each letter followed by its second page.
        File merge = pdf(new File(tmp, "merge.pdf"), letter("M. Jean Durand", "13001 MARSEILLE"), new String[] { "page 2" },
                letter("Mme Lucie Roux", "33000 BORDEAUX"), new String[] { "page 2" });
        SwingUtilities.invokeLater(() -> new DialogPublipostage(main));
        DialogPublipostage dialog = window(DialogPublipostage.class, d -> true);
        type(find(dialog, JTextField.class, f -> true), merge.toString());
        // Two pages per letter, so the four pages give merge_0001.pdf and merge_0002.pdf.
        SwingUtilities.invokeAndWait(() -> find(dialog, JSpinner.class, s -> true).setValue(2));
        click(dialog, "Suivant");
        sendAndCheck("merge_0001.pdf", "merge_0002.pdf");

        // From an external program: the PDF it puts in the depot folder is split the same way.
        UserPreferencesManager.setExternPublipostage(true);
        UserPreferencesManager.setPagesPerFile(2);
        Files.copy(merge.toPath(), new File(depot, "extern.pdf").toPath());
        sendAndCheck("extern_0001.pdf", "extern_0002.pdf");
        // Turned off again, so later PDFs in the depot are sent whole.
        UserPreferencesManager.setExternPublipostage(false);
    }

    @Test
    void job4_uniquePdfIsSplitAtSeparatorPages() throws Exception {
        File unique = new File(tmp, "unique");
        // The save subfolder is where the source PDF is found after the cancel below.
        new File(unique, "save").mkdirs();
        UserPreferencesManager.setPreference("MAILS_IN_UNIQUE_PDF_NO_BEEP", true);
        // The text of a separator page; the letters are cut where it appears.
        String[] separator = { "[65d852fc5e03cfc1190ecee8f5407d0d11979c87]" };
        File source = new File(tmp, "courriers.pdf");
        // Pages: letter, separator, letter, three more pages. The cut leaves two letters, the
        // second of them four pages long.
        pdf(source, letter("M. Marc Blanc", "59000 LILLE"), separator, letter("Mme Eva Noir", "67000 STRASBOURG"), new String[] { "suite 1" }, new String[] { "suite 2" }, new String[] { "suite 3" });
        // The file is in place before the folder is set as a preference, so it is already complete
        // when the folder starts being watched.
        Files.copy(source.toPath(), new File(unique, "courriers.pdf").toPath());
        UserPreferencesManager.setPreference("MAILS_IN_UNIQUE_PDF_DEPOT_DIR", unique.toString());
        // The test never opens this window; it appears once the watched folder yields its letters.
        DialogSendGroupedFilesStep1 step1 = window(DialogSendGroupedFilesStep1.class, d -> true);
        JTable table = find(step1, JTable.class, t -> true);
        assertEquals(2, table.getRowCount());
        // Pieces of the unique PDF get a five-digit index, unlike the four digits of the mail
        // merge.
        assertTrue(((String) table.getValueAt(1, 0)).endsWith("courriers_00002.pdf"));
        try (PDDocument second = PDDocument.load(new File((String) table.getValueAt(1, 0)))) {
            // (?s) lets .* cross lines. The second piece starts with its recipient and carries no
            // separator text.
            assertTrue(new PDFTextStripper().getText(second).matches("(?s)Mme Eva Noir.*suite 1.*suite 2.*suite 3\\s*"));
        }
        click(step1, "Annuler");
        // Cancelling still moves the source into save, and it no longer sits in the watched
        // folder.
        await("unique PDF saved", () -> new File(unique, "save/courriers.pdf").exists() && !new File(unique, "courriers.pdf").exists());
        // Cleared so that no later test has a watched unique-PDF folder.
        UserPreferencesManager.setPreference("MAILS_IN_UNIQUE_PDF_DEPOT_DIR", (String) null);
    }

    @Test
    void job5_preferencesAreKept() throws Exception {
        SwingUtilities.invokeLater(() -> new DialogOptionsAdvanced(main));
        DialogOptionsAdvanced advanced = window(DialogOptionsAdvanced.class, d -> true);
        // The authorization number field is the enabled one that reads 0 when the dialog opens.
        JTextField auth = find(advanced, JTextField.class, f -> "0".equals(f.getText()) && f.isEnabled());
        type(auth, "1234567");
        click(advanced, "Appliquer");
        answer("enregist", JOptionPane.OK_OPTION);
        assertEquals(1234567, UserPreferencesManager.getIntegerPreference("AUTH_NUMBER_ENVELOPPE_T"));
        type(auth, "123456789");
        click(advanced, "Appliquer");
        // Nine digits are refused with a message about 8 positions, and the value stored before
        // stays.
        answer("8 positions", JOptionPane.OK_OPTION);
        assertEquals(1234567, UserPreferencesManager.getIntegerPreference("AUTH_NUMBER_ENVELOPPE_T"));
        SwingUtilities.invokeAndWait(advanced::dispose);

        SwingUtilities.invokeLater(() -> new DialogOptionsSendAndPrint(main));
        DialogOptionsSendAndPrint sendOptions = window(DialogOptionsSendAndPrint.class, d -> true);
        click(sendOptions, "Ecopli (J+4)");
        click(sendOptions, "Recto verso");
        click(sendOptions, "Appliquer");
        answer("enregist", JOptionPane.OK_OPTION);
        assertEquals("PRINT_POSTAGE_ECOPLI", UserPreferencesManager.getPreference("PRINT_POSTAGE_TYPE"));
        assertTrue(UserPreferencesManager.getBooleanPreference("PRINT_BOTH_SIDES"));
        // A new panel reads the stored Ecopli choice and returns postage id 2.
        assertEquals(2, new PrintPreferencesJPanel().getIdPostage());
        SwingUtilities.invokeAndWait(sendOptions::dispose);
        // The postage and both-sides choices are reset so later sends use the defaults.
        UserPreferencesManager.setPreference("PRINT_POSTAGE_TYPE", (String) null);
        UserPreferencesManager.setPreference("PRINT_BOTH_SIDES", false);

        File uniqueDir = new File(tmp, "unique_options");
        SwingUtilities.invokeLater(() -> new DialogOptionsUniquePdf(main));
        DialogOptionsUniquePdf uniqueOptions = window(DialogOptionsUniquePdf.class, d -> true);
        type(find(uniqueOptions, JTextField.class, f -> true), uniqueDir.toString());
        click(uniqueOptions, "Valider");
        await("unique PDF folder stored", () -> uniqueDir.toString().equals(UserPreferencesManager.getPreference("MAILS_IN_UNIQUE_PDF_DEPOT_DIR")));
        // Validating also creates the save subfolder inside the chosen folder.
        assertTrue(new File(uniqueDir, "save").isDirectory());
        UserPreferencesManager.setPreference("MAILS_IN_UNIQUE_PDF_DEPOT_DIR", (String) null);
    }

    @Test
    void job6_updateDownloadsTheInstaller() throws Exception {
        File installer = new File(System.getProperty("user.home"), stubs.web.PostHosts.INSTALLER);
        // Deleted first, so the content check below reads this download and not an older file.
        installer.delete();
        SwingUtilities.invokeLater(() -> new PostDownloadInstaller(main, false));
        // Yes accepts the newer version; answer returns the prompt's text, which is checked too.
        assertTrue(answer("v9.9.9", JOptionPane.YES_OPTION).contains("nouvelle version"));
        answer("va être lancé", JOptionPane.OK_OPTION);
        // The last message names the path of the downloaded installer.
        assertTrue(answer("n'est pas accessible", JOptionPane.OK_OPTION).contains(installer.toString()));
        assertEquals("installer of Simplify Post v9.9.9 (stand-in)", new String(Files.readAllBytes(installer.toPath())));
        installer.delete();
    }

    @Test
    void job7_monitoringAboutHelpAndSystemInfo() throws Exception {
        // Flow mode: the letters wait in the depot folder until the big Grouped letters button sends them.
        click(main, "Mode Flux");
        await("flow mode", PostUploaderMain::isFlowMode);
        pdf(new File(depot, "flux_1.pdf"), letter("M. Hugo Gris", "31000 TOULOUSE"));
        Thread.sleep(1500);
        // The grouped-letters button has no text to click, so it is found by the file name of its
        // icon.
        SwingUtilities.invokeLater(find(main, javax.swing.JButton.class, b -> String.valueOf(b.getIcon()).endsWith("/mail_new_64.png"))::doClick);
        sendAndCheck("flux_1.pdf");
        click(main, "Mode Normal");
        await("normal mode", () -> !PostUploaderMain.isFlowMode());

        int jobs;
        try (Connection c = LocalHosts.connection(); ResultSet rs = c.createStatement().executeQuery(
                "SELECT COUNT(*) FROM job JOIN customer USING (id_customer) WHERE login = 'demo_user' AND start_date > now() - interval '1 year'")) {
            rs.next();
            jobs = rs.getInt(1);
        }
        // With 100 as the limit, monitoring shows at most 100 jobs, e.g. 7 jobs give 7 rows and
        // 150 give 100.
        UserPreferencesManager.setPreference("SPOOLER_NUM_PAGES", 100);
        SwingUtilities.invokeLater(() -> new PostSendMonitoring(main));
        PostSendMonitoring monitoring = window(PostSendMonitoring.class, d -> true);
        JTable table = find(monitoring, JTable.class, t -> true);
        await("jobs listed", () -> table.getRowCount() == Math.min(jobs, 100));
        SwingUtilities.invokeAndWait(monitoring::dispose);

        SwingUtilities.invokeLater(() -> new PostHelp(main, "help_flow_mode_fr.html"));
        PostHelp help = window(PostHelp.class, d -> true);
        // The help page for flow mode is loaded from its HTML file and mentions the mode.
        assertTrue(find(help, JEditorPane.class, p -> true).getText().contains("Mode Flux"));
        SwingUtilities.invokeAndWait(help::dispose);

        SwingUtilities.invokeLater(() -> new PostUploaderAbout(main));
        PostUploaderAbout about = window(PostUploaderAbout.class, d -> true);
        assertTrue(find(about, javax.swing.JLabel.class, l -> l.getText() != null && l.getText().contains("v1.9.5")) != null);
        SwingUtilities.invokeAndWait(about::dispose);

        SwingUtilities.invokeLater(() -> new SystemInfo(main));
        JFrame info = window(SystemInfo.class, d -> true);
        // System information includes the configured depot folder.
        assertTrue(find(info, javax.swing.JTextArea.class, a -> true).getText().contains(depot.toString()));
        SwingUtilities.invokeAndWait(info::dispose);
    }

    @Test
    void job8_relaunchJobsAndSqlOverHttp() throws Exception {
        File letter = pdf(new File(tmp, "relaunch.pdf"), letter("M. Luc Vert", "44000 NANTES"));
        Files.copy(letter.toPath(), new File(depot, "relaunch.pdf").toPath());
        sendAndCheck("relaunch.pdf");
        int jobId = jobOf("relaunch.pdf");
        // The provider has taken the job's files in.
        for (File f : LocalHosts.POSTAL_HOME.listFiles((dir, name) -> name.startsWith("simplify_post_" + jobId + "."))) {
            f.delete();
        }
        try (Connection c = LocalHosts.connection()) {
            // The operator account is added only when missing, so a rerun on the same database
            // inserts no duplicate.
            c.createStatement().executeUpdate("INSERT INTO customer (id_customer, login, password, id_center) SELECT 99, 'operator', 'operator_password', 1"
                    + " WHERE NOT EXISTS (SELECT 1 FROM customer WHERE login = 'operator')");
        }
        // One job id per line in the file RelaunchJobs reads.
        Files.write(new File("c:\\temp\\JobsToRelaunch.txt").toPath(), (jobId + "\n").getBytes());
        long since = System.currentTimeMillis();
        // Run on its own thread because RelaunchJobs asks for a password in a dialog that this
        // thread answers.
        Thread relaunch = new Thread(() -> {
            try {
                RelaunchJobs.main(new String[0]);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
        });
        relaunch.start();
        answer("Password", "operator_password");
        // Waits at most 60 seconds; awaitPosted then checks that the relaunch reached the
        // provider.
        relaunch.join(60000);
        // since excludes the report of the first send of this same job.
        awaitPosted(jobId, since);
        new File("c:\\temp\\JobsToRelaunch.txt").delete();

        // SQL sent over HTTP to the server, authenticated with the login and token of the running
        // client.
        Connection http = new ConnectionHttp(ClientParms.getUrlHost(), "/do/SqlHttpServer", ServerCaller.getLogin(), ServerCaller.getAuthenticationToken(),
                new HttpProxyParameters());
        try (Connection c = LocalHosts.connection()) {
            // Reset directly in the database, so the update count and the value read below come
            // from this run.
            c.createStatement().executeUpdate("UPDATE customer SET firstname = NULL WHERE login = 'operator'");
        }
        // One operator row exists, so exactly one row is updated.
        assertEquals(1, http.createStatement().executeUpdate("UPDATE customer SET firstname = 'Op' WHERE login = 'operator'"));
        PreparedStatement p = http.prepareStatement("SELECT login, firstname, email FROM customer WHERE login = ?");
        p.setString(1, "operator");
        ResultSet rs = p.executeQuery();
        assertTrue(rs.next());
        assertEquals("operator", rs.getString("login"));
        // Columns can be read by label or by index on the HTTP result set.
        assertEquals("Op", rs.getString(2));
        assertNull(rs.getString(3));
        // The login is unique, so no second row comes back.
        assertFalse(rs.next());
    }

    @Test
    void cpsCardSignsLettersOrReportsNoCard() throws Exception {
        File letter = pdf(new File(tmp, "signed.pdf"), letter("M. Paul Martin", "69002 LYON"));
        System.clearProperty("cps.card");
        // With no cps.card property the signer reports that no card is found instead of throwing.
        assertTrue(new CpsFileSigner(null, letter).getErrorMessage().contains("Aucune carte CPS"));
        File card = new File(tmp, "card.p12");
        // keytool writes a PKCS12 key store holding one RSA key under the alias cps, protected by
        // 123456; exit code 0 means it was created.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cps", "-keyalg", "RSA",
                "-dname", "CN=Test", "-storetype", "PKCS12", "-keystore", card.toString(), "-storepass", "123456").start().waitFor());
        System.setProperty("cps.card", card.toString());
        // Called before the signer is built; the test then expects the Carte CPS code dialog to
        // appear.
        CpsFileSigner.resetCarteCode();
        CpsFileSigner[] signer = new CpsFileSigner[1];
        // The constructor blocks on the code dialog, so it runs on another thread while this one
        // types the code.
        Thread signing = new Thread(() -> signer[0] = new CpsFileSigner(null, letter));
        signing.start();
        JDialog dialog = window(JDialog.class, d -> "Carte CPS".equals(d.getTitle()));
        type(find(dialog, JPasswordField.class, f -> true), "123456");
        // Setting the option pane's value to OK closes the dialog as the OK button would.
        SwingUtilities.invokeAndWait(() -> find(dialog, JOptionPane.class, p -> true).setValue(JOptionPane.OK_OPTION));
        signing.join();
        assertTrue(signer[0].isSignatureOk(), signer[0].getErrorMessage());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new java.io.FileInputStream(card), "123456".toCharArray());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(store.getCertificate("cps"));
        signature.update(Files.readAllBytes(letter.toPath()));
        // The signature file holds raw SHA256withRSA bytes over the whole PDF, checked here
        // against the key store's certificate.
        assertTrue(signature.verify(Files.readAllBytes(signer[0].getSignatureFile().toPath())));
        // Cleared so the card path does not leak into later tests.
        System.clearProperty("cps.card");
    }

    @Test
    void sendRulesMissingLetterAndC6SenderWindow() throws Exception {
        // A sender tick kept from a two-window envelope fills no sender window on the one-window C6.
        UserPreferencesManager.setPreference("PRINT_ENVELOPE_TYPE", "PRINT_ENVELOPE_C6");
        UserPreferencesManager.setPreference("PRINT_SENDER", true);
        PrintPreferencesJPanel c6 = new PrintPreferencesJPanel();
        assertFalse(c6.doPrintSender());
        // A letter gone from the disk before the send is reported, and the batch carries on.
        FileSenderEngine engine = new FileSenderEngine(Arrays.asList(new File(tmp, "gone.pdf")), c6, false);
        // run is called on the test thread, so the engine has finished before its results are
        // read.
        engine.run();
        assertEquals("gone.pdf", engine.getFilesNotSent().get(0).getName());
        // A missing file is listed as not sent while the batch as a whole still ends with RC_OK.
        assertEquals(FileSenderEngine.RC_OK, engine.getReturnCode());
    }

    @Test
    void addressBlockAndPagesRules() {
        // Three lines joined by CRLF with a postcode on the last line pass.
        assertTrue(new AddressBlockChecker("M. Paul Martin\r\n5 avenue Victor Hugo\r\n69002 LYON\r\n").isAddressBlockOk());
        // A lone postcode line is not a block.
        assertFalse(new AddressBlockChecker("69002 LYON").isAddressBlockOk());
        assertFalse(new AddressBlockChecker("M. Paul Martin\n5 avenue Victor Hugo\nLYON").isAddressBlockOk());
        // A 39-character line is refused.
        assertFalse(new AddressBlockChecker("M. Paul Martin\n" + "x".repeat(39) + "\n69002 LYON").isAddressBlockOk());
        // Seven lines are refused even with a valid last line.
        assertFalse(new AddressBlockChecker("1\n2\n3\n4\n5\n6\n69002 LYON").isAddressBlockOk());
        assertTrue(new PagesNumberChecker(12, 2, 10).isPagesNumberOk());
        // 7,1,1 fails and 7,1,30 passes, so only the third argument changes the result here.
        assertFalse(new PagesNumberChecker(7, 1, 1).isPagesNumberOk());
        assertTrue(new PagesNumberChecker(7, 1, 30).isPagesNumberOk());
        // Zero pages fail.
        assertFalse(new PagesNumberChecker(0, 1, 3).isPagesNumberOk());
    }
}
