/*
 * Runs the part's jobs on this machine (002_com/run.sh and the tests): it puts the settings,
 * templates and the seed letter at the paths the code reads, starts the stand-ins in this JVM
 * (the postal FTPS stand-in on 127.0.0.1:18020, GreenMail as primary and secondary SMTP on
 * 127.0.0.1:18023 and 18024), points the code's own host fields at them, runs a job and prints
 * what the SMTP servers received.
 * Usage: LocalHosts files | send JOB_ID | main CLASS [ARGS] | billing | mail | pdf | jdbc
 */
package com.evsazo.maileva;

import com.dravalia.smtp.parms.SmtpParms;
import com.dravalia.smtp.util.SafeHtmlEmail;
import com.evsazo.commons.util.PdfMerger;
import com.evsazo.commons.util.PdfSplitter;
import com.evsazo.commons.util.PdfTextExtractor;
import com.evsazo.database.util.BillUtil;
import com.evsazo.parms.ServerParms;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.selroto.sql.cache.ConnectionCache;
import jakarta.mail.internet.MimeMessage;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import stubs.postal.PostalFtpsServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalHosts {

    public static final int FTPS_PORT = 18020;
    public static final int SMTP_PORT = 18023;
    public static final int SMTP_SECONDARY_PORT = 18024;
    public static final File POSTAL_HOME = new File("/tmp/002/postal/home");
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
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();
        return greenMail;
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
        File letter = new File(ServerParms.getUserDir("demo_user"), "1_letter.pdf");
        if (!letter.exists()) {
            writePdf(letter, "M. Paul Martin", "5 avenue Victor Hugo", "69002 LYON", "", "Monsieur, voici notre lettre.");
        }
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

    /** A one page PDF with the given lines, each line on its own text line. */
    public static void writePdf(File file, String... lines) throws Exception {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                content.newLineAtOffset(300, 700);
                for (String line : lines) {
                    content.showText(line);
                    content.newLineAtOffset(0, -16);
                }
                content.endText();
            }
            document.save(file);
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

    private static boolean mailsPrinted = false;

    /** Prints the mails received (once: at the end of the job, or at its System.exit). */
    public static synchronized void printMails() throws Exception {
        if (mailsPrinted) return;
        mailsPrinted = true;
        for (GreenMail greenMail : new GreenMail[] { smtp, smtpSecondary }) {
            if (greenMail == null) continue;
            for (MimeMessage m : greenMail.getReceivedMessages()) {
                System.out.println("MAIL on " + (greenMail == smtp ? "primary" : "secondary") + " SMTP to "
                    + Arrays.toString(m.getAllRecipients()) + ": " + m.getSubject());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        installFiles();
        String job = args[0];
        if (job.equals("files")) {
            return;
        }
        startAll();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                printMails();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        switch (job) {
        case "send": {
            MailevaFtpSenderEngine engine = new MailevaFtpSenderEngine(Integer.parseInt(args[1]));
            engine.start();
            engine.join();
            File reports = new File(POSTAL_HOME, MailevaParms.getFtpReportDirectory());
            System.out.println("Provider home: " + Arrays.toString(POSTAL_HOME.list()) + ", reports: " + Arrays.toString(reports.list()));
            break;
        }
        case "main":
            Class.forName(args[1]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
            break;
        case "billing":
            billing();
            break;
        case "mail": {
            SafeHtmlEmail email = new SafeHtmlEmail(SmtpParms.PASSWORD_PRIMARY_SMTP, SmtpParms.PASSWORD_SECONDARY_SMTP);
            email.setFrom("contact@postservice.example", "PostService");
            email.addTo("center@postservice.example");
            email.setSubject("sent with the primary server up");
            email.setMsg("<p>primary</p>");
            email.send();
            System.out.println("MAIL on primary SMTP: " + smtp.getReceivedMessages()[0].getSubject());
            smtp.stop();
            email = new SafeHtmlEmail(SmtpParms.PASSWORD_PRIMARY_SMTP, SmtpParms.PASSWORD_SECONDARY_SMTP);
            email.setFrom("contact@postservice.example", "PostService");
            email.addTo("center@postservice.example");
            email.setSubject("sent with the primary server down");
            email.setMsg("<p>secondary</p>");
            email.send();
            break;
        }
        case "pdf":
            pdf();
            break;
        case "jdbc":
            try (Connection connection = new ConnectionCache(connection())) {
                PreparedStatement ps = connection.prepareStatement("SELECT login FROM customer WHERE id_customer = ?");
                for (int i = 0; i < 2; i++) {
                    ps.setInt(1, 1);
                    ResultSet rs = ps.executeQuery();
                    rs.next();
                    System.out.println("ConnectionCache query " + (i + 1) + ": " + rs.getString(1) + " (" + rs + ")");
                    rs.close();
                }
            }
            break;
        default:
            throw new IllegalArgumentException(job);
        }
        printMails();
        stopAll();
    }

    /** Brings the credit of bill 1 near its end and puts TEMP_JOB 1 in JOB, ready to be billed. */
    public static void prepareBilling(Connection connection) throws Exception {
        PreparedStatement ps = connection.prepareStatement("UPDATE bill SET bill_credit_left = ? WHERE id_bill = ?");
        ps.setString(1, "5");
        ps.setInt(2, 1);
        ps.executeUpdate();
        connection.prepareStatement("INSERT INTO job SELECT * FROM temp_job WHERE id_job = 1 AND id_job NOT IN (SELECT id_job FROM job)").executeUpdate();
    }

    /** Bills job 1 with the credit brought near its end, which sends the alert mail, then refunds it. */
    private static void billing() throws Exception {
        try (Connection connection = connection()) {
            prepareBilling(connection);
            System.out.println("sendJobAuthorized: " + BillUtil.sendJobAuthorized(connection, 1, 1, 1, 1, 1, 1, false));
            System.out.println("calculateJobCost of 3 pages: " + BillUtil.calculateJobCost(connection, 3, 1, 1, 1, 1, 0, -1, -1, false));
            BillUtil.billJobInSqlTransaction(connection, 1);
            printRow(connection, "SELECT bill_credit_left FROM bill WHERE id_bill = 1");
            printRow(connection, "SELECT id_invoice, nb_job, invoice_ht, invoice_vat, invoice_postage, invoice_total FROM invoice");
            BillUtil.refundJob(connection, 1);
            printRow(connection, "SELECT id_invoice, nb_job, invoice_ht, invoice_vat, invoice_postage, invoice_total FROM invoice");
        }
    }

    private static void printRow(Connection connection, String sql) throws Exception {
        ResultSet rs = connection.createStatement().executeQuery(sql);
        while (rs.next()) {
            List<String> values = new ArrayList<String>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                values.add(rs.getMetaData().getColumnName(i) + "=" + rs.getString(i));
            }
            System.out.println(values);
        }
    }

    /** The inputs that the three PDF mains of commons/util/test name, then the mains. */
    private static void pdf() throws Exception {
        String desktop = "C:\\Users\\John Smith\\Desktop\\";
        File letters = new File(desktop + "contrat-AZ\\BUREAU-RH_0000011794.pdf");
        List<File> parts = new ArrayList<File>();
        for (int i = 1; i <= 11; i++) {
            File part = new File(desktop + "contrat-AZ\\bureau-rh_0000011794_" + String.format("%04d", i) + ".pdf");
            writePdf(part, "M. Client " + i, i + " rue de la Gare", "7500" + (i % 10) + " PARIS", "", "Lettre " + i);
            parts.add(part);
        }
        new PdfMerger().merge(parts, letters);
        System.out.println("PdfMerger: " + letters + " has " + new PdfTextExtractor(letters, 1).getPagesNumber() + " pages");
        com.evsazo.commons.util.test.PdfSplitterTest.main(new String[0]);
        PdfSplitter splitter = new PdfSplitter(letters);
        System.out.println("PdfSplitter: " + splitter.split(1) + " letters");
        splitter.close();
        com.evsazo.commons.util.test.PdfMergerTest.main(new String[0]);
        File samples = new File(desktop + "pdf-samples");
        samples.mkdirs();
        Files.copy(parts.get(0).toPath(), new File(samples, "letter.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        com.evsazo.commons.util.test.PdfTextExtractorTest.main(new String[0]);
        System.out.println("Recipient address block: " + new PdfTextExtractor(parts.get(0), 1).getRecipientAddressBlock());
    }
}
