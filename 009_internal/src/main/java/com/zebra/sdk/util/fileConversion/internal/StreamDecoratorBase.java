package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.PrinterFileMetadata;

import java.io.InputStream;

/**
 * A stream that unwraps or converts a printer file and tells what it found about that file.
 */
public abstract class StreamDecoratorBase extends InputStream
{
    public abstract PrinterFileMetadata getPrinterFileMetadata();
}
