package com.zebra.sdk.util.internal;

import com.zebra.sdk.util.fileConversion.internal.PrinterFileType;
import com.zebra.sdk.util.fileConversion.internal.PrinterWrappingType;

/**
 * What a wrapped printer file tells about itself: its name, size and checksums, and the kind of file
 * and wrapping.
 */
public class PrinterFileMetadata
{
    private final long fileSize;
    private final String crc16;
    private final String checkSum;
    private final String fileName;
    private PrinterFileType printerFileType;
    private PrinterWrappingType printerWrappingType;


    /**
     * @param fileSize size of the file in bytes, or -1 when it is not known ahead
     * @param crc16 the CRC16 as text, as it stands in the header
     * @param crc32 the CRC32 as text, as it stands in the header
     */
    public PrinterFileMetadata(long fileSize, String crc16, String crc32, String fileName)
    {
        this.fileSize = fileSize;
        this.crc16 = crc16;
        this.checkSum = crc32;
        this.fileName = fileName;
    }


    public long getFileSize()
    {
        return fileSize;
    }


    public String getCrc16()
    {
        return crc16;
    }


    /**
     * @return the CRC32 as text
     */
    public String getCheckSum()
    {
        return checkSum;
    }


    public String getFileName()
    {
        return fileName;
    }


    public PrinterFileType getPrinterFileType()
    {
        return printerFileType;
    }


    public void setPrinterFileType(PrinterFileType printerFileType)
    {
        this.printerFileType = printerFileType;
    }


    public PrinterWrappingType getPrinterWrappingType()
    {
        return printerWrappingType;
    }


    public void setPrinterWrappingType(PrinterWrappingType printerWrappingType)
    {
        this.printerWrappingType = printerWrappingType;
    }
}
