package com.zebra.sdk.util.fileConversion.internal;

/**
 * How a printer file is wrapped for download.
 */
public enum PrinterWrappingType
{
    CISDF, DY
}
