/*
 * Re-chooses Chinese word glosses by comparing each dictionary sense with the English beside the
 * word's blocks. apply turns each block's English into a set of stems, maps each eligible word to
 * the stem sets of every block it occurs in, and scores each sense through score and fit. A winner
 * is written into doc.gloss only when it clears ACCEPT and beats the current gloss by a margin.
 * stems and stem are the shared normaliser, which meaningStems also uses.
 */
package jce;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jce.dict.Cedict;
import jce.model.Doc;
import jce.pdf.EnglishParser;

/** Picks each word's gloss from the dictionary senses that best fit the doc's matching English. */
public final class EnglishSenses {

    /**
     * These words are dropped before stemming, so function words and dictionary filler like sb and
     * sth never count as a match.
     */
    private static final Set<String> STOP = new HashSet<>(Arrays.asList(
            ("to a an the of be is are was were been being it its in on at by for " +
             "with from into onto as and or but not no sb sth sb's sth's one one's " +
             "oneself someone something somebody etc this that these those than so " +
             "such up out off over under about very more most much many some any " +
             "all each other also just only how what who whom which when where why " +
             "whether if did do does done have has had can could will would shall " +
             "should may might must now then like same ever once too well time way " +
             "thing things kind sort get got make made give take put go").split(" ")));

    // Words the dictionary counts this often or more keep their gloss.
    static final int COMMON = 40;

    // The lowest score a new sense may have.
    private static final double ACCEPT = 0.75;

    private EnglishSenses() {}

    /** How many glosses it changed. */
    public static int apply(Doc doc, Cedict dict) {
        if (doc == null || dict == null) return 0;
        // Book docs carry their English on each block. Other docs look it up in doc.english, so
        // they need it to be non-empty.
        boolean book = "book".equals(doc.kind);
        if (!book && doc.english.isEmpty()) return 0;

        // The English stems of every block that has English.
        List<Set<String>> blockStems = new ArrayList<>();
        List<Doc.Block> withEnglish = new ArrayList<>();
        for (Doc.Block b : doc.blocks) {
            String en = book ? b.en
                    : EnglishParser.lookup(doc.english, EnglishParser.key(b, doc));
            if (en == null || en.isEmpty()) continue;
            blockStems.add(stems(en));
            withEnglish.add(b);
        }
        if (withEnglish.isEmpty()) return 0;

        Map<String, List<Set<String>>> where = new HashMap<>();
        // One entry is added per token, not per block, so a word used twice in a block counts that
        // block twice in its score. Words shorter than two characters, and words with a glossEdits
        // entry, are never changed.
        for (int i = 0; i < withEnglish.size(); i++)
            for (Doc.Tok t : withEnglish.get(i).toks)
                if (t.word && t.w.length() >= 2 && !doc.glossEdits.containsKey(t.w))
                    where.computeIfAbsent(t.w, k -> new ArrayList<>()).add(blockStems.get(i));

        int changed = 0;
        for (Map.Entry<String, List<Set<String>>> e : where.entrySet()) {
            String w = e.getKey();
            // Words the dictionary counts at least COMMON times, and words with fewer than two
            // senses, keep their gloss.
            if (dict.count(w) >= COMMON) continue;
            List<String> senses = dict.senses(w);
            if (senses.size() < 2) continue;

            String cur = doc.gloss.containsKey(w) ? doc.gloss.get(w) : dict.gloss(w);
            double curScore = score(cur, e.getValue(), blockStems);

            // A candidate must score strictly better than the current gloss.
            double bestScore = curScore;
            String best = cur;
            for (String s : senses) {
                if (s.contains("?") || s.contains("...") || s.contains("…")) continue;
                double sc = score(s, e.getValue(), blockStems);
                // The 1e-9 slack stops floating-point ties from displacing the current or an
                // earlier sense.
                if (sc > bestScore + 1e-9) { bestScore = sc; best = s; }
            }
            if (best.equals(cur)) continue;

            // And it must clear the minimum score and beat the current one by a margin.
            if (bestScore < ACCEPT || bestScore < curScore + 0.5) continue;

            // This mutates the doc, so later reads of doc.gloss see the new sense.
            doc.gloss.put(w, best);
            changed++;
        }
        return changed;
    }

    /** How well a sense fits the blocks the word appears in, less how well it fits the text overall. */
    static double score(String sense, List<Set<String>> places, List<Set<String>> all) {
        List<String> words = new ArrayList<>();
        // Senses are reduced like the English: lower-cased, split on anything but letters and
        // apostrophes, stripped of stop words and stemmed, and stems under two letters are
        // dropped.
        for (String t : sense.toLowerCase().split("[^a-z']+")) {
            if (t.isEmpty() || STOP.contains(t)) continue;
            String s = stem(t);
            if (s.length() >= 2) words.add(s);
        }
        if (words.isEmpty()) return 0;
        // The fit everywhere is averaged per block and scaled to the word's blocks, so a long
        // text doesn't outweigh the places the word actually appears.
        double total = 0, anywhere = 0;
        for (Set<String> en : places) total += fit(words, en);
        for (Set<String> en : all) anywhere += fit(words, en);
        // all is never empty here, because apply returns early when no block has English. Example:
        // fits of 1.0 and 0.5 in the word's two blocks give 1.5, and fits summing to 2.0 over ten
        // blocks give 1.5 - 2 * 2.0 / 10 = 1.1.
        return total - places.size() * anywhere / all.size();
    }

    private static double fit(List<String> words, Set<String> en) {
        int hit = 0;
        // With three sense words, two hits give 2/3 but one hit gives 0. With two words, one hit
        // already gives 0.5.
        for (String s : words) if (en.contains(s)) hit++;
        // At least half the sense's words have to appear in the English.
        return (hit > 0 && hit * 2 >= words.size()) ? (double) hit / words.size() : 0;
    }

    /** Each sentence's words as the stems of their glosses and dictionary senses. */
    public static List<List<Set<String>>> meaningStems(List<List<Doc.Tok>> sentences,
                                                       Doc doc, Cedict dict) {
        List<List<Set<String>>> out = new ArrayList<>();
        for (List<Doc.Tok> s : sentences) {
            List<Set<String>> words = new ArrayList<>();
            for (Doc.Tok t : s) {
                if (!t.word) continue;
                // The doc's gloss comes first. With a dictionary, its gloss fills in only when
                // that yields nothing, and every sense is added.
                Set<String> st = stems(doc.glossOf(t.w));
                if (dict != null) {
                    if (st.isEmpty()) st.addAll(stems(dict.gloss(t.w)));
                    for (String sense : dict.senses(t.w)) st.addAll(stems(sense));
                }
                // Tokens yielding no stems are dropped, so inner-list indexes don't match token
                // positions.
                if (!st.isEmpty()) words.add(st);
            }
            out.add(words);
        }
        return out;
    }

    /** The meaningful stems of an English string. */
    public static Set<String> stems(String english) {
        Set<String> out = new HashSet<>();
        for (String t : english.toLowerCase().split("[^a-z']+"))
            if (!t.isEmpty() && !STOP.contains(t)) out.add(stem(t));
        return out;
    }

    /** A crude suffix stripper - enough to make grip, gripping and gripped meet. */
    static String stem(String t) {
        if (t.endsWith("'s")) t = t.substring(0, t.length() - 2);
        // Only the first matching suffix in this order is removed, and only if three letters
        // remain; a final e is then trimmed from anything longer. So lives, living and lived all
        // become liv.
        for (String suf : new String[]{"ities", "ity", "ing", "ied", "ies", "ed", "ly", "es", "s", "y"})
            if (t.endsWith(suf) && t.length() - suf.length() >= 3) {
                t = t.substring(0, t.length() - suf.length());
                break;
            }
        if (t.endsWith("e") && t.length() > 3) t = t.substring(0, t.length() - 1);
        return t;
    }
}
