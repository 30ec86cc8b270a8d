/*
 * Shows a modal table of the .jce files found directly in one folder, with summary fields read
 * from each saved document. The constructor builds the table, sorter and buttons. load then fills
 * rows on a SwingWorker, and done publishes them on the event thread. Model reads straight from
 * rows, and every action maps the selected view row back to a model row through selected. Opening
 * disposes the dialog before passing the file on, and deleting relies on onDelete's boolean result
 * before dropping the row.
 */
package jce.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import jce.Store;
import jce.model.Doc;

/** LibraryDialog is a sortable table of the saved .jce files in a folder. Constructed with books=true it lists study books and says "lesson"; false lists journal articles and says "article". Columns: journal or book, title, edition, clicked words, notes, last changed — every column sorts, dates sort chronologically, and the default order is most recently changed first. Double-click or Open hands the file to onOpen; Delete asks for confirmation and then calls onDelete. Rows are read on a background SwingWorker so the dialog appears without waiting for the files. **/
public class LibraryDialog extends JDialog {

    /** Row models one library file. Everything except file and changed is read from the document and can be empty. */
    private static final class Row {
        /**
         * file and changed are always set. The other fields keep their defaults when the document
         * can't be read, so such a row shows only the fallback title, zero counts and its file
         * date.
         */
        File file; String journal = "", title = "", edition = ""; int marked, notes; long changed;
    }

    /** Stamp wraps a timestamp so the table sorts it as a number but shows a human date. */
    private static final class Stamp { final long t; Stamp(long t) { this.t = t; } @Override public String toString() { return new SimpleDateFormat("d MMM yyyy  HH:mm").format(new Date(t)); } }

    private final boolean books;
    private final String[] columns;
    private final File dir;
    private final Consumer<File> onOpen;
    private final Predicate<File> onDelete;
    /**
     * rows is only read and changed on the event thread: the worker builds its own list and done
     * copies it in.
     */
    private final List<Row> rows = new ArrayList<>();
    private final Model model = new Model();
    private final JTable table = new JTable(model);
    private final JLabel info = new JLabel("Reading your study files…");
    private final JButton open = new JButton("Open"), delete = new JButton("Delete…");

    public LibraryDialog(JFrame owner, File dir, boolean books, Consumer<File> onOpen, Predicate<File> onDelete) {
        // The true argument makes the dialog modal.
        super(owner, books ? "Library — your saved lessons" : "Library — your saved articles", true);
        this.books = books; this.dir = dir;
        this.columns = books
                ? new String[]{"Book", "Lesson", "Edition", "Clicked words", "Notes", "Last changed"}
                : new String[]{"Journal", "Article", "Edition", "Clicked words", "Notes", "Last changed"};
        model.fireTableStructureChanged(); // the table was made before the columns were known
        this.onOpen = onOpen; this.onDelete = onDelete;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        table.setRowHeight(26);
        table.setFont(new Font(Fonts.CHINESE, Font.PLAIN, 14));
        table.getTableHeader().setFont(new Font(Fonts.ENGLISH, Font.BOLD, 13));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFillsViewportHeight(true);
        int[] width = {150, 330, 70, 100, 60, 150};
        // The six widths match the six column names, in order.
        for (int i = 0; i < width.length; i++) table.getColumnModel().getColumn(i).setPreferredWidth(width[i]);
        TableRowSorter<Model> sorter = new TableRowSorter<>(model);
        // The cast holds because getValueAt returns a Stamp for column 5, as getColumnClass
        // declares.
        sorter.setComparator(5, (a, b) -> Long.compare(((Stamp) a).t, ((Stamp) b).t)); // dates by value, not by their English display
        sorter.setSortKeys(List.of(new RowSorter.SortKey(5, SortOrder.DESCENDING))); // most recently changed first
        table.setRowSorter(sorter);
        // Open and Delete follow the selection, so they stay disabled while nothing is selected,
        // including the empty table before load finishes.
        table.getSelectionModel().addListSelectionListener(e -> buttons());
        table.addMouseListener(new MouseAdapter() { @Override public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 && selected() != null) openSelected();
        }});

        open.addActionListener(e -> openSelected());
        delete.addActionListener(e -> deleteSelected());
        JButton close = new JButton("Close"); close.addActionListener(e -> dispose());
        JPanel south = new JPanel(new BorderLayout());
        south.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        info.setFont(new Font(Fonts.ENGLISH, Font.PLAIN, 12)); info.setForeground(WordView.MUTED);
        JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        row.add(open); row.add(delete); row.add(close);
        south.add(info, BorderLayout.CENTER); south.add(row, BorderLayout.EAST);

        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(880, 420));
        add(scroll, BorderLayout.CENTER); add(south, BorderLayout.SOUTH);
        // Enter triggers Open as the default button.
        getRootPane().setDefaultButton(open);
        pack(); setLocationRelativeTo(owner);
        buttons();
        load();
    }

    /** load reads every .jce file into rows on a background thread, then fills the table and selects the first row. */
    private void load() {
        new SwingWorker<List<Row>, Void>() {
            @Override protected List<Row> doInBackground() {
                var out = new ArrayList<Row>();
                // listFiles returns null when dir isn't a readable directory, which yields an
                // empty list; the filter matches the extension in any case.
                File[] fs = dir.listFiles((d, n) -> n.toLowerCase().endsWith(".jce"));
                if (fs == null) return out;
                for (File f : fs) {
                    var r = new Row(); r.file = f; r.changed = f.lastModified();
                    try {
                        Doc d = Store.peek(f);
                        r.title = d.title;
                        // The journal column takes the text of the first block tagged date. For
                        // books it is then replaced by the source file name with a trailing .pdf
                        // removed, matched in any case.
                        for (Doc.Block b : d.blocks) if ("date".equals(b.t)) { r.journal = b.text(); break; }
                        if ("book".equals(d.kind) && d.sourceFile != null) r.journal = d.sourceFile.replaceAll("(?i)\\.pdf$", "");
                        r.edition = "pinyin".equals(d.edition) ? "Pinyin" : "Plain";
                        r.marked = d.marked.size();
                        // Only notes with non-blank text count.
                        for (String n : d.notes.values()) if (!n.trim().isEmpty()) r.notes++;
                    } catch (Exception e) { r.title = f.getName() + "  (couldn't be read)"; }
                    out.add(r);
                }
                return out;
            }
            @Override protected void done() {
                // If the worker itself failed, rows stays empty and the label shows the no-files
                // message.
                try { rows.addAll(get()); } catch (Exception ignored) {}
                model.fireTableDataChanged();
                count();
                // Row 0 here is the first row in view order, which under the default sort is the
                // most recently changed.
                if (table.getRowCount() > 0) table.setRowSelectionInterval(0, 0);
            }
        }.execute();
    }

    private void count() {
        String one = books ? "lesson" : "article";
        info.setText(rows.isEmpty()
                ? "No saved " + one + "s yet. Use " + (books ? "Open Book" : "Open Journal PDF") + " to read one."
                : rows.size() + " saved " + one + (rows.size() == 1 ? "" : "s") + ". Double-click one to open it.");
    }

    private Row selected() {
        int v = table.getSelectedRow();
        // Converting the view index to a model index keeps the right file after the user re-sorts.
        return v < 0 ? null : rows.get(table.convertRowIndexToModel(v)); // survives the user's re-sorting
    }

    private void buttons() { boolean s = selected() != null; open.setEnabled(s); delete.setEnabled(s); }

    /**
     * dispose comes first, so the dialog is closed before onOpen runs.
     */
    private void openSelected() { var r = selected(); if (r == null) return; dispose(); onOpen.accept(r.file); }

    private void deleteSelected() {
        var r = selected(); if (r == null) return;
        int ok = JOptionPane.showConfirmDialog(this,
                "Are you sure you want to delete \"" + r.title + "\"?\n\n"
                        + "Its clicked words, English and " + (r.notes == 1 ? "1 note" : r.notes + " notes") + " will be lost.",
                books ? "Delete lesson?" : "Delete article?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (ok != JOptionPane.YES_OPTION) return;
        // The row stays in the table when onDelete returns false. After a removal, buttons
        // refreshes because the selection may now be empty.
        if (onDelete.test(r.file)) { rows.remove(r); model.fireTableDataChanged(); count(); buttons(); }
    }

    private final class Model extends AbstractTableModel {
        @Override public int getRowCount() { return rows.size(); }
        @Override public int getColumnCount() { return columns == null ? 0 : columns.length; }
        @Override public String getColumnName(int c) { return columns[c]; }
        /**
         * Declaring Integer for the counts makes the sorter compare them as numbers rather than as
         * text.
         */
        @Override public Class<?> getColumnClass(int c) { return c == 3 || c == 4 ? Integer.class : c == 5 ? Stamp.class : String.class; }
        @Override public Object getValueAt(int row, int c) {
            Row r = rows.get(row);
            return switch (c) { case 0 -> r.journal; case 1 -> r.title; case 2 -> r.edition; case 3 -> r.marked; case 4 -> r.notes; default -> new Stamp(r.changed); };
        }
    }
}
