/*
 * Finds the rectangular regions drawn on a PDF page by replaying its graphics operators. Each path
 * operator widens a bounding rectangle around the current path. A paint operator hands that
 * rectangle to done, which filters it and records it in top-down coordinates relative to the crop
 * box. endPath throws it away unpainted. find processes the page once, then merges boxes that
 * touch or overlap within 3 units until none remain.
 */
package jce.pdf;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;

final class BoxFinder extends PDFGraphicsStreamEngine {

	static final class Box {
		final float left, top, right, bottom;

		Box(float left, float top, float right, float bottom) {
			this.left = left; this.top = top; this.right = right; this.bottom = bottom;
		}

		/**
		 * True when the given rectangle fits inside this box with 3 units of slack on every side;
		 * y grows downward, so y0 is the upper edge.
		 */
		boolean holds(float x0, float y0, float x1, float y1) {
			return x0 >= left - 3 && x1 <= right + 3 && y0 >= top - 3 && y1 <= bottom + 3;
		}

		float area() { return (right - left) * (bottom - top); }
	}

	private final PDRectangle cb;
	private final List<Box> out = new ArrayList<>();
	private Rectangle2D path;
	private int curves, lines;

	private BoxFinder(PDPage page) {
		super(page);
		this.cb = page.getCropBox();
	}

	static List<Box> find(PDPage page) throws IOException {
		var f = new BoxFinder(page);
		f.processPage(page);
		var bs = new ArrayList<>(f.out);
		// The scan restarts after each merge because the grown box may now touch boxes already
		// passed; every merge removes one box, so the loop ends. Example: (0,0,100,50) and
		// (102,0,200,50) are 2 apart and become (0,0,200,50).
		for (var merged = true; merged; ) {
			merged = false;
			outer:
			for (var i = 0; i < bs.size(); i++) {
				for (var j = i + 1; j < bs.size(); j++) {
					var a = bs.get(i);
					var b = bs.get(j);
					if (a.left - 3 <= b.right && b.left <= a.right + 3
							&& a.top - 3 <= b.bottom && b.top <= a.bottom + 3) {
						bs.set(i, new Box(Math.min(a.left, b.left), Math.min(a.top, b.top),
								Math.max(a.right, b.right), Math.max(a.bottom, b.bottom)));
						bs.remove(j);
						merged = true;
						break outer;
					}
				}
			}
		}
		return bs;
	}

	private void add(Point2D p) {
		if (path == null) path = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
		else path.add(p);
	}

	private void done(PDColor color) {
		var r = path;
		// A path with curves and fewer than four straight edges counts as round and is dropped;
		// appendRectangle alone adds four lines.
		var round = curves > 0 && lines < 4;
		path = null;
		lines = curves = 0;
		if (r == null || round || white(color)) return;
		// Moves the origin to the crop box's upper-left corner with y downward; a crop top of 792
		// and path maxY of 700 give t = 92.
		var l = (float) (r.getMinX() - cb.getLowerLeftX());
		var t = (float) (cb.getUpperRightY() - r.getMaxY());
		var rt = (float) (r.getMaxX() - cb.getLowerLeftX());
		var b = (float) (cb.getUpperRightY() - r.getMinY());
		// Boxes narrower than 80 or shorter than 30 are ignored.
		if (rt - l < 80 || b - t < 30) return;
		// Skip rectangles covering most of the page.
		if ((rt - l) * (b - t) > 0.6f * cb.getWidth() * cb.getHeight()) return;
		// A box whose four edges all lie within 3 units of a recorded box is skipped, such as the
		// fill and stroke of one rectangle.
		for (var o : out) {
			if (Math.abs(o.left - l) < 3 && Math.abs(o.top - t) < 3
					&& Math.abs(o.right - rt) < 3 && Math.abs(o.bottom - b) < 3) return;
		}
		out.add(new Box(l, t, rt, b));
	}

	/**
	 * Null, pattern or componentless colors count as white. Four components count as white when
	 * their sum is under 0.02. Otherwise every component must be at least 0.98, so gray 1.0 is
	 * white.
	 */
	private static boolean white(PDColor c) {
		if (c == null || c.isPattern()) return true;
		var v = c.getComponents();
		if (v.length == 0) return true;
		if (v.length == 4) return v[0] + v[1] + v[2] + v[3] < 0.02f;
		for (var f : v) if (f < 0.98f) return false;
		return true;
	}

	@Override
	public void appendRectangle(Point2D a, Point2D b, Point2D c, Point2D d) {
		add(a); add(b); add(c); add(d);
		lines += 4;
	}

	@Override
	public void moveTo(float x, float y) { add(new Point2D.Float(x, y)); }

	@Override
	public void lineTo(float x, float y) { add(new Point2D.Float(x, y)); lines++; }

	@Override
	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		// Only the end point joins the bounds; control points are left out.
		add(new Point2D.Float(x3, y3));
		curves++;
	}

	@Override
	public Point2D getCurrentPoint() {
		// Reports the bounds' maximum corner, or the origin when no path is open.
		return path == null ? new Point2D.Float() : new Point2D.Double(path.getMaxX(), path.getMaxY());
	}

	@Override public void closePath() {}
	/**
	 * Bounds of a path ended without painting are discarded.
	 */
	@Override public void endPath() { path = null; lines = curves = 0; }
	@Override public void strokePath() { done(getGraphicsState().getStrokingColor()); }
	@Override public void fillPath(int windingRule) { done(getGraphicsState().getNonStrokingColor()); }
	@Override public void fillAndStrokePath(int windingRule) { done(getGraphicsState().getNonStrokingColor()); }
	@Override public void drawImage(PDImage image) {}
	@Override public void clip(int windingRule) {}
	@Override public void shadingFill(COSName shadingName) {}
}
