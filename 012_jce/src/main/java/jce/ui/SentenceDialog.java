/*
 * Shows one clicked sentence of a lesson in a modeless window: its Chinese and pinyin (both built
 * from the sentence's tokens), a word-by-word gloss, and the matching English. The English comes
 * from one of three sources, chosen in the constructor: the English Bible for a verse block, the
 * English book for a book lesson, or the English Watchtower PDF for an article. The PDFs are read
 * by SwingWorkers. Their done() methods run on the event thread; for books and articles they store
 * the text in the lesson and call onChange. All results go into the one shared English text pane
 * through note() and add(). The sentence splitting in sentencesOf/endOf serves both to find the
 * clicked sentence and to number the Chinese sentences that matchingSentences aligns with the
 * English ones.
 */
package jce.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import jce.EnglishBible;
import jce.EnglishSenses;
import jce.Library;
import jce.dict.BibleBooks;
import jce.dict.Cedict;
import jce.model.BibleIndex;
import jce.model.Doc;
import jce.pdf.BookParser;
import jce.pdf.EnglishParser;

/**
 * Shows one sentence of a lesson in Chinese, pinyin and word by word, with
 * the English that matches it from the English Bible, the English book or
 * the English Watchtower edition. For an article with no English edition
 * found yet, there is a button to choose one.
 *
 * The Chinese and English sentences are aligned with
 * {@link EnglishParser#align}, using the meaning stems from
 * {@link EnglishSenses}.
 */
public class SentenceDialog extends JDialog {

    /** What ends a Chinese sentence, and what may follow it. */
    private static final String ENDS = "。！？!?";
    /**
     * Closing quotes, brackets and '*' that come right after a sentence end; endOf keeps them in
     * the sentence that just ended.
     */
    private static final String TRAILING = "”’」』）)*";

    /**
     * The lesson that the background readers write into: the en fields of its blocks for a book,
     * its english map for an article.
     */
    private final Doc doc;
    /**
     * The block that was clicked. Its type, verse fields and en text decide what English is shown.
     */
    private final Doc.Block block;
    /** The words of the sentence that was clicked, in block order. */
    private final List<Doc.Tok> sentence;
    /** The Chinese of that sentence, exactly as shown in the lesson. */
    private final String chinese;
    /** Run after the English text has been read and stored in the lesson. */
    private final Runnable onChange;

    /**
     * The sentence of a block that holds the given token, or the whole block
     * if no sentence holds it.
     */
    public static List<Doc.Tok> sentenceAround(Doc.Block b, Doc.Tok tok) {
        // Tokens are compared by identity (==), so a different token object with the same text
        // never matches.
        for (List<Doc.Tok> s : sentencesOf(b)) {
            for (Doc.Tok t : s) if (t == tok) return s;
        }
        // Fallback: the clicked token lies in none of the split sentences, so the whole block is
        // returned as a new list.
        return new ArrayList<>(b.toks);
    }

    /** Every sentence in a block, in order. */
    public static List<List<Doc.Tok>> sentencesOf(Doc.Block b) {
        List<List<Doc.Tok>> out = new ArrayList<>();
        // Each pass takes start..end inclusive. endOf never returns less than start, so the loop
        // always moves on; an empty block gives an empty list. Example: [我, 来, 。, 你, 好] gives [我 来
        // 。] and then [你 好], because the second part has no end mark and runs to the last token.
        for (int start = 0; start < b.toks.size(); ) {
            int end = endOf(b.toks, start);
            out.add(new ArrayList<>(b.toks.subList(start, end + 1)));
            start = end + 1;
        }
        return out;
    }

    /** The index of the last token of the sentence that begins at {@code from}. */
    private static int endOf(List<Doc.Tok> toks, int from) {
        // title counts open 《 book-title marks, so a stop inside 《…》 does not end the sentence. A
        // stray 》 never drives the count below zero.
        int i = from, title = 0;
        for (; i < toks.size(); i++) {
            String w = toks.get(i).w;
            if (w.equals("《")) title++;
            else if (w.equals("》")) title = Math.max(0, title - 1);
            else if (title == 0 && ENDS.contains(w)) break;
        }
        // No end mark before the block runs out: the rest of the block is one sentence.
        if (i >= toks.size()) return toks.size() - 1;
        // Closing quotes and brackets that follow the full stop still belong to it.
        while (i + 1 < toks.size() && TRAILING.contains(toks.get(i + 1).w)) i++;
        // A bracket right after the full stop belongs to the sentence if it
        // closes before another sentence ends.
        if (i + 1 < toks.size()
                && (toks.get(i + 1).w.equals("（") || toks.get(i + 1).w.equals("("))) {
            // Looks at most 38 tokens past the opening bracket. If it closes first, the sentence
            // runs to the closing bracket: [好, 。, （, 诗, 篇, ）, 他] ends at index 5. If an end mark
            // comes first, or the bracket does not close within that range, the sentence ends at
            // the stop.
            for (int k = i + 2; k < toks.size() && k < i + 40; k++) {
                String w = toks.get(k).w;
                if (w.equals("）") || w.equals(")")) { i = k; return i; }
                if (ENDS.contains(w)) return i;   // never swallow a sentence whole
            }
            return i;
        }
        return i;
    }

    /**
     * The one read-only pane that shows every English result and message. Each display path clears
     * it with setText("") and then appends styled runs through add.
     */
    private final JTextPane english = new JTextPane();
    /**
     * Added to the button bar only for articles. load disables it while a PDF is being read.
     */
    private final JButton choose = new JButton("English edition…");
    /**
     * May be null, because the shorter constructor passes null. It is only handed on to
     * EnglishSenses.meaningStems.
     */
    private final Cedict dict;

    public SentenceDialog(Window owner, Doc doc, Doc.Block block, List<Doc.Tok> sentence,
                          Runnable onChange) {
        this(owner, doc, block, sentence, null, onChange);
    }

    public SentenceDialog(Window owner, Doc doc, Doc.Block block, List<Doc.Tok> sentence,
                          Cedict dict, Runnable onChange) {
        // Modeless, so the lesson window stays usable while this dialog is open.
        super(owner, "English for this sentence", Dialog.ModalityType.MODELESS);
        this.dict = dict;
        this.doc = doc;
        this.block = block;
        this.sentence = sentence;
        this.onChange = onChange;

        StringBuilder zh = new StringBuilder(), py = new StringBuilder();
        for (Doc.Tok t : sentence) {
            zh.append(t.w);
            // The two punctuation strings are parallel: the token's index in the Chinese string
            // picks the ASCII mark at the same index, so 、 (index 6) becomes ','. A word adds its
            // pinyin with a leading space (none when it comes first); a mark is appended with no
            // space; any other token adds nothing.
            int punct = "，。！？；：、".indexOf(t.w);
            if (t.word && !t.p.isEmpty()) py.append(py.length() > 0 ? " " : "").append(t.p);
            else if (punct >= 0) py.append(",.!?;:,".charAt(punct));
        }
        this.chinese = zh.toString();

        // Column follows the viewport's width, so the text areas below wrap instead of widening
        // the dialog.
        JPanel content = new Column();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBorder(BorderFactory.createEmptyBorder(14, 16, 8, 16));
        content.setBackground(WordView.PAPER);

        content.add(heading("Chinese"));
        content.add(textArea(chinese, new Font(Fonts.CHINESE, Font.PLAIN, 22), WordView.INK));
        content.add(textArea(py.toString(), new Font(Fonts.PINYIN, Font.PLAIN, 15), WordView.MUTED));
        content.add(Box.createVerticalStrut(10));

        content.add(heading("Word by word"));
        content.add(wordByWord(sentence));
        content.add(Box.createVerticalStrut(10));

        // The heading uses the same tests, in the same order, as the source choice at the end of
        // the constructor.
        content.add(heading(isVerse() ? "English Bible" : isBook() ? "English book" : "English edition"));
        english.setEditable(false);
        english.setOpaque(false);
        english.setAlignmentX(LEFT_ALIGNMENT);
        // The pane is read-only, so no caret is painted in it.
        english.setCaret(new NoCaret());
        content.add(english);

        choose.setToolTipText("Choose the English Watchtower PDF of the same month "
                + "(w_E_YYYYMM.pdf from jw.org)");
        choose.addActionListener(e -> chooseEnglish());

        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        for (JButton b : new JButton[]{choose, close}) ToolButtonUI.apply(b);

        JPanel buttons = new JPanel(new BorderLayout());
        buttons.setBackground(WordView.PAPER);
        buttons.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, WordView.RULE),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)));
        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        left.setOpaque(false);
        // Verses and books have a fixed English source, so only articles offer a file to choose.
        if (!isVerse() && !isBook()) left.add(choose);
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        right.setOpaque(false);
        right.add(close);
        buttons.add(left, BorderLayout.WEST);
        buttons.add(right, BorderLayout.EAST);

        JPanel top = new Column();
        top.setLayout(new BorderLayout());
        top.setBackground(WordView.PAPER);
        // The content sits at the top of the column and keeps its preferred height inside the
        // scroll view.
        top.add(content, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(top);
        scroll.setBorder(null);
        scroll.getViewport().setBackground(WordView.PAPER);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        DragScroll.installAll(top);

        setLayout(new BorderLayout());
        add(scroll, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // Escape closes the dialog whenever any component in this window has focus.
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(new Dimension(660, 560));
        setLocationRelativeTo(owner);

        // A verse block is tested first, so it shows the English Bible even inside a book lesson.
        // Books are read once and then shown from the stored block text. For articles, the PDF is
        // read again when the stored map is empty or its "_v" entry is not "3", provided a file
        // can be found; otherwise the stored text is shown.
        if (isVerse()) {
            showVerse();
        } else if (isBook()) {
            // Once read, the English is kept in the lesson's own blocks.
            if (doc.englishSource == null || doc.englishSource.isEmpty()) linkBook();
            else showBook();
        } else if (doc.english.isEmpty() || !"3".equals(doc.english.get("_v"))) {
            // The file named after the Chinese source is preferred. Failing that, the file
            // recorded in englishSource is used if it is still in the Articles folder.
            File found = findEnglish();
            if (found == null && doc.englishSource != null) {
                File was = new File(Library.articles(), doc.englishSource);
                if (was.isFile()) found = was;
            }
            // With chosen false, a failed read only falls back to showEnglish and shows no warning
            // dialog.
            if (found != null) load(found, false);
            else showEnglish();   // will read the saved text, or explain that none is linked
        }
        else showEnglish();
    }

    private boolean isVerse() {
        // block.book is 1-based here: showVerse uses book - 1 as the index into BibleBooks.EN.
        return "v".equals(block.t) && block.book > 0;
    }

    /** Whether the lesson is a book, or a Watchtower article. */
    private boolean isBook() {
        return "book".equals(doc.kind);
    }

    /**
     * Reads the English of this book in the background and stores it in the
     * lesson's blocks.
     */
    private void linkBook() {
        // The English file name is derived from the Chinese source name; null means none can be
        // derived, which is reported like a missing file.
        String name = BookParser.englishNameFor(doc.sourceFile);
        File en = name == null ? null : new File(Library.books(), name);
        File zh = new File(Library.books(), doc.sourceFile);
        if (en == null || !en.isFile()) {
            note("No English book yet. Download the English edition"
                    + (name != null ? " (" + name + ")" : "")
                    + " from jw.org and add it with Open Downloads → Book, "
                    + "then open this box again.", WordView.MUTED);
            return;
        }
        // The Chinese book must still be in the Books folder to pair it with the English.
        if (!zh.isFile()) {
            note("The Chinese book (" + doc.sourceFile + ") isn't in the Books "
                    + "folder any more, so its English can't be paired with this "
                    + "lesson. Add it again with Open Downloads → Book.", WordView.MUTED);
            return;
        }
        note("Reading the English book (" + en.getName() + ")…", WordView.MUTED);
        // The parse runs off the event thread. done() runs on it, so the lesson blocks and the
        // pane change only there.
        new SwingWorker<String[], Void>() {
            protected String[] doInBackground() throws Exception {
                return BookParser.englishFor(doc, zh, en);
            }
            protected void done() {
                final String[] got;
                try {
                    got = get();
                } catch (Exception e) {
                    note("Couldn't read the English book: " + e.getMessage(), WordView.SEAL);
                    return;
                }
                // The lesson may have changed while the book was being read.
                // Put the text nowhere that no longer matches its lines: ask
                // for the dialog again instead.
                if (got.length != doc.blocks.size()) {
                    note("The lesson changed while the English book was read. "
                            + "Open this box again.", WordView.MUTED);
                    return;
                }
                boolean any = false;
                // The result counts as a match only if at least one block got English text; when
                // every entry is null, nothing is stored.
                for (String s : got) any |= s != null;
                if (!any) {
                    note(en.getName() + " doesn't have this lesson on the same "
                            + "pages, so its English can't be shown.", WordView.MUTED);
                    return;
                }
                // Overwrites en in every block, nulls included. Setting englishSource then makes
                // later opens go straight to showBook.
                for (int i = 0; i < got.length; i++) doc.blocks.get(i).en = got[i];
                doc.englishSource = en.getName();
                if (onChange != null) onChange.run();
                showBook();
            }
        }.execute();
    }

    /** The English block that goes with the one that was clicked, or nothing. */
    private void showBook() {
        english.setText("");
        // Only the clicked block's stored English is shown, even though linkBook filled every
        // block.
        String text = block.en;
        if (text == null || text.isEmpty()) {
            note("The English book has nothing that matches this part.", WordView.MUTED);
            return;
        }
        // Paragraphs and summaries mark the matching sentence; other blocks
        // are shown whole.
        if ("p".equals(block.t) || "summary".equals(block.t)) showSentences(text);
        else add(text, WordView.INK, WordView.HL, false, 15);
        add("\n\nFrom " + doc.englishSource + ". The highlighted sentence is the "
                + "one that matches; Chinese and English don't always divide "
                + "sentences alike.", WordView.MUTED, null, false, 11);
        english.setCaretPosition(0);
    }

    /** A paragraph, with its English sentences and the one that matches marked. */
    private void showSentences(String text) {
        // The block's English is split into sentences. matchingSentences gives the indices of
        // those that align with the clicked Chinese sentence; they are shown highlighted and the
        // rest dimmed.
        List<String> en = EnglishParser.sentences(text);
        Set<Integer> mark = matchingSentences(en);
        for (int i = 0; i < en.size(); i++) {
            // The sentences come back separately, so a space is put between them.
            if (i > 0) add(" ", DIM, null, false, 15);
            if (mark.contains(i)) add(en.get(i), WordView.INK, WordView.HL, false, 15);
            else add(en.get(i), DIM, null, false, 15);
        }
        // The note appears only when the block splits into several Chinese sentences. A
        // single-sentence block with no match just shows all its English dimmed.
        if (mark.isEmpty() && sentencesOf(block).size() > 1) {
            add("\n\nThis Chinese sentence has no sentence of its own in the "
                    + "English (the translators left it out or said it within "
                    + "another sentence).", WordView.MUTED, null, false, 12);
        }
    }

    /** Shows the verse from the English Bible, with the matching sentence marked. */
    private void showVerse() {
        if (EnglishBible.pdf() == null) {
            note("No English Bible yet. Download the English New World Translation "
                    + "(nwt_E.pdf) from jw.org and add it with Open Downloads → "
                    + "Bible.", WordView.MUTED);
            return;
        }
        // ready() only decides whether to warn about the wait; EnglishBible.get() is always called
        // in the background.
        if (!EnglishBible.ready())
            note("Reading the English Bible (only the first time, about half "
                    + "a minute)…", WordView.MUTED);
        new SwingWorker<BibleIndex, Void>() {
            protected BibleIndex doInBackground() throws Exception {
                return EnglishBible.get();
            }
            protected void done() {
                final BibleIndex en;
                try {
                    en = get();
                } catch (Exception e) {
                    note("Couldn't read the English Bible: " + e.getMessage(), WordView.SEAL);
                    return;
                }
                // The verse is looked up with the key "book:chapter:n", for example "1:1:1". A
                // null index, or a missing key, is reported as a missing verse before en.source is
                // read.
                String place = BibleBooks.EN[block.book - 1] + " "
                        + block.chapter + ":" + block.n;
                String text = en == null ? null
                        : en.verses.get(block.book + ":" + block.chapter + ":" + block.n);
                if (text == null) {
                    note(place + " isn't in the English Bible file.", WordView.MUTED);
                    return;
                }
                english.setText("");
                add(place + "\n", WordView.INK, null, true, 13);
                List<String> sentences = EnglishParser.sentences(text);
                // A verse of one Chinese sentence is not aligned, so every English sentence is
                // shown in full ink. With several, the matched ones are highlighted and the rest
                // dimmed; if none match, all are shown in full ink.
                Set<Integer> mark = sentencesOf(block).size() > 1
                        ? matchingSentences(sentences) : Set.of();
                for (int i = 0; i < sentences.size(); i++) {
                    if (i > 0) add(" ", DIM, null, false, 15);
                    add(sentences.get(i),
                            mark.isEmpty() || mark.contains(i) ? WordView.INK : DIM,
                            mark.contains(i) ? WordView.HL : null, false, 15);
                }
                add("\n\nFrom " + en.source + ".", WordView.MUTED, null, false, 11);
                english.setCaretPosition(0);
            }
        }.execute();
    }

    /**
     * A vertical column that follows the width of the scroll view — so the
     * sentences wrap to it and its height adapts.
     */
    private static final class Column extends JPanel implements javax.swing.Scrollable {
        /**
         * Tracking the viewport width makes the text wrap. Not tracking its height lets the column
         * grow taller and scroll. One block scroll moves a view height minus 16 pixels, so one
         * line stays in view.
         */
        public Dimension getPreferredScrollableViewportSize() { return getPreferredSize(); }
        public int getScrollableUnitIncrement(Rectangle r, int o, int d) { return 16; }
        public int getScrollableBlockIncrement(Rectangle r, int o, int d) { return r.height - 16; }
        public boolean getScrollableTracksViewportWidth() { return true; }
        public boolean getScrollableTracksViewportHeight() { return false; }
    }

    private static JLabel heading(String s) {
        JLabel label = new JLabel(s);
        label.setFont(new Font(Fonts.ENGLISH, Font.BOLD, 12));
        label.setForeground(ToolButtonUI.TURQUOISE);
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        label.setAlignmentX(LEFT_ALIGNMENT);
        return label;
    }

    /** A caret that is never painted. */
    private static final class NoCaret extends DefaultCaret {
        /**
         * Painting nothing hides the caret; the rest of DefaultCaret is left as it is.
         */
        public void paint(java.awt.Graphics g) { }
    }

    /** Text area with line wrapping and without a visible caret. */
    private static JTextArea textArea(String s, Font f, Color c) {
        JTextArea area = new JTextArea(s);
        area.setFont(f);
        area.setForeground(c);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setEditable(false);
        area.setOpaque(false);
        area.setAlignmentX(LEFT_ALIGNMENT);
        area.setCaret(new NoCaret());
        return area;
    }

    /** Word by word: each Chinese word next to its gloss. */
    private JComponent wordByWord(List<Doc.Tok> sentence) {
        // Only word tokens are shown. Each becomes a <nobr> pair of the Chinese in the Chinese
        // font and its gloss, so a pair never wraps apart; pairs are separated by space,
        // non-breaking space, space.
        StringBuilder html = new StringBuilder("<html><body style='font-family:sans-serif;"
                + "font-size:12pt;margin:0'>");
        boolean first = true;
        for (Doc.Tok t : sentence) {
            if (!t.word) continue;
            if (!first) html.append(" &nbsp; ");
            first = false;
            html.append("<nobr><span style='font-family:\"").append(Fonts.CHINESE)
                .append("\";font-size:14pt'>").append(esc(t.w)).append("</span>&nbsp;")
                .append("<span style='color:#1d6b57'>").append(esc(doc.glossOf(t.w)))
                .append("</span></nobr>");
        }
        html.append("</body></html>");
        JEditorPane pane = new JEditorPane("text/html", html.toString());
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.setAlignmentX(LEFT_ALIGNMENT);
        return pane;
    }

    /**
     * Replaces & first, so the & in the entities added for < and > is not escaped again. Null
     * becomes "".
     */
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;")
                                 .replace(">", "&gt;");
    }

    /** The English Watchtower of the same month, if it is in the Articles folder. */
    private File findEnglish() {
        // Null when no name can be derived from the Chinese source or the file is not in the
        // Articles folder.
        String name = EnglishParser.englishNameFor(doc.sourceFile);
        if (name == null) return null;
        File file = new File(Library.articles(), name);
        return file.isFile() ? file : null;
    }

    private void chooseEnglish() {
        File start = Library.articles();
        JFileChooser fc = new JFileChooser(start);
        fc.setDialogTitle("Choose the English Watchtower of the same month");
        fc.setFileFilter(new FileNameExtensionFilter("PDF files", "pdf"));
        String name = EnglishParser.englishNameFor(doc.sourceFile);
        // The file name expected for this lesson is preselected when one can be derived.
        if (name != null) fc.setSelectedFile(new File(start, name));
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
        link(fc.getSelectedFile());
    }

    /** Checks what the chosen file is before reading it. */
    private void link(File pdf) {
        String expected = EnglishParser.englishNameFor(doc.sourceFile);
        String chosenAs = EnglishParser.englishNameFor(pdf.getName());
        // A file is rejected here only when both names can be derived and differ, ignoring case.
        // Otherwise it is read, and load reports a failure as a wrong edition because chosen is
        // true.
        if (expected != null && chosenAs != null
                && !chosenAs.equalsIgnoreCase(expected)) {
            wrongEdition(pdf, null);
            return;
        }
        load(pdf, true);
    }

    private void wrongEdition(File pdf, String reason) {
        String expected = EnglishParser.englishNameFor(doc.sourceFile);
        // month may be null; then the sentence simply leaves the month out.
        String month = EnglishParser.monthOf(expected);
        StringBuilder msg = new StringBuilder("<html><body style='width:380px'>");
        msg.append("<b>").append(esc(pdf.getName())).append("</b> is not the English "
                + "edition of this Watchtower")
           .append(reason != null ? " (" + esc(reason) + ")" : "").append(", so it "
                + "has not been linked.<br><br>");
        if (expected != null) {
            msg.append("This article needs the English Watchtower, study edition");
            if (month != null) msg.append(", of ").append(month);
            msg.append(". The file is called:<br><br>&nbsp;&nbsp;&nbsp;&nbsp;<b "
                    + "style='font-size:13pt'>")
               .append(expected).append("</b><br><br>");
        } else {
            msg.append("This article needs the English Watchtower, study edition, "
                    + "of the same month as the Chinese one (")
               .append(esc(doc.sourceFile)).append(").<br><br>");
        }
        msg.append("Download it from jw.org as a PDF and save it in the Articles "
                + "folder:<br>")
           .append(esc(Library.articles().getPath())).append("<br><br>Then click "
                + "<b>English edition…</b> again and choose it.");
        JOptionPane.showMessageDialog(this, msg.append("</body></html>").toString(),
                "Wrong English edition", JOptionPane.WARNING_MESSAGE);
    }

    private void load(File pdf, boolean chosen) {
        // Disabled so a second read cannot start. done() enables it again before it looks at the
        // result.
        choose.setEnabled(false);
        note("Reading the English edition (" + pdf.getName() + ")…", WordView.MUTED);
        new SwingWorker<EnglishParser.Article, Void>() {
            protected EnglishParser.Article doInBackground() throws Exception {
                return EnglishParser.find(pdf, doc);
            }
            protected void done() {
                choose.setEnabled(true);
                final EnglishParser.Article art;
                try {
                    art = get();
                } catch (Exception e) {
                    // Unreadable: show what is linked, and explain if it was chosen.
                    showEnglish();
                    if (chosen) wrongEdition(pdf, "it couldn't be read as a PDF");
                    return;
                }
                if (art == null) {
                    showEnglish();
                    if (chosen) wrongEdition(pdf, "this article isn't in it");
                    return;
                }
                // The whole map is replaced, not merged, so no keys from an earlier edition stay
                // behind.
                doc.english.clear();
                doc.english.putAll(art.text);
                doc.englishSource = pdf.getName();
                if (onChange != null) onChange.run();
                showEnglish();
            }
        }.execute();
    }

    /** English sentences that don't match, in a softer colour. */
    private static final Color DIM = new Color(0x59645f);

    /** The English of the clicked block of an article, or why there is none. */
    private void showEnglish() {
        english.setText("");
        // An empty map means no English edition has been read for this article.
        if (doc.english.isEmpty()) {
            String name = EnglishParser.englishNameFor(doc.sourceFile);
            add("No English edition is linked to this article yet. Download the "
                    + "English Watchtower of the same month from jw.org", WordView.MUTED,
                    null, false, 15);
            if (name != null) {
                add(" (", WordView.MUTED, null, false, 15);
                add(name, WordView.INK, null, true, 15);
                add(")", WordView.MUTED, null, false, 15);
            }
            add(" into the Articles folder (" + Library.articles().getPath()
                    + ") and open this box again, or click \"English edition…\" "
                    + "to choose it.", WordView.MUTED, null, false, 15);
            return;
        }
        String key = EnglishParser.key(block, doc);
        // Without headings keyed by paragraph, a heading is only looked up by
        // position when the English has as many headings.
        boolean byParagraph = doc.english.keySet().stream().anyMatch(k -> k.startsWith("hp:"));
        if ("h".equals(block.t) && !byParagraph && !sameHeadingCount()) key = null;
        String text = EnglishParser.lookup(doc.english, key);
        if (text == null || text.isEmpty()) {
            note("The English edition has nothing that matches this part. "
                    + "Paragraphs, questions, headings, the title, the theme scripture, "
                    + "the song and the focus are matched.", WordView.MUTED);
            return;
        }
        // Paragraphs mark the matching sentence; other blocks are shown whole.
        if ("p".equals(block.t)) showSentences(text);
        else add(text, WordView.INK, WordView.HL, false, 15);
        add("\n\nFrom " + doc.englishSource + ". The highlighted sentence is the one "
                + "that matches; Chinese and English don't always divide sentences alike.",
                WordView.MUTED, null, false, 11);
        english.setCaretPosition(0);
    }

    /** Whether the English edition has a heading for every one of this lesson's. */
    private boolean sameHeadingCount() {
        // More English headings than Chinese still counts: 4 lesson headings against 3 "h:" keys
        // gives false, 4 against 5 gives true.
        long zh = doc.blocks.stream().filter(b -> "h".equals(b.t)).count();
        long en = doc.english.keySet().stream().filter(k -> k.startsWith("h:")).count();
        return en >= zh;
    }

    /** The indices of the English sentences that match the clicked Chinese sentence. */
    private Set<Integer> matchingSentences(List<String> en) {
        // The block is split again so each Chinese sentence gets an index. idx is the sentence
        // that holds the clicked sentence's first token, found by identity.
        List<List<Doc.Tok>> zh = sentencesOf(block);
        List<String> zhText = new ArrayList<>();
        int idx = -1;
        for (int i = 0; i < zh.size(); i++) {
            StringBuilder sb = new StringBuilder();
            for (Doc.Tok t : zh.get(i)) {
                sb.append(t.w);
                if (t == sentence.get(0)) idx = i;
            }
            zhText.add(sb.toString());
        }
        // idx stays -1 when that token is in none of the split sentences; then nothing is marked.
        if (idx < 0) return new TreeSet<>();
        // align returns one group of English sentence indices per Chinese sentence; only the
        // clicked sentence's group is kept, sorted by the TreeSet.
        return new TreeSet<>(EnglishParser.align(zhText, en,
                                   EnglishSenses.meaningStems(zh, doc, dict)).get(idx));
    }

    /**
     * Replaces everything in the pane with one message in the given colour at 15 points.
     */
    private void note(String s, Color c) {
        english.setText("");
        add(s, c, null, false, 15);
    }

    /**
     * Appends a run at the end of the pane's document. A null bg leaves the run without a
     * background colour.
     */
    private void add(String s, Color fg, Color bg, boolean bold, int size) {
        SimpleAttributeSet a = new SimpleAttributeSet();
        StyleConstants.setFontFamily(a, Fonts.ENGLISH);
        StyleConstants.setFontSize(a, size);
        StyleConstants.setForeground(a, fg);
        StyleConstants.setBold(a, bold);
        if (bg != null) StyleConstants.setBackground(a, bg);
        javax.swing.text.Document document = english.getDocument();
        // The insert is always at the current length, so the text goes at the end.
        try { document.insertString(document.getLength(), s, a); }
        catch (BadLocationException ignored) { }
    }
}
