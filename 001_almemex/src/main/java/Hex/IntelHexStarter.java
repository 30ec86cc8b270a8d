package Hex;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Parses a HEX file into one static byte buffer spanning address 0 to the highest data address.
 * Results are shared statically, so one parse runs at a time.
 */
public class IntelHexStarter implements IntelHexDataListener {

    private static long addressStart;
    private static long addressStop;
    public static byte[] buffer;
    public static boolean finished;
    public static boolean convertError;

    /**
     * Reads the file twice with separate streams. The first pass sizes the buffer and the second
     * fills it, so addressStart and addressStop must be final before copying begins.
     */
    public static void ParseHexFile(String _path) throws FileNotFoundException, IOException, Exception {
        finished = false;
        convertError = false;
        // a fresh range for each file; it starts at address 0, as Connector.UpdateFirmware
        // indexes the buffer by device address
        addressStart = 0;
        addressStop = 0;
        InputStream is = new FileInputStream(_path);
        InputStream isParse = null;
        try {
            isParse = new FileInputStream(_path);

            // first pass: determine the address range to size the buffer
            IntelHex ihp = new IntelHex(isParse);
            IntelHexStarter ihpd = new IntelHexStarter();
            ihp.setDataListener(ihpd);
            ihp.calcSize();
            // Inclusive range. For example, start 0x100 and stop 0x1FF give 0x1FF - 0x100 + 1 = 256
            // bytes. The cast to int limits the span to int range.
            buffer = new byte[(int) (addressStop - addressStart + 1)];
            // Addresses not covered by any data record stay 0xFF.
            Arrays.fill(buffer, (byte) 0xff);
            isParse.close();
            // second pass: copy the data blocks into the buffer
            ihp = new IntelHex(is);
            ihp.setDataListener(ihpd);
            ihp.parse();
        } finally {
            is.close();
            if (isParse != null)
                isParse.close();
        }
    }

    long lowAddress = 0;

    long highAddress = 0;

    @Override
    public void addressCalc(long address, byte[] data) {
        int length = data.length;
        // Widens the range to include this block. The last byte of the block is at address +
        // length - 1.
        if (address <= addressStart)
            addressStart = address;
        if ((address + length - 1) >= addressStop)
            addressStop = address + length - 1;
    }

    @Override
    public void data(long address, byte[] data) {
        if (address <= lowAddress)
            lowAddress = address;
        if (address >= highAddress)
            highAddress = address;
        int length = data.length;
        // Copies only blocks lying fully inside the computed range. The buffer offset is relative
        // to addressStart.
        if (address >= addressStart && (address + length - 1) <= addressStop)
            System.arraycopy(data, 0, buffer, (int) (address - addressStart), length);
    }

    @Override
    public void eof(boolean _error) {
        // Callers poll these statics to learn completion and error state.
        finished = true;
        convertError = _error;
    }

}
