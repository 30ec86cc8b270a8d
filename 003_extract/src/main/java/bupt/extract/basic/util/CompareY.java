/*
 * Orders FormPosition by y ascending, treating y values less than 1.0 apart as equal.
 */
package bupt.extract.basic.util;

import java.util.Comparator;

import org.apache.pdfbox.util.FormPosition;

class CompareY implements Comparator<FormPosition>{
	
	/**
	 * 用于分析表格
	 * 认为有相同的y坐标的集合可以组成表格的一行,判断两个数据是否是相等
	 * 是允许由一定的误差范围的
	 */
	@Override
	public int compare(FormPosition a, FormPosition b) {
		if(Math.abs(a.getY()-b.getY())<1.0f)
			return 0;
		else if(a.getY()<b.getY())
			return -1;
		else
			return 1;		
	}	
}
