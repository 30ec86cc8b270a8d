/*
 * Unwraps a ~DY download into the file it carries. DYDataProviderStream parses the header. Its
 * extension code decides the unwrapped file type, and its format field decides the source data
 * type. A decoder chosen by the data format is then stacked on the provider: Base64 (gunzipped
 * when compressed) cut off at a colon, ASCII hex, or no decoder for raw binary. For GRF or PNG
 * targets, a Zebra image header is prepended, and the image is converted when the source and
 * target formats differ. The result is read through dataUnwrapperStream.
 */
package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.Base64;
import com.zebra.sdk.util.internal.CustomGZIPInputStream;

import java.io.IOException;
import java.io.InputStream;

public class DY_UnwrapperStream extends ZplUnwrapperStreamBase
{
    DySourceDataType sourceDataType;


    public DY_UnwrapperStream(InputStream sourceAsciiStream) throws IOException
    {
        if (sourceAsciiStream == null)
        {
            throw new IOException("input stream is null");
        }

        DYDataProviderStream dyProvider = new DYDataProviderStream(sourceAsciiStream);

        // The extension code "G", for example, is looked up as "~DY_G".
        unwrappedType = PrinterFileType.getUnwrappedType("~DY_" + dyProvider.getFileExtensionCode());
        // The format field must be A, B or P in either case, or this throws; the provider has
        // already forced it to B for binary extension codes.
        sourceDataType = DySourceDataType.getSourceType(dyProvider.getFormatDownloadedInDataField());

        InputStream dataDecodingStream = getDataDecodingStream(dyProvider);
        dataUnwrapperStream = dataDecodingStream;
        if (shouldPrependZebraImageHeader())
        {
            // getTotalBytesInData throws when the size field is empty or negative, and
            // getBytesPerRow is checked against that total.
            dataUnwrapperStream = getImageStream(dataDecodingStream,
                    dyProvider.getBytesPerRow(),
                    dyProvider.getTotalBytesInData());
        }

        fileNameOnPrinter = dyProvider.getFilenameOnPrinter();
    }


    private InputStream getDataDecodingStream(DYDataProviderStream dyProvider) throws IOException
    {
        InputStream dataDecodingStream = dyProvider;

        if (dyProvider.getDataFormatSpecifier() == DataFormatSpecifier.MIME_UNCOMPRESSED)
        {
            // The provider has already skipped the ":B64:" prefix, so the Base64 decoder sees only
            // the encoded data up to the next colon.
            dataDecodingStream = new Base64.InputStream(new ColonSignifiesEndStream(dyProvider), 0);
        }
        else if (dyProvider.getDataFormatSpecifier() == DataFormatSpecifier.MIME_COMPRESSED)
        {
            dataDecodingStream = new CustomGZIPInputStream(new Base64.InputStream(new ColonSignifiesEndStream(dyProvider), 0));
        }
        else if (dyProvider.getDataFormatSpecifier() == DataFormatSpecifier.ASCII_HEX)
        {
            // With no bytes-per-row field this passes -1, and AsciiDecoderStream then falls back
            // to a two-character row buffer.
            dataDecodingStream = new AsciiDecoderStream(dyProvider, dyProvider.getBytesPerRow());
        }

        return dataDecodingStream;
    }


    private InputStream getImageStream(InputStream in, int bytesPerRow, int totalBytes) throws IOException
    {
        ZebraImageHeaderPrependerStream imageStream = new ZebraImageHeaderPrependerStream(in, bytesPerRow, totalBytes);

        InputStream graphicStream = imageStream;

        // ASCII uncompressed data destined for PNG is converted from GRF to PNG, and PNG data
        // destined for GRF is converted the other way; any other pairing is passed through
        // unconverted.
        if (shouldConvertFromGrfToPng())
        {
            graphicStream = new GrfToPrinterPngConverterStream(imageStream);
        }
        else if (shouldConvertFromPngToGrf())
        {
            graphicStream = new PrinterPngToGrfConverterStream(imageStream);
        }

        return graphicStream;
    }


    private boolean shouldConvertFromGrfToPng()
    {
        return (sourceDataType == DySourceDataType.UNCOMPRESSED && unwrappedType == PrinterFileType.PRINTER_PNG);
    }


    private boolean shouldConvertFromPngToGrf()
    {
        return (sourceDataType == DySourceDataType.PNG && unwrappedType == PrinterFileType.PRINTER_GRF);
    }


    private boolean shouldPrependZebraImageHeader()
    {
        return (unwrappedType == PrinterFileType.PRINTER_GRF || unwrappedType == PrinterFileType.PRINTER_PNG);
    }


    @Override
    protected PrinterWrappingType getTypeToUnwrap()
    {
        return PrinterWrappingType.DY;
    }
}
