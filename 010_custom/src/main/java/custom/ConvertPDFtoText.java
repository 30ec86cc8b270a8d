/*
 * Extracts text from a PDF file by overriding the per-glyph callback of a PDFBox text-location
 * example and joining glyphs by their rounded positions. extractText loads the document, tries an
 * empty password if it is encrypted, then feeds each page's content stream to processStream, which
 * calls processTextPosition for each glyph. In flat mode every glyph goes into sb, preceded by a
 * newline, tab or space chosen from the change in y and the gap in x. In column mode runs of close
 * glyphs become Column objects added to a Record built for each page, and each page's Record text
 * is gathered in recordString. The setters must be called before extractText, since each page's
 * Record is built from these fields and glyph handling reads them.
 */
package custom;

import custom.record.Column;
import custom.record.Record;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.examples.util.PrintTextLocations;
import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.util.TextPosition;

public class ConvertPDFtoText extends PrintTextLocations {
	private String _pdfFilePath;
	/**
	 * Previous glyph's rounded y, x and width; they are reset to 0 for each page, and 0 is read as
	 * "no previous glyph", so the first glyph of a page always starts a new line or row.
	 */
	private long _previousY = 0L;
	private long _previousX = 0L;
	private long _previousCharWidth = 0L;
	/**
	 * In flat mode this holds the whole output; in column mode it holds only the text of the
	 * column being built.
	 */
	private StringBuffer sb = new StringBuffer();
	private StringBuffer recordString = new StringBuffer();
	private boolean _processEmptyColumns;
	private int _maxColumnCount;
	private int _minColumnCount;
	private int _positionDiff;
	private int _yDiff = 0;
	private int[] _rowStartXPositions;
	private boolean _handleWrapping = false;
	private boolean _sortRecords = false;
	private Long _maxWrappedLines;
	private Long _wrappedLinesXDiff;
	private boolean _mergeRowWithyDiff = false;
	private long[] _blockStartXPositions;
	private String _headerNames;

	public void setMergeRowWithyDiff(boolean _mergeRowWithyDiff) {
		this._mergeRowWithyDiff = _mergeRowWithyDiff;
	}

	public void setSortRecords(boolean _sortRecords) {
		this._sortRecords = _sortRecords;
	}

	public void setBlockStartXPositions(long[] _blockStartXPositions) {
		this._blockStartXPositions = _blockStartXPositions;
	}

	public void setHandleWrapping(boolean handleWrapping) {
		this._handleWrapping = handleWrapping;
	}

	public void setHandleWrapping(boolean handleWrapping, Long maxLines,
			Long xDiff) {
		this._handleWrapping = handleWrapping;
		this._maxWrappedLines = maxLines;
		this._wrappedLinesXDiff = xDiff;
	}

	public void setRowStartXPositions(int[] rowStartXPositions) {
		this._rowStartXPositions = rowStartXPositions;
	}

	public void setyDiff(int _yDiff) {
		this._yDiff = _yDiff;
	}

	// Largest x gap still joined with a space instead of a tab; negative disables it.
	private int _spaceDiff = -1;
	private int[] _headerXPositions;
	private boolean _debug = false;
	/**
	 * The current page's Record; startX and startY are the position of the first glyph now in sb.
	 */
	private Record record;
	private long startX;
	private long startY;

	public boolean isDebug() {
		return _debug;
	}

	public void setDebug(boolean _debug) {
		this._debug = _debug;
	}

	public void setSpaceDiff(int _spaceDiff) {
		this._spaceDiff = _spaceDiff;
	}

	public ConvertPDFtoText(String pdfFilePath, boolean processEmptyColumns,
			int maxColumnCount, int minColumnCount, int positionDiff)
			throws IOException {
		this._pdfFilePath = pdfFilePath;
		this._processEmptyColumns = processEmptyColumns;
		this._maxColumnCount = maxColumnCount;
		this._minColumnCount = minColumnCount;
		this._positionDiff = positionDiff;
	}

	public ConvertPDFtoText(String pdfFilePath, boolean processEmptyColumns,
			String headerNames, int positionDiff) throws IOException {
		this._pdfFilePath = pdfFilePath;
		this._processEmptyColumns = processEmptyColumns;
		this._positionDiff = positionDiff;
		this._headerNames = headerNames;
	}

	public ConvertPDFtoText(String pdfFilePath, boolean processEmptyColumns,
			int[] headerXPositions, int positionDiff) throws IOException {
		this._pdfFilePath = pdfFilePath;
		this._processEmptyColumns = processEmptyColumns;
		this._positionDiff = positionDiff;
		this._headerXPositions = headerXPositions;
	}

	/**
	 * Returns Record output per page when _processEmptyColumns or debug is set, else the flat text
	 * in sb. A document that fails an empty password throws its CryptographyException.
	 */
	public String extractText() throws Exception {
		PDDocument document = null;
		try {
			document = PDDocument.load(_pdfFilePath);
			if (document.isEncrypted()) {
				try {
					document.decrypt("");
				} catch (CryptographyException e) {
					System.err
							.println("Error: Document is encrypted with a password.");
					throw e;
				}
			}

			List<PDPage> allPages = document.getDocumentCatalog().getAllPages();
			// Clearing both buffers stops a second extractText call from repeating earlier output;
			// in flat mode sb is then kept across all pages.
			sb.setLength(0);
			recordString.setLength(0);
			for (int i = 0; i < allPages.size(); i++) {
				// A fresh Record for each page, built from the settings current at that moment.
				if (_processEmptyColumns) {
					record = new Record(_maxColumnCount, _minColumnCount,
							_positionDiff, _headerNames, _headerXPositions,
							_rowStartXPositions, _handleWrapping,
							_maxWrappedLines, _wrappedLinesXDiff, _sortRecords,
							_blockStartXPositions, _yDiff, _mergeRowWithyDiff);
				}
				PDPage page = allPages.get(i);
				System.out.println(new StringBuilder("Processing page: ")
						.append(i).toString());
				_previousY = 0L;
				_previousX = 0L;
				_previousCharWidth = 0L;
				PDStream contents = page.getContents();
				if (contents != null) {
					processStream(page, page.findResources(), page
							.getContents().getStream());
				}
				// The last column of a page is never closed by a later glyph, so it is flushed
				// here before the page's Record is rendered.
				if (_processEmptyColumns) {
					if (sb.length() > 0) {
						Column column = new Column(sb.toString(), startX,
								startY);
						record.addColumn(column);
						sb.setLength(0);
					}
					if (isDebug()) {
						recordString.append(record.toStringWithPositions());
					} else {
						recordString.append(record.toString());
					}
				}
			}
		} finally {
			if (document != null) {
				document.close();
			}
		}
		// In debug mode recordString is returned even without column mode, in which case nothing
		// has been appended to it.
		if (isDebug())
			return recordString.toString();
		else if (_processEmptyColumns) {
			return recordString.toString();
		} else {
			return sb.toString();
		}
	}

	@Override
	protected void processTextPosition(TextPosition text) {
		if (_processEmptyColumns) {
			processTextPositionWithEmptyValues(text);
		} else {
			long x = Math.round(text.getX());
			long y = Math.round(text.getY());
			long charWidth = Math.round(text.getWidth());
			// Example with no space limit set: previous glyph at x=100, width 6, same y; a glyph
			// at x=106 has xDiff 6 <= 7 and is joined directly, while one at x=120 is preceded by
			// a tab.
			long xDiff = Math.abs(x - _previousX);
			if (_previousY != 0 && _previousY == y) {
				// With a space limit of 10: xDiff 0 joins directly, 1 to 10 inserts a space, and
				// anything wider inserts a tab.
				if (_spaceDiff >= 0) {
					if (_previousX != 0 && xDiff <= _spaceDiff) {
						if (xDiff == 0)
							sb.append(text.getCharacter());
						else
							sb.append(new StringBuilder(" ").append(
									text.getCharacter()).toString());
					} else {
						sb.append(new StringBuilder("\t").append(
								text.getCharacter()).toString());
					}
				} else {
					if (_previousX != 0 && xDiff <= (_previousCharWidth + 1)) {
						sb.append(text.getCharacter());
					} else {
						sb.append(new StringBuilder("\t").append(
								text.getCharacter()).toString());
					}
				}
			} else {
				// Any change in y starts a new line, so the flat output begins with a newline.
				sb.append(new StringBuilder("\n")
						.append(text.getCharacter()).toString());
			}
			_previousY = y;
			_previousX = x;
			_previousCharWidth = charWidth;
		}
	}

	private void processTextPositionWithEmptyValues(TextPosition text) {
		long x = Math.round(text.getX());
		long y = Math.round(text.getY());
		long charWidth = Math.round(text.getWidth());
		long xDiff = Math.abs(x - _previousX);
		// A glyph joins the current row if its y equals the previous y or is exactly _yDiff more;
		// with y=500 and _yDiff=2, a glyph at y=502 stays on the row.
		if (_previousY != 0
				&& (_previousY == y || ((_previousY + _yDiff) == y))) {
			// When a space limit is set, wide gaps only insert a tab inside the current column
			// text and never split the row into further columns.
			if (_spaceDiff >= 0) {
				if (_previousX != 0 && xDiff <= _spaceDiff) {
					if (xDiff == 0)
						sb.append(text.getCharacter());
					else
						sb.append(new StringBuilder(" ").append(
								text.getCharacter()).toString());
				} else {
					sb.append(new StringBuilder("\t").append(
							text.getCharacter()).toString());
				}
			} else {
				if (_previousX != 0 && xDiff <= (_previousCharWidth + 1)) {
					sb.append(text.getCharacter());
				} else {
					// A gap wider than the previous width plus one closes the current column at
					// its starting position and starts a new one at this glyph.
					Column column = new Column(sb.toString(), startX, startY);
					record.addColumn(column);
					sb.setLength(0);
					startX = x;
					startY = y;
					sb.append(text.getCharacter());
				}
			}
		} else {
			// A new row flushes any pending text as a column and calls record.add() before the new
			// row's first glyph is buffered.
			if (sb.length() > 0) {
				Column column = new Column(sb.toString(), startX, startY);
				record.addColumn(column);
			}
			record.add();
			sb.setLength(0);
			startX = x;
			startY = y;
			sb.append(text.getCharacter());
		}
		// Persisting the Y Position
		if ((_previousY + _yDiff) != y) {
			_previousY = y;
		}
		_previousX = x;
		_previousCharWidth = charWidth;
	}

}
