/*
 * The notes panel under the verses: the reader's own note on one paragraph of the study. open
 * shows the note of a paragraph by its number, ready to type into; every edit is written into
 * doc.notes at once (a blank note is removed) and reported through the callback, which marks the
 * study for saving and repaints the article, where a paragraph with a note has its number ringed.
 */
package jce.ui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jce.model.Doc;

/** Paragraph notes. */
public class NotesLayer extends JPanel {

    private final Runnable changed;
    private final JLabel title = new JLabel();
    private final JTextArea text = new JTextArea();
    private Doc doc;
    /** The paragraph whose note is open, or null. */
    private String key;
    /** Set while the text is put in by code, so that is not taken as an edit. */
    private boolean loading;

    public NotesLayer(Runnable changed) {
        super(new BorderLayout());
        this.changed = changed;
        title.setFont(new Font(Fonts.ENGLISH, Font.BOLD, 13));
        title.setForeground(WordView.JADE);
        title.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        text.setFont(new Font(Fonts.CHINESE, Font.PLAIN, 15));
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setBackground(WordView.NOTE_BG);
        text.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
        text.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { edited(); }
            @Override public void removeUpdate(DocumentEvent e) { edited(); }
            @Override public void changedUpdate(DocumentEvent e) { edited(); }
        });
        add(title, BorderLayout.NORTH);
        JScrollPane sp = new JScrollPane(text);
        sp.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, WordView.NOTE_EDGE));
        add(sp, BorderLayout.CENTER);
        setDoc(null);
    }

    /** The study whose notes are kept; any open note is closed. */
    public void setDoc(Doc d) {
        doc = d;
        key = null;
        load("");
        text.setEditable(false);
        title.setText(d == null ? "Notes" : "Notes — right-click a paragraph number to write one");
    }

    /** Opens the note of paragraph n, for reading and writing. */
    public void open(String n) {
        if (doc == null || n == null || n.isEmpty()) return;
        key = n;
        String s = doc.notes.get(n);
        load(s == null ? "" : s);
        text.setEditable(true);
        title.setText("Your note on paragraph " + n);
        text.requestFocusInWindow();
        text.setCaretPosition(text.getDocument().getLength());
    }

    private void load(String s) {
        loading = true;
        text.setText(s);
        loading = false;
    }

    private void edited() {
        if (loading || doc == null || key == null) return;
        String s = text.getText();
        if (s.isBlank()) doc.notes.remove(key); else doc.notes.put(key, s);
        changed.run();
    }
}
