/*
 * Collects positioned text fragments into numbered rows and renders them as tab-separated text.
 * Callers open a row with add() and fill it with addColumn() calls. Each add() stores the next key
 * in _recordList, counting from 1, and every loop here walks keys 1 to the map size. toString may
 * first fold rows into an earlier row that shares a Y, then merge rows whose first columns lie
 * within _yDiff, then reorder rows. It then aligns columns against header names, header X
 * positions, or the first row that has exactly _maxColumnCount columns. These steps change the
 * stored rows in place, so a second toString call works on already rearranged data.
 */
package custom.record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Record {

	/**
	 * Total number records
	 */
	private long _recordCount;
	
	/**
	 * -- Map that stores lines as data. {@link java.util.List} object
	 *    stores list of columns
	 */
	private Map<Long, List<Column>> _recordList;
	
	/**
	 * X Difference Position
	 */
	private int _xDiff;
	
	/**
	 * Y Difference Position
	 */
	private int _yDiff;
	
	/**
	 * Maximum number of columns in a row
	 */
	private int _maxColumnCount;
	
	/**
	 * Minimum number of columns in a row
	 */
	private int _minColumnCount;
	
	/**
	 * Comma separated header names
	 */
	private String _headerNames;
	
	/**
	 * X Position of headers
	 */
	private int[] _headerXPositions;
	
	/**
	 * X Position of rows
	 */
	private int[] _rowStartXPositions;
	
	/**
	 * When true, toString first runs rearrangeData, which moves columns to an earlier row with the
	 * same exact Y and folds the rows in between into it.
	 */
	private boolean _handleWrapping;
	
	/**
	 * When true, toString replaces _recordList with the map returned by PDFBoxUtils.sortRecords,
	 * after any folding and merging.
	 */
	private boolean _sortRecords;
	
	/**
	 * Start X of each block, read as ascending. getBlockPositionForColumn assigns a column to the
	 * last start not above its X. The X position layout also passes these to
	 * PDFBoxUtils.createDataBlocks.
	 */
	private long[] _blockStartXPositions;
	
	/**
	 * rearrangeData records a fold range only when the row holding the shared Y is fewer than this
	 * many rows away. A null constructor argument keeps 5.
	 */
	private long _maxWrappedLines = 5;
	
	/**
	 * Largest X distance, inclusive, at which rearrangeData appends a following row's column text
	 * to a head-row column. A null argument keeps 4.
	 */
	private long _wrappedLinesXDiff = 4;
	
	/**
	 * When true, toString runs mergeRowsWithYDiff after any rearrangement.
	 */
	private boolean _mergeRowWithyDiff = false;
	

	/**
	 * Constructor
	 * 
	 * @param maxColumnCount
	 * @param minColumnCount
	 * @param xDiff
	 */
	public Record(int maxColumnCount,
			int minColumnCount,
			int xDiff,
			String headerNames,
			int[] headerXPositions,
			int[] rowStartXPositions,
			boolean handleWrapping,
			Long maxWrappedLines,
			Long wrappedLinesXDiff,			
			boolean sortRecords,
			long[] blockStartXPositions,
			int yDiff,
			boolean mergeRowWithyDiff) {

		_maxColumnCount = maxColumnCount;
		_minColumnCount = minColumnCount;
		_xDiff = xDiff;
		_recordCount = 0;
		_recordList = new HashMap<Long, List<Column>>();
		_headerNames = headerNames;
		_headerXPositions = headerXPositions;
		_rowStartXPositions = rowStartXPositions;
		_handleWrapping = handleWrapping;
		// A null wrap limit or X tolerance leaves the field's default in place.
		if(maxWrappedLines != null) {
			_maxWrappedLines = maxWrappedLines;
		}
		if(wrappedLinesXDiff != null) {
			_wrappedLinesXDiff = wrappedLinesXDiff;
		}
		_sortRecords = sortRecords;
		_blockStartXPositions = blockStartXPositions;
		_yDiff = yDiff;
		_mergeRowWithyDiff = mergeRowWithyDiff;
	}

	/**
	 * Add row
	 */
	public void add() {
		// The count is incremented before the put, so keys run 1, 2, 3 and match the 1-to-size
		// loops used for rendering.
		_recordCount++;
		_recordList.put(_recordCount, new ArrayList<Column>());
	}

	/**
	 * Add column to the current row
	 * 
	 * @param column
	 *            column with data and X & Y axis positions
	 */
	public void addColumn(Column column) {
		// Needs a prior add(). With _recordCount still 0 there is no list under key 0, so get
		// returns null.
		_recordList.get(_recordCount).add(column);
	}

	@Override
	public String toString() {
		
		// Folding runs before Y merging, and both run before sorting and the header scans, which
		// therefore see the combined rows.
		if(_handleWrapping) {
			rearrangeData();
		}
		if(_mergeRowWithyDiff) {
			mergeRowsWithYDiff();
		}
		if(_sortRecords) {
			_recordList = PDFBoxUtils.sortRecords(_recordList);
		}
		
		// Header names win over header X positions. A blank or whitespace-only name string falls
		// through to the X positions.
		if(_headerNames != null &&
				!_headerNames.trim().equals("")) {
			return toStringBasedonHeader();
		}
		else if(_headerXPositions != null &&
				_headerXPositions.length > 0) {
			return toStringBasedonHeaderXPositions();
		}
		StringBuffer sb = new StringBuffer();
		long count = _recordList.size();

		// Stays all zeros when no row has exactly _maxColumnCount columns.
		long[] columnPosition = new long[_maxColumnCount];

		// Take the column positions from the first row
		// that has the maximum number of columns
		L0: for (long i = 1; i <= count; i++) {
			List<Column> columns = _recordList.get(i);
			if (!columns.isEmpty()
					&& columns.size() == _maxColumnCount) {
				for (int j = 0; j < columns.size(); j++) {
					Column column = columns.get(j);
					columnPosition[j] = column.getxPosition();
				}
				break L0;
			}
		}

		for (long i = 1; i <= count; i++) {
			List<Column> columns = _recordList.get(i);
			// Empty rows, including rows emptied by folding or merging, produce no output line.
			if (!columns.isEmpty()) {
				// Only rows with at least _minColumnCount and fewer than _maxColumnCount columns
				// are realigned; the rest are written in list order. Example: reference X 10, 50,
				// 90 with _xDiff 5. Column B at 52 matches slot 2 (distance 2) and C at 88 matches
				// slot 3 (distance 2). The row becomes a tab, then B and a tab, then C and a tab.
				if (columns.size() < _maxColumnCount
						&& columns.size() >= _minColumnCount) {
					StringBuffer recordData = new StringBuffer();
					for (int j = 0; j < columnPosition.length; j++) {
						long x = columnPosition[j];
						Column actualColumn = null;
						for (int k = 0; k < columns.size(); k++) {
							Column column = columns.get(k);
							if (column.getxPosition() == x
									|| Math.abs(x - column.getxPosition()) < _xDiff) {
								actualColumn = column;
								break;
							}
						}
						if (actualColumn == null) {
							recordData.append("\t");
						} else {
							recordData.append(actualColumn.getData() + "\t");
						}
					}
					// If no slot received non-blank text, the row falls back to its own columns in
					// list order instead of printing only tabs.
					if (recordData.toString().trim().equals("")) {
						for (int j = 0; j < columns.size(); j++) {
							Column column = columns.get(j);
							sb.append(column.getData() + "\t");
						}
					} else {
						sb.append(recordData.toString());
					}
				} else {
					for (int j = 0; j < columns.size(); j++) {
						Column column = columns.get(j);
						sb.append(column.getData() + "\t");
					}
				}
				sb.append("\n");
			}
		}

		return sb.toString();
	}
	
	/**
	 * Pairs each non-empty row with other rows whose first column lies within _yDiff in Y and in
	 * the same block. It then appends each paired row's columns to its start row. Example with
	 * _yDiff 5: rows 1 and 2 with first Y 100 and 102 give {1:[2]}. Scanning row 2 then skips row
	 * 1, because row 1 already lists only row 2. Row 2 is therefore merged into row 1 once.
	 */
	private void mergeRowsWithYDiff() {
		
		long count = _recordList.size();
		Map<Long, List<Long>> rowsToMergeMap =
				new HashMap<Long, List<Long>>();
		
		for(long i=1; i<=count; i++) {
			
			List<Column> startRowColumns = _recordList.get(i);
			if(startRowColumns == null ||
					startRowColumns.size() <= 0) {
				continue;
			}
			
			long startRowYPosition = 
					startRowColumns.get(0).getyPosition();
			// With no block start positions every column falls in block 0.
			long startRowBlockPosition =
					getBlockPositionForColumn(startRowColumns.get(0));
			
			for(long y=1; y<=count; y++) {
				List<Column> rowColumns = _recordList.get(y);
				if(rowColumns == null ||
						rowColumns.size() <= 0) {
					continue;
				}
				long yPosition = rowColumns.get(0).getyPosition();
				long blockPosition = getBlockPositionForColumn(rowColumns.get(0));
				
				// Skip the start row itself, rows too far apart in Y
				// and rows from another block
				if(i == y || 
						(Math.abs(yPosition - startRowYPosition) > _yDiff)
						|| startRowBlockPosition != blockPosition) {
					continue;
				}
				
				// Once a start row has a list, further matches are appended without the
				// reverse-pair check below.
				if(rowsToMergeMap.get(i) != null) {
					rowsToMergeMap.get(i).add(y);
					continue;
				}
				
				// If we are entering row in reverse order then skip current row
				if(rowsToMergeMap.containsKey(y) &&
						rowsToMergeMap.get(y).size() == 1 &&
						rowsToMergeMap.get(y).get(0) == i) {
					continue;
				}
				
				List<Long> rowsList = new ArrayList<Long>();
				rowsList.add(y);
				rowsToMergeMap.put(i, rowsList);
			}
		}
		
		// Start rows are visited in HashMap key order, which is not guaranteed to be ascending.
		Iterator<Long> rowKeysIterator = rowsToMergeMap.keySet().iterator();
		while(rowKeysIterator.hasNext()) {
			
			long startRecord = rowKeysIterator.next();
			List<Long> mergeRecordList = rowsToMergeMap.get(startRecord);
			List<Column> columns = _recordList.get(startRecord);
			if(columns == null ||
					mergeRecordList == null) {
				continue;
			}
			
			Iterator<Long> mergeRowIterator = mergeRecordList.iterator();
			while(mergeRowIterator.hasNext()) {
				Long mergeRowPosition = mergeRowIterator.next();
				List<Column> mergedColumns = _recordList.get(mergeRowPosition);
				
				if(mergedColumns == null) {
					continue;
				}
				
				// A row that has a column at the same X as the start row is kept apart.
				boolean skipMerge = false;
				Iterator<Column> columnIterator = mergedColumns.iterator();
				while(columnIterator.hasNext()) {
					Column column = columnIterator.next();
					Iterator<Column> otherColumnIterator = columns.iterator();
					while(otherColumnIterator.hasNext()) {
						Column startRowColumn = otherColumnIterator.next();
						// Exact X equality only; no _xDiff tolerance applies here.
						if(startRowColumn.getxPosition() == column.getxPosition()) {
							skipMerge = true;
							break;
						}
					}
					if(skipMerge) {
						break;
					}
				}
				
				if(skipMerge) {
					continue;
				}
				
				columns.addAll(mergedColumns);
				// mergedColumns is that row's own list, so removeAll leaves the row empty, and the
				// text renderers skip it.
				_recordList.get(mergeRowPosition).removeAll(mergedColumns);
			}
		}
	}
	

	/**
	 * Finds columns whose exact Y already belongs to an earlier row, moves them there, and folds
	 * the rows in between into that row. Example with defaults: row 2 holds Total at X 10, Y 100,
	 * row 3 holds amount at X 12, Y 110, and row 4 holds a column at Y 100. Range 2 to 3 is
	 * recorded, since 4 minus 2 is under 5. X 12 is within 4 of X 10, so row 2 reads Total amount.
	 * Row 3 is emptied, and the row 4 column moves to row 2.
	 */
	private void rearrangeData() {
		
		long count = _recordList.size();
		
		Map<Long, Long> rowYPositionsMap = new HashMap<Long, Long>();
		Map<Long, List<Column>> misAlignedDataMap = new HashMap<Long, List<Column>>();
		Map<Long, List<Column>> misAlignedDataRowMap = new HashMap<Long, List<Column>>();
		// Straight Start and End rows merge
		Map<Long, Long> rowsToMergeMap = new HashMap<Long, Long>();
		
		
		for(long i=1; i<=count; i++) {
			
			List<Column> columns = _recordList.get(i);
			Iterator<Column> iterator = columns.iterator();
			while(iterator.hasNext()) {
				Column column = iterator.next();
				long columnYPosition = column.getyPosition();
				// rowYPositionsMap keeps, for each Y, the last row that claimed it. A column whose
				// Y was first claimed by another row counts as displaced.
				if(rowYPositionsMap.containsKey(columnYPosition) &&
						rowYPositionsMap.get(columnYPosition) != i) {
					
					// Misplace
					
					long rowPosition = rowYPositionsMap.get(columnYPosition);
					// When blocks are configured, a column in a different block from the earlier
					// row's first column is not moved; its own row takes over that Y instead.
					if(_blockStartXPositions != null) {
						boolean isBlockSame = false;
						long currentBlockPosition = getBlockPositionForColumn(column);
						long previousBlockPosition = 0;
						if(_recordList.get(rowPosition) != null) {
							previousBlockPosition = getBlockPositionForColumn(_recordList.get(rowPosition).get(0));
							if(currentBlockPosition == previousBlockPosition) {
								isBlockSame = true;
							}
						}
						if(!isBlockSame) {
							rowYPositionsMap.put(columnYPosition, i);
							continue;
						}
					}
					// A later displaced column for the same earlier row overwrites the end. The
					// range therefore reaches the row just above the last such column within the
					// limit.
					if(Math.abs(i - rowPosition) < _maxWrappedLines) {
						rowsToMergeMap.put(rowPosition, i-1);
					}

					if(misAlignedDataMap.get(rowPosition) == null) {
						List<Column> columnList = new ArrayList<Column>();
						columnList.add(column);
						misAlignedDataMap.put(rowPosition, columnList);
						// Both maps point at the same list object. misAlignedDataRowMap keeps only
						// the last list put for row i.
						misAlignedDataRowMap.put(i, columnList);
					} else {
						List<Column> columnList =
								misAlignedDataMap.get(rowPosition);
						columnList.add(column);
						misAlignedDataMap.put(rowPosition, columnList);
						misAlignedDataRowMap.put(i, columnList);
					}
				} else {
					rowYPositionsMap.put(columnYPosition, i);
				}
			}
		}

		Iterator<Long> iterator = rowsToMergeMap.keySet().iterator();

		while(iterator.hasNext()) {
			long startRecord = iterator.next();
			long endRecord = rowsToMergeMap.get(startRecord);
			List<Column> columns = _recordList.get(startRecord);
			long i = startRecord + 1;
			// Position row by row and merge vertical lines
			while(i <= endRecord) {
				// Columns held in the misaligned maps are placed by those maps below
				if(misAlignedDataRowMap.containsKey(i)) {
					_recordList.get(i).removeAll(misAlignedDataRowMap.get(i));
				}
				List<Column> mergedColumnsList = new ArrayList<Column>();
				Iterator<Column> columnIterator = columns.iterator();
				while(columnIterator.hasNext()) {
					Column column = columnIterator.next();
					StringBuffer columnDataBuffer = new StringBuffer(column.getData());
					List<Column> currentColumns = _recordList.get(i);
					Iterator<Column> currentColumnIterator = currentColumns.iterator();
					while(currentColumnIterator.hasNext()) {
						Column currentColumn = currentColumnIterator.next();
						// The tolerance here is inclusive, unlike the strict _xDiff test in
						// toString.
						if(currentColumn.getxPosition() == column.getxPosition() ||
								Math.abs(currentColumn.getxPosition() - column.getxPosition()) <= _wrappedLinesXDiff) {
							// Value is misplaced
							// Merge values if coordinates are same
							// As they belong to same tag
							if(currentColumn.getData() != null) {
								// Matched text is trimmed and joined with a single space.
								columnDataBuffer.append(" " + currentColumn.getData().trim());
								mergedColumnsList.add(currentColumn);
							}
						}
					}
					column.setData(columnDataBuffer.toString());
				}
				// Remove
				List<Column> currentColumns = _recordList.get(i);
				Iterator<Column> mergedColumnIterator = mergedColumnsList.iterator();
				while(mergedColumnIterator.hasNext()) {
					Column column = mergedColumnIterator.next();
					currentColumns.remove(column);
				}
				
				// Add current columns to head row
				columns.addAll(currentColumns);
				// Remove current columns
				_recordList.get(i).removeAll(_recordList.get(i));
				i++;
			}
		}
		
		// Moved columns are added to their earlier rows only after all folding, so none of them is
		// joined into a head column's text.
		for(long i=1; i<=count; i++) {
			if(misAlignedDataMap.containsKey(i)) {
				_recordList.get(i).addAll(
						misAlignedDataMap.get(i));
			}
		}

		// The same columns are then dropped from the rows they were found in.
		Iterator<Long> misAlignedRowIterator = misAlignedDataRowMap.keySet().iterator();
		while(misAlignedRowIterator.hasNext()) {
			long rowPosition = misAlignedRowIterator.next();
			List<Column> columns = misAlignedDataRowMap.get(rowPosition);
			_recordList.get(rowPosition).removeAll(columns);
		}
	}
	
	/**
	 * Returns the last block start not above the column's X, stopping at the first start that
	 * exceeds it. Example: starts 0, 300, 600 and X 450. 0 and 300 pass and 600 stops the scan,
	 * giving 300. Null starts, or an X below the first start, give 0.
	 */
	private long getBlockPositionForColumn(Column column) {
		long blockPosition = 0;
		for(int i=0; _blockStartXPositions != null && i<_blockStartXPositions.length; i++) {
			long blockXPosition = _blockStartXPositions[i];
			if(column.getxPosition() < blockXPosition) {
				break;
			}
			blockPosition = blockXPosition;
		}
		return blockPosition;
	}
	
	private String toStringBasedonHeaderXPositions() {
		
		StringBuffer sb = new StringBuffer();

		
		// Row start values are boxed so the contains check below compares Long values.
		List<Long> rowStartXPositionsList = new ArrayList<Long>();
		
		if(_rowStartXPositions != null &&
				_rowStartXPositions.length > 0) {
			for(int i=0; i<_rowStartXPositions.length; i++) {
				rowStartXPositionsList.add(new Long(_rowStartXPositions[i]));
			}
		}
		
		long count = _recordList.size();		

		// Cleanup row by row
		// Add empty columns between headers
		for(long i=1; i<=count; i++) {
			
			List<Column> columns = _recordList.get(i);
			if(!columns.isEmpty()) {
				// Must be executed when doing lookup
				Collections.sort(columns);
			} else {
				continue;
			}
			
			// Row by row cleanup
			for(int j=0; j<_headerXPositions.length; j++) {
				long headerPositionX = _headerXPositions[j];
				Column previousColumn = null;
				Column emptyColumn = null;
				Iterator<Column> iterator = columns.iterator();
				while(iterator.hasNext()) {
					Column column = iterator.next();
					// A gap is a header X strictly between two neighbouring columns and more than
					// _xDiff right of the left one. A leading gap is a header X left of the first
					// column, unless that column sits at a configured row start X. Example:
					// columns at 10 and 100, header 60, _xDiff 5. 60 lies between them and 50
					// exceeds 5, so an empty column at 60 is added, which prints as an extra tab.
					if(previousColumn != null &&
							headerPositionX < column.getxPosition() &&
							headerPositionX > previousColumn.getxPosition() &&
							Math.abs(headerPositionX - previousColumn.getxPosition()) > _xDiff) {
						emptyColumn = 
								new Column("", headerPositionX, column.getyPosition());
						break;
					} else if(previousColumn == null &&
							headerPositionX < column.getxPosition() &&
							!rowStartXPositionsList.contains(new Long(column.getxPosition()))) {
						emptyColumn = new Column("", headerPositionX, column.getyPosition());
						break;
					}
					
					previousColumn = column;
				}
				
				// At most one empty column is added per header per row. The re-sort lets later
				// headers see it.
				if(emptyColumn != null) {
					columns.add(emptyColumn);
					Collections.sort(columns);
				}
			}
		}
		
		// Block grouping runs after padding and replaces the whole map.
		if(_blockStartXPositions != null &&
				_blockStartXPositions.length > 0) {
			_recordList = PDFBoxUtils.createDataBlocks(_recordList, _blockStartXPositions);
			// Update count
			count = _recordList.size();
		}

		for(long i=1; i<=count; i++) {
			
			List<Column> columns = _recordList.get(i);
			if(!columns.isEmpty()) {
				Iterator<Column> iterator = columns.iterator();
				while(iterator.hasNext()) {
					Column column = iterator.next();					
					sb.append(column.getData() + "\t");
				}
				sb.append("\n");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Derives header X positions from columns whose text matches a header name, then pads rows
	 * like the X position layout, but without the leading-gap rule.
	 */
	private String toStringBasedonHeader() {
		
		StringBuffer sb = new StringBuffer();

		long count = _recordList.size();
		
		
		// Find headers X positions
		String[] headerColumns = _headerNames.split(",");
		// Names are compared as split, without trimming, against each column's trimmed text, so a
		// space after a comma stays part of the name.
		List<String> headerNamesList = Arrays.asList(headerColumns);
		List<Long> headersPositionList = new ArrayList<Long>();
		// This loop reads every row, so header names are found in any row.
		for(long i=1; i<=count; i++) {
			List<Column> columns = _recordList.get(i);
			if(!columns.isEmpty()) {
				Iterator<Column> iterator = columns.iterator();
				while(iterator.hasNext()) {
					Column column = iterator.next();
					if(column.getData() != null &&
							headerNamesList.contains(column.getData().trim())) {
						headersPositionList.add(column.getxPosition());	
					}
				}				
			}
		}
		
		Long[] headersPosition = headersPositionList.toArray(new Long[0]);
		
		// Cleanup row by row
		// Add empty columns between headers
		for(long i=1; i<=count; i++) {
			
			List<Column> columns = _recordList.get(i);
			if(!columns.isEmpty()) {
				// Must be executed when doing lookup
				Collections.sort(columns);
			} else {
				continue;
			}
			
			// Row by row cleanup
			for(int j=0; j<headersPosition.length; j++) {
				long headerPositionX = headersPosition[j];
				Column previousColumn = null;
				Column emptyColumn = null;
				Iterator<Column> iterator = columns.iterator();
				while(iterator.hasNext()) {
					Column column = iterator.next();
					// Example: previous column at 10 with _xDiff 5. Header 15 adds nothing, while
					// header 16 with a column beyond it adds an empty column at 16.
					if(previousColumn != null &&
							headerPositionX < column.getxPosition() &&
							headerPositionX > previousColumn.getxPosition() + _xDiff) {
						emptyColumn = new Column("", headerPositionX, column.getyPosition());
						break;
					}
					previousColumn = column;
				}
				
				if(emptyColumn != null) {
					columns.add(emptyColumn);
					Collections.sort(columns);
				}
			}
		}

		for(long i=1; i<=count; i++) {
			
			List<Column> columns = _recordList.get(i);
			if(!columns.isEmpty()) {
				Iterator<Column> iterator = columns.iterator();
				while(iterator.hasNext()) {
					Column column = iterator.next();					
					sb.append(column.getData() + "\t");
				}
				sb.append("\n");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Print string with X & Y axis positions
	 * 
	 * @return string version of record
	 */
	public String toStringWithPositions() {
		StringBuffer sb = new StringBuffer();
		long count = _recordList.size();

		for (long i = 1; i <= count; i++) {

			List<Column> columns = _recordList.get(i);

			// Must be executed when doing lookup
			Collections.sort(columns);

			Iterator<Column> iterator = columns.iterator();
			while (iterator.hasNext()) {
				Column column = iterator.next();
				sb.append(column.getData() + "(" + column.getxPosition()
						+ "," + column.getyPosition() + ")" + "\t");
			}

			sb.append("\n");
		}

		return sb.toString();
	}
}
