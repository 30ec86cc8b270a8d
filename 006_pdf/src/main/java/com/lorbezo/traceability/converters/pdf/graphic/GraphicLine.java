/*
 * Models an axis-aligned line segment on a PDF page and an undirected graph of links between such
 * lines, kept in comparator-ordered sets. addLink and removeLink update both ends of a link, so
 * each link appears in both lines' sets. Endpoints are shared FloatingPoint objects, so in-place
 * changes such as applyPageRotation are seen by every holder of those points. The type string,
 * "horizontal" or "vertical", selects the branch in the comparator, crossLine and
 * applyPageRotation.
 */
package com.lorbezo.traceability.converters.pdf.graphic;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.pdfbox.pdmodel.PDPage;

/**
 * A horizontal or vertical line drawn on a PDF page, with the lines linked to it.
 *
 */
public class GraphicLine
{
	/**
	 * Comparator used to sort lines (avoid duplicate)
	 *
	 */
	public static class LinesComparator implements Comparator<GraphicLine>
	{
		/**
		 * Orders vertical lines by minX, then minY, then maxY, and horizontal lines by minY, then
		 * minX, then maxX, with vertical before horizontal. Each float difference is truncated to
		 * int, so minX 10.4 against 10.9 gives 0 and the next key decides; lines whose keys all
		 * differ by less than 1 compare equal and a TreeSet keeps only one of them.
		 */
		public int compare(final GraphicLine o1, final GraphicLine o2)
		{
			if(o1.isVertical() && o2.isVertical())
			{
				int diff = (int) (o1.getMinX()-o2.getMinX());
				if(diff == 0)
				{
					diff = (int) (o1.getMinY()-o2.getMinY());
					if(diff == 0)
					{
						diff = (int) (o1.getMaxY()-o2.getMaxY());
						return diff;
					}
					else
						return diff;
				}
				else
					return diff;
			}
			else if (o1.isHorizontal() && o2.isHorizontal())
			{
				int diff = (int) (o1.getMinY()-o2.getMinY());
				if(diff == 0)
				{
					diff = (int) (o1.getMinX()-o2.getMinX());
					if(diff == 0)
					{
						diff = (int) (o1.getMaxX()-o2.getMaxX());	
						return diff;
					}
					else
						return diff;
				}
				else
					return diff;
			}
			else if (o1.isVertical() && o2.isHorizontal())
				return -1;
			else if (o1.isHorizontal() && o2.isVertical())
				return 1;
			
			// Reached when either line has another type; the result is 1 whatever the order of the
			// arguments.
			return 1;
				
		}
	}
			
	FloatingPoint pointA;
	FloatingPoint pointB;
	String type;
	float tolerance = 0;
	/**
	 * A TreeSet with LinesComparator, so add, remove and contains match by that comparator, not by
	 * equals.
	 */
	Set<GraphicLine> linkedLines; //list of lines corresponding to the graphic rectangle
	PDPage page;
	int numPage;
	boolean validated = false;
	
	public GraphicLine(final FloatingPoint a, final FloatingPoint b, final String paramType, final float paramTolerance, final PDPage paramPage, final int paramNumPage)
	{
		super();
		this.pointA = a;
		this.pointB = b;
		this.type = paramType;
		this.tolerance = paramTolerance;
		this.page = paramPage;
		this.numPage = paramNumPage;
	    // Each new line starts with its own empty set; clone and setLinkedLines can later replace
	    // it.
	    linkedLines = new TreeSet<GraphicLine>(new LinesComparator());
	}
	
	@Override
	public GraphicLine clone()
	{
		// The clone shares the endpoint objects and the linked set with this line, so links added
		// to one show in the other.
		final GraphicLine clone = new GraphicLine(pointA, pointB, type, tolerance, page, numPage);
		clone.linkedLines = linkedLines;
		return clone;
	}
	
	public void addLink(final GraphicLine l)
	{
		linkedLines.add(l);
		// Adds the reverse link too; if the other line's set already holds a line that compares
		// equal, this line is not added.
		l.getLinkedLines().add(this);
	}
	
	public void removeLink(final GraphicLine l)
	{
		linkedLines.remove(l);
		l.getLinkedLines().remove(this);
	}
	
	public void removeAllLinks()
	{
		// Iterates over a copy because the loop removes from linkedLines, which would otherwise
		// throw ConcurrentModificationException.
		for(GraphicLine linkLine : new HashSet<GraphicLine>(linkedLines))
		{
			linkedLines.remove(linkLine);
			linkLine.getLinkedLines().remove(this);
		}
	}
	
	/**
	 * Method which returns the minimum value of the X front
	 * @return the minimum value of the X front
	 */
	public float getMinX()
	{
		if(pointA.getX() < pointB.getX())
		    return pointA.getX();
		else
			return pointB.getX();
	}
	
	/**
	 * Method which returns the minimum value of the Y front
	 * @return the minimum value of the Y front
	 */
	public float getMinY() {
		if(pointA.getY() < pointB.getY())
		    return pointA.getY();
		else
			return pointB.getY();
	}
	
	/**
	 * Method which returns the maximum value of the X front
	 * @return the maximum value of the X front
	 */
	public float getMaxX() {
		if(pointA.getX() > pointB.getX())
		    return pointA.getX();
		else
			return pointB.getX();
	}
	
	/**
	 * Method which returns the maximum value of the Y front
	 * @return the maximum value of the Y front
	 */
	public float getMaxY() {
		if(pointA.getY() > pointB.getY())
		    return pointA.getY();
		else
			return pointB.getY();
	}
	
	@Override
	public String toString()
	{
		return (type+": ["+pointA.getX()+" : "+pointA.getY()+"] " + " ["+pointB.getX()+" : "+pointB.getY()+"] | "
				+linkedLines.size() +"linked lines");
	}

	public boolean isValidated()
	{
		return validated;
	}

	public void setValidated(final boolean b)
	{
		this.validated = b;
	}

	
	//Usual methods
	public boolean isHorizontal()
	{
		return getType().equals("horizontal");
	}
	
	public boolean isVertical()
	{
		return getType().equals("vertical");
	}
	
	/**
     * Returns a boolean indicating whether the whole line lies strictly within the tolerance around the given Y
     */
    public boolean isAtSameYThan(final float aY)
    {
        // Example: tolerance 2 and aY 100 need every Y of the line strictly between 98 and 102.
        if(getMinY() > aY-getTolerance() && getMaxY() < aY+getTolerance())
        	return true;
        else
        	return false;
    }
    
    public boolean isAtSameXThan(final float aX)
    {
        // Same strict test on X: the whole line must lie strictly within tolerance of aX.
        if(getMinX() > aX-getTolerance() && getMaxX() < aX+getTolerance())
        	return true;
        else
        	return false;
    }
 
    
    //Classical Getters & Setters
	public FloatingPoint getPointA() {
		return pointA;
	}
	public void setPointA(final FloatingPoint PointA) {
		this.pointA = PointA;
	}
	public FloatingPoint getPointB() {
		return pointB;
	}
	public String getType() {
		return type;
	}	
	public void setPointB(final FloatingPoint pointB) {
		this.pointB = pointB;
	}
	public Set<GraphicLine> getLinkedLines() {
		return linkedLines;
	}
	
	public HashSet<GraphicLine> getAllLinkedLinesAtSameY()
	{
		final HashSet<GraphicLine> res = new HashSet<GraphicLine>();
	
		for (final GraphicLine graphicLine : linkedLines)
		{
			// Types are compared with ==, so only the same String instance matches; each step
			// needs a strictly larger maxX, which ends the recursion and walks the chain of
			// same-type links rightward.
			if(graphicLine.getType() == getType() && graphicLine.getMaxX() > getMaxX())
			{
				res.add(graphicLine);
				res.addAll(graphicLine.getAllLinkedLinesAtSameY());
			}
		}
		return(res);
	}
	
	public void setLinkedLines(final HashSet<GraphicLine> someLines) {
		// The replacement is a HashSet, which matches lines by equals rather than by
		// LinesComparator.
		this.linkedLines = someLines;
	}
	
	public float getTolerance() {
		return tolerance;
	}
	public void setTolerance(final float tolerance) {
		this.tolerance = tolerance;
	}
	public PDPage getPage() {
		return page;
	}
	public void setPage(final PDPage page) {
		this.page = page;
	}
	/**
	 * Sets the type of the line ("vertical" or "horizontal")
	 */
	public void setType(final String type) {
		this.type = type;
	}
	public int getNumPage() {
		return numPage;
	}
	public void setNumPage(final int numPage) {
		this.numPage = numPage;
	}
	
	/**
	 * Method to orient the line according to the rotation of its page
	 */
	public void applyPageRotation()
	{
		// Only 90, 180 and 270 change the line; a zero, negative or other angle leaves it as it
		// is.
		final int rotation = page.findRotation();
		
		if(rotation > 0)
		{
			final float pageHeight = page.findMediaBox().getHeight();
			final float pageWidth = page.findMediaBox().getWidth();
			
			// Coordinates are copied first because the points are changed in place and later steps
			// still need the old values.
			final float xA = pointA.x;
			final float yA = pointA.y;
			final float xB = pointB.x;
			final float yB = pointB.y;
			
			if(rotation == 90)
			{
				if(type.equals("horizontal"))
				{
					// Example: media box height 842, horizontal (100,50)-(300,50) becomes vertical
					// (792,100)-(792,300); pointA keeps the smaller coordinate along the line.
					pointA.setX(pageHeight - yA);
					pointA.setY(xA);
					pointB.setX(pageHeight - yB);
					pointB.setY(xB);
					setType("vertical");
				}
				else
				{
					// pointB's old Y feeds pointA so pointA still holds the smaller X after the
					// turn.
					pointA.setX(pageHeight - yB);
					pointA.setY(xB);
					pointB.setX(pageHeight - yA);
					pointB.setY(xA);
					setType("horizontal");
				}
				
			}
			else if(rotation == 180)
			{
				// Mirrors both axes and swaps the endpoints, keeping pointA at the smaller
				// coordinate.
				pointA.setX(pageWidth - xB);
				pointA.setY(pageHeight - yB);
				pointB.setX(pageWidth - xA);
				pointB.setY(pageHeight - yA);
			}
			else if(rotation == 270)
			{
				if(type.equals("horizontal"))
				{
					// Mapping is x' = y and y' = width - x; endpoints are swapped here so pointA
					// keeps the smaller Y.
					pointA.setX(yB);
					pointA.setY(pageWidth - xB);
					pointB.setX(yA);
					pointB.setY(pageWidth - xA);
					setType("vertical");
				}
				else
				{
					pointA.setX(yA);
					pointA.setY(pageWidth - xA);
					pointB.setX(yB);
					pointB.setY(pageWidth - xB);
					setType("horizontal");
				}
			}
		}
		
	}
	
	/**
	 * Non-static inner class, so each pair also holds a reference to an enclosing GraphicLine.
	 */
	public class CoupleLigne
	    {
	              public GraphicLine ligne1;
	
	              public GraphicLine ligne2;
	
	              public CoupleLigne(final GraphicLine a, final GraphicLine b)
	              {
	                       ligne1 = a;
	                       ligne2 = b;
	              }
	
	              public GraphicLine getLigne1()
	              {
	                       return ligne1;
	              }
	              public void setLigne1(final GraphicLine ligne1)
	              {
	                       this.ligne1 = ligne1;
	              }
	              public GraphicLine getLigne2()
	              {
	                       return ligne2;
	              }
	              public void setLigne2(final GraphicLine ligne2)
	              {
	                       this.ligne2 = ligne2;
	              }
	              @Override
	              public String toString()
	              {
	                       return("Couple :" +getLigne1().toString() + "|" + getLigne2().toString());
	              }
	    }

}
