/*
 * Test helper: makes small journal, book and Bible PDFs with PDFBox, in the layouts the parsers
 * read. Chinese is set in Debian's Droid Sans Fallback and Latin in DejaVu, each embedded under the
 * font name whose words the parsers test (Serif, Bold, Mulberry, Knoll-Medium, DemiBold, BibleNum).
 * main writes them all into a folder, for trying the program by hand.
 */
package jce;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.util.Matrix;

/**
 * Each public method writes one PDF through a W. main writes all six into a folder, "pdfs" by
 * default; Fixture calls main with its Downloads folder.
 */
public final class TestPdfs {

    /**
     * Absolute paths to system font files. The PDFs can be made only on a machine where these
     * files exist.
     */
    static final String CJK = "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf";
    static final String SANS = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    static final String SERIF = "/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf";

    /** One PDF being written. */
    static final class W implements AutoCloseable {
        final PDDocument d = new PDDocument();
        final Map<String, PDFont> fonts = new HashMap<>();
        PDPageContentStream cs;
        float h;

        /** A font file embedded under the given name. */
        PDFont font(String name, String file) throws IOException {
            // The cache is keyed by name only, so each name is embedded once, and a later call
            // with the same name ignores its file argument.
            PDFont f = fonts.get(name);
            if (f != null) return f;
            PDType0Font t = PDType0Font.load(d, new File(file));
            // The name is set in the Type0 font, its descendant font and the font descriptor, so a
            // parser reading any of them sees the chosen name.
            t.getCOSObject().setName(COSName.BASE_FONT, name);
            t.getDescendantFont().getCOSObject().setName(COSName.BASE_FONT, name);
            t.getFontDescriptor().setFontName(name);
            fonts.put(name, t);
            return t;
        }

        void page(float w, float h) throws IOException {
            // The previous page's stream is closed before a new page starts; page must be called
            // before the first text or picture.
            if (cs != null) cs.close();
            PDPage p = new PDPage(new PDRectangle(w, h));
            d.addPage(p);
            cs = new PDPageContentStream(d, p);
            this.h = h;
        }

        /** Text from x at the baseline y (from the top): hanzi and full-width marks in zh, the rest in latin. */
        float text(float x, float y, float size, PDFont zh, PDFont latin, String s) throws IOException {
            int i = 0;
            while (i < s.length()) {
                boolean wide = wide(s.charAt(i));
                int j = i;
                while (j < s.length() && wide(s.charAt(j)) == wide) j++;
                PDFont f = wide ? zh : latin;
                // The lookaround split keeps each space as its own piece: "a b" gives "a", " ",
                // "b". A space only moves x on by 0.3 of the size.
                for (String word : s.substring(i, j).split("(?<= )|(?= )")) {
                    if (word.equals(" ")) { x += size * 0.3f; continue; }
                    cs.beginText();
                    // size 1 in a scaled text matrix, as typeset journals do
                    cs.setFont(f, 1);
                    // The font size is 1 and the matrix scales by size. The baseline moves from y
                    // measured from the top to h - y.
                    cs.setTextMatrix(new Matrix(size, 0, 0, size, x, h - y));
                    cs.showText(word);
                    cs.endText();
                    // Glyph widths are in thousandths of the font size, so a width of 500 at size
                    // 10 advances x by 5.
                    x += f.getStringWidth(word) / 1000 * size;
                }
                i = j;
            }
            return x;
        }

        void picture(float x, float y, float w, float hh, Color c) throws IOException {
            // A 60 by 40 JPEG of one colour, scaled into a w by hh box. y is the top edge, so the
            // box's bottom lies at h - y - hh.
            BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(c); g.fillRect(0, 0, 60, 40); g.dispose();
            cs.drawImage(JPEGFactory.createFromImage(d, img), x, h - y - hh, w, hh);
        }

        void save(File f) throws IOException {
            // The open stream must be closed before saving; cs is set to null so a later page()
            // won't close it again.
            if (cs != null) cs.close();
            cs = null;
            d.save(f);
        }

        @Override public void close() throws IOException { d.close(); }
    }

    /**
     * Han characters, the CJK Symbols and Punctuation block (3000 to 303F) and the Halfwidth and
     * Fullwidth Forms block (FF00 to FFEF) count as wide. So 。 and ， go to the Chinese font, and
     * ASCII digits and colons to the Latin one.
     */
    static boolean wide(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN
                || (c >= 0x3000 && c <= 0x303F) || (c >= 0xFF00 && c <= 0xFFEF);
    }

    /**
     * ZH_PARAS[i] and EN_PARAS[i] are the same paragraph, and the tests compare the English ones
     * directly.
     */
    static final String[] ZH_PARAS = {
        "上帝非常爱我们。约翰福音3:16说，上帝爱世人，甚至把他的独生子赐给他们。",
        "我们应该每天学习圣经。这样做，我们就能更了解上帝。",
    };
    static final String[] EN_PARAS = {
        "God loves us very much. John 3:16 says that God loved the world so much that he gave his only-begotten Son.",
        "We should study the Bible every day. In this way we can get to know God better.",
    };

    /** A one-article Chinese journal: title, two numbered paragraphs, a question and a picture. */
    public static void journalChs(File out) throws IOException {
        try (W w = new W()) {
            PDFont bold = w.font("SansSC-Bold", CJK), body = w.font("SerifSC-Regular", CJK),
                   sans = w.font("SansSC-Regular", CJK), latinSerif = w.font("DejaVuSerif", SERIF),
                   latinSans = w.font("DejaVuSans", SANS);
            w.page(420, 648);
            w.text(40, 80, 20, bold, latinSans, "上帝爱我们");
            float y = 130;
            for (int p = 0; p < ZH_PARAS.length; p++) {
                w.text(40, y, 8, sans, latinSans, String.valueOf(p + 1));
                String s = ZH_PARAS[p];
                for (int k = 0; k < s.length(); k += 30) {
                    w.text(50, y, 10, body, latinSerif, s.substring(k, Math.min(s.length(), k + 30)));
                    y += 16;
                }
                y += 8;
            }
            w.picture(60, 240, 80, 60, new Color(0x3366AA));
            w.text(40, 340, 9, sans, latinSans, "1．上帝怎样表明他爱我们？");
            w.text(40, 360, 9, sans, latinSans, "2．我们为什么应该学习圣经？");
            // A lone small 1 near the foot of the 648-unit page.
            w.text(200, 630, 8, sans, latinSans, "1");
            w.save(out);
        }
    }

    /** The English edition of that journal. */
    public static void journalEn(File out) throws IOException {
        try (W w = new W()) {
            PDFont title = w.font("Mulberry-Bold", SERIF), body = w.font("Mulberry-Regular", SERIF),
                   num = w.font("Mulberry-DemiBold", SANS), q = w.font("Knoll-Medium", SANS);
            w.page(420, 648);
            w.text(40, 80, 22, title, title, "GOD LOVES US");
            float y = 130;
            for (int p = 0; p < EN_PARAS.length; p++) {
                // paragraph 1 opens with body text, the first body-font line (the theme lies above it); the others with their number
                float x = p == 0 ? 40 : w.text(40, y, 8, num, num, String.valueOf(p + 1)) + 4;
                String s = EN_PARAS[p];
                int k = 0;
                while (k < s.length()) {
                    // Lines are at most 55 characters and break after the last space before that
                    // limit. Only the first line of a paragraph is indented past its number.
                    int e = Math.min(s.length(), k + 55);
                    if (e < s.length()) e = s.lastIndexOf(' ', e) + 1;
                    w.text(x, y, 10.5f, body, body, s.substring(k, e).trim());
                    x = 40; y += 15; k = e;
                }
                y += 8;
            }
            w.text(40, 340, 8.5f, q, q, "1. How has God shown that he loves us?");
            w.text(40, 360, 8.5f, q, q, "2. Why should we study the Bible?");
            w.save(out);
        }
    }

    /** A book with one lesson on pages 1-2 and a closing page. */
    public static void bookChs(File out) throws IOException {
        try (W w = new W()) {
            PDFont bold = w.font("SansSC-Bold", CJK), body = w.font("SansSC-Regular", CJK),
                   latinBold = w.font("DejaVuSans-Bold", SANS), latin = w.font("DejaVuSans", SANS);
            w.page(504, 648);
            // The lesson number 01 is drawn large, with its title beside it on the same baseline.
            w.text(40, 70, 36, bold, latinBold, "01");
            w.text(110, 70, 22, bold, latinBold, "上帝爱你");
            float y = 130;
            for (String s : ZH_PARAS) {
                for (int k = 0; k < s.length(); k += 30) {
                    w.text(40, y, 10, body, latin, s.substring(k, Math.min(s.length(), k + 30)));
                    y += 15;
                }
                y += 12;
            }
            // Page 2 holds the lesson's question, and page 3 is a closing page with only the
            // heading 附录.
            w.page(504, 648);
            w.text(40, 80, 10, bold, latinBold, "1．上帝怎样表明他爱我们？");
            w.page(504, 648);
            w.text(40, 80, 22, bold, latinBold, "附录");
            w.save(out);
        }
    }

    /** Its English edition, page for page. */
    public static void bookEn(File out) throws IOException {
        try (W w = new W()) {
            PDFont bold = w.font("Sans-Bold", SANS), body = w.font("Sans-Regular", SANS);
            w.page(504, 648);
            w.text(40, 70, 36, bold, bold, "01");
            w.text(110, 70, 22, bold, bold, "God Loves You");
            float y = 130;
            for (String s : EN_PARAS) {
                int k = 0;
                while (k < s.length()) {
                    // The same wrapping as journalEn, but with 70-character lines and no paragraph
                    // numbers.
                    int e = Math.min(s.length(), k + 70);
                    if (e < s.length()) e = s.lastIndexOf(' ', e) + 1;
                    w.text(40, y, 10, body, body, s.substring(k, e).trim());
                    y += 15; k = e;
                }
                y += 12;
            }
            w.page(504, 648);
            w.text(40, 80, 10, bold, bold, "1. How has God shown that he loves us?");
            w.page(504, 648);
            w.text(40, 80, 22, bold, bold, "Appendix");
            w.save(out);
        }
    }

    /** Book, chapter, then pairs of verse number ("" right after the chapter number: verse 1) and text. */
    static final String[][] ZH_VERSES = {
        {"约翰福音", "3", "16", "上帝爱世人，甚至赐下独生子。", "17", "上帝差儿子到世上来，不是要审判世人。"},
        {"诗篇", "23", "", "耶和华是我的牧者，我必一无所缺。"},
    };
    /**
     * The English Bible has a third book, 1 JOHN, that the Chinese one lacks. It tests a book name
     * that begins with a number.
     */
    static final String[][] EN_VERSES = {
        {"JOHN", "3", "16", "For God loved the world so much that he gave his only-begotten Son.",
                "17", "For God sent his Son into the world, not for him to judge the world."},
        {"PSALMS", "23", "", "Jehovah is my Shepherd. I will lack nothing."},
        {"1 JOHN", "4", "8", "Whoever does not love has not come to know God, because God is love."},
    };

    /** A Bible with a few verses: book headings, big chapter numbers, small verse numbers. */
    public static void bible(File out, boolean chinese) throws IOException {
        // Each book gets its own page with the heading at y 80 and the chapter number at y 130.
        // Verses start at y 130, each 16 units lower. An empty verse number puts the text straight
        // at x 80; otherwise it follows the small number after a 3-unit gap.
        String[][] books = chinese ? ZH_VERSES : EN_VERSES;
        try (W w = new W()) {
            PDFont head = w.font(chinese ? "SansSC-Bold" : "Sans-Bold", chinese ? CJK : SANS),
                   text = w.font(chinese ? "SerifSC-Regular" : "Serif-Regular", chinese ? CJK : SERIF),
                   latin = w.font("DejaVuSerif", SERIF), num = w.font("BibleNum-Bold", SANS);
            for (String[] b : books) {
                w.page(420, 648);
                w.text(40, 80, 18, head, head, b[0]);
                w.text(40, 130, 28, num, num, b[1]);
                float y = 130;
                // b[0] is the book and b[1] the chapter; from index 2, pairs of number and text
                // are read while both are present.
                for (int k = 2; k + 1 < b.length; k += 2) {
                    float x = b[k].isEmpty() ? 80 : w.text(80, y, 6, num, num, b[k]) + 3;
                    w.text(x, y, 10, text, latin, b[k + 1]);
                    y += 16;
                }
            }
            w.save(out);
        }
    }

    public static void main(String[] a) throws IOException {
        // The folder comes from the first argument, or "pdfs" when none is given, and is created
        // if missing.
        File dir = new File(a.length > 0 ? a[0] : "pdfs");
        dir.mkdirs();
        journalChs(new File(dir, "w_CHS_202401.pdf"));
        journalEn(new File(dir, "w_E_202401.pdf"));
        bookChs(new File(dir, "lff_CHS.pdf"));
        bookEn(new File(dir, "lff_E.pdf"));
        bible(new File(dir, "nwt_CHS.pdf"), true);
        bible(new File(dir, "nwt_E.pdf"), false);
    }
}
