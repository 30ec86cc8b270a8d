/*
 * The right-hand pane that shows the verses of a scripture reference. show takes a reference of
 * the open study and lays its verses out in a WordView of its own, one "v" block per verse with
 * the verse number in the gutter, segmented and given pinyin by the dictionary like the article.
 * A reference without verses shows the whole chapter. The pane's words share the study's marks and
 * hand edits, so a word clicked here shows its English in the article too and the other way round.
 */
package jce.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jce.dict.BibleBooks;
import jce.dict.Cedict;
import jce.model.BibleIndex;
import jce.model.Doc;

/** Verses of the clicked reference. */
public class ScripturePane extends JPanel {

    private final WordView view = new WordView();
    private final JLabel title = new JLabel(" ");
    private Cedict dict;
    private BibleIndex bible;
    private Doc doc;

    public ScripturePane() {
        super(new BorderLayout());
        title.setFont(new Font(Fonts.CHINESE, Font.BOLD, 13));
        title.setForeground(WordView.MUTED);
        title.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        add(title, BorderLayout.NORTH);
        JScrollPane sp = new JScrollPane(view);
        sp.setBorder(null);
        sp.getVerticalScrollBar().setUnitIncrement(24);
        add(sp, BorderLayout.CENTER);
        hint();
    }

    /** The view the verses are drawn in. */
    public WordView view() { return view; }

    public void setDictionary(Cedict dict) { this.dict = dict; }

    public void setBible(BibleIndex bible) { this.bible = bible; hint(); }

    /** The study whose references are shown; the pane is emptied. */
    public void setDoc(Doc d) {
        doc = d;
        view.setContent(null, null, null);
        title.setText(" ");
        hint();
    }

    private void hint() {
        view.setEmptyText(bible == null
                ? "No Bible yet. Add the Chinese Bible (nwt_CHS.pdf) with Open Downloads → Bible."
                : "Click a blue scripture in the article to read it here.");
    }

    /** Shows the verses of the reference. */
    public void show(Doc.Ref ref) {
        String name = ref.book >= 1 && ref.book <= 66 ? BibleBooks.ZH[ref.book - 1] : "?";
        String where = name + " " + ref.chapter + (ref.verses.isEmpty() ? "" : ":" + verses(ref.verses));
        title.setText(where + (ref.book >= 1 && ref.book <= 66 ? "   " + BibleBooks.EN[ref.book - 1] : ""));
        if (bible == null) { view.setContent(null, null, null); return; }
        List<Integer> vs = new ArrayList<>(ref.verses);
        if (vs.isEmpty())
            for (int v = 1; bible.verses.containsKey(ref.book + ":" + ref.chapter + ":" + v); v++) vs.add(v);

        Doc pd = new Doc();
        if (doc != null) {
            pd.marked = doc.marked;
            pd.glossEdits = doc.glossEdits;
            pd.gloss = new HashMap<>(doc.gloss);
            pd.showPinyin = doc.showPinyin;
            pd.showAll = doc.showAll;
        } else {
            pd.marked = new LinkedHashSet<>();
        }
        for (int v : vs) {
            String text = bible.verses.get(ref.book + ":" + ref.chapter + ":" + v);
            if (text == null) continue;
            Doc.Block b = new Doc.Block("v");
            b.n = String.valueOf(v);
            b.book = ref.book;
            b.chapter = ref.chapter;
            b.toks = tokens(text, pd);
            pd.blocks.add(b);
        }
        if (pd.blocks.isEmpty()) {
            view.setEmptyText(where + " isn't in the Bible file.");
            view.setContent(null, null, null);
            return;
        }
        view.setContent(pd, pd.blocks, null);
        view.scrollRectToVisible(new java.awt.Rectangle(0, 0, 1, 1));
    }

    /** "16-18" for consecutive verses, else a comma list. */
    private static String verses(List<Integer> vs) {
        boolean run = true;
        for (int i = 1; i < vs.size(); i++) if (vs.get(i) != vs.get(i - 1) + 1) run = false;
        if (run && vs.size() > 1) return vs.get(0) + "-" + vs.get(vs.size() - 1);
        StringBuilder sb = new StringBuilder();
        for (int v : vs) sb.append(sb.length() == 0 ? "" : ",").append(v);
        return sb.toString();
    }

    /** Words with pinyin and gloss for the hanzi, single tokens for everything else. */
    private List<Doc.Tok> tokens(String text, Doc pd) {
        List<Doc.Tok> out = new ArrayList<>();
        for (int i = 0; i < text.length(); ) {
            if (!Cedict.isHan(text.charAt(i)) || dict == null) {
                int n = Character.charCount(text.codePointAt(i));
                String c = text.substring(i, i + n);
                if (!c.isBlank()) out.add(new Doc.Tok(c, "", false));
                i += n;
                continue;
            }
            int j = i;
            while (j < text.length() && Cedict.isHan(text.charAt(j))) j++;
            List<String> words = dict.segment(text.substring(i, j));
            List<String> pys = dict.pinyinFor(words);
            for (int k = 0; k < words.size(); k++) {
                out.add(new Doc.Tok(words.get(k), pys.get(k), true));
                pd.gloss.computeIfAbsent(words.get(k), dict::gloss);
            }
            i = j;
        }
        return out;
    }
}
