package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.IOException;
import java.io.InputStream;

/**
 * Presents a ~DG download as a ~DY download by replacing its header with an equivalent ~DY header. <br>
 * The image format option is not part of ~DG, so 'A' is assumed here.
 */
public class DG_ToDyConverterStream extends InputStream
{

    private InputStream sourceStream;
    String fakeDyHeader = "";
    int readCounter = 0;


    public DG_ToDyConverterStream(InputStream sourceStream) throws IOException
    {
        this.sourceStream = sourceStream;

        // The field is assigned first, but a null source still fails before the header is read.
        if (sourceStream == null)
        {
            throw new IOException("input stream is null");
        }

        String[] headerParts = {"", "", ""};
        int streamValue = 0;
        int headerIndex = 0;

        // header fields are separated by ',' or the internal delimiter (31)
        while (headerIndex != 3 && streamValue != -1)
        {
            streamValue = this.sourceStream.read();
            // The first three fields are read; the data after the third separator is left in the
            // source stream.
            if (streamValue == ',' || streamValue == 31)
            {
                headerIndex++;
            }
            else
            {
                // End of stream adds (char) -1 here, but the header check below rejects the
                // incomplete header anyway.
                headerParts[headerIndex] += (char) streamValue;
            }
        }

        if (headerIndex != 3)
        {
            throw new IOException("Invalid ~DG Header");
        }

        headerParts[0] = headerParts[0].replace(ZPLUtilities.ZPL_INTERNAL_COMMAND_PREFIX + "DG", "~DY");
        headerParts[0] = headerParts[0].replace("~DG", "~DY").trim();

        // The ~DG fields map to ~DY as name, format 'A', extension 'G', total bytes and bytes per
        // row, e.g. "~DGR:LOGO.GRF,100,10," becomes "~DYR:LOGO.GRF,A,G,100,10,".
        fakeDyHeader = headerParts[0] + ",A,G," + headerParts[1] + "," + headerParts[2] + ",";

        fakeDyHeader = ZPLUtilities.replaceAllWithInternalCharacters(fakeDyHeader);
    }


    @Override
    public int read() throws IOException
    {
        int result;
        if (readCounter < fakeDyHeader.length())
        {
            // The rebuilt header is served before any bytes of the original data.
            result = fakeDyHeader.charAt(readCounter++);
        }
        else
        {
            result = sourceStream.read();
        }
        return result;
    }
}
