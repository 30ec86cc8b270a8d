package com.zebra.sdk.util.internal;

/**
 * A file name on the printer, split by {@link FileUtilities#parseDriveAndExtension(String)}.
 */
public class PrinterFilePath
{
    private final String extension;


    public PrinterFilePath(String extension)
    {
        this.extension = extension;
    }


    /**
     * @return the extension without the dot, e.g. "GRF"; empty when the name has none
     */
    public String getExtension()
    {
        return extension;
    }
}
