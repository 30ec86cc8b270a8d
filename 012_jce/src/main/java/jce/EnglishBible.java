/*
 * The English Bible that the sentence box quotes verses from: the first English edition (a PDF
 * whose name has "nwt" and no "CHS") in the Bibles folder. Its verse index is built once with
 * BibleParser, cached beside it as <name>.index.gz like the Chinese one, and kept in memory for
 * the session; a cache whose size no longer matches the PDF is built again.
 */
package jce;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import jce.model.BibleIndex;
import jce.pdf.BibleParser;

/** The English Bible, read on first use. */
public final class EnglishBible {

    private EnglishBible() {}

    private static BibleIndex index;
    private static File indexed;

    /** The English Bible PDF in the Bibles folder, or null when there is none. */
    public static File pdf() {
        File[] fs = Library.bibles().listFiles((d, n) -> {
            String l = n.toLowerCase();
            return l.endsWith(".pdf") && l.contains("nwt") && !l.contains("chs");
        });
        if (fs == null || fs.length == 0) return null;
        Arrays.sort(fs);
        for (File f : fs) if (f.getName().toUpperCase().contains("_E")) return f;
        return fs[0];
    }

    /** Whether get returns without reading the PDF. */
    public static synchronized boolean ready() {
        File pdf = pdf();
        return pdf != null && index != null && pdf.equals(indexed);
    }

    /** The verses of the English Bible, or null when there is none. */
    public static synchronized BibleIndex get() throws IOException {
        File pdf = pdf();
        if (pdf == null) return null;
        if (index != null && pdf.equals(indexed)) return index;
        File cache = new File(pdf.getParentFile(), pdf.getName().replaceAll("\\.pdf$", "") + ".index.gz");
        BibleIndex b = null;
        if (cache.isFile()) {
            try {
                b = BibleIndex.load(cache);
                if (b.sourceSize != pdf.length()) b = null;
            } catch (IOException e) {
                b = null;
            }
        }
        if (b == null) {
            b = BibleParser.parse(pdf, null);
            b.save(cache);
        }
        index = b;
        indexed = pdf;
        return b;
    }
}
