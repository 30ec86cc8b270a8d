/*
 * Copies an input stream to an output stream.
 */
package com.selroto.utilx.io.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {

    /** Copies all of in to out and returns the number of bytes copied; neither stream is closed. */
    public long copy(InputStream in, OutputStream out) throws IOException {
        long n = in.transferTo(out);
        out.flush();
        return n;
    }
}
