package com.dravalia.smtp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravalia.smtp.parms.SmtpParms;
import com.evsazo.maileva.LocalHosts;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: mail through the primary SMTP server, and through the secondary one when the primary is down. */
class SafeSenderTest {

    @BeforeAll
    static void start() {
        LocalHosts.startSmtpServers();
    }

    @AfterAll
    static void stop() {
        LocalHosts.stopAll();
    }

    @Test
    void fallsBackToTheSecondaryServer() throws Exception {
        // The first argument names the primary server's settings, the second the secondary's; this
        // HTML mail is sent while both servers are up.
        SafeHtmlEmail html = new SafeHtmlEmail(SmtpParms.PASSWORD_PRIMARY_SMTP, SmtpParms.PASSWORD_SECONDARY_SMTP);
        html.setFrom("contact@postservice.example", "PostService");
        html.addTo("center@postservice.example");
        html.setSubject("primary");
        html.setMsg("<p>primary</p>");
        html.send();
        assertEquals("primary", LocalHosts.smtp.getReceivedMessages()[0].getSubject());

        // Stopping only the primary forces the next send onto the secondary; the secondary then
        // holding exactly one message shows that the HTML mail never reached it.
        LocalHosts.smtp.stop();
        SafeSimpleEmail simple = new SafeSimpleEmail(SmtpParms.PASSWORD_PRIMARY_SMTP, SmtpParms.PASSWORD_SECONDARY_SMTP);
        simple.setFrom("contact@postservice.example", "PostService");
        simple.addTo("center@postservice.example");
        simple.setSubject("secondary");
        simple.setMsg("secondary");
        simple.send();
        assertEquals(1, LocalHosts.smtpSecondary.getReceivedMessages().length);
        assertEquals("secondary", LocalHosts.smtpSecondary.getReceivedMessages()[0].getSubject());
    }
}
