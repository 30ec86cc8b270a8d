/*
 * Locates every library folder under one home directory and sets the library up at start-up.
 * home() prefers the LOCALAPPDATA variable and otherwise uses AppData\Local under user.home, and
 * every other folder is derived from it on each call. prepare creates the folders, copies in data
 * from the folder named by Settings.oldDataDir and repoints stored settings. The add methods copy
 * a chosen PDF into its folder.
 */
package jce;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The folders where the reader's library is kept, under the local application data folder.
 */
public final class Library {

    private Library() {}

    /** Where a reader's library lives. */
    public static File home() {
        String local = System.getenv("LOCALAPPDATA");
        File base = (local != null && !local.isBlank())
                ? new File(local) : new File(System.getProperty("user.home"), "AppData\\Local");
        return new File(base, "Chinese Journal Reader");
    }

    /** Journal PDFs. */
    public static File articles() { return new File(home(), "Articles"); }

    /** Docs made from the articles. */
    public static File saved() { return new File(articles(), "jcr"); }

    /** Bibles. */
    public static File bibles() { return new File(home(), "Bibles"); }

    /** The book PDFs. */
    public static File books() { return new File(home(), "Books"); }

    /** Docs made from the books. */
    public static File bookStudies() { return new File(books(), "jcr"); }

    /** The reader's own word list. */
    public static File myWords() { return new File(home(), "my-words.txt"); }

    /** Create the folders and bring in whatever lived in the old data folder. */
    public static void prepare() throws IOException {
        // A folder that neither exists nor can be created stops prepare with an IOException before
        // anything is copied.
        for (File d : new File[]{home(), articles(), saved(), bibles(), books(), bookStudies()})
            if (!d.isDirectory() && !d.mkdirs()) throw new IOException("Couldn't create " + d);

        File old = Settings.oldDataDir();
        if (old != null && old.isDirectory()) {
            File[] jceFiles = old.listFiles((d, n) -> n.toLowerCase().endsWith(".jce"));
            // copyIn skips missing sources and never overwrites, so repeating this after a partial
            // run leaves files that were already copied untouched.
            if (jceFiles != null) for (File f : jceFiles) copyIn(f, new File(saved(), f.getName()));
            copyIn(new File(old, "my-words.txt"), myWords());
            // Unlike the .jce filter above, this filter matches the .index.gz ending
            // case-sensitively.
            File[] indexFiles = new File(old, "bible").listFiles((d, n) -> n.endsWith(".index.gz"));
            if (indexFiles != null)
                for (File f : indexFiles) copyIn(f, new File(bibles(), f.getName()));
        }

        // Move .jce files lying beside the journals into the docs folder.
        File[] loose = articles().listFiles((d, n) -> n.toLowerCase().endsWith(".jce"));
        if (loose != null)
            for (File f : loose) {
                File to = new File(saved(), f.getName());
                // A loose file whose name already exists in the docs folder stays where it is.
                if (!to.exists()) Files.move(f.toPath(), to.toPath());
            }

        // Point the settings that still name old locations at the library.
        String last = Settings.lastDoc();
        // The stored path changes only when it no longer exists and a file with the same name is
        // in the docs folder.
        if (last != null && !new File(last).isFile()
                && new File(saved(), new File(last).getName()).isFile())
            Settings.setLastDoc(new File(saved(), new File(last).getName()));

        File bible = Settings.biblePdf();
        // A Bible PDF outside the Bibles folder is copied in, unless a same-named file is already
        // there. Either way, the setting then points at the copy.
        if (bible != null && bible.isFile() && !bible.getParentFile().equals(bibles())) {
            File inside = new File(bibles(), bible.getName());
            copyIn(bible, inside);
            Settings.setBiblePdf(inside);
        }

        // This runs last. If any step above throws, the old keys survive and the whole migration
        // is tried again on the next launch.
        Settings.forgetOldFolders();
    }

    /** Copy a Bible PDF into the library, and return where it now is. */
    public static File addBible(File pdf) throws IOException {
        return addTo(bibles(), pdf);
    }

    /** Copy a journal PDF into the library. */
    public static File addJournal(File pdf) throws IOException {
        return addTo(articles(), pdf);
    }

    /** Copy a book PDF into the library. */
    public static File addBook(File pdf) throws IOException {
        return addTo(books(), pdf);
    }

    private static File addTo(File dir, File pdf) throws IOException {
        // A PDF already directly in the target folder is returned as it is. Otherwise, any
        // same-named file in the folder is replaced by the copy.
        if (pdf.getParentFile().equals(dir)) return pdf;
        File inside = new File(dir, pdf.getName());
        Files.copy(pdf.toPath(), inside.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return inside;
    }

    private static void copyIn(File from, File to) throws IOException {
        if (!from.isFile() || to.exists()) return;
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
    }
}
