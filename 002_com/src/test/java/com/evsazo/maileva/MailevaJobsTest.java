package com.evsazo.maileva;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsazo.parms.ServerParms;
import com.selroto.sql.broker.ConnectionBroker;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

/** Jobs 1 and 2: a letter goes to the postal stand-in, then the report scanner reads its reports. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MailevaJobsTest {

    @BeforeAll
    static void start() throws Exception {
        LocalHosts.installFiles();
        LocalHosts.resetDatabase();
        // Deleting the postal home removes uploads and reports from earlier runs, so the file
        // checks in test 1 see only this run's files.
        FileUtils.deleteDirectory(LocalHosts.POSTAL_HOME);
        // The store folder must exist, because listFiles gives null for a missing folder and the
        // loop would then throw; only simplify_post_*.txt files are removed.
        for (File f : new File(ServerParms.STORE_DIR_UNIX).listFiles((d, n) -> n.endsWith(".txt") && n.startsWith("simplify_post_"))) {
            f.delete();
        }
        LocalHosts.startAll();
        // job 2: the same letter to the same address, but its "PDF" is not one
        try (Connection c = LocalHosts.connection()) {
            // Copies every column of temp_job row 1 except the id (set to 2) and the file name
            // (set to broken.pdf), so job 2 differs from job 1 only in its document; the column
            // order must match temp_job's.
            PreparedStatement ps = c.prepareStatement("INSERT INTO temp_job SELECT ?, id_customer, nb_pages, is_signed, id_postage,"
                + " id_print_color, id_print_type, id_envelope, id_address, start_date, ack_maileva_date, mailed_date, job_status,"
                + " id_invoice, ?, maileva_rfr, price, id_auth_env_t FROM temp_job WHERE id_job = 1");
            ps.setInt(1, 2);
            ps.setString(2, "broken.pdf");
            ps.executeUpdate();
        }
        // The name 2_broken.pdf follows the id_name pattern of the seed 1_letter.pdf. Its content
        // is plain text, and test 1 expects a NAC report for job 2.
        Files.write(new File(ServerParms.getUserDir("demo_user"), "2_broken.pdf").toPath(), "not a PDF".getBytes());
    }

    @AfterAll
    static void stop() {
        LocalHosts.stopAll();
    }

    /**
     * Returns the status, price, reference and mailed date as strings, or null when the id has no
     * row in JOB.
     */
    private static String[] job(int id) throws Exception {
        try (Connection c = LocalHosts.connection()) {
            PreparedStatement ps = c.prepareStatement("SELECT job_status, price, maileva_rfr, mailed_date FROM job WHERE id_job = ?");
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) } : null;
        }
    }

    /**
     * Reads the given column of the first invoice row; the column name is pasted into the SQL, so
     * only fixed names are passed.
     */
    private static String invoice(String column) throws Exception {
        try (Connection c = LocalHosts.connection()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT " + column + " FROM invoice");
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    @Order(1)
    void sendsJobsToThePostalProvider() throws Exception {
        // Each engine runs as a thread, and join waits for it, so the jobs go out one after the
        // other and the assertions see the final state.
        for (int id = 1; id <= 2; id++) {
            MailevaFtpSenderEngine engine = new MailevaFtpSenderEngine(id);
            engine.start();
            engine.join();
        }
        assertEquals("0", job(1)[0]);
        assertEquals("0.6", job(1)[1]);
        assertEquals("2", invoice("nb_job"));
        // Reports land under retour_1234 as simplify_post_<job>_<n>.txt; the report of job 2
        // carries TYPE_SUIVI=NAC.
        File reports = new File(LocalHosts.POSTAL_HOME, "retour_1234");
        assertTrue(new File(reports, "simplify_post_1_2.txt").exists());
        assertTrue(new String(Files.readAllBytes(new File(reports, "simplify_post_2_1.txt").toPath())).contains("TYPE_SUIVI=NAC"));
        assertFalse(new File(LocalHosts.POSTAL_HOME, "simplify_post_1.cou").exists());
    }

    @Test
    @Order(2)
    void scannerAppliesTheReports() throws Exception {
        LocalHosts.stopAll(); // the scanner's own JVM starts the stand-ins
        // The child uses the same java binary and class path; the scanner's main ends with
        // System.exit, which would otherwise end the test JVM.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").toString(), "-cp",
            System.getProperty("java.class.path"), LocalHosts.class.getName(), MailevaReportScanner.class.getName())
            .inheritIO().start();
        // waitFor returns false if the child is still running after 3 minutes, and the child must
        // then have exited with 0.
        assertTrue(p.waitFor(3, TimeUnit.MINUTES));
        assertEquals(0, p.exitValue());
        String[] sent = job(1);
        // Job 1 reaches status 2 with a PSI reference and a mailed date; job 2 reaches status 4,
        // and the invoice count drops back to 1.
        assertEquals("2", sent[0]);
        assertTrue(sent[2].startsWith("PSI"));
        assertTrue(sent[3] != null);
        assertEquals("4", job(2)[0]);
        assertEquals("1", invoice("nb_job")); // the refused job is refunded
        try (Connection c = LocalHosts.connection()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT error_message FROM job_error_detail WHERE id_job = 2");
            assertTrue(rs.next());
            assertTrue(rs.getString(1).contains("is not a PDF"));
        }
    }

    @Test
    @Order(3)
    void refundsTheJobWhenTheProviderCannotBeReached() throws Exception {
        LocalHosts.stopAll();
        // as on the web server: the connection comes from the registered pool and goes back to it
        ConnectionBroker.Init("simplify_post", new File(LocalHosts.WEB_INF + "conf/connectionbroker.ini"));
        try (Connection c = LocalHosts.connection()) {
            // Job 3 is job 1's row from JOB put back into TEMP_JOB with a new start_date.
            PreparedStatement ps = c.prepareStatement("INSERT INTO temp_job SELECT ?, id_customer, nb_pages, is_signed, id_postage,"
                + " id_print_color, id_print_type, id_envelope, id_address, ?, ack_maileva_date, mailed_date, job_status,"
                + " id_invoice, file_name, maileva_rfr, price, id_auth_env_t FROM job WHERE id_job = 1");
            ps.setInt(1, 3);
            ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
        }
        // The engine looks for <id>_<file_name> in the user folder, so job 3 needs its own copy of
        // the letter.
        Files.copy(new File(ServerParms.getUserDir("demo_user"), "1_letter.pdf").toPath(),
            new File(ServerParms.getUserDir("demo_user"), "3_letter.pdf").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MailevaFtpSenderEngine engine = new MailevaFtpSenderEngine(3);
        engine.start();
        engine.join();
        // When the provider is unreachable, job 3 gets status 4 and the invoice stays at 1. A use
        // count of 0 shows that the pooled connection was handed back.
        assertEquals("4", job(3)[0]);
        assertEquals("1", invoice("nb_job"));
        assertEquals(0, ConnectionBroker.GetBroker("simplify_post").getUseCount());
    }
}
