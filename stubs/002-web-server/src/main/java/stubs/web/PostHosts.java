/*
 * Stand-in hosts of part 002_com, in one process of their own: the postal provider's FTPS server
 * (stubs/002-postal-ftps) on ftps.maileva.com:21, its passive ports 18025-18026, home
 * /tmp/002/postal/home; GreenMail as the primary SMTP server smtp.mailer.example:587 and as the
 * secondary smtp.nerim.net:587; and the web server stand-in (PostWebServer) on 127.0.0.1:18027, whose
 * installer folder /tmp/002/installer holds one installer of a newer version than the client's.
 * These are the host names and ports that the part's code names; /etc/hosts lines (added by
 * 002_com/run.sh and .ci/run) point ftps.maileva.com and smtp.mailer.example at 127.0.0.1 and
 * smtp.nerim.net at 127.0.0.2, and each server listens on the address of its name. The SMTP servers
 * take any login; the mails they received are printed when the process ends, once the web stand-in has
 * posted the letters handed in.
 * The web stand-in hands posting on to 002_com's MailevaFtpSenderEngine, so 002_com's classes go on
 * the class path. Usage: PostHosts [postal] [smtp] [smtp-secondary] [web]   (none: all of them)
 */
package stubs.web;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import jakarta.mail.internet.MimeMessage;
import stubs.postal.PostalFtpsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class PostHosts {

    public static final File POSTAL_HOME = new File("/tmp/002/postal/home");
    public static final File INSTALLER_DIR = new File("/tmp/002/installer");
    public static final String INSTALLER = "EvsaZo_Setup_v9.9.9.exe";

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        List<String> hosts = Arrays.asList(args.length == 0 ? new String[] { "postal", "smtp", "smtp-secondary", "web" } : args);
        if (hosts.contains("postal")) {
            // the account of MailevaParms.FTP_LOGIN and FTP_PASSWORD
            new PostalFtpsServer(POSTAL_HOME).start(21, "18025-18026", "<FTP_LOGIN>", "<FTP_PASSWORD>");
            System.out.println("Postal FTPS stand-in on ftps.maileva.com:21, home " + POSTAL_HOME);
        }
        GreenMail primary = hosts.contains("smtp") ? startSmtp("smtp.mailer.example", 587) : null;
        GreenMail secondary = hosts.contains("smtp-secondary") ? startSmtp("smtp.nerim.net", 587) : null;
        // the mails sent while the web stand-in posts the letters handed in are printed too
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            PostWebServer.awaitPosting();
            printMails(primary, secondary);
        }));
        if (hosts.contains("web")) {
            startWeb(18027);
            System.out.println("Web stand-in on http://127.0.0.1:18027, installer folder " + INSTALLER_DIR);
        }
    }

    /** The web stand-in, with one installer in its installer folder. */
    public static HttpServer startWeb(int port) throws Exception {
        INSTALLER_DIR.mkdirs();
        Files.write(new File(INSTALLER_DIR, INSTALLER).toPath(), "installer of Simplify Post v9.9.9 (stand-in)".getBytes());
        System.setProperty("web.installer.dir", INSTALLER_DIR.toString());
        return PostWebServer.start(port);
    }

    /** GreenMail as an SMTP server on the address of this host name, any login taken. */
    public static GreenMail startSmtp(String host, int port) {
        GreenMail greenMail = new GreenMail(new ServerSetup(port, host, ServerSetup.PROTOCOL_SMTP));
        greenMail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();
        System.out.println("SMTP stand-in on " + host + ":" + port);
        return greenMail;
    }

    public static void printMails(GreenMail primary, GreenMail secondary) {
        try {
            for (GreenMail greenMail : new GreenMail[] { primary, secondary }) {
                if (greenMail == null) continue;
                for (MimeMessage m : greenMail.getReceivedMessages()) {
                    System.out.println("MAIL on " + (greenMail == primary ? "primary" : "secondary") + " SMTP to "
                        + Arrays.toString(m.getAllRecipients()) + ": " + m.getSubject());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
