/*
 * Catalogues the bilingual books as an unmodifiable list of Book entries, each pairing a Chinese
 * and an English PDF by file name. Paths are resolved against Library.books() on every call, so
 * nothing is cached and a relocated library is picked up at once. of() and isEnglish() map a bare
 * file name back to its book and edition, ignoring case.
 */
package jce;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The books this program reads, in Mandarin with English beside them.
 *
 * A book is a Chinese PDF paired with an English PDF, both kept in the
 * Books folder. Add a book by adding a line to {@link #ALL}.
 */
public final class BookList {

    private BookList() {}

    /** One book - a title, and the two PDFs that make up its text. */
    public static final class Book {

        /** The title in English. */
        public final String title;

        /** The title in Chinese. */
        public final String chineseTitle;

        /** The Chinese PDF, as a file in the Books folder. */
        public final String chinesePdf;

        /** The English PDF, as a file in the Books folder. */
        public final String englishPdf;

        Book(String title, String chineseTitle,
             String chinesePdf, String englishPdf) {
            this.title = title;
            this.chineseTitle = chineseTitle;
            this.chinesePdf = chinesePdf;
            this.englishPdf = englishPdf;
        }

        /**
         * Each call builds a fresh File under the Books folder. hasChinese and hasEnglish below
         * test that it exists as a regular file, so a missing PDF, or a directory with that name,
         * reads as absent.
         */
        public File chinese() { return new File(Library.books(), chinesePdf); }
        public File english() { return new File(Library.books(), englishPdf); }

        public boolean hasChinese() { return chinese().isFile(); }
        public boolean hasEnglish() { return english().isFile(); }

        /** The English and Chinese titles together. */
        @Override
        public String toString() {
            return title + "  " + chineseTitle;
        }
    }

    /** The known books. */
    public static final List<Book> ALL = Collections.unmodifiableList(Arrays.asList(
            new Book("Enjoy Life Forever!", "永远享受美好的生命",
                     "lff_CHS.pdf", "lff_E.pdf")
    ));

    /** The book a PDF belongs to, or null if the name is not on the list. */
    public static Book of(String fileName) {
        for (Book b : ALL) {
            // A name matches either edition, ignoring case, so LFF_E.PDF finds the same book as
            // lff_E.pdf; if two books share a file name, the first in ALL wins.
            if (b.chinesePdf.equalsIgnoreCase(fileName)
                    || b.englishPdf.equalsIgnoreCase(fileName)) return b;
        }
        return null;
    }

    /** Whether a PDF is the English edition of its book. */
    public static boolean isEnglish(Book b, String fileName) {
        return b.englishPdf.equalsIgnoreCase(fileName);
    }

    /** All the PDF names on the list, comma-separated. */
    public static String names() {
        StringBuilder sb = new StringBuilder();
        for (Book b : ALL) {
            // The separator is skipped only before the first pair, so one book gives "lff_CHS.pdf,
            // lff_E.pdf", and each further book adds ", " and then its two names.
            sb.append(sb.length() == 0 ? "" : ", ")
              .append(b.chinesePdf).append(", ").append(b.englishPdf);
        }
        return sb.toString();
    }
}
