/*
 * Turns an English w_E PDF into articles of keyed English texts and pairs them with the blocks of
 * a Chinese Doc. read extracts glyphs, fixes the body font size, groups glyphs into lines, cuts
 * the pages into articles at large-title pages, and lets fill sort each article's lines into
 * title, theme, date, song, focus, paragraphs, questions and headings. find scores every article
 * against a Doc through key and lookup and returns the best one. align, sentences and the cost
 * helpers then match Chinese sentences to English ones inside a paired paragraph.
 */
package jce.pdf;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jce.EnglishSenses;
import jce.model.Doc;

import org.apache.pdfbox.pdmodel.PDDocument;

/** Reads the English lesson pages of a w_E PDF and lines them up with the Chinese
 *  blocks. */
public final class EnglishParser {
    /**
     * fill writes this key and value into every article map.
     */
    public static final String VERSION_KEY = "_v", VERSION = "3";
    /**
     * An upper-case month word, a day range that may run into a second month, a comma and a
     * four-digit year; used both to capture the date and to skip repeated date lines.
     */
    private static final String DATE = "[A-Z]+ \\d+\\s*[-–]\\s*(?:[A-Z]+ )?\\d+, \\d{4}";
    private EnglishParser() {}

    /** One article of the PDF: its page range and its English texts by key. */
    public static final class Article {
        /**
         * First and last page of the article, both inclusive.
         */
        public int from, to;
        /**
         * Keys in insertion order: "title", "theme", "date", "song", "song:title", "focus:label",
         * "focus", "p:N", "q:N" or "q:N-M", "h:i", and "hp:i", which maps heading i to the number
         * of the paragraph that follows it.
         */
        public final Map<String, String> text = new LinkedHashMap<>();
        @Override public String toString() { return "pages " + from + "-" + to + " " + text.get("title"); }
    }
    /**
     * Captures a question number or a range such as "11-12", then the text after the dot.
     */
    private static final Pattern QUESTION = Pattern.compile("^(\\d+(?:-\\d+)?)\\.\\s*(.*)");
    /**
     * Captures a leading paragraph number and the rest of the line.
     */
    private static final Pattern PARA_NUM = Pattern.compile("^(\\d+)\\s*(.*)");

    /** The English file name that belongs to a Chinese file name, or null. */
    public static String englishNameFor(String chineseName) {
        // The first run of 20 plus four more digits is copied straight into w_E_<digits>.pdf; a
        // null name is treated as empty, so it returns null.
        String name = chineseName == null ? "" : chineseName;
        Matcher m = Pattern.compile("(20\\d{4})").matcher(name);
        if (m.find()) return "w_E_" + m.group(1) + ".pdf";
        // otherwise a month name followed by a two-digit year
        m = Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)[a-z]*[ _-]?(\\d{2})(?!\\d)").matcher(name);
        if (!m.find()) return null;
        // Every month takes three letters in the joined string, so "mar" at index 6 gives 6/3+1 =
        // 3.
        int month = "janfebmaraprmayjunjulaugsepoctnovdec".indexOf(m.group(1).toLowerCase()) / 3 + 1;
        return String.format("w_E_20%s%02d.pdf", m.group(2), month);
    }
    // "January 2019" from the English file name
    private static final String[] MONTHS = {"January", "February", "March", "April", "May",
        "June", "July", "August", "September", "October", "November", "December"};
    public static String monthOf(String englishName) {
        // Takes the first 20YY followed by two digits; for example, "03" gives "March" plus the
        // year, while "00" or "13" gives null.
        Matcher m = Pattern.compile("(20\\d{2})(\\d{2})").matcher(englishName == null ? "" : englishName);
        if (!m.find()) return null;
        int month = Integer.parseInt(m.group(2));
        return month < 1 || month > 12 ? null : MONTHS[month - 1] + " " + m.group(1);
    }

    /** Finds the article in the PDF that goes with this Chinese doc.
     *  It must account for most of the numbered blocks and share most of the
     *  verse references of the paragraphs. */
    public static Article find(File pdf, Doc doc) throws IOException {
        Article best = null;
        int bestScore = 0;
        int wanted = 0;
        // The number of Chinese blocks with a p: or q: key sets the coverage that each article
        // must reach.
        for (Doc.Block b : doc.blocks) if (numbered(key(b, doc))) wanted++;
        Set<String> zhRefs = new HashSet<>();
        // References from the Chinese paragraphs only; headings and questions do not count.
        for (Doc.Block b : doc.blocks) if ("p".equals(b.t)) zhRefs.addAll(verses(b.text()));
        for (Article a : read(pdf)) {
            int found = 0;
            Set<String> enRefs = new HashSet<>();
            for (Doc.Block b : doc.blocks) {
                String k = key(b, doc);
                if (!numbered(k)) continue;
                // A block counts as found when the article has its key, or a grouped question key
                // that begins with it.
                String en = lookup(a.text, k);
                if (en == null) continue;
                found++;
                if ("p".equals(b.t)) enRefs.addAll(verses(en));
            }
            Set<String> common = new HashSet<>(zhRefs);
            common.retainAll(enRefs);
            // With fewer than three Chinese references the check always passes; otherwise at least
            // two thirds must also appear in the English, e.g. 4 of 6 gives 12 >= 12.
            boolean sameText = zhRefs.size() < 3 || common.size() * 3 >= zhRefs.size() * 2;
            // Each shared reference weighs twice as much as a found block.
            int score = found + common.size() * 2;
            // at least three quarters of the numbered blocks must be found
            if (found * 4 >= wanted * 3 && sameText && score > bestScore) { bestScore = score; best = a; }
        }
        // Null when no article passes both tests; on equal scores the earlier article stays.
        return best;
    }
    private static boolean numbered(String key) {
        return key != null && (key.startsWith("p:") || key.startsWith("q:"));
    }
    /** chapter:verse references */
    private static final Pattern VERSE = Pattern.compile("(\\d+):(\\d+)");
    /**
     * Matches only the first chapter:verse pair of a range, so "3:16-18" yields "3:16".
     */
    private static Set<String> verses(String s) {
        Set<String> out = new HashSet<>();
        Matcher m = VERSE.matcher(s);
        while (m.find()) out.add(m.group(1) + ":" + m.group(2));
        return out;
    }

    /** A question key also matches a grouped key that starts with it, e.g. "q:11" finds "q:11-12". */
    public static String lookup(Map<String, String> english, String key) {
        if (key == null) return null;
        // Only an absent exact key triggers the prefix search; the added "-" stops "q:1" from
        // matching "q:11-12".
        String t = english.get(key);
        // The first matching entry in the map's iteration order wins.
        if (t == null && key.startsWith("q:")) {
            for (Map.Entry<String, String> e : english.entrySet())
                if (e.getKey().startsWith(key + "-")) return e.getValue();
        }
        return t;
    }

    /** The English key a Chinese block should pair with. */
    public static String key(Doc.Block b, Doc doc) {
        // Returns null for any block that has no English counterpart; find and the callers skip
        // those.
        switch (b.t == null ? "" : b.t) {
            case "title": return "title";
            case "date": return "date";
            case "theme": return "theme";
            case "label": {
                // Whitespace is removed before the label text is compared, so spaced labels still
                // match.
                String t = b.text().replaceAll("\\s", "");
                if (t.matches("唱诗第\\d+首")) return "song";
                if (t.equals("中心思想")) return "focus:label";
                return null;
            }
            case "summary":
            case "other": {
                // These blocks get a key only through the block just before them, which is keyed
                // recursively: the text after the song label becomes the song title, and the text
                // after the focus label becomes the focus.
                int i = doc.blocks.indexOf(b);
                String before = i > 0 ? key(doc.blocks.get(i - 1), doc) : null;
                if ("song".equals(before)) return "song:title";
                if ("focus:label".equals(before)) return "focus";
                return null;
            }
            case "p": return (b.n == null || b.n.isEmpty()) ? null : "p:" + b.n;
            // En dashes, enumeration commas and commas all become hyphens, so a grouped Chinese
            // number gets the same shape as an English key like "q:11-12".
            case "q": return (b.n == null || b.n.isEmpty()) ? null
                : "q:" + b.n.replace('–', '-').replace('、', '-').replace(',', '-');
            case "h": {
                // headings are matched through the numbered paragraph that follows them
                if (doc.english.keySet().stream().anyMatch(k -> k.startsWith("hp:"))) {
                    // Searches forward for the first numbered paragraph; reaching another heading
                    // first means this heading has no paragraph of its own.
                    String next = null;
                    for (int i = doc.blocks.indexOf(b) + 1; i < doc.blocks.size() && next == null; i++) {
                        Doc.Block x = doc.blocks.get(i);
                        if ("h".equals(x.t)) return null;
                        if ("p".equals(x.t) && x.n != null && !x.n.isEmpty()) next = x.n;
                    }
                    if (next == null) return null;
                    // Reverses the hp: map: the heading index whose recorded paragraph number
                    // equals the one found becomes the key.
                    for (Map.Entry<String, String> e : doc.english.entrySet())
                        if (e.getKey().startsWith("hp:") && e.getValue().equals(next))
                            return "h:" + e.getKey().substring(3);
                    return null;
                }
                // without a paragraph map: position among the headings of the document
                int i = 0;
                // Counts only the "h" blocks before this one, so the third heading gives "h:2".
                for (Doc.Block x : doc.blocks) { if (x == b) return "h:" + i; if ("h".equals(x.t)) i++; }
                return null;
            }
            default: return null;
        }
    }

    /**
     * A run of glyphs on one text line; page, x, y, size and font come from its first non-space
     * glyph, and numStart marks a leading digit.
     */
    private static final class Line {
        int page; float x, y, size; String font;
        StringBuilder text = new StringBuilder();
        boolean numStart;
    }

    /**
     * Returns only the articles that contain at least one question; the PDF is closed before any
     * parsing.
     */
    public static List<Article> read(File pdf) throws IOException {
        int pages; List<Glyph> gs;
        try (PDDocument d = PDDocument.load(pdf)) {
            pages = d.getNumberOfPages();
            gs = GlyphExtractor.extract(d, 1, pages);
        }
        // The body size is the yardstick for every later font-size test.
        float body = bodySize(gs);
        List<Line> lines = lines(gs, body);

        // article starts = pages with a large title
        Map<Integer, Line> titleOf = new HashMap<>();
        // A page starts an article if any of its lines is larger than 1.8 times the body size;
        // only the page number is used afterwards.
        for (Line l : lines)
            if (l.size > body * 1.8f && !titleOf.containsKey(l.page)) titleOf.put(l.page, l);
        List<Article> arts = new ArrayList<>();
        List<Integer> starts = new ArrayList<>(titleOf.keySet());
        starts.sort(null);
        for (int i = 0; i < starts.size(); i++) {
            Article a = new Article();
            a.from = starts.get(i);
            // Each article ends just before the next title page, and the last one ends on the
            // final page; for example, title pages 3, 7 and 12 of 15 give 3-6, 7-11 and 12-15.
            a.to = i + 1 < starts.size() ? starts.get(i + 1) - 1 : pages;
            fill(a, lines, body);
            if (a.text.keySet().stream().anyMatch(k -> k.startsWith("q:"))) arts.add(a);
        }
        return arts;
    }

    /**
     * Walks every line of the document in extraction order and uses the article's pages as a state
     * machine; open paragraph, question, heading and side texts are flushed into a.text when the
     * next one starts and again at the end.
     */
    private static void fill(Article a, List<Line> lines, float body) {
        StringBuilder title = new StringBuilder(), para = null, quest = null;
        String paraKey = null, questKey = null;
        Line lastQ = null, lastH = null;
        int headings = 0;
        List<Integer> waiting = new ArrayList<>();
        StringBuilder head = null;
        // the first body-font line on the first page; above it comes the theme
        float firstBodyY = Float.MAX_VALUE, bodyX = 0;
        // The y values grow down the page, as the comparisons assume, so lines with a smaller y
        // than this first body line lie above it; bodyX marks the left edge of the body column.
        bodyFind: for (Line l : lines) {
            if (l.page != a.from || !l.font.contains("Mulberry") || Math.abs(l.size - body) >= 1.2f) continue;
            firstBodyY = l.y; bodyX = l.x; break bodyFind;
        }
        StringBuilder theme = new StringBuilder(), side = null;
        String sideKey = null; Line lastSide = null;

        for (Line l : lines) {
            if (l.page < a.from || l.page > a.to) continue;
            String t = l.text.toString().trim();
            if (t.isEmpty()) continue;
            boolean bodyFont = l.font.contains("Mulberry") && Math.abs(l.size - body) < 1.2f;

            // Large lines on the first page join into one title, even across several lines.
            if (l.page == a.from && l.size > body * 1.8f) { append(title, t); continue; }
            // first page: the lines above the first body line are the theme, the column
            // left of the body carries the song and the focus
            if (l.page == a.from) {
                // Only the first date on the first page is kept.
                if (t.matches(DATE)) { a.text.putIfAbsent("date", clean(t)); continue; }
                // Lines more than 40 units left of the body column form the side column; a
                // continuation line must lie below the previous side line and within two line
                // heights of it, and other side lines are dropped.
                if (bodyX > 0 && l.x < bodyX - 40) {
                    if (t.matches("SONG \\d+")) { put(a, sideKey, side); a.text.put("song", t);
                        sideKey = "song:title"; side = new StringBuilder(); }
                    else if (t.equals("FOCUS")) { put(a, sideKey, side); a.text.put("focus:label", t);
                        sideKey = "focus"; side = new StringBuilder(); }
                    else if (side != null && lastSide != null && l.y > lastSide.y
                            && l.y - lastSide.y < l.size * 2f) append(side, t);
                    else continue;
                    lastSide = l; continue;
                }
                // The 1-unit margin keeps the first body line itself out of the theme.
                if (l.y < firstBodyY - 1) { append(theme, t); continue; }
            }
            // song, focus and date lines elsewhere are skipped
            if (t.matches("SONG \\d+|FOCUS|" + DATE)) continue;
            // a paragraph starts with its number in a small demibold font
            if (l.numStart && l.size < body * 0.8f && l.font.contains("DemiBold")) {
                Matcher m = PARA_NUM.matcher(t);
                if (m.find()) {
                    // The previous paragraph is stored under its own number before the new one
                    // opens.
                    put(a, paraKey, para); paraKey = "p:" + m.group(1);
                    // Headings seen since the last paragraph number get linked to this one, which
                    // is what key relies on for "h" blocks.
                    for (int h : waiting) a.text.put("hp:" + h, m.group(1));
                    waiting.clear();
                    para = new StringBuilder(m.group(2)); head = null; continue;
                }
            }
            if (bodyFont) {
                // Body text that comes before any number opens paragraph 1.
                if (para == null) { paraKey = "p:1"; para = new StringBuilder(); }
                append(para, t); head = null; continue;
            }
            // Question lines use a smaller font family whose size lies between 0.72 and 0.92 of
            // the body size.
            if (l.font.contains("Knoll") && l.size > body * 0.72f && l.size < body * 0.92f) {
                Matcher m = QUESTION.matcher(t);
                // a question starts with its number in a medium or demibold font
                if (m.find() && (l.font.contains("Medium") || l.font.contains("DemiBold"))) {
                    // A numbered line closes the previous question even if that question has not
                    // yet been stored.
                    put(a, questKey, quest); questKey = "q:" + m.group(1);
                    quest = new StringBuilder(m.group(2)); lastQ = l; continue;
                }
                // An unnumbered line continues the question only if it sits just below the
                // previous question line on the same page, within 1.6 line heights.
                if (lastQ != null && l.page == lastQ.page && l.y > lastQ.y
                        && l.y - lastQ.y < l.size * 1.6f) { append(quest, t); lastQ = l; continue; }
            }
            // subheading: upper-case demibold line once a paragraph has started
            if (para != null && l.font.contains("DemiBold") && Math.abs(l.size - body * 0.91f) < 1.0f
                    && t.equals(t.toUpperCase()) && t.chars().anyMatch(Character::isLetter)) {
                // A close line under the last heading extends it; otherwise a new heading index
                // opens with an empty placeholder and waits for the next paragraph number.
                if (head != null && lastH != null && l.page == lastH.page
                        && l.y - lastH.y < l.size * 1.6f) append(head, t);
                else { head = new StringBuilder(t); waiting.add(headings); a.text.put("h:" + headings++, ""); }
                // Rewrites the current heading each time so that merged lines show up.
                a.text.put("h:" + (headings - 1), clean(head.toString()));
                lastH = l;
            }
        }
        // The title, side text and theme are stored after the body keys, so they come late in the
        // map's order.
        put(a, paraKey, para); put(a, questKey, quest);
        if (title.length() > 0) a.text.put("title", clean(title.toString()));
        put(a, sideKey, side);
        if (theme.length() > 0) a.text.put("theme", clean(theme.toString()));
        a.text.put(VERSION_KEY, VERSION);
    }
    private static void put(Article a, String key, StringBuilder sb) {
        // Only the first text stored under a key is kept, so a repeated paragraph or question
        // number never replaces the earlier one.
        if (key != null && sb != null && !a.text.containsKey(key)) a.text.put(key, clean(sb.toString()));
    }
    private static void append(StringBuilder sb, String line) {
        // Joins a new line onto the text with one space, or with none at a word break or an em
        // dash; e.g. "exam-" plus "ple" gives "example", while "word—" plus "next" gives
        // "word—next".
        int n = sb.length();
        if (n == 0) { sb.append(line); return; }
        char last = sb.charAt(n - 1), next = line.charAt(0);
        // a hyphen after a letter, followed by a lower-case letter, joins a word broken
        // across lines; no space goes around an em dash
        if (last == '-' && n > 1 && Character.isLetter(sb.charAt(n - 2)) && Character.isLowerCase(next)) sb.setLength(n - 1);
        else if (last != '—' && next != '—') sb.append(' ');
        sb.append(line);
    }
    private static String clean(String s) {
        // NFKC folds compatibility characters such as ligatures into plain letters before
        // whitespace is collapsed.
        return Normalizer.normalize(s, Normalizer.Form.NFKC).replaceAll("\\s+", " ").trim();
    }
    private static float bodySize(List<Glyph> gs) {
        // Sizes of body-font glyphs are rounded to the nearest half point (10.98 becomes 11.0),
        // and the most frequent one wins; with no body-font glyphs the result is 11.
        Map<Float, Integer> count = new HashMap<>();
        for (Glyph g : gs) if (g.font.contains("Mulberry"))
            count.merge(Math.round(g.size * 2f) / 2f, 1, Integer::sum);
        return count.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(11f);
    }
    private static List<Line> lines(List<Glyph> gs, float body) {
        // Splits the glyph stream into Line objects in the order of extraction; the body argument
        // is not read here.
        List<Line> out = new ArrayList<>();
        Line cur = null; Glyph prev = null;
        for (Glyph g : gs) {
            // Space glyphs never start a line and never cause a line break.
            boolean space = g.ch.isBlank();
            // a new line starts on another page, at another height, or further left
            if (cur != null && prev != null && !space && (g.page != prev.page
                    || Math.abs(g.y - prev.y) > Math.max(prev.size, g.size) * 0.5f
                    || g.x < prev.x - prev.size)) cur = null;
            // Spaces that come before the first visible glyph of a line are dropped.
            if (cur == null) {
                if (space) { prev = g; continue; }
                cur = new Line(); cur.page = g.page; cur.x = g.x; cur.y = g.y; cur.size = g.size; cur.font = g.font;
                cur.numStart = Character.isDigit(g.c()); out.add(cur);
            } else if (!space && prev != null && !prev.ch.isBlank()
                    && g.x - prev.right() > g.size * 0.12f) {
                // a visible gap between letters is a word space even without a space glyph
                cur.text.append(' ');
            }
            // Runs of space glyphs collapse into one space, and never at the start of a line.
            if (space) {
                // space glyphs: keep at most one space
                if (cur.text.length() > 0 && cur.text.charAt(cur.text.length() - 1) != ' ') cur.text.append(' ');
            } else cur.text.append(g.ch);
            prev = g;
        }
        return out;
    }

    /** Aligns the Chinese sentences of a paragraph with the English ones by dynamic
     *  programming over length, references, numbers and question marks, keeping the order.
     *  Returns for every Chinese sentence the indexes of the English ones that go with it. */
    public static List<List<Integer>> align(List<String> zh, List<String> en) {
        return align(zh, en, null);
    }

    /** Same, optionally steered by the stem sets of the words of every Chinese sentence. */
    public static List<List<Integer>> align(List<String> zh, List<String> en, List<List<Set<String>>> meanings) {
        // Every Chinese sentence gets a list, possibly empty, even when either side is empty.
        int n = zh.size(), m = en.size();
        List<Set<String>> enStems = new ArrayList<>();
        // Bracketed references are removed before stemming, so book names inside them add no
        // English stems.
        for (String s : en) enStems.add(EnglishSenses.stems(REF_IN_BRACKETS.matcher(s).replaceAll(" ")));
        List<List<Integer>> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(new ArrayList<>());
        if (n == 0 || m == 0) return out;
        double zhTotal = 0, enTotal = 0;
        for (String s : zh) zhTotal += REF_IN_BRACKETS.matcher(s).replaceAll("").length();
        for (String s : en) enTotal += REF_IN_BRACKETS.matcher(s).replaceAll("").length();
        // English characters per Chinese character for the whole paragraph; 100 Chinese and 300
        // English characters give 3.
        double ratio = enTotal / Math.max(1.0, zhTotal);
        // steps: 1x1, 1x2, 2x1, 1x3, 3x1, 2x2, skip chi, skip engl; 1x1 costs nothing extra
        int[][] steps = {{1, 1}, {1, 2}, {2, 1}, {1, 3}, {3, 1}, {2, 2}, {1, 0}, {0, 1}};
        // Skipping a sentence costs 2.5 and nothing else, because beadCost returns 0 when one side
        // is empty.
        double[] stepCost = {0, 0.3, 0.3, 1.2, 1.2, 2.0, 2.5, 2.5};
        double[][] cost = new double[n + 1][m + 1];
        int[][] from = new int[n + 1][m + 1];
        // MAX_VALUE marks cells that cannot be reached yet; only cell (0,0) starts at zero.
        for (double[] row : cost) Arrays.fill(row, Double.MAX_VALUE);
        cost[0][0] = 0;
        // Every step moves forward, so the row-major order settles each cell before any step goes
        // out of it.
        for (int i = 0; i <= n; i++)
            for (int j = 0; j <= m; j++) {
                if (cost[i][j] == Double.MAX_VALUE) continue;
                for (int s = 0; s < steps.length; s++) {
                    int ni = i + steps[s][0], nj = j + steps[s][1];
                    if (ni > n || nj > m) continue;
                    // Chinese sentences join without spaces and English ones with a space, to
                    // match how each language is written.
                    double c = cost[i][j] + stepCost[s]
                        + beadCost(String.join("", zh.subList(i, ni)), String.join(" ", en.subList(j, nj)), ratio);
                    // shared word stems lower the cost of a pair
                    if (meanings != null && ni > i && nj > j)
                        c -= 4.0 * similarity(meanings.subList(i, ni), enStems.subList(j, nj));
                    if (c < cost[ni][nj]) { cost[ni][nj] = c; from[ni][nj] = s; }
                }
            }
        // Traces back from (n,m), which the skip steps always make reachable; a skip adds no
        // pairs, so its Chinese sentence keeps an empty list.
        for (int i = n, j = m; i > 0 || j > 0;) {
            int s = from[i][j]; int pi = i - steps[s][0], pj = j - steps[s][1];
            for (int a = pi; a < i; a++) for (int b = pj; b < j; b++) out.get(a).add(b);
            i = pi; j = pj;
        }
        return out;
    }
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    /**
     * A chapter:verse reference with optional further numbers joined by hyphens, dashes or commas,
     * written in ASCII or full-width form.
     */
    private static final Pattern PLACE = Pattern.compile("\\d+\\s*[:：]\\s*\\d+(?:\\s*[-–,，、]\\s*\\d+)*");
    /** share of the English stems that this Chinese pair explains, blended with the share
     *  of the pair's Chinese words that the English uses at all.
     *  0 when either side has no words. */
    private static double similarity(List<List<Set<String>>> zh, List<Set<String>> en) {
        // Each Chinese word is a set of candidate stems; the English side is the union of the
        // stems of all its sentences.
        Set<String> e = new HashSet<>();
        for (Set<String> s : en) e.addAll(s);
        if (e.isEmpty()) return 0;
        Set<String> explained = new HashSet<>(); int words = 0, found = 0;
        for (List<Set<String>> sentence : zh)
            for (Set<String> w : sentence) {
                words++; boolean hit = false;
                for (String st : w) if (e.contains(st)) { explained.add(st); hit = true; }
                if (hit) found++;
            }
        if (words == 0) return 0;
        // Example: 4 of 10 English stems explained and 6 of 8 Chinese words hit give (0.4 + 0.75)
        // / 2 = 0.575.
        return ((double) explained.size() / e.size() + (double) found / words) / 2.0;
    }

    /**
     * A bracket pair, ASCII or full-width and without nesting, that contains at least one digit,
     * such as "（3:16）".
     */
    private static final Pattern REF_IN_BRACKETS = Pattern.compile("[（(][^（()）]*\\d[^（()）]*[)）]");
    private static double beadCost(String zh, String en, double ratio) {
        // Lower is better; the result can go negative when references or numbers are shared.
        if (zh.isEmpty() || en.isEmpty()) return 0;
        // size: Chinese against English characters, both without bracketed references;
        // short Chinese text weighs less
        int zl = REF_IN_BRACKETS.matcher(zh).replaceAll("").length();
        int el = REF_IN_BRACKETS.matcher(en).replaceAll("").length();
        // The cost grows with how far the English length strays from the expected length zl*ratio;
        // e.g. zl 20 and ratio 3 expect 60, and el 120 gives |ln(121/61)|*3*0.9 ≈ 1.85.
        double c = Math.abs(Math.log((el + 1) / (zl * ratio + 1.0))) * 3.0
            * Math.min(1.0, 0.4 + zl / 40.0);
        // chapter:verse references: shared ones pull a pair together, differing ones push it apart
        Set<String> zp = places(zh), ep = places(en);
        if (!zp.isEmpty() && !ep.isEmpty()) { Set<String> both = new HashSet<>(zp); both.retainAll(ep);
            // A shared reference gives a bonus of 0.6, disjoint references add 0.5, and a
            // reference on only one side adds 0.3.
            c += both.isEmpty() ? 0.5 : -0.6; }
        else if (!zp.isEmpty() || !ep.isEmpty()) c += 0.3;
        // other numbers likewise
        Set<String> zn = numbers(PLACE.matcher(zh).replaceAll(" ")),
                    enN = numbers(PLACE.matcher(en).replaceAll(" "));
        // Numbers are compared only after the references are removed, so verse numbers are not
        // counted twice.
        if (!zn.isEmpty() && !enN.isEmpty()) {
            Set<String> both = new HashSet<>(zn); both.retainAll(enN);
            c += both.isEmpty() ? 1.0 : -1.5;
        } else if (!zn.isEmpty() || !enN.isEmpty()) c += 1.0;
        // question marks should match
        long zq = zh.chars().filter(ch -> ch == '？' || ch == '?').count(),
             eq = en.chars().filter(ch -> ch == '?').count();
        // Each question mark missing on one side adds 1.6.
        c += 1.6 * Math.abs(zq - eq);
        return c;
    }
    /** chapter:verse references, unified across punctuation and spacing */
    private static Set<String> places(String s) {
        // Spaces are removed and full-width colons, dashes and commas are made uniform, so
        // "3：16，18" and "3:16,18" compare equal.
        Set<String> out = new HashSet<>(); Matcher x = PLACE.matcher(s);
        while (x.find()) out.add(x.group().replaceAll("[\\s]", "").replace('：', ':')
            .replaceAll("[–]", "-").replaceAll("[，、]", ","));
        return out;
    }
    private static Set<String> numbers(String s) {
        // Distinct digit runs, compared as strings.
        Set<String> out = new HashSet<>(); Matcher x = NUMBER.matcher(s);
        while (x.find()) out.add(x.group());
        return out;
    }

    /** splits a paragraph into sentences after . ? ! and any closing quotes, where the text
     *  ends or a space and an upper-case letter or opening quote follow; a bracketed source
     *  note right behind the sentence end stays with the sentence */
    public static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        // The paren depth tracks only ASCII brackets and never drops below zero.
        int start = 0, n = text.length(), paren = 0;
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            // no split inside brackets
            if (c == '(') paren++; else if (c == ')') paren = Math.max(0, paren - 1);
            if (paren > 0 || (c != '.' && c != '?' && c != '!')) continue;
            int j = i + 1;
            while (j < n && "”’\")".indexOf(text.charAt(j)) >= 0) j++; // closing quotes / bracket
            // A stop followed by a non-space character, as in "3.5", never ends a sentence.
            boolean sentence = j >= n || text.charAt(j) == ' ';
            // Example: "home.” Then" ends a sentence after the closing quote, while "e.g. the"
            // does not split.
            if (sentence && j + 1 < n) {
                char after = text.charAt(j + 1);
                // a lower-case word after the space does not start a new sentence
                sentence = Character.isUpperCase(after) || "(“‘\"".indexOf(after) >= 0;
            }
            if (sentence) {
                // skip the spaces before a bracket; a note directly behind the sentence
                // end belongs to it: "party. (Read Mark 2:24)"
                int k = j;
                while (k < n && text.charAt(k) == ' ') k++;
                // The note must close within 80 characters and contain a digit; a period or
                // closing quote after it is also taken into the sentence.
                if (k < n && text.charAt(k) == '(') {
                    int close = text.indexOf(')', k);
                    if (close > 0 && close - k < 80
                            && text.substring(k, close).matches("\\((?:Read |See )?[^()]*\\d[^()]*"))
                        { j = close + 1; while (j < n && ".”’".indexOf(text.charAt(j)) >= 0) j++; }
                }
                // Jumping i past the attached note keeps its brackets out of the paren count.
                out.add(text.substring(start, j).trim());
                start = j; i = j - 1;
            }
        }
        // Text left over without a final stop still becomes the last sentence.
        if (start < n && !text.substring(start).isBlank()) out.add(text.substring(start).trim());
        return out;
    }
}
