/*
 * One character that GlyphExtractor found on a page: where it stands (x at its left edge, y at its
 * baseline, both from the page's top-left corner), how wide and how large it is, the font it is set
 * in (without the subset prefix) and its place in document order. The role tests read the font's
 * name the way the parsers do: weight words such as Bold and Medium, a serif face, a kai face, the
 * footnote-mark font and the font of the Bible's numbers.
 */
package jce.pdf;

import jce.dict.Cedict;

/** A positioned character with its font. */
public final class Glyph {

    /** The 1-based physical page. */
    public final int page;
    /** The character (one code point, or a short string a glyph maps to). */
    public final String ch;
    public final float x, y, w, size;
    /** The font name without its subset prefix. */
    public final String font;
    /** The running number in document order. */
    public final int seq;

    Glyph(int page, String ch, float x, float y, float w, float size, String font, int seq) {
        this.page = page; this.ch = ch; this.x = x; this.y = y; this.w = w; this.size = size;
        this.font = font == null ? "" : font; this.seq = seq;
    }

    /** The first char. */
    public char c() { return ch.isEmpty() ? ' ' : ch.charAt(0); }

    /** The right edge. */
    public float right() { return x + w; }

    /** The horizontal centre. */
    public float cx() { return x + w / 2; }

    public boolean isHan() { return !ch.isEmpty() && Cedict.isHan(ch.charAt(0)); }

    /** A letter of the Latin script, tone-marked pinyin vowels included. */
    public boolean isLatin() {
        return !ch.isEmpty() && Character.isLetter(ch.codePointAt(0))
                && Character.UnicodeScript.of(ch.codePointAt(0)) == Character.UnicodeScript.LATIN;
    }

    private boolean has(String s) { return font.toLowerCase().contains(s.toLowerCase()); }

    /** A bold, heavy or black face (a demibold one counts as medium). */
    public boolean bold() {
        return (has("Bold") && !has("DemiBold") && !has("SemiBold")) || has("Heavy") || has("Black");
    }

    /** A medium, demibold or semibold face. */
    public boolean medium() { return has("Medium") || has("DemiBold") || has("SemiBold"); }

    /** A serif (Song/Ming) face. */
    public boolean serif() {
        return (has("Serif") && !has("Sans")) || has("Song") || has("Ming") || has("Times");
    }

    /** A kai (brush) face. */
    public boolean kai() { return has("Kai"); }

    /** The font the Bible's chapter and verse numbers are set in. */
    public boolean bibleNum() { return has("BibleNum"); }

    /** The font of the footnote marks. */
    public boolean footnoteMark() { return GlyphExtractor.isFootnoteFont(font); }

    /** A short name of the face: bold, medium, serif, kai or sans. */
    public String style() {
        return bold() ? "bold" : medium() ? "medium" : kai() ? "kai" : serif() ? "serif" : "sans";
    }

    @Override public String toString() { return ch + "@" + page + ":" + x + "," + y + " " + size + " " + font; }
}
