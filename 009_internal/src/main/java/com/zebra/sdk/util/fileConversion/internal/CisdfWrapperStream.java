/*
 * Produces a CISDF-wrapped stream: a generated text header first, then the source bytes unchanged.
 * The header holds the marker, CRC16, file name, size as eight uppercase hex digits (26 becomes
 * "0000001A") and checksum. Each header line ends with CRLF, in the same order that
 * CisdfUnwrapperStream parses them.
 */
package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.PrinterFileMetadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CisdfWrapperStream extends InputStream
{
	private InputStream sourceStream;
	private ByteArrayInputStream cisdfHeader;


	public CisdfWrapperStream(InputStream sourceStream, PrinterFileMetadata p)
	{
		this.sourceStream = sourceStream;
		this.cisdfHeader = new ByteArrayInputStream(
				(String.format("! CISDFCRC16\r\n%s\r\n%s\r\n%08X\r\n%s\r\n",
						p.getCrc16(), p.getFileName(), Long.valueOf(p.getFileSize()), p.getCheckSum())).getBytes());
	}


	@Override
	public int read() throws IOException
	{
		int cisdfResult;
		// The header is served first until it is drained, and only then does reading pass on to
		// the source.
		if (cisdfHeader.available() > 0)
		{
			cisdfResult = cisdfHeader.read();
		}
		else
		{
			cisdfResult = sourceStream.read();
		}
		return cisdfResult;
	}
}
