package com.zebra.sdk.util.fileConversion.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Puts the printer's image header (see {@link DYHelper}) before GRF or PNG data. The size comes from
 * the PNG signature block when the data is a PNG, else from the ~DY row and total sizes.
 */
public class ZebraImageHeaderPrependerStream extends InputStream
{
    // the PNG signature and the IHDR width and height end at byte 24
    private static final int PRE_READ_LENGTH = 24;

    private InputStream sourceStream;
    private int[] header;
    private int[] preRead;
    private int index = 0;


    public ZebraImageHeaderPrependerStream(InputStream sourceStream, int bytesPerRow, int totalBytes) throws IOException
    {
        this.sourceStream = sourceStream;

        int[] firstBytes = new int[PRE_READ_LENGTH];
        int count = 0;
        int b;
        while (count < PRE_READ_LENGTH && (b = sourceStream.read()) != -1)
        {
            firstBytes[count++] = b;
        }
        this.preRead = Arrays.copyOf(firstBytes, count);
        this.header = DYHelper.calculateZebraHeader(preRead, bytesPerRow, totalBytes);
    }


    @Override
    public int read() throws IOException
    {
        // The header comes first, then the bytes read ahead, then the rest of the source.
        if (index < header.length)
        {
            return header[index++];
        }
        if (index < header.length + preRead.length)
        {
            return preRead[index++ - header.length];
        }
        return sourceStream.read();
    }
}
