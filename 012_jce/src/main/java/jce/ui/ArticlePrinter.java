/*
 * Prints a study as the reader shows it, with the reader's notes: each paragraph that has a note
 * is followed by a "noteh" line and the note's lines ("note" blocks, the last one marked "last"),
 * and the whole is laid out by a WordView sized to the page's printable width. Pages are cut only
 * where WordView.pageBreaks allows, so no line or picture is sliced; the cut list is worked out
 * once per page size. The view is laid out and painted on the event thread, where its own resize
 * events lay it out too, also when the printer job calls from its worker thread.
 */
package jce.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import jce.dict.Cedict;
import jce.model.Doc;

/** A study as pages. */
public class ArticlePrinter implements Printable {

    private final Doc doc;
    private final WordView view = new WordView();
    /** The top of every page, for the page size last laid out. */
    private List<Integer> tops = new ArrayList<>();
    private double laidW = -1, laidH = -1;

    public ArticlePrinter(Doc doc) {
        this.doc = doc;
        view.setBaseSize(14);
        view.setContent(doc, withNotes(doc), null);
    }

    /** The article's blocks with each note after its paragraph. */
    private static List<Doc.Block> withNotes(Doc d) {
        List<Doc.Block> out = new ArrayList<>();
        for (Doc.Block b : d.blocks) {
            out.add(b);
            String note = b.n == null || b.n.isEmpty() || d.notes == null ? null : d.notes.get(b.n);
            if (note == null || note.isBlank() || !"p".equals(b.t)) continue;
            Doc.Block h = new Doc.Block("noteh");
            h.toks.add(new Doc.Tok("Note on paragraph " + b.n, "", false));
            out.add(h);
            String[] lines = note.strip().split("\\R");
            for (int i = 0; i < lines.length; i++) {
                Doc.Block l = new Doc.Block("note");
                l.toks = tokens(lines[i]);
                if (i == lines.length - 1) l.n = "last";
                out.add(l);
            }
        }
        return out;
    }

    /** A hanzi per token, a Latin word with its following space per token. */
    private static List<Doc.Tok> tokens(String line) {
        List<Doc.Tok> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            int j = i + 1;
            if (!Cedict.isHan(line.charAt(i)))
                while (j < line.length() && !Cedict.isHan(line.charAt(j)) && line.charAt(j - 1) != ' ') j++;
            out.add(new Doc.Tok(line.substring(i, j), "", false));
            i = j;
        }
        if (out.isEmpty()) out.add(new Doc.Tok(" ", "", false));
        return out;
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) { r.run(); return; }
        try { SwingUtilities.invokeAndWait(r); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
        }
    }

    private void layout(PageFormat pf) {
        onEdt(() -> layoutNow(pf));
    }

    private void layoutNow(PageFormat pf) {
        if (pf.getImageableWidth() == laidW && pf.getImageableHeight() == laidH) return;
        laidW = pf.getImageableWidth();
        laidH = pf.getImageableHeight();
        int w = (int) laidW, h = (int) laidH;
        view.setSize(w, 10);
        int total = view.getPreferredSize().height;
        view.setSize(w, total);
        TreeSet<Integer> breaks = view.pageBreaks();
        tops = new ArrayList<>();
        int top = 0;
        tops.add(0);
        while (top + h < total) {
            Integer cut = breaks.floor(top + h);
            int next = cut == null || cut <= top ? top + h : cut;
            tops.add(next);
            top = next;
        }
    }

    /** How many pages the study takes at this page size. */
    public int pageCount(PageFormat pf) {
        layout(pf);
        return tops.size();
    }

    @Override
    public int print(Graphics g, PageFormat pf, int page) {
        layout(pf);
        if (page >= tops.size()) return NO_SUCH_PAGE;
        int top = tops.get(page);
        int bottom = page + 1 < tops.size() ? tops.get(page + 1) : view.getHeight();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.clipRect(0, 0, (int) pf.getImageableWidth(), bottom - top);
        g2.translate(0, -top);
        onEdt(() -> view.print(g2));
        g2.dispose();
        return PAGE_EXISTS;
    }
}
