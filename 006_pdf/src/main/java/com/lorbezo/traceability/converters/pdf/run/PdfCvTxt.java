/*
 * Command-line entry point that reads options and then runs one of four modes over PDF files using
 * PDFBox. ExtractAll turns a PDF into a text file, ExtractOnlyAnnotations writes its annotations
 * as XML, Retag reads annotations from an XML file and inserts them into the PDF where their text
 * is found, and CorrectLinks corrects link actions in one PDF or in each PDF of a directory.
 * Options are gathered into local flags, then turned into a list of split rules, a page filter and
 * a log writer that the later steps share. Each PDF-reading mode loads the document through
 * parseDocument, feeds each page's content stream to a stripper or correcter, and the extraction
 * modes then run the stripper's organizing steps in a fixed order before a visitor writes the
 * output. Errors go through Functions.showError, and several of them end the process with exit
 * code 1.
 */
package com.lorbezo.traceability.converters.pdf.run;

import com.lorbezo.traceability.converters.pdf.rules.BaseRule;
import com.lorbezo.traceability.converters.pdf.rules.EntirePhraseRule;
import com.lorbezo.traceability.converters.pdf.rules.FontBoldRule;
import com.lorbezo.traceability.converters.pdf.rules.FontColorRule;
import com.lorbezo.traceability.converters.pdf.rules.FontItalicRule;
import com.lorbezo.traceability.converters.pdf.rules.FontNameRule;
import com.lorbezo.traceability.converters.pdf.rules.FontSizeRule;
import com.lorbezo.traceability.converters.pdf.rules.LeadingRule;
import com.lorbezo.traceability.converters.pdf.rules.XShiftRule;
import com.lorbezo.traceability.converters.pdf.sort.Couple;
import com.lorbezo.traceability.converters.pdf.structure.AnnotationCell;
import com.lorbezo.traceability.converters.pdf.structure.Line;
import com.lorbezo.traceability.converters.pdf.visitor.VisitorTXT;
import com.lorbezo.traceability.converters.pdf.visitor.VisitorXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.exceptions.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDStream;

public class PdfCvTxt {

    /**
     * Printed by -v and -version, which then end the process with exit code 0.
     */
    public static String version = "PdfCvTxt Version 1.0.3";

    /**
     * Load the PDF document.
     * @param input
     *            The InputStream from which the document is being loaded.
     * @param password Password to decrypt document.
     * @param withLog Indicates whether a log file will be generated.
     * @param logWriter will be written to log file if withLog is true.
     * @throws IOException
     *             If there is an error parsing the document.
     * @return The loaded document.
     */
    private static PDDocument parseDocument(InputStream input, String password, boolean withLog, OutputStreamWriter logWriter) throws IOException {

        // The method either returns a loaded and, if needed, decrypted document or ends the
        // process with exit code 1, so callers never receive null.
        PDDocument document = null;
        try {
            // A load failure is reported here and leaves document null, which the check below
            // turns into exit code 1.
            document = PDDocument.load(input);
        } catch (IOException e1) {
            Functions.showError("Error: The PDF document is not valid", withLog, logWriter);
        }

        if (document == null) {
            System.exit(1);
        }

        // An encrypted document is decrypted with the given password, which is the empty string
        // unless -password was passed. Each failure kind gets its own message and ends the
        // process.
        if (document.isEncrypted()) {
            try {
                document.decrypt(password);
            } catch (InvalidPasswordException e) {
                Functions.showError("Error: The document is encrypted.", withLog, logWriter);
                System.exit(1);
            } catch (CryptographyException e) {
                Functions.showError("Error: The document is encrypted. Please enter a valid password.", withLog, logWriter);
                System.exit(1);
            } catch (IOException e) {
                Functions.showError("Error: The document could not be decrypted.", withLog, logWriter);
                System.exit(1);
            }
        }
        return document;
    }

    /**
     * Used to parse PDFs and to extract text to a TXT file.
     * @param args
     *            Command line arguments: between 2 and 32 entries, including
     *            the input PDF file and the output file.
     * @throws IOException
     *             If there is an error parsing the document.
     * @throws CryptographyException 
     */
    public static void main(String[] args) throws IOException, CryptographyException {
        // -extractOnlyAnnotations, -retag and -correctLinks overwrite this value, so when several
        // are given the last one on the command line wins.
        String mode = "ExtractAll"; // Extract all data (text, annotations, tables, etc.)
        // Options:
        boolean epRule = false;
        // Each rule flag later adds one rule to the list passed to split, and -withBasicRules sets
        // four of them at once.
        boolean fbRule = false;
        boolean fcRule = false;
        boolean fiRule = false;
        boolean fnRule = false;
        boolean fsRule = false;
        boolean lRule = false;
        boolean xsRule = false;
        boolean withStyle = false;
        boolean withCellFolding = false;
        boolean withImages = false;
        boolean withCells = true;
        boolean withAnnotations = false;
        boolean isUtf8 = false;
        boolean fusionModeForCells = false;
        boolean cellLinkOption = false;
        boolean withTableLimits = false;
        boolean withLog = false;
        boolean withTimeInfo = false;
        String logFile = "";
        String password = "";
        // Header and footer heights, like the tolerance and zone count below, are passed unchanged
        // to the stripper constructors.
        float header = 0;
        float footer = 0;
        float graphicalSpace = 0;
        String filterPages = "";
        boolean withPreview = false;
        int zonesByPage = 10;
        float cellTolerance = 4f;
        // Read as a percentage and divided by 100 before use, so the default 33.33 becomes 0.3333.
        float leadingRatio = 33.33f; // 33.33% by default
        boolean annotationApparentForRetagMode = false;
        String filesToCorrect = "";

        // With fewer than 2 or more than 32 arguments only the usage text is printed and main
        // returns. So "-v" given alone prints usage rather than the version.
        if (args.length < 2 || args.length > 32) {
            usage();
        } else {
            File inFn = null;
            String outFnStr = null;

            // Options that take a value advance i to consume the next argument. If none follows,
            // args[i] is out of range and an ArrayIndexOutOfBoundsException ends the program.
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];

                // The version check happens while scanning, so arguments after -version or -v are
                // never read, and nothing parsed before them is used.
                if (arg.equals("-version")) {
                    System.out.println(version);
                    System.exit(0);
                }

                if (arg.equals("-v")) {
                    System.out.println(version);
                    System.exit(0);
                } else if (arg.equals("-headerHeight")) {
                    i++;
                    // Float.valueOf throws NumberFormatException on a non-numeric value, and that
                    // exception escapes main. The same holds for the other numeric options.
                    header = Float.valueOf(args[i]);
                } else if (arg.equals("-footerHeight")) {
                    i++;
                    footer = Float.valueOf(args[i]);
                } else if (arg.equals("-tolerance")) {
                    i++;
                    cellTolerance = Float.valueOf(args[i]);
                } else if (arg.equals("-filterPages")) {
                    i++;
                    filterPages = args[i];
                } else if (arg.equals("-zonesByPage")) {
                    i++;
                    zonesByPage = Integer.valueOf(args[i]);
                } else if (arg.equals("-extractOnlyAnnotations")) {
                    mode = "ExtractOnlyAnnotations";
                } else if (arg.equals("-retag")) {
                    mode = "Retag";
                } else if (arg.equals("-retagApparent")) {
                    annotationApparentForRetagMode = true;
                } else if (arg.equals("-correctLinks")) {
                    // In this mode the value is a PDF path or a directory, and the input and
                    // output checks below are skipped.
                    mode = "CorrectLinks";
                    i++;
                    filesToCorrect = args[i];
                } else if (arg.equals("-logFile")) {
                    withLog = true;
                    i++;
                    logFile = args[i];
                } else if (arg.equals("-password")) {
                    i++;
                    password = args[i];
                } else if (arg.equals("-withBasicRules")) {
                    // Turns on the font color, font name, font size and leading rules together.
                    fcRule = true;
                    fnRule = true;
                    fsRule = true;
                    lRule = true;
                } else if (arg.equals("-withImages")) {
                    withImages = true;
                } else if (arg.equals("-withStyle")) {
                    withStyle = true;
                } else if (arg.equals("-withCellsFolding")) {
                    withCellFolding = true;
                } else if (arg.equals("-withoutCells")) {
                    withCells = false;
                } else if (arg.equals("-withAnnotations")) {
                    withAnnotations = true;
                } else if (arg.equals("-withPreview")) {
                    withPreview = true;
                } else if (arg.equals("-withTableLimits")) {
                    withTableLimits = true;
                } else if (arg.equals("-withTimeInfo")) {
                    withTimeInfo = true;
                } else if (arg.equals("-withCellLinkOption")) {
                    cellLinkOption = true;
                } else if (arg.equals("-utf8")) {
                    isUtf8 = true;
                } else if (arg.equals("-fusionMode")) {
                    fusionModeForCells = true;
                } else if (arg.equals("-leadingRatio")) {
                    i++;
                    leadingRatio = Float.valueOf(args[i]);
                } else if (arg.equals("-entirePhrase")) {
                    epRule = true;
                } else if (arg.equals("-fontBold")) {
                    fbRule = true;
                } else if (arg.equals("-fontColor")) {
                    fcRule = true;
                } else if (arg.equals("-fontItalic")) {
                    fiRule = true;
                } else if (arg.equals("-fontName")) {
                    fnRule = true;
                } else if (arg.equals("-fontSize")) {
                    fsRule = true;
                } else if (arg.equals("-leading")) {
                    lRule = true;
                } else if (arg.equals("-xShift")) {
                    xsRule = true;
                } else if (arg.equals("-graphicalSpace")) {
                    i++;
                    graphicalSpace = Float.valueOf(args[i]);
                } else if (arg.matches("(?i).+\\.pdf")) {
                    inFn = new File(arg);
                } else {
                    // Any other argument, including an unrecognized option, becomes the output
                    // path, and the last one wins. In Retag mode this path is the XML annotation
                    // file that is read, not written.
                    outFnStr = arg;
                }
            }

            // A null, empty or unwritable path falls back to a fresh temp file. A path that does not
            // exist yet is used when its directory is writable.
            if (logFile == null || logFile.equals("") || ((new File(logFile)).exists() ? !(new File(logFile)).canWrite() : !(new File(logFile)).getAbsoluteFile().getParentFile().canWrite())) {
                // The fallback creates an empty temp file even when -logFile was not given. It is
                // scheduled for deletion at the end of main when logging is off.
                logFile = File.createTempFile("PdfCvTxt", ".log").getAbsolutePath();
            }

            OutputStreamWriter logWriter = null;
            if (withLog) {
                logWriter = new OutputStreamWriter(new FileOutputStream(logFile));
                // Opening the log truncates any existing file at that path.
                logWriter.write("");
            }

            if (!mode.equals("CorrectLinks")) {
                // A missing input gets the message with "null" as the name when no .pdf argument
                // was given at all.
                if (inFn == null || !inFn.exists()) {
                    Functions.showError("Error: \"" + inFn + "\" does not exist", withLog, logWriter);
                    System.exit(1);
                }
                if (outFnStr == null) {
                    // With no output argument the path is the input path plus ".txt", for example
                    // /docs/spec.pdf becomes /docs/spec.pdf.txt. Retag then reads its XML from
                    // that same default path.
                    outFnStr = inFn.getAbsolutePath() + ".txt";
                }
            }

            // normalize leadingRatio
            leadingRatio = leadingRatio / 100;

            /* Create rules */
            ArrayList<BaseRule> rules = new ArrayList<BaseRule>();
            // Rules are added in this fixed order, whatever order the flags had on the command
            // line.
            if (epRule) {
                rules.add(new EntirePhraseRule());
            }
            if (fbRule) {
                rules.add(new FontBoldRule());
            }
            if (fcRule) {
                rules.add(new FontColorRule());
            }
            if (fiRule) {
                rules.add(new FontItalicRule());
            }
            if (fnRule) {
                rules.add(new FontNameRule());
            }
            if (fsRule) {
                rules.add(new FontSizeRule());
            }
            if (lRule) {
                // The leading rule gets 1 plus the normalized ratio. With the default 33.33 it is
                // built with 1.3333.
                rules.add(new LeadingRule(leadingRatio + 1));
            }
            if (xsRule) {
                rules.add(new XShiftRule());
            }

            ArrayList<Integer> pagesToFilter = new ArrayList<Integer>();
            // A blank or absent -filterPages value leaves the list empty. Otherwise the list is
            // filled from the p1-p3,p4 style string shown in usage.
            if (!filterPages.trim().equals("")) {
                Functions.readPagesToFilter(filterPages, pagesToFilter);
            }

            InputStream input = null;
            PDDocument document = null;

            // Remove old temp files
            File dir = new File(System.getProperty("java.io.tmpdir"));
            // Lists the system temp directory so stale files from earlier runs can be removed
            // before this run creates its own.
            File[] files = dir.listFiles();
            Timestamp stamp = new Timestamp(System.currentTimeMillis());
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                if (name.startsWith("PdfCvTxt-") || name.startsWith("pdfbox")) {
                    // 43200000 ms is 12 hours, so a matching file last modified at least 12 hours
                    // before now is deleted. Newer ones stay.
                    if (files[i].lastModified() + 43200000 <= stamp.getTime()) {
                        files[i].delete();
                    }
                }
            }

            if (mode.equals("ExtractAll")) {
                input = new FileInputStream(inFn);
                document = parseDocument(input, password, withLog, logWriter);

                PDDocumentCatalog catalog = document.getDocumentCatalog();
                List<PDPage> allPages = catalog.getAllPages();
                // The stripper is sized by the page count, and the loop below passes the page
                // index i. Pages without a content stream are skipped but keep their index, so the
                // numbering still matches the document.
                AllDataStripper strip = new AllDataStripper(allPages.size(), cellTolerance, header, footer, zonesByPage, withImages, cellLinkOption, withAnnotations, withCells, withPreview, pagesToFilter);
                strip.setGraphicalSpace(graphicalSpace);
                // Sorting by position is turned on before any page is processed, as it is in the
                // other two stripper setups.
                strip.setSortByPosition(true);
                strip.setLogFile(logFile);

                // Each timing message measures from the previous checkpoint, while the final "Done
                // in" total measures from this start value.
                long time = System.currentTimeMillis();
                for (int i = 0; i < allPages.size(); i++) {
                    PDPage page = allPages.get(i);
                    PDStream contents = page.getContents();
                    if (contents != null) {
                        strip.processStream(page, page.findResources(), contents.getStream(), i, 0);
                    }
                }
                long parsedTime = System.currentTimeMillis();

                if (withTimeInfo) {
                    Functions.showInfo("Parsing and objects build:\t" + (parsedTime - time) + "ms", withLog, logWriter);
                }

                // Rectangle extraction runs only when cells are enabled (the default), and always
                // before organizeText.
                if (withCells) {
                    strip.extractRectangles();
                }

                long rectanglesTime = System.currentTimeMillis();

                if (withTimeInfo) {
                    Functions.showInfo("Rectangles extraction:\t" + (rectanglesTime - parsedTime) + "ms", withLog, logWriter);
                }

                strip.organizeText();
                strip.organizeImages();

                long textTime = System.currentTimeMillis();

                if (withTimeInfo) {
                    Functions.showInfo("Text treatment:\t" + (textTime - rectanglesTime) + "ms", withLog, logWriter);
                }

                // The stripper steps run as processStream for every page, then rectangles, text,
                // images, empty-line cleanup and finally split with the chosen rules. Retag
                // repeats this sequence but stops before split.
                strip.cleanEmptyLines();
                strip.split(rules);

                long paragraphsTime = System.currentTimeMillis();

                if (withTimeInfo) {
                    Functions.showInfo("Paragraphs build:\t" + (paragraphsTime - textTime) + "ms", withLog, logWriter);
                }

                // The visitor reads the fully split stripper and buffers the text until
                // write2File.
                VisitorTXT visitor = new VisitorTXT(cellTolerance, withCellFolding, withStyle, fusionModeForCells, withTableLimits);
                visitor.visitAllDataStripper(strip);

                // Write all pages (and annotations)
                FileOutputStream fstream = new FileOutputStream(outFnStr);
                OutputStreamWriter writer;
                // Without -utf8 the writer uses the platform's default charset.
                if (isUtf8) {
                    writer = new OutputStreamWriter(fstream, "UTF-8");
                    visitor.write2File(writer);
                } else {
                    writer = new OutputStreamWriter(fstream);
                    visitor.write2File(writer);
                }
                // Closing the writer also closes the underlying FileOutputStream and flushes the
                // text to disk.
                writer.close();

                long endTime = System.currentTimeMillis();

                if (withTimeInfo) {
                    Functions.showInfo("Sorting and file writing: \t" + (endTime - paragraphsTime) + "ms\n" + "Done in " + (endTime - time) + "ms", withLog, logWriter);
                }
            } else if (mode.equals("ExtractOnlyAnnotations")) {
                input = new FileInputStream(inFn);
                document = parseDocument(input, password, withLog, logWriter);

                // The annotation stripper has no page count, zone, image or cell options. It gets
                // only tolerance, header, footer and the page filter.
                AnnotationStripper strip = new AnnotationStripper(cellTolerance, header, footer, pagesToFilter);
                strip.setSortByPosition(true);

                PDDocumentCatalog catalog = document.getDocumentCatalog();
                List<PDPage> allPages = catalog.getAllPages();
                long time = System.currentTimeMillis();
                for (int i = 0; i < allPages.size(); i++) {
                    PDPage page = allPages.get(i);
                    // As in ExtractAll, pages with no content stream are skipped. The same holds
                    // for the retag loop below.
                    PDStream contents = page.getContents();
                    if (contents != null) {
                        strip.processStream(page, page.findResources(), contents.getStream(), i, 0);
                    }
                }
                strip.organizeText();
                strip.cleanEmptyLines();
                strip.split(rules);
                // The XML visitor writes the annotations found by the stripper.
                VisitorXML visitor = new VisitorXML(cellTolerance);

                visitor.visitAnnotationStripper(strip);
                // Write all pages (and annotations)
                FileOutputStream fstream = new FileOutputStream(outFnStr);
                OutputStreamWriter writer;
                // Both branches create a UTF-8 writer, so this mode writes UTF-8 whether or not
                // -utf8 was given.
                if (isUtf8) {
                    writer = new OutputStreamWriter(fstream, "UTF-8");
                    visitor.write2File(writer);
                } else {
                    writer = new OutputStreamWriter(fstream, "UTF-8");
                    visitor.write2File(writer);
                }
                writer.close();

                long endTime = System.currentTimeMillis();
                if (withTimeInfo) {
                    Functions.showInfo("Done in " + (endTime - time) + "ms", withLog, logWriter);
                }
            } else if (mode.equals("Retag")) {
                input = new FileInputStream(inFn);
                document = parseDocument(input, password, withLog, logWriter);
                // The input stream is closed right after loading, and the document is later saved
                // over the same path.
                input.close();

                PDDocumentCatalog catalog = document.getDocumentCatalog();
                List<PDPage> allPages = catalog.getAllPages();
                AllDataStripper strip = new AllDataStripper(allPages.size(), cellTolerance, header, footer, zonesByPage, withImages, cellLinkOption, withAnnotations, withCells, withPreview, pagesToFilter);
                strip.setSortByPosition(true);
                long time = System.currentTimeMillis();

                for (int i = 0; i < allPages.size(); i++) {
                    PDPage page = allPages.get(i);
                    PDStream contents = page.getContents();
                    if (contents != null) {
                        strip.processStream(page, page.findResources(), contents.getStream(), i, 0);
                    }
                    // The page's existing annotation list is emptied after its text is read. The
                    // only annotations the saved PDF then carries are those inserted below.
                    page.getAnnotations().clear();
                }
                if (withCells) {
                    strip.extractRectangles();
                }
                strip.organizeText();
                strip.organizeImages();
                strip.cleanEmptyLines();

                int comp = 20; // we use the first 'comp' letters to compare the title (if it has at least 'comp' letters)
                // Reads the annotations to place from the XML file at the output path. Each one
                // supplies its whole text for matching and its title for error messages.
                ArrayList<AnnotationCell> annotations = Functions.getAnnotationLinesFromXML(outFnStr, withLog, logWriter); // here we have the annotations read from the XML file
                // The ordered lines are copied to an array so that isTheTextOfAnAnnotation can
                // look ahead from index i. The value of its result is used as the inclusive index
                // of the last matching line.
                ArrayList<Line> lineTree = strip.getOrderedLines();
                Line[] lines = new Line[lineTree.size()];
                lineTree.toArray(lines);
                Hashtable<String, AnnotationCell> hash = new Hashtable<String, AnnotationCell>(); // Hastable to store the annotations
                ArrayList<String> keys = new ArrayList<String>();

                for (int i = 0; i < annotations.size(); i++) {
                    String s;
                    // For example a 35-character text is cut to its first 20 characters, while a
                    // 12-character text is kept whole.
                    if (annotations.get(i).getWholeText().length() > comp) {
                        s = annotations.get(i).getWholeText().substring(0, comp);
                    } else {
                        s = annotations.get(i).getWholeText();
                    }
                    // Appending the index keeps keys unique when two annotations share a prefix.
                    // Two texts starting "Shall" at positions 0 and 3 become "Shall0" and
                    // "Shall3".
                    hash.put(s + i, annotations.get(i)); // we put them into the Hash
                    keys.add(s + i); // we put thei keys into this array
                }

                for (int i = 0; i < lines.length; i++) {
                    Line line = lines[i];
                    // keys is never shortened, so j equals the index that was appended when key j
                    // was built.
                    for (int j = 0; j < keys.size(); j++) {
                        String s = new String(keys.get(j));
                        // Removing as many characters as j has digits gives back the prefix. For
                        // example key "Shall12" at j=12 loses two characters and becomes "Shall".
                        s = s.substring(0, s.length() - String.valueOf(j).length()); // strip the index suffix of the key
                        // The containsKey check skips annotations already placed, because each
                        // match removes its key from the hash.
                        if (hash.containsKey(keys.get(j)) && line.getPhrase().matches(Pattern.quote(s) + ".*")) {
                            // test whether the document contains the phrase of the annotation; if so,
                            // the annotation is created at this place
                            Couple<Integer> result = Functions.isTheTextOfAnAnnotation(lines, i, hash.get(keys.get(j)));
                            if (result != null) {
                                // Removing the matched annotation from the list is what later
                                // marks it as found. Anything still in the list afterwards is
                                // reported as not found. The matched entry is then dropped from the
                                // hash, so it is not inserted again at a later line.
                                annotations.remove(hash.get(keys.get(j)));
                                ArrayList<Line> linesToHighlight = new ArrayList<Line>();
                                for (int x = i; x <= result.getValue(); x++) {
                                    linesToHighlight.add(lines[x]);
                                }
                                Line first = linesToHighlight.get(0);
                                Line last = linesToHighlight.get(linesToHighlight.size() - 1);
                                // The annotation is always placed on the page of the first matched
                                // line.
                                PDPage page = allPages.get(first.getPageNum());
                                if (first.getPageNum() == last.getPageNum()) {
                                    Functions.insertAnnotation(hash.get(keys.get(j)), linesToHighlight, page, annotationApparentForRetagMode);
                                } else { // if the text is split in two pages
                                    for (int y = 0; y < linesToHighlight.size(); y++) {
                                        if (linesToHighlight.get(y).getPageNum() != first.getPageNum()) {
                                            // Lines from later pages are dropped, and y is stepped
                                            // back so the element that shifts into slot y is
                                            // checked too. Only the part of the text on the first
                                            // page is highlighted.
                                            linesToHighlight.remove(y);
                                            y--;
                                        }
                                    }
                                    Functions.insertAnnotation(hash.get(keys.get(j)), linesToHighlight, page, annotationApparentForRetagMode);
                                }
                                hash.remove(keys.get(j));
                            }
                        }
                    }
                }

                if (annotations.size() > 0) {
                    for (int i = 0; i < annotations.size(); i++) {
                        // Only the first line of the title is shown, for each annotation that no
                        // document line matched.
                        String[] s = annotations.get(i).getTitle().split("\\n");
                        Functions.showError("Error: Text not found for annotation: " + s[0], withLog, logWriter);
                    }
                }

                try {
                    // The retagged document overwrites the input PDF. IOExceptions other than
                    // FileNotFoundException propagate out of main.
                    document.save(inFn.getAbsolutePath());
                } catch (COSVisitorException e) {
                    Functions.showError(e.getMessage(), withLog, logWriter);
                    System.exit(1);
                } catch (FileNotFoundException e2) {
                    Functions.showError("Error: The PDF file doesn't exist or is being used by another program", withLog, logWriter);
                    System.exit(1);
                }

                long endTime = System.currentTimeMillis();
                if (withTimeInfo) {
                    Functions.showInfo("Done in " + (endTime - time) + "ms", withLog, logWriter);
                }
            } else if (mode.equals("CorrectLinks")) {
                // A value ending in .pdf is corrected as a single file. Otherwise it must be a
                // directory, and only the .pdf files directly inside it are handled, without
                // descending into subdirectories.
                if (filesToCorrect.matches("(?i).+\\.pdf")) {
                    correct(new File(filesToCorrect), withLog, logWriter);
                } else {
                    File directory = new File(filesToCorrect);
                    if (directory.isDirectory()) {
                        File[] listFiles = directory.listFiles();
                        for (int i = 0; i < listFiles.length; i++) {
                            if (listFiles[i].getName().matches("(?i).+\\.pdf")) {
                                correct(listFiles[i], withLog, logWriter);
                            }
                        }
                    } else {
                        Functions.showError("Error: The PDF file or the directory is not valid", withLog, logWriter);
                    }
                }
            }
            // In CorrectLinks mode both stay null, because correct opens and closes its own
            // document and stream.
            if (document != null) {
                document.close();
            }
            if (input != null) {
                input.close();
            }

            // Without -logFile the writer was never opened, and the temp log file made earlier is
            // scheduled for deletion when the JVM exits.
            if (withLog) {
                logWriter.close();
            } else {
                new File(logFile).deleteOnExit();
            }
        }
    }

    /**
     * This will print out a message telling how to use this tool.
     */
    private static void usage() {
        // The text is printed to standard error and lists the options the argument loop accepts.
        System.err.println("Usage: PdfCvTxt <input-pdf> <output-txt> [-password aPassword]" + "\t[-headerHeight aHeightInPercent] [-footerHeight aHeightInPercent]" + " [-tolerance aToleranceInPixels] [-filterPages p1-p3,p4,p6-p9,...]" + " [-zonesByPage aNumberOfZones]" + "\t[-extractOnlyAnnotations] [-retag] [-withStyle] [-withImages]" + " [-withAnnotations] [-withCellsFolding] [-withoutCells] [-withBasicRules]" + " [-withPreview] [-withTableLimits] [withTimeInfo] [-utf8] [-version]" + " [-fusionMode] [-leadingRatio aLeadingFloatValueInPercent] [-entirePhrase]" + " [-fontBold] [-fontColor] [-fontItalic]" + " [-fontName] [-fontSize] [-leading] [-xShift] ");
    }

    /*
     * parse the file searching for annotations and correct the link actions
     */
    public static void correct(File file, boolean withLog, OutputStreamWriter logWriter) {
        // Loads with an empty password, so an encrypted file needing a password ends the process
        // through parseDocument. Each page that has a content stream is run through the correcter,
        // and the document is then saved over the same file.
        PDDocument document = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            document = parseDocument(input, "", withLog, logWriter);
            PDDocumentCatalog catalog = document.getDocumentCatalog();
            List<PDPage> allPages = catalog.getAllPages();
            AnnotationCorrecter correcter = new AnnotationCorrecter();
            for (int i = 0; i < allPages.size(); i++) {
                PDPage page = allPages.get(i);
                PDResources resources = page.findResources();
                PDStream pstream = page.getContents();
                if (pstream != null) {
                    correcter.processStream(page, resources, pstream.getStream());
                }
            }
        } catch (Exception E) {
            // Any exception while processing is reported for this file only. The document is
            // closed and the method returns, so in directory mode the remaining files are still
            // handled.
            E.printStackTrace();
            Functions.showError("Error: The PDF file could not be corrected: " + file.getName(), withLog, logWriter);
            try {
                if (document != null) {
                    document.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        } finally {
            // The input stream is closed in every case, including before the save below rewrites
            // the file.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // A save failure from COSVisitorException or FileNotFoundException ends the process
            // without closing the document. Other IOExceptions are only printed.
            document.save(file.getAbsolutePath());
            document.close();
        } catch (COSVisitorException e) {
            Functions.showError(e.getMessage(), withLog, logWriter);
            System.exit(1);
        } catch (FileNotFoundException e2) {
            Functions.showError("Error: The PDF file doesn't exist or is being used by another program", withLog, logWriter);
            System.exit(1);
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }
}
