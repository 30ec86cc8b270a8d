/*
 * A plain data holder for one converted book. The extractor and the reader read and write its
 * public fields directly, with no accessors or checks. Content is a list of blocks, and each block
 * is a list of tokens. Glossing draws on two maps, resolved through glossOf: the reader's edits
 * are consulted before the stored gloss. The transient fields, embedded images and each block's
 * page and coordinate data, are left out by any serializer that honours the modifier, so after
 * loading they are empty or zero.
 */
package jce.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * One converted book as it is stored: the readable content, its references
 * and page span, the pinyin and gloss, and the reader's own data.
 */
public class Doc {

    public int formatVersion = 1;

    /**
     * The layout version this document was produced with (see
     * {@link #LAYOUT}); 0 when it was never set.
     */
    public int layout;

    /**
     * The extractor's current layout version. Bump when a change to the
     * extractor would alter the produced document for the very same source.
     */
    public static final int LAYOUT = 3;

    /** Display title. */
    public String title = "";
    /** The source file name, for display only. */
    public String sourceFile = "";
    /** The display edition; {@code "plain"} unless set otherwise. */
    public String edition = "plain";
    /** What sort of book this is. */
    public String kind;
    /** Page span. */
    public int pageFrom;
    /**
     * The last page of the span that starts at pageFrom; both are 0 until set.
     */
    public int pageTo;
    public List<Block> blocks = new ArrayList<>();
    /**
     * Reference entries; a word token that starts one carries a reference id in its r field
     * instead of -1.
     */
    public List<Ref> refs = new ArrayList<>();
    /** Gloss per distinct Mandarin word. */
    public Map<String, String> gloss = new HashMap<>();
    /** The reader's own corrections — they win over {@link #gloss}. */
    public Map<String, String> glossEdits = new HashMap<>();
    /** The words whose gloss the reader has chosen to see. */
    public LinkedHashSet<String> marked = new LinkedHashSet<>();
    /** English translations of the blocks, by key. */
    public Map<String, String> english = new HashMap<>();
    /** Which source the English came from. */
    public String englishSource = "";
    /** The reader's show-all choice, saved with the book. */
    public boolean showAll = false;
    /** Whether pinyin is shown above the text. */
    public boolean showPinyin = true;
    /**
     * The reader's hand-written notes on this book, keyed by the block (and
     * word) they're attached to.
     */
    public Map<String, String> notes = new LinkedHashMap<>();
    /** The reader's comments on the commentary notes, keyed by the note. */
    public Map<String, Comment> comments = new LinkedHashMap<>();
    /**
     * The version of the verse links this document's {@link Ref}s came from;
     * 0 when it was not recorded.
     */
    public int linksVersion;
    /** Embedded images keyed by the relative path used in hrefs; never saved. */
    public transient Map<String, byte[]> images = new LinkedHashMap<>();

    /**
     * The gloss that applies to a word: the reader's correction if there is
     * one, else the stored gloss, else empty.
     */
    public String glossOf(String w) {
        // Only a null lookup falls through, so an edit mapped to "" still wins. For example,
        // glossEdits {"书": ""} with gloss {"书": "book"} yields "".
        String e = glossEdits.get(w);
        if (e != null) return e;
        String g = gloss.get(w);
        // A word in neither map gives "", never null.
        return g == null ? "" : g;
    }

    /** One of the reader's comments on a commentary note. */
    public static class Comment {
        /** The comment's text. */
        public String en = "";
        /** The comment's tokens. */
        public List<Tok> toks = new ArrayList<>();
        /** The words given a gloss, with their gloss. */
        public Map<String, String> gloss = new HashMap<>();
        /** Which of those words the reader marked to be shown. */
        public LinkedHashSet<String> shown = new LinkedHashSet<>();
        /** True when every word's gloss is shown. */
        public boolean showAll;
        /** Where the comment is drawn; null when it has not been placed. */
        public Integer x;
        /**
         * Both coordinates are boxed so that null can stand for "not placed"; they are read
         * together with x.
         */
        public Integer y;
    }

    /** One block of content. */
    public static class Block {
        /** Block type, e.g. h1, p, box. */
        public String t;
        /** Section number, e.g. the passage number. */
        public String n = "";
        /** Relative image path, if any. */
        public String img;
        /** A translation of this block, if any. */
        public String en;
        /** A sidebar box. */
        public boolean box;
        /** The book's box number, where it has one, else null. */
        public Integer boxNo;
        /** The hyperlink target stamped on the runs this block came from. */
        public String url;
        /** The run is small and sits on the page margin. */
        public boolean thumb;
        /** Formatted content (may be empty for image-only blocks). */
        public List<Tok> toks = new ArrayList<>();

        // --- extraction provenance (not saved — regenerated each run) -----
        public transient int page;
        /**
         * Transient, so these are 0 after a saved document is loaded; only code running during
         * extraction can rely on them.
         */
        public transient float y0, y1, x0, x1, size;
        public transient int book, chapter;

        public Block() { }
        /**
         * Leaves every other field at its default: empty n, no tokens, no box number.
         */
        public Block(String t) { this.t = t; }

        /**
         * Concatenates each token's w, words and punctuation alike, and drops the pinyin. A block
         * with no tokens, such as an image-only one, gives "".
         */
        public String text() {
            StringBuilder sb = new StringBuilder();
            for (Tok k : toks) sb.append(k.w);
            return sb.toString();
        }
    }

    /** A token of formatted text: a word (with pinyin) or plain punctuation. */
    public static class Tok {
        public String w;          // hanzi or plain character(s)
        public String p = "";     // pinyin (words only)
        /**
         * True for a word carrying pinyin in p; false for punctuation or plain characters, whose p
         * stays "".
         */
        public boolean word;
        /** The link target this token came from, if any. */
        public String url;
        /** Reference id when this word starts one (-1 otherwise). */
        public int r = -1;

        public Tok() { }
        /**
         * Sets only text, pinyin and the word flag; url stays null and r stays -1.
         */
        public Tok(String w, String p, boolean word) {
            this.w = w; this.p = p; this.word = word;
        }
    }

    /** A reference entry. */
    public static class Ref {
        public int book;
        public int chapter;          // chapter/section id
        /**
         * Starts empty; the shown code puts no order or uniqueness on it. label may remain null.
         */
        public List<Integer> verses = new ArrayList<>();
        public String label;
    }
}
