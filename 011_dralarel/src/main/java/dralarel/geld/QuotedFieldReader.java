package dralarel.geld;

import dralarel.basics.CsvException;

/** The QuotedFieldReader class is used to extract the fields of a string
 * which is expected to contain separator delimited values. In contrast
 * to the StringTokenizer class the QuotedFieldReader observes quoted parts
 * (inside a quoted part the separator is taken as text and a doubled quote
 * stands for one quote), skips leading blanks and returns the entries
 * trimmed.
 */
class QuotedFieldReader {
	final TransactionImporter owner;

	char quoteChar = '\"';

	char separator = ';';

	int column = 0;

	int lineNumber;

	char[] chars;

	char[] buffer;

	int readPos = 0;

	int writePos = 0;

	int state = 0;

	QuotedFieldReader(TransactionImporter importer, String chars,
			char separator, char quoteChar, int lineNumber) {
		this.owner = importer;
		this.quoteChar = quoteChar;
		this.separator = separator;
		this.chars = chars.toCharArray();
		this.buffer = new char[this.chars.length];
		this.lineNumber = lineNumber;
	}

	/**
	 * Returns the next field with surrounding blanks trimmed, or null once the line is used up. A
	 * call can return at a separator or at the closing quote, so readPos and state carry over
	 * between calls.
	 */
	final String nextField() throws CsvException {
		String text = null;

		// Fields are built in place in one shared buffer. Without re-blanking it, a short field
		// would pick up the tail of a longer earlier field before trim() runs.
		writePos = 0; // Blank the buffer before reading the next field
		while (writePos < buffer.length) {
			buffer[writePos] = ' ';
			writePos++;
		}
		writePos = 0;
		// States: 0 skips leading blanks, 1 is unquoted text, 2 is inside quotes, 3 has just seen
		// a quote, 4 is after a closing quote until the next separator.
		while (readPos < chars.length) {
			char c = chars[readPos++];
			switch (state) {
				case 0: // Initial state
					column++;
					if (!Character.isSpaceChar(c)) {
						if (c == quoteChar) {
							state = 2; // Start quoted string
						} else {
							state = 1; // Start unquoted string
							// Step back so that state 1 stores this first character. Otherwise it
							// would be lost.
							readPos--; // Have to pick up the character again
						}
					} // Discard other leading spaces
					break;
				case 1: // Unquoted string
					if (c == separator) {
						state = 0;
						return String.valueOf(buffer).trim();
					} else {
						buffer[writePos++] = c;
					}
					break;
				case 2: // Quoted string
					if (c == quoteChar) {
						state = 3;
					} else {
						buffer[writePos++] = c;
					}
					break;
				// A quote followed by another quote is a literal quote, so "a""b" gives a"b. Any
				// other character ends the quoted field.
				case 3: // Possibly second quote in one string
					if (c == quoteChar) {
						buffer[writePos++] = c;
						state = 2;
					} else {
						state = 4;
						// Give the character back so state 4 can check that it is a separator or a
						// blank.
						readPos--;
						return String.valueOf(buffer).trim();
					}
					break;
				// Only blanks may sit between a closing quote and the separator; any other
				// character throws. Note that column only counts in state 0.
				case 4: // After string had ended until next limiter
					if (c == separator) {
						state = 0;
					} else {
						if (!Character.isSpaceChar(c)) {
							throw new CsvException(
									lineNumber,
									column,
									MessageBundle
											.localize(
													"Quoted string with unquoted end",
													"Unerlaubte Zeichen nach Stringbegrenzer"));
						}
					}
					break;
				default:
					owner.log
							.abort("Invalid state on string decoding");
					break;
			}
		}
		// The line ended mid-field. An open quote is an error; otherwise the partial field is
		// returned and the state is reset. With state 0 the result is null, which marks the end of
		// the line.
		if (state != 0) {
			if (state == 2) { // Quoted field without closing quote
				throw new CsvException(
						lineNumber,
						column,
						MessageBundle
								.localize(
										"Quoted string without closing quote",
										"Kein Stringterminator"));
			}
			state = 0;
			text = String.valueOf(buffer).trim();
		}
		return text;
	}
}
