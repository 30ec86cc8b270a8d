/*
 * Turns a lesson book's PDF glyphs into structured Doc objects, and pairs the Chinese book's
 * blocks with an English edition's. A BookParser extracts every glyph of its page range once, with
 * each page's crop size and jw.org link rectangles. sections() finds where lessons start. parse()
 * then takes one section through page() (chars → lines → role-tagged blocks), block() and
 * addText() (tokens with pinyin and per-char links). Pictures, caption moves, boxes and
 * video-title moves follow, each editing the same doc.blocks list in turn. addLinks and reread
 * refresh a saved doc from a new read, and englishFor aligns Chinese and English blocks by least
 * total cost over placed().
 */
package jce.pdf;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jce.dict.BibleBooks;
import jce.dict.Cedict;
import jce.model.Doc;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

/** Glyphs → structured {@code Doc}: sections → paragraphs → tokens. */
public final class BookParser {

  /**
   * One lesson. {@code title} is the name printed on the page;
   * {@code number} the lesson digits ("54" for lesson 54, "" for a review/appendix).
   */
  public static final class Section {
    /**
     * The 1-based page the section starts on; lastPage is its inclusive last page and stays 0
     * until sections() fills it in, which parse() relies on.
     */
    public final int page;
    public int lastPage;
    public final String number;
    public final String title;

    Section(int page, String number, String title) {
      this.page = page;
      this.number = number;
      this.title = title;
    }

    /** The name as printed: 第54课 and the title, or the title alone (复习 / 附录). */
    public String fullTitle() {
      // sections() only ever builds number as two digits or empty, so parseInt cannot fail here;
      // it also drops a leading zero, e.g. "05" prints as 第5课.
      return number.isEmpty() ? title : "第" + Integer.parseInt(number) + "课 " + title;
    }

    @Override
    public String toString() {
      return fullTitle();
    }
  }

  private final PDDocument pdf;
  private final Cedict dict;
  private final List<Glyph> all;
  /**
   * Keyed by 1-based page number, the same numbering Glyph.page uses; holds crop-box width and
   * height.
   */
  private final Map<Integer, float[]> pageSize = new HashMap<>();
  /**
   * Selects the English rules in role(), joins() and page(), and turns off link reading.
   */
  private final boolean english;

  public BookParser(PDDocument pdf, Cedict dict) throws IOException {
    this(pdf, dict, null);
  }

  /**
   * Covers every page with the Chinese rules.
   */
  public BookParser(PDDocument pdf, Cedict dict, IntConsumer percent) throws IOException {
    this(pdf, dict, 1, pdf.getNumberOfPages(), false, percent);
  }

  /** Over the pages {@code from}..{@code to} only; link annotations are read for Chinese only. */
  private BookParser(PDDocument pdf, Cedict dict, int from, int to, boolean english) throws IOException {
    this(pdf, dict, from, to, english, null);
  }

  private BookParser(PDDocument pdf, Cedict dict, int from, int to, boolean english,
                     IntConsumer percent) throws IOException {
    this.pdf = pdf;
    this.dict = dict;
    this.english = english;
    // At least 1, so the progress arithmetic below never divides by zero even when to < from.
    int pages = Math.max(1, to - from + 1);
    // glyph extraction is the first 95% of the progress, page sizes and links the rest
    all = GlyphExtractor.extract(pdf, from, to,
        percent == null ? null : p -> percent.accept((p - from) * 95 / pages));
    // i is the 0-based index PDFBox wants, while both maps are keyed by i + 1. Progress starts at
    // 95 for the first page and stays below 100 for the last. The links field, though declared
    // further down, is already set: field initializers run before the constructor body.
    for (int i = from - 1; i < to; i++) {
      if (percent != null) percent.accept(95 + (i - from + 1) * 5 / pages);
      PDRectangle cb = pdf.getPage(i).getCropBox();
      pageSize.put(i + 1, new float[] {cb.getWidth(), cb.getHeight()});
      if (!english) links.put(i + 1, links(pdf.getPage(i)));
    }
  }

  /** One link rectangle, in glyph space (y down), the same frame the text is extracted in. */
  private static final class Link {
    /**
     * Measured from the crop box's top-left corner with y growing downward, so top <= bottom and
     * left <= right.
     */
    final float left, top, right, bottom;
    final String url;

    Link(float left, float top, float right, float bottom, String url) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      this.url = url;
    }

    /**
     * Widens the box by 1 unit on every side before testing the point.
     */
    boolean contains(float x, float y) {
      // a hair of slack: the link box and the glyph's ink rarely agree to a pixel
      return x >= left - 1 && x <= right + 1 && y >= top - 1 && y <= bottom + 1;
    }
  }

  /** None at all when {@code english}. */
  private final Map<Integer, List<Link>> links = new HashMap<>();
  private static final float BIG = 19;

  /** The page's jw.org URI links, moved into glyph space; unreadable annotations give none. */
  private static List<Link> links(PDPage page) {
    // Converts PDF space (origin bottom-left, y up) to glyph space. With a crop box from (0,0) to
    // (500,650), an annotation spanning y 600..620 becomes top 30, bottom 50. If reading an
    // annotation throws, the links collected so far are still returned.
    List<Link> out = new ArrayList<>();
    try {
      PDRectangle cb = page.getCropBox();
      for (PDAnnotation a : page.getAnnotations()) {
        if (!(a instanceof PDAnnotationLink)) continue;
        PDAction act = ((PDAnnotationLink) a).getAction();
        if (!(act instanceof PDActionURI)) continue;
        // Non-jw.org or malformed URIs come back null and are skipped, as are annotations without
        // a rectangle.
        String url = jwOrg(((PDActionURI) act).getURI());
        PDRectangle r = a.getRectangle();
        if (url != null && r != null)
          out.add(new Link(r.getLowerLeftX() - cb.getLowerLeftX(), cb.getUpperRightY() - r.getUpperRightY(),
              r.getUpperRightX() - cb.getLowerLeftX(), cb.getUpperRightY() - r.getLowerLeftY(), url));
      }
    } catch (IOException | RuntimeException e) {
    }
    return out;
  }

  /** The URL if it is https on jw.org or one of its subdomains, else null. */
  public static String jwOrg(String url) {
    if (url == null) return null;
    try {
      URI u = new URI(url.trim());
      String host = u.getHost() == null ? "" : u.getHost().toLowerCase();
      boolean ok = "https".equalsIgnoreCase(u.getScheme())
          && (host.equals("jw.org") || host.endsWith(".jw.org"));
      return ok ? u.toString() : null;
    } catch (URISyntaxException e) {
      return null;
    }
  }

  /** The same link with its wtlocale set to English. */
  public static String inEnglish(String url) {
    // Replaces the value of every wtlocale query parameter, case-insensitively, with E. For
    // example "?wtlocale=CHS&x=1" becomes "?wtlocale=E&x=1"; a URL without that parameter is
    // returned unchanged.
    return url == null ? null : url.replaceAll("(?i)([?&]wtlocale=)[^&]*", "$1E");
  }

  /** A video link: {@code _VIDEO} anywhere in the URL. */
  public static boolean isVideo(String url) {
    // Case-insensitive, since the URL is upper-cased before the test.
    return url != null && url.toUpperCase().contains("_VIDEO");
  }

  /** The link behind this glyph, probed at its middle rather than its baseline. */
  private String linkAt(Glyph g) {
    // Pages without links, and every page of an English parser, return null at once.
    List<Link> ls = links.get(g.page);
    if (ls == null || ls.isEmpty()) return null;
    // Probes at the glyph's horizontal centre, 0.35 of its size above g.y. The first link
    // containing the point wins, in annotation order.
    float x = g.x + g.w / 2, y = g.y - g.size * 0.35f;
    for (Link l : ls) if (l.contains(x, y)) return l.url;
    return null;
  }

  public int pageCount() {
    return pdf.getNumberOfPages();
  }

  /**
   * The lessons, found by their big (≥19pt) title glyphs and a two-digit lesson number
   * (≥30pt); a unit review and the appendix are sections too. A section runs up to the
   * next section or unit page, and never onto the last page.
   */
  public List<Section> sections() {
    // Glyphs of 19pt and up are gathered per page in extraction order. Digit glyphs of 30pt or
    // more go to num; every other big glyph, including digits between 19 and 30pt, goes to big.
    Map<Integer, StringBuilder> big = new HashMap<>(), num = new HashMap<>();
    for (Glyph g : all) {
      if (g.size < BIG) continue;
      if (g.size >= 30 && g.ch.matches("\\d+"))
        num.computeIfAbsent(g.page, k -> new StringBuilder()).append(g.ch);
      else big.computeIfAbsent(g.page, k -> new StringBuilder()).append(g.ch);
    }
    List<Section> out = new ArrayList<>();
    List<Integer> stops = new ArrayList<>();
    // A page opens a lesson when its big digits are exactly two and its big text has at least two
    // chars without 单元. A page whose big text reads 单元N复习 is a review, and 附录 is the appendix. Any
    // other 单元 page, and the last page, only end the preceding section. Section starts are stops
    // too.
    for (int p = 1; p <= pageCount(); p++) {
      String b = big.containsKey(p) ? big.get(p).toString() : "";
      String n = num.containsKey(p) ? num.get(p).toString() : "";
      if (n.matches("\\d{2}") && !b.contains("单元") && b.length() >= 2)
        out.add(new Section(p, n, b));
      else if (b.matches("单元\\d+复习")) out.add(new Section(p, "", b));
      else if (b.equals("附录")) out.add(new Section(p, "", b));
      else if (b.contains("单元") || p == pageCount()) {
        stops.add(p);
        continue;
      } else continue;
      stops.add(p);
    }
    // A sentinel, so every section finds a stop after its own page.
    stops.add(pageCount() + 1);
    // Each section ends one page before the first stop after it. With sections on pages 10 and 14
    // and a unit page on 13, the section from 10 gets lastPage 12. The cap keeps every section off
    // the last page.
    for (Section s : out) {
      int end = pageCount();
      for (int st : stops)
        if (st > s.page) {
          end = st - 1;
          break;
        }
      s.lastPage = Math.min(end, pageCount() - 1);
    }
    return out;
  }

  // ---- lines → blocks ----

  private static final class C {
    /**
     * A single code point; a glyph whose string holds several code points yields several C sharing
     * one Glyph.
     */
    final String ch;
    final Glyph g; // the glyph this char came from; chars split out of one glyph share it

    C(String ch, Glyph g) {
      this.ch = ch;
      this.g = g;
    }

    boolean han() {
      // Tests only the first UTF-16 unit of the code point.
      return Cedict.isHan(ch.charAt(0));
    }
  }

  private static final class Line {
    final List<C> cs = new ArrayList<>();
    /**
     * One of num, title, h, q, summary, p, c, ask or say, set by role() and possibly changed
     * later.
     */
    String role;

    Glyph first() {
      return cs.get(0).g;
    }

    Glyph last() {
      return cs.get(cs.size() - 1).g;
    }

    String text() {
      StringBuilder sb = new StringBuilder();
      for (C c : cs) sb.append(c.ch);
      return sb.toString();
    }
  }

  /**
   * A run of lines read as one paragraph. x, y0 and size come from its first line's first glyph,
   * and y1 is the first glyph's y of its last line.
   */
  private static final class B {
    final List<Line> lines = new ArrayList<>();
    String role;
    int page;
    float x, y0, y1, size;

    String text() {
      StringBuilder sb = new StringBuilder();
      for (Line l : lines) sb.append(l.text());
      return sb.toString();
    }
  }

  /** One section → one Doc. */
  public Doc parse(Section s, String sourceName) {
    return parse(s, sourceName, null);
  }

  public Doc parse(Section s, String sourceName, IntConsumer percent) {
    // Progress runs 0–10 while pages are read, 10–95 while pictures are found, and 95 once they
    // are placed. For a 3-page section, the second page reports 1 * 10 / 3 = 3.
    IntConsumer pc = percent == null ? x -> {} : percent;
    int pages = s.lastPage - s.page + 1;
    List<B> blocks = new ArrayList<>();
    for (int p = s.page; p <= s.lastPage; p++) {
      pc.accept((p - s.page) * 10 / pages);
      blocks.addAll(page(p));
    }
    // A title on a later page than the section's first is a section heading.
    for (B b : blocks) if (b.role.equals("title") && b.page != s.page) b.role = "h";
    // The order of the steps below matters. Empty blocks go before pictures are seated, captions
    // need the picture blocks in place, boxes regroup the result, and keepVideoTitles reads the
    // box flags already set.
    Doc doc = new Doc();
    doc.kind = "book";
    doc.edition = "plain";
    doc.sourceFile = sourceName;
    doc.pageFrom = s.page;
    doc.pageTo = s.lastPage;
    doc.title = s.fullTitle();
    // Lessons get a label block such as 第54课; reviews and the appendix, with empty number, get
    // none.
    if (!s.number.isEmpty()) {
      Doc.Block label = new Doc.Block("label");
      addText(label, "第" + Integer.parseInt(s.number) + "课");
      label.page = s.page;
      doc.blocks.add(label);
    }
    // Titles first, then everything else but the big lesson number.
    for (B b : blocks) if (b.role.equals("title")) doc.blocks.add(block(b));
    for (B b : blocks) if (!b.role.equals("title") && !b.role.equals("num")) doc.blocks.add(block(b));
    doc.blocks.removeIf(b -> b.toks.isEmpty());
    addPictures(doc, s.page, s.lastPage, pg -> pc.accept(10 + (pg - s.page) * 85 / pages));
    pc.accept(95);
    moveCaptions(doc.blocks);
    addBoxes(doc.blocks, s.page, s.lastPage);
    keepVideoTitles(doc.blocks);
    doc.linksVersion = 5;
    JournalParser.capitalizeSentences(doc);
    // Glosses are looked up once per distinct word; computeIfAbsent skips words already present.
    for (Doc.Block b : doc.blocks) for (Doc.Tok k : b.toks) if (k.word) doc.gloss.computeIfAbsent(k.w, dict::gloss);
    RefFinder.link(doc);
    return doc;
  }

  /** One page: glyphs → lines → blocks, with page furniture dropped. */
  private List<B> page(int p) {
    // Falls back to 504 by 648 when the page's size was not read.
    float[] size = pageSize.getOrDefault(p, new float[] {504, 648});
    List<C> cs = new ArrayList<>();
    for (Glyph g : all) {
      // Drops glyphs under 5.5pt and those off the crop box, with 2 units of slack on the right
      // and bottom and none above the top.
      if (g.page != p || g.size < 5.5f || g.x < -2 || g.x > size[0] + 2 || g.y < 0 || g.y > size[1] + 2) continue;
      if (g.ch.contains("◌")) continue; // a dotted-circle placeholder, not text
      // Steps by code point, so a surrogate pair stays together in one C.
      for (int i = 0, n; i < g.ch.length(); i += n) {
        n = Character.charCount(g.ch.codePointAt(i));
        cs.add(new C(g.ch.substring(i, i + n), g)); // one C per code point
      }
    }
    List<Line> lines = lines(cs);
    // page furniture: a bare page number near the foot of the page
    lines.removeIf(
        ln -> ln.first().y > size[1] - 40 && ln.text().matches("[\\d\\s]+"));
    for (Line l : lines) l.role = role(l);

    List<B> out = new ArrayList<>();
    B cur = null;
    // Each line joins the open block when joins() allows it, else starts a new block, so blocks
    // only ever hold consecutive lines.
    for (Line l : lines) {
      if (cur != null && joins(cur, l)) {
        cur.lines.add(l);
        cur.y1 = l.first().y;
      } else {
        cur = new B();
        cur.role = l.role;
        cur.page = p;
        cur.x = l.first().x;
        cur.y0 = cur.y1 = l.first().y;
        cur.size = l.first().size;
        cur.lines.add(l);
        out.add(cur);
      }
    }
    // A paragraph indented under a paragraph or heading is a question (Chinese only).
    for (int i = 1; i < out.size() && !english; i++) {
      B a = out.get(i - 1), b = out.get(i);
      boolean ask =
          b.role.equals("ask")
              || (b.role.equals("p")
                  && (a.role.equals("p") || a.role.equals("say") || a.role.equals("h"))
                  && b.x - a.x > b.size * 1.3f
                  && b.x - a.x < b.size * 3.2f);
      if (!ask) continue;
      b.role = "ask";
      // split the block after the first line that ends a sentence
      for (int k = 1; k < b.lines.size(); k++) {
        String prev = b.lines.get(k - 1).text();
        if (prev.endsWith("？")
            || prev.endsWith("。")
            || prev.endsWith("?")
            || prev.matches(".*[？。?]（[^（）]*）$")) {
          B rest = new B();
          rest.role = "ask";
          rest.page = b.page;
          rest.x = b.x;
          rest.size = b.size;
          rest.lines.addAll(b.lines.subList(k, b.lines.size()));
          b.lines.subList(k, b.lines.size()).clear();
          rest.y0 = rest.lines.get(0).first().y;
          rest.y1 = rest.lines.get(rest.lines.size() - 1).first().y;
          b.y1 = b.lines.get(b.lines.size() - 1).first().y;
          out.add(i + 1, rest);
          break;
        }
      }
    }
    // A caption block that starts above the one before it is seated after the
    // lowest block whose top is not below its own.
    List<B> ordered = new ArrayList<>();
    // A c block starting more than 2 units above the block placed before it goes after the last
    // placed block whose top is at most 2 units below its own. Ties go to the later one, and with
    // no such block it goes first. For placed tops 100 and 300, a caption at 200 is put between
    // them.
    for (B b : out) {
      B prev = ordered.isEmpty() ? null : ordered.get(ordered.size() - 1);
      if (b.role.equals("c") && prev != null && b.y0 < prev.y0 - 2) {
        int at = -1;
        float best = -1;
        for (int i = 0; i < ordered.size(); i++) {
          B o = ordered.get(i);
          if (o.y0 <= b.y0 + 2 && o.y0 >= best) {
            best = o.y0;
            at = i;
          }
        }
        ordered.add(at + 1, b);
        continue;
      }
      ordered.add(b);
    }
    return ordered;
  }

  /** Chars → lines: same baseline, modest gap, similar size, in the order the chars come. */
  private List<Line> lines(List<C> cs) {
    List<Line> out = new ArrayList<>();
    Line cur = null;
    for (C c : cs) {
      Glyph g = c.g;
      if (cur != null) {
        Glyph l = cur.last();
        // A char continues the line when it comes from the same glyph, or when all four tests
        // pass. Those are: baseline within 0.45 of the larger size; not more than half a size left
        // of the last glyph; a gap under 2.5 sizes; sizes within 25%. At size 10 that means
        // baselines within 4.5 and a gap under 25.
        boolean same =
            l == g // chars split out of one glyph
                || (Math.abs(g.y - l.y) < Math.max(g.size, l.size) * 0.45f
                    && g.x > l.x - l.size * 0.5f
                    && g.x - l.right() < Math.max(g.size, l.size) * 2.5f
                    && Math.abs(g.size - l.size) < l.size * 0.25f);
        if (same) {
          cur.cs.add(c);
          continue;
        }
      }
      cur = new Line();
      cur.cs.add(c);
      out.add(cur);
    }
    // Lines made only of whitespace are dropped here, so every remaining line has a first() glyph.
    out.removeIf(ln -> ln.text().isBlank());
    return out;
  }

  private static final Pattern NUMBERED = Pattern.compile("^\\d{1,2}[．.]");
  private static final Pattern SAY_EN = Pattern.compile("^SOME\\s*PEOPLE\\s*SAY");

  /** A line's role, mostly by the average size of its Han glyphs. */
  private String role(Line l) {
    // Averages Han glyph sizes only, so Latin letters and digits on the line do not shift the
    // role. A line with no Han uses its first glyph's size.
    float size = 0;
    int n = 0;
    for (C c : l.cs)
      if (c.han()) {
        size += c.g.size;
        n++;
      }
    if (n == 0) size = l.first().size;
    else size /= n;
    String t = l.text().trim();
    // The tests run in order, so the first match wins. For example, a bold 12pt Han line starting
    // "3．" is q, not summary, because q is tested first.
    if (size >= 30 && t.matches("\\d+")) return "num";
    if (english) {
      // a question line opens with a dot mark or an ornament glyph
      if (size >= 9.6f && size < 11.5f && (t.startsWith("˙") || l.first().font.contains("Ornament")))
        return "ask";
      if (SAY_EN.matcher(t).find()) return "say";
    } else if (t.startsWith("如果有人说")) return "say";
    if (size >= BIG) return "title";
    if (size >= 13.5f) return "h";
    if (NUMBERED.matcher(t).find() && l.first().bold()) return "q";
    if (size >= 11.5f) return "summary";
    if (size >= (english ? 9.6f : 9.8f)) return "p";
    return "c"; // caption / small print
  }

  /** Do the block and the next line read as one paragraph? */
  private boolean joins(B b, Line l) {
    // in English a question's wrapped lines are read as body text
    boolean askGoesOn = english && b.role.equals("ask") && l.role.equals("p");
    // The role must match, except for that case. num lines never join, and an English ask line
    // always starts a block.
    if ((!l.role.equals(b.role) && !askGoesOn) || l.role.equals("num") || (english && l.role.equals("ask"))) return false;
    Line last = b.lines.get(b.lines.size() - 1);
    Glyph f = l.first();
    if (f.page != b.page) return false;
    // The baseline step from the block's last line must lie between 0.8 and 1.85 sizes, or 2.0 for
    // title, h and c. At size 10 that is 8 to 18.5 units.
    float gap = f.y - last.first().y;
    float sz = Math.max(f.size, b.size);
    if (gap < sz * 0.8f || gap > sz * (l.role.equals("title") || l.role.equals("h") || l.role.equals("c") ? 2.0f : 1.85f))
      return false;
    if (l.role.equals("q") && NUMBERED.matcher(l.text()).find()) return false; // a new numbered question
    // dx is the new line's start relative to the block's first line.
    float dx = f.x - b.x;
    if (askGoesOn) return dx > 0 && dx < sz * 1.8f;
    // the lines under a numbered block hang to the right of its number
    if (NUMBERED.matcher(b.lines.get(0).text()).find()
        && !NUMBERED.matcher(l.text()).find()
        && dx > 0 && dx < sz * 2.0f) return true;
    return dx > -sz * 1.2f && dx < sz * 0.6f; // hanging bullets / indents; deep outdents break
  }

  // ---- blocks → doc blocks ----

  private static final Pattern BOOK = Pattern.compile(BibleBooks.alternation());

  public static final int LINKS = 5;
  public static final int LAYOUT = 5;

  private Doc.Block block(B b) {
    // ask is emitted as a p block and say as an h block; other roles pass through.
    String t = b.role.equals("ask") ? "p" : b.role.equals("say") ? "h" : b.role;
    Doc.Block out = new Doc.Block(t);
    out.page = b.page;
    out.y0 = b.y0;
    out.y1 = b.y1;
    out.x0 = b.x;
    out.size = b.size;
    out.x1 = b.x;
    for (Line l : b.lines) for (C c : l.cs) out.x1 = Math.max(out.x1, c.g.x + c.g.w); // the block's right edge
    StringBuilder sb = new StringBuilder();
    // One entry per UTF-16 unit, so a supplementary char adds two, keeping indices aligned with
    // positions in the text string.
    List<String> urls = new ArrayList<>(); // one entry per char, for addText to read over
    for (Line l : b.lines)
      for (C c : l.cs) {
        sb.append(c.ch);
        String url = linkAt(c.g);
        for (int k = 0; k < c.ch.length(); k++) urls.add(url);
      }
    addText(out, sb.toString(), urls.toArray(new String[0]));
    return out;
  }

  // tokenize + pinyin
  private void addText(Doc.Block b, String text) {
    addText(b, text, null);
  }

  /** The first link among the chars {@code from}..{@code to}, if any. */
  private static String urlOf(String[] urls, int from, int to) {
    // from is inclusive and to exclusive, and the scan also stops at the array's end.
    if (urls == null) return null;
    for (int k = from; k < to && k < urls.length; k++) if (urls[k] != null) return urls[k];
    return null;
  }

  private void addText(Doc.Block b, String text, String[] urls) {
    List<Doc.Tok> toks = new ArrayList<>();
    for (int i = 0; i < text.length(); ) {
      if (!Cedict.isHan(text.charAt(i))) {
        // a run of letters and digits, with : . , - – inside, is one token;
        // any other non-Han char is a token of its own
        int j = i;
        // A letter or digit starts a run. For example "3:16," becomes one token, while "(" becomes
        // a token of its own.
        if (Character.isLetterOrDigit(text.charAt(i)))
          while (j < text.length()
              && !Cedict.isHan(text.charAt(j))
              && (Character.isLetterOrDigit(text.charAt(j)) || ":.,-–".indexOf(text.charAt(j)) >= 0))
            j++;
        else j++;
        Doc.Tok tk = new Doc.Tok(text.substring(i, j), "", false);
        tk.url = urlOf(urls, i, j);
        toks.add(tk);
        i = j;
        continue;
      }
      int j = i;
      while (j < text.length() && Cedict.isHan(text.charAt(j))) j++;
      // Lets segmentKeepingBooks keep a book name whole when a digit, such as a chapter number,
      // follows the Han run.
      boolean digitAfter = j < text.length() && Character.isDigit(text.charAt(j));
      int at = i;
      // at tracks each word's offset in text, so a word's url is the first link among its own
      // chars.
      for (String w : segmentKeepingBooks(text.substring(i, j), digitAfter)) {
        Doc.Tok tk = new Doc.Tok(w, "", true);
        tk.url = urlOf(urls, at, at + w.length());
        at += w.length();
        toks.add(tk);
      }
      i = j;
    }
    // Pinyin per maximal contiguous run of word tokens.
    List<Doc.Tok> stretch = new ArrayList<>();
    // Runs to toks.size() inclusive, so the final stretch is flushed too. pinyinFor is read one
    // result per word, in order.
    for (int k = 0; k <= toks.size(); k++) {
      if (k < toks.size() && toks.get(k).word) {
        stretch.add(toks.get(k));
        continue;
      }
      if (!stretch.isEmpty()) {
        List<String> ws = new ArrayList<>();
        for (Doc.Tok s : stretch) ws.add(s.w);
        List<String> pys = dict.pinyinFor(ws);
        for (int s = 0; s < stretch.size(); s++) stretch.get(s).p = pys.get(s);
        stretch.clear();
      }
    }
    b.toks.addAll(toks);
  }

  // Segment a Han run. Before a digit, a run ending in a Bible book name keeps
  // that name as one token, so the reference stays whole.
  private List<String> segmentKeepingBooks(String run, boolean digitAfter) {
    List<String> out = new ArrayList<>();
    // Only the last book-name match counts, and only if it ends the run. For a 6-char run whose
    // last match covers chars 2..6, chars 0..2 are segmented by the dictionary and 2..6 become one
    // token. A match that stops short of the end leaves the whole run to the dictionary.
    if (digitAfter) {
      Matcher m = BOOK.matcher(run);
      int lastStart = -1, lastEnd = -1;
      while (m.find()) {
        lastStart = m.start();
        lastEnd = m.end();
      }
      if (lastEnd == run.length()) {
        if (lastStart > 0) out.addAll(dict.segment(run.substring(0, lastStart)));
        out.add(run.substring(lastStart));
        return out;
      }
    }
    out.addAll(dict.segment(run));
    return out;
  }

  // ---- pictures ----

  private void addPictures(Doc doc, int from, int to, IntConsumer pageStarted) {
    List<PictureFinder.Picture> pics = new ArrayList<>();
    try {
      for (int p = from; p <= to; p++) {
        pageStarted.accept(p);
        // The callback tells PictureFinder whether a link covers more than half of a given
        // rectangle.
        pics.addAll(PictureFinder.find(pdf, p, p, true, (page, l, t, r, b) -> linkOver(page, l, t, r, b) != null));
      }
    } catch (IOException | RuntimeException e) {
      return; // pictures that cannot be read leave the doc without any
    }
    // Pictures are seated top to bottom, page by page; each inserted img block is skipped by the
    // later searches.
    pics.sort((a, b) -> a.page != b.page ? Integer.compare(a.page, b.page) : Float.compare(a.top, b.top));
    List<Doc.Block> blocks = doc.blocks;
    for (PictureFinder.Picture pic : pics) {
      Doc.Block b = new Doc.Block("img");
      // Names the image from page, rounded top and rounded left, e.g. p12-340-56.jpg.
      b.img = "p" + pic.page + "-" + Math.round(pic.top) + "-" + Math.round(pic.left) + ".jpg";
      b.page = pic.page;
      b.y0 = pic.top;
      b.y1 = pic.bottom;
      b.x0 = pic.left;
      b.x1 = pic.right;
      b.url = linkOver(pic);
      // Only a linked picture under 40 units in height or width is a thumb.
      b.thumb = b.url != null && (pic.bottom - pic.top < 40 || pic.right - pic.left < 40); // a small linked picture
      doc.images.put(b.img, pic.jpeg);
      // Seat it before the first text block that starts in or just under it,
      int at = -1;
      // The search excludes img, label and title blocks. A block starting between 20 left of the
      // picture and 40 right of it, and from 10 above its top to 60 below its bottom, qualifies.
      for (int i = 0; i < blocks.size() && at < 0; i++) {
        Doc.Block x = blocks.get(i);
        if (x.page == pic.page
            && !x.t.equals("img")
            && !x.t.equals("label")
            && !x.t.equals("title")
            && x.x0 >= pic.left - 20
            && x.x0 <= pic.right + 40
            && x.y0 > pic.top - 10
            && x.y0 < pic.bottom + 60) at = i;
      }
      // else before the page's first text block below its top,
      for (int i = 0; i < blocks.size() && at < 0; i++) {
        Doc.Block x = blocks.get(i);
        if (x.page == pic.page
            && !x.t.equals("img")
            && !x.t.equals("label")
            && !x.t.equals("title")
            && x.y0 > pic.top) at = i;
      }
      // else after the page's last block.
      if (at < 0) at = afterPage(blocks, pic.page);
      blocks.add(at, b);
    }
  }

  /** After the last block of this page or an earlier one. */
  private static int afterPage(List<Doc.Block> blocks, int page) {
    int at = blocks.size();
    // Blocks with a page number of 0 or less are ignored. With no block on this page or earlier,
    // the result is the list's end.
    for (int i = 0; i < blocks.size(); i++) if (blocks.get(i).page > 0 && blocks.get(i).page <= page) at = i + 1;
    return at;
  }

  private static boolean caption(Doc.Block b) {
    // Captions are p blocks sized just over 10, between 9.95 and 10.25.
    return "p".equals(b.t) && b.size > 9.95f && b.size < 10.25f;
  }

  /** Each caption goes right after the nearest full-size picture on its page, if one is close. */
  static void moveCaptions(List<Doc.Block> blocks) {
    List<Doc.Block> caps = new ArrayList<>();
    for (Doc.Block b : blocks) if (caption(b)) caps.add(b);
    Set<Doc.Block> moved = Collections.newSetFromMap(new IdentityHashMap<>());
    for (Doc.Block c : caps) {
      Doc.Block best = null;
      float bestD = 60;
      // y0 is the first line's baseline, so one size above it approximates the top of the
      // caption's text.
      float top = c.y0 - c.size;
      // Distance is the gap between the two rectangles along each axis, 0 where they overlap, and
      // the sum must stay under 60. Thumbnails and pictures on other pages are ignored.
      for (Doc.Block im : blocks)
        if ("img".equals(im.t) && !im.thumb && im.page == c.page) {
          float dx = Math.max(0, Math.max(im.x0 - c.x1, c.x0 - im.x1));
          float dy = Math.max(0, Math.max(im.y0 - c.y1, top - im.y1));
          if (dx + dy < bestD) {
            bestD = dx + dy;
            best = im;
          }
        }
      if (best == null) continue;
      // The caption is removed before the picture's index is read, so that index is current.
      blocks.remove(indexOf(blocks, c));
      // after the captions already moved to this picture
      int at = indexOf(blocks, best) + 1;
      while (at < blocks.size() && moved.contains(blocks.get(at))) at++;
      blocks.add(at, c);
      moved.add(c);
    }
  }

  /**
   * A drawn rectangle holding text becomes a box: its blocks are kept together and
   * marked with a box number. Boxes with a video thumbnail or no text are skipped.
   */
  private void addBoxes(List<Doc.Block> blocks, int from, int to) {
    int no = 0;
    for (int p = from; p <= to; p++) {
      List<BoxFinder.Box> boxes;
      try {
        boxes = new ArrayList<>(BoxFinder.find(pdf.getPage(p - 1)));
      } catch (IOException | RuntimeException e) {
        continue;
      }
      // taken uses identity, so each block belongs to at most one box per page.
      boxes.sort((a, b) -> Float.compare(a.area(), b.area())); // smallest first, so a nested box claims its blocks
      Set<Doc.Block> taken = Collections.newSetFromMap(new IdentityHashMap<>());
      for (BoxFinder.Box bx : boxes) {
        List<Doc.Block> in = new ArrayList<>();
        boolean video = false, text = false;
        for (Doc.Block b : blocks) {
          if (b.page != p || taken.contains(b) || "label".equals(b.t) || "title".equals(b.t)) continue;
          // text is measured from the top of its first line
          boolean img = "img".equals(b.t);
          // An img is tested from its top edge, a text block from y0 - size, the top of its first
          // line.
          if (!bx.holds(b.x0, img ? b.y0 : b.y0 - b.size, b.x1, b.y1)) continue;
          in.add(b);
          if (b.thumb) video = true;
          if (!img) text = true;
        }
        // Blocks of a thumb box or a text-free box are still marked taken, so larger boxes around
        // them cannot claim them.
        if (video || !text) {
          taken.addAll(in);
          continue;
        }
        // a one-line heading just above the box belongs to it
        for (Doc.Block h : new ArrayList<>(blocks)) {
          if (h.page != p
              || taken.contains(h)
              || in.contains(h)
              || "img".equals(h.t)
              || "label".equals(h.t)
              || "title".equals(h.t)
              || h.size < 10.8f
              || h.size > 11.5f
              || h.y1 - h.y0 > 2
              || h.y0 > bx.top
              || bx.top - h.y0 > 25
              || h.x0 < bx.left - 3
              || h.x1 > bx.right + 3) continue;
          // The heading goes before the first text block that starts within 30 units of its x, or
          // at the front.
          int k = 0;
          for (int i = 0; i < in.size(); i++)
            if (!"img".equals(in.get(i).t)
                && Math.abs(in.get(i).x0 - h.x0) < 30) {
              k = i;
              break;
            }
          in.add(k, h);
        }
        taken.addAll(in);
        // Box numbers count across the whole section, starting at 1.
        no++;
        // The box goes where its first block was; a box nearly as wide as the page
        // goes no later than the first block at or below its top.
        int at = blocks.size();
        for (Doc.Block b : in) at = Math.min(at, indexOf(blocks, b));
        blocks.removeAll(in);
        // Only boxes at least 80% of the crop width can move earlier, and the min keeps them from
        // moving later.
        if (bx.right - bx.left >= 0.8f * pdf.getPage(p - 1).getCropBox().getWidth())
          for (int i = 0; i < blocks.size(); i++) {
            Doc.Block x = blocks.get(i);
            if (x.page == p && !"label".equals(x.t) && !"title".equals(x.t)) {
              float my =
                  "img".equals(x.t) ? x.y0 : x.y0 - x.size;
              if (my >= bx.top - 3) {
                at = Math.min(at, i);
                break;
              }
            }
          }
        // The min keeps the index within range after the box's own blocks were removed.
        blocks.addAll(Math.min(at, blocks.size()), in);
        for (Doc.Block b : in) {
          b.box = true;
          b.boxNo = no;
        }
      }
    }
  }

  private String linkOver(PictureFinder.Picture pic) {
    return linkOver(pic.page, pic.left, pic.top, pic.right, pic.bottom);
  }

  /** The link covering more than half of the rectangle (glyph space), the one covering most. */
  private String linkOver(int page, float left, float top, float right, float bottom) {
    List<Link> ls = links.get(page);
    if (ls == null) return null;
    // The area is at least 1, so a degenerate rectangle does not divide by zero.
    float area = Math.max(1, (right - left) * (bottom - top));
    // Starting at 0.5 demands more than half coverage. For a 100×50 rectangle, a link overlapping
    // 80×40 covers 3200 / 5000 = 0.64 and is picked.
    float best = 0.5f;
    String url = null;
    for (Link l : ls) {
      float w = Math.min(l.right, right) - Math.max(l.left, left);
      float h = Math.min(l.bottom, bottom) - Math.max(l.top, top);
      if (w <= 0 || h <= 0) continue;
      float part = w * h / area; // part of the rectangle the link covers
      if (part > best) {
        best = part;
        url = l.url;
      }
    }
    return url;
  }

  /**
   * Copies the links of a fresh read onto a saved doc: pictures by name, text blocks
   * by equal text in order, and adds the fresh video thumbnails the saved doc lacks.
   * Returns how many links and thumbnails were set.
   */
  public static int addLinks(Doc saved, Doc fresh) {
    // from only moves past a match, so equal texts pair up in order and an unmatched saved block
    // does not shift the search.
    int n = 0, from = 0;
    Map<Doc.Block, Doc.Block> matched = new IdentityHashMap<>(); // fresh block → saved block
    for (Doc.Block b : saved.blocks) {
      if ("img".equals(b.t)) {
        // Images match by file name, and url and thumb are copied even when the fresh url is null.
        for (Doc.Block f : fresh.blocks)
          if ("img".equals(f.t) && b.img != null && b.img.equals(f.img)) {
            b.url = f.url;
            b.thumb = f.thumb;
            if (f.url != null) n++;
            break;
          }
        continue;
      }
      String text = b.text();
      if (text.isEmpty()) continue;
      Doc.Block match = null;
      for (int i = from; i < fresh.blocks.size() && match == null; i++)
        if (!"img".equals(fresh.blocks.get(i).t) && fresh.blocks.get(i).text().equals(text)) {
          match = fresh.blocks.get(i);
          from = i + 1;
        }
      if (match == null) continue;
      matched.put(match, b);
      // Spreads the fresh tokens' links over the chars of the shared text. Each saved token then
      // takes the first link within its own span, so different tokenizing on the two sides still
      // carries links across.
      String[] urls = new String[text.length()];
      int at = 0;
      for (Doc.Tok t : match.toks) {
        for (int k = 0; k < t.w.length(); k++) urls[at + k] = t.url;
        at += t.w.length();
      }
      at = 0;
      for (Doc.Tok t : b.toks) {
        t.url = urlOf(urls, at, at + t.w.length());
        if (t.url != null) n++;
        at += t.w.length();
      }
    }
    Set<String> have = new HashSet<>();
    for (Doc.Block b : saved.blocks) if (b.img != null) have.add(b.img);
    // The bound skips the last fresh block, since a thumb needs a following block to be seated
    // before. Only thumbs whose image the saved doc lacks, and whose bytes the fresh doc holds,
    // are added. One whose following block went unmatched is skipped.
    for (int i = 0; i + 1 < fresh.blocks.size(); i++) {
      Doc.Block f = fresh.blocks.get(i);
      if (!f.thumb || have.contains(f.img) || fresh.images.get(f.img) == null) continue;
      // seated before the saved block matching the one after it
      Doc.Block before = matched.get(fresh.blocks.get(i + 1));
      int at = before == null ? -1 : indexOf(saved.blocks, before);
      if (at < 0) continue;
      Doc.Block img = new Doc.Block("img");
      img.img = f.img;
      img.url = f.url;
      img.thumb = true;
      // The new thumb takes the box flag of the block it is put before.
      img.box = before.box;
      saved.blocks.add(at, img);
      saved.images.put(f.img, fresh.images.get(f.img));
      n++;
    }
    keepVideoTitles(saved.blocks);
    saved.linksVersion = 5;
    return n;
  }

  /** A caption block linking to a video thumbnail's URL is moved right after the thumbnail. */
  static void keepVideoTitles(List<Doc.Block> blocks) {
    for (int i = 0; i < blocks.size(); i++) {
      Doc.Block img = blocks.get(i);
      // Only linked thumbs are considered.
      if (!"img".equals(img.t) || !img.thumb || img.url == null) continue;
      int title = -1;
      // The first c block in the list with a token linking to the same URL is that thumb's title.
      for (int j = 0; j < blocks.size() && title < 0; j++) {
        Doc.Block b = blocks.get(j);
        if (j == i || !"c".equals(b.t)) continue;
        for (Doc.Tok t : b.toks)
          if (img.url.equals(t.url)) {
            title = j;
            break;
          }
      }
      // If the thumb is at 5 and its title at 2, removing the title moves the thumb to 4, and the
      // title is put at 5.
      if (title >= 0 && title != i + 1) {
        Doc.Block b = blocks.remove(title);
        if (title < i) i--;
        b.box = img.box;
        blocks.add(i + 1, b);
      }
    }
  }

  private static int indexOf(List<Doc.Block> l, Doc.Block b) {
    // Compares by identity, so blocks that are equal in content are still told apart.
    for (int i = 0; i < l.size(); i++) if (l.get(i) == b) return i;
    return -1;
  }

  /** Reads the saved doc's section over from the PDF; null when no section starts on its page. */
  public static Doc reread(File pdfFile, Doc saved, Cedict dict) throws IOException {
    // The PDF is closed on every path by try-with-resources.
    try (PDDocument d = PDDocument.load(pdfFile)) {
      BookParser p = new BookParser(d, dict);
      // Sections are matched by their first page only.
      for (Section s : p.sections()) if (s.page == saved.pageFrom) return p.parse(s, pdfFile.getName());
      return null;
    }
  }

  /** A block's role, text and position, for pairing the Chinese and English books. */
  static final class Placed {
    final String role;
    final String text;
    final int page;
    final float x;
    final float y0;

    Placed(String role, String text, int page, float x, float y0) {
      this.role = role;
      this.text = text;
      this.page = page;
      this.x = x;
      this.y0 = y0;
    }
  }

  static List<Placed> placed(PDDocument pdf, int from, int to, boolean english) throws IOException {
    // No dictionary is passed because page() and the text helpers never use it.
    BookParser p = new BookParser(pdf, null, from, to, english);
    List<Placed> out = new ArrayList<>();
    for (int pg = from; pg <= to; pg++)
      for (B b : p.page(pg)) {
        // The big lesson number is skipped, and only blocks with a letter or digit are kept.
        if (b.role.equals("num")) continue;
        String t = english ? englishText(b) : b.text();
        if (t.codePoints().anyMatch(Character::isLetterOrDigit)) out.add(new Placed(b.role, t, b.page, b.x, b.y0));
      }
    return out;
  }

  /** A line's text with spaces where a gap is clearly wider than the usual one; ornaments dropped. */
  private static String spaced(Line l) {
    List<C> cs = new ArrayList<>();
    // Glyphs from fonts named Ornament, Zapf or Dingbat are dropped before gaps are measured.
    for (C c : l.cs)
      if (!c.g.font.contains("Ornament") && !c.g.font.contains("Zapf") && !c.g.font.contains("Dingbat")) cs.add(c);
    List<Float> gaps = new ArrayList<>();
    // Gaps are taken only between different glyphs, so chars split from one glyph add no gap.
    for (int i = 1; i < cs.size(); i++)
      if (cs.get(i).g != cs.get(i - 1).g) gaps.add(cs.get(i).g.x - cs.get(i - 1).g.right());
    Collections.sort(gaps);
    float usual = gaps.isEmpty() ? 0 : Math.max(0, gaps.get(gaps.size() / 2)); // the median gap
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < cs.size(); i++) {
      C c = cs.get(i);
      // A space goes where the gap beats the median by more than 0.12 of the glyph size. With a
      // median of 0.5 at size 10, gaps over 1.7 get a space.
      if (i > 0 && c.g != cs.get(i - 1).g && c.g.x - cs.get(i - 1).g.right() > usual + c.g.size * 0.12f)
        sb.append(' ');
      sb.append(c.ch);
    }
    // NFKC folds full-width and compatibility forms. A leading "(" with no ")" on the line is
    // dropped.
    String t = Normalizer.normalize(sb.toString(), Normalizer.Form.NFKC).trim();
    return t.startsWith("(") && !t.contains(")") ? t.substring(1).trim() : t;
  }

  /** A block's English text, lines joined with spaces and hyphenated words rejoined. */
  private static String englishText(B b) {
    StringBuilder sb = new StringBuilder();
    for (Line l : b.lines) {
      String line = spaced(l);
      if (line.isEmpty()) continue;
      int n = sb.length();
      if (n == 0) {
        sb.append(line);
        continue;
      }
      char last = sb.charAt(n - 1);
      char next = line.charAt(0);
      // A hyphen after a letter, followed by a lowercase letter, is removed, joining "inter-" and
      // "national" into "international". No space is added on either side of an em dash.
      if (last == '-' && n > 1 && Character.isLetter(sb.charAt(n - 2)) && Character.isLowerCase(next))
        sb.setLength(n - 1);
      else if (last != '—' && next != '—') sb.append(' ');
      sb.append(line);
    }
    return sb.toString().replaceAll("\\s+", " ").trim();
  }

  /** The English file's name for a Chinese one ({@code _CHS} → {@code _E}), or null. */
  public static String englishNameFor(String chineseName) {
    // Case-insensitive: "Book_chs.pdf" becomes "Book_E.pdf".
    if (chineseName != null && chineseName.toUpperCase().contains("_CHS"))
      return chineseName.replaceAll("(?i)_CHS", "_E");
    return null;
  }

  /** The English text for each of the doc's blocks, by pairing the two books' pages; null where none. */
  public static String[] englishFor(Doc doc, File chinesePdf, File englishPdf) throws IOException {
    List<Placed> zh;
    try (PDDocument d = PDDocument.load(chinesePdf)) {
      zh = placed(d, doc.pageFrom, doc.pageTo, false);
    }
    List<Placed> en;
    try (PDDocument d = PDDocument.load(englishPdf)) {
      // An English PDF shorter than the section gives every block null.
      if (d.getNumberOfPages() < doc.pageTo) return new String[doc.blocks.size()];
      en = placed(d, doc.pageFrom, doc.pageTo, true);
    }
    String[] pair = pair(zh, en);
    Map<String, ArrayDeque<String>> byText = new HashMap<>();
    // Chinese texts that appear more than once queue their translations in order under one key.
    for (int i = 0; i < zh.size(); i++)
      if (pair[i] != null) byText.computeIfAbsent(norm(zh.get(i).text), k -> new ArrayDeque<>()).add(pair[i]);
    String[] out = new String[doc.blocks.size()];
    for (int i = 0; i < out.length; i++) {
      Doc.Block b = doc.blocks.get(i);
      if (b.t.equals("img")) continue;
      StringBuilder sb = new StringBuilder();
      for (Doc.Tok t : b.toks) sb.append(t.w);
      if (b.t.equals("label")) {
        // A label's digits give e.g. "Lesson 54".
        String n = sb.toString().replaceAll("\\D", "");
        if (!n.isEmpty()) out[i] = "Lesson " + n;
      } else {
        // The doc's token text is matched against the placed block text with whitespace and case
        // ignored by norm().
        ArrayDeque<String> q = byText.get(norm(sb.toString()));
        // equal texts take their translations in order; the last one serves the rest
        if (q != null && !q.isEmpty()) out[i] = q.size() > 1 ? q.poll() : q.peek();
      }
    }
    return out;
  }

  private static String norm(String s) {
    return s.replaceAll("\\s+", "").toLowerCase();
  }

  /**
   * Groups roles for cost(): say counts as a heading, and ask falls to P with body text.
   */
  private static char kind(String role) {
    switch (role) {
      case "title":
        return 'T';
      case "h":
      case "say":
        return 'H';
      case "summary":
        return 'S';
      case "c":
        return 'C';
      case "q":
        return 'Q';
      default:
        return 'P';
    }
  }

  private static final Pattern LEAD_NUMBER = Pattern.compile("^(\\d{1,2})[．.]");
  private static final double SKIP = 2.0;

  /**
   * Aligns the Chinese blocks with the English ones by least total cost, in steps of
   * 1:1, 1:0, 0:1, 1:2, 2:1, 1:3 and 3:1. Each Chinese block gets the joined English
   * text it was paired with, or null.
   */
  private static String[] pair(List<Placed> zh, List<Placed> en) {
    int n = zh.size(), m = en.size();
    // best[i][j] is the least cost of aligning the first i Chinese blocks with the first j English
    // ones, and how[i][j] the step that reached it. Every step raises i or j, so the
    // row-then-column sweep fixes each cell before it is extended.
    double[][] best = new double[n + 1][m + 1];
    int[][] how = new int[n + 1][m + 1];
    for (double[] r : best) Arrays.fill(r, Double.MAX_VALUE);
    best[0][0] = 0;
    int[][] steps = {{1, 1}, {1, 0}, {0, 1}, {1, 2}, {2, 1}, {1, 3}, {3, 1}};
    for (int i = 0; i <= n; i++)
      for (int j = 0; j <= m; j++) {
        // Cells no step has reached are skipped.
        if (best[i][j] == Double.MAX_VALUE) continue;
        for (int s = 0; s < steps.length; s++) {
          int a = i + steps[s][0], b = j + steps[s][1];
          if (a > n || b > m) continue;
          double c = best[i][j] + cost(zh.subList(i, a), en.subList(j, b));
          if (c < best[a][b]) {
            best[a][b] = c;
            how[a][b] = s;
          }
        }
      }
    String[] out = new String[n];
    int i = n, j = m;
    // Walks back from (n, m) along the stored steps. A skip step (1:0 or 0:1) leaves its Chinese
    // block null. A 1:2 step gives one Chinese block both English texts joined by a space, and a
    // 2:1 step gives two Chinese blocks the same English text.
    while (i > 0 || j > 0) {
      int s = how[i][j];
      int a = i - steps[s][0], b = j - steps[s][1];
      if (a < i && b < j) {
        StringBuilder sb = new StringBuilder();
        for (Placed p : en.subList(b, j)) sb.append(sb.length() > 0 ? " " : "").append(p.text);
        for (int k = a; k < i; k++) out[k] = sb.toString();
      }
      i = a;
      j = b;
    }
    return out;
  }

  /** Cost of pairing these blocks: role, lead number, position and length all count. */
  private static double cost(List<Placed> zh, List<Placed> en) {
    // A skip costs 2 per block.
    if (zh.isEmpty() || en.isEmpty()) return SKIP * (zh.size() + en.size());
    Placed z = zh.get(0), e = en.get(0);
    // Any group spanning two pages is made prohibitive.
    for (Placed p : zh) if (p.page != z.page) return 1e6;
    for (Placed p : en) if (p.page != z.page) return 1e6;
    // Each block beyond a 1:1 pair adds 1. Role, lead number and position are judged from the
    // first block on each side only.
    double c = (zh.size() + en.size() - 2) * 1.0;
    char kz = kind(z.role), ke = kind(e.role);
    if (kz != ke) c += "PSQ".indexOf(kz) >= 0 && "PSQ".indexOf(ke) >= 0 ? 1.5 : 3.0;
    Matcher nz = LEAD_NUMBER.matcher(z.text), ne = LEAD_NUMBER.matcher(e.text);
    boolean hz = nz.find(), he = ne.find();
    // Equal lead numbers lower the cost by 1.5, different ones raise it by 4, and a number on one
    // side only adds 1.
    if (hz && he) c += nz.group(1).equals(ne.group(1)) ? -1.5 : 4.0;
    else if (hz != he) c += 1.0;
    // Vertical offset adds up to 3 (1 per 60 units) and horizontal offset up to 2 (1 per 40).
    c += Math.min(3.0, Math.abs(z.y0 - e.y0) / 60.0) + Math.min(2.0, Math.abs(z.x - e.x) / 40.0);
    int zl = 0, el = 0;
    for (Placed p : zh) for (char ch : p.text.toCharArray()) if (!Character.isWhitespace(ch)) zl++;
    for (Placed p : en) for (char ch : p.text.toCharArray()) if (Character.isLetterOrDigit(ch)) el++;
    // English runs about 2.7 letters per Chinese char
    c += 0.7 * Math.abs(Math.log((el + 4.0) / (2.7 * (zl + 2.0))));
    return c;
  }

  public static boolean isChinese(File f) {
    // Case-insensitive: the name must end in .pdf and contain _chs.
    String n = f.getName().toUpperCase();
    return n.endsWith(".PDF") && n.contains("_CHS");
  }
}
