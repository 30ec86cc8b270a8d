package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

public class FileUtilities
{
    /**
     * Parses a printer file name such as "E:LOGO.GRF" or "LOGO.GRF". The drive, when given, is one
     * letter followed by ':'.
     *
     * @throws ZebraIllegalArgumentException if the name is missing or its drive is not one letter
     */
    public static PrinterFilePath parseDriveAndExtension(String fileName) throws ZebraIllegalArgumentException
    {
        if (fileName == null)
        {
            throw new ZebraIllegalArgumentException("Missing file name");
        }

        int colon = fileName.indexOf(':');
        if (colon >= 0 && (colon != 1 || !Character.isLetter(fileName.charAt(0))))
        {
            throw new ZebraIllegalArgumentException("Invalid drive in file name \"" + fileName + "\"");
        }

        String name = fileName.substring(colon + 1);
        int dot = name.lastIndexOf('.');
        return new PrinterFilePath(dot < 0 ? "" : name.substring(dot + 1));
    }
}
