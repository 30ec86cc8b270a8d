/*
 * Passes bytes through until it reads a colon. At that point it drains the rest of the source and
 * returns -1, so neither the colon nor anything after it reaches the caller.
 */
package com.zebra.sdk.util.fileConversion.internal;

import java.io.IOException;
import java.io.InputStream;

public class ColonSignifiesEndStream extends InputStream
{
    private InputStream preReaderStream;


    public ColonSignifiesEndStream(InputStream preReaderStream)
    {
        this.preReaderStream = preReaderStream;
    }


    @Override
    public int read() throws IOException
    {
        int result = preReaderStream.read();
        if (result == ':')
        {
            while (result != -1)
            {
                result = preReaderStream.read();
            }
        }
        return result;
    }
}
