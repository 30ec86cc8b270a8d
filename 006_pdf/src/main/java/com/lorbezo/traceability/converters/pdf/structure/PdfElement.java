package com.lorbezo.traceability.converters.pdf.structure;

import com.lorbezo.traceability.converters.pdf.run.Functions;
import com.lorbezo.traceability.converters.pdf.visitor.Visitor;

/**
 * Classe abstraite pour un élément du pdf (Cell et Line sont des PdfElement)
 *
 */
public abstract class PdfElement implements Comparable {

	public abstract int getYCoordinate();
	public abstract int getXCoordinate();
	
	/**
	 * Elements are ordered by Y with 3 units of slack, larger Y first, then by X left to right; 0
	 * only when both coordinates are within 3 and the classes match. Elements of different classes
	 * at the same place both compare as greater, so a sorted set keeps them in insertion order.
	 */
	public int compareTo(Object other) {
		int y1 = ((PdfElement) other).getYCoordinate();
		int y2 = this.getYCoordinate();
		int x1 = ((PdfElement) other).getXCoordinate();
		int x2 = this.getXCoordinate();

		// Example: Y 100 against Y 110 sorts this element after the other; against 102 the X
		// comparison decides.
		if (y1 > y2 && !Functions.areAlmostTheSame(y1, y2, 3)) {
			return -1;
		} else if (Functions.areAlmostTheSame(y1, y2, 3) && x1 > x2
				&& !Functions.areAlmostTheSame(x1, x2, 3)) {
			return -1;
		} else if (Functions.areAlmostTheSame(y1, y2, 3)
				&& Functions.areAlmostTheSame(x1, x2, 3)
				&& this.getClass().getName()
						.equals(other.getClass().getName())) {
			return 0;
		}
		return 1;
	}
	
	public abstract void accept(Visitor v);

}
