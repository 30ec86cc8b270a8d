package com.zebra.sdk.util.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Inflates gzip data, as found in base64 ":Z64:" downloads.
 */
public class CustomGZIPInputStream extends GZIPInputStream
{
    public CustomGZIPInputStream(InputStream in) throws IOException
    {
        super(in);
    }
}
