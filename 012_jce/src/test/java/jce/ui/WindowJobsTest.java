/*
 * Tests the main window's jobs on a real Swing display, one test per job. Each test parses the
 * fixture journal article (and the Chinese Bible when asked), builds a MainFrame and loads both
 * through testLoad. It then calls one frame action and checks the Doc, the library files or the
 * windows that appeared. All Swing work runs through onEdt. Results made in the background are
 * awaited by polling every 100 ms, at most 100 times. After each test every window is disposed, so
 * no dialog carries over into the next test.
 */
package jce.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jce.Fixture;
import jce.Library;
import jce.Store;
import jce.dict.Cedict;
import jce.model.Doc;
import jce.pdf.BibleParser;
import jce.pdf.JournalParser;

/** One test a job, for the jobs of the main window (they need a display, as under xvfb-run). */
class WindowJobsTest {

    /**
     * Set by open() and read by the lambdas of each test; null until open() runs.
     */
    private MainFrame frame;

    /**
     * Window.getWindows() also returns the dialogs a test opened, such as a LibraryDialog or
     * SentenceDialog, so they are disposed along with the frame.
     */
    @AfterEach void close() throws Exception {
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        // One-element arrays carry the result and any exception out of the Runnable, because a
        // lambda can only capture effectively final locals.
        Object[] r = new Object[1];
        Exception[] e = new Exception[1];
        SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception x) { e[0] = x; } });
        // An Exception from the Callable is rethrown on the test thread as it was thrown; any
        // other Throwable reaches invokeAndWait, which wraps it in an InvocationTargetException.
        if (e[0] != null) throw e[0];
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }

    /** The main window with the journal article open, and the Chinese Bible when asked. */
    private Doc open(boolean bible) throws Exception {
        Cedict dict = Fixture.dict();
        // The parsing runs on the test thread before the frame exists; only the frame's
        // construction and loading go to the event thread.
        Doc d = JournalParser.parseFile(Fixture.pdf("w_CHS_202401.pdf"), 1, 1, dict);
        // Null when no Bible is asked for, and testLoad then gets null.
        var b = bible ? BibleParser.parse(Fixture.pdf("nwt_CHS.pdf"), null) : null;
        frame = onEdt(MainFrame::new);
        onEdt(() -> { frame.testLoad(dict, b, d); return null; });
        return d;
    }

    /**
     * Walks depth first: a matching container comes before the matches nested inside it. The
     * result is empty when nothing matches, so get(0) on it throws. Windows owned by c are not
     * searched.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) out.add(type.cast(k));
            if (k instanceof Container) out.addAll(find((Container) k, type));
        }
        return out;
    }

    static Doc.Tok tok(Doc d, String w) {
        // Returns the first token, in block order, whose w equals the word, and null when none
        // does; the tests use null to prove a token is gone.
        for (Doc.Block b : d.blocks) for (Doc.Tok t : b.toks) if (t.w.equals(w)) return t;
        return null;
    }

    /** Job 6: the Library lists the saved studies, and a new read finds its saved copy. */
    @Test void library() throws Exception {
        Doc d = open(false);
        File f = Store.newFileFor(Library.saved(), d.title);
        Store.save(d, f);
        // The freshly parsed Doc is a separate object from d, yet it must map to the file that was
        // just saved.
        assertEquals(f, MainFrame.savedCopyOf(Library.saved(), JournalParser.parseFile(
                Fixture.pdf("w_CHS_202401.pdf"), 1, 1, Fixture.dict())));
        LibraryDialog dlg = onEdt(() -> new LibraryDialog(frame, Library.saved(), false, x -> { }, x -> true));
        JTable table = find(dlg.getContentPane(), JTable.class).get(0);
        boolean listed = false;
        // the files are read in the background
        for (int k = 0; k < 100 && !listed; k++) {
            Thread.sleep(100);
            listed = onEdt(() -> {
                for (int r = 0; r < table.getRowCount(); r++)
                    if (String.valueOf(table.getValueAt(r, 1)).equals("上帝爱我们")) return true;
                return false;
            });
        }
        assertTrue(listed);
    }

    /** Job 7: marking, joining and splitting words, kept in my-words.txt. */
    @Test void wordActions() throws Exception {
        Doc d = open(false);
        onEdt(() -> { frame.wordClicked("圣经"); return null; });
        assertTrue(d.marked.contains("圣经"));
        // Joining 学习 with the next token gives 学习圣经, which is written to my-words.txt followed by
        // a tab.
        onEdt(() -> { frame.joinNext(tok(d, "学习")); return null; });
        assertNotNull(tok(d, "学习圣经"));
        assertNull(tok(d, "学习"));
        assertTrue(Files.readString(Library.myWords().toPath()).contains("学习圣经\t"));
        // Splitting gives one token per character, so 经 appears alone, and the joined word leaves
        // my-words.txt.
        onEdt(() -> { frame.split(tok(d, "学习圣经")); return null; });
        assertNull(tok(d, "学习圣经"));
        assertNotNull(tok(d, "经"), "split into single characters");
        assertFalse(Files.readString(Library.myWords().toPath()).contains("学习圣经"));
    }

    /** Job 9: the English of a verse comes from the English Bible. */
    @Test void sentenceOfAVerse() throws Exception {
        Doc d = open(false);
        // The English Bible must be in the library before sentence() looks the verse up.
        Library.addBible(Fixture.pdf("nwt_E.pdf"));
        Doc.Block v = new Doc.Block("v");
        // Book 43, chapter 3, verse "16" must come out as "John 3:16" in the dialog.
        v.book = 43; v.chapter = 3; v.n = "16";
        v.toks.add(new Doc.Tok("上帝", "Shàngdì", true));
        onEdt(() -> { frame.sentence(v, v.toks.get(0)); return null; });
        String text = "";
        for (int k = 0; k < 100 && !text.contains("For God loved"); k++) {
            Thread.sleep(100);
            // Joins the text of every text component in every open SentenceDialog, so the check
            // does not depend on which field holds the reference.
            text = onEdt(() -> {
                StringBuilder sb = new StringBuilder();
                for (Window w : Window.getWindows())
                    if (w instanceof SentenceDialog)
                        for (JTextComponent t : find((Container) w, JTextComponent.class)) sb.append(t.getText());
                return sb.toString();
            });
        }
        assertTrue(text.contains("John 3:16") && text.contains("For God loved the world"), text);
    }

    /** Job 10: a comment on a question; without a model Translate says why it can't work. */
    @Test void questionComment() throws Exception {
        Doc d = open(false);
        // The first block whose t is "q"; get() throws if the article has none.
        Doc.Block q = d.blocks.stream().filter(b -> b.t.equals("q")).findFirst().get();
        onEdt(() -> { frame.questionComment(q); return null; });
        CommentDialog c = onEdt(() -> {
            for (Window w : Window.getWindows()) if (w instanceof CommentDialog) return (CommentDialog) w;
            return null;
        });
        assertEquals("1", c.key());
        // The comment is checked straight after setText, with no button pressed, so typing alone
        // must update d.comments.
        onEdt(() -> { find(c.getContentPane(), javax.swing.JTextArea.class).get(0).setText("He gave his Son."); return null; });
        assertEquals("He gave his Son.", d.comments.get("1").en);
        assertTrue(find(c.getContentPane(), JLabel.class).stream()
                .anyMatch(l -> String.valueOf(l.getText()).contains("model isn't installed")));
    }

    /** Jobs 11 and 12: a note on a paragraph; a clicked reference shows its verses. */
    @Test void notesAndScripture() throws Exception {
        Doc d = open(true);
        // The note is stored under this block's n, "1".
        Doc.Block p1 = d.blocks.stream().filter(b -> b.t.equals("p") && b.n.equals("1")).findFirst().get();
        onEdt(() -> { frame.paragraphNote(p1); return null; });
        NotesLayer notes = find(frame.getContentPane(), NotesLayer.class).get(0);
        onEdt(() -> { find(notes, javax.swing.JTextArea.class).get(0).setText("Remember this."); return null; });
        assertEquals("Remember this.", d.notes.get("1"));

        // Needs open(true), since the reference is resolved against the Chinese Bible.
        onEdt(() -> { frame.refClicked(0); return null; });
        ScripturePane pane = frame.scripturePane();
        assertTrue(find(pane, JLabel.class).get(0).getText().startsWith("约翰福音 3:16"));
        assertTrue(onEdt(() -> pane.view().pageBreaks().size()) >= 2, "the verse is laid out");
    }

    /** Job 14: the article prints with its notes, on pages cut between lines. */
    @Test void printing() throws Exception {
        Doc d = open(false);
        PageFormat pf = new PageFormat();
        // Page count without notes, as the baseline.
        int plain = new ArticlePrinter(d).pageCount(pf);
        StringBuilder note = new StringBuilder();
        // An 80-line note, long enough to need at least one more page.
        for (int i = 0; i < 80; i++) note.append("A line of my note.\n");
        d.notes.put("1", note.toString());
        ArticlePrinter ap = new ArticlePrinter(d);
        int withNote = ap.pageCount(pf);
        assertTrue(withNote > plain, plain + " pages without the note, " + withNote + " with it");
        // Drawing into an in-memory image lets print() run without a printer.
        BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Pages count from zero: with 5 pages, index 4 exists and index 5 gives NO_SUCH_PAGE.
        assertEquals(Printable.PAGE_EXISTS, ap.print(img.createGraphics(), pf, withNote - 1));
        assertEquals(Printable.NO_SUCH_PAGE, ap.print(img.createGraphics(), pf, withNote));
    }
}
