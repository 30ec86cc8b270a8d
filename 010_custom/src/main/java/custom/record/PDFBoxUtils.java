/*
 * Rearranges rows of columns held in maps keyed 1 to n and returns new HashMaps that use the same
 * key scheme. sortRecords orders whole rows by SortedRecord's natural order, and createDataBlocks
 * splits each row into x ranges that act as vertical blocks.
 */
package custom.record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PDFBoxUtils {
	public static Map<Long, List<Column>> sortRecords(
			Map<Long, List<Column>> map) {
		List<SortedRecord> list = new ArrayList<SortedRecord>();
		long size = map.size();
		// Reads keys 1 through size, so rows must be keyed consecutively from 1.
		for (long index = 1; index <= size; index++) {
			list.add(new SortedRecord(map.get(index)));
		}
		Collections.sort(list);
		Map<Long, List<Column>> _tempMmap = new HashMap<Long, List<Column>>();
		long index = 1;
		for (SortedRecord sortedRecord : list) {
			_tempMmap.put(index, sortedRecord.getColumns());
			index++;
		}

		return _tempMmap;
	}

	public static Map<Long, List<Column>> createDataBlocks(
			Map<Long, List<Column>> map, long[] blockRowStartX) {
		Map<Long, List<Column>> _tempMmap = new HashMap<Long, List<Column>>();
		int totalBlocks = blockRowStartX.length;
		Map<Integer, Long[]> _tempBlockMap = new HashMap<Integer, Long[]>();
		// Each block runs from its start up to, but not including, the next block's start, and the
		// last runs to Long.MAX_VALUE; starts {0, 300} give [0, 300) and [300, MAX).
		for (int i = 0; i < totalBlocks; i++) {
			if (i + 1 == totalBlocks) {
				_tempBlockMap.put(i, new Long[] { blockRowStartX[i],
						new Long(Long.MAX_VALUE) });
			} else {
				_tempBlockMap.put(i, new Long[] { blockRowStartX[i],
						blockRowStartX[i + 1] });
			}
		}

		// Output keys continue across blocks: 3 rows and 2 blocks give keys 1 to 3 for block 0 and
		// 4 to 6 for block 1, and a row with no columns in a block still gets an empty list.
		long index = 1;
		for (int i = 0; i < totalBlocks; i++) {
			Long[] _tempRange = _tempBlockMap.get(i);
			long blockStartXPosition = _tempRange[0];
			long blockEndXPosition = _tempRange[1];
			long size = map.size();
			for (long counter = 1; counter <= size; counter++) {
				List<Column> lst = map.get(counter);
				List<Column> _tempLst = new ArrayList<Column>();
				for (Column column : lst) {
					if (column.getxPosition() >= blockStartXPosition
							&& column.getxPosition() < blockEndXPosition) {
						_tempLst.add(column);
					}
				}
				// Orders the block's columns by x through Column.compareTo.
				Collections.sort(_tempLst);
				_tempMmap.put(index, _tempLst);
				index++;
			}
		}
		return _tempMmap;
	}
}
