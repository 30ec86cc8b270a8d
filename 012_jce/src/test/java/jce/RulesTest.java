/*
 * Tests the rules the jobs rest on, each with input built in the test itself rather than through
 * Fixture. A hand-made token list checks how references are found and linked. Study files written
 * as raw JSON check how Store reads or refuses them. A content stream written by hand checks how
 * the glyph extractor applies /ActualText.
 */
package jce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import org.junit.jupiter.api.Test;

import jce.model.Doc;
import jce.pdf.Glyph;
import jce.pdf.GlyphExtractor;
import jce.pdf.RefFinder;

/** The rules the jobs rest on: reading references, reading study files, reading glyphs. */
class RulesTest {

    /**
     * Builds a paragraph block whose tokens have empty pinyin. A token counts as a word unless it
     * consists only of digits, colons, commas, enumeration commas and dashes (ASCII or
     * full-width), or is the full stop 。. So 约翰福音 is a word and 3 is not.
     */
    static Doc.Block block(String... toks) {
        Doc.Block b = new Doc.Block("p");
        for (String t : toks) b.toks.add(new Doc.Tok(t, "", !t.matches("[0-9:：,，、\\-–]+") && !t.equals("。")));
        return b;
    }

    /** Ranges and lists of verses, a chapter alone, and a book name with no number after it. */
    @Test void references() {
        Doc d = new Doc();
        // Token indexes: 1 约翰福音, 2 3, 3 ：, 4 16, 5 -, 6 18, 7 ，, 8 20, 9 。, 10 诗篇, 11 23, 13 马太福音,
        // 14 说.
        d.blocks.add(block("见", "约翰福音", "3", "：", "16", "-", "18", "，", "20", "。", "诗篇", "23", "。", "马太福音", "说"));
        RefFinder.link(d);
        assertEquals(2, d.refs.size());
        // The range 16-18 expands to 16, 17, 18, and the 20 after the comma is added to the same
        // reference.
        assertEquals(List.of(16, 17, 18, 20), d.refs.get(0).verses);
        assertEquals(19, d.refs.get(1).book);
        assertEquals(23, d.refs.get(1).chapter);
        assertEquals(List.of(), d.refs.get(1).verses);
        List<Doc.Tok> t = d.blocks.get(0).toks;
        // A token's r is the index of its reference in d.refs: tokens 1 to 8 carry 0, tokens
        // outside any reference carry -1.
        assertEquals(0, t.get(1).r);
        assertEquals(0, t.get(8).r);
        assertEquals(-1, t.get(9).r, "the full stop is not part of the reference");
        assertEquals(-1, t.get(13).r, "a book name without a chapter is no reference");
        // A second link must rebuild the references rather than add to them, so the count stays 2.
        RefFinder.link(d);
        assertEquals(2, d.refs.size(), "linking again starts afresh");
    }

    /** A study kept as plain JSON is read; a file that is no study is refused. */
    @Test void studyFiles() throws IOException {
        File dir = Files.createTempDirectory("jce-rules").toFile();
        File old = new File(dir, "old.jce");
        // The file is plain JSON with no r fields at all.
        Files.writeString(old.toPath(), "{\"title\":\"旧\",\"blocks\":[{\"t\":\"p\",\"toks\":[{\"w\":\"上帝\",\"p\":\"Shàngdì\",\"word\":true}]}]}");
        Doc d = Store.load(old);
        assertEquals("旧", d.title);
        assertEquals(-1, d.blocks.get(0).toks.get(0).r, "fields the file lacks keep their defaults");
        File bad = new File(dir, "bad.jce");
        // Text that is not JSON must make peek throw IOException.
        Files.writeString(bad.toPath(), "not a study");
        assertThrows(IOException.class, () -> Store.peek(bad));
    }

    /** /ActualText, nested too, takes the place of its glyphs within a marked paragraph. */
    @Test void actualTextInDocumentOrder() throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage();
            pdf.addPage(page);
            PDResources res = new PDResources();
            String f = res.add(PDType1Font.HELVETICA).getName();
            page.setResources(res);
            // Draws AB, then a span with ActualText X holding a nested span with ActualText Z
            // around the glyph Y, then CD. The outer text replaces everything inside it, nested
            // text included, so the expected reading is ABXCD.
            String c = "/P <</MCID 0>> BDC BT /" + f + " 12 Tf 72 700 Td (AB) Tj"
                    + " /Span <</ActualText (X)>> BDC /Span <</ActualText (Z)>> BDC (Y) Tj EMC EMC (CD) Tj ET EMC";
            page.setContents(new PDStream(pdf, new ByteArrayInputStream(c.getBytes(StandardCharsets.US_ASCII))));
            StringBuilder text = new StringBuilder();
            for (Glyph g : GlyphExtractor.extract(pdf, 1, 1)) text.append(g.ch);
            assertEquals("ABXCD", text.toString());
        }
    }
}
