/*
 * Lists the words a document has marked, each with pinyin, gloss and occurrence count, in a
 * non-modal dialog. The constructor builds the read-only table, its per-column renderers and the
 * close bar once. Each call to show(Doc) clears and refills the same table model, so one dialog
 * can be reused across documents. Counts and pinyin come from a scan of the document's word
 * tokens, and the dictionary supplies pinyin only for marked words that the scan did not find.
 */
package jce.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import jce.dict.Cedict;
import jce.model.Doc;

/**
 * The "My words" list — every word the document has marked as clicked,
 * sorted most-seen first, with how many times it occurs. It's derived from
 * the document's marked set.
 */
class WordsDialog extends JDialog {
    /**
     * Rows are only ever written by show; no cell is editable.
     */
    private final DefaultTableModel model = new DefaultTableModel(
            new Object[]{"Characters", "Pinyin", "English", "Times"}, 0) {
        public boolean isCellEditable(int r, int c) { return false; }
        // Declaring Times as Integer makes the row sorter compare it numerically, so 10 sorts
        // after 9 rather than before it as text would.
        public Class<?> getColumnClass(int c) { return c == 3 ? Integer.class : String.class; }
    };
    private final JLabel count = new JLabel();
    private final Cedict dict;

    WordsDialog(JFrame owner, Cedict dict) {
        super(owner, "My words", false);
        this.dict = dict;

        JTable table = new JTable(model);
        table.setRowHeight(30);
        // Header clicks re-sort only the view, so the on-screen order can differ from the
        // count-first order that show builds in the model.
        table.setAutoCreateRowSorter(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setFocusable(false);
        DragScroll.install(table);

        // Colour-code by language: characters, pinyin, english. Times is plain.
        table.getColumnModel().getColumn(0).setCellRenderer(font(new Font(Fonts.CHINESE, Font.PLAIN, 20), WordView.zhInk));
        table.getColumnModel().getColumn(1).setCellRenderer(font(new Font(Fonts.PINYIN, Font.PLAIN, 16), WordView.pyInk));
        table.getColumnModel().getColumn(2).setCellRenderer(font(new Font(Fonts.ENGLISH, Font.PLAIN, 15), WordView.enInk));
        int[] widths = {110, 140, 330, 50};
        for (int i = 0; i < widths.length; i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);

        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
        bottom.add(count, BorderLayout.WEST);
        bottom.add(close, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        setSize(new Dimension(680, 520));
        setLocationRelativeTo(owner);
    }

    /**
     * Wraps a default renderer to force one font and text colour, with horizontal padding, on
     * every cell of a column.
     */
    private static DefaultTableCellRenderer font(Font f, Color ink) {
        return new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean foc, int row, int col) {
                super.getTableCellRendererComponent(t, v, sel, foc, row, col);
                setFont(f);
                if (!sel) setForeground(ink);    // selection keeps the system colour
                setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
                return this;
            }
        };
    }

    /** Rebuild the list from one document's clicked words and show it. */
    void show(Doc doc) {
        Map<String, Integer> times = new HashMap<>();
        Map<String, String> pinyin = new HashMap<>();
        for (Doc.Block b : doc.blocks)
            for (Doc.Tok t : b.toks)
                if (t.word && doc.marked.contains(t.w)) {
                    // Counts every occurrence, so a marked word that appears three times in the
                    // text gets 3.
                    times.merge(t.w, 1, Integer::sum);
                    // Keeps the pinyin of the first occurrence met in block order.
                    pinyin.putIfAbsent(t.w, t.p);
                }

        // marked words the current text no longer contains are still listed
        // (their pinyin falls back to the dictionary)
        List<String> words = new ArrayList<>(doc.marked);
        // The alphabetical pass comes first because List.sort is stable, so words with equal
        // counts stay in alphabetical order.
        Collections.sort(words);
        // Descending by count, with unseen words counted as 0: counts a=2, b=5, c=2 give the order
        // b, a, c.
        words.sort((a, b) -> times.getOrDefault(b, 0) - times.getOrDefault(a, 0));

        // Old rows are cleared because the dialog and its model outlive each call.
        model.setRowCount(0);
        for (String w : words) {
            String p = pinyin.get(w);
            // Without a dictionary, or if the lookup yields nothing, the cell falls back to an
            // empty string below.
            if (p == null && dict != null) p = String.join(" ", dict.pinyinFor(List.of(w)));
            model.addRow(new Object[]{w, p == null ? "" : p, doc.glossOf(w), times.getOrDefault(w, 0)});
        }
        count.setText(words.size() + (words.size() == 1 ? " word" : " words")
                + " clicked in \"" + doc.title + "\"");
    }
}
