package com.zebra.sdk.util.fileConversion.internal;

/**
 * How the data of a ~DY download is written.
 */
public enum DataFormatSpecifier
{
    OTHER, RAW_BINARY, ASCII_HEX, MIME_UNCOMPRESSED, MIME_COMPRESSED
}
