/*
 * Runs the server's batch mains in process against a reset database, the file layout and the mail
 * and FTPS hosts, with job 1 copied in from temp_job. The tests cover writing a text file per
 * stored PDF, backing up job files, encrypting partner passwords under the default key or one
 * passed as a system property, and alerting by mail when the scanner's lock file is missing. The
 * last test has the FTPS client send a file and rename it on the server.
 */
package com.evsazo.maileva;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsazo.database.EncryptEvsaZo;
import com.evsazo.database.Pbe;
import com.evsazo.parms.ServerParms;
import com.evsazo.selroto.Archiver;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Job 4 (text files, backup, password encryption, scanner alert) and job 7 (the FTPS client's main). */
class BatchMainsTest {

    @BeforeAll
    static void start() throws Exception {
        LocalHosts.installFiles();
        LocalHosts.resetDatabase();
        LocalHosts.startAll();
        try (Connection c = LocalHosts.connection()) {
            // Copies every column of job 1, so the batch mains find one stored job and its files.
            c.createStatement().executeUpdate("INSERT INTO job SELECT * FROM temp_job WHERE id_job = 1");
        }
    }

    @AfterAll
    static void stop() {
        LocalHosts.stopAll();
    }

    @Test
    void createsTheTextOfEachStoredPdf() throws Exception {
        // The text file sits beside the stored PDF and adds .txt to its name, e.g. 1_letter.pdf
        // gives 1_letter.pdf.txt.
        File text = new File(ServerParms.getUserDir("demo_user"), "1_letter.pdf.txt");
        text.delete();
        CreateTextFiles.main(new String[0]);
        assertTrue(new String(Files.readAllBytes(text.toPath())).contains("69002 LYON"));
    }

    @Test
    void backsUpTheJobFiles() throws Exception {
        File backup = new File("/home/admin/temp/demo_user/1_letter.pdf");
        backup.delete();
        Archiver.main(new String[0]);
        // Equal sizes show that the backup copied the whole file.
        assertEquals(new File(ServerParms.getUserDir("demo_user"), "1_letter.pdf").length(), backup.length());
    }

    @Test
    void encryptsThePartnerPasswords() throws Exception {
        EncryptEvsaZo.main(new String[0]);
        try (Connection c = LocalHosts.connection()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT password FROM partner_encrypt");
            rs.next();
            assertEquals("partner_password", Pbe.getPasswordDecrypted(rs.getString(1)));
            // A key set in evsazo.pbe.password is the one used.
            PreparedStatement reset = c.prepareStatement("UPDATE partner_encrypt SET password = ?");
            // The column is reset to the plain password, so the second run encrypts it afresh.
            reset.setString(1, "partner_password");
            reset.executeUpdate();
            // A separate JVM gets the key through -D, so the test's own JVM keeps its system
            // properties. inheritIO shows the child's output in the test log.
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Devsazo.pbe.password=another-key",
                    "-cp", System.getProperty("java.class.path"), EncryptEvsaZo.class.getName()).inheritIO().start();
            assertEquals(0, p.waitFor());
            rs = c.createStatement().executeQuery("SELECT password FROM partner_encrypt");
            rs.next();
            assertEquals("partner_password", new Pbe().decryptFromHexa(rs.getString(1), "another-key".toCharArray()));
        }
    }

    @Test
    void alertsOnceThatTheScannerIsNotRunning() throws Exception {
        // A missing lock file is the condition that makes the main send its alert.
        new File("/home/admin/bin/ReportScanner.lock").delete();
        ReportScannerFailureAlert.main(new String[0]);
        ReportScannerFailureAlert.main(new String[0]);
        // Two runs send one mail, so the alert is not repeated while the state stays the same.
        assertEquals(1, LocalHosts.smtp.getReceivedMessages().length);
        assertTrue(LocalHosts.smtp.getReceivedMessages()[0].getSubject().startsWith("ReportScanner is not running"));
    }

    @Test
    void alertsAgainAfterAFailedSend() throws Exception {
        new File("/home/admin/bin/ReportScanner.lock").delete();
        LocalHosts.smtp.stop();
        LocalHosts.smtpSecondary.stop();
        // Both SMTP servers are down, so this run's alert cannot be sent.
        ReportScannerFailureAlert.main(new String[0]);
        LocalHosts.startSmtpServers();
        ReportScannerFailureAlert.main(new String[0]);
        // The second run sends the alert the first one failed to send, and exactly one mail
        // arrives.
        assertEquals(1, LocalHosts.smtp.getReceivedMessages().length);
        // Purged, so counts in later tests start from zero.
        LocalHosts.smtp.purgeEmailFromAllMailboxes();
    }

    @Test
    void ftpClientMainSendsAndRenames() throws Exception {
        File renamed = new File(LocalHosts.POSTAL_HOME, "example_renamed.doc");
        renamed.delete();
        SelroToFtpClient.main(new String[0]);
        // The file on the FTPS server has the local file's size under its new name.
        assertEquals(new File("/home/admin/example.doc").length(), renamed.length());
    }
}
