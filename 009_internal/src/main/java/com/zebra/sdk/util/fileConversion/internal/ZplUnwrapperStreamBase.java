package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.PrinterFileMetadata;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the streams that unwrap a file from a download command: a subclass reads the command's
 * header and sets the fields; the data is then read from {@link #dataUnwrapperStream}.
 */
public abstract class ZplUnwrapperStreamBase extends StreamDecoratorBase
{
    protected PrinterFileType unwrappedType = PrinterFileType.UNSUPPORTED;
    protected InputStream dataUnwrapperStream;
    protected String fileNameOnPrinter;


    protected abstract PrinterWrappingType getTypeToUnwrap();


    @Override
    public int read() throws IOException
    {
        return dataUnwrapperStream.read();
    }


    @Override
    public PrinterFileMetadata getPrinterFileMetadata()
    {
        // The size of the unwrapped data is not known before it is read.
        PrinterFileMetadata metadata = new PrinterFileMetadata(-1, null, null, fileNameOnPrinter);
        metadata.setPrinterFileType(unwrappedType);
        metadata.setPrinterWrappingType(getTypeToUnwrap());
        return metadata;
    }
}
