/*
 * Extends PDFBox's stripper so that, alongside the normal text pass, it records each page's path
 * points, character positions and text lines. The constructor maps path-building and path-painting
 * operators to PathOp handlers, which collect subpaths in page space and turn thin painted boxes
 * into rule rectangles. startPage resets all per-page state, and processTextPosition collects the
 * characters. endPage cuts the rules where they cross and passes the pieces, a
 * character-to-coordinates map and the text lines to LineToForms, appending its tables to forms.
 * TextWithPosition clears forms before running getText, so it returns only that call's tables.
 */
package bupt.extract.basic.util;

import bupt.extract.analysis.entity.AnalyseForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.FormCell;
import org.apache.pdfbox.util.FormPosition;
import org.apache.pdfbox.util.LinePosition;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.TextPosition;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * PDFBox的文本抽取器，另外收集每页的表格线（细的填充矩形和描边线段）、每个字的坐标和自上而下的文本行，
 * 交给LineToForms还原成表格
 */
public class PDFTextStripper extends org.apache.pdfbox.util.PDFTextStripper {

	/** 填充矩形或线段的粗细不超过此值才算表格线 */
	private static final float MAX_RULE = 3f;

	/** 本页表格线的外框：minX, minY, maxX, maxY（y轴向上） */
	private ArrayList<float[]> rules;
	/**
	 * Maps each character string to its x positions, and each x to the sorted set of y positions
	 * where it appears; rebuilt for every page.
	 */
	private Map<String, TreeMap<Float, TreeSet<Float>>> characterListMapping;
	private ArrayList<TextPosition> chars;
	/**
	 * The current path as a list of subpaths, each holding page-space points {x, y}; cleared after
	 * every painting operator, after n and at page start.
	 */
	private ArrayList<ArrayList<float[]>> path = new ArrayList<ArrayList<float[]>>();
	/**
	 * Media box height, used to flip between the upward y of rules and the downward y of text
	 * positions.
	 */
	private float pageHeight;
	private ArrayList<AnalyseForm> forms;

	public PDFTextStripper() throws IOException {
		super();
		// m opens a new subpath, and l extends the last one.
		registerOperatorProcessor("m", new PathOp() {
			void apply(float[] v) { path.add(new ArrayList<float[]>()); lineTo(v[0], v[1]); }
		});
		registerOperatorProcessor("l", new PathOp() {
			void apply(float[] v) { lineTo(v[0], v[1]); }
		});
		// Curves keep only their end point (the last two operands), so each curve becomes a
		// straight segment to that point.
		PathOp curve = new PathOp() {
			void apply(float[] v) { lineTo(v[v.length - 2], v[v.length - 1]); }
		};
		registerOperatorProcessor("c", curve);
		registerOperatorProcessor("v", curve);
		registerOperatorProcessor("y", curve);
		// For example, re 10 20 100 0.5 gives the corners (10,20), (110,20), (110,20.5) and
		// (10,20.5), then closes back to the first corner.
		registerOperatorProcessor("re", new PathOp() {
			void apply(float[] v) {
				path.add(new ArrayList<float[]>());
				lineTo(v[0], v[1]);
				lineTo(v[0] + v[2], v[1]);
				lineTo(v[0] + v[2], v[1] + v[3]);
				lineTo(v[0], v[1] + v[3]);
				closePath();
			}
		});
		registerOperatorProcessor("h", new PathOp() {
			void apply(float[] v) { closePath(); }
		});
		// After painting, the path is cleared because a PDF path ends at its painting operator.
		PathOp fill = new PathOp() {
			void apply(float[] v) { fillPath(); path.clear(); }
		};
		registerOperatorProcessor("f", fill);
		registerOperatorProcessor("F", fill);
		registerOperatorProcessor("f*", fill);
		PathOp stroke = new PathOp() {
			void apply(float[] v) { strokePath(); path.clear(); }
		};
		registerOperatorProcessor("S", stroke);
		PathOp closeStroke = new PathOp() {
			void apply(float[] v) { closePath(); strokePath(); path.clear(); }
		};
		registerOperatorProcessor("s", closeStroke);
		PathOp fillStroke = new PathOp() {
			void apply(float[] v) { fillPath(); strokePath(); path.clear(); }
		};
		registerOperatorProcessor("B", fillStroke);
		registerOperatorProcessor("B*", fillStroke);
		PathOp closeFillStroke = new PathOp() {
			void apply(float[] v) { closePath(); fillPath(); strokePath(); path.clear(); }
		};
		registerOperatorProcessor("b", closeFillStroke);
		registerOperatorProcessor("b*", closeFillStroke);
		// n ends a path without painting it, for example after a clip, so its points give no rule.
		registerOperatorProcessor("n", new PathOp() {
			void apply(float[] v) { path.clear(); }
		});
	}

	/**
	 * 抽取startPage到endPage（从1开始）各页的表格
	 * @return 表格列表，没有表格时为null
	 */
	public ArrayList<AnalyseForm> TextWithPosition(int startPage, int endPage, PDDocument pd) throws IOException {
		// Resetting forms stops a second call from returning the previous call's tables.
		forms = null;
		setStartPage(startPage);
		setEndPage(endPage);
		getText(pd);
		return forms;
	}

	@Override
	protected void startPage(PDPage page) throws IOException {
		super.startPage(page);
		rules = new ArrayList<float[]>();
		characterListMapping = new HashMap<String, TreeMap<Float, TreeSet<Float>>>();
		chars = new ArrayList<TextPosition>();
		path.clear();
		// The height is taken after the reset, and textLines and cutRules use it to flip y.
		pageHeight = page.findMediaBox().getHeight();
	}

	@Override
	protected void processTextPosition(TextPosition text) {
		super.processTextPosition(text);
		chars.add(text);
		TreeMap<Float, TreeSet<Float>> xs = characterListMapping.get(text.getCharacter());
		if (xs == null) {
			xs = new TreeMap<Float, TreeSet<Float>>();
			characterListMapping.put(text.getCharacter(), xs);
		}
		// Positions use the direction-adjusted x and y; a character seen twice at the same x and y
		// is stored once.
		TreeSet<Float> ys = xs.get(text.getXDirAdj());
		if (ys == null) {
			ys = new TreeSet<Float>();
			xs.put(text.getXDirAdj(), ys);
		}
		ys.add(text.getYDirAdj());
	}

	@Override
	protected void endPage(PDPage page) throws IOException {
		// endPage runs after all of the page's text and paths are in, so chars and rules are
		// complete here. LineToForms is driven by sortAll, then processWord, then LineToForms, and
		// the last may return null for a page with no tables.
		LineToForms ltf = new LineToForms(cutRules(), characterListMapping, textLines(), pageHeight);
		ltf.sortAll();
		ltf.processWord();
		ArrayList<AnalyseForm> pageForms = ltf.LineToForms();
		if (pageForms != null) {
			if (forms == null) {
				forms = new ArrayList<AnalyseForm>();
			}
			forms.addAll(pageForms);
		}
		super.endPage(page);
	}

	/**
	 * 按基线把字归成行，自上而下；行的位置为行首x和基线y（y轴向上）
	 */
	private LinkedHashMap<LinePosition, String> textLines() {
		// Sorting by baseline and then by x lets one pass split the characters into lines.
		Collections.sort(chars, new Comparator<TextPosition>() {
			public int compare(TextPosition a, TextPosition b) {
				int c = Float.compare(a.getYDirAdj(), b.getYDirAdj());
				return c != 0 ? c : Float.compare(a.getXDirAdj(), b.getXDirAdj());
			}
		});
		ArrayList<ArrayList<TextPosition>> lines = new ArrayList<ArrayList<TextPosition>>();
		for (TextPosition t : chars) {
			ArrayList<TextPosition> last = lines.isEmpty() ? null : lines.get(lines.size() - 1);
			// A new line starts when the baseline lies more than max(1, half the height) below the
			// line's first character. For example, with a first character at y 100 and height 10,
			// y 104 joins the line and y 106 starts a new one.
			if (last == null || t.getYDirAdj() - last.get(0).getYDirAdj() > Math.max(1f, last.get(0).getHeightDir() / 2)) {
				last = new ArrayList<TextPosition>();
				lines.add(last);
			}
			last.add(t);
		}
		LinkedHashMap<LinePosition, String> res = new LinkedHashMap<LinePosition, String>();
		for (ArrayList<TextPosition> line : lines) {
			Collections.sort(line, new Comparator<TextPosition>() {
				public int compare(TextPosition a, TextPosition b) {
					return Float.compare(a.getXDirAdj(), b.getXDirAdj());
				}
			});
			StringBuilder sb = new StringBuilder();
			TextPosition prev = null;
			for (TextPosition t : line) {
				// A space goes in when the gap after the previous character exceeds half its
				// width; for example, a previous x of 50 and width of 6 end at 56, and a next x of
				// 60 leaves a gap of 4, which is more than 3.
				if (prev != null && t.getXDirAdj() - (prev.getXDirAdj() + prev.getWidthDirAdj()) > prev.getWidthDirAdj() / 2) {
					sb.append(' ');
				}
				sb.append(t.getCharacter());
				prev = t;
			}
			TextPosition first = line.get(0);
			// The key is the first character's x and the flipped baseline; for example, on a page
			// 842 high, baseline 100 becomes 742.
			res.put(new LinePosition(new float[] { first.getXDirAdj(), pageHeight - first.getYDirAdj() }), sb.toString());
		}
		return res;
	}

	private void lineTo(float x, float y) {
		// A segment with no preceding m still gets a subpath to hold its point.
		if (path.isEmpty()) {
			path.add(new ArrayList<float[]>());
		}
		// Applies the current transformation matrix, so points from differently transformed
		// drawing calls share one page space with y pointing up.
		Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
		float dx = ctm.getValue(0, 0) * x + ctm.getValue(1, 0) * y + ctm.getValue(2, 0);
		float dy = ctm.getValue(0, 1) * x + ctm.getValue(1, 1) * y + ctm.getValue(2, 1);
		path.get(path.size() - 1).add(new float[] { dx, dy });
	}

	private void closePath() {
		// Closing repeats the first point, so stroking draws the closing segment too; an empty
		// path is left alone.
		if (!path.isEmpty() && !path.get(path.size() - 1).isEmpty()) {
			ArrayList<float[]> sub = path.get(path.size() - 1);
			sub.add(sub.get(0));
		}
	}

	/** 每个子路径的外框若是细长的，记为一条表格线 */
	private void fillPath() {
		for (ArrayList<float[]> sub : path) {
			addRule(sub, 0);
		}
	}

	/** 描边的每条线段按线宽记为一条表格线 */
	private void strokePath() {
		// The half line width widens each segment's box; for example, a horizontal line stroked
		// 0.5 wide becomes a box 0.5 tall.
		float half = (float) getGraphicsState().getLineWidth() / 2;
		for (ArrayList<float[]> sub : path) {
			for (int i = 1; i < sub.size(); i++) {
				// Each pair of consecutive points is one segment, taken as a two-point sublist
				// view.
				addRule(sub.subList(i - 1, i + 1), half);
			}
		}
	}

	private void addRule(List<float[]> points, float grow) {
		if (points.isEmpty()) {
			return;
		}
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (float[] p : points) {
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]);
			maxY = Math.max(maxY, p[1]);
		}
		minX -= grow;
		maxX += grow;
		minY -= grow;
		maxY += grow;
		// A box is kept only if its smaller side is at most MAX_RULE; for example, 100 by 0.5 is
		// kept and 100 by 4 is dropped. A single-point subpath makes a zero-size box and is kept.
		if (Math.min(maxX - minX, maxY - minY) > MAX_RULE) {
			return;
		}
		rules.add(new float[] { minX, minY, maxX, maxY });
	}

	/**
	 * 把每条表格线在与之相交的横竖线处切开，整条画出的行线、列线与逐格画出的一样交给LineToForms
	 */
	private ArrayList<FormCell> cutRules() {
		ArrayList<FormCell> res = new ArrayList<FormCell>();
		for (float[] r : rules) {
			// r[a] and r[a + 2] are the rule's ends along its length, and r[b] and r[b + 2] its
			// extent across it.
			int a = r[2] - r[0] < r[3] - r[1] ? 1 : 0; // 沿线的轴：竖线为y，横线为x
			int b = 1 - a;
			TreeSet<Float> cuts = new TreeSet<Float>();
			// The rule's own far end is always a cut, so the last piece reaches the end.
			cuts.add(r[a + 2]);
			for (float[] o : rules) {
				float c = (o[a] + o[a + 2]) / 2;
				// Another rule o cuts r when o runs crosswise (shorter along a than along b), when
				// o's extent across overlaps r's within MAX_RULE, and when o's centre lies more
				// than MAX_RULE inside r's ends. The crosswise test keeps r from cutting itself.
				// For example, a horizontal rule from x 0 to 300 crossed by a vertical one at x
				// 150 is cut at 150, while a vertical one at x 2 makes no cut.
				if (o[a + 2] - o[a] < o[b + 2] - o[b] && o[b] - MAX_RULE <= r[b + 2] && o[b + 2] + MAX_RULE >= r[b]
						&& c > r[a] + MAX_RULE && c < r[a + 2] - MAX_RULE) {
					cuts.add(c);
				}
			}
			float from = r[a];
			// The pieces run from each cut to the next, for example 0 to 150 and then 150 to 300.
			for (float to : cuts.tailSet(from, false)) {
				float[] p = r.clone();
				p[a] = from;
				p[a + 2] = to;
				// Each piece becomes a FormCell built from its min x, the page height minus its
				// max y, and its height.
				res.add(new FormCell(new FormPosition(p[0], pageHeight - p[3], p[3] - p[1])));
				from = to;
			}
		}
		return res;
	}

	/** 路径操作符：把数值参数交给apply */
	private abstract class PathOp extends OperatorProcessor {
		abstract void apply(float[] v);

		@Override
		public void process(PDFOperator operator, List<COSBase> arguments) throws IOException {
			// Operands that are not numbers become 0, so the operand positions that apply reads
			// stay aligned.
			float[] v = new float[arguments.size()];
			for (int i = 0; i < v.length; i++) {
				COSBase arg = arguments.get(i);
				v[i] = arg instanceof COSNumber ? ((COSNumber) arg).floatValue() : 0;
			}
			apply(v);
		}
	}
}
