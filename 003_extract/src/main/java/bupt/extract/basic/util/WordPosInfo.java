/*
 * Holds one word and its x and y position, set only by the constructor and afterwards read through
 * getters.
 */
package bupt.extract.basic.util;

/**
 * 单元格中的一个字及其坐标（y轴向下）
 */
public class WordPosInfo {
	private String word;
	private float x;
	private float y;

	public WordPosInfo(String word, float x, float y) {
		this.word = word;
		this.x = x;
		this.y = y;
	}

	public String getWord() {
		return word;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
