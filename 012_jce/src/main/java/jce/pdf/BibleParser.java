/*
 * Reads a Bible PDF, Chinese or English, into a BibleIndex. It goes through the glyphs in
 * document order: a heading at least 1.3 times the body size that names a book starts that book, a
 * number at least 1.5 times the body size starts a chapter, and a small number (or one in the
 * Bible's number font) starts a verse. Text in between belongs to the current verse; text right
 * after a chapter number, before any verse number, is verse 1. The running heads and page numbers
 * in the top and bottom margins are skipped. Spaces are put back between Latin words where the
 * gap between glyphs or a line break calls for one.
 */
package jce.pdf;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import jce.dict.BibleBooks;
import jce.model.BibleIndex;

import org.apache.pdfbox.pdmodel.PDDocument;

/** Builds the verse index of a Bible PDF. */
public final class BibleParser {

    private BibleParser() {}

    /** Reads the whole PDF; {@code page} hears each page number as it is reached. */
    public static BibleIndex parse(File pdf, IntConsumer page) throws IOException {
        BibleIndex out = new BibleIndex();
        out.source = pdf.getName();
        out.sourceSize = pdf.length();
        try (PDDocument d = PDDocument.load(pdf)) {
            Map<Integer, Float> height = new HashMap<>();
            for (int i = 0; i < d.getNumberOfPages(); i++)
                height.put(i + 1, d.getPage(i).getMediaBox().getHeight());
            List<Glyph> all = GlyphExtractor.extract(d, 1, d.getNumberOfPages(), page);
            all.removeIf(g -> {
                float h = height.getOrDefault(g.page, 792f);
                return g.y < h * 0.06f || g.y > h * 0.94f;
            });
            read(all, out.verses);
        }
        return out;
    }

    private static void read(List<Glyph> all, Map<String, String> verses) {
        float body = bodySize(all);
        int book = 0, chapter = 0, verse = 0;
        StringBuilder text = new StringBuilder();
        Glyph prev = null;
        for (int i = 0; i < all.size(); ) {
            Glyph g = all.get(i);
            // a run of glyphs of one kind: digits of one size, or a heading
            if (Character.isDigit(g.c())) {
                int j = i; StringBuilder num = new StringBuilder();
                while (j < all.size() && Character.isDigit(all.get(j).c())
                        && Math.abs(all.get(j).size - g.size) < 0.5f && all.get(j).page == g.page) num.append(all.get(j++).ch);
                if (g.size >= body * 1.3f) {
                    int k = j; StringBuilder head = new StringBuilder(num);
                    while (k < all.size() && all.get(k).size >= body * 1.3f && !Character.isDigit(all.get(k).c())
                            && all.get(k).page == g.page) head.append(all.get(k++).ch);
                    int n = k > j ? bookOf(head.toString()) : 0;
                    if (n > 0) {
                        flush(verses, book, chapter, verse, text);
                        book = n; chapter = 0; verse = 0;
                        i = k; prev = null; continue;
                    }
                }
                if (g.size >= body * 1.5f) {
                    flush(verses, book, chapter, verse, text);
                    chapter = Integer.parseInt(num.toString());
                    verse = 1; i = j; prev = null; continue;
                }
                if (g.size <= body * 0.85f || g.bibleNum()) {
                    flush(verses, book, chapter, verse, text);
                    if (chapter == 0) chapter = 1;
                    verse = Integer.parseInt(num.toString());
                    i = j; prev = null; continue;
                }
            } else if (g.size >= body * 1.3f) {
                int j = i; StringBuilder head = new StringBuilder();
                while (j < all.size() && all.get(j).size >= body * 1.3f && !Character.isDigit(all.get(j).c())
                        && all.get(j).page == g.page) head.append(all.get(j++).ch);
                // "1SAMUEL" is matched against "1 Samuel" with spaces dropped
                int n = bookOf(head.toString());
                if (n > 0) {
                    flush(verses, book, chapter, verse, text);
                    book = n; chapter = 0; verse = 0;
                }
                i = j; prev = null; continue;
            }
            if (book > 0 && verse > 0) {
                if (prev != null && needsSpace(prev, g)) text.append(' ');
                text.append(g.ch);
                prev = g;
            }
            i++;
        }
        flush(verses, book, chapter, verse, text);
    }

    /** The book a heading names. */
    private static int bookOf(String head) {
        String h = head.replaceAll("\\s+", "");
        int n = BibleBooks.number(h);
        if (n > 0) return n;
        for (int k = 0; k < 66; k++)
            if (BibleBooks.EN[k].replace(" ", "").equalsIgnoreCase(h)) return k + 1;
        return 0;
    }

    /** A space between two Latin glyphs on different lines or with a gap between them. */
    private static boolean needsSpace(Glyph a, Glyph b) {
        if (a.isHan() || b.isHan()) return false;
        boolean newLine = a.page != b.page || Math.abs(a.y - b.y) > a.size * 0.5f;
        return newLine || b.x - a.right() > a.size * 0.15f;
    }

    private static void flush(Map<String, String> verses, int book, int chapter, int verse,
                              StringBuilder text) {
        String t = text.toString().trim();
        text.setLength(0);
        if (book <= 0 || chapter <= 0 || verse <= 0 || t.isEmpty()) return;
        verses.merge(book + ":" + chapter + ":" + verse, t, (a, b) -> a + (a.matches(".*\\p{IsHan}$") ? "" : " ") + b);
    }

    /** The most common size of the letters and hanzi. */
    private static float bodySize(List<Glyph> gs) {
        Map<Float, Integer> c = new HashMap<>();
        for (Glyph g : gs) if (g.isHan() || g.isLatin()) c.merge(Math.round(g.size * 2) / 2f, 1, Integer::sum);
        return c.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(10f);
    }
}
