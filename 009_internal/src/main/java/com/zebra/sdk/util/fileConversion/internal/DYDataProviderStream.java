package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DYDataProviderStream extends InputStream
{
    InputStream sourceStream;
    String[] headerParts = {"", "", "", "", ""};
    int[] preReaderDataHeader = new int[5];
    int preReaderDataHeaderIndex = 0;
    private DataFormatSpecifier dataFormatSpecifier = DataFormatSpecifier.OTHER;


    public DYDataProviderStream(InputStream src) throws IOException
    {
        this.sourceStream = src;

        int headerIndex = 0;
        int streamValue = 0;

        // header fields are separated by ',' or the internal delimiter (31)
        while (headerIndex != 5 && streamValue != -1)
        {
            streamValue = sourceStream.read();
            if (streamValue == ',' || streamValue == 31)
            {
                headerIndex++;
            }
            else
            {
                headerParts[headerIndex] += (char) streamValue;
            }
        }

        if (headerIndex != 5)
        {
            throw new IOException("Invalid ~DY Header");
        }

        headerParts[0] = headerParts[0].replace(ZPLUtilities.ZPL_INTERNAL_COMMAND_PREFIX + "DY", "");
        headerParts[0] = headerParts[0].replace("~DY", "").trim();

        // Must run before the format is adjusted, because that step reads the corrected extension
        // code.
        checkAndAdjustFileNameAndExtensionCode();

        adjustDataFormatSpecifier();
        // Five data bytes are read ahead to detect a ":B64:" or ":Z64:" prefix; they are normally
        // replayed by read().
        for (int i = 0; i < preReaderDataHeader.length; i++)
        {
            preReaderDataHeader[i] = sourceStream.read();
        }

        setDataFormatSpecifier();

        if (isDataMimed())
        {
            // For base64 data the five prefix bytes are skipped so decoding starts at the payload.
            ignorePrereadData();
        }
    }


    // if the file extension code is 'B', 'E', 'T', 'NRD', or 'PAC', the data format downloaded in data field must be 'B'.
    private void adjustDataFormatSpecifier()
    {
        List<String> binaryTypes = Arrays.asList("B", "E", "T", "NRD", "PAC");
        if (binaryTypes.contains(headerParts[2].toUpperCase()))
        {
            headerParts[1] = "B";
        }
    }


    // if ~DY contains file name and file extension, check whether there is a mismatch between the file extension code
    // and the standard file extension. If so, adjust the file extension code so it matches the standard file extension.
    private void checkAndAdjustFileNameAndExtensionCode()
    {
        Map<String, String> extensionMap = new HashMap<String, String>();
        String defaultCode = "G";

        extensionMap.put("BMP", "B");
        extensionMap.put("TTE", "E");
        extensionMap.put("GRF", "G");
        extensionMap.put("PNG", "P");
        extensionMap.put("TTF", "T");
        extensionMap.put("PCX", "X");
        extensionMap.put("NRD", "NRD");
        extensionMap.put("PAC", "PAC");

        List<String> graphicsFileExtensionCodes = Arrays.asList("B", "E", "G", "P", "T", "X", "NRD", "PAC");
        String[] fileNameParts = headerParts[0].split("\\.(?=[^.]*$)");

        String extensionCode;
        // An explicit known extension code wins over the file name's extension; with neither, 'G'
        // is used.
        if (graphicsFileExtensionCodes.contains(headerParts[2].toUpperCase()))
        {
            extensionCode = headerParts[2].toUpperCase();
        }
        else if ((2 == fileNameParts.length) && (0 < fileNameParts[1].length()) && extensionMap.containsKey(fileNameParts[1].toUpperCase()))
        {
            extensionCode = extensionMap.get(fileNameParts[1].toUpperCase());
        }
        else
        {
            extensionCode = defaultCode;
        }

        headerParts[2] = extensionCode;

        // The name's extension is rewritten to match the code, e.g. "LOGO.PNG" with code 'G'
        // becomes "LOGO.GRF"; for a code with no mapped extension the name is unchanged.
        for (Map.Entry<String, String> m : extensionMap.entrySet())
        {
            if (m.getValue().equals(extensionCode))
            {
                headerParts[0] = fileNameParts[0] + "." + m.getKey();
            }
        }
    }


    private boolean isDataMimed()
    {
        return ((dataFormatSpecifier == DataFormatSpecifier.MIME_COMPRESSED)
                || (dataFormatSpecifier == DataFormatSpecifier.MIME_UNCOMPRESSED));
    }


    private void ignorePrereadData()
    {
        preReaderDataHeaderIndex = preReaderDataHeader.length;
    }


    private void setDataFormatSpecifier()
    {
        // 'B' in the header overrides any base64 prefix in the data.
        if (getFormatDownloadedInDataField().equalsIgnoreCase("B"))
        {
            dataFormatSpecifier = DataFormatSpecifier.RAW_BINARY;
        }
        else if (isMimeUncompressed())
        {
            dataFormatSpecifier = DataFormatSpecifier.MIME_UNCOMPRESSED;
        }
        else if (isMimeCompressed())
        {
            dataFormatSpecifier = DataFormatSpecifier.MIME_COMPRESSED;
        }
        else
        {
            dataFormatSpecifier = DataFormatSpecifier.ASCII_HEX;
        }
    }


    private String preReadDataAsString()
    {
        StringBuilder sb = new StringBuilder();
        for (int b : preReaderDataHeader)
        {
            sb.append((char) b);
        }
        return sb.toString();
    }


    private boolean isMimeUncompressed()
    {
        return preReadDataAsString().equalsIgnoreCase(":B64:");
    }


    private boolean isMimeCompressed()
    {
        return preReadDataAsString().equalsIgnoreCase(":Z64:");
    }


    @Override
    public int read() throws IOException
    {
        int result;
        if (preReaderDataHeaderIndex < preReaderDataHeader.length)
        {
            result = preReaderDataHeader[preReaderDataHeaderIndex++];
        }
        else
        {
            result = sourceStream.read();
        }
        return result;
    }


    public InputStream getSourceStream()
    {
        return sourceStream;
    }


    public String getFilenameOnPrinter()
    {
        return headerParts[0];
    }


    /**
     * Should be 'A'(for ASCII), 'B' (for binary)
     */
    public String getFormatDownloadedInDataField()
    {
        return headerParts[1];
    }


    /**
     * 'B', 'G', 'P', etc.
     * <br>
     * These are not extensions but referred to as extension codes in documentation and source
     *
     */
    public String getFileExtensionCode()
    {
        return headerParts[2];
    }


    public int getTotalBytesInData() throws IOException
    {
        int result = -1;
        try
        {
            // An empty or non-numeric total is reported as an invalid header.
            result = headerParts[3].isEmpty() ? -1 : Integer.parseInt(headerParts[3]);
        }
        catch (NumberFormatException e)
        {
        }

        if (result < 0)
        {
            throw new IOException("Invalid ~DY Header");
        }

        return result;
    }


    /**
     * @return If bytes per row not specified, returned -1.  If the bytes per row specified is not
     *         an integer, throws IOException.  Otherwise, will return the bytes per row.
     */
    public int getBytesPerRow() throws IOException
    {
        // this field in the ~DY is optional and may be empty
        int result = -1;
        if (headerParts[4].isEmpty())
        {
            result = -1;
        }
        else
        {
            try
            {
                result = Integer.parseInt(headerParts[4]);
            }
            catch (NumberFormatException e)
            {
                result = -1;
            }
            if (result < 0)
            {
                throw new IOException("Invalid ~DY Header");
            }
            // a row cannot hold more bytes than the whole download
            if (!headerParts[3].isEmpty() && result > getTotalBytesInData())
            {
                throw new IOException("Invalid ~DY Header");
            }
        }

        return result;
    }


    public DataFormatSpecifier getDataFormatSpecifier()
    {
        return dataFormatSpecifier;
    }
}
