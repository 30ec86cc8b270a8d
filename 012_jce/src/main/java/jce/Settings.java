/*
 * Reads and writes user preferences in one java.util.prefs node, each with a default that is
 * returned when its key is absent. Most setters write their keys and flush at once, and flush
 * swallows any failure, so a failed write never reaches the caller. File settings are stored as
 * absolute path strings. They come back as Files, except the last-doc paths, which come back as
 * raw strings.
 */
package jce;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

/**
 * The user's settings, kept with java.util.prefs.
 */
public final class Settings {

    private static final Preferences P =
            Preferences.userRoot().node("jce/ChineseJournalReader");

    /**
     * These defaults are returned by colorZh, colorPy and colorEn until setColors stores other
     * values.
     */
    public static final int DEFAULT_ZH = 0x1B2422;
    public static final int DEFAULT_PY = 0x6A7672;
    public static final int DEFAULT_EN = 0x1D6B57;

    private Settings() {}

    /** The old data folder, or null if none was set. */
    static File oldDataDir() {
        // Library.prepare reads this to find data to copy in. After forgetOldFolders runs, it
        // returns null.
        String s = P.get("dataDir", null);
        return s == null ? null : new File(s);
    }

    static void forgetOldFolders() {
        // dataDir is removed along with bibleDir and englishDir.
        P.remove("dataDir");
        P.remove("bibleDir");
        P.remove("englishDir");
        flush();
    }

    public static File biblePdf() {
        String s = P.get("biblePdf", null);
        return s == null ? null : new File(s);
    }

    public static void setBiblePdf(File f) {
        // Passing null removes the key, so biblePdf returns null again. setLastDoc and
        // setLastBookDoc follow the same rule.
        if (f == null) P.remove("biblePdf");
        else P.put("biblePdf", f.getAbsolutePath());
        flush();
    }

    /**
     * Falls back to 20 when no size has been stored.
     */
    public static int fontSize() { return P.getInt("fontSize", 20); }

    public static void setFontSize(int s) {
        P.putInt("fontSize", s);
        flush();
    }

    public static int colorZh() { return P.getInt("colorZh", DEFAULT_ZH); }
    public static int colorPy() { return P.getInt("colorPy", DEFAULT_PY); }
    public static int colorEn() { return P.getInt("colorEn", DEFAULT_EN); }

    /** Stores the three reading colors together. */
    public static void setColors(int zh, int py, int en) {
        P.putInt("colorZh", zh);
        P.putInt("colorPy", py);
        P.putInt("colorEn", en);
        flush();
    }

    /** The main divider position, as a fraction. */
    public static double splitMain() { return P.getDouble("splitMain", 0.70); }

    public static double splitRight() { return P.getDouble("splitRight", 0.60); }

    /**
     * Both fractions are written without an explicit flush, so they reach the backing store
     * whenever the Preferences implementation next syncs.
     */
    public static void setSplits(double main, double right) {
        P.putDouble("splitMain", main);
        P.putDouble("splitRight", right);
    }

    /** When updates were last checked for. */
    public static long lastUpdateCheck() { return P.getLong("lastUpdateCheck", 0L); }

    public static void setLastUpdateCheck(long time) {
        P.putLong("lastUpdateCheck", time);
        flush();
    }

    /** The version the user chose to skip, or empty. */
    public static String skippedVersion() { return P.get("skippedVersion", ""); }

    public static void setSkippedVersion(String v) {
        P.put("skippedVersion", v);
        flush();
    }

    /** A look-and-feel class name, or DEFAULT for the system look and feel. */
    public static String lookAndFeel() { return P.get("lookAndFeel", "DEFAULT"); }

    public static void setLookAndFeel(String s) {
        P.put("lookAndFeel", s);
        flush();
    }

    /** The look-and-feel class to install, with DEFAULT resolved to the system one. */
    public static String lookAndFeelClass() {
        String s = lookAndFeel();
        // DEFAULT is also the stored default, so a user who never chose a look and feel gets the
        // platform's system one.
        return s.equals("DEFAULT") ? UIManager.getSystemLookAndFeelClassName() : s;
    }

    /** The last doc opened. */
    public static String lastDoc() { return P.get("lastDoc", null); }

    public static void setLastDoc(File f) {
        if (f == null) P.remove("lastDoc");
        else P.put("lastDoc", f.getAbsolutePath());
        flush();
    }

    /** The last book doc opened, kept apart from the last article doc. */
    public static String lastBookDoc() { return P.get("lastBookDoc", null); }

    public static void setLastBookDoc(File f) {
        if (f == null) P.remove("lastBookDoc");
        else P.put("lastBookDoc", f.getAbsolutePath());
        flush();
    }

    /** The book being read, by its Chinese PDF - null before any book has been opened. */
    public static String book() { return P.get("book", null); }

    /**
     * The stored value is the book's Chinese PDF name, which BookList.of can map back to its Book.
     */
    public static void setBook(String chinesePdf) {
        P.put("book", chinesePdf);
        flush();
    }

    /** Whether the Books tab was the one showing. */
    public static boolean booksTab() { return P.getBoolean("booksTab", false); }

    public static void setBooksTab(boolean b) {
        P.putBoolean("booksTab", b);
        flush();
    }

    private static void flush() {
        // Any exception from flushing is dropped, so no setter throws when the store can't be
        // written.
        try { P.flush(); } catch (Exception e) { /* ignored */ }
    }
}
