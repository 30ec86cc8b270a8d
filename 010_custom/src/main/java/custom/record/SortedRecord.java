/*
 * Wraps one row's columns so that rows can be ordered by the Y of their first column.
 */
package custom.record;

import java.util.List;

public class SortedRecord implements Comparable<SortedRecord> {
	
	public List<Column> getColumns() {
		return _columns;
	}

	public void setColumns(List<Column> _columns) {
		this._columns = _columns;
	}	
	
	private List<Column> _columns;
	
	public SortedRecord(
			List<Column> columns) {
		_columns = columns;
	}

	/**
	 * Orders rows by first-column Y, ascending. A null or empty column list counts as Y 0, and the
	 * long difference is cast to int.
	 */
	@Override
	public int compareTo(SortedRecord o) {
		
		long currentObjectyPosition = 0;
		if(_columns != null &&
				_columns.size() > 0	) {
			currentObjectyPosition = _columns.get(0).getyPosition();
		}
		
		long compareObjectyPosition = 0;
		if(o.getColumns() != null &&
				o.getColumns().size() > 0	) {
			compareObjectyPosition = o.getColumns().get(0).getyPosition();
		}
		
		return (int)(currentObjectyPosition - compareObjectyPosition);
	}
	
	

}
