package dralarel.general;

/**
 * Small Base64 decoder to turn text-encoded binary data into a byte array.
 */

public class Base64Decoder {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static int[] DECODE_TABLE = new int[128];

	static {
		// Map each alphabet character to its 6-bit value.
		for (int i=0; i<ALPHABET.length; i++) {
			// Characters outside the alphabet, including "=", stay mapped to 0; those above 127
			// make the lookup throw.
			DECODE_TABLE[ALPHABET[i]] = i;
		}
	}

	/**
	 * Decode a base 64-encoded String into a byte array.
	 * @param s the String of characters
	 * @return the byte array
	 */

	public static byte[] decode(final String s) {

		int padding = s.endsWith("==") ? 2 : s.endsWith("=") ? 1 : 0;
		// Four characters give three bytes, less one per padding sign; for example "TWE=" yields 3
		// - 1 = 2 bytes. Input length must be a multiple of four.
		byte[] result = new byte[(s.length() * 3) / 4 - padding];
		int mask = 0xff, iResult = 0;

		for (int i = 0; i < s.length(); i+=4) {

			int ch0 = DECODE_TABLE[s.charAt(i)];
			int ch1 = DECODE_TABLE[s.charAt(i+1)];

			result[iResult++] = (byte)(((ch0 << 2) | (ch1>>4)) & mask );
			// These checks stop before reading characters that only carry padding.
			if ( iResult >= result.length) break;

			int ch2 = DECODE_TABLE[s.charAt(i+2)];

			result[iResult++] = (byte)((ch1<<4 | ch2>>2) & mask);
			if ( iResult >= result.length) break;

			int ch3 = DECODE_TABLE[s.charAt( i + 3 )];

			result[iResult++] = (byte)(((ch2 << 6 ) | ch3) & mask);
		}
		return result;
	}

}
