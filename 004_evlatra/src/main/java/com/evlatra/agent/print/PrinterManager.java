/*
 * Connects the agent to local printers through the Java print service API. listPrinters reports
 * every service with capability flags and a key made by externalKey; find later accepts that key
 * or the plain name to pick a service. print sends Office files to OfficePrinter. It renders PDF,
 * image and text files through a PrinterJob with a matching Printable and an attribute set built
 * from PrintOptions. printTestPage uses the same find and attributes path with a one-page drawing.
 */
package com.evlatra.agent.print;

import com.evlatra.common.model.PrintOptions;
import com.evlatra.common.model.PrinterInfo;
import com.evlatra.common.protocol.PrintJobMessage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.Sides;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

public class PrinterManager {
    public List<PrinterInfo> listPrinters() {
        PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
        List<PrinterInfo> result = new ArrayList<>();
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            Map<String, Object> capabilities = new LinkedHashMap<>();
            // Default is decided by name equality, so it is false for every printer when the
            // system has no default service.
            capabilities.put("default", defaultService != null
                    && defaultService.getName().equals(service.getName()));
            // Both flags only say the attribute category is supported, not which values the driver
            // accepts.
            capabilities.put("supportsDuplex", service.isAttributeCategorySupported(Sides.class));
            capabilities.put("supportsColor", service.isAttributeCategorySupported(Chromaticity.class));
            // 驱动默认纸张尺寸与可打印区（mm），取不到时不上报
            Map<String, Object> imageable = imageableInfo(service);
            if (imageable != null) {
                capabilities.put("imageable", imageable);
            }
            // The key is the SHA-256 hex of the name, and the online flag is always true for
            // services the lookup returns.
            result.add(new PrinterInfo(externalKey(service.getName()), service.getName(), true, capabilities));
        }
        // Sorting by display name keeps the reported order stable between calls.
        result.sort(Comparator.comparing(PrinterInfo::name));
        return result;
    }

    /** 通过 printui.dll 把指定打印机设为系统默认打印机，成功返回 true */
    public boolean setDefaultPrinter(String printerName) {
        // A null or blank name returns false without starting any process.
        if (printerName != null && !printerName.isBlank()) {
            int exit;
            try {
                Process process = new ProcessBuilder("rundll32.exe", "printui.dll,PrintUIEntry", "/y", "/n",
                        printerName).redirectErrorStream(true).start();
                // Output is read to the end before waitFor so the child cannot block on a full
                // pipe; it is used only for the error message.
                String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                exit = process.waitFor();
                if (exit != 0) {
                    System.err.println("设置默认打印机失败: " + output.trim());
                }
            } catch (Exception e) {
                System.err.println("设置默认打印机异常: " + e.getMessage());
                return false;
            }
            return exit == 0;
        }
        return false;
    }

    /**
     * 用 PrinterJob 取该打印机默认页面的纸张尺寸与驱动可打印区边距（mm），
     * 取值失败时返回 null。
     */
    private Map<String, Object> imageableInfo(PrintService service) {
        try {
            // A fresh PrinterJob per service, used only to read the driver's default page; nothing
            // is printed.
            PrinterJob probe = PrinterJob.getPrinterJob();
            probe.setPrintService(service);
            PageFormat pf = probe.defaultPage();
            Paper paper = pf.getPaper();
            // PageFormat values are in points (1/72 inch); e.g. an A4 width of 595.28 pt becomes
            // 210.0 mm.
            double pt2mm = 25.4 / 72.0;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("leftMm", round1(pf.getImageableX() * pt2mm));
            m.put("topMm", round1(pf.getImageableY() * pt2mm));
            // Right margin is paper width minus left offset minus imageable width; e.g. 595.28 −
            // 18 − 559.28 = 18 pt → 6.35 → 6.4 mm.
            m.put("rightMm", round1((paper.getWidth() - pf.getImageableX() - pf.getImageableWidth()) * pt2mm));
            m.put("bottomMm",
                    round1((paper.getHeight() - pf.getImageableY() - pf.getImageableHeight()) * pt2mm));
            m.put("paperWidthMm", round1(paper.getWidth() * pt2mm));
            m.put("paperHeightMm", round1(paper.getHeight() * pt2mm));
            return m;
        } catch (Exception e) {
            // Any failure yields null, and listPrinters then leaves the "imageable" entry out.
            return null;
        }
    }

    private double round1(double v) {
        // Rounds to one decimal place, e.g. 6.35 → 63.5 → 64 → 6.4, and 12.34 → 12.3.
        return Math.round(v * 10) / 10.0;
    }

    public void print(PrintJobMessage jobMessage, Path file, PrintOptions defaults) throws Exception {
        PrintService service = find(jobMessage.printerExternalKey(), jobMessage.printerName());
        // Job options replace the defaults as a whole; individual fields are not merged.
        PrintOptions options = jobMessage.options() == null ? defaults : jobMessage.options();
        String extension = extension(jobMessage.fileName());
        // Office 文档交给本机 Office 通过 PowerShell 脚本打印
        if (OfficePrinter.isOfficeDocument(extension)) {
            OfficePrinter.print(file, service.getName(), options);
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintService(service);
        job.setJobName("EvlaTra-" + jobMessage.jobId());
        // The extension is already lower case; a file name without a dot gives "", which reaches
        // the default branch.
        switch (extension) {
            case "pdf" -> {
                // The document stays open until job.print returns because PDFPrintable renders
                // pages from it during printing; ACTUAL_SIZE keeps the PDF's own page size instead
                // of fitting it to the paper.
                try (PDDocument document = Loader.loadPDF(file.toFile())) {
                    job.setPrintable(new PDFPrintable(document, Scaling.ACTUAL_SIZE));
                    job.print(attributes(options));
                }
            }
            case "jpg", "jpeg", "png" -> {
                BufferedImage image = ImageIO.read(file.toFile());
                // ImageIO.read returns null when no installed reader recognises the file.
                if (image == null) throw new IOException("无法读取图片文件");
                job.setPrintable(imagePrintable(image));
                job.print(attributes(options));
            }
            case "txt", "md" -> {
                // Files.readString throws on bytes that are not valid UTF-8, so text jobs must be
                // UTF-8.
                String text = Files.readString(file, StandardCharsets.UTF_8);
                job.setPrintable(textPrintable(text));
                job.print(attributes(options));
            }
            default -> throw new IOException("不支持的文件类型: " + extension);
        }
    }

    public void printTestPage(String externalKey, String printerName, PrintOptions options) throws Exception {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintService(find(externalKey, printerName));
        job.setJobName("EvlaTra-Test");
        // One page only; both lines are placed relative to the imageable origin, 50 and 85 points
        // down.
        job.setPrintable((graphics, page, index) -> {
            if (index > 0) return Printable.NO_SUCH_PAGE;
            Graphics2D g = (Graphics2D) graphics;
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
            g.drawString("Cloud Print Agent", (float) page.getImageableX() + 20, (float) page.getImageableY() + 50);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            g.drawString("Test page / " + printerName, (float) page.getImageableX() + 20, (float) page.getImageableY() + 85);
            return Printable.PAGE_EXISTS;
        });
        job.print(attributes(options));
    }

    /**
     * Returns the defaults unchanged; the key is not consulted.
     */
    public PrintOptions optionsFor(String externalKey, PrintOptions defaults) { return defaults; }

    private PrintService find(String externalKey, String name) throws PrintException {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            // Returns the first service in lookup order that matches either the key or the exact
            // name, so the name still works if the key does not match.
            if (externalKey(service.getName()).equals(externalKey) || service.getName().equals(name)) return service;
        }
        throw new PrintException("本机找不到打印机: " + name);
    }

    private PrintRequestAttributeSet attributes(PrintOptions options) {
        PrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
        // Copies accepts only values of 1 or more and throws IllegalArgumentException otherwise.
        set.add(new Copies(options.copies()));
        // Only the exact strings LONG_EDGE and SHORT_EDGE select duplex; any other value prints
        // one-sided.
        set.add(switch (options.duplex()) {
            case "LONG_EDGE" -> Sides.TWO_SIDED_LONG_EDGE;
            case "SHORT_EDGE" -> Sides.TWO_SIDED_SHORT_EDGE;
            default -> Sides.ONE_SIDED;
        });
        set.add(options.color() ? Chromaticity.COLOR : Chromaticity.MONOCHROME);
        // Paper values other than A5 and LETTER fall back to A4; orientation is landscape only for
        // the exact string LANDSCAPE.
        set.add(switch (options.paperSize()) {
            case "A5" -> MediaSizeName.ISO_A5;
            case "LETTER" -> MediaSizeName.NA_LETTER;
            default -> MediaSizeName.ISO_A4;
        });
        set.add("LANDSCAPE".equals(options.orientation()) ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
        return set;
    }

    private Printable imagePrintable(BufferedImage image) {
        return (graphics, page, index) -> {
            if (index > 0) return Printable.NO_SUCH_PAGE;
            Graphics2D g = (Graphics2D) graphics;
            // Scaling fits the image into the imageable area with its aspect ratio kept, enlarging
            // small images too; e.g. 1000×500 px into 468×648 pt gives scale 0.468 and 468×234,
            // drawn at the top-left.
            double scale = Math.min(page.getImageableWidth() / image.getWidth(),
                    page.getImageableHeight() / image.getHeight());
            int width = (int) (image.getWidth() * scale);
            int height = (int) (image.getHeight() * scale);
            g.drawImage(image, (int) page.getImageableX(), (int) page.getImageableY(), width, height, null);
            return Printable.PAGE_EXISTS;
        };
    }

    private Printable textPrintable(String text) {
        return (graphics, page, index) -> {
            // The print system calls this once per page index and may call it again for the same
            // page, so the text is split anew on each call.
            Graphics2D g = (Graphics2D) graphics;
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
            FontMetrics metrics = g.getFontMetrics();
            int lineHeight = metrics.getHeight();
            int linesPerPage = Math.max(1, (int) page.getImageableHeight() / lineHeight);
            // CRLF is normalised before lone CR; the -1 limit keeps trailing empty lines, so empty
            // text still yields one blank page.
            String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
            int start = index * linesPerPage;
            if (start >= lines.length) return Printable.NO_SUCH_PAGE;
            // The first baseline sits one line height down so the first row's glyphs stay inside
            // the imageable area.
            int y = (int) page.getImageableY() + lineHeight;
            for (int i = start; i < Math.min(start + linesPerPage, lines.length); i++) {
                // Each line is drawn as one string with no wrapping.
                g.drawString(lines[i], (int) page.getImageableX(), y);
                y += lineHeight;
            }
            return Printable.PAGE_EXISTS;
        };
    }

    public String externalKey(String printerName) {
        try {
            // Gives 64 hex characters, and the same name always gives the same key; a null name
            // throws inside the try and ends as IllegalStateException.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(printerName.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String extension(String name) {
        int index = name == null ? -1 : name.lastIndexOf('.');
        // E.g. "Report.PDF" → "pdf" and "a.tar.gz" → "gz"; null or a name without a dot → "".
        return index < 0 ? "" : name.substring(index + 1).toLowerCase(Locale.ROOT);
    }
}
