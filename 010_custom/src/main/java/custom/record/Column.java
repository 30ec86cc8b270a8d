/*
 * Holds one extracted text run with the rounded x and y of its first glyph. Ordering compares x
 * only, so sorting a row's columns puts them left to right.
 */
package custom.record;

import java.io.Serializable;

/**
 * Class to store the single column information as string.
 * 
 */
public class Column implements Serializable, Comparable<Column> {

	private static final long serialVersionUID = -37242954676470387L;

	private String _data;
	private long _xPosition;
	private long _yPosition;

	public Column(String text, long x, long y) {
		this._data = text;
		this._xPosition = x;
		this._yPosition = y;
	}

	public String getData() {
		return _data;
	}

	public void setData(String _data) {
		this._data = _data;
	}

	public long getxPosition() {
		return _xPosition;
	}

	public void setxPosition(long xPosition) {
		this._xPosition = xPosition;
	}

	public long getyPosition() {
		return _yPosition;
	}

	public void setyPosition(long yPosition) {
		this._yPosition = yPosition;
	}

	@Override
	public String toString() {
		// Renders as "(x,y)text", for example "(40,500)Total".
		return new StringBuilder("(").append(_xPosition).append(",")
				.append(_yPosition).append(")").append(_data).toString();
	}

	@Override
	public int compareTo(Column o) {
		// The x difference is cast to int; for example x=40 against x=100 gives -60, so 40 sorts
		// first.
		return (int) (this.getxPosition() - o.getxPosition());
	}

}
