package Hex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Intel HEX reader. Each record ":LLAAAATT<data>CC" is checked against its checksum; record types
 * 00 (data), 01 (end of file), 02 (extended segment address) and 04 (extended linear address) are
 * understood. calcSize() hands every data block to addressCalc, parse() to data and ends with eof.
 */
public class IntelHex {

    private final BufferedReader reader;
    private IntelHexDataListener listener;

    public IntelHex(InputStream is) {
        reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.US_ASCII));
    }

    public void setDataListener(IntelHexDataListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the address of every data block, for sizing; a malformed record throws.
     */
    public void calcSize() throws IOException {
        read(true);
    }

    /**
     * Reports every data block, then eof; eof(true) when a record is malformed.
     */
    public void parse() {
        boolean error = false;
        try {
            read(false);
        } catch (IOException | NumberFormatException ex) {
            error = true;
        }
        listener.eof(error);
    }

    private void read(boolean sizing) throws IOException {
        long base = 0;
        String line;
        int lineNumber = 0;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.charAt(0) != ':' || line.length() < 11 || line.length() % 2 == 0) {
                throw new IOException("bad record in line " + lineNumber);
            }
            byte[] record = new byte[(line.length() - 1) / 2];
            int sum = 0;
            for (int i = 0; i < record.length; i++) {
                int value = Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
                record[i] = (byte) value;
                sum += value;
            }
            int length = record[0] & 0xFF;
            if ((sum & 0xFF) != 0 || record.length != length + 5) {
                throw new IOException("bad checksum or length in line " + lineNumber);
            }
            int address = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
            int type = record[3] & 0xFF;
            switch (type) {
                case 0x00:
                    byte[] data = new byte[length];
                    System.arraycopy(record, 4, data, 0, length);
                    if (sizing) {
                        listener.addressCalc(base + address, data);
                    } else {
                        listener.data(base + address, data);
                    }
                    break;
                case 0x01:
                    return;
                case 0x02:
                    base = (((record[4] & 0xFF) << 8) | (record[5] & 0xFF)) * 16L;
                    break;
                case 0x04:
                    base = (((record[4] & 0xFFL) << 8) | (record[5] & 0xFF)) << 16;
                    break;
                default:
                    // start address records (03, 05) carry no data
                    break;
            }
        }
    }
}
