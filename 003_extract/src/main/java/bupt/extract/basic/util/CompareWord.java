/*
 * Compares two WordPosInfo by coordinates only; for example, y 10.0 and 10.6 fall in one row and
 * go by x, while y 10.0 sorts before y 11.0.
 */
package bupt.extract.basic.util;

import java.util.Comparator;

/**
 * 单元格内的字按阅读顺序排列：先按行（y坐标，允许1.0误差），同一行再按x坐标
 */
class CompareWord implements Comparator<WordPosInfo>{

	@Override
	public int compare(WordPosInfo a, WordPosInfo b) {
		if(Math.abs(a.getY()-b.getY())>=1.0f)
			return a.getY()<b.getY()?-1:1;
		return Float.compare(a.getX(), b.getX());
	}
}
