/*
 * Holds a float point in PDF coordinates and tests it against another point, exactly or within a
 * square tolerance box, or against a band around a GraphicLine.
 */
package com.lorbezo.traceability.converters.pdf.graphic;

import java.awt.geom.Rectangle2D;

public class FloatingPoint
{
    protected float x; // X coord of the point (in pdf)
    protected float y; // Y coord of the point (in pdf)
    
    public FloatingPoint(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Overloads rather than overrides Object.equals, so collections still compare points by
     * identity; coordinates must match exactly.
     */
    public boolean equals(FloatingPoint aPoint)
    {
    	if(this.x == aPoint.x && this.y == aPoint.y)
    		return true;
    	return false;
    }
    
    public boolean crossLine(GraphicLine line, float tolerance)
	{
    	float x2 = line.getPointA().getX();
		float x3 = line.getPointB().getX();
		float y2 = line.getPointA().getY();
		float y3 = line.getPointB().getY();
	
		// The band is widened by 1.6 and built from pointB minus pointA, e.g. tolerance 5 on a
		// horizontal line (10,100)-(50,100) gives x 14, y 96, width 32, height 8; a negative
		// length makes contains return false.
		tolerance *= 1.6;	
		Rectangle2D.Float rect;
		
		if(line.getType().equals("horizontal"))
			rect = new Rectangle2D.Float(x2+(tolerance/2), y2-(tolerance/2), x3-x2-tolerance, y3-y2+tolerance);
		else
			rect = new Rectangle2D.Float(x2-(tolerance/2), y2+(tolerance/2), x3-x2+tolerance, y3-y2-tolerance);
		  
	    if (rect.contains(x, y))
	    	return true;
	    else
	        return false;
	}
    
    /**
     * Both bounds are inclusive, so a point exactly tolerance away on each axis still matches.
     */
    public boolean isAlmostTheSame(FloatingPoint other, float tolerance)
    {
        if((other.getX()-tolerance <= x && x <= other.getX()+tolerance) && (other.getY()-tolerance <= y && y <= other.getY()+tolerance))
        	return true;
        return false;
    }
    
    public float getX() {
        return x;
    }
    public void setX(float x) {
        this.x = x;
    }
    public float getY() {
        return y;
    }
    public void setY(float y) {
        this.y = y;
    }
}
