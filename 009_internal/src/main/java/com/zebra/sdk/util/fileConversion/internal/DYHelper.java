/*
 * Builds a Zebra-specific PNG image header from one of two sources: the dimensions found in a PNG
 * file's opening bytes, or the row geometry of raw image data. The three-argument form tries the
 * pre-read bytes first and falls back to bytesPerRow and totalBytes when they are not a PNG.
 */
package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.graphics.internal.Ditherer;

public class DYHelper {
    public static int[] calculateZebraHeader(int[] preRead, int bytesPerRow, int totalBytes) {
        int[] r = calculateZebraHeader(preRead);
        if (r == null) {
            r = calculateZebraHeader(bytesPerRow, totalBytes);
        }
        return r;
    }

    public static int[] calculateZebraHeader(int[] preRead) {
        int[] r = null;
        if (isPcPng(preRead)) {
            // Under the PNG layout, bytes 16 to 19 and 20 to 23 are the big-endian width and
            // height of the IHDR chunk.
            int width = getIntFromBytes(preRead[16], preRead[17], preRead[18], preRead[19]);
            int height = getIntFromBytes(preRead[20], preRead[21], preRead[22], preRead[23]);
            r = Ditherer.getZebraSpecificPngHeader(width, height);
        }
        return r;
    }

    public static int[] calculateZebraHeader(int bytesPerRow, int totalBytes) {
        // Each byte holds 8 pixels, so bytesPerRow 10 with totalBytes 200 gives a width of 80 and
        // a height of 20; a bytesPerRow of zero throws ArithmeticException.
        return Ditherer.getZebraSpecificPngHeader(bytesPerRow << 3, totalBytes / bytesPerRow);
    }

    private static int getIntFromBytes(int b1, int b2, int b3, int b4) {
        return (0xff & b1) << 24 | (0xff & b2) << 16 | (0xff & b3) << 8 | (0xff & b4);
    }

    private static boolean isPcPng(int[] firstBytes) {
        // Only the first four signature bytes are checked, and at least 24 bytes are required so
        // that the width and height reads stay in bounds.
        return firstBytes.length >= 24 && firstBytes[0] == 0x89 && firstBytes[1] == 'P' && firstBytes[2] == 'N' && firstBytes[3] == 'G';
    }
}
