/*
 * Converts numbered pinyin such as ni3 into tone-marked form, and joins, splits and capitalizes
 * pinyin for display; all methods are static and keep no state.
 */
package jce.dict;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Tone-mark conversion and pinyin display helpers. */
public final class Pinyin {
    private Pinyin() {
    }

    // [base] + tone-1..4 vowels + [base]
    private static final String[] MARKS = {
            "aāáǎàa", "eēéěèe", "iīíǐìi", "oōóǒòo", "uūúǔùu", "üǖǘǚǜü",
            "AĀÁǍÀA", "EĒÉĚÈE", "IĪÍǏÌI", "OŌÓǑÒO", "UŪÚǓÙU", "ÜǕǗǙǛÜ" };

    /** "ni3" → "nǐ"; handles u: and v for ü. */
    public static String syllable(String s) {
        if (s.isEmpty())
            return s;
        char last = s.charAt(s.length() - 1);
        // A missing digit means tone 5; tone digits 0 and 5 to 9 return the base unmarked, while v
        // or u: still becomes ü.
        int tone = Character.isDigit(last) ? last - '0' : 5;
        String base = Character.isDigit(last) ? s.substring(0, s.length() - 1) : s;
        base = base.replace("u:", "ü").replace("U:", "Ü")
                .replace("v", "ü").replace("V", "Ü");
        if (tone < 1 || tone > 4)
            return base;
        // placement rule: a or e takes the mark; otherwise the last vowel,
        // except "ou" where the o gets it
        int idx = -1;
        String lower = base.toLowerCase(Locale.ROOT);
        // For example gou3 has no a or e but contains ou, giving gǒu; gui4 marks its last vowel,
        // giving guì; lüe4 gives lüè.
        if (lower.indexOf('a') >= 0)
            idx = lower.indexOf('a');
        else if (lower.indexOf('e') >= 0)
            idx = lower.indexOf('e');
        else if (lower.contains("ou"))
            idx = lower.indexOf('o');
        else
            for (int i = lower.length() - 1; i >= 0; i--) {
                if ("aeiouü".indexOf(lower.charAt(i)) >= 0) {
                    idx = i;
                    break;
                }
            }
        if (idx < 0)
            return base;
        // The index was found on the lower-cased copy, but the original char is looked up, so
        // capitals take capital marks from the upper rows; column t of a row holds the tone-t
        // vowel.
        char c = base.charAt(idx);
        for (String row : MARKS)
            if (row.charAt(0) == c)
                return base.substring(0, idx) + row.charAt(tone) + base.substring(idx + 1);
        return base;
    }

    /**
     * Reads a trailing digit as the tone, so hao3 gives 3; no digit, or an empty string, gives 5.
     */
    public static int tone(String numbered) {
        if (numbered.isEmpty())
            return 5;
        char last = numbered.charAt(numbered.length() - 1);
        return Character.isDigit(last) ? last - '0' : 5;
    }

    /** Toned reading of a whole word: "ni3","hao3" → "nǐhǎo". */
    public static String word(List<String> numbered) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numbered.size(); i++) {
            String syl = syllable(numbered.get(i));
            // Syllables that convert to nothing are skipped. A later syllable starting with a, e
            // or o gets a modifier apostrophe before it, so xi1 an1 gives xīʼān rather than xīān.
            if (syl.isEmpty())
                continue;
            // apostrophe-like separation when a syllable starts with a, e or o
            // and joins a previous one
            if (sb.length() > 0 && "aeoāáǎàēéěèōóǒòAEOĀÁǍÀĒÉĚÈŌÓǑÒ".indexOf(syl.charAt(0)) >= 0)
                sb.append('\u02BC');
            sb.append(syl);
        }
        return sb.toString();
    }

    /** Split a numbered-pinyin string into its syllables. */
    public static List<String> split(String numberedPinyin) {
        List<String> out = new ArrayList<>();
        // Outer whitespace is trimmed and each run of whitespace splits once; blank input gives an
        // empty list.
        for (String p : numberedPinyin.trim().split("\\s+"))
            if (!p.isEmpty())
                out.add(p);
        return out;
    }

    /**
     * Capitalizes the name Yēhéhuá, also where its tone marks come in
     * decomposed form.
     */
    public static String names(String p) {
        // Text with no y is returned as it is, without normalizing.
        if (p == null || p.indexOf('y') < 0)
            return p;
        // NFC is tried only when the composed form isn't found, so ordinary input keeps its own
        // form; the result is NFC only when the name was found that way.
        if (p.indexOf("yēhéhuá") < 0) {
            String nfc = Normalizer.normalize(p, Normalizer.Form.NFC);
            if (nfc.indexOf("yēhéhuá") < 0)
                return p;
            p = nfc;
        }
        return p.replace("yēhéhuá", "Yēhéhuá");
    }

    public static String capitalize(String s) {
        // Only the first char is upper-cased; null and empty come back as given.
        return s == null || s.isEmpty() ? s
                : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }
}
