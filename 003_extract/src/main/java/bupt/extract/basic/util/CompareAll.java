/*
 * Orders FormCell objects by position y ascending and, for equal y, by height ascending, returning
 * 0 only when y and height are both exactly equal. LineToForms.sortAll uses it to order cells
 * before grouping rows.
 */
package bupt.extract.basic.util;

import java.util.Comparator;

import org.apache.pdfbox.util.FormCell;

class CompareAll implements Comparator<FormCell>{

	/***
	 * 用于进行数据分析
	 * 比较规则：
	 * 先按y坐标排序
	 * y坐标相同，按高度height进行排序，height大的数在后面
	 */
	@Override
	public int compare(FormCell a, FormCell b) {
		
		if((a.getPosition().getY()==b.getPosition().getY())&&(a.getPosition().getHeight()==b.getPosition().getHeight()))
		   return 0;
		else if((a.getPosition().getY()==b.getPosition().getY())&&(a.getPosition().getHeight()<b.getPosition().getHeight()))
			return -1;
		else if((a.getPosition().getY()==b.getPosition().getY())&&(a.getPosition().getHeight()>b.getPosition().getHeight()))
			return 1;
		else if(a.getPosition().getY()<b.getPosition().getY())
			return -1;
		else
			return 1;
	    
	}

}
