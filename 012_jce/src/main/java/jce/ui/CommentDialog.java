/*
 * Edits one question's comment in a non-modal window. The English typed into the text area is
 * written straight into the comment record `c` (kept in `doc.comments` under `key`), and every
 * edit then runs `onChange`. Translate runs the translator on a `SwingWorker` thread. Its result
 * is split into `Doc.Tok` tokens, glossed once per distinct word from the dictionary, and stored
 * back in `c`. `WordsPanel` lays the tokens out lazily during painting into a parallel list of
 * boxes, which its click, tooltip and popup handlers then hit-test. Copy rebuilds the same tokens
 * as HTML tables plus plain text.
 */
package jce.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.Scrollable;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jce.dict.Cedict;
import jce.model.Doc;
import jce.mt.Translator;

/**
 * One comment on a question, in a small non-modal window. The top half is English that can be
 * pasted or typed; "Translate" fills the bottom half with the Chinese, on this computer. The
 * Chinese is shown as clickable words (sized to the window); clicking a word shows its English.
 * Copy yields the Chinese with pinyin beneath and the English for the words that are shown.
 */
public class CommentDialog extends JDialog {

    private final Doc doc;
    /**
     * The record being edited, fetched or created in the constructor. Every button and click
     * writes straight into it, and the close and move listeners compare it by identity with what
     * `doc.comments` holds now.
     */
    private final Doc.Comment c;
    private final String key;
    private final Cedict dict;
    /**
     * Run after each change to the comment record, including position changes and removal of the
     * comment.
     */
    private final Runnable onChange;

    private final JTextArea english = new JTextArea(4, 40);
    private final WordsPanel words = new WordsPanel();
    private final JLabel status = new JLabel(" ");
    private final JButton translate = new JButton("Translate"), all = new JButton("Gloss all"),
            none = new JButton("Hide glosses"), copy = new JButton("Copy"),
            clear = new JButton("Clear"), delete = new JButton("Delete"), close = new JButton("Close");

    /**
     * `onGone` always runs once the window has closed, whether or not the comment was dropped.
     */
    public CommentDialog(Window owner, Doc doc, String key, String question, Cedict dict,
                         Runnable onChange, Consumer<CommentDialog> onGone) {
        super(owner, "Comment on question " + key, Dialog.ModalityType.MODELESS);
        this.doc = doc; this.key = key; this.dict = dict; this.onChange = onChange;
        // Opening a question with no comment adds an empty record at once; the `windowClosed`
        // listener removes it again if it is still empty then.
        this.c = doc.comments.computeIfAbsent(key, k -> new Doc.Comment());

        // The question is escaped because the label renders HTML; the fixed body width makes long
        // questions wrap instead of widening the dialog.
        JLabel q = new JLabel("<html><body style='width:520px'>" + esc(question) + "</body></html>");
        q.setFont(new Font(Fonts.CHINESE, Font.PLAIN, 15));
        q.setForeground(WordView.MUTED);
        q.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
        // The stored text is loaded before the listener is added, so loading it does not call
        // `typed()` or `onChange`.
        english.setText(c.en);
        english.setLineWrap(true);
        english.setWrapStyleWord(true);
        english.setFont(new Font(Fonts.ENGLISH, Font.PLAIN, 15));
        // Every insertion or removal, including `setText` calls, goes through `typed()`, so `c.en`
        // always mirrors the text area.
        english.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { typed(); }
            public void removeUpdate(DocumentEvent e) { typed(); }
            public void changedUpdate(DocumentEvent e) { typed(); }
        });
        JScrollPane enScroll = new JScrollPane(english);
        JPanel top = new JPanel(new BorderLayout());
        top.setBackground(WordView.PAPER);
        top.setBorder(BorderFactory.createEmptyBorder(12, 14, 6, 14));
        JLabel enLabel = heading("Your English (paste or type it, then click Translate)");
        JPanel heads = new JPanel(new BorderLayout());
        heads.setOpaque(false);
        heads.add(q, BorderLayout.NORTH);
        heads.add(enLabel, BorderLayout.SOUTH);
        top.add(heads, BorderLayout.NORTH);
        top.add(enScroll, BorderLayout.CENTER);

        JScrollPane zhScroll = new JScrollPane(words);
        zhScroll.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, WordView.RULE));
        zhScroll.getViewport().setBackground(WordView.PAPER);
        zhScroll.getVerticalScrollBar().setUnitIncrement(16);
        DragScroll.install(words);
        JPanel middle = new JPanel(new BorderLayout());
        middle.setBackground(WordView.PAPER);
        middle.setBorder(BorderFactory.createEmptyBorder(6, 14, 0, 14));
        middle.add(heading("Chinese (click a word for its English)"), BorderLayout.NORTH);
        middle.add(zhScroll, BorderLayout.CENTER);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, middle);
        split.setBorder(null);
        // Of any extra height gained on resize, 30% goes to the English pane and 70% to the
        // Chinese; the divider starts 190 px down.
        split.setResizeWeight(0.3);
        split.setDividerLocation(190);

        translate.setToolTipText("Translate the English into Chinese (offline, on this computer)");
        all.setToolTipText("Show the English above every word");
        none.setToolTipText("Show English only on the words you clicked");
        copy.setToolTipText("Copy the Chinese with its pinyin (and the English you show) to paste into Word or an email");
        clear.setToolTipText("Empty this comment to start again");
        delete.setToolTipText("Delete this comment and close the window");
        translate.addActionListener(e -> translate());
        // Switching `showAll` changes box widths (glosses can be wider than the word), so the
        // panel is re-laid out, not just repainted.
        all.addActionListener(e -> { c.showAll = true; changed(); buttons(); words.refresh(); });
        none.addActionListener(e -> { c.showAll = false; changed(); buttons(); words.refresh(); });
        copy.addActionListener(e -> copy());
        clear.addActionListener(e -> clear());
        delete.addActionListener(e -> delete());
        // Close only disposes; the `windowClosed` listener does the cleanup for every way of
        // closing.
        close.addActionListener(e -> dispose());
        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        left.setOpaque(false);
        for (JButton b : new JButton[]{translate, all, none, copy}) { ToolButtonUI.apply(b); left.add(b); }
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        right.setOpaque(false);
        for (JButton b : new JButton[]{clear, delete, close}) { ToolButtonUI.apply(b); right.add(b); }
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.setBackground(WordView.PAPER);
        buttons.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, WordView.RULE),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)));
        buttons.add(left, BorderLayout.WEST);
        buttons.add(right, BorderLayout.EAST);
        status.setFont(new Font(Fonts.ENGLISH, Font.PLAIN, 12));
        status.setForeground(WordView.MUTED);
        status.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 0));
        buttons.add(status, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // Disposing, rather than hiding, on the title-bar close makes that close also reach
        // `windowClosed`.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(new Dimension(700, 560));
        // A saved position is used only if it still lands on a connected screen; otherwise the
        // window is centred on its owner.
        if (c.x != null && c.y != null && onScreen(c.x, c.y)) setLocation(c.x, c.y);
        else setLocationRelativeTo(owner);
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                // Moves are recorded only while the window is shown, which skips the move caused
                // by the initial `setLocation`, and only while the record is still in the map, so
                // a removed comment gets no position writes or `onChange` calls.
                if (!isShowing() || !doc.comments.containsValue(c)) return;
                c.x = getX(); c.y = getY(); onChange.run();
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                // An empty comment is dropped when its window closes.
                if (c.en.isBlank() && c.toks.isEmpty() && doc.comments.get(key) == c) {
                    doc.comments.remove(key); onChange.run();
                }
                onGone.accept(CommentDialog.this);
            }
        });
        buttons();
        // `buttons()` has already disabled Translate in this case; the status line explains why.
        if (!Translator.available())
            status.setText("The translation model isn't installed with this copy of the program, so Translate can't work.");
    }

    /** The question this comment belongs to. */
    public String key() { return key; }

    /**
     * Tests a point 40 px right of and 20 px below the saved top-left corner. On a single screen
     * at (0,0), a saved (-30,100) tests (10,120) and is accepted, while (-50,100) tests (-10,120)
     * and is rejected.
     */
    private static boolean onScreen(int x, int y) {
        for (GraphicsDevice d : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
            if (d.getDefaultConfiguration().getBounds().contains(x + 40, y + 20)) return true;
        return false;
    }

    private void changed() { onChange.run(); }

    /**
     * Because `clear()` empties the text area, this is also what writes the empty English into
     * `c.en` and runs `onChange` when the area held text.
     */
    private void typed() { c.en = english.getText(); changed(); buttons(); }

    /**
     * Recomputes every enabled state from scratch and is called after each change. Translate needs
     * non-blank text and an installed translator, while Clear also accepts whitespace-only text.
     */
    private void buttons() {
        boolean hasZh = !c.toks.isEmpty();
        translate.setEnabled(!english.getText().isBlank() && Translator.available());
        all.setEnabled(hasZh && !c.showAll);
        none.setEnabled(hasZh && c.showAll);
        copy.setEnabled(hasZh);
        clear.setEnabled(hasZh || !english.getText().isEmpty());
    }

    private void translate() {
        // The trimmed text is translated. Blank text returns early, before Translate is disabled,
        // which leaves the button state unchanged.
        final String en = english.getText().trim();
        if (en.isEmpty()) return;
        translate.setEnabled(false);
        status.setText("Translating\u2026 (the first time takes a few seconds while the translator starts)");
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new SwingWorker<String, Void>() {
            // Only the translation call runs off the event thread; all changes to `c` and the UI
            // happen in `done()`, which Swing runs on the event thread.
            protected String doInBackground() throws Exception {
                return Translator.get().translate(en);
            }
            protected void done() {
                setCursor(Cursor.getDefaultCursor());
                String zh;
                // `get()` wraps a translator failure in another exception, so the cause's message
                // is shown. Both the failure and success paths call `buttons()`, re-enabling
                // Translate.
                try { zh = get(); }
                catch (Exception e) {
                    Throwable t = e.getCause() != null ? e.getCause() : e;
                    status.setText("Couldn't translate: " + t.getMessage());
                    buttons();
                    return;
                }
                // The shown set is copied before tokens and glosses are replaced, and only words
                // present in the new translation stay shown. For example, shown {A, B} with a new
                // translation containing B and C leaves {B}.
                LinkedHashSet<String> keep = new LinkedHashSet<>(c.shown);
                c.toks = words(zh);
                c.gloss.clear();
                c.shown.clear();
                for (Doc.Tok t : c.toks) if (t.word) {
                    // Each distinct word is looked up once. If the dictionary returns null, the
                    // map stores nothing and `glossOf` yields "".
                    c.gloss.computeIfAbsent(t.w, dict::gloss);
                    if (keep.contains(t.w)) c.shown.add(t.w);  // a re-translate keeps the words that were shown
                }
                status.setText("Translated on this computer. Click a word to see its English.");
                changed();
                buttons();
                words.refresh();
            }
        }.execute();
    }

    /**
     * Unlike Delete, Clear keeps the record in the map and the window open. If the window then
     * closes still empty, the close listener drops the record.
     */
    private void clear() {
        if (JOptionPane.showConfirmDialog(this, "Clear this comment (your English and its Chinese) to start again?",
                "Clear comment", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
        c.toks = new ArrayList<>();
        c.gloss.clear();
        c.shown.clear();
        c.showAll = false;
        english.setText("");
        status.setText(" ");
        changed();
        words.refresh();
        buttons();
    }

    /**
     * After removal, `dispose()` triggers `windowClosed`. There `doc.comments.get(key)` is no
     * longer `c`, so the record is not removed or reported twice.
     */
    private void delete() {
        if (JOptionPane.showConfirmDialog(this, "Delete the comment on question " + key + "? It can't be brought back.",
                "Delete comment", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
        doc.comments.remove(key);
        changed();
        dispose();
    }

    /** Words, punctuation/digits, and line breaks. */
    private List<Doc.Tok> words(String zh) {
        List<Doc.Tok> toks = new ArrayList<>();
        int i = 0;
        while (i < zh.length()) {
            char ch = zh.charAt(i);
            // Newline tokens carry no pinyin and are not words; `copy()` and `layoutWords` split
            // lines on them.
            if (ch == '\n') { toks.add(new Doc.Tok("\n", "", false)); i++; continue; }
            if (!Cedict.isHan(ch)) {
                int j = i + 1;
                if (Character.isLetterOrDigit(ch))
                    while (j < zh.length() && !Cedict.isHan(zh.charAt(j)) &&
                            (Character.isLetterOrDigit(zh.charAt(j)) || ":.,-".indexOf(zh.charAt(j)) >= 0)) j++;
                String s = zh.substring(i, j);
                if (!s.isBlank()) toks.add(new Doc.Tok(s, "", false));
                i = j;
                continue;
            }
            int j = i;
            while (j < zh.length() && Cedict.isHan(zh.charAt(j))) j++;
            List<String> ws = dict.segment(zh.substring(i, j));
            List<String> pys = dict.pinyinFor(ws);
            for (int k = 0; k < ws.size(); k++) toks.add(new Doc.Tok(ws.get(k), pys.get(k), true));
            i = j;
        }
        return toks;
    }

    /**
     * Only word tokens ever show English, either because all are shown or because that word was
     * clicked.
     */
    private boolean isShown(Doc.Tok t) { return t.word && (c.showAll || c.shown.contains(t.w)); }

    /** The English a comment word displays: its stored gloss, else empty. */
    private String glossOf(String w) {
        String g = c.gloss.get(w);
        return g == null ? "" : g;
    }

    /**
     * Copies the comment: the Chinese lines, then pinyin beneath, then, when any English is
     * shown, one bracketed line (hanzi = English; ...). Both HTML and plain text are offered.
     */
    private void copy() {
        StringBuilder html = new StringBuilder(
                "<div style=\"font-family:'Microsoft YaHei','PingFang SC',sans-serif\">");
        StringBuilder text = new StringBuilder();
        String cell = "padding:0 4px;text-align:center;vertical-align:bottom;border:none;";
        // When nothing is shown, the gloss row is left out entirely. When anything is shown,
        // unshown cells get a non-breaking space so the columns stay aligned.
        boolean anyGloss = c.showAll || !c.shown.isEmpty();
        // A trailing newline, or two newlines in a row, produces an empty line, which the
        // `isEmpty` check below skips. As a result, blank lines are not copied.
        List<List<Doc.Tok>> lines = new ArrayList<>();   // typed newlines are kept
        List<Doc.Tok> cur = new ArrayList<>();
        for (Doc.Tok t : c.toks) {
            if (t.w.equals("\n")) { lines.add(cur); cur = new ArrayList<>(); continue; }
            cur.add(t);
        }
        lines.add(cur);
        for (List<Doc.Tok> line : lines) {
            if (line.isEmpty()) continue;
            // Each line is emitted as tables of at most ten tokens so it wraps in the pasted
            // document; 23 tokens give tables of 10, 10 and 3.
            for (int i = 0; i < line.size(); i += 10) {
                List<Doc.Tok> chunk = line.subList(i, Math.min(line.size(), i + 10));
                html.append("<table style=\"border-collapse:collapse;border:none;margin:0 0 6px 0\">");
                if (anyGloss) {
                    html.append("<tr>");
                    for (Doc.Tok t : chunk)
                        html.append("<td style=\"").append(cell).append("font-size:9pt;color:#1d6b57;font-family:Arial,sans-serif\">")
                            .append(isShown(t) ? esc(glossOf(t.w)) : "&nbsp;").append("</td>");
                    html.append("</tr>");
                }
                html.append("<tr>");
                for (Doc.Tok t : chunk)
                    html.append("<td style=\"").append(cell).append("font-size:16pt\">").append(esc(t.w)).append("</td>");
                html.append("</tr><tr>");
                for (Doc.Tok t : chunk)
                    html.append("<td style=\"").append(cell).append("font-size:9pt;color:#555;font-family:Arial,sans-serif\">")
                        .append(t.p.isEmpty() ? "&nbsp;" : esc(t.p)).append("</td>");
                html.append("</tr></table>");
            }
            html.append("<p style=\"margin:0 0 12px 0\">&nbsp;</p>");
            // The plain-text lines: the Chinese, its pinyin beneath, then the English in brackets.
            StringBuilder zh = new StringBuilder(), py = new StringBuilder(), gl = new StringBuilder();
            LinkedHashSet<String> listed = new LinkedHashSet<>();
            for (Doc.Tok t : line) {
                zh.append(t.w);
                // Word pinyin is space-separated, while punctuation is appended directly. Word
                // (pa), "，", word (pb) gives "pa，" then " pb", so "pa， pb".
                if (t.word) py.append(py.length() > 0 ? " " : "").append(t.p); else py.append(t.w);
                // A word repeated within a line is listed only once in the bracketed glosses.
                if (isShown(t) && listed.add(t.w))
                    gl.append(gl.length() > 0 ? "; " : "").append(t.w).append(" = ").append(glossOf(t.w));
            }
            text.append(zh).append('\n').append(py)
                .append(gl.length() > 0 ? "\n[" + gl + "]" : "")
                .append("\n\n");
        }
        html.append("</div>");
        // `trim` drops the blank lines left after the last line.
        String h = html.toString(), t = text.toString().trim();
        final DataFlavor htmlFlavor;
        DataFlavor hf;
        try { hf = new DataFlavor("text/html;class=java.lang.String"); }
        catch (ClassNotFoundException e) { hf = DataFlavor.stringFlavor; }
        htmlFlavor = hf;
        Transferable tr = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{htmlFlavor, DataFlavor.stringFlavor}; }
            public boolean isDataFlavorSupported(DataFlavor f) { return f.equals(htmlFlavor) || f.equals(DataFlavor.stringFlavor); }
            // Targets that accept HTML get the tables; plain-text targets get the Chinese, pinyin
            // and bracket lines.
            public Object getTransferData(DataFlavor f) { return f.equals(htmlFlavor) ? h : t; }
        };
        // With no owner passed, nothing is notified when another program later replaces the
        // clipboard.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr, null);
        status.setText("Copied: paste it into Word, an email or a document.");
    }

    private static JLabel heading(String s) {
        JLabel l = new JLabel(s);
        l.setFont(new Font(Fonts.ENGLISH, Font.BOLD, 12));
        l.setForeground(ToolButtonUI.TURQUOISE);
        l.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        return l;
    }

    /**
     * Escapes only &, < and >, which is enough for element content. Null becomes "".
     */
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The comment's Chinese as clickable words, sized to the window (wraps like running text). */
    private final class WordsPanel extends JComponent implements Scrollable {
        /**
         * Parallel lists: `boxes.get(i)` is the hit area and drawing box for `boxToks.get(i)`.
         * Both are rebuilt together in `layoutWords`, which runs during painting, so they are
         * empty until the first paint.
         */
        private final List<Rectangle> boxes = new ArrayList<>();
        private final List<Doc.Tok> boxToks = new ArrayList<>();
        /**
         * A `laidOutWidth` of -1 forces a layout on the next paint; `prefHeight` is what the
         * scroll pane sees as the content height.
         */
        private int prefHeight = 100, laidOutWidth = -1;
        private final Font zh = new Font(Fonts.CHINESE, Font.PLAIN, 26);
        private final Font py = new Font(Fonts.PINYIN, Font.PLAIN, 13);
        private final Font en = new Font(Fonts.ENGLISH, Font.PLAIN, 12);
        private final Font hint = new Font(Fonts.ENGLISH, Font.ITALIC, 13);

        WordsPanel() {
            setOpaque(true);
            setBackground(WordView.PAPER);
            addMouseListener(new MouseAdapter() {
                // The popup trigger is checked on both press and release because platforms differ
                // on which one reports it.
                public void mousePressed(MouseEvent e) { if (e.isPopupTrigger()) copyMenu(e); }
                public void mouseReleased(MouseEvent e) { if (e.isPopupTrigger()) copyMenu(e); }
                public void mouseClicked(MouseEvent e) {
                    if (e.getButton() != MouseEvent.BUTTON1) return;
                    for (int i = 0; i < boxes.size(); i++) {
                        if (boxes.get(i).contains(e.getPoint())) {
                            Doc.Tok t = boxToks.get(i);
                            if (!t.word) return;
                            // `remove` returns false when the word was not shown, so one click
                            // toggles it either way. The set is keyed by word text, so all copies
                            // of that word toggle together.
                            if (!c.shown.remove(t.w)) c.shown.add(t.w);
                            changed();
                            buttons();
                            refresh();
                            return;
                        }
                    }
                }
            });
            addMouseMotionListener(new MouseAdapter() {
                public void mouseMoved(MouseEvent e) {
                    // The last box under the pointer wins. A word whose gloss is empty still gets
                    // the hand cursor, because `tip` is "" rather than null, but it gets no
                    // tooltip.
                    String tip = null;
                    for (int i = 0; i < boxes.size(); i++)
                        if (boxes.get(i).contains(e.getPoint()) && boxToks.get(i).word)
                            tip = glossOf(boxToks.get(i).w);
                    setToolTipText(tip != null && !tip.isEmpty() ? tip : null);
                    setCursor(tip != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
                }
            });
        }

        /** Right-click on a word: its copy menu, with the whole comment as the wider range. */
        private void copyMenu(MouseEvent e) {
            // Only word tokens open the menu. The whole comment is wrapped in a paragraph block so
            // `sentenceAround` can find the sentence containing the clicked token.
            for (int i = 0; i < boxes.size(); i++) {
                if (!boxes.get(i).contains(e.getPoint()) || !boxToks.get(i).word) continue;
                Doc.Block all = new Doc.Block("p");
                all.toks = c.toks;   // whole-comment range = all tokens
                JPopupMenu menu = new JPopupMenu();
                menu.add(CopyMenu.sayItem(boxToks.get(i), this));
                menu.addSeparator();
                CopyMenu.add(menu, boxToks.get(i), SentenceDialog.sentenceAround(all, boxToks.get(i)), c.toks, "The whole comment");
                menu.show(this, e.getX(), e.getY());
                return;
            }
        }

        /**
         * Only marks the layout stale; the boxes are rebuilt in the next `paintComponent`.
         */
        void refresh() { laidOutWidth = -1; revalidate(); repaint(); }

        /** Lines wrap to the viewport width. The box map is rebuilt lazily on paint and width change. */
        private void layoutWords(Graphics g) {
            boxes.clear();
            boxToks.clear();
            // Widths under 200 px are laid out as 200, so a very narrow panel lets text run past
            // its edge instead of wrapping after every token.
            int width = Math.max(200, getWidth());
            int x = 10, y = 10, margin = 10;
            FontMetrics zm = g.getFontMetrics(zh), pm = g.getFontMetrics(py), em = g.getFontMetrics(en);
            // Each row stacks the English, Chinese and pinyin heights plus 10 px. A typed newline
            // adds a further 8 px.
            int lineH = em.getHeight() + zm.getHeight() + pm.getHeight() + 10;
            Doc.Tok prev = null;
            for (Doc.Tok t : c.toks) {
                if (t.w.equals("\n")) { x = margin; y += lineH + 8; prev = null; continue; }
                boolean showEn = isShown(t);
                int w = zm.stringWidth(t.w);
                if (t.word) w = Math.max(w, pm.stringWidth(t.p));
                if (showEn) w = Math.max(w, em.stringWidth(glossOf(t.w)));
                // An 8 px gap goes only before a word that follows another token on the line, so
                // punctuation sits tight against the word before it.
                int gap = (prev != null && t.word) ? 8 : 0;
                // Wraps when a token would overflow a line that already holds something. Listed
                // closing punctuation never starts a line: at width 400 with x 380, a 26 px "。"
                // stays and overhangs.
                if (x + gap + w > width - margin && x > margin && (t.word || !"，。！？；：、”）》".contains(t.w))) {
                    x = margin; y += lineH; gap = 0;
                }
                x += gap;
                // The box is widened by 2 px on each side for easier clicking and is 4 px shorter
                // than the line so rows don't touch.
                boxes.add(new Rectangle(x - 2, y, w + 4, lineH - 4));
                boxToks.add(t);
                x += w;
                prev = t;
            }
            prefHeight = y + lineH + 10;
            laidOutWidth = getWidth();
        }

        @Override protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            // Layout runs only when the width changed. A changed height triggers a revalidate so
            // the scroll pane updates, and the following paint at the same width does not lay out
            // again.
            if (laidOutWidth != getWidth()) {
                int before = prefHeight;
                layoutWords(g);
                if (before != prefHeight) revalidate();
            }
            // With no tokens, the box lists are empty, so clicks, tooltips and the popup do
            // nothing.
            if (c.toks.isEmpty()) {
                g.setFont(hint);
                g.setColor(WordView.MUTED);
                g.drawString(Translator.available()
                        ? "Click Translate to see your English in Chinese here." :
                        "No translator in this copy of the program.", 12, 30);
                g.dispose();
                return;
            }
            FontMetrics zm = g.getFontMetrics(zh), pm = g.getFontMetrics(py), em = g.getFontMetrics(en);
            for (int i = 0; i < boxes.size(); i++) {
                Rectangle r = boxes.get(i);
                Doc.Tok t = boxToks.get(i);
                int cx = r.x + r.width / 2;
                int enY = r.y + em.getAscent();
                // The Chinese baseline always sits below a full English row, even when no gloss is
                // shown, so words in a line stay aligned; each row is centred on the box.
                int zhY = r.y + em.getHeight() + zm.getAscent();
                int pyY = zhY + zm.getDescent() + pm.getAscent();
                if (isShown(t)) {
                    String gl = glossOf(t.w);
                    g.setFont(en);
                    g.setColor(WordView.enInk);
                    g.drawString(gl, cx - em.stringWidth(gl) / 2, enY);
                }
                g.setFont(zh);
                g.setColor(WordView.zhInk);
                g.drawString(t.w, cx - zm.stringWidth(t.w) / 2, zhY);
                if (t.word) {
                    g.setFont(py);
                    g.setColor(WordView.pyInk);
                    g.drawString(t.p, cx - pm.stringWidth(t.p) / 2, pyY);
                }
            }
            g.dispose();
        }

        @Override public Dimension getPreferredSize() { return new Dimension(400, prefHeight); }
        @Override public Dimension getPreferredScrollableViewportSize() { return new Dimension(400, 240); }
        @Override public int getScrollableUnitIncrement(Rectangle r, int o, int d) { return 16; }
        /**
         * A page scroll moves one viewport height less 16 px, so one strip of the previous view
         * stays visible.
         */
        @Override public int getScrollableBlockIncrement(Rectangle r, int o, int d) { return r.height - 16; }
        /**
         * Matching the viewport width is what makes `layoutWords` wrap to the window, while the
         * height grows freely and scrolls vertically.
         */
        @Override public boolean getScrollableTracksViewportWidth() { return true; }
        @Override public boolean getScrollableTracksViewportHeight() { return false; }
    }
}
