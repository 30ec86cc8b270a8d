/*
 * Maps the ~DY "format downloaded in data field" letter to a source data type: A for uncompressed,
 * B for binary and P for PNG.
 */
package com.zebra.sdk.util.fileConversion.internal;

import java.io.IOException;

enum DySourceDataType
{
    UNCOMPRESSED("A"), BINARY("B"), PNG("P");

    private String formatDownloadedInDataField;


    private DySourceDataType(String codeDefinition)
    {
        formatDownloadedInDataField = codeDefinition;
    }


    public static DySourceDataType getSourceType(String codeDefinition) throws IOException
    {
        DySourceDataType result = null;

        for (DySourceDataType sourceType : DySourceDataType.values())
        {
            // The match ignores case, so "a" and "A" both select UNCOMPRESSED.
            if (sourceType.formatDownloadedInDataField.equalsIgnoreCase(codeDefinition))
            {
                result = sourceType;
                break;
            }
        }

        // An unknown code, or a null code (equalsIgnoreCase returns false for null), leaves the
        // result empty and is reported as a header error.
        if (result == null)
        {
            throw new IOException("Invalid ~DY Header  --  Missing Format Downloaded In Data Field parameter");
        }

        return result;
    }
}
