package com.zebra.sdk.util.fileConversion.internal;

/**
 * The kind of a file once unwrapped, known by its file extension or by the ~DY extension code.
 */
public enum PrinterFileType
{
    PRINTER_GRF("GRF", "~DY_G"), PRINTER_PNG("PNG", "~DY_P"), UNSUPPORTED;

    private final String[] names;


    private PrinterFileType(String... names)
    {
        this.names = names;
    }


    /**
     * @param type a file extension such as "GRF", or "~DY_" followed by a ~DY extension code such
     *            as "~DY_G"; the case does not matter
     * @return the matching type, or UNSUPPORTED
     */
    public static PrinterFileType getUnwrappedType(String type)
    {
        for (PrinterFileType fileType : values())
        {
            for (String name : fileType.names)
            {
                if (name.equalsIgnoreCase(type))
                {
                    return fileType;
                }
            }
        }
        return UNSUPPORTED;
    }
}
