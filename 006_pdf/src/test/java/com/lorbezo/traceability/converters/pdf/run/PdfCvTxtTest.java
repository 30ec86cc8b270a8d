/*
 * Runs PdfCvTxt.main end to end on PDFs made by SamplePdf or built in the test with PDFBox, then
 * checks what it wrote. The checks cover the text output with paragraphs, tables, images and
 * annotations, paragraph splits by rule, page and header filtering, passwords, ligatures, the
 * preview window, the annotation XML, and the retag and correctLinks modes that rewrite the PDF in
 * place. run reads back args[1], so each text or XML job passes the input and then the output
 * first. Each test gets its own JUnit temp directory.
 */
package com.lorbezo.traceability.converters.pdf.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorbezo.traceability.converters.pdf.graphic.Window;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontFactory;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionLaunch;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Each job run from PdfCvTxt.main on PDFs made by SamplePdf
 */
class PdfCvTxtTest {

	@TempDir
	Path dir;

	/**
	 * This is valid only when args[1] is the file main writes. The retag and correctLinks calls
	 * therefore call main directly.
	 */
	private String run(String... args) throws Exception {
		PdfCvTxt.main(args);
		return Files.readString(Path.of(args[1]), StandardCharsets.UTF_8);
	}

	private String sample(String name, boolean annotated) throws Exception {
		return SamplePdf.write(dir.resolve(name).toFile(), annotated).getAbsolutePath();
	}

	/**
	 * This is the expected table form: a #TABLE marker, one #TR line per row, and each cell as "|"
	 * plus its number and its text.
	 */
	private static final String TABLE = "\n#TABLE\n#TR|1 A1 cell |2 B1 cell \n#TR|1 A2 cell |2 B2 cell ";

	@Test
	void extractAllGivesParagraphsTableImageAndAnnotations() throws Exception {
		String pdf = sample("s.pdf", true);
		File log = Files.createFile(dir.resolve("run.log")).toFile();
		// The log file is created before the run and passed with -logFile. -withTimeInfo is what
		// should write "Done in" into it.
		String out = run(pdf, dir.resolve("s.txt").toString(), "-withBasicRules", "-withImages", "-withAnnotations",
				"-withTableLimits", "-utf8", "-withTimeInfo", "-logFile", log.getAbsolutePath());
		// the highlight starts left of the paragraph in the same row, so it comes first
		assertTrue(out.startsWith("\n" + SamplePdf.TITLE + " \n"
				+ "Annot_tester_REQ-1/ Requirement one/\t" + SamplePdf.BODY1 + " /End_annotation\n"
				+ SamplePdf.BODY1 + " " + SamplePdf.BODY2 + " \n" + SamplePdf.ITALIC + " " + TABLE + "\n<Picture<"), out);
		// The picture path comes between the two markers, and the page 2 text comes last.
		assertTrue(out.endsWith(">Picture>\n" + SamplePdf.PAGE2 + " "), out);
		Matcher m = Pattern.compile("<Picture<(.+)>Picture>").matcher(out);
		assertTrue(m.find());
		BufferedImage img = ImageIO.read(new File(m.group(1)));
		assertEquals(40, img.getWidth());
		// Masking with 0xFFFFFF drops the alpha byte, so only the RGB value is compared.
		assertEquals(0x3366CC, img.getRGB(5, 5) & 0xFFFFFF);
		// The extracted image is deleted after it has been checked.
		new File(m.group(1)).delete();
		assertTrue(Files.readString(log.toPath()).contains("Done in "));
	}

	/** The rule given splits the paragraphs where its own test differs */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"-leading|T#B#I", "-fontBold|T#BI", "-fontColor|T#BI", "-fontSize|T#BI",
			"-fontItalic|TB#I", "-fontName|TB#I", "-xShift|TB#I", "-entirePhrase|T#B#I" })
	void eachRuleSplitsParagraphs(String rule, String expected) throws Exception {
		String out = run(sample("r.pdf", false), dir.resolve("r.txt").toString(), rule);
		StringBuilder want = new StringBuilder("\n");
		for (char c : expected.toCharArray()) {
			want.append(c == 'T' ? SamplePdf.TITLE + " " : c == 'B' ? SamplePdf.BODY1 + " " + SamplePdf.BODY2 + " " : c == 'I' ? SamplePdf.ITALIC + " " : "\n");
		}
		assertTrue(out.startsWith(want.toString()), out);
	}

	@Test
	void filterPagesAndHeaderLeaveTextOut() throws Exception {
		// Page 2 is filtered out, since the list is numbered from 1. Only the italic line and the
		// table remain, so a 15 percent header must cover the title and both body lines.
		String out = run(sample("f.pdf", false), dir.resolve("f.txt").toString(), "-filterPages", "2", "-headerHeight", "15", "-withTableLimits");
		assertEquals("\n" + SamplePdf.ITALIC + " " + TABLE, out);
	}

	@Test
	void passwordOpensAnEncryptedPdf() throws Exception {
		String pdf = sample("e.pdf", false);
		PDDocument doc = PDDocument.load(pdf);
		// The user password is "secret" and the owner password is "owner". The run opens the file
		// with the user password.
		doc.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
		doc.save(pdf);
		doc.close();
		assertTrue(run(pdf, dir.resolve("e.txt").toString(), "-password", "secret").contains(SamplePdf.BODY1));
	}

	/** A glyph mapped to two characters ("fi") has one width: the line goes on after it */
	@Test
	void ligatureDoesNotCutTheText() throws Exception {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		// The ToUnicode cmap gives one character code two characters. The drawn "Aeld day" must
		// therefore read as "field day", and the test's doc comment names that pair as "fi".
		PDStream cmap = new PDStream(doc, new ByteArrayInputStream(("/CIDInit /ProcSet findresource begin 12 dict begin begincmap\n"
				+ "1 begincodespacerange <00> <FF> endcodespacerange\n1 beginbfchar <41> <00660069> endbfchar\n"
				+ "endcmap CMapName currentdict /CMap defineresource pop end end").getBytes(StandardCharsets.US_ASCII)));
		COSDictionary dict = new COSDictionary();
		dict.setItem(COSName.TYPE, COSName.FONT);
		dict.setItem(COSName.SUBTYPE, COSName.getPDFName("Type1"));
		dict.setItem(COSName.BASE_FONT, COSName.getPDFName("Helvetica"));
		dict.setItem(COSName.getPDFName("ToUnicode"), cmap);
		PDFont font = PDFontFactory.createFont(dict);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		SamplePdf.text(cs, font, 12, java.awt.Color.BLACK, 72, 720, "Aeld day");
		cs.close();
		// The highlight covers the drawn line, so the XML check can read the same text through the
		// annotation.
		page.getAnnotations().add(SamplePdf.highlight(70, 140, 716, 730));
		String pdf = dir.resolve("l.pdf").toString();
		doc.save(pdf);
		doc.close();
		// The expected output shows that the text after the two-character glyph is still on the
		// same line.
		assertEquals("\nfield day ", run(pdf, dir.resolve("l.txt").toString()));
		assertTrue(run(pdf, dir.resolve("l.xml").toString(), "-extractOnlyAnnotations").contains("<Line contents=\"field day\" />"));
	}

	@Test
	void previewShowsTheLinesInAWindow() throws Exception {
		run(sample("p.pdf", false), dir.resolve("p.txt").toString(), "-withPreview");
		Window window = null;
		// The loop scans every frame and keeps the last visible Window.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof Window && f.isVisible()) {
				window = (Window) f;
			}
		}
		assertNotNull(window);
		// More than five components show that lines were drawn, and dispose releases the frame.
		assertTrue(window.panel.getComponentCount() > 5);
		window.dispose();
	}

	@Test
	void extractOnlyAnnotationsWritesXml() throws Exception {
		String xml = run(sample("a.pdf", true), dir.resolve("a.xml").toString(), "-extractOnlyAnnotations");
		// This is the exact XML layout: tabs, a date in dd/MM/yyyy form, and one Line per
		// highlighted text line, which getAnnotationLinesFromXML reads back.
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<AnnotationsList>\n"
				+ "\t<Annotation id=\"REQ-1\" author=\"tester\" date=\"05/03/2021\">\n\t\t<Title>Requirement one</Title>\n"
				+ "\t\t<Line contents=\"" + SamplePdf.BODY1 + "\" />\n\t</Annotation>\n</AnnotationsList>", xml);
		// a highlight over no text still closes its element
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		SamplePdf.text(cs, PDType1Font.HELVETICA, 12, java.awt.Color.BLACK, 72, 100, "Footnote");
		cs.close();
		// The highlight spans y 716 to 730 while the only text is at y 100, so it covers no text.
		page.getAnnotations().add(SamplePdf.highlight(70, 140, 716, 730));
		String pdf = dir.resolve("e.pdf").toString();
		doc.save(pdf);
		doc.close();
		assertTrue(run(pdf, dir.resolve("e.xml").toString(), "-extractOnlyAnnotations")
				.endsWith("<Title>Requirement one</Title>\n\t</Annotation>\n</AnnotationsList>"));
		// In the text output, an annotation with no text still prints its title, a tab and the end
		// marker.
		assertTrue(run(pdf, dir.resolve("e.txt").toString(), "-withAnnotations").contains("Requirement one/\t/End_annotation"));
	}

	@Test
	void retagPutsTheAnnotationsBack() throws Exception {
		String xml = run(sample("a.pdf", true), dir.resolve("a.xml").toString(), "-extractOnlyAnnotations");
		String plain = sample("plain.pdf", false);
		// For -retag, the second argument is the XML to read, not an output file. -retagApparent
		// leaves the highlight visible.
		PdfCvTxt.main(new String[] { plain, dir.resolve("a.xml").toString(), "-retag", "-retagApparent" });
		PDDocument doc = PDDocument.load(plain);
		List<?> annots = ((PDPage) doc.getDocumentCatalog().getAllPages().get(0)).getAnnotations();
		assertEquals(1, annots.size());
		PDAnnotationTextMarkup markup = (PDAnnotationTextMarkup) annots.get(0);
		assertEquals("Requirement one", markup.getContents());
		assertFalse(markup.isHidden());
		doc.close();
		// Extracting from the retagged PDF must give the same XML, so the id, author, date, title
		// and text all survive the round trip.
		assertEquals(xml, run(plain, dir.resolve("b.xml").toString(), "-extractOnlyAnnotations"));
	}

	/** A text found twice is tagged once; a page without contents is passed over; a new log file is made */
	@Test
	void retagTagsRepeatedTextOnceAndSkipsBlankPages() throws Exception {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		doc.addPage(new PDPage());
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		SamplePdf.text(cs, PDType1Font.HELVETICA, 12, java.awt.Color.BLACK, 72, 690, SamplePdf.BODY1);
		SamplePdf.text(cs, PDType1Font.HELVETICA, 12, java.awt.Color.BLACK, 72, 500, SamplePdf.BODY1);
		cs.close();
		// The highlight covers only the first copy, at y 690. The second copy is drawn at y 500.
		page.getAnnotations().add(SamplePdf.highlight(72, 300, 687, 702));
		String pdf = dir.resolve("twice.pdf").toString();
		doc.save(pdf);
		doc.close();
		// The log file does not exist before this run, and the assertion requires the run to
		// create it.
		run(pdf, dir.resolve("t.xml").toString(), "-extractOnlyAnnotations", "-logFile", dir.resolve("new.log").toString());
		assertTrue(Files.exists(dir.resolve("new.log")));
		// The retag also reads page 2, which has no contents. Page 1 must end with exactly one
		// annotation even though its text appears twice.
		PdfCvTxt.main(new String[] { pdf, dir.resolve("t.xml").toString(), "-retag" });
		doc = PDDocument.load(pdf);
		assertEquals(1, ((PDPage) doc.getDocumentCatalog().getAllPages().get(0)).getAnnotations().size());
		doc.close();
	}

	@Test
	void correctLinksRewritesLinkActions() throws Exception {
		String pdf = sample("links.pdf", true);
		// Here the flag comes before the PDF, which is rewritten in place.
		PdfCvTxt.main(new String[] { "-correctLinks", pdf });
		PDDocument doc = PDDocument.load(pdf);
		List<?> annots = ((PDPage) doc.getDocumentCatalog().getAllPages().get(0)).getAnnotations();
		// The sample's link annotations at indexes 1 and 2 must now launch the relative paths
		// shown.
		assertEquals("docs/spec.pdf", ((PDActionLaunch) ((PDAnnotationLink) annots.get(1)).getAction()).getF());
		assertEquals("other.pdf", ((PDActionLaunch) ((PDAnnotationLink) annots.get(2)).getAction()).getF());
		doc.close();
	}

	@Test
	void versionAndUsage() throws Exception {
		// This runs in a child JVM with the same classpath and stderr merged into stdout. That
		// output must be only the version string, with exit code 0.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				PdfCvTxt.class.getName(), "-version", "x").redirectErrorStream(true).start();
		// waitFor returns false if the child has not ended within 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(PdfCvTxt.version, new String(p.getInputStream().readAllBytes()).trim());
		assertEquals(0, p.exitValue());
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// A single argument is one too few, so the usage text on stderr is captured into buf.
		System.setErr(new PrintStream(buf));
		try {
			PdfCvTxt.main(new String[] { "only-one.pdf" });
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString().startsWith("Usage: PdfCvTxt <input-pdf> <output-txt>"));
	}
}
