/*
 * The short example of part 002_com's library calls, made as a caller makes them, against the
 * simplify_post database and the stand-ins that 002_com/run.sh starts (stubs.web.PostHosts):
 *   send JOB_ID      new MailevaFtpSenderEngine(JOB_ID).start(): the TEMP_JOB row is billed and posted
 *   billing          BillUtil on job 1: send authorisation, cost of 3 pages, billing
 *   refund JOB_ID    BillUtil.refundJob
 *   mail SUBJECT     one mail through SafeHtmlEmail (primary SMTP server, else the secondary one)
 *   pdf              eleven one-page letters merged (PdfMerger), split again (PdfSplitter), and the
 *                    first letter's address block (PdfTextExtractor); the files are the ones that the
 *                    mains of com.evsazo.commons.util.test name, in the working folder
 *   jdbc             one query twice through ConnectionCache: the second answer comes from its cache
 */
package com.evsazo.example;

import com.dravalia.smtp.parms.SmtpParms;
import com.dravalia.smtp.util.SafeHtmlEmail;
import com.evsazo.commons.util.PdfMerger;
import com.evsazo.commons.util.PdfSplitter;
import com.evsazo.commons.util.PdfTextExtractor;
import com.evsazo.database.util.BillUtil;
import com.evsazo.maileva.MailevaFtpSenderEngine;
import com.selroto.sql.cache.ConnectionCache;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class Example {

    public static void main(String[] args) throws Exception {
        switch (args[0]) {
        case "send": {
            MailevaFtpSenderEngine engine = new MailevaFtpSenderEngine(Integer.parseInt(args[1]));
            engine.start();
            engine.join();
            break;
        }
        case "billing":
            try (Connection connection = connection()) {
                System.out.println("sendJobAuthorized: " + BillUtil.sendJobAuthorized(connection, 1, 1, 1, 1, 1, 1, false));
                System.out.println("calculateJobCost of 3 pages: " + BillUtil.calculateJobCost(connection, 3, 1, 1, 1, 1, 0, -1, -1, false));
                System.out.println("billJobInSqlTransaction: " + BillUtil.billJobInSqlTransaction(connection, 1));
            }
            break;
        case "refund":
            try (Connection connection = connection()) {
                BillUtil.refundJob(connection, Integer.parseInt(args[1]));
            }
            break;
        case "mail": {
            SafeHtmlEmail email = new SafeHtmlEmail(SmtpParms.PASSWORD_PRIMARY_SMTP, SmtpParms.PASSWORD_SECONDARY_SMTP);
            email.setFrom("contact@postservice.example", "PostService");
            email.addTo("center@postservice.example");
            email.setSubject(args[1]);
            email.setMsg("<p>" + args[1] + "</p>");
            email.send();
            break;
        }
        case "pdf": {
            String folder = "C:\\Users\\John Smith\\Desktop\\contrat-AZ\\";
            List<File> letters = new ArrayList<File>();
            for (int i = 1; i <= 11; i++) {
                File letter = new File(folder + "bureau-rh_0000011794_" + String.format("%04d", i) + ".pdf");
                writePdf(letter, new String[] { "M. Client " + i, i + " rue de la Gare", "7500" + (i % 10) + " PARIS", "", "Lettre " + i });
                letters.add(letter);
            }
            File all = new File(folder + "BUREAU-RH_0000011794.pdf");
            new PdfMerger().merge(letters, all);
            System.out.println("PdfMerger: " + all + " has " + new PdfTextExtractor(all, 1).getPagesNumber() + " pages");
            PdfSplitter splitter = new PdfSplitter(all);
            System.out.println("PdfSplitter: " + splitter.split(1) + " letters");
            splitter.saveSplit(0);
            splitter.close();
            System.out.println("Recipient address block: " + new PdfTextExtractor(letters.get(0), 0).getRecipientAddressBlock());
            break;
        }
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
            throw new IllegalArgumentException(args[0]);
        }
    }

    private static Connection connection() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/simplify_post", "simplify_post", "");
    }

    /** A PDF with one page for each array of lines. */
    public static File writePdf(File file, String[]... pages) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (String[] lines : pages) {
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
            }
            document.save(file);
        }
        return file;
    }
}
