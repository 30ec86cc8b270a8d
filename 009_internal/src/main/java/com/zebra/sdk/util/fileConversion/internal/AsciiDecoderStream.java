package com.zebra.sdk.util.fileConversion.internal;

import java.io.IOException;
import java.io.InputStream;

public class AsciiDecoderStream extends InputStream
{
    private InputStream preReaderStream;
    private int[] prevRow;
    private int prevRowIndex;
    private int rleRepeatCount = 0;
    private int rleRepeatChar = -1;
    private int totalCurrRowChars = 0;


    public AsciiDecoderStream(InputStream src, int bytesPerRow)
    {
        this.preReaderStream = src;
        // The buffer holds one row of hex characters, two per byte; e.g. 3 bytes per row gives 6
        // slots, and a missing or non-positive row size falls back to one byte.
        prevRow = bytesPerRow <= 0 ? new int[2] : new int[bytesPerRow << 1];
        // set the previous row to be read next
        prevRowIndex = prevRow.length;
    }


    /**
     * reads the next 2 hex characters and converts them into the next byte.
     *
     * Each byte read is first converted to an unsigned integer that is in the range 0 to 255.
     */
    @Override
    public int read() throws IOException
    {
        int n1 = getNextChar();
        saveCurrentNibble(n1);

        int n2 = getNextChar();
        saveCurrentNibble(n2);

        if (n1 == -1 || n2 == -1)
        {
            return -1;
        }
        // Two nibbles make one byte, e.g. 'A','5' gives 0xA5 = 165, always within 0 to 255.
        return (hexToInt(n1) << 4) | hexToInt(n2);
    }


    private void saveCurrentNibble(int curr)
    {
        int length = prevRow.length;
        // Every character handed out is recorded, wrapping modulo the row length, so the slots
        // always hold the latest row for ',', '!' and ':' to replay.
        prevRow[totalCurrRowChars++ % length] = curr;
    }


    /**
     * @return The next hex character in the stream of data.  It either has to decode the hex data or be in the
     * Run Length Encoding scheme.
     * @throws IOException
     */
    private int getNextChar() throws IOException
    {
        int curr = -1;

        // While replaying a filled or repeated row, characters come from the saved row until the
        // index reaches the end.
        if (prevRowIndex < prevRow.length)
        {
            curr = getPreviousRowNibbleAt(prevRowIndex);
        }
        else if (rleRepeatCount <= 1)
        {
            rleRepeatCount = 0;
            // Position within the current row, used to know where ',' or '!' starts filling.
            int currRowIndex = totalCurrRowChars % prevRow.length;

            do
            {
                curr = preReaderStream.read();

                if (curr == ',')
                {
                    // ',' pads the rest of the row with '0' and then replays from the current
                    // position.
                    fillRemainderOfRow(currRowIndex, '0');
                    curr = getPreviousRowNibbleAt(currRowIndex);
                }
                else if (curr == '!')
                {
                    // '!' pads the rest of the row with 'F' and then replays from the current
                    // position.
                    fillRemainderOfRow(currRowIndex, 'F');
                    curr = getPreviousRowNibbleAt(currRowIndex);
                }
                else if (curr == ':')
                {
                    // repeat the previous row
                    curr = getPreviousRowNibbleAt(0);
                }
                else if (curr > 'F' && curr < 'Z')
                {
                    // 'G' -> 1, 'H' -> 2 ... 'Y' -> 19
                    int offset = curr - 'F';
                    // Repeat counts accumulate, so "hG" means 40 + 1 = 41 copies of the next hex
                    // character.
                    rleRepeatCount += offset;
                }
                else if (curr > 'f' && curr <= 'z')
                {
                    // 'g' -> 20, 'h' -> 40 ... 'z' -> 400
                    int offset = curr - 'f';
                    rleRepeatCount += (offset * 20);
                }
                else if (rleRepeatCount > 0)
                {
                    // RLE triggering character
                    rleRepeatChar = curr;
                }
            }
            // -1 : end of stream
            while (curr != -1 && !isAsciiHex(curr));
        }
        else
        {
            // The first copy was already returned when the character was read, so a count of 1
            // needs no further copies.
            rleRepeatCount--;
            curr = rleRepeatChar;
        }

        return curr;
    }


    private int getPreviousRowNibbleAt(int prevRowIndexOffset)
    {
        // Moves the replay cursor, so later calls keep reading the saved row from this point.
        this.prevRowIndex = prevRowIndexOffset;
        return prevRow[prevRowIndex++];
    }


    private void fillRemainderOfRow(int currRowIndex, char newChar)
    {
        for (int curr = currRowIndex; curr < prevRow.length; curr++)
        {
            prevRow[curr] = newChar;
        }
    }


    private boolean isAsciiHex(int i)
    {
        try
        {
            // Used only for its exception; any character outside 0-9, a-f and A-F is not hex.
            hexToInt(i);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }


    private static int hexToInt(int i) throws IllegalArgumentException
    {
        if (('a' <= i) && (i <= 'f'))
        {
            return i - 'a' + 10;
        }
        if (('A' <= i) && (i <= 'F'))
        {
            return i - 'A' + 10;
        }
        if (('0' <= i) && (i <= '9'))
        {
            return i - '0';
        }
        throw new IllegalArgumentException(String.valueOf(i));
    }
}
