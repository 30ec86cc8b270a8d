/*
 * The tests' stand-ins, in the test's JVM: it puts the settings, templates and the seed letter of job 1
 * at the paths the code reads, starts the postal FTPS stand-in on 127.0.0.1:18020 and GreenMail as
 * primary and secondary SMTP on 127.0.0.1:18023 and 18024 (with stubs.web.PostHosts' code), and points
 * the code's host fields at them. The starts of 002_com/run.sh do not use it.
 */
package com.evsazo.maileva;

import com.dravalia.smtp.parms.SmtpParms;
import com.evsazo.parms.ServerParms;
import com.icegreen.greenmail.util.GreenMail;
import stubs.postal.PostalFtpsServer;
import stubs.web.PostHosts;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;

public class LocalHosts {

    public static final int FTPS_PORT = 18020;
    public static final int SMTP_PORT = 18023;
    public static final int SMTP_SECONDARY_PORT = 18024;
    public static final File POSTAL_HOME = PostHosts.POSTAL_HOME;
    public static final String WEB_INF = ServerParms.WEBAPPS_SIMPLIFY_POST_UNIX + "/WEB-INF/";
    public static final String ALERT_EMAIL = "/usr/local/tomcat/webapps-www.postservice.example/postservice/WEB-INF/template/AlertEmail.html";
    /** The local connectionbroker.ini of MailevaFtpSenderEngine: a Windows path, a file name in the working folder here. */
    public static final String SENDER_INI = "C:\\Tomcat 5.0\\webapps\\simplify_post\\WEB-INF\\conf\\connectionbroker.ini";

    static {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
    }

    public static PostalFtpsServer postal;
    public static GreenMail smtp;
    public static GreenMail smtpSecondary;

    /** Points the provider's host and the SMTP servers of the code at the stand-ins. */
    public static void point() {
        MailevaParms.FTP_HOST = "127.0.0.1";
        MailevaParms.FTP_PORT = FTPS_PORT;
        SmtpParms.HOSTNAME = "127.0.0.1";
        SmtpParms.PORT = SMTP_PORT;
        SmtpParms.TLS = false;
        SmtpParms.HOSTNAME_SECONDARY = "127.0.0.1";
        SmtpParms.PORT_SECONDARY = SMTP_SECONDARY_PORT;
    }

    public static void startPostal() throws Exception {
        postal = new PostalFtpsServer(POSTAL_HOME);
        postal.start(FTPS_PORT, MailevaParms.FTP_LOGIN, MailevaParms.FTP_PASSWORD);
    }

    public static GreenMail startSmtp(int port) {
        return PostHosts.startSmtp("127.0.0.1", port);
    }

    /** Points the code at the stand-ins and starts the primary and secondary SMTP servers. */
    public static void startSmtpServers() {
        point();
        smtp = startSmtp(SMTP_PORT);
        smtpSecondary = startSmtp(SMTP_SECONDARY_PORT);
    }

    public static void startAll() throws Exception {
        startSmtpServers();
        startPostal();
    }

    public static void stopAll() {
        if (postal != null) postal.stop();
        if (smtp != null) smtp.stop();
        if (smtpSecondary != null) smtpSecondary.stop();
    }

    /** Settings, templates, folders and the seed letter of job 1, where the code reads them. */
    public static void installFiles() throws Exception {
        copy("conf/maileva_parms.ini", new File(WEB_INF + "conf/maileva_parms.ini"));
        copy("conf/connectionbroker.ini", new File(WEB_INF + "conf/connectionbroker.ini"));
        copy("conf/connectionbroker.ini", new File(SENDER_INI));
        copy("conf/contrat.pdf", new File(ServerParms.CONTRAT_FILE_UNIX));
        copy("conf/AlertEmail.html", new File(ALERT_EMAIL));
        for (String dir : new String[] { "/home/admin/logs", "/home/admin/temp", "/home/admin/bin" }) {
            new File(dir).mkdirs();
        }
        copy("sql/1_letter.pdf", new File(ServerParms.getUserDir("demo_user"), "1_letter.pdf"));
        File doc = new File("/home/admin/example.doc");
        if (!doc.exists()) {
            Files.write(doc.toPath(), "example document for SelroToFtpClient".getBytes());
        }
    }

    private static void copy(String resource, File to) throws Exception {
        to.getAbsoluteFile().getParentFile().mkdirs();
        try (InputStream in = LocalHosts.class.getResourceAsStream("/" + resource)) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Drops and creates the tables with their seed rows (simplify_post.sql). */
    public static void resetDatabase() throws Exception {
        try (InputStream in = LocalHosts.class.getResourceAsStream("/sql/simplify_post.sql");
             Connection connection = connection()) {
            connection.createStatement().execute(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    public static Connection connection() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/simplify_post", "simplify_post", "");
    }

    /** Runs a main that ends with System.exit (the scanner's) in a JVM of its own: LocalHosts CLASS [ARGS] */
    public static void main(String[] args) throws Exception {
        startAll();
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }

    /** Brings the credit of bill 1 near its end and puts TEMP_JOB 1 in JOB, ready to be billed. */
    public static void prepareBilling(Connection connection) throws Exception {
        PreparedStatement ps = connection.prepareStatement("UPDATE bill SET bill_credit_left = ? WHERE id_bill = ?");
        ps.setString(1, "5");
        ps.setInt(2, 1);
        ps.executeUpdate();
        connection.prepareStatement("INSERT INTO job SELECT * FROM temp_job WHERE id_job = 1 AND id_job NOT IN (SELECT id_job FROM job)").executeUpdate();
    }
}
