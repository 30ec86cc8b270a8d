/*
 * Locates raster images on each page with a reduced content stream engine that only tracks the
 * transformation matrix and records the box each image XObject covers. find() then optionally
 * separates images drawn over larger ones, merges nearby boxes, clips them to the crop box and
 * filters them by size. It renders the page at 150 DPI and cuts each kept box out as a JPEG, with
 * coordinates measured from the crop box's top left. A fresh PictureFinder is used per page and
 * one renderer is reused across pages; backgrounds under overlays come from a second rendering
 * that draws only the other images.
 */
package jce.pdf;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.round;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.Matrix;

/** Finds the pictures on the PDF pages that are drawn as images.
 * Vector drawings (drawn with path operators) are ignored.
 *
 * The position comes from the Do operator of the image and the current transformation matrix. */
public final class PictureFinder extends PDFStreamEngine {
	/**
	 * Plain mutable result record; positions are in PDF points growing downward from the crop box
	 * top, so top is at most bottom.
	 */
	public static final class Picture {
		/** 1-based. */
		public int page;
		/** Position in pt from the top and from the left of the page crop box. */
		public float top, bottom, left, right;
		/** The area rendered from the page, encoded as JPEG. */
		public byte[] jpeg;
	}

	/** Is a small picture (smaller than {@link #MIN_SIDE} pt) kept?
	 * (Given the page and the left/top/right/bottom position in pt from the top left, as returned by {@link #find}.) */
	public interface Wanted {
		/**
		 * Receives the crop-box-relative box of a candidate whose sides are both already at least
		 * MIN_SMALL.
		 */
		boolean keep(int page, float left, float top, float right, float bottom);
	}

	/** Minimum side of the pictures kept without asking. */
	private static final float MIN_SIDE = 40f; // pt
	/** Minimum side of the small pictures offered to {@link Wanted}. */
	private static final float MIN_SMALL = 15f; // pt
	/** The pictures are cut from a rendering of the page at {@link #DPI} and encoded as JPEG. */
	private static final float DPI = 150f;

	/** The boxes of the images drawn on the page, from the Do operator. */
	private final List<Rectangle2D> rects = new ArrayList<>();

	/**
	 * Only these operators are registered, so text and path operators are ignored; Save/Restore
	 * keep the matrix right across q/Q nesting, and DrawObject lets form XObjects be processed so
	 * images inside them are found too.
	 */
	private PictureFinder() {
		addOperator(new org.apache.pdfbox.contentstream.operator.state.Concatenate());
		addOperator(new org.apache.pdfbox.contentstream.operator.DrawObject());
		addOperator(new org.apache.pdfbox.contentstream.operator.state.Save());
		addOperator(new org.apache.pdfbox.contentstream.operator.state.Restore());
		addOperator(new org.apache.pdfbox.contentstream.operator.state.SetMatrix());
	}

	@Override protected void processOperator(org.apache.pdfbox.contentstream.operator.Operator op,
	List<org.apache.pdfbox.cos.COSBase> args) throws IOException {
		// Every operator other than a Do naming an image XObject goes to the base engine; the
		// image itself is never decoded here.
		if (!"Do".equals(op.getName()) || args.isEmpty() || !(args.get(0) instanceof org.apache.pdfbox.cos.COSName) // process normally
		|| !(getResources().getXObject((org.apache.pdfbox.cos.COSName)args.get(0)) instanceof org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject))
			super.processOperator(op, args);
		else { // it is an image in the page: we track its position
			final org.apache.pdfbox.util.Matrix m = getGraphicsState().getCurrentTransformationMatrix();
			/* The image is the unit square mapped by the matrix: the box spanned by
			 * its corners (0,0) and (1,1). */
			final float x0 = m.getTranslateX(), y0 = m.getTranslateY();
			// E.g. scales 100 and 200 with translation (50,60) and no shear give the corners
			// (50,60) and (150,260).
			final float x1 = x0+m.getScaleX()+m.getShearX(), y1 = y0+m.getShearY()+m.getScaleY();
			// min and abs turn negative scales, such as flipped images, into a box with positive
			// size.
			rects.add(new Rectangle2D.Float(min(x0, x1), min(y0, y1), abs(x1-x0), abs(y1-y0)));
		}
	}

	/** Collects the pictures of the 1-based pages [from;to]. Empty list if there are none. */
	public static List<Picture> find(PDDocument pdf, int from, int to) throws IOException {
		return find(pdf, from, to, false);
	}

	/** Collects the pictures of the 1-based pages [from;to]. Empty list if there are none.
	 * @param withoutText render the pictures without the text, and treat the images drawn over
	 * others ({@link #overlays}) separately */
	public static List<Picture> find(PDDocument pdf, int from, int to, boolean withoutText) throws IOException {
		return find(pdf, from, to, withoutText, null);
	}

	/** As the previous one; pictures with sides of at least {@link #MIN_SMALL} pt but smaller
	 * than {@link #MIN_SIDE} pt are kept if <code>small</code> accepts them. */
	public static List<Picture> find(PDDocument pdf, int from, int to, boolean withoutText,
	Wanted small) throws IOException {
		final List<Picture> out = new ArrayList<Picture>();
		PDFRenderer text = null; // created on the first page with pictures

		for (int p=from; p<=to; p++) {
			// A new engine per page keeps rects limited to that page's images.
			final PictureFinder f = new PictureFinder();
			f.processPage(pdf.getPage(p-1));
			// Pages without images skip rendering altogether.
			if (f.rects.isEmpty()) continue;

			final PDRectangle cb = pdf.getPage(p-1).getCropBox();
			// Boxes are in the same user space as the crop box, so clipping and offsets can use cb
			// directly.
			final Rectangle2D page = new Rectangle2D.Float(cb.getLowerLeftX(), cb.getLowerLeftY(), cb.getWidth(), cb.getHeight());
			/* The images drawn over others are kept apart from the rest. */
			final List<Rectangle2D> over = withoutText? overlays(f.rects): new ArrayList<Rectangle2D>();
			final List<Rectangle2D> under = new ArrayList<>(f.rects);
			// Identity comparison works because overlays returns the very objects it was given; an
			// equal box elsewhere in the list stays in under.
			under.removeIf(r -> over.stream().anyMatch(o -> o==r));
			/* The remaining images are merged with their close neighbours. */
			final List<Rectangle2D> joined = join(under);
			final List<Rectangle2D> backs = new ArrayList<>(), areas = new ArrayList<>();
			final List<Rectangle2D> all = new ArrayList<>(joined);
			all.addAll(over);
			for (final Rectangle2D r: all) {
				final Rectangle2D c = r.createIntersection(page); // clipped to the crop box
				// Kept if both sides reach 40 pt, or both reach 15 pt and the callback agrees:
				// e.g. 30x50 pt is offered to small, 10x50 pt is dropped.
				final boolean keep = c.getWidth()>=MIN_SIDE && c.getHeight()>=MIN_SIDE
						|| small!=null && c.getWidth()>=MIN_SMALL && c.getHeight()>=MIN_SMALL
						&& small.keep(p, (float)(c.getMinX()-cb.getLowerLeftX()), (float)(cb.getUpperRightY()-c.getMaxY()),
								(float)(c.getMaxX()-cb.getLowerLeftX()), (float)(cb.getUpperRightY()-c.getMinY()));
				if (!keep) continue;
				// Only merged non-overlay boxes touching an overlay are cut from the images-only
				// rendering; overlays and untouched boxes come from the normal one.
				areas.add(c);
				/* A background under overlaid images is cut from a rendering without them. */
				if (joined.contains(r) && over.stream().anyMatch(r::intersects))
					backs.add(c);
			}
			if (areas.isEmpty()) continue;
			// Created lazily and reused for later pages; its kind depends only on withoutText.
			if (text == null)
				text = withoutText? new TextlessRenderer(pdf): new PDFRenderer(pdf);
			// One full-page rendering serves every area on the page; the images-only rendering,
			// with the overlays left out, is made only when some background is needed.
			final BufferedImage page1 = text.renderImageWithDPI(p-1, DPI),
				back = backs.isEmpty()? null:
					new ImagesOnlyRenderer(pdf, over).renderImageWithDPI(p-1, DPI);
			/* From PDF units (72 per inch) to pixels. */
			final float s = DPI/72f;
			// At 150 DPI the scale is about 2.083 px per pt, so a 72 pt wide box becomes 150 px.
			for (final Rectangle2D c: areas) {
				final BufferedImage img = backs.contains(c)? back: page1;
				// The raster origin is top left and the renderer turns the page by its rotation,
				// so the box, measured from the crop box top left, is turned the same way; x
				// and y are floored at 0 and w, h trimmed to the raster so rounding never reaches
				// past its edge.
				final int rot = (pdf.getPage(p-1).getRotation()%360+360)%360;
				final float u0 = (float)(c.getMinX()-cb.getLowerLeftX()), u1 = (float)(c.getMaxX()-cb.getLowerLeftX()),
					v0 = (float)(cb.getUpperRightY()-c.getMaxY()), v1 = (float)(cb.getUpperRightY()-c.getMinY());
				final float cw = cb.getWidth(), ch = cb.getHeight();
				final boolean turned = rot==90 || rot==270;
				final int x = Math.max(0, round((rot==90? ch-v1: rot==180? cw-u1: rot==270? v0: u0)*s)),
					y = Math.max(0, round((rot==90? u0: rot==180? ch-v1: rot==270? cw-u1: v0)*s)),
					w = Math.min(img.getWidth()-x, round((float)(turned? c.getHeight(): c.getWidth())*s)),
					h = Math.min(img.getHeight()-y, round((float)(turned? c.getWidth(): c.getHeight())*s));
				// Areas that round to nothing or lie beyond the raster are skipped.
				if (w <= 0 || h <= 0) continue;

				final Picture pic = new Picture();
				pic.page = p;
				pic.top = (float)(cb.getUpperRightY()-c.getMaxY());
				pic.bottom = (float)(cb.getUpperRightY()-c.getMinY());
				pic.left = (float)(c.getMinX()-cb.getLowerLeftX());
				pic.right = (float)(c.getMaxX()-cb.getLowerLeftX());
				pic.jpeg = jpeg(img.getSubimage(x, y, w, h));
				out.add(pic);
			}
		}
		return out;
	}

	/** Renders everything except the text. */
	private static final class TextlessRenderer extends PDFRenderer {
		TextlessRenderer(PDDocument pdf) {
			super(pdf);
		}

		@Override protected org.apache.pdfbox.rendering.PageDrawer createPageDrawer(
		org.apache.pdfbox.rendering.PageDrawerParameters p) throws IOException {
			// The empty glyph methods suppress all text drawing, leaving paths, shadings and
			// images.
			return new org.apache.pdfbox.rendering.PageDrawer(p) {
				@Override protected void showFontGlyph(Matrix m,
				org.apache.pdfbox.pdmodel.font.PDFont font, int code, String unicode, org.apache.pdfbox.util.Vector d) {}
				@Override protected void showFontGlyph(Matrix m,
				org.apache.pdfbox.pdmodel.font.PDFont font, int code, org.apache.pdfbox.util.Vector d) {}
				@Override protected void showType3Glyph(org.apache.pdfbox.util.Matrix m,
				org.apache.pdfbox.pdmodel.font.PDType3Font font, int code,
				String unicode, org.apache.pdfbox.util.Vector d) {}
			};
		}
	}

	/** The images that are at least 80% covered by earlier images, when the bounding box
	 * of those earlier images is more than four times larger. */
	static List<Rectangle2D> overlays(List<Rectangle2D> rs) {
		// Only earlier images count, since later ones are painted over them; e.g. a 10x10 image
		// 85% inside a 40x40 one gives covered 85 ≥ 80 and below 1600 > 400, so it is an overlay.
		final List<Rectangle2D> out = new ArrayList<>();
		for (int i=0; i<rs.size(); i++) {
			final Rectangle2D r = rs.get(i);
			final double area = r.getWidth()*r.getHeight();
			double covered = 0;
			Rectangle2D below = null; // bounding box of the earlier images under this one
			for (int j=0; j<i; j++) {
				final Rectangle2D o = rs.get(j);
				if (o.intersects(r)) {
					final Rectangle2D c = o.createIntersection(r);
					covered += c.getWidth()*c.getHeight();
					below = below==null? o.getBounds2D(): below.createUnion(o);
				}
			}
			// area>0 keeps zero-size boxes out, which would otherwise pass 0 ≥ 0.
			if (below!=null && area>0 && covered>=0.8*area && below.getWidth()*below.getHeight()>4*area)
				out.add(r);
		}
		return out;
	}

	/** Renders only the images, leaving out the given overlaid ones. */
	private static final class ImagesOnlyRenderer extends PDFRenderer {
		/**
		 * Boxes in user space as built by processOperator, compared with a 1 pt tolerance in
		 * drawImage.
		 */
		private final List<Rectangle2D> leaveOut;

		ImagesOnlyRenderer(PDDocument pdf, List<Rectangle2D> leaveOut) {
			super(pdf);
			this.leaveOut = leaveOut;
		}

		@Override protected org.apache.pdfbox.rendering.PageDrawer createPageDrawer(
		org.apache.pdfbox.rendering.PageDrawerParameters p) throws IOException {
			// Text, paths and shadings are all suppressed, so the rendering holds only images.
			return new org.apache.pdfbox.rendering.PageDrawer(p) {
				@Override protected void showFontGlyph(Matrix m,
				org.apache.pdfbox.pdmodel.font.PDFont font, int code, String unicode, org.apache.pdfbox.util.Vector d) {}
				@Override protected void showFontGlyph(Matrix m,
				org.apache.pdfbox.pdmodel.font.PDFont font, int code, org.apache.pdfbox.util.Vector d) {}
				@Override protected void showType3Glyph(org.apache.pdfbox.util.Matrix m,
				org.apache.pdfbox.pdmodel.font.PDType3Font font, int code,
				String unicode, org.apache.pdfbox.util.Vector d) {}
				@Override public void fillPath(int windingRule) {}
				@Override public void strokePath() {}
				@Override public void fillAndStrokePath(int windingRule) {}
				@Override public void shadingFill(org.apache.pdfbox.cos.COSName shadingName) {}

				/* Skips the images whose box matches one of the left out ones. */
				@Override public void drawImage(org.apache.pdfbox.pdmodel.graphics.image.PDImage image)
				throws IOException {
					// The same unit-square computation as processOperator, so a left-out box is
					// recognised by matching coordinates.
					final Matrix m = getGraphicsState().getCurrentTransformationMatrix();
					final float x0 = m.getTranslateX(), y0 = m.getTranslateY();
					final float x1 = x0+m.getScaleX()+m.getShearX(), y1 = y0+m.getShearY()+m.getScaleY();
					for (final Rectangle2D o: leaveOut) // same box within 1 pt
						if (abs(o.getMinX()-min(x0, x1))<1 && abs(o.getMinY()-min(y0, y1))<1
								&& abs(o.getMaxX()-max(x0, x1))<1 && abs(o.getMaxY()-max(y0, y1))<1)
							return;
					super.drawImage(image);
				}
			};
		}
	}

	/** Merges the images closer than 6 pt to each other into their bounding boxes. */
	private static List<Rectangle2D> join(List<Rectangle2D> in) {
		// Works on a copy so the caller's list is untouched; merged entries are new union objects.
		final List<Rectangle2D> rs = new ArrayList<>(in);
		restart:
		for (boolean merged = true; merged; ) {
			// After each merge the scan starts over, since the larger union may now reach boxes
			// already passed; it ends when a full pass merges nothing.
			merged = false;
			for (int i=0; i<rs.size(); i++)
				for (int j=i+1; j<rs.size(); j++) {
					final Rectangle2D a = rs.get(i), b = rs.get(j);
					// Growing a by 6 pt on every side makes boxes with a gap under 6 pt intersect:
					// x 0-50 and 55-100 merge into 0-100.
					final Rectangle2D grown = new Rectangle2D.Double(a.getX()-6, a.getY()-6,
							a.getWidth()+12, a.getHeight()+12);
					if (grown.intersects(b)) {
						rs.set(i, a.createUnion(b));
						rs.remove(j);
						merged = true;
						continue restart;
					}
				}
		}
		return rs;
	}

	private static byte[] jpeg(BufferedImage src) throws IOException {
		/* RGB without alpha for the JPEG writer. */
		final BufferedImage rgb = new BufferedImage(src.getWidth(), src.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		// Drawing onto a TYPE_INT_RGB image drops the alpha channel before the JPEG writer sees
		// it.
		rgb.createGraphics().drawImage(src, 0, 0, null);

		// Takes the first registered JPEG writer; next() throws if there is none.
		final ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
			w.setOutput(out);
			final ImageWriteParam p = w.getDefaultWriteParam();
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// Explicit quality 0.85 on the 0 to 1 scale.
			p.setCompressionQuality(0.85f);
			w.write(null, new IIOImage(rgb, null, null), p);
		} finally {
			// The writer is disposed even on failure, after try-with-resources has closed the
			// stream.
			w.dispose();
		}
		return bytes.toByteArray();
	}
}
