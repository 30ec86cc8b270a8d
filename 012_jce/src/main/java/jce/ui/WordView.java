/*
 * Lays out a document's blocks of tokens and paints them. Each Chinese word sits in a column, with
 * its pinyin and English gloss stacked above it, and the page also carries block backgrounds,
 * boxes, pictures and gutter numbers. relayout turns doc and blocks into positioned Items and
 * Decos at the current width, and fills the owner, numbers and questions maps. Painting, hit
 * tests, the context menu, tooltips and pageBreaks all read those lists, so any change of content,
 * size or width must pass through relayout first. A left press becomes one of three things: a hold
 * that opens the menu, a pan with a gliding fling, or a click sent to the Listener.
 */
package jce.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import jce.Settings;
import jce.model.Doc;
import jce.pdf.BookParser;

/**
 * The whole content as one painted component: Chinese, pinyin and English aligned
 * in columns, with colored backgrounds behind the right blocks.
 *
 * The same painter also serves printing.
 */
public class WordView extends JComponent implements Scrollable {

    /**
     * Callbacks for every action the view does not carry out itself. The view only reads doc and
     * calls these methods. The default methods let an implementer ignore the features it does not
     * offer.
     */
    public interface Listener {
        /**
         * Receives the token's text. It is called both for a plain click on a word and from the
         * menu's show/hide toggle, so the implementer is expected to flip that word's membership
         * in doc.marked.
         */
        void wordClicked(String zh);
        /**
         * The index is tok.r, which the tooltip also uses as an index into doc.refs.
         */
        void refClicked(int index);
        /** A jw.org link (article or video) was clicked. */
        default void linkClicked(String url) {}
        /**
         * Both edit calls come only from the word menu. resetGloss is offered only while
         * doc.glossEdits holds the word.
         */
        void editGloss(String zh);
        void resetGloss(String zh);
        /** Merge this word with the one that follows it. */
        default void joinNext(Doc.Tok tok) {}
        /** Break a multi-character word into single characters. */
        default void split(Doc.Tok tok) {}
        /** Whether editing the words themselves is allowed here. */
        default boolean canEditWords() { return false; }
        /** Show English for the sentence around this word. */
        default void sentence(Doc.Block block, Doc.Tok tok) {}
        /** Add or open your note on a paragraph. */
        default void paragraphNote(Doc.Block block) {}
        /** Add or open your comment on a question. */
        default void questionComment(Doc.Block block) {}
    }

    /**
     * INK also acts as a marker. paintComponent swaps a word's color for the user's zhInk only
     * when its style color is this very instance, so default styles must keep using INK itself.
     */
    static final Color INK = new Color(0x1B2422);
    static final Color MUTED = new Color(0x6A7672);
    static final Color JADE = new Color(0x1D6B57);
    static final Color JADE_SOFT = new Color(0xE3F0EB);
    static final Color LINK = new Color(0x1F5FA8);
    static final Color SEAL = new Color(0xA8322B);
    static final Color RULE = new Color(0xDFE4E1);
    static final Color BOX_BG = new Color(0xF8F4EA);
    static final Color BOX_EDGE = new Color(0xC9B98F);
    static final Color Q_BG = new Color(0xF1F4F8);
    static final Color C_BG = new Color(0xEEF6F1);
    static final Color HL = new Color(0xFFF4C2);
    static final Color PAPER = new Color(0xFCFCFA);
    static final Color NOTE_BG = new Color(0xFFFBE8);
    static final Color NOTE_EDGE = new Color(0xE2D08C);

    /**
     * These colors are static, so every WordView shares them. setColors replaces them but does not
     * repaint, so callers must repaint any visible view themselves.
     */
    static Color zhInk = new Color(Settings.colorZh());
    static Color pyInk = new Color(Settings.colorPy());
    static Color enInk = new Color(Settings.colorEn());

    /** The colors used for Chinese, pinyin and English. */
    public static void setColors(Color zh, Color py, Color en) { zhInk = zh; pyInk = py; enInk = en; }

    /**
     * While doc is null or blocks is empty, the view paints emptyText instead of content.
     */
    private Doc doc;
    private List<Doc.Block> blocks = Collections.emptyList();
    /**
     * Blocks in this set get an "hl" wash behind their area. The set is read at layout time, so a
     * change to it shows only after refresh.
     */
    private Set<Doc.Block> highlighted = new HashSet<>();
    private Listener listener;

    /**
     * The Chinese text size at scale 1. Margins, gaps, the gutter and the box padding are all
     * derived from it: at 20, the gutter is 32 and the box pad is 14.
     */
    private int baseSize = 20;
    private String emptyText = "";

    // --- laid-out model ---
    private static final class Item {
        /**
         * One laid-out token. r is its hit box and its column. enY, pyY and zhY are the baselines
         * of its three rows, computed once in relayout.
         */
        Doc.Tok tok;
        Rectangle r;
        Font zh, py, en;
        int enY, pyY, zhY;
        /**
         * The style color of the block. paintComponent may replace it with zhInk or LINK.
         */
        Color zhColor;
        boolean showEn;
    }
    private static final class Deco {
        /**
         * Painting and hit tests switch on this kind string. A block background uses the same name
         * as Style.bg.
         */
        String kind;        // num, qnum, box, hl, img, or a block background (q, c, rule, theme, note, fn)
        /**
         * For a "num" deco, r.y is the text baseline, r has height 0, and its right edge is where
         * the number is right-aligned.
         */
        Rectangle r;
        /**
         * Holds the picture id for "img", the number for "num", and the question key for "qnum".
         */
        String text;
        Font font;
        Color color;
        boolean para;       // a paragraph number, so a note badge can follow it
        String url;         // img: the jw.org link its picture leads to
        Deco(String kind, Rectangle r, String text, Font font, Color color) {
            this.kind = kind; this.r = r; this.text = text; this.font = font; this.color = color;
        }
    }
    /**
     * Items are kept in layout order. itemAt returns the first hit, and the gutter-number search
     * relies on a block's items being contiguous at the end of the list.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Decos are painted in list order, so earlier ones lie underneath. This is why a box is
     * inserted at the index where it opened, ahead of its contents.
     */
    private final List<Deco> decos = new ArrayList<>();
    /**
     * Holds the width the current layout was made for. -1 forces a layout on first use, and every
     * path that compares it with getWidth relays out on a mismatch.
     */
    private int laidOutWidth = -1;
    private int prefHeight = 100;

    /**
     * The item under the mouse, painted with a soft highlight. It is cleared whenever items are
     * rebuilt from new content, because the old Item objects are discarded.
     */
    private Item hover;

    public WordView() {
        // The hold timer fires once per press. A repeating timer would keep setting held and
        // repainting.
        holdTimer.setRepeats(false);
        setOpaque(true);
        setBackground(PAPER);
        // Setting any text registers the component with the tooltip manager, so
        // getToolTipText(MouseEvent) below is consulted per position.
        setToolTipText("");
        addComponentListener(new ComponentAdapter() {
            @Override public void componentResized(ComponentEvent e) {
                // Only a width change needs a new layout. Height follows from the layout itself.
                if (getWidth() != laidOutWidth) { relayout(); revalidate(); repaint(); }
            }
        });
        MouseAdapter m = new MouseAdapter() {
            @Override public void mouseMoved(MouseEvent e) {
                Item it = itemAt(e.getX(), e.getY());
                if (it != hover) { hover = it; repaint(); }
                // The hand cursor appears over anything a click acts on: a word, a scripture
                // reference, a linked token, or a linked picture.
                boolean hand = it != null
                        ? (it.tok.word || it.tok.r >= 0 || it.tok.url != null)
                        : (linkedPictureAt(e.getPoint()) != null);
                setCursor(hand ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                               : Cursor.getDefaultCursor());
            }
            @Override public void mouseExited(MouseEvent e) { hover = null; repaint(); }
            @Override public void mousePressed(MouseEvent e) {
                // A popup trigger can come on press or on release depending on the platform.
                // justHeld stops a right-button trigger just after a hold from opening a second
                // menu.
                if (e.isPopupTrigger()) { if (!justHeld()) popup(e.getPoint()); return; }
                // Pressing and holding the left button opens the menu, like a long press
                // with a finger — prepare for it, and do nothing until the hold is confirmed.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // Records where a possible hold started. The timer only flags held; the menu
                    // itself opens on release.
                    holdAt = e.getPoint(); held = false;
                    holdTimer.restart();
                    // A drag pans the page like a phone: drag and it follows, let go while
                    // moving and it keeps gliding and slows down on its own.
                    flingTimer.stop(); panning = false;
                    // Screen coordinates are used because the component moves under the mouse
                    // while it scrolls, which would make component-relative y drift.
                    panY = e.getYOnScreen(); panAt = e.getWhen(); speed = 0;
                }
            }
            @Override public void mouseDragged(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) return;
                // Moving turns a hold into panning: the hand grabbed the page.
                if (holdAt != null && holdAt.distance(e.getPoint()) > HOLD_SLACK) {
                    endHold(); panning = true;
                }
                if (!panning) return;
                int y = e.getYOnScreen();
                // Clamped to at least 1 ms, so two events with the same timestamp cannot divide by
                // zero.
                long dt = Math.max(1, e.getWhen() - panAt);
                // The latest moves count most.
                speed = 0.6 * speed + 0.4 * (panY - y) / (double) dt;   // pixels per ms
                // Dragging upward makes panY − y positive, which scrolls the view down, as a
                // finger would.
                scrollBy(panY - y);
                panY = y; panAt = e.getWhen();
            }
            @Override public void mouseReleased(MouseEvent e) {
                if (panning) {
                    panning = false;
                    // A quick flick glides on; a slow, deliberate drag just stops where it was let go.
                    if (e.getWhen() - panAt < 80 && Math.abs(speed) > 0.3) flingTimer.start();
                    return;
                }
                // A confirmed hold opens the menu at the press point, not at the release point.
                // The time is recorded so a popup trigger on this same release is ignored.
                if (held && SwingUtilities.isLeftMouseButton(e)) {
                    // The hold is over: open the menu here, and remember when, so a popup
                    // trigger right after it does not open a second one.
                    Point p = holdAt; endHold(); heldAt = System.currentTimeMillis(); popup(p);
                    return;
                }
                // From here the release is an ordinary click, so any pending hold is cancelled
                // before the click is handled.
                endHold();
                if (e.isPopupTrigger()) { if (!justHeld()) popup(e.getPoint()); return; }
                if (!SwingUtilities.isLeftMouseButton(e) || listener == null) return;
                Item it = itemAt(e.getX(), e.getY());
                if (it == null) {
                    // A picture that leads to jw.org: a click opens its link.
                    Deco deco = linkedPictureAt(e.getPoint());
                    if (deco != null) listener.linkClicked(deco.url);
                    return;
                }
                // Ctrl-click shows English for this word; otherwise scripture links open their verse
                if (it.tok.r >= 0 && !e.isControlDown()) listener.refClicked(it.tok.r);
                else if (it.tok.url != null && !e.isControlDown()) listener.linkClicked(it.tok.url);
                else if (it.tok.word) listener.wordClicked(it.tok.w);
            }
        };
        addMouseListener(m);
        addMouseMotionListener(m);
    }

    /** Hold the button down for this long and it becomes the menu — like a finger. */
    private static final int HOLD_MS = 600;
    /** ...as long as it has not moved further than this, which would make it a drag instead. */
    private static final int HOLD_SLACK = 8;
    /**
     * The timer fires HOLD_MS after a press. It checks holdAt because endHold may already have
     * cleared it through a drag or an early release, and it repaints so the ring appears.
     */
    private final Timer holdTimer = new Timer(HOLD_MS, e -> { if (this.holdAt != null) { held = true; repaint(); } });
    private Point holdAt;
    private boolean held;
    /** When a hold last opened the menu; a popup trigger shortly after is ignored. */
    private long heldAt;
    /**
     * For 1.5 s after a hold opened the menu, popup triggers are ignored.
     */
    private boolean justHeld() { return System.currentTimeMillis() - heldAt < 1500; }

    /** Move the enclosing scroll pane by dy pixels; false once it cannot move any more. */
    private boolean scrollBy(int dy) {
        // The view scrolls by moving its nearest JViewport ancestor. Without a viewport, or with
        // dy of 0, nothing moves and the result is false.
        JViewport vp = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this);
        if (vp == null || dy == 0) return dy != 0 && vp != null;
        java.awt.Point p = vp.getViewPosition();
        // The position is clamped to between 0 and view height minus visible height. With a 3000
        // px view and a 600 px extent, max is 2400; from 2390 with dy 20 the view lands on 2400,
        // and the next call returns false, which ends a fling.
        int max = Math.max(0, vp.getView().getHeight() - vp.getExtentSize().height);
        int y = Math.max(0, Math.min(max, p.y + dy));
        if (y == p.y) return false;
        vp.setViewPosition(new java.awt.Point(p.x, y));
        return true;
    }

    /**
     * The method repaints only when the ring was showing, and it resets all hold state so the next
     * press starts fresh.
     */
    private void endHold() { holdTimer.stop(); if (held) repaint(); holdAt = null; held = false; }

    // Panning and its follow-through: a Timer eases speed away, like friction on a page sliding
    // under a finger.
    private boolean panning;
    private int panY;
    private long panAt;
    private double speed;                              // pixels per ms, toward the new position
    /**
     * The fling ticks every 15 ms, so speed × 15 is the distance for one tick. Speed loses 7% per
     * tick: starting at 2 px/ms, the first tick moves about 28 px, and it takes about 51 ticks
     * (roughly 0.77 s) to fall below 0.05. The timer also stops when scrollBy reports an edge.
     */
    private final Timer flingTimer = new Timer(15, e -> {
        speed *= 0.93;
        if (Math.abs(speed) < 0.05 || !scrollBy((int) Math.round(speed * 15))) ((Timer) e.getSource()).stop();
    });

    /**
     * The ring is drawn in paint, not in paintComponent, so it lands on top of everything else,
     * children and border included.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Once a hold is confirmed, show a ring under the finger until it is let go.
        if (held && holdAt != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(JADE); g2.setStroke(new BasicStroke(2.5f));
            // A 36 px ring centred on the press point.
            g2.drawOval(holdAt.x - 18, holdAt.y - 18, 36, 36);
            g2.dispose();
        }
    }

    /**
     * The order of checks decides what a right-click opens: a paragraph number gives its note, a
     * question number gives its comment, a non-word or picture gives only link items, and
     * otherwise the word menu is built.
     */
    private void popup(Point p) {
        // A paragraph number: open its note, or add one.
        if (listener != null) {
            // numbers and questions are rebuilt on each relayout, so these hit areas always match
            // the current layout.
            for (var en : numbers.entrySet()) {
                if (en.getValue().contains(p)) {
                    listener.paragraphNote(en.getKey());
                    return;
                }
            }
        }
        // A question number: open its comment, or write one.
        if (listener != null) {
            for (var qd : questions.entrySet()) {
                if (qd.getValue().contains(p)) {
                    listener.questionComment(qd.getKey());
                    return;
                }
            }
        }
        Item it = itemAt(p.x, p.y);
        // A linked picture or a link has no word under it, but still leads to jw.org.
        if (listener != null && doc != null && (it == null || !it.tok.word)) {
            String url = it != null ? it.tok.url
                                    : (linkedPictureAt(p) == null ? null : linkedPictureAt(p).url);
            if (url != null) {
                JPopupMenu menu = new JPopupMenu();
                addLinkItems(menu, url);
                menu.show(this, p.x, p.y);
            }
            return;
        }
        if (it == null || listener == null || doc == null) return;
        String w = it.tok.w;
        JPopupMenu menu = new JPopupMenu();
        // Speak the word.
        menu.add(CopyMenu.sayItem(it.tok, this));
        menu.addSeparator();
        // The label follows the word's current state in doc.marked. Both wordings call
        // wordClicked, which toggles it.
        boolean marked = doc.marked.contains(w);
        JMenuItem toggle = new JMenuItem(marked ? "Hide English for " + w : "Show English for " + w);
        toggle.addActionListener(ev -> listener.wordClicked(w));
        JMenuItem edit = new JMenuItem("Edit English for " + w + "\u2026");
        edit.addActionListener(ev -> listener.editGloss(w));
        menu.add(toggle);
        menu.add(edit);
        // Going back to the dictionary gloss is offered only when this word has an edited gloss.
        if (doc.glossEdits.containsKey(w)) {
            JMenuItem reset = new JMenuItem("Use dictionary English again");
            reset.addActionListener(ev -> listener.resetGloss(w));
            menu.add(reset);
        }
        // Every laid-out token has an owner. A null here can only come from a token that was not
        // laid out in this pass.
        if (owner.get(it.tok) != null) {
            JMenuItem sentence = new JMenuItem("Show English for this sentence\u2026");
            sentence.addActionListener(ev -> listener.sentence(owner.get(it.tok), it.tok));
            menu.add(sentence);
        }
        // Copy this word, its sentence, or its verse or paragraph.
        Doc.Block ob = owner.get(it.tok);
        menu.addSeparator();
        // When the token has no owning block, null is passed for both the sentence and the block
        // tokens. The label says verse for "v" blocks and paragraph for everything else.
        CopyMenu.add(menu, it.tok,
                ob == null ? null : SentenceDialog.sentenceAround(ob, it.tok),
                ob == null ? null : ob.toks,
                ob != null && "v".equals(ob.t) ? "This verse" : "This paragraph");
        // Joining and splitting words: only where the listener allows it, and not inside a verse.
        if (listener.canEditWords() && owner.get(it.tok) != null
                && owner.get(it.tok).t != null && !owner.get(it.tok).t.equals("v")) {
            Doc.Block b = owner.get(it.tok);
            // The position is found by reference, so the exact token instance is located even when
            // another token in the block has the same text.
            int i = indexOf(b.toks, it.tok);
            // Joining needs a following token in the same block that is itself a word. The label
            // previews the joined text.
            if (i >= 0 && i + 1 < b.toks.size() && b.toks.get(i + 1).word) {
                JMenuItem join = new JMenuItem("Join with next word ("
                        + w + b.toks.get(i + 1).w + ")");
                join.addActionListener(ev -> listener.joinNext(it.tok));
                menu.addSeparator();
                menu.add(join);
            }
            // Break a multi-character word apart.
            if (w.length() > 1) {
                JMenuItem split = new JMenuItem("Split into single characters");
                split.addActionListener(ev -> listener.split(it.tok));
                // A separator is added here only when the join item above did not already add one,
                // so join and split share one group.
                if (i >= 0 && i + 1 < b.toks.size() && b.toks.get(i + 1).word) {} else menu.addSeparator();
                menu.add(split);
            }
        }
        if (it.tok.r >= 0) {
            JMenuItem open = new JMenuItem("Show this scripture");
            open.addActionListener(ev -> listener.refClicked(it.tok.r));
            menu.addSeparator();
            menu.add(open);
        }
        // A linked word offers its link as found and in English.
        if (it.tok.url != null) {
            menu.addSeparator();
            addLinkItems(menu, it.tok.url);
        }
        menu.show(this, p.x, p.y);
    }

    /** The two ways to open a jw.org link: as found, and in English. */
    private void addLinkItems(JPopupMenu menu, String url) {
        // Both items go through linkClicked. The second passes the link rewritten by
        // BookParser.inEnglish.
        boolean video = BookParser.isVideo(url);
        JMenuItem zh = new JMenuItem(video ? "Watch this video on jw.org" : "Open this article on jw.org");
        zh.addActionListener(ev -> listener.linkClicked(url));
        JMenuItem en = new JMenuItem(video ? "Watch it in English on jw.org" : "Open it in English on jw.org");
        en.addActionListener(ev -> listener.linkClicked(BookParser.inEnglish(url)));
        menu.add(zh);
        menu.add(en);
    }

    /** The linked picture under this point, if any. */
    private Deco linkedPictureAt(Point p) {
        // Only "img" decos that carry a url count. The first match in paint order wins.
        for (Deco d : decos)
            if ("img".equals(d.kind) && d.url != null && d.r.contains(p)) return d;
        return null;
    }

    public void setListener(Listener l) { this.listener = l; }

    private static int indexOf(List<Doc.Tok> l, Doc.Tok t) {
        for (int i = 0; i < l.size(); i++) if (l.get(i) == t) return i;
        return -1;
    }

    // --- content ---
    public void setContent(Doc doc, List<Doc.Block> blocks, Set<Doc.Block> highlighted) {
        // Decoded and scaled pictures are keyed by picture id, so both caches are dropped when a
        // different Doc instance arrives. Setting the same doc again keeps them.
        if (doc != this.doc) {
            pictures.clear();
            scaled.clear();
        }
        this.doc = doc;
        // A null list or set becomes empty, so layout and painting never need null checks on them.
        this.blocks = blocks == null ? Collections.emptyList() : blocks;
        this.highlighted = highlighted == null ? new HashSet<>() : highlighted;
        hover = null;
        refresh();
    }

    public void setEmptyText(String s) { this.emptyText = s; repaint(); }
    public void setBaseSize(int s) { this.baseSize = s; refresh(); }

    /**
     * The order matters: relayout updates prefHeight before revalidate asks for the preferred
     * size.
     */
    public void refresh() { relayout(); revalidate(); repaint(); }

    /** Where the first word of this block lands, in view coordinates. */
    public Rectangle boundsOf(Doc.Block b) {
        // Returns the rectangle of the block's first item in layout order, which is the item's own
        // rectangle. rectOf below returns a copy instead.
        for (Item it : items) if (blockOf(it) == b) return it.r;
        return null;
    }

    /** Where this word was drawn, in view coordinates. */
    public Rectangle rectOf(Doc.Tok t) {
        for (Item it : items) if (it.tok == t) return new Rectangle(it.r);
        return null;
    }

    /** The number a question carries, by which a comment is found again — or the digits it starts with. */
    public static String questionKey(Doc.Block b) {
        // Only "q" blocks have a key. b.n is used when it is non-empty and does not start with
        // '#'. Otherwise the leading non-word tokens are joined, only digits, hyphens and en
        // dashes are kept, and dashes become hyphens. Tokens "3", "–", "4", "." before the first
        // word give "3-4". With nothing left, the result is null.
        if (b == null || !"q".equals(b.t)) return null;
        if (b.n != null && !b.n.isEmpty() && !b.n.startsWith("#")) return b.n;
        StringBuilder sb = new StringBuilder();
        for (Doc.Tok t : b.toks) {
            if (t.word) break;
            sb.append(t.w);
        }
        String k = sb.toString().replaceAll("[^\\d\\-\u2013]", "").replace('\u2013', '-');
        return k.isEmpty() ? null : k;
    }

    private Doc.Block blockOf(Item it) {
        return owner.get(it.tok);
    }

    // --- layout ---

    private static final class Style {
        float scale = 1f;
        boolean bold;
        Color color = INK;
        int before = 6, after = 6;
        String bg;          // theme, rule, q, note, c, fn
        int indent;
        boolean gutter;     // verse/paragraph number gutter
    }

    private Style style(Doc.Block b) {
        Style s = new Style();
        // The block type chooses the style. Unlisted types fall back to the default case, a
        // slightly reduced plain style.
        switch (b.t) {
            case "date" -> { s.scale = .70f; s.color = MUTED; s.after = 2; }
            case "label" -> { s.scale = .72f; s.bold = true; s.color = SEAL; s.before = 10; s.after = 0; }
            case "title" -> { s.scale = 1.55f; s.bold = true; s.before = 10; s.after = 10; }
            case "theme" -> { s.scale = .90f; s.indent = 14; s.bg = "theme"; s.before = 4; s.after = 8; }
            case "summary" -> { s.scale = .85f; s.color = new Color(0x34403C); }
            case "h" -> { s.scale = 1.2f; s.bold = true; s.before = 22; s.after = 6; s.bg = "rule"; }
            case "q" -> { s.scale = .88f; s.bold = true; s.bg = "q"; s.before = 14; s.after = 4; s.gutter = false; }
            case "p" -> { s.gutter = true; s.before = 4; s.after = 10; }
            case "noteh" -> {
                s.scale = .62f; s.bold = true; s.color = JADE; s.bg = "note";
                // Notes and footnotes are indented by the same 1.6 × baseSize as the number
                // gutter, so they line up with paragraph text.
                s.indent = Math.round(baseSize * 1.6f); s.before = 0; s.after = 0;
            }
            case "note" -> {
                s.scale = .80f; s.bg = "note";
                s.indent = Math.round(baseSize * 1.6f); s.before = 0;
                // Each note line is its own block, so only the one marked "last" adds the bottom
                // space that ends the note's wash.
                s.after = "last".equals(b.n) ? 12 : 0;     // only the last line closes the box
            }
            case "c" -> { s.scale = .82f; s.bg = "c"; s.before = 4; s.after = 12; }
            // A footnote is set in from the margin, with a short rule above it.
            case "fn" -> {
                s.scale = .72f; s.color = MUTED; s.bg = "fn";
                s.indent = Math.round(baseSize * 1.6f); s.before = 4; s.after = 12;
            }
            case "v" -> { s.gutter = true; s.before = 2; s.after = 8; }
            default -> { s.scale = .88f; s.before = 6; s.after = 6; }
        }
        return s;
    }

    /**
     * Sizes are rounded from baseSize × scale. Pinyin and English are about half that size, with a
     * floor of 9: at baseSize 20 and scale .72, English works out to 7.5 and is raised to 9.
     */
    private Font zhFont(Style s) { return new Font(Fonts.CHINESE, s.bold ? Font.BOLD : Font.PLAIN, Math.round(baseSize * s.scale)); }
    private Font pyFont(Style s) { return new Font(Fonts.PINYIN, Font.PLAIN, Math.max(9, Math.round(baseSize * s.scale * 0.56f))); }
    private Font enFont(Style s) { return new Font(Fonts.ENGLISH, Font.PLAIN, Math.max(9, Math.round(baseSize * s.scale * 0.52f))); }

    /**
     * Rebuilds every layout list and map from scratch, walking the blocks top to bottom while
     * carrying the current y, the box state, and any picture waiting to sit beside the next block.
     */
    private void relayout() {
        items.clear();
        decos.clear();
        owner.clear();
        numbers.clear();
        questions.clear();
        // Before the component has a size, the layout uses 900 px. laidOutWidth still records the
        // real width of 0, so the first real size triggers another layout.
        int width = getWidth() > 0 ? getWidth() : 900;
        laidOutWidth = getWidth();
        if (doc == null || blocks.isEmpty()) { prefHeight = 200; return; }

        // Measuring happens on a 1×1 image with the same text hints that painting uses, so widths
        // measured here match what is drawn.
        Graphics2D g = scratch();
        int x0 = 18;                       // page margin
        int margin = x0;
        int y = 12;
        // At baseSize 20, the gutter is 32 px and the box pad is 14 px, half of it above and half
        // below the box contents.
        int gutterW = Math.round(baseSize * 1.6f);
        boolean inBox = false;
        int boxTop = 0;
        int boxDeco = 0;
        int pad = Math.round(baseSize * 0.7f);

        // Pictures whose paragraph follows are laid out beside it, when they leave
        // enough room for words.
        Integer boxNo = null;
        Doc.Block thumb = null;
        for (int bi = 0; bi < blocks.size(); bi++) {
            Doc.Block b = blocks.get(bi);
            // A thumbnail is held back for the next block only when it is flagged thumb, the next
            // block is not a picture, and its image decodes. Otherwise it falls through and is
            // laid out full width.
            if ("img".equals(b.t) && b.thumb && bi + 1 < blocks.size()
                    && !"img".equals(blocks.get(bi + 1).t)
                    && picture(b.img) != null) {
                thumb = b;
                continue;
            }
            // A box ends where the blocks leave it, or where a new box number begins.
            boolean newBox = inBox && b.box && !Objects.equals(b.boxNo, boxNo);
            if (b.box != inBox || newBox) {
                if (inBox) {                       // close the previous box
                    y += pad / 2;
                    // The box is inserted at the index recorded when it opened, ahead of the decos
                    // made inside it, so it paints beneath them.
                    decos.add(boxDeco, new Deco("box", new Rectangle(x0, boxTop, width - 2 * x0, y - boxTop), null, null, null));
                    y += 14;
                    margin = x0;
                }
                if (b.box) {                       // open a new box
                    y += 14;
                    boxTop = y;
                    boxDeco = decos.size();
                    y += pad / 2;
                    margin = x0 + pad;
                }
                inBox = b.box;
            }
            boxNo = b.boxNo;

            // A stand-alone picture takes the inner width and is centred within it.
            if ("img".equals(b.t)) { y = layoutPicture(b, y, width - 2 * margin, margin); continue; }

            Style s = style(b);
            Font zh = zhFont(s), py = pyFont(s), en = enFont(s);
            FontMetrics zm = g.getFontMetrics(zh), pm = g.getFontMetrics(py), em = g.getFontMetrics(en);
            boolean note = b.t.startsWith("note");
            // Note blocks drop the English and pinyin rows and read as plain Chinese, so their
            // line height is only the Chinese row plus spacing.
            int enH = note ? 0 : em.getHeight();   // a note reads as Chinese, not as columns
            int pyH = (doc.showPinyin && !note) ? pm.getHeight() : 0;
            int zhH = zm.getAscent() + zm.getDescent();
            // Line height is the three rows plus 0.35 × baseSize of spacing. For example, 14 + 16
            // + 25 + 7 gives 62.
            int lineH = enH + pyH + zhH + Math.round(baseSize * 0.35f);

            y += s.before;
            int left = margin + s.indent + (s.gutter ? gutterW : 0);
            int right = width - margin;
            // Question and comment blocks are padded 8 px inside their background. A block
            // carrying a thumbnail also gets 8 px, because it receives a background.
            int boxPad = s.bg != null && (s.bg.equals("q") || s.bg.equals("c")) ? 8 : 0;
            if (thumb != null && boxPad == 0) boxPad = 8;
            left += boxPad;
            right -= boxPad;
            if (note) { left += 10; right -= 10; }
            int top = y;
            Rectangle thumbAt = null;
            // A picture shares the width with the words beside it when there is room;
            // otherwise it is shown across the width above them.
            if (thumb != null) {
                BufferedImage ti = picture(thumb.img);
                // The thumbnail's height lies between one and 1.6 line heights, and never exceeds
                // twice the picture's own height. With lineH 50 and a 45×30 picture, the height is
                // min(80, 60) = 60 and the width scales to 90.
                int th = Math.max(lineH, Math.min(Math.round(lineH * 1.6f),
                        ti.getHeight() * 2));      // at most twice the picture's own size
                int tw = Math.round(ti.getWidth() * (th / (float) ti.getHeight()));
                // The picture sits beside the words only if more than 4 × baseSize of width is
                // left for them, after a 10 px gap.
                if (right - left - tw - 10 > baseSize * 4) {
                    thumbAt = new Rectangle(left, top + boxPad, tw, th);
                    left += tw + 10;
                } else {
                    // no room beside the words — show it across the width
                    y = top = layoutPicture(thumb, top, width - 2 * margin, margin);
                }
            }
            y += boxPad;
            int x = left;
            boolean first = true;
            Doc.Tok prev = null;
            // A question's number is tapped to open or write its comment, so its rectangle
            // is kept apart from the rest of the line.
            Rectangle qNum = null;
            Rectangle qDigits = null;          // just the number itself — the comment mark follows it
            // Only a question scans for its leading number. Any other block starts as already past
            // it.
            boolean pastNum = !"q".equals(b.t);
            for (Doc.Tok t : b.toks) {
                boolean showEn = !note && t.word && (doc.showAll || doc.marked.contains(t.w));
                String en1 = showEn ? doc.glossOf(t.w) : "";
                // The column is as wide as the widest of its rows: Chinese, and for words also the
                // pinyin if shown and the English if shown.
                int w = zm.stringWidth(t.w);
                if (t.word) {
                    if (doc.showPinyin && !note) w = Math.max(w, pm.stringWidth(t.p));
                    if (showEn) w = Math.max(w, em.stringWidth(en1));
                }
                // A word gets a 0.28 × baseSize gap unless it follows opening punctuation. Opening
                // punctuation gets 0.2 × baseSize. Other punctuation is set tight against what
                // precedes it.
                int gap = (!first && t.word && prev != null && (prev.word || !isOpening(prev.w)))
                        ? Math.round(baseSize * 0.28f) : 0;
                if (!first && !t.word && isOpening(t.w)) gap = Math.round(baseSize * 0.2f);
                // Wrapping happens when the token would pass the right edge. Closing punctuation
                // never starts a line: it stays on the current line even if it overhangs the edge.
                if (x + gap + w > right && !first && (t.word || !isClosing(t.w))) {
                    x = left; y += lineH; gap = 0;
                }
                x += gap;

                Item it = new Item();
                it.tok = t;
                // The hit box is a little shorter than the line, so neighbouring lines' boxes do
                // not touch.
                it.r = new Rectangle(x, y, w, lineH - Math.round(baseSize * 0.2f));
                it.zh = zh; it.py = py; it.en = en;
                // The rows stack from the top: English, then pinyin below it, then Chinese below
                // both. A hidden row has height 0 and collapses.
                it.enY = y + em.getAscent();
                it.pyY = y + enH + pm.getAscent();
                it.zhY = y + enH + pyH + zm.getAscent();
                it.zhColor = s.color;
                it.showEn = showEn;
                items.add(it);
                owner.put(t, b);

                // Leading non-word tokens made only of number characters and separators form the
                // question number. The first other token ends the scan.
                if (!pastNum) {
                    if (!t.word && t.w.matches("[\\d\\-\u2013\uff0e.\u3001]+")) {
                        qNum = qNum == null ? new Rectangle(it.r) : qNum.union(it.r);
                        String digits = t.w.replaceAll("[\uff0e.\u3001]+$", "");
                        if (!digits.isEmpty()) {
                            // The digits rectangle covers only the Chinese glyphs of the number
                            // with its trailing separator stripped, so the comment ring fits the
                            // number tightly.
                            Rectangle d = new Rectangle(x, it.zhY - zm.getAscent(),
                                    zm.stringWidth(digits), zm.getAscent() + zm.getDescent());
                            qDigits = qDigits == null ? d : qDigits.union(d);
                        }
                    } else {
                        pastNum = true;
                    }
                }
                x += w;
                first = false;
                prev = t;
            }
            // A numbered question can carry a comment, found again by its key.
            String qKey = qNum == null ? null : questionKey(b);
            if (qKey != null) {
                // The right-click area is the number's boxes grown by 6 px on each side and 4 px
                // above and below.
                questions.put(b, new Rectangle(qNum.x - 6, qNum.y - 4, qNum.width + 12, qNum.height + 8));
                // The comment mark goes around the printed number.
                if (qDigits != null)
                    decos.add(new Deco("qnum", qDigits, qKey, null, null));
            }
            y += lineH + boxPad;
            // A thumbnail taller than the words pushes the block's bottom down, so the next block
            // starts below the picture.
            if (thumbAt != null) y = Math.max(y, thumbAt.y + thumbAt.height + boxPad);

            // The background spans the full inner width from the indent, not just the text, and
            // covers the padding and any thumbnail.
            Rectangle area = new Rectangle(margin + s.indent, top, width - 2 * margin - s.indent, y - top);
            if (s.bg != null || thumbAt != null)
                decos.add(new Deco(s.bg != null ? s.bg : "c", area, null, null, null));
            if (thumbAt != null) {
                Deco d = new Deco("img", thumbAt, thumb.img, null, null);
                d.url = thumb.url;
                decos.add(d);
            }
            thumb = null;
            if (highlighted.contains(b))
                decos.add(new Deco("hl", new Rectangle(area.x - 6, area.y - 2, area.width + 6 * 2, area.height + 4), null, null, null));
            // Only gutter styles ("p" and "v") with a non-empty number draw one.
            if (s.gutter && b.n != null && !b.n.isEmpty()) {
                Font nf = new Font(Fonts.ENGLISH, Font.BOLD, Math.round(baseSize * 0.75f));
                FontMetrics nm = g.getFontMetrics(nf);
                Item firstItem = null;
                // The block's items are the last contiguous run in items, so walking back until
                // the owner changes finds its first item.
                for (int k = items.size() - 1; k >= 0; k--) {
                    if (owner.get(items.get(k).tok) == b) firstItem = items.get(k);
                    else break;
                }
                // The number shares the baseline of the block's first Chinese line. A block
                // without tokens falls back to top plus ascent.
                int ny = firstItem != null ? firstItem.zhY : top + nm.getAscent();
                // The rectangle's right edge, margin + gutterW − 6, is where paintComponent
                // right-aligns the number, leaving 6 px before the text column.
                Deco num = new Deco("num", new Rectangle(margin, ny, gutterW - 6, 0), b.n, nf,
                        b.t.equals("v") ? SEAL : JADE);
                num.para = b.t.equals("p");
                decos.add(num);
                if (b.t.equals("p"))
                    numbers.put(b, new Rectangle(margin - 6, ny - nm.getAscent() - 6, gutterW + 6, nm.getHeight() + 12));
            }
            y += s.after;
        }
        // A box still open after the last block is closed the same way as inside the loop, minus
        // the 14 px gap below it.
        if (inBox) {
            y += pad / 2;
            decos.add(boxDeco, new Deco("box", new Rectangle(x0, boxTop, width - 2 * x0, y - boxTop), null, null, null));
        }
        g.dispose();
        // Adds 24 px of bottom margin beneath the last block.
        prefHeight = y + 24;
    }

    /**
     * The picture is never enlarged: its width is the smaller of avail and its own width, and its
     * height keeps the aspect ratio. A 1200×800 picture with 600 available becomes 600×400. The
     * method returns y plus 10 above, the height, and 6 below; a missing picture leaves y
     * unchanged.
     */
    private int layoutPicture(Doc.Block b, int y, int avail, int margin) {
        BufferedImage img = picture(b.img);
        if (img == null || avail <= 0) return y;
        int w = Math.min(avail, img.getWidth());
        int h = Math.round(img.getHeight() * (w / (float) img.getWidth()));
        y += 10;
        Deco d = new Deco("img", new Rectangle(margin + (avail - w) / 2, y, w, h), b.img, null, null);
        d.url = b.url;
        decos.add(d);
        y += h + 6;
        return y;
    }

    // --- pictures ---

    private BufferedImage picture(String id) {
        // Pictures are decoded on first use from doc.images. A null result is not stored by
        // computeIfAbsent, so a missing or undecodable id is looked up again on the next call.
        if (id == null || doc == null) return null;
        return pictures.computeIfAbsent(id, k -> {
            byte[] bytes = doc.images.get(k);
            if (bytes == null) return null;
            try { return ImageIO.read(new ByteArrayInputStream(bytes)); }
            catch (IOException e) { return null; }
        });
    }

    /** Picture scaled to the size it is shown at — cached, so scrolling never repeats the work. */
    private BufferedImage scaledPicture(String id, int w, int h) {
        // There is one cached copy per id. It is reused only at exactly the requested size and
        // replaced when the size changes.
        BufferedImage s = scaled.get(id);
        if (s != null && s.getWidth() == w && s.getHeight() == h) return s;
        BufferedImage src = picture(id);
        if (src == null) return null;
        // The copy is an opaque RGB image drawn with bicubic interpolation.
        s = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = s.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        scaled.put(id, s);
        return s;
    }

    /** Scaled pictures by picture id, at the size they were last shown. */
    private final Map<String, BufferedImage> scaled = new HashMap<>();

    /** Marks a picture as something to open rather than one more word to select. */
    private static void linkBadge(Graphics2D base, Deco d) {
        // Small pictures get no mark.
        if (d.r.height < 80) return;
        // Videos get a translucent round play button in the centre. Anything else gets a small
        // labelled badge in the top-right corner.
        Graphics2D g = (Graphics2D) base.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (BookParser.isVideo(d.url)) {
            // The radius is one sixth of the picture's shorter side, kept between 14 and 32. A
            // 300×200 picture gives 33, which is clamped to 32.
            int r = Math.max(14, Math.min(32, Math.min(d.r.width, d.r.height) / 6));
            int cx = d.r.x + d.r.width / 2, cy = d.r.y + d.r.height / 2;
            g.setColor(new Color(0, 0, 0, 120));
            g.fillOval(cx - r, cy - r, r * 2, r * 2);
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(2f));
            g.drawOval(cx - r, cy - r, r * 2, r * 2);
            // The play triangle points right and spans two thirds of the radius.
            int t = r * 2 / 3;
            g.fillPolygon(new int[] { cx - t / 2, cx - t / 2, cx + t * 2 / 3 },
                          new int[] { cy - t * 2 / 3, cy + t * 2 / 3, cy }, 3);
        } else {
            g.setFont(new Font(Fonts.ENGLISH, Font.BOLD, 12));
            String s = "jw.org";
            // The badge is the label's width plus 12 px and is 20 px tall, set 6 px in from the
            // top-right corner.
            int w = g.getFontMetrics().stringWidth(s) + 12, h = 20;
            g.setColor(LINK);
            g.fillRoundRect(d.r.x + d.r.width - w - 6, d.r.y + 6, w, h, 8, 8);
            g.setColor(Color.WHITE);
            g.drawString(s, d.r.x + d.r.width - w, d.r.y + 6 + 14);
        }
        g.dispose();
    }

    /** A ring around a number, like the mark a learner draws around it. */
    private static void circle(Graphics2D g, Rectangle t, Color c) {
        // The ring is 4 px taller than the text and at least as wide as it is tall, so a single
        // digit gets a circle and longer numbers get an oval.
        int h = t.height + 4, w = Math.max(h, t.width + 6);
        int cx = t.x + t.width / 2, cy = t.y + t.height / 2;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(c);
        g2.setStroke(new BasicStroke(Math.max(1.5f, h / 14f)));
        g2.drawOval(cx - w / 2, cy - h / 2, w, h);
        g2.dispose();
    }

    /**
     * Both checks use String.contains on a run of characters. A one-character token matches if it
     * is any listed character; a longer token matches only if it appears as a run in the list.
     */
    private static boolean isOpening(String s) { return "\uff08(\uff3b[\u201c\u2018\u300c\u300e\u300a\u3008\u3010".contains(s); }
    private static boolean isClosing(String s) { return "\uff09)\uff3d]\u201d\u2019\u300d\u300f\u300b\u3009\u3011\uff0c\u3002\u3001\uff1b\uff1a\uff01\uff1f,.;:!?\u2014".contains(s); }

    /**
     * These maps are keyed by block instance and rebuilt on every relayout. numbers and questions
     * hold the right-click areas; owner maps every laid-out token to its block.
     */
    private final Map<Doc.Block, Rectangle> numbers = new IdentityHashMap<>();
    private final Map<Doc.Block, Rectangle> questions = new IdentityHashMap<>();
    private final IdentityHashMap<Doc.Tok, Doc.Block> owner = new IdentityHashMap<>();
    private final Map<String, BufferedImage> pictures = new HashMap<>();

    /**
     * The caller must dispose the returned graphics, as relayout does at its end.
     */
    private Graphics2D scratch() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        return g;
    }

    /**
     * A linear scan in layout order, returning the first item whose hit box contains the point.
     */
    private Item itemAt(int x, int y) {
        for (Item it : items)
            if (it.r.contains(x, y)) return it;
        return null;
    }

    // --- painting ---

    @Override
    protected void paintComponent(Graphics base) {
        Graphics2D g = (Graphics2D) base.create();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // Painting can come before a resize event, so a width mismatch is caught and laid out here
        // as well.
        if (getWidth() != laidOutWidth) relayout();
        if (doc == null || blocks.isEmpty()) {
            g.setColor(MUTED);
            g.setFont(new Font(Fonts.ENGLISH, Font.PLAIN, 14));
            int y = 40;
            // Each line of emptyText is drawn 22 px below the previous one, starting at y 40.
            for (String line : emptyText.split("\n")) { g.drawString(line, 24, y); y += 22; }
            g.dispose();
            return;
        }
        // The clip lets pictures and words outside the dirty area be skipped. Other decos are
        // always drawn because they are cheap.
        Rectangle clip = g.getClipBounds();

        // decorations first
        for (Deco d : decos) {
            switch (d.kind) {
                case "box" -> {
                    g.setColor(BOX_BG);
                    g.fillRoundRect(d.r.x, d.r.y, d.r.width, d.r.height, 14, 14);
                    g.setColor(BOX_EDGE);
                    g.setStroke(new BasicStroke(1.5f));
                    g.drawRoundRect(d.r.x, d.r.y, d.r.width, d.r.height, 14, 14);
                }
                case "q" -> { g.setColor(Q_BG); g.fillRoundRect(d.r.x, d.r.y, d.r.width, d.r.height, 10, 10); }
                case "c" -> { g.setColor(C_BG); g.fillRoundRect(d.r.x, d.r.y, d.r.width, d.r.height, 10, 10); }
                case "hl" -> { g.setColor(HL); g.fillRoundRect(d.r.x, d.r.y, d.r.width, d.r.height, 10, 10); }
                case "rule" -> {
                    g.setColor(INK);
                    g.setStroke(new BasicStroke(1.5f));
                    // The heading rule is drawn 8 px above the block, inside its 22 px
                    // before-space.
                    g.drawLine(d.r.x, d.r.y - 8, d.r.x + d.r.width, d.r.y - 8);
                }
                // A theme: a seal-red bar down the margin.
                case "theme" -> { g.setColor(SEAL); g.fillRect(d.r.x - 10, d.r.y, 3, d.r.height); }
                // Note blocks: a pale wash with a colored edge down the left.
                case "note" -> {
                    g.setColor(NOTE_BG);
                    g.fillRect(d.r.x, d.r.y, d.r.width, d.r.height);
                    g.setColor(NOTE_EDGE);
                    g.fillRect(d.r.x, d.r.y, 3, d.r.height);
                }
                // A footnote: the thin rule a printed footnote carries above it.
                case "fn" -> {
                    g.setColor(MUTED);
                    g.setStroke(new BasicStroke(1f));
                    g.drawLine(d.r.x, d.r.y, d.r.x + Math.min(120, d.r.width), d.r.y);
                }
                case "img" -> {
                    if (clip != null && !clip.intersects(d.r)) continue;
                    // On screen the picture is scaled once and cached; printing scales the
                    // full picture to the size it will occupy on the paper.
                    if (isPaintingForPrint()) {
                        BufferedImage full = picture(d.text);
                        if (full != null) {
                            Graphics2D pg = (Graphics2D) g.create();
                            pg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                            pg.drawImage(full, d.r.x, d.r.y, d.r.width, d.r.height, null);
                            pg.dispose();
                        }
                    } else {
                        BufferedImage im = scaledPicture(d.text, d.r.width, d.r.height);
                        if (im != null) g.drawImage(im, d.r.x, d.r.y, null);
                        // A picture that leads somewhere says so — but only on screen.
                        if (d.url != null) linkBadge(g, d);
                    }
                }
                default -> { }
            }
        }
        // paragraph numbers, and a mark around any the learner has written a note on
        for (Deco d : decos) {
            // A question number is ringed only when doc.comments has its key, and only on screen.
            if (d.kind.equals("qnum")) {
                // A question with a comment has its number ringed.
                if (!isPaintingForPrint() && doc.comments != null && doc.comments.containsKey(d.text))
                    circle(g, d.r, JADE);
                continue;
            }
            if (!d.kind.equals("num")) continue;
            g.setFont(d.font);
            g.setColor(d.color);
            FontMetrics m = g.getFontMetrics();
            int sw = m.stringWidth(d.text);
            // The number is right-aligned against the gutter edge, on the stored baseline.
            g.drawString(d.text, d.r.x + d.r.width - sw, d.r.y);
            // Notes are looked up by the paragraph's number text. Verse numbers have para false
            // and never show a ring.
            String note = d.para && doc.notes != null ? doc.notes.get(d.text) : null;
            if (note != null && !note.isBlank())
                // A note is announced by a ring around its number.
                circle(g, new Rectangle(d.r.x + d.r.width - sw, d.r.y - m.getAscent(), sw,
                        m.getAscent() + m.getDescent()), d.color);
        }
        // words
        for (Item it : items) {
            // Words outside the clip are skipped, which keeps repaints cheap on long documents.
            if (clip != null && !clip.intersects(it.r.x, it.r.y, it.r.width, it.r.height)) continue;
            boolean marked = it.tok.word && doc.marked.contains(it.tok.w);
            boolean ref = it.tok.r >= 0 || it.tok.url != null;
            // Hover beats the marked wash. Punctuation and plain non-word tokens get neither.
            if (it == hover && (it.tok.word || ref)) {
                g.setColor(JADE_SOFT);
                g.fillRoundRect(it.r.x - 2, it.r.y, it.r.width + 4, it.r.height, 6, 6);
            } else if (marked) {
                g.setColor(new Color(0xF0F7F3));
                g.fillRoundRect(it.r.x - 2, it.r.y, it.r.width + 4, it.r.height, 6, 6);
            }
            // Words are centred in their column because the column may be widened by pinyin or
            // English. Punctuation is drawn from the left edge so it hugs the word before it.
            int cx = it.r.x + it.r.width / 2;
            if (it.showEn) {
                g.setFont(it.en);
                g.setColor(enInk);
                // The gloss is looked up again when painting, so a changed gloss shows after a
                // repaint even before the next layout. The column width, however, was measured at
                // layout time.
                String en = doc.glossOf(it.tok.w);
                g.drawString(en, cx - g.getFontMetrics().stringWidth(en) / 2, it.enY);
            }
            if (doc.showPinyin && it.tok.word && !it.tok.p.isEmpty() && !blockOf(it).t.startsWith("note")) {
                g.setFont(it.py);
                g.setColor(ref ? LINK : pyInk);
                g.drawString(it.tok.p, cx - g.getFontMetrics().stringWidth(it.tok.p) / 2, it.pyY);
            }
            g.setFont(it.zh);
            // Links and references are drawn in LINK. Otherwise the style color is used, unless it
            // is the INK instance, which is swapped for the user's zhInk.
            g.setColor(ref ? LINK : (it.zhColor == INK ? zhInk : it.zhColor));
            int w = g.getFontMetrics().stringWidth(it.tok.w);
            int x = it.tok.word ? cx - w / 2 : it.r.x;
            g.drawString(it.tok.w, x, it.zhY);
            if (ref) {     // links are underlined
                g.setStroke(new BasicStroke(1f));
                g.drawLine(x, it.zhY + 3, x + w, it.zhY + 3);
            }
        }
        g.dispose();
    }

    // --- tooltip ---

    @Override
    public String getToolTipText(MouseEvent e) {
        // Over a paragraph or question number: say what a right-click does there.
        if (listener != null && doc != null) {
            for (var en : numbers.entrySet()) {
                if (!en.getValue().contains(e.getPoint())) continue;
                String note = doc.notes.get(en.getKey().n);
                return (note == null || note.isBlank())
                        ? "Right-click to add a note" : "Right-click to open your note";
            }
            for (var qd : questions.entrySet()) {
                if (!qd.getValue().contains(e.getPoint())) continue;
                return doc.comments.containsKey(questionKey(qd.getKey()))
                        ? "Right-click to open your comment" : "Right-click to add a comment";
            }
        }
        Item it = itemAt(e.getX(), e.getY());
        if (it == null && doc != null) {
            Deco d = linkedPictureAt(e.getPoint());
            if (d != null)
                return (BookParser.isVideo(d.url) ? "Click to watch this video" : "Click to read this article")
                        + " on jw.org (needs the internet)";
            return null;
        }
        if (it == null || doc == null) return null;
        // The index is checked against doc.refs. An out-of-range reference falls through to the
        // checks below.
        if (it.tok.r >= 0) {
            if (it.tok.r < doc.refs.size())
                return "<html>" + esc(doc.refs.get(it.tok.r).label) + " — click to show the verse"
                        + (it.tok.word ? "<br>Ctrl+click: show English" : "") + "</html>";
        }
        if (it.tok.url != null) {
            // Word details and the Ctrl+click hint only for a word.
            String what = BookParser.isVideo(it.tok.url) ? "watch this video" : "read this article";
            return "<html>" + (it.tok.word ? "<b>" + esc(it.tok.w) + "</b> " + esc(it.tok.p)
                    + "<br>" + esc(doc.glossOf(it.tok.w)) + "<br>" : "")
                    + "Click to " + what + " on jw.org (needs the internet)"
                    + (it.tok.word ? "<br>Ctrl+click: show English · Right-click: more" : "") + "</html>";
        }
        if (!it.tok.word) return null;
        return "<html><b>" + esc(it.tok.w) + "</b> " + esc(it.tok.p) + "<br>" + esc(doc.glossOf(it.tok.w))
                + "<br><span style='color:#777'>Click: show/hide English · Right-click: edit</span></html>";
    }

    /**
     * Escapes & and < before text goes into the HTML tooltips. Null becomes an empty string.
     */
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
    }

    // --- printing support ---

    /** The y of every line and the top/bottom of every picture: where a page
     *  may be cut without slicing any of them in half. */
    public TreeSet<Integer> pageBreaks() {
        // Each item contributes its line top. Each picture contributes its top minus the 10 px gap
        // layoutPicture adds, and its bottom. prefHeight closes the set. The TreeSet keeps the
        // values sorted without duplicates.
        TreeSet<Integer> s = new TreeSet<>();
        for (Item it : items) s.add(it.r.y);
        for (Deco d : decos)
            if (d.kind.equals("img")) {
                s.add(d.r.y - 10);
                s.add(d.r.y + d.r.height);
            }
        s.add(prefHeight);
        return s;
    }

    // --- scrolling ---

    @Override
    public Dimension getPreferredSize() {
        // The width of 400 is nominal, since the view tracks the viewport's width. The height is
        // whatever the latest layout produced.
        if (getWidth() != laidOutWidth && getWidth() > 0) relayout();
        return new Dimension(400, prefHeight);
    }

    @Override public Dimension getPreferredScrollableViewportSize() { return new Dimension(700, 600); }
    /**
     * One scroll step is two Chinese line sizes. A page step keeps 3 × baseSize of the previous
     * view visible.
     */
    @Override public int getScrollableUnitIncrement(Rectangle r, int o, int d) { return baseSize * 2; }
    @Override public int getScrollableBlockIncrement(Rectangle r, int o, int d) { return o == SwingConstants.VERTICAL ? r.height - baseSize * 3 : r.width; }
    /**
     * Tracking the viewport width keeps the component as wide as the view, so text wraps to it and
     * never scrolls sideways.
     */
    @Override public boolean getScrollableTracksViewportWidth() { return true; }
    @Override public boolean getScrollableTracksViewportHeight() { return false; }
}
