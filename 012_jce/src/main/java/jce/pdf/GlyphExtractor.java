/*
 * Extracts text glyphs from a page range by letting PDFTextStripper walk the content streams in
 * document order and turning each TextPosition into a Glyph with page, position, width, size, font
 * and a running sequence number. The marked content operators are registered so that BMC/BDC push
 * and EMC pops Span entries. Glyphs shown inside a span with /ActualText are held in the innermost span and
 * only emitted when it closes, either replaced by the span's /ActualText or passed outward. One
 * instance serves one extract call: out, seq and page carry across its pages, while the span stack
 * is reset at each page start.
 */
package jce.pdf;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/** Extracts the glyphs with their positions in document order.
 *
 * Inside marked content sequences with /ActualText the ActualText content substitutes
 * the shown glyphs: its characters become individual glyphs, and the footnote marks
 * become "*". */
public final class GlyphExtractor extends PDFTextStripper {
	/** Held strongly, so the configured levels are not lost when a logger is collected. */
	private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");
	private static final Logger FONTBOX_LOG = Logger.getLogger("org.apache.fontbox");
	static { // silence the PDFBox warnings
		// The levels are set on the global java.util.logging loggers, so they apply to every use
		// of these packages in the JVM, not just to this class.
		PDFBOX_LOG.setLevel(Level.SEVERE);
		FONTBOX_LOG.setLevel(Level.SEVERE);
	}

	/** Open marked content sequence (BDC...EMC) on the marked content stack. */
	private static final class Span {
		/**
		 * Null for a BMC or a BDC without /ActualText; a non-null value makes the span replace its
		 * glyphs when it ends.
		 */
		String actual; // /ActualText
		final List<TextPosition> pos = new ArrayList<>(); // glyphs shown inside
	}

	/**
	 * Result list, filled only by add() in emission order and returned directly by extract().
	 */
	private final List<Glyph> out = new ArrayList<>();
	/**
	 * page is the physical page set in startPage; seq numbers every Glyph created, including those
	 * add() then drops as duplicates, so the numbers can have gaps.
	 */
	private int page, seq;
	/** Stack of the open marked content sequences. */
	private final Deque<Span> spans = new ArrayDeque<>();
	/**
	 * Optional callback; null means no page reporting.
	 */
	private IntConsumer pageStarted;

	private GlyphExtractor() throws IOException {
		// Without sorting, glyphs reach processTextPosition in content stream order, which the
		// span buffering relies on to pair each glyph with its enclosing BDC/EMC.
		setSortByPosition(false); // document order

		/* Route BMC/BDC/EMC to beginMarkedContentSequence() and endMarkedContentSequence(). */
		addOperator(new org.apache.pdfbox.contentstream.operator.markedcontent.BeginMarkedContentSequence());
		addOperator(new org.apache.pdfbox.contentstream.operator.markedcontent.BeginMarkedContentSequenceWithProperties());
		addOperator(new org.apache.pdfbox.contentstream.operator.markedcontent.EndMarkedContentSequence());
	}

	/** The glyphs of the page range, in document order (1-based pages).
	 * Footnote marks appear as a glyph "*". */
	public static List<Glyph> extract(PDDocument doc, int from, int to) throws IOException {
		return extract(doc, from, to, null);
	}

	/** As above, and reports every physical page before processing it. */
	public static List<Glyph> extract(PDDocument doc, int from, int to, IntConsumer pageStarted)
			throws IOException {
		// A fresh instance per call, since out and seq are never reset.
		final GlyphExtractor g = new GlyphExtractor();
		g.pageStarted = pageStarted;
		g.setStartPage(from);
		g.setEndPage(to);
		// getText drives the whole pass; its returned string is discarded and the glyphs are
		// collected into out as a side effect.
		g.getText(doc);
		return g.out;
	}

	@Override protected void startPage(PDPage p) throws IOException {
		page = getCurrentPageNo(); // the physical index, NOT the logical label
		if (pageStarted != null)
			pageStarted.accept(page);
		// Spans left open at the end of the previous page are dropped here, together with their
		// buffered glyphs, so they cannot leak onto this page.
		spans.clear();
		super.startPage(p);
	}

	/**
	 * Called for BMC (props null) and BDC alike; every call pushes a span, even without
	 * ActualText, so each EMC pops exactly the span its BMC/BDC opened.
	 */
	@Override public void beginMarkedContentSequence(COSName tag, COSDictionary props) {
		final Span s = new Span();
		if (props != null) {
			final String actual = props.getString(COSName.getPDFName("ActualText"));
			if (actual != null)
				s.actual = actual;
		}
		spans.push(s);
	}

	@Override public void endMarkedContentSequence() {
		if (spans.isEmpty())
			return; // EMC without a matching BDC

		final Span s = spans.pop();
		if (s.actual == null) {
			/* No own text: the glyphs go to the enclosing span, or are emitted directly. */
			if (!spans.isEmpty())
				spans.peek().pos.addAll(s.pos);
			else
				for (final TextPosition t: s.pos) // plain glyphs without an outer span
					emit(t, t.getUnicode());
			return;
		}

		// When an outer span also has ActualText, this span's glyphs pass to the enclosing span: the
		// outer text is later emitted over them instead.
		if (actualOwner() != null) { // nested in a span with its own text: that one replaces this
			spans.peek().pos.addAll(s.pos);
			return;
		}
		emitActual(s.actual, s.pos);
	}

	/** The nearest open span with its own text, or null. */
	private Span actualOwner() {
		// ArrayDeque iterates from the head, where push() adds, so the innermost span is checked
		// first.
		for (final Span s: spans) // top->bottom
			if (s.actual != null)
				return s;
		return null;
	}

	@Override protected void processTextPosition(TextPosition t) {
		// Only the innermost span buffers the glyph; it moves outward when that span ends without
		// ActualText.
		if (actualOwner() != null) // inside a span with its own text:
			spans.peek().pos.add(t); // emitted when the span ends
		else
			emit(t, t.getUnicode());
	}

	/** The font name without a subset prefix (e.g. "ABCDEF+"). */
	private static String fontName(TextPosition t) {
		// A missing font or name yields an empty string, so the later contains() test never sees
		// null.
		String font = t.getFont()!=null && t.getFont().getName()!=null? t.getFont().getName(): "";
		final int plus = font.indexOf('+');
		// Only a '+' within the first eight characters counts as a prefix: "ABCDEF+Times" becomes
		// "Times", while a later '+' is kept.
		if (plus>=0 && plus<8) font = font.substring(plus+1);
		return font;
	}

	/** Is it the font of the footnote marks? */
	static boolean isFootnoteFont(String font) {
		// A case-sensitive substring test on the prefix-free name.
		return font.contains("WtOiFo");
	}

	/** Is the TextPosition a footnote mark? */
	private static boolean isFootnoteMark(TextPosition t)  {
		return isFootnoteFont(fontName(t));
	}

	/** @param all the glyphs the /ActualText content substitutes for */
	private void emitActual(String actual, List<TextPosition> all) {
		/* The footnote marks are not part of the ActualText: they are separated and
		 * emitted as "*" after the text. */
		final List<TextPosition> pos = new ArrayList<>(), marks = new ArrayList<>();
		// Marks are split off before emitActualText compares counts, so they do not upset its
		// one-to-one mapping.
		for (final TextPosition t: all)
			(isFootnoteMark(t)? marks: pos).add(t);

		// Text first, then marks, so each "*" gets a later seq than the substituted text.
		emitActualText(actual, pos);
		for (final TextPosition t: marks)
			emitOne(t, "*", 0, 1);
	}

	/** Emits the visible characters of the ActualText over the positions of the glyphs. */
	private void emitActualText(String actual, List<TextPosition> pos) {
		final StringBuilder b = new StringBuilder();
		for (int i=0; i<actual.length(); i++) {
			final char c = actual.charAt(i);
			// Drops invisible and blank characters, so the count can be matched against the number
			// of drawn glyphs.
			if (!(c=='\u200B' || c=='\u200C' || c=='\uFEFF' || c=='\u00AD' || // invisibles
					Character.isWhitespace(c) || c=='\u00A0' || c=='\u3000')) // spaces
				b.append(c);
		}

		// A span whose text is all blanks, or that showed no glyph, produces nothing.
		if (b.length() == 0 || pos.isEmpty())
			return;
		else if (pos.size() == b.length()) {
			/* One character per glyph, in the same order. */
			for (int i=0; i<pos.size(); i++)
				emitOne(pos.get(i), String.valueOf(b.charAt(i)), 0, 1);
		} else {
			// The counts differ here, e.g. a single ligature glyph with ActualText "fi" gives 2
			// characters over 1 glyph.
			final TextPosition t0 = pos.get(0), t1 = pos.get(pos.size()-1);
			final float x0 = t0.getXDirAdj(), x1 = t1.getXDirAdj()+t1.getWidthDirAdj();
			// The tolerance is 30% of the first glyph's size in points: at 10 pt, baselines less
			// than 3 units apart count as one line.
			final boolean sameLine = abs(t0.getYDirAdj()-t1.getYDirAdj())<0.3f*t0.getFontSizeInPt();
			// Across lines, or with a non-positive extent, characters go onto glyphs in order;
			// extra characters stack on the last glyph and extra glyphs stay unused.
			if (!sameLine || x1<=x0) {
				for (int i=0; i<b.length(); i++) // each character on a glyph, the rest on the last one
					emitOne(pos.get(min(i, pos.size()-1)), String.valueOf(b.charAt(i)), 0, 1);
			} else { // spread evenly over the span of the line
				// E.g. x0=100, x1=130 and 3 characters give w=10 and positions 100, 110, 120, all
				// with the first glyph's baseline, size and font.
				final float w = (x1-x0)/b.length();
				for (int i=0; i<b.length(); i++)
					add(String.valueOf(b.charAt(i)), x0+i*w, t0.getYDirAdj(),
							w, size(t0), fontName(t0));
			}
		}
	}

	private void emit(TextPosition t, String u) {
		// Checked before u, so a mark with no Unicode mapping still yields "*".
		if (isFootnoteMark(t)) { // a footnote mark becomes "*"
			emitOne(t, "*", 0, 1);
			return;
		}
		if (u==null || u.isEmpty()) return;

		// n counts the kept characters so a multi-character mapping splits the glyph width: "ffi"
		// on a 15-unit glyph gives three 5-unit shares.
		int n = 0;
		for (int i=0; i<u.length(); i++) if (!skip(u.charAt(i))) ++n;
		int k = 0;
		for (int i=0; i<u.length(); i++) {
			if (!skip(u.charAt(i)))
				emitOne(t, String.valueOf(u.charAt(i)), k++, n);
		}
	}

	/**
	 * The same character set as the filter in emitActualText; these never become glyphs.
	 */
	private static boolean skip(char c) {
		return c=='\u200B' || c=='\u200C' || c=='\uFEFF' || c=='\u00AD' || // invisibles
			Character.isWhitespace(c) || c=='\u00A0' || c=='\u3000'; // spaces
	}

	/** Emits one character in the k-th of n equal shares of the glyph width. */
	private void emitOne(TextPosition t, String ch, int k, int n) {
		// max(1, n) guards against division by zero; with n=1 the character takes the full width
		// at the glyph's x.
		final float w = t.getWidthDirAdj()/max(1, n);
		add(ch, t.getXDirAdj()+k*w, t.getYDirAdj(), w, size(t), fontName(t));
	}

	private static float size(TextPosition t) {
		/* The font size scaled by the text matrix, with fallbacks for degenerate values. */
		float size = t.getFontSize()*t.getTextMatrix().getScalingFactorY();
		// Falls back to the point size, then to the glyph height divided by 0.7, whenever the
		// previous value is 0.5 or less.
		if (size <= 0.5f)
			size = t.getFontSizeInPt();
		if (size <= 0.5f)
			size = t.getHeightDir()/0.7f;
		return size;
	}

	private void add(String ch, float x, float y, float w, float size, String font) {
		// seq advances even when this glyph is dropped below.
		final Glyph g = new Glyph(page, ch, x, y, w, size, font, seq++);
		/* Drops a duplicate: the same character at nearly the same position among
		 * the last few glyphs. */
		for (int k=out.size()-1; k>=0 && k>=out.size()-4; k--) {
			// Only the last four output glyphs are examined; at size 10, the same character on the
			// same page within 1.5 units in both x and y counts as a duplicate.
			final Glyph o = out.get(k);
			if (o.page==g.page && o.ch.equals(g.ch)
					&& abs(o.x-g.x)<g.size*0.15f && abs(o.y-g.y)<g.size*0.15f)
				return;
		}
		out.add(g);
	}
}
