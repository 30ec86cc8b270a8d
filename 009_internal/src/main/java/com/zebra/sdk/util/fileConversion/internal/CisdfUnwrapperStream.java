/*
 * Strips a CISDF header from the front of a stream and then yields exactly the number of payload
 * bytes that the header declares. The constructor reads the header lines in a fixed order (the
 * marker line, CRC16, file name, hexadecimal size, CRC32) through a pushback stream. It builds the
 * metadata from these lines and sets the byte budget that read() counts down. After the budget is
 * spent, read() returns -1 even if the source has more bytes, and a source that ends too early
 * throws.
 */
package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.PrinterFileMetadata;
import com.zebra.sdk.util.internal.PrinterFilePath;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class CisdfUnwrapperStream extends StreamDecoratorBase
{
	private PrinterFileMetadata printerFileMetadata;
	private PushbackInputStream myStream;
	private long bytesLeftToRead;


	public CisdfUnwrapperStream(InputStream sourceStream) throws IOException
	{
		if (sourceStream == null)
		{
			throw new IOException("Missing CISDF Header : input stream is null");
		}
		this.myStream = new PushbackInputStream(sourceStream);
		skipToHeaderInfo();

		String crc16 = grabNextCisdfLine();
		String fileName = grabNextCisdfLine();
		String fileSize = grabNextCisdfLine();
		// The size is hexadecimal, so "0000001A" gives 26 bytes; non-hex text, or a value above
		// 7FFFFFFF, throws NumberFormatException out of the constructor.
		int fileSizeAsInteger = Integer.parseInt(fileSize, 16);
		String crc32 = grabNextCisdfLine();

		this.printerFileMetadata = new PrinterFileMetadata(fileSizeAsInteger, crc16, crc32, fileName);
		printerFileMetadata.setPrinterFileType(getFileType(fileName));
		printerFileMetadata.setPrinterWrappingType(PrinterWrappingType.CISDF);

		this.bytesLeftToRead = fileSizeAsInteger;
	}


	private PrinterFileType getFileType(String fileName)
	{
		PrinterFileType fileType = PrinterFileType.UNSUPPORTED;
		try
		{
			PrinterFilePath filePath = FileUtilities.parseDriveAndExtension(fileName);
			// The file type comes only from the name's extension; any name that the path parser
			// rejects is typed as UNSUPPORTED rather than failing construction.
			fileType = PrinterFileType.getUnwrappedType(filePath.getExtension());
		}
		catch (ZebraIllegalArgumentException e)
		{
			fileType = PrinterFileType.UNSUPPORTED;
		}
		
		return fileType;
	}


	@Override
	public int read() throws IOException
	{
		int result;

		if (bytesLeftToRead > 0)
		{
			result = myStream.read();

			// The source ended before the declared size was reached, so the payload is reported as
			// an error instead of being returned short.
			if (result < 0)
			{
				throw new IOException("Expected more data");
			}

			bytesLeftToRead--;
		}
		else
		{
			result = -1;
		}

		return result;
	}


	private void skipToHeaderInfo() throws IOException
	{
		String startOfHeader = grabNextCisdfLine();
		while (startOfHeader.isEmpty())
		{
			startOfHeader = grabNextCisdfLine();
		}

		// Either marker spelling is accepted; only the prefix is checked, so any trailing text on
		// the marker line is ignored.
		if (!startOfHeader.startsWith("! CISDFCRC16") && !startOfHeader.startsWith("! CISDFRCRC16"))
		{
			throw new IOException("Invalid CISDF Header : \"" + startOfHeader +
				"\" does not start with \"" + "! CISDFCRC16" + "\" or \"" + "! CISDFRCRC16" + "\".");
		}
	}


	private String grabNextCisdfLine() throws IOException
	{
		StringBuilder headerLine = new StringBuilder();
		int myByte = myStream.read();

		// Leading whitespace, including blank lines, is consumed here, so a header line always
		// starts with a non-whitespace character.
		while (myByte != -1 && Character.isWhitespace(myByte))
		{
			myByte = myStream.read();
		}

		while (myByte != -1 && !isEndOfLineCharacter(myByte))
		{
			headerLine.append((char) myByte);
			myByte = myStream.read();
		}

		// One byte after the line end is consumed so that a CR LF pair counts as a single
		// terminator; a non-terminator byte is pushed back so the next line still starts with it.
		int nextByte = myStream.read();
		if (nextByte != -1 && !isEndOfLineCharacter(nextByte))
		{
			myStream.unread(nextByte);
		}
		
		// A line with no content, including one cut off by the end of the stream, means the header
		// is malformed.
		if(headerLine.length() == 0)
		{
		  throw  new IOException("Invalid CISDF Header");
		}

		return headerLine.toString().trim();
	}


	private boolean isEndOfLineCharacter(int myByte)
	{
		boolean result = false;

		if ((myByte == '\n') || (myByte == '\r'))
		{
			result = true;
		}

		return result;
	}


	@Override
	public PrinterFileMetadata getPrinterFileMetadata()
	{
		return printerFileMetadata;
	}
}
