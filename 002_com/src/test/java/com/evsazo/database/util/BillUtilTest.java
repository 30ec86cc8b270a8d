/*
 * Runs BillUtil and InvoiceUtil against a seeded database and a mail server. One test makes the
 * low-credit alert mail fail and checks that the billing is undone. The other prices a job, checks
 * whether a send is authorized, bills the job, checks the credit, invoice and alert mail, refunds
 * it, and runs the monthly invoice.
 */
package com.evsazo.database.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsazo.maileva.LocalHosts;
import com.icegreen.greenmail.util.GreenMailUtil;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Job 3: billing with its low-credit alert, refund, and the monthly invoice. */
class BillUtilTest {

    @BeforeAll
    static void start() throws Exception {
        LocalHosts.installFiles();
        LocalHosts.resetDatabase();
        // SMTP runs before billing because billing can send the low-credit alert.
        LocalHosts.startSmtpServers();
        try (Connection c = LocalHosts.connection()) {
            LocalHosts.prepareBilling(c);
        }
    }

    @AfterAll
    static void stop() {
        LocalHosts.stopAll();
    }

    @Test
    void rollsBackTheBillingWhenTheAlertMailFails() throws Exception {
        // Stopping the hosts makes the alert mail fail. The flag set to false means an alert is
        // due, so billing throws.
        LocalHosts.stopAll();
        try (Connection c = LocalHosts.connection()) {
            LocalHosts.prepareBilling(c);
            c.createStatement().executeUpdate("UPDATE center SET alert_email_send = false");
            assertThrows(Exception.class, () -> BillUtil.billJobInSqlTransaction(c, 1));
            // The credit is still 5, so the failed mail undid the whole billing.
            assertEquals("5", value(c, "SELECT bill_credit_left FROM bill"));
        } finally {
            // Restarted in finally, so the other test still has its mail server after a failure.
            LocalHosts.startSmtpServers();
        }
    }

    /**
     * Binds params from index 1 and returns the first column of the first row, or null when no row
     * comes back.
     */
    private static String value(Connection c, String sql, Object... params) throws Exception {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            ps.setObject(i + 1, params[i]);
        ResultSet rs = ps.executeQuery();
        return rs.next() ? rs.getString(1) : null;
    }

    @Test
    void billsAlertsRefundsAndInvoices() throws Exception {
        try (Connection c = LocalHosts.connection()) {
            // 3 pages, black, standard postage, C6 envelope, recto: 0.50 + 2 x 0.15, 20% VAT, 1.16 stamp (no bill)
            assertEquals(0.96 + 1.16, BillUtil.calculateJobCost(c, 3, 1, 1, 1, 1, 0, -1, -1, false), 1e-9);
            assertTrue(BillUtil.sendJobAuthorized(c, 1, 1, 1, 1, 1, 1, false));
            // Allowed with 1 in the second argument and refused with 30.
            assertFalse(BillUtil.sendJobAuthorized(c, 1, 30, 1, 1, 1, 1, false));

            BillUtil.billJobInSqlTransaction(c, 1);
            // The credit drops from 5 to 4.4 and the invoice counts one job.
            assertEquals("4.4", value(c, "SELECT bill_credit_left FROM bill"));
            assertEquals("1", value(c, "SELECT nb_job FROM invoice"));
            // The alert flag is set once the low-credit mail has gone out, and exactly one mail
            // arrives.
            assertEquals("true", value(c, "SELECT alert_email_send::text FROM center"));
            MimeMessage[] mails = LocalHosts.smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            String body = GreenMailUtil.getBody(mails[0]);
            // The mail writes the amount with a decimal comma.
            assertTrue(body.contains("4,4 euros") && body.contains("demo_password"), body);

            BillUtil.refundJob(c, 1);
            assertEquals("0", value(c, "SELECT nb_job FROM invoice"));
            // A refund restores the credit to 5 and takes the job back off the invoice.
            assertEquals(5.0, Double.parseDouble(value(c, "SELECT bill_credit_left FROM bill")), 1e-9);
            assertEquals(0.0, Double.parseDouble(value(c, "SELECT invoice_total FROM invoice")), 1e-9);

            InvoiceUtil.main(new String[] { "1" });
            // The monthly invoice run for customer 1 counts the job again.
            assertEquals("1", value(c, "SELECT nb_job FROM invoice"));

            // an earlier month without an invoice gets one dated that month, which the next call finds
            int id = InvoiceUtil.getCurrentInvoice(c, 1, 2020, 1).getIdInvoice();
            assertEquals("2020-01-01", value(c, "SELECT invoice_date::date FROM invoice WHERE id_invoice = ?", id));
            // The second call returns the same id, so no duplicate invoice is made.
            assertEquals(id, InvoiceUtil.getCurrentInvoice(c, 1, 2020, 1).getIdInvoice());
        }
    }
}
