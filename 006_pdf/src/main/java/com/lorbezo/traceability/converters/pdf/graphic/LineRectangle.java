/*
 * Groups four GraphicLines that bound a rectangle and stores their bounding box as an integer AWT
 * Rectangle. The box comes from the smallest minimum and largest maximum over the four lines;
 * removeUsedLines then drops the links among those four lines.
 */
package com.lorbezo.traceability.converters.pdf.graphic;

import java.awt.Rectangle;
import java.util.ArrayList;

public class LineRectangle
{
	public GraphicLine line1;
	public GraphicLine line2;
	public GraphicLine line3;
	public GraphicLine line4;
	ArrayList<GraphicLine> list;
	Rectangle rectangle; // in javaAwt format
	
	public LineRectangle(final GraphicLine a, final GraphicLine b, final GraphicLine c, final GraphicLine d)
	{
		super();
		this.line1 = a;
		this.line2 = b;
		this.line3 = c;
		this.line4 = d;
		
		// The list mirrors line1 to line4 and drives the corner and link-removal methods; setLineN
		// does not update it.
		list = new ArrayList<GraphicLine>();
		list.add(line1);
		list.add(line2);
		list.add(line3);
		list.add(line4);
		
		final FloatingPoint p = getUpperLeftCorner();
		final FloatingPoint p2 = getLowerRightCorner();
		final int x = (int) p.getX();
		final int y = (int) p.getY();
		// Each corner is truncated before subtracting, e.g. minX 10.7 and maxX 50.2 give x 10 and
		// width 40.
		final int w = ((int) p2.getX()) - x;
		final int h = ((int) p2.getY()) - y;
	
		this.rectangle = new Rectangle(x, y, w, h);
	}
	
	public LineRectangle(final float pt1X, final float pt1Y, final float pt2X, final float pt2Y )
	{
		// Only rectangle is set here; the line fields and list stay null, so removeUsedLines and
		// the corner methods need the four-line constructor.
		final int x = (int) pt1X;
		final int y = (int) pt1Y;
		final int w = ((int) pt2X) - x;
		final int h = ((int) pt2Y) - y;
	
		this.rectangle = new Rectangle(x, y, w, h);
	}
	
	public void removeUsedLines()
	{
		// Clears every pairing among the four lines in both directions, matched by
		// LinesComparator; links to lines outside the rectangle remain.
		line1.getLinkedLines().removeAll(list);
		line2.getLinkedLines().removeAll(list);
		line3.getLinkedLines().removeAll(list);
		line4.getLinkedLines().removeAll(list);
	}
	
	public FloatingPoint getUpperLeftCorner()
	{
		// Needs a non-empty list; X and Y minima may come from different lines, e.g. a vertical
		// line at x 20 and a horizontal one at y 40 give (20,40).
		float minX = list.get(0).getMinX();
		float minY = list.get(0).getMinY();
		for(int i = 1; i<list.size(); i++)
		{
			final float tmpX = list.get(i).getMinX();
			final float tmpY = list.get(i).getMinY();
			if(minX > tmpX)
				minX = tmpX;
			if(minY > tmpY)
				minY = tmpY;
		}
		return new FloatingPoint(minX, minY);
	}
	
	public FloatingPoint getLowerRightCorner()
	{
		// Takes the largest maximum on each axis, independently per axis, mirroring
		// getUpperLeftCorner.
		float maxX = list.get(0).getMaxX();
		float maxY = list.get(0).getMaxY();
		for(int i = 1; i<list.size(); i++)
		{
			final float tmpX = list.get(i).getMaxX();
			final float tmpY = list.get(i).getMaxY();
			if(maxX < tmpX)
				maxX = tmpX;
			if(maxY < tmpY)
				maxY = tmpY;
		}
		return new FloatingPoint(maxX, maxY);
	}
	
	public GraphicLine getLine1() {
		return line1;
	}
	public void setLine1(final GraphicLine ligne1) {
		line1 = ligne1;
	}
	public GraphicLine getLine2() {
		return line2;
	}
	public void setLine2(final GraphicLine ligne2) {
		line2 = ligne2;
	}
	public GraphicLine getLine3() {
		return line3;
	}
	public void setLine3(final GraphicLine ligne3) {
		line3 = ligne3;
	}
	public GraphicLine getLine4() {
		return line4;
	}
	public void setLine4(final GraphicLine ligne4) {
		line4 = ligne4;
	}
	public ArrayList<GraphicLine> getList() {
		return list;
	}
	public void setList(final ArrayList<GraphicLine> liste) {
		this.list = liste;
	}
	public Rectangle getRectangle() {
		return rectangle;
	}
	public void setRectangle(final Rectangle rectangle) {
		this.rectangle = rectangle;
	}
	 public String linesToString()
	 {
		 return ("<RectangleLigne>\n"+line1.toString()+"\n"+line2.toString()+"\n"+line3.toString()+"\n"+line4.toString()+"\n</RectangleLigne>");
	 }
	 @Override
	 public String toString()
	 {
		 return ("<RectangleLigne>\n"+rectangle.getX()+"\n"+rectangle.getY()+"\n"+rectangle.getWidth()+"\n"+rectangle.getHeight()+"\n</RectangleLigne>");
	 }
}
