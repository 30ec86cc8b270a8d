/*
 * Turns a page range of a journal PDF into a Doc, using only layout cues: font face, size compared
 * with the most common hanzi size, line starts and position on the page. The constructor extracts
 * every glyph once. parse then drops footers and filler marks and splits glyphs into a hanzi
 * stream and, in the pinyin edition, a pinyin stream. It tokenises with readings, groups tokens
 * into role runs and assembles them into ordered blocks. parse overwrites the instance fields
 * sansBody, indentStarts and marks, so runs and assemble depend on earlier steps of the same call.
 * Pictures, the cover picture, glosses and reference links are added after the blocks are ordered.
 */
package jce.pdf;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jce.dict.BibleBooks;
import jce.dict.Cedict;
import jce.dict.Pinyin;
import jce.model.Doc;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Rebuilds a journal article PDF into the Doc model by classifying glyphs by
 * font, size, starting x and page position.
 */
public final class JournalParser {

    /** Table-of-contents entry. Page numbers are 1-based. */
    public static final class Article {
        public final int page;     // 1-based first page
        /**
         * Set only by articles(); stays 0 for an Article that has not been through that method.
         */
        public int lastPage;       // inclusive
        public final String title; // large-size text of the first page
        Article(int page, String title) { this.page = page; this.title = title; }
        @Override public String toString() { return "p." + page + "  " + title; }
    }

    private final PDDocument pdf;
    private final Cedict dict;
    /**
     * Every glyph of the whole document, extracted once; articles(), startsFeature() and parse()
     * all filter this list instead of re-reading the PDF.
     */
    private final List<Glyph> all;
    /**
     * Media box height per 1-based page; readers fall back to 648 pt when a page is missing.
     */
    private final Map<Integer, Float> pageHeight = new HashMap<>();

    public JournalParser(PDDocument pdf, Cedict dict) throws IOException {
        this.pdf = pdf; this.dict = dict;
        // All pages are extracted up front, so construction costs the same whether parse later
        // covers one page or all of them.
        this.all = GlyphExtractor.extract(pdf, 1, pdf.getNumberOfPages());
        for (int i = 0; i < pdf.getNumberOfPages(); i++)
            pageHeight.put(i + 1, pdf.getPage(i).getMediaBox().getHeight());
    }

    public int pageCount() { return pdf.getNumberOfPages(); }

    /** Articles start on pages carrying title-size hanzi. Each ends before the
     *  next article or before the first feature page: one with "ISSN" or with
     *  bold hanzi in the top margin. */
    public List<Article> articles() {
        // Title size is judged against the document-wide body size, so any hanzi at least 1.7
        // times the most common hanzi size counts; with body 10 pt that means 17 pt and up.
        float body = bodySize(all);
        List<Article> out = new ArrayList<>();
        Map<Integer, StringBuilder> titles = new LinkedHashMap<>();
        for (Glyph g : all) {
            // Only hanzi and a few full-width punctuation marks add to a title; large latin
            // letters and other symbols are skipped.
            if (g.size < body * 1.7f || g.isLatin()) continue;
            if (!g.isHan() && !"！？，、：".contains(g.ch)) continue;
            // LinkedHashMap keeps pages in the order their first title glyph appears among the
            // glyphs, and the Article list follows that order.
            titles.computeIfAbsent(g.page, k -> new StringBuilder()).append(g.ch);
        }
        // A page needs at least two qualifying characters to open an article.
        for (var e : titles.entrySet()) if (e.getValue().length() >= 2)
            out.add(new Article(e.getKey(), e.getValue().toString()));
        for (int i = 0; i < out.size(); i++) {
            Article a = out.get(i);
            // Articles on pages 3 and 9 of a 20-page document first get lastPage 8 and 20, before
            // any feature page shortens them.
            a.lastPage = i + 1 < out.size() ? out.get(i + 1).page - 1 : pageCount();
            // The first page of an article is never tested, so an article may open on a page that
            // also carries a feature marker.
            for (int p = a.page + 1; p <= a.lastPage; p++) if (startsFeature(p)) { a.lastPage = p - 1; break; }
        }
        return out;
    }

    private boolean startsFeature(int page) {
        // 648 pt is the fallback height for a page missing from the map.
        float h = pageHeight.getOrDefault(page, 648f);
        StringBuilder text = new StringBuilder(), top = new StringBuilder();
        for (Glyph g : all) {
            if (g.page != page) continue;
            text.append(g.ch);
            // The top margin is the upper 8.5% of the page, y below about 55 pt when h is 648. y
            // grows down the page, as the footer test also assumes.
            if (g.isHan() && g.bold() && g.y < h * 0.085f) top.append(g.ch);
        }
        // Page text is joined without spaces, so the ISSN match needs its four glyphs adjacent in
        // glyph order.
        return text.indexOf("ISSN") >= 0 || top.length() >= 2;
    }

    /** Page-number, journal-name and date lines at the bottom of a page. */
    private static final Pattern FOOTER = Pattern.compile("^(\\d{1,3})?(守望台|警醒！|\\d{4}年\\d{1,2}月)?(\\d{1,3})?$");
    /**
     * A date line: year and month, then day digits or a day range with dash or tilde variants, an
     * optional day character and any trailing text. assemble uses it to turn a heading run into a
     * date block.
     */
    private static final Pattern DATE = Pattern.compile("^\\d{4}年\\d{1,2}月[\\d\\-–—~～]+日?.*$");
    /**
     * A question number such as 3. or 4-5．, found anywhere in a run's text.
     */
    private static final Pattern QNUM = Pattern.compile("(\\d+(?:[-–]\\d+)?)[．.]");

    // -------- tokenising ---------------------------------------------------

    private static final class T {
        /**
         * w is the token text, one glyph or several hanzi joined into a word. py is its reading
         * and g the glyph it starts on. style is copied from that glyph at construction.
         */
        String w; String py = ""; boolean han; Glyph g; String style;
        /**
         * Index into the PWord list of this token's printed pinyin word, or -1; in the pinyin
         * edition adjacent hanzi with equal pw join into one token.
         */
        int pw = -1;
        T(String w, boolean han, Glyph g) { this.w = w; this.han = han; this.g = g; style = g.style(); }
    }

    private static final class Run {
        /**
         * role is one of the role() strings or fn, qnum or pnum; indent marks a body run that
         * begins at an indented line start.
         */
        String role; List<T> toks = new ArrayList<>(); String n = ""; boolean indent;
        Run(String role) { this.role = role; }
        /**
         * Tokens are joined with no separator, so the text has no spaces between words.
         */
        String text() { StringBuilder sb = new StringBuilder(); for (T t : toks) sb.append(t.w); return sb.toString(); }
        /**
         * Needs at least one token; runs() always adds a token to a Run right after creating it.
         */
        Glyph first() { return toks.get(0).g; }
    }

    // -------- driver -------------------------------------------------------

    public Doc parse(int from, int to, String sourceName) {
        List<Glyph> gs = new ArrayList<>();
        for (Glyph g : all) if (g.page >= from && g.page <= to) gs.add(g);
        // The filler characters are removed before any counting, so they never become tokens or
        // affect the edition and size statistics.
        gs.removeIf(g -> "◌_＿\u2017".contains(g.ch) || g.ch.equals("◌"));
        // Footers go before the edition and size statistics so that page numbers and journal names
        // do not skew them.
        removeFooters(gs);

        // The pinyin edition has many latin glyphs; fonts used for more than
        // 20 latin glyphs are taken as pinyin fonts.
        Map<String, Integer> fontLatin = new HashMap<>();
        int han = 0, latin = 0;
        for (Glyph g : gs) {
            if (g.isLatin()) { latin++; fontLatin.merge(g.font, 1, Integer::sum); }
            else if (g.isHan()) han++;
        }
        // The pinyin edition is detected when latin glyphs exceed 30% of hanzi: 1000 hanzi with
        // 400 latin gives pinyin, with 250 latin gives plain.
        boolean pinyinEd = latin > han * 0.3;
        Set<String> pinyinFonts = new HashSet<>();
        // In the plain edition pinyinFonts stays empty and every glyph, latin or not, goes to the
        // hanzi stream.
        if (pinyinEd) fontLatin.forEach((f, n) -> { if (n > 20) pinyinFonts.add(f); });

        List<Glyph> py = new ArrayList<>(), zh = new ArrayList<>();
        // A glyph in a pinyin font that is neither hanzi nor a digit joins the pinyin stream even
        // when isLatin is false.
        for (Glyph g : gs) {
            // digits in a pinyin font stay in the hanzi stream
            boolean isPy = g.isLatin()
                || (pinyinEd && pinyinFonts.contains(g.font) && !g.isHan() && !Character.isDigit(g.c()));
            (isPy && pinyinEd ? py : zh).add(g);
        }

        // Recomputed on this range's hanzi stream only, so it can differ from the document-wide
        // size used by articles().
        float body = bodySize(zh);
        // Body type is whichever face is more common at body size: serif or
        // regular sans.
        int serif = 0, sans = 0;
        // Bold and medium sans hanzi are not counted as sans body, since those faces go to
        // headings and labels; a tie keeps serif as the body face.
        for (Glyph g : zh) {
            if (!g.isHan() || !atBodySize(g, body)) continue;
            if (g.serif()) serif++;
            else if (!g.bold() && !g.medium()) sans++;
        }
        // role() and runs() read sansBody, so it must be set before tokens are classified.
        sansBody = sans > serif;
        // The plain edition has no printed pinyin words; its readings come from the dictionary.
        List<PWord> pwords = pinyinEd ? pinyinWords(py) : List.of();

        List<T> toks = tokens(zh, pwords, pinyinEd);
        // runs() reads this field to open a new body run at each indented line, so it has to be
        // filled first.
        indentStarts = indentStarts(toks, body);
        List<Run> runs = runs(toks, body);

        Doc doc = assemble(runs);
        doc.edition = pinyinEd ? "pinyin" : "plain";
        doc.sourceFile = sourceName; doc.pageFrom = from; doc.pageTo = to; doc.layout = 3;
        // The title is the first title block; with none, the file name without .pdf is used.
        for (Doc.Block b : doc.blocks) if (b.t.equals("title")) { doc.title = b.text(); break; }
        if (doc.title.isEmpty()) doc.title = sourceName.replaceAll("\\.pdf$", "");
        // Pictures are inserted into the assembled block order; addPictures also runs markBoxes
        // and the cover step.
        addPictures(doc, from, to);
        // only the dictionary pinyin of the plain edition gets sentence capitals
        if (!pinyinEd) capitalizeSentences(doc);
        for (Doc.Block b : doc.blocks) for (Doc.Tok k : b.toks)
            if (k.word) doc.gloss.computeIfAbsent(k.w, dict::gloss);
        RefFinder.link(doc);
        return doc;
    }

    /** Upper-cases the pinyin of the first word of each sentence. */
    public static void capitalizeSentences(Doc doc) {
        // The flag resets for each block, so the first word of every block is capitalised.
        // Non-word tokens other than sentence-end punctuation leave the flag unchanged.
        for (Doc.Block b : doc.blocks) {
            boolean start = true;
            for (Doc.Tok t : b.toks) {
                if (t.word) {
                    // A word with empty pinyin still clears the start flag, so the word after it
                    // is not capitalised.
                    if (start && !t.p.isEmpty()) t.p = Pinyin.capitalize(t.p);
                    start = false;
                } else if ("。！？!?".contains(t.w)) start = true;
            }
        }
    }

    // -------- pages --------------------------------------------------------

    static float bodySize(List<Glyph> gs) {
        Map<Float, Integer> c = new HashMap<>();
        for (Glyph g : gs) if (g.isHan()) c.merge(Math.round(g.size * 10) / 10f, 1, Integer::sum);
        // Sizes are rounded to one decimal, so 10.46 and 10.54 both count as 10.5, and the most
        // frequent hanzi size wins. Ties depend on HashMap order. With no hanzi the result is 11.
        return c.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(11f);
    }

    private void removeFooters(List<Glyph> gs) {
        Map<String, List<Glyph>> lines = new LinkedHashMap<>();
        for (Glyph g : gs) {
            float h = pageHeight.getOrDefault(g.page, 648f);
            // only the bottom 55 pt of a page can hold a footer
            if (g.y < h - 55) continue;
            // Glyphs are keyed by page and y/3 rounded, so y 600.2 and 601.4 both key 200 and
            // share a line. A line sitting on a bucket edge can split into two.
            lines.computeIfAbsent(g.page + ":" + Math.round(g.y / 3), k -> new ArrayList<>()).add(g);
        }
        Set<Glyph> drop = new HashSet<>();
        for (List<Glyph> line : lines.values()) {
            // Sorting by x makes the joined string read left to right before it is matched.
            line.sort((a, b) -> Float.compare(a.x, b.x));
            StringBuilder sb = new StringBuilder(); for (Glyph g : line) sb.append(g.ch);
            String s = sb.toString();
            // A whole line that matches, such as a bare page number, is dropped.
            if (FOOTER.matcher(s).matches()) { drop.addAll(line); continue; }
            // A footer can share its line with other text: test each half too.
            List<Glyph> left = new ArrayList<>(), right = new ArrayList<>();
            // mid lies halfway between the line's left edge and the right edge of its last glyph;
            // each glyph goes to a half by its centre.
            float mid = (line.get(0).x + line.get(line.size() - 1).right()) / 2;
            for (Glyph g : line) (g.cx() < mid ? left : right).add(g);
            for (List<Glyph> part : List.of(left, right)) {
                StringBuilder p = new StringBuilder(); for (Glyph g : part) p.append(g.ch);
                // Only a half that matches on its own is dropped, so body text sharing the line
                // stays.
                if (p.length() > 0 && FOOTER.matcher(p).matches()) drop.addAll(part);
            }
        }
        gs.removeAll(drop);
    }

    // -------- pinyin words -------------------------------------------------

    private static final class PWord { String text; float x0, x1, y, size; int page; }

    /**
     * Lines are keyed by page and y doubled and rounded, so glyphs within about half a point share
     * a line. Within a line, a gap over 0.22 of the glyph size starts a new word; at size 9 that
     * is 1.98 pt. Each word keeps the y, size and page of its first glyph.
     */
    private static List<PWord> pinyinWords(List<Glyph> py) {
        List<PWord> out = new ArrayList<>();
        Map<String, List<Glyph>> lines = new LinkedHashMap<>();
        for (Glyph g : py) lines.computeIfAbsent(g.page + ":" + Math.round(g.y * 2), k -> new ArrayList<>()).add(g);
        for (List<Glyph> line : lines.values()) {
            line.sort((a, b) -> Float.compare(a.x, b.x));
            PWord cur = null;
            for (Glyph g : line) {
                if (cur == null || g.x - cur.x1 > g.size * .22f) {
                    cur = new PWord(); cur.text = "";
                    cur.x0 = g.x; cur.y = g.y; cur.size = g.size; cur.page = g.page;
                    out.add(cur);
                }
                // x1 keeps the furthest right edge seen so far; it starts at 0, so the first glyph
                // always raises it.
                cur.text += g.ch; cur.x1 = Math.max(cur.x1, g.right());
            }
        }
        return out;
    }

    /** Number of vowel groups in a pinyin word, tone marks ignored. */
    public static int syllables(String py) {
        // NFD splits tone marks and ü into base letters plus combining marks, which are then
        // removed. Every maximal run of a, e, i, o, u, v counts once: zhōngguó becomes zhongguo,
        // with two groups. Text without vowels gives 0, which callers raise to 1.
        String s = Normalizer.normalize(py.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        int n = 0; Matcher m = Pattern.compile("[aeiouv]+").matcher(s);
        while (m.find()) n++;
        return n;
    }

    /** Assigns pinyin words to the hanzi of a line, but only when their
     *  syllable counts cover the line exactly. */
    private static Map<Glyph, Integer> assignPinyin(List<Glyph> zh, List<PWord> pws) {
        // IdentityHashMap keys on each glyph object itself, whatever Glyph's equals does.
        Map<Glyph, Integer> out = new IdentityHashMap<>();
        Map<String, List<Glyph>> lines = new LinkedHashMap<>();
        // Hanzi lines are keyed by page, y halved and rounded, and rounded size, so a character of
        // another size on the same baseline forms its own line.
        for (Glyph g : zh) if (g.isHan())
            lines.computeIfAbsent(g.page + ":" + Math.round(g.y / 2)
                + ":" + Math.round(g.size), k -> new ArrayList<>()).add(g);
        for (List<Glyph> line : lines.values()) {
            line.sort((a, b) -> Float.compare(a.x, b.x));
            Glyph f = line.get(0), l = line.get(line.size() - 1);
            List<Integer> cand = new ArrayList<>();
            for (int i = 0; i < pws.size(); i++) {
                PWord p = pws.get(i);
                // A word qualifies when it sits 0.6 to 1.9 sizes above the line's first glyph (6
                // to 19 pt for a 10 pt line) and overlaps the line's span widened by one size on
                // each side.
                float dy = f.y - p.y;
                // pinyin sits just above its line, within the line's extent
                if (p.page != f.page || dy < f.size * .6f || dy > 1.9f * f.size) continue;
                if (p.x1 < f.x - f.size || p.x0 > l.right() + f.size) continue;
                cand.add(i);
            }
            // Candidates are put left to right, matching the x order of the line's glyphs.
            cand.sort((a, b) -> Float.compare(pws.get(a).x0, pws.get(b).x0));
            // Accept only when the syllables cover every hanzi of the line.
            {
                // A word with no vowel group counts as one syllable. Words of 2, 1 and 2 syllables
                // cover a five-hanzi line; with six hanzi nothing is assigned, and pinyinFor then
                // handles each glyph.
                int total = 0; for (int i : cand)
                    total += Math.max(1, syllables(pws.get(i).text));
                if (total != line.size()) continue;
            }
            // Syllables are dealt out in order, with the first word taking the first n glyphs;
            // since the totals matched, k never passes the line size.
            int k = 0;
            for (int i : cand)
                for (int n = Math.max(1, syllables(pws.get(i).text)); n > 0; n--)
                    out.put(line.get(k++), i);
        }
        return out;
    }

    private static int pinyinFor(Glyph g, List<PWord> pws) {
        // Fallback for glyphs that assignPinyin left out. Horizontal distance is zero when the
        // glyph centre falls inside a word's span, and a small penalty is added for departing from
        // 1.15 sizes above. At size 10, a centre 3 pt left of a word 11.5 pt above gives d = 3,
        // within the 7 pt limit. On equal distance the earlier word stays.
        int best = -1; float bestD = Float.MAX_VALUE;
        for (int i = 0; i < pws.size(); i++) {
            PWord p = pws.get(i);
            if (p.page != g.page) continue;
            float dy = g.y - p.y;
            if (dy < g.size * .6f || dy > 1.9f * g.size) continue;
            float cx = g.cx();
            float d = cx < p.x0 ? p.x0 - cx : cx > p.x1 ? cx - p.x1 : 0;
            d += Math.abs(dy - g.size * 1.15f) * .05f;  // favour the snug line above
            if (d < bestD) { bestD = d; best = i; }
        }
        // too far from any word: no reading
        return bestD <= 0.7f * g.size ? best : -1;
    }

    // -------- tokens -------------------------------------------------------

    private List<T> tokens(List<Glyph> zh, List<PWord> pws, boolean pinyinEd) {
        List<T> out = new ArrayList<>();
        if (pinyinEd) {
            Map<Glyph, Integer> asn = assignPinyin(zh, pws);
            T cur = null;
            for (Glyph g : zh) {
                if (g.isHan()) {
                    // A glyph assigned by line takes that word; any other takes the nearest word,
                    // or -1.
                    Integer a = asn.get(g); int pw = a != null ? a : pinyinFor(g, pws);
                    // Hanzi join only when the previous token is hanzi on the same page with the
                    // same non-negative word index. A non-hanzi glyph in between breaks the word,
                    // and hanzi with no reading stay single.
                    if (cur != null && cur.han && pw >= 0 && pw == cur.pw && cur.g.page == g.page)
                        cur.w += g.ch;                             // same pinyin word: one token
                    else { cur = new T(g.ch, true, g); cur.pw = pw;
                           // The token's py is the whole printed word, so a two-hanzi token
                           // carries the word's full reading.
                           cur.py = pw >= 0 ? pws.get(pw).text : ""; out.add(cur); }
                } else {
                    cur = new T(g.ch, false, g); out.add(cur);
                }
            }
            // hanzi without printed pinyin take the dictionary reading
            for (T t : out)
                if (t.han && t.py.isEmpty()) {
                    List<String> p = dict.numbered(t.w);
                    // A null result for an unknown word leaves py empty.
                    if (p != null) t.py = Pinyin.word(p);
                }
            return out;
        }
        // plain edition: segment each hanzi run, keeping a Bible book name
        // before a verse number as one word
        int i = 0;
        while (i < zh.size()) {
            Glyph g = zh.get(i);
            // Every non-hanzi glyph becomes a token of its own.
            if (!g.isHan()) { out.add(new T(g.ch, false, g)); i++; continue; }
            int j = i; StringBuilder run = new StringBuilder();
            while (j < zh.size() && zh.get(j).isHan()) run.append(zh.get(j++).ch);
            // A digit right after the run is the cue for segmentKeepingBooks to keep a trailing
            // book name whole.
            boolean digitAfter = j < zh.size() && Character.isDigit(zh.get(j).c());
            List<String> words = segmentKeepingBooks(run.toString(), digitAfter);
            int k = i;
            // Each word points at the glyph where it starts. k advances by word length, which
            // relies on the segmented words summing to the run and on one char per hanzi glyph.
            for (String w : words) { T t = new T(w, true, zh.get(k)); out.add(t); k += w.length(); }
            i = j;
        }
        // one dictionary pass over each hanzi stretch for its readings
        List<T> stretch = new ArrayList<>();
        // The loop runs up to out.size() inclusive, so a stretch that ends the list is flushed
        // too.
        for (int t = 0; t <= out.size(); t++) {
            if (t < out.size() && out.get(t).han) { stretch.add(out.get(t)); continue; }
            if (!stretch.isEmpty()) {
                List<String> ws = new ArrayList<>();
                for (T s : stretch) ws.add(s.w);
                // One dictionary call per stretch of consecutive hanzi tokens. The result is read
                // by position and must hold one reading per word.
                List<String> pys = dict.pinyinFor(ws);
                for (int s = 0; s < stretch.size(); s++) stretch.get(s).py = pys.get(s);
                stretch.clear();
            }
        }
        return out;
    }

    // Bible book names, for runs that end right before a verse number.
    private static final Pattern BOOK = Pattern.compile(BibleBooks.alternation());
    /** Body typeface of the current article. */
    private boolean sansBody;
    /**
     * Only the last book-name match counts, and only when it ends exactly at the run end: the
     * prefix is segmented and the name appended whole. Without a following digit, or when the last
     * match ends earlier, the whole run is segmented.
     */
    private List<String> segmentKeepingBooks(String run, boolean digitAfter) {
        List<String> out = new ArrayList<>();
        // A book name ending the run stays one word; the text before it is
        // segmented as usual.
        if (digitAfter) {
            Matcher m = BOOK.matcher(run);
            int lastStart = -1, lastEnd = -1;
            while (m.find()) { lastStart = m.start(); lastEnd = m.end(); }
            if (lastEnd == run.length()) {
                // lastStart 0 means the run is only the book name, so nothing precedes it.
                if (lastStart > 0) out.addAll(dict.segment(run.substring(0, lastStart)));
                out.add(run.substring(lastStart));
                return out;
            }
        }
        out.addAll(dict.segment(run));
        return out;
    }
    /**
     * Digits plus hyphen or en dash, non-empty; a lone hyphen also passes.
     */
    private static boolean digitsOnly(String s) { return !s.isEmpty() && s.matches("[0-9\\-–]+"); }

    // -------- role classification ------------------------------------------

    private Set<T> indentStarts = new HashSet<>();
    /**
     * Opening brackets and quotes; such a token takes the role of the text it opens.
     */
    private static final String OPENING = "（(［[“‘「『《〈【";

    /** Within rounding of the body size. */
    private static boolean atBodySize(Glyph g, float body) {
        // The tolerance is the larger of 0.45 pt and 4% of body. Body 10 accepts 9.55 to 10.45;
        // body 14 allows 0.56 pt.
        return Math.abs(g.size - body) <= Math.max(0.45f, body * 0.04f);
    }

    /**
     * Checks run in priority order, so the first match decides. With body 10, a bold sans glyph of
     * 10.5 is h, since 10.5 ≥ 10.4; one of 10.3 is label. A serif glyph away from body size falls
     * through to small.
     */
    private String role(T t, float body) {
        Glyph g = t.g;
        if (g.bibleNum()) return "date";          // must beat every size rule
        if (g.size >= body * 1.7f) return "title";
        if (g.kai()) return "theme";
        boolean bodyFont = g.serif() || (sansBody && !g.bold() && !g.medium());
        if (bodyFont && atBodySize(g, body)) return "body";
        if (!g.serif() && (g.bold() || g.medium()) && g.size >= body * 1.04f) return "h";
        if (!g.serif() && (g.bold() || g.medium())) return "label";
        return "small";
    }

    /** Line-start tokens at body size that sit 1.5 to 3.2 em right of another
     *  line start on the same page. */
    private Set<T> indentStarts(List<T> toks, float body) {
        // A token starts a line when it is the first, changes page, or moves in y by more than
        // half its size; only body-size starts are kept.
        List<T> starts = new ArrayList<>();
        T prev = null;
        for (T t : toks) {
            boolean newLine = prev == null || prev.g.page != t.g.page
                || Math.abs(prev.g.y - t.g.y) > t.g.size * .5f;
            if (newLine && atBodySize(t.g, body)) starts.add(t);
            prev = t;
        }
        Set<T> out = new HashSet<>();
        // Every start is compared with every start on its page. It is indented when it lies 1.5 to
        // 3.2 sizes right of some other start. At size 10, starts at x 50 and 72 differ by 22,
        // inside 15 to 32, so the 72 start is indented.
        for (T t : starts) for (T o : starts) {
            if (o.g.page != t.g.page) continue;
            float d = t.g.x - o.g.x;
            if (d > t.g.size * 1.5f && d < t.g.size * 3.2f) { out.add(t); break; }
        }
        return out;
    }

    /** Groups the tokens into runs of one role; non-hanzi tokens mostly take
     *  the role of the text around them. */
    private List<Run> runs(List<T> toks, float body) {
        List<Run> runs = new ArrayList<>();
        Run cur = null;
        Glyph fnLast = null;

        for (int i = 0; i < toks.size(); i++) {
            T t = toks.get(i);
            // A footnote mark smaller than 0.9 body opens its own fn run; fnLast tracks the last
            // glyph accepted into it.
            if (t.g.footnoteMark() && t.g.size < body * .9f) {
                cur = new Run("fn"); runs.add(cur); cur.toks.add(t); fnLast = t.g;
                continue;
            }
            // A following token stays in the footnote if it is on the same page, smaller than 0.9
            // body, not a question number, and within 0.6 sizes above to 2.2 sizes below fnLast. A
            // last glyph at y 700, size 8, accepts y 695.2 to 717.6.
            if (fnLast != null) {
                Glyph g = t.g;
                String nxt = i + 1 < toks.size() ? toks.get(i + 1).w : "";
                // a number followed by a dot starts a question, not footnote text
                boolean question = digitsOnly(t.w) && (nxt.equals("．") || nxt.equals("."));
                // footnote text continues while small and close below the mark
                if (g.page == fnLast.page
                        && g.size < body * .9f && !question
                        && g.y >= fnLast.y - .6f * fnLast.size
                        && g.y - fnLast.y <= 2.2f * fnLast.size) {
                    cur.toks.add(t); fnLast = g; continue;
                }
                // A token failing the test closes the footnote and is classified normally with no
                // current run.
                fnLast = null; cur = null;
            }
            String r = role(t, body);
            // a bold latin letter inside body text labels a picture
            boolean pictureLetter = !t.han && t.g.isLatin()
                && (t.g.bold() || t.g.medium()) && cur != null && cur.role.equals("body");
            // in sans-body articles a full-width dot after non-digit body text
            // is dropped
            boolean strayDot = t.w.equals("．") && cur != null && cur.role.equals("body")
                && !cur.toks.isEmpty() && !digitsOnly(cur.toks.get(cur.toks.size() - 1).w);
            // The stray-dot drop applies only when the article body is sans.
            if (strayDot && !sansBody) strayDot = false;
            // A dropped dot joins no run and leaves cur unchanged.
            if (strayDot) {
                continue;
            } else if (pictureLetter) {
                r = "label";
            } else if (!t.han && !r.equals("date") && !r.equals("title")) {
                if (digitsOnly(t.w)) {
                    // k skips the whole digit group, so nxt is the first token after it.
                    int k = i; while (k < toks.size() && digitsOnly(toks.get(k).w)) k++;
                    String nxt = k < toks.size() ? toks.get(k).w : "";
                    T lastT = cur == null ? null : cur.toks.get(cur.toks.size() - 1);
                    // digits continuing a question or paragraph number in the same face
                    boolean afterNumber = cur != null
                        && (cur.role.equals("qnum") || cur.role.equals("pnum"))
                        && digitsOnly(lastT.w) && lastT.g.serif() == t.g.serif()
                        && Math.abs(lastT.g.size - t.g.size) < 0.6f;
                    String prev1 = i > 0 ? toks.get(i - 1).w : "";
                    String prev2 = i > 1 ? toks.get(i - 2).w : "";
                    // prevIsSep is false only when the previous token is a colon, comma or dash
                    // and the one before it is digits, as in 3:16.
                    boolean prevIsSep = !prev1.matches("[:：∶,，\\-–—]") || !digitsOnly(prev2);
                    // Without a following dot, in a serif face, or inside such a reference, digits
                    // are not a question number. A small sans group under 0.95 body directly
                    // before body hanzi becomes pnum. Otherwise the digits take the current run's
                    // role when the next token is not hanzi of the same role, or when the role is
                    // small.
                    if (afterNumber) r = cur.role;
                    else if (!nxt.equals("．") && !nxt.equals(".") || t.g.serif() || !prevIsSep) {
                        // a small sans number before body hanzi opens a paragraph
                        if (!t.g.serif() && t.g.size < body * .95f
                                && k < toks.size() && toks.get(k).han
                                && role(toks.get(k), body).equals("body") && prevIsSep)
                            r = "pnum";
                        else if ((k >= toks.size() || !toks.get(k).han
                                  || !role(toks.get(k), body).equals(r)
                                  || r.equals("small")) && cur != null) r = cur.role;
                    } else {
                        // a sans number followed by a dot is a question number
                        r = "qnum";
                    }
                } else if ((t.w.equals("．") || t.w.equals(".")) && cur != null && cur.role.equals("qnum")) {
                    // The dot after a question number stays in the qnum run.
                    r = "qnum";
                } else if (OPENING.contains(t.w)) {
                    // look ahead to the first hanzi or number — opening punctuation inherits its role
                    int k = i + 1;
                    while (k < toks.size() && !toks.get(k).han && !digitsOnly(toks.get(k).w)) k++;
                    // Opening punctuation takes the role of the next hanzi, skipping non-hanzi
                    // non-digit tokens. When a number comes first it takes the current role, and
                    // right after a question number it becomes small so the question text starts
                    // there.
                    if (k < toks.size() && toks.get(k).han) r = role(toks.get(k), body);
                    else if (cur != null) r = cur.role;
                    if (cur != null && cur.role.equals("qnum")) r = "small";
                } else if (cur != null) {
                    // Other punctuation joins the current run, except after qnum or pnum, where it
                    // keeps its own role so the number run holds only the number.
                    r = !cur.role.equals("qnum") && !cur.role.equals("pnum") ? cur.role : r;
                }
            }
            // anything on the line of a theme run stays in it
            if (cur != null && cur.role.equals("theme") && t.g.page == cur.first().page
                && Math.abs(t.g.y - cur.toks.get(cur.toks.size() - 1).g.y) < 4) r = "theme";
            // An indented body token opens a new run even inside a body run, so assemble can see
            // the paragraph start.
            boolean indented = r.equals("body") && indentStarts.contains(t);
            if (cur == null || !cur.role.equals(r) || indented) {
                cur = new Run(r); cur.indent = indented; runs.add(cur);
            }
            cur.toks.add(t);
        }
        return runs;
    }

    // -------- assemble -----------------------------------------------------

    private Doc assemble(List<Run> runs) {
        // One pass turns runs into blocks in position order. pnum runs set pendingNum, and body
        // runs open or extend paragraphs. qnum runs wait for the next small run, which becomes a
        // question. Small and label runs become questions, captions, summary, other or labels.
        // Remaining roles become blocks of that role.
        Doc doc = new Doc();
        List<Doc.Block> seq = new ArrayList<>();          // position order
        // Paragraphs keyed by number, used to find where a question or caption belongs.
        Map<String, Doc.Block> paras = new LinkedHashMap<>();
        List<Doc.Block> questions = new ArrayList<>(), captions = new ArrayList<>(), footnotes = new ArrayList<>();

        // marks is an instance field that addTok fills; clearing it here keeps marks from an
        // earlier parse out of footnote placement.
        marks.clear();
        ArrayDeque<Run> pendingQ = new ArrayDeque<>();
        // broken becomes true after a heading or title so the next body run may open a paragraph;
        // it starts true.
        Doc.Block para = null; boolean broken = true; String pendingNum = null;
        int unnumbered = 0;
        // With printed paragraph numbers a number opens a paragraph; otherwise
        // paragraphs are numbered by arrival.
        boolean numbered = runs.stream().anyMatch(r -> r.role.equals("pnum"));

        for (Run r : runs) {
            String text = r.text();
            switch (r.role) {
                case "pnum" -> pendingNum = text;
                case "body" -> {
                    // In numbered text a paragraph opens on a pending number, on the first body
                    // run, or after a heading once the last paragraph ended a sentence. Unnumbered
                    // text also opens one at an indent, but only after a sentence end, so an
                    // indent mid-sentence continues the paragraph.
                    boolean start = numbered ? (pendingNum != null || para == null || (broken && endsSentence(para)))
                                             : (para == null || ((broken || r.indent) && endsSentence(para)));
                    if (start) {
                        // The key is the printed number, or the arrival count in unnumbered text,
                        // or 1 for the first paragraph of numbered text, otherwise #1, #2 and on.
                        // A repeated printed number replaces the earlier entry in paras; seq keeps
                        // both blocks.
                        para = new Doc.Block("p");
                        // unnumbered paragraphs get a "#" key for ordering only
                        para.n = pendingNum != null ? pendingNum
                               : !numbered ? String.valueOf(paras.size() + 1)
                               : paras.isEmpty() ? "1" : "";
                        if (para.n.isEmpty()) para.n = "#" + (++unnumbered);
                        paras.put(para.n, para); seq.add(para);
                        pendingNum = null; broken = false;
                    }
                    addToks(para, r.toks);
                }
                // Question numbers queue in order; each is paired with the next small run.
                case "qnum" -> pendingQ.add(r);
                case "fn" -> {
                    Doc.Block b = new Doc.Block("fn"); addToks(b, r.toks); footnotes.add(b); seq.add(b);
                }
                case "small" -> {
                    // A small run ending in a paragraph reference is a caption, not question text,
                    // so the queued number keeps waiting.
                    if (!pendingQ.isEmpty() && !text.matches("(?s).*见第\\s*\\d+(?:\\s*[-–]\\s*\\d+)?\\s*段）?$")) {
                        Run num = pendingQ.poll();
                        Doc.Block q = new Doc.Block("q");
                        // n is the leading digits only, so 4-5. is keyed 4.
                        Matcher m = Pattern.compile("^(\\d+)").matcher(num.text());
                        q.n = m.find() ? m.group(1) : "";
                        addToks(q, num.toks); addToks(q, r.toks);
                        questions.add(q); seq.add(q);
                    } else if (QNUM.matcher(text).find()
                            && text.matches("(?s)^\\s*\\d+(?:[-–]\\d+)?[．.].*")) {
                        // several numbered questions in one run: cut at each number
                        for (Doc.Block q : split(r.toks, true)) { questions.add(q); seq.add(q); }
                    } else if (text.matches("(?s).*见第\\s*\\d+(?:\\s*[-–]\\s*\\d+)?\\s*段.*")) {
                        // A run with a paragraph reference anywhere is cut into captions, each
                        // ending at the bracket that closes its reference.
                        for (Doc.Block c : split(r.toks, false)) { captions.add(c); seq.add(c); }
                    } else {
                        // Small text before any paragraph is a summary; after one, it is other.
                        Doc.Block b = new Doc.Block(seq.isEmpty() || paras.isEmpty() ? "summary" : "other");
                        addToks(b, r.toks); seq.add(b);
                    }
                }
                case "label" -> {
                    // A label that is only a number and a dot, such as 3., cancels a pending
                    // paragraph number; mergeQuestionNumbers later joins it to the block after it.
                    if (text.matches("^\\d+(?:[-–]\\d+)?[．.]$")) {
                        pendingNum = null;
                        r.role = "small";
                    }
                    // A label mentioning a paragraph reference becomes a caption.
                    Doc.Block b = new Doc.Block(text.matches("(?s).*见第\\s*\\d+(?:\\s*[-–]\\s*\\d+)?\\s*段.*") ? "c" : "label");
                    addToks(b, r.toks);
                    if (b.t.equals("c")) captions.add(b);
                    seq.add(b);
                }
                default -> {
                    String t = r.role;
                    // A heading that reads as a date becomes a date block.
                    if (t.equals("h") && DATE.matcher(text).matches()) t = "date";
                    Doc.Block b = new Doc.Block(t); addToks(b, r.toks); seq.add(b);
                    // Headings and titles set broken, so the next body run can open a paragraph.
                    if (t.equals("h") || t.equals("title")) broken = true;
                }
            }
        }

        // a lone "N．" label followed by its text becomes a question
        mergeQuestionNumbers(seq, questions);

        // Captions are joined before reordering, so a label merged with its reference moves along
        // with it.
        joinCaptions(seq, captions);
        List<Doc.Block> ordered = new ArrayList<>(seq);

        // a question goes before the paragraph of its number; a caption goes
        // after the paragraph it refers to
        for (Doc.Block q : questions) {
            // A question keyed 3 goes just before paragraph 3. One with no matching paragraph
            // stays where it is. Each move looks up positions in the current list.
            Doc.Block p = paras.get(q.n); if (p == null) continue;
            ordered.remove(q); ordered.add(ordered.indexOf(p), q);
        }
        for (Doc.Block c : captions) {
            // For a range reference covering paragraphs 4 to 6 the group captures the last number,
            // so the caption goes after paragraph 6.
            Matcher m = Pattern.compile("见第\\s*(?:\\d+\\s*[-–]\\s*)?(\\d+)\\s*段").matcher(c.text());
            if (!m.find()) continue;
            Doc.Block p = paras.get(m.group(1)); if (p == null) continue;
            ordered.remove(c); ordered.add(ordered.indexOf(p) + 1, c);
        }
        // Footnotes are placed after questions and captions have moved, so they follow their
        // owner's final position.
        placeFootnotes(ordered, footnotes);
        // only show a number the journal wrote; the synthetic key has done its
        // ordering job
        for (Doc.Block b : ordered) if (b.n.startsWith("#")) b.n = "";

        // move the header blocks of the first page to the front
        if (!ordered.isEmpty()) hoistHeader(ordered,
            ordered.stream().mapToInt(b -> b.page).filter(pg -> pg > 0).min().orElse(0));

        // Blocks without tokens are dropped last; image blocks are added only after assemble
        // returns.
        ordered.removeIf(b -> b.toks.isEmpty());
        doc.blocks = ordered;
        return doc;
    }

    private static boolean endsSentence(Doc.Block b) {
        String t = b.text().trim();
        // An empty block counts as ended. Closing quotes, brackets and the ellipsis also count as
        // sentence ends.
        return t.isEmpty() || "。！？!?”」』）)…".indexOf(t.charAt(t.length() - 1)) >= 0;
    }

    private static void mergeQuestionNumbers(List<Doc.Block> seq, List<Doc.Block> questions) {
        // A label that is only a number and a dot, such as 7., absorbs the next block's tokens and
        // becomes question 7, unless that block is already a question. After the removal at i+1,
        // the next check is on the block that followed the merged one.
        for (int i = 0; i + 1 < seq.size(); i++) {
            Doc.Block a = seq.get(i);
            if (!a.t.equals("label") || !a.text().matches("^\\d+(?:[-–]\\d+)?[．.]$")) continue;
            Doc.Block b = seq.get(i + 1);
            if (b.t.equals("q")) continue;
            a.t = "q";
            Matcher m = Pattern.compile("^(\\d+)").matcher(a.text());
            a.n = m.find() ? m.group(1) : "";
            a.toks.addAll(b.toks); seq.remove(i + 1); questions.add(a);
        }
    }

    /**
     * Cuts a run into question or caption blocks. A question opens at a digit group followed by a
     * dot, either at the run start or right after a closing question mark or bracket. Tokens 1 . A
     * ？ 2 . B give questions 1 and 2, while a 2. after a comma stays in question 1.
     */
    private List<Doc.Block> split(List<T> toks, boolean asQuestions) {
        List<Doc.Block> out = new ArrayList<>();
        Doc.Block cur = null;
        for (int i = 0; i < toks.size(); i++) {
            T t = toks.get(i);
            boolean start = false;
            if (asQuestions && digitsOnly(t.w)) {
                String prev = cur == null || cur.toks.isEmpty() ? "" : cur.toks.get(cur.toks.size() - 1).w;
                StringBuilder num = new StringBuilder();
                int k = i;
                // The number collects digits and hyphens, and n takes the leading digits, so 4-5
                // gives 4.
                while (k < toks.size() && (digitsOnly(toks.get(k).w) || toks.get(k).w.equals("-")))
                    num.append(toks.get(k++).w);
                boolean dot = k < toks.size() && (toks.get(k).w.equals("．") || toks.get(k).w.equals("."));
                // a numbered question opens only at the start or after the
                // previous question has ended
                if (dot && (cur == null || prev.matches("[？?）)」”]"))) start = true;
                if (start) {
                    cur = new Doc.Block("q");
                    Matcher m = Pattern.compile("^(\\d+)").matcher(num);
                    cur.n = m.find() ? m.group(1) : ""; out.add(cur);
                }
            }
            // Text before any number still gets a block, typed by mode.
            if (cur == null) { cur = new Doc.Block(asQuestions ? "q" : "c"); out.add(cur); }
            addTok(cur, t);
            // A caption ends after the bracket closing its paragraph reference; the next token
            // opens a new caption.
            if (!asQuestions && t.w.equals("）") && cur.text().matches("(?s).*段）$")) cur = null;
        }
        return out;
    }

    /** A footnote mark and the block that holds it. */
    private static final class Mark {
        final Doc.Block block; final Glyph g;
        Mark(Doc.Block b, Glyph g) { this.block = b; this.g = g; }
    }
    /**
     * Filled by addTok during assemble and cleared at its start.
     */
    private final List<Mark> marks = new ArrayList<>();

    /** Places each footnote after the block holding its mark, pairing marks and
     *  footnotes of a page in order. */
    private void placeFootnotes(List<Doc.Block> ordered, List<Doc.Block> footnotes) {
        // The i-th footnote of a page pairs with the i-th mark by glyph seq; extras on either side
        // stay where they are.
        Map<Integer, List<Doc.Block>> fnByPage = new LinkedHashMap<>();
        for (Doc.Block f : footnotes) fnByPage.computeIfAbsent(f.page, k -> new ArrayList<>()).add(f);
        Map<Integer, List<Mark>> marksByPage = new HashMap<>();
        for (Mark m : marks) marksByPage.computeIfAbsent(m.g.page, k -> new ArrayList<>()).add(m);

        for (var e : fnByPage.entrySet()) {
            // A page without marks gets a fresh empty list, and the map is left untouched.
            List<Mark> ms = marksByPage.getOrDefault(e.getKey(), new ArrayList<>());
            ms.sort((a, b) -> Integer.compare(a.g.seq, b.g.seq));
            List<Doc.Block> fs = e.getValue();
            for (int i = 0; i < fs.size() && i < ms.size(); i++) {
                Doc.Block fn = fs.get(i), owner = ms.get(i).block;
                // A mark whose block has left the list, for example merged away, places nothing.
                if (!ordered.contains(owner)) continue;
                ordered.remove(fn);
                int at = ordered.indexOf(owner) + 1;
                while (at < ordered.size() && ordered.get(at).t.equals("fn")) at++;
                ordered.add(at, fn);
            }
        }
    }

    private void addToks(Doc.Block b, List<T> toks) { for (T t : toks) addTok(b, t); }

    private void addTok(Doc.Block b, T t) {
        // Marks inside footnote blocks are not recorded, so a footnote's own mark never becomes an
        // owner.
        if (t.g.footnoteMark() && !b.t.equals("fn"))
            marks.add(new Mark(b, t.g));
        if (b.toks.isEmpty()) {
            // The first token sets page, top y, left x and size; y1 follows the last token. A
            // block spanning pages keeps its first page.
            b.page = t.g.page; b.y0 = t.g.y; b.x0 = t.g.x; b.size = t.g.size;
        }
        b.y1 = t.g.y;
        // Non-hanzi tokens never carry pinyin.
        b.toks.add(new Doc.Tok(t.w, t.han ? t.py : "", t.han));
    }

    /** A bare paragraph reference joins the nearest label just above it on
     *  its page, which then becomes the caption. */
    private static void joinCaptions(List<Doc.Block> seq, List<Doc.Block> captions) {
        // Iterates a copy because captions changes inside the loop.
        for (Doc.Block c : new ArrayList<>(captions)) {
            // Only a reference standing alone, optionally bracketed, is joined.
            if (!c.text().matches("^[（(]?见第\\s*\\d+(?:\\s*[-–]\\s*\\d+)?\\s*段[）)]?$")) continue;
            Doc.Block best = null; float bestD = Float.MAX_VALUE;
            for (Doc.Block b : seq) {
                if (b == c || !b.t.equals("label") || b.page != c.page) continue;
                // d is the gap from the label's last y to the reference's first y. It may be 1 pt
                // negative and up to 3.5 reference sizes, 35 pt at size 10.
                float d = c.y0 - b.y1;
                if (d < -1 || d > 3.5f * c.size) continue;
                if (d < bestD) { bestD = d; best = b; }
            }
            if (best == null) continue;
            // The label takes the reference's tokens and end y and replaces it in both lists.
            best.t = "c"; best.toks.addAll(c.toks); best.y1 = c.y1;
            seq.remove(c); captions.remove(c); captions.add(best);
        }
    }

    private static void hoistHeader(List<Doc.Block> ordered, int firstPage) {
        List<Doc.Block> head = new ArrayList<>();
        for (Doc.Block b : ordered) {
            // Date, title and theme blocks of the first page, and headings matching LIFE_HEAD,
            // form the header.
            if (b.page != firstPage) continue;
            if (b.t.equals("date") || b.t.equals("title") || b.t.equals("theme")) head.add(b);
            if (b.t.equals("h") && LIFE_HEAD.matcher(b.text()).matches()) head.add(b);
        }
        // First-page label, summary and other blocks join the header; after
        // body text has begun, only those shorter than 80 characters.
        boolean seenBody = false;
        for (Doc.Block b : ordered) {
            // seenBody flips at the first paragraph or heading anywhere in the list, not only on
            // the first page.
            if (b.t.equals("p") || b.t.equals("h")) seenBody = true;
            if (b.page == firstPage && (b.t.equals("label") || b.t.equals("summary")
                    || b.t.equals("other")) && !head.contains(b)
                    && (!seenBody || b.text().length() < 80)) head.add(b);
        }
        // The sort is stable, so blocks of equal rank keep reading order.
        head.sort((a, b2) -> Integer.compare(rank(a), rank(b2)));
        ordered.removeAll(head);
        ordered.addAll(0, head);
    }

    /**
     * Matches either the exact phrase of the first alternative, or 2 to 30 characters ending in
     * one of the two suffixes.
     */
    private static final java.util.regex.Pattern LIFE_HEAD = java.util.regex.Pattern.compile("^(人物故事|.{2,30}(自述|口述))$");
    private static int rank(Doc.Block b) {
        String t = b.t;
        // That exact phrase as a heading ranks with dates; other LIFE_HEAD headings rank with the
        // theme.
        if (t.equals("h") && b.text().equals("人物故事")) return 0;
        if (t.equals("h") && LIFE_HEAD.matcher(b.text()).matches()) return 2;
        return switch (t) { case "date" -> 0; case "title" -> 1; case "theme" -> 2; default -> 3; };
    }

    // -------- pictures -----------------------------------------------------

    /** Inserts the pictures of the page range, each with its nearest caption,
     *  where the reading order reaches them. */
    private void addPictures(Doc doc, int from, int to) {
        List<PictureFinder.Picture> pics = new ArrayList<>();
        for (int pg = from; pg <= to; pg++) {
            // A page whose pictures cannot be read adds none; the other pages still do.
            try { pics.addAll(PictureFinder.find(pdf, pg, pg)); }
            catch (IOException | RuntimeException e) { }
        }
        pics.sort((a, b) -> a.page != b.page ? Integer.compare(a.page, b.page)
                                             : Float.compare(a.top, b.top));
        List<Doc.Block> blocks = doc.blocks;

        for (PictureFinder.Picture pic : pics) {
            Doc.Block img = new Doc.Block("img");
            // The image name comes from page and rounded top, giving names like p4-312.jpg.
            img.img = "p" + pic.page + "-" + Math.round(pic.top) + ".jpg";
            img.page = pic.page; img.y0 = pic.top; img.y1 = pic.bottom; img.x0 = pic.left;
            doc.images.put(img.img, pic.jpeg);

            // the caption block is usually just below/above the picture on its page
            Doc.Block caption = null; float best = Float.MAX_VALUE;
            // Candidates are caption or label blocks on the picture's page whose left edge lies
            // between 20 pt left of the picture and its right edge. b.y0 minus size approximates a
            // block's top. Blocks overlapping the picture by 6 pt or more on both sides are
            // skipped unless fully inside it. The closest under 60 pt wins.
            for (Doc.Block b : blocks) {
                if ((!b.t.equals("c") && !b.t.equals("label")) || b.page != pic.page) continue;
                if (b.x0 < pic.left - 20 || b.x0 > pic.right) continue;
                float below = b.y0 - b.size - pic.bottom, above = pic.top - b.y1;
                float d = Math.min(Math.abs(below), Math.abs(above));
                // a caption inside the picture counts as touching it
                if (b.y0 >= pic.top && b.y1 <= pic.bottom) d = 0;
                else if (!(below > -6f || above > -6f)) continue;
                if (d < 60 && d < best) { best = d; caption = b; }
            }
            // The caption is taken out so it can be reinserted right after the picture.
            if (caption != null) blocks.remove(caption);

            int at = firstAfter(blocks, pic);
            // With no later text block, the picture goes after the last block on or before its
            // page, or at the end.
            if (at < 0) { at = blocks.size();
                for (int i = 0; i < blocks.size(); i++)
                    if (blocks.get(i).page > 0 && blocks.get(i).page <= pic.page) at = i + 1; }
            else {
                // step back over question blocks and forward past the header
                while (at > 0 && blocks.get(at - 1).t.equals("q")) at--;
                while (at < blocks.size() && (List.of("date", "title", "theme").contains(blocks.get(at).t)
                    || (blocks.get(at).t.equals("h")
                        && LIFE_HEAD.matcher(blocks.get(at).text()).matches()))) at++;
            }
            blocks.add(at, img);
            if (caption != null) blocks.add(at + 1, caption);
        }
        markBoxes(blocks);
        addCoverPicture(doc, from);
    }

    /** First text block on or after the picture's page that reads after it. */
    private int firstAfter(List<Doc.Block> blocks, PictureFinder.Picture pic) {
        float w = pageWidth(pic.page);
        // A picture is wide when it reaches from the left 30% to past 70% of the page width;
        // otherwise its column is the half holding its centre. With width 595, a picture from 320
        // to 560 has its centre at 440 and sits in column 1.
        boolean wide = pic.left < w * .30f && pic.right > w * .70f;
        int picCol = (pic.left + (pic.right - pic.left) / 2 < w / 2) ? 0 : 1;
        for (int i = 0; i < blocks.size(); i++) {
            Doc.Block b = blocks.get(i);
            // Blocks with page 0 or below have no position; only text block types take part.
            if (b.page <= 0 || !List.of("p", "h", "other", "label", "summary").contains(b.t)) continue;
            if (b.page < pic.page) continue;
            if (b.page > pic.page) return i;
            int col = b.x0 < w / 2 ? 0 : 1;
            // Above a wide picture, everything reads first. Beside a column picture, the left
            // column and text above the picture in its column read first. The first block that
            // does not is the insertion point.
            boolean before = wide ? b.y0 < pic.top : (col < picCol || (col == picCol && b.y0 < pic.top));
            if (!before) return i;
        }
        return -1;
    }

    private float pageWidth(int page) {
        // 595 pt is the fallback width when the page lookup throws.
        try { return pdf.getPage(page - 1).getMediaBox().getWidth(); } catch (RuntimeException e) { return 595; }
    }

    /** A heading directly followed by "other" text opens a box holding that text. */
    private void markBoxes(List<Doc.Block> blocks) {
        for (int i = 0; i + 1 < blocks.size(); i++) {
            Doc.Block h = blocks.get(i);
            // A box runs over the other and fn blocks that directly follow the heading.
            if (!h.t.equals("h") || !blocks.get(i + 1).t.equals("other")) continue;
            h.box = true;
            for (int k = i + 1; k < blocks.size()
                    && (blocks.get(k).t.equals("other") || blocks.get(k).t.equals("fn")); k++)
                blocks.get(k).box = true;
            // pictures and their captions just above the heading belong to the box too
            for (int k = i - 1; k >= 0; k--) {
                Doc.Block b = blocks.get(k);
                if (b.t.equals("img") && b.page == h.page
                        && b.y1 <= h.y0 + 2 && Math.abs(b.x0 - h.x0) < pageWidth(h.page) / 3) b.box = true;
                else if (b.t.equals("c") && k > 0 && blocks.get(k - 1).t.equals("img") && b.page == h.page) b.box = true;
                else break;
            }
        }
    }

    /** When an article after page 1 mentions the cover, the largest page-1
     *  picture is put before the block describing it. */
    private void addCoverPicture(Doc doc, int from) {
        // A range starting on page 1 already includes that page's pictures.
        if (from <= 1) return;
        Doc.Block description = null; boolean mentioned = false;
        for (Doc.Block b : doc.blocks) {
            String t = b.text(); if (!t.contains("封面")) continue;
            mentioned = true;
            // prefer a non-question block that says 图片描述, else the first mention
            if (!b.t.equals("q") && (description == null || t.contains("图片描述"))) description = b;
        }
        if (!mentioned) return;
        List<PictureFinder.Picture> pics;
        try { pics = PictureFinder.find(pdf, 1, 1); } catch (IOException | RuntimeException e) { return; }
        PictureFinder.Picture cover = null;
        // The largest picture by area is taken; on equal area the first found stays.
        for (PictureFinder.Picture p : pics)
            if (cover == null || (p.bottom - p.top) * (p.right - p.left)
                > (cover.bottom - cover.top) * (cover.right - cover.left)) cover = p;
        if (cover == null) return;
        Doc.Block img = new Doc.Block("img");
        img.img = "cover.jpg"; img.page = 1; doc.images.put(img.img, cover.jpeg);
        // Without a non-question description the cover goes at the end, even when only questions
        // mention it.
        int at = description != null ? doc.blocks.indexOf(description) : doc.blocks.size();
        doc.blocks.add(at, img);
    }

    // -------- convenience --------------------------------------------------

    /** Loads the PDF and parses the given page range. */
    public static Doc parseFile(File f, int from, int to, Cedict dict) throws IOException {
        // The PDF closes when the try ends, after parse has finished, picture extraction included.
        // to is clamped to the page count; from is not checked.
        try (PDDocument d = PDDocument.load(f)) {
            JournalParser p = new JournalParser(d, dict);
            return p.parse(from, Math.min(to, p.pageCount()), f.getName());
        }
    }
}
