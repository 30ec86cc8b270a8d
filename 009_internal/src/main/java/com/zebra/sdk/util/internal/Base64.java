package com.zebra.sdk.util.internal;

import java.io.FilterInputStream;

public class Base64
{
    /**
     * Decodes base64 text read from the wrapped stream; line breaks and other characters outside
     * the base64 alphabet are skipped.
     */
    public static class InputStream extends FilterInputStream
    {
        /**
         * @param options 0 for plain decoding, the only form used
         */
        public InputStream(java.io.InputStream in, int options)
        {
            super(java.util.Base64.getMimeDecoder().wrap(in));
        }
    }
}
