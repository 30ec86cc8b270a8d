/*
 * Two tests feed small HEX files to the reader. One goes through IntelHexStarter.ParseHexFile and
 * checks the static buffer it fills. The other calls IntelHex.parse directly, with an inline
 * listener that keeps only the eof flag.
 */
package Hex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The HEX reading that the firmware update rests on: address records, gaps and bad records. */
class IntelHexStarterTest {

    @Test
    void extendedAddressesPlaceTheDataAndGapsStayErased() throws Exception {
        Path hex = Files.createTempFile("firmware", ".hex");
        Files.writeString(hex, ":020000040000FA\n"      // linear base 0
                + ":020010001122BB\n"                   // 0x0010: 11 22
                + ":020000020001FB\n"                   // segment base 0x10
                + ":0100080033C4\n"                     // 0x0018: 33
                + ":00000001FF\n");
        // The segment record sets the base to 0x0001 * 16 = 0x10, so the record at 0x0008 lands at
        // 0x18. With start 0 and highest address 0x18, the buffer is 0x19 bytes long.
        IntelHexStarter.ParseHexFile(hex.toString());
        assertTrue(IntelHexStarter.finished);
        assertEquals(false, IntelHexStarter.convertError);
        byte[] expected = new byte[0x19];
        java.util.Arrays.fill(expected, (byte) 0xFF);
        expected[0x10] = 0x11;
        expected[0x11] = 0x22;
        expected[0x18] = 0x33;
        assertArrayEquals(expected, IntelHexStarter.buffer);
    }

    @Test
    void aRecordWithAWrongChecksumIsReportedAsAnError() throws Exception {
        Path hex = Files.createTempFile("broken", ".hex");
        // The bytes 02, 00, 00, 00, 11, 22 and 6B add up to 0xA0, not 0 mod 0x100. So read throws
        // and parse reports eof(true).
        Files.writeString(hex, ":0200000011226B\n:00000001FF\n");
        IntelHex parser = new IntelHex(Files.newInputStream(hex));
        boolean[] error = new boolean[1];
        parser.setDataListener(new IntelHexDataListener() {
            public void data(long address, byte[] data) { }
            public void addressCalc(long address, byte[] data) { }
            public void eof(boolean failed) { error[0] = failed; }
        });
        parser.parse();
        assertTrue(error[0]);
    }
}
