/*
 * Builds the right-click menu entries that copy a word, its sentence or its paragraph to the
 * system clipboard, as either surface characters or spaced pinyin, plus a Say item with a drawn
 * speaker icon. add creates two parallel submenus through menu and item. Each item's action picks
 * characters or pinyin for its token list and hands the string to copy. pinyin walks the tokens
 * once, using a glue flag to decide whether a space goes before the next piece, and rewrites
 * punctuation with the FULL/HALF/OPEN/CLOSE tables and ascii.
 */
package jce.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import jce.Speech;
import jce.model.Doc;

/** Builds the "Copy characters / Copy pinyin" submenus of the word context menu, and the "Say" speaker item. Pinyin gets its punctuation translated to spaced ASCII; characters are the plain word text with no padding. */
final class CopyMenu {
    private CopyMenu() {}

    /** The two Copy submenus for one right-clicked word: this word, this sentence, the whole paragraph (whichever are non-null). */
    static void add(JPopupMenu menu, Doc.Tok word, List<Doc.Tok> sentence, List<Doc.Tok> paragraph, String paragraphName) {
        menu.add(menu("Copy characters", false, word, sentence, paragraph, paragraphName));
        menu.add(menu("Copy pinyin", true, word, sentence, paragraph, paragraphName));
    }

    private static JMenu menu(String name, boolean pinyin, Doc.Tok word, List<Doc.Tok> sentence, List<Doc.Tok> paragraph, String paragraphName) {
        JMenu sub = new JMenu(name);
        // The word entry is always present, and its label shows pinyin or characters to match the
        // submenu being built. Otherwise the two submenus differ only in the pinyin flag.
        item(sub, "This word (" + (pinyin ? word.p : word.w) + ")", pinyin, List.of(word));
        if (sentence != null) item(sub, "This sentence", pinyin, sentence);
        if (paragraph != null) item(sub, paragraphName, pinyin, paragraph);
        return sub;
    }

    private static void item(JMenu m, String label, boolean pinyin, List<Doc.Tok> toks) {
        JMenuItem it = new JMenuItem(label);
        // The text is built when the item is chosen, not when the menu opens, so it reflects the
        // tokens' fields at click time.
        it.addActionListener(e -> copy(pinyin ? pinyin(toks) : characters(toks)));
        m.add(it);
    }

    /** The "Say" item for a word: speaks `w` via Speech, passing `p` along, and shows any message Speech reports in a dialog. */
    static JMenuItem sayItem(Doc.Tok word, Component owner) {
        // Speech.warm runs each time the item is created, before any click. The message dialog is
        // queued with invokeLater so it is shown on the event thread, whatever thread the callback
        // runs on.
        Speech.warm();
        JMenuItem it = new JMenuItem("Say " + word.w + (word.p != null && !word.p.isEmpty() ? "  (" + word.p + ")" : ""), SPEAKER);
        it.addActionListener(e -> Speech.say(word.w, word.p, msg ->
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(owner),
                        msg, "Speech", JOptionPane.INFORMATION_MESSAGE))));
        return it;
    }

    /** A small speaker glyph for the Say item. */
    static final Icon SPEAKER = new Icon() {
        public int getIconWidth() { return 18; }
        public int getIconHeight() { return 16; }
        public void paintIcon(Component c, Graphics base, int x, int y) {
            // Draws on a copy of the graphics so the antialiasing, translation, colour and stroke
            // set here don't leak into the menu's own painting; dispose releases that copy.
            Graphics2D g = (Graphics2D) base.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.translate(x, y);
            g.setColor(new Color(0x1D6B57));
            g.fillRect(1, 5, 4, 6);                       // speaker body
            g.fillPolygon(new int[]{4, 9, 9, 4}, new int[]{5, 1, 15, 11}, 4); // cone
            g.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.drawArc(7, 4, 6, 8, -50, 100);              // near sound wave
            g.drawArc(7, 1, 10, 14, -50, 100);            // far sound wave
            g.dispose();
        }
    };

    /**
     * Passing null as owner means nothing is notified when another program later replaces the
     * clipboard contents.
     */
    static void copy(String s) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), null);
    }

    /** The surface words only, joined with no padding. */
    static String characters(List<Doc.Tok> toks) {
        StringBuilder sb = new StringBuilder();
        for (Doc.Tok t : toks) sb.append(t.w);
        // trim strips leading and trailing whitespace, including newline tokens at the ends of a
        // paragraph; an empty list gives an empty string.
        return sb.toString().trim();
    }

    /**
     * FULL and HALF are parallel tables: a full-width stop's index in FULL picks its ASCII form in
     * HALF, so both strings must keep the same length and order. The enumeration comma maps to a
     * plain comma. OPEN and CLOSE are only membership sets.
     */
    private static final String FULL = "，。！？；：、", HALF = ",.!?;:,", OPEN = "“‘（(《「『", CLOSE = "”’）)》」』";

    /** Space-separated pinyin of the tokens: punctuation translated to ASCII, no space before stops and closing marks, none after opening marks, line breaks kept. No trailing space. */
    static String pinyin(List<Doc.Tok> toks) {
        StringBuilder sb = new StringBuilder();
        boolean glue = false;                              // next token follows without a space
        for (Doc.Tok t : toks) {
            String w = t.w == null ? "" : t.w;
            if (w.equals("\n")) { sb.append('\n'); glue = true; continue; }
            int i = FULL.indexOf(w);
            // The length checks matter because indexOf on an empty or multi-character w would
            // match a substring (an empty string gives 0). Example: words with pinyin a and b in
            // the sequence a ， “ b ” 。 give a, "b".
            if (w.length() == 1 && i >= 0) { sb.append(HALF.charAt(i)); glue = false; continue; } // stops: no space before
            if (w.length() == 1 && CLOSE.indexOf(w) >= 0) { sb.append(ascii(w)); glue = false; continue; } // ) ” : no space before
            if (w.length() == 1 && OPEN.indexOf(w) >= 0) { space(sb, glue); sb.append(ascii(w)); glue = true; continue; } // ( “ : space before, none after
            // A word token uses its pinyin when p is non-empty. Anything else falls back to its
            // surface text trimmed, and whitespace-only tokens are skipped without touching glue.
            String s = t.word && !t.p.isEmpty() ? t.p : w.trim();
            if (s.isEmpty()) continue;
            space(sb, glue);
            sb.append(s);
            glue = false;
        }
        return sb.toString().trim();
    }

    private static void space(StringBuilder sb, boolean glue) {
        // No space is added at the very start, after an opening mark (glue), or straight after a
        // line break.
        if (!glue && sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') sb.append(' ');
    }

    private static String ascii(String w) {
        // Curly quotes and full-width parentheses become ASCII; the other opening and closing
        // marks, such as book-title brackets, pass through unchanged.
        return switch (w) { case "“", "”" -> "\""; case "‘", "’" -> "'"; case "（" -> "("; case "）" -> ")"; default -> w; };
    }
}
