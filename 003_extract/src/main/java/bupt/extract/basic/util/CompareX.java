/*
 * Orders FormPosition by x ascending, treating x values closer than the tolerance as equal, so a
 * TreeSet keeps only the first of them.
 */
package bupt.extract.basic.util;

import java.util.Comparator;

import org.apache.pdfbox.util.FormPosition;

class CompareX implements Comparator<FormPosition>{

// 比较时允许误差
	private double tolerance=1.0;
	public CompareX(double tolerance){
		this.tolerance=tolerance;
	}
	@Override
	public int compare(FormPosition a, FormPosition b) {
		if(Math.abs(a.getX()-b.getX())<tolerance)
			return 0;
		else if(a.getX()<b.getX())
			return -1;
		else
			return 1;
		}
}
