/*
 * Finds the scripture references in a Doc: a word that is a Bible book's name followed by a
 * chapter number and optionally verses ("约翰福音3:16-18，20"). Each becomes a Doc.Ref, and the
 * book word with the number tokens after it carry its index in their r field, so the reader draws
 * them as links and opens the verses on a click. Running it again rebuilds the list from scratch.
 */
package jce.pdf;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jce.dict.BibleBooks;
import jce.model.Doc;

/** Links the scripture references of a Doc. */
public final class RefFinder {

    private RefFinder() {}

    /** chapter, then optional verses: single ones and ranges separated by commas. */
    private static final Pattern REF = Pattern.compile(
            "^(\\d{1,3})(?:[:：](\\d{1,3}(?:[-–~～]\\d{1,3})?(?:[,，、]\\d{1,3}(?:[-–~～]\\d{1,3})?)*))?");

    /** Fills doc.refs and marks the tokens of each reference. */
    public static void link(Doc doc) {
        doc.refs.clear();
        for (Doc.Block b : doc.blocks) for (Doc.Tok t : b.toks) t.r = -1;
        for (Doc.Block b : doc.blocks) {
            List<Doc.Tok> toks = b.toks;
            for (int i = 0; i < toks.size(); i++) {
                Doc.Tok t = toks.get(i);
                int book = t.word ? BibleBooks.number(t.w) : 0;
                if (book <= 0) continue;
                // the text of the non-word tokens after the name, with the end of each token
                StringBuilder sb = new StringBuilder();
                List<Integer> ends = new ArrayList<>();
                for (int j = i + 1; j < toks.size() && !toks.get(j).word; j++) {
                    String w = toks.get(j).w.replace(" ", "");
                    if (!w.matches("[0-9:：,，、\\-–~～]+")) break;
                    sb.append(w);
                    ends.add(sb.length());
                }
                Matcher m = REF.matcher(sb);
                if (!m.find()) continue;
                Doc.Ref ref = new Doc.Ref();
                ref.book = book;
                ref.chapter = Integer.parseInt(m.group(1));
                if (m.group(2) != null)
                    for (String part : m.group(2).split("[,，、]")) {
                        String[] ab = part.split("[-–~～]");
                        int a = Integer.parseInt(ab[0]), z = ab.length > 1 ? Integer.parseInt(ab[1]) : a;
                        for (int v = a; v <= z && v - a < 200; v++) ref.verses.add(v);
                    }
                ref.label = t.w + " " + m.group();
                int id = doc.refs.size();
                doc.refs.add(ref);
                t.r = id;
                // the number tokens that lie inside the match take the same reference
                for (int k = 0; k < ends.size(); k++) {
                    int start = k == 0 ? 0 : ends.get(k - 1);
                    if (start >= m.end()) break;
                    toks.get(i + 1 + k).r = id;
                }
            }
        }
    }
}
