package com.zebra.sdk.graphics.internal;

public class Ditherer
{
    /**
     * The header that precedes an image stored on the printer, GRF or PNG: the width and then the
     * height in pixels, each as four bytes, most significant first.
     *
     * @return the eight header bytes, each in the range 0 to 255
     */
    public static int[] getZebraSpecificPngHeader(int width, int height)
    {
        return new int[] {
                (width >>> 24) & 0xff, (width >>> 16) & 0xff, (width >>> 8) & 0xff, width & 0xff,
                (height >>> 24) & 0xff, (height >>> 16) & 0xff, (height >>> 8) & 0xff, height & 0xff};
    }
}
