/*
 * Tests the conversion streams on one 16 x 4 dot GRF image: CISDF wrapping and unwrapping with its
 * metadata, ~DY unwrapping of ASCII hex, base64, gzip base64 and binary data, GRF to PNG and back,
 * and ~DG converted to ~DY. Each ~DY result is expected to start with the eight-byte image header,
 * width then height. Malformed headers are expected to fail while the stream is constructed,
 * before any read.
 */
package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.util.internal.PrinterFileMetadata;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FileConversionStreamsTest
{
    // 16 x 4 dots, 2 bytes a row
    private static final byte[] GRF = {(byte) 0xFF, 0x00, (byte) 0xFF, 0x00, 0x0F, 0x00, (byte) 0xFF, (byte) 0xFF};
    /**
     * Width 16 then height 4, four bytes each, most significant first; the ~DY downloads below
     * give 8 total bytes and 2 bytes a row, so 2 x 8 = 16 dots wide and 8 / 2 = 4 rows.
     */
    private static final byte[] HEADER = {0, 0, 0, 16, 0, 0, 0, 4};
    // HF = FF, H0 = 00, ':' repeats the row, ',' fills it with 0, '!' with F
    private static final String GRF_ASCII = "HFH0:0F,!";


    @Test
    void cisdfRoundTripKeepsDataAndMetadata() throws IOException
    {
        // The test expects the CRC texts back exactly as given; nothing here checks them against
        // the data.
        PrinterFileMetadata metadata = new PrinterFileMetadata(GRF.length, "1234", "89ABCDEF", "E:LOGO.GRF");
        byte[] wrapped = new CisdfWrapperStream(new ByteArrayInputStream(GRF), metadata).readAllBytes();

        // The unwrapper is expected to stop after the 8 bytes the header declares, so the appended
        // bytes don't show in the result.
        CisdfUnwrapperStream unwrapper = new CisdfUnwrapperStream(new ByteArrayInputStream(concat(wrapped, ascii("trailing"))));
        assertArrayEquals(GRF, unwrapper.readAllBytes());
        PrinterFileMetadata back = unwrapper.getPrinterFileMetadata();
        assertEquals("E:LOGO.GRF", back.getFileName());
        assertEquals(8, back.getFileSize());
        assertEquals("1234", back.getCrc16());
        assertEquals("89ABCDEF", back.getCheckSum());
        // The GRF type is expected to follow from the name's extension; the bad drive case below
        // leaves it UNSUPPORTED.
        assertEquals(PrinterFileType.PRINTER_GRF, back.getPrinterFileType());
        assertEquals(PrinterWrappingType.CISDF, back.getPrinterWrappingType());
    }


    @Test
    void dyUnwrapsCompressedAsciiHex() throws IOException
    {
        // After ~DY come the name R:LOGO.GRF, A for ASCII hex, extension code G, 8 total bytes, 2
        // bytes a row, then the data; the name kept in the metadata has no ~DY.
        DY_UnwrapperStream dy = new DY_UnwrapperStream(new ByteArrayInputStream(ascii("~DYR:LOGO.GRF,A,G,8,2," + GRF_ASCII)));
        assertArrayEquals(concat(HEADER, GRF), dy.readAllBytes());
        assertEquals("R:LOGO.GRF", dy.getPrinterFileMetadata().getFileName());
        assertEquals(PrinterFileType.PRINTER_GRF, dy.getPrinterFileMetadata().getPrinterFileType());
        assertEquals(PrinterWrappingType.DY, dy.getPrinterFileMetadata().getPrinterWrappingType());

        // counts add up: g = 20, I = 3, G = 1; one row of 12 bytes is 96 x 1 dots
        byte[] row = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1};
        // Traced: g gives twenty F digits, which is ten FF bytes; I0 gives 000 and G1 a single 1,
        // so 0001 ends the row as 00 01.
        assertArrayEquals(concat(new byte[] {0, 0, 0, 96, 0, 0, 0, 1}, row), unwrapDy(ascii("~DYR:LOGO.GRF,A,G,12,12,gFI0G1")));
    }


    @Test
    void dyUnwrapsBase64GzipAndBinaryData() throws IOException
    {
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped))
        {
            gzip.write(GRF);
        }
        String b64 = Base64.getEncoder().encodeToString(GRF);
        String z64 = Base64.getEncoder().encodeToString(gzipped.toByteArray());

        // The :1A2B after the base64 text is not expected in the output; only the decoded GRF
        // follows the header.
        assertArrayEquals(concat(HEADER, GRF), unwrapDy(ascii("~DYR:LOGO.GRF,A,G,8,2,:B64:" + b64 + ":1A2B")));
        assertArrayEquals(concat(HEADER, GRF), unwrapDy(ascii("~DYR:LOGO.GRF,A,G,8,2,:Z64:" + z64 + ":1A2B")));
        assertArrayEquals(concat(HEADER, GRF), unwrapDy(concat(ascii("~DYR:LOGO.GRF,B,G,8,2,"), GRF)));
    }


    @Test
    void dyConvertsGrfToPngAndBack() throws IOException
    {
        byte[] printerPng = unwrapDy(ascii("~DYR:LOGO.PNG,A,P,8,2," + GRF_ASCII));
        assertArrayEquals(HEADER, Arrays.copyOf(printerPng, 8));
        byte[] png = Arrays.copyOfRange(printerPng, 8, printerPng.length);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(16, image.getWidth());
        assertEquals(4, image.getHeight());
        // The GRF's first byte FF makes dots 0 to 7 black; x = 8 falls in the 00 byte, so it is
        // white.
        assertEquals(0xFF000000, image.getRGB(0, 0));
        assertEquals(0xFFFFFFFF, image.getRGB(8, 0));

        String b64 = Base64.getEncoder().encodeToString(png);
        // Bytes a row is left empty; the header's size is then expected to come from the PNG,
        // giving back the 16 x 4 header and the same GRF bits.
        assertArrayEquals(concat(HEADER, GRF), unwrapDy(ascii("~DYR:LOGO.GRF,P,G," + png.length + ",,:B64:" + b64 + ":1A2B")));
    }


    @Test
    void dyKeepsADottedNameAndReadsDataShorterThanItsPrefix() throws IOException
    {
        DY_UnwrapperStream dy = new DY_UnwrapperStream(new ByteArrayInputStream(ascii("~DYR:MY.LOGO.GRF,A,G,1,1,FF")));
        // One byte of data, 1 byte a row and 1 in total give 8 x 1 dots; the data is shorter than
        // the 24 bytes read ahead for a PNG signature.
        assertArrayEquals(new byte[] {0, 0, 0, 8, 0, 0, 0, 1, (byte) 0xFF}, dy.readAllBytes());
        assertEquals("R:MY.LOGO.GRF", dy.getPrinterFileMetadata().getFileName());
    }


    @Test
    void dgIsConvertedToDy() throws IOException
    {
        // The ~DG header has no format or extension fields; the converted stream is expected to
        // unwrap exactly as the ASCII hex ~DY download does.
        DY_UnwrapperStream dy = new DY_UnwrapperStream(new DG_ToDyConverterStream(new ByteArrayInputStream(ascii("~DGR:LOGO.GRF,8,2," + GRF_ASCII))));
        assertArrayEquals(concat(HEADER, GRF), dy.readAllBytes());
        assertEquals("R:LOGO.GRF", dy.getPrinterFileMetadata().getFileName());
    }


    @Test
    void badHeadersAndDriveNames() throws IOException
    {
        assertThrows(IOException.class, () -> new CisdfUnwrapperStream(new ByteArrayInputStream(ascii("! NOTCISDF\r\n1234\r\n"))));
        // The header stops after the total, with no bytes-a-row field.
        assertThrows(IOException.class, () -> new DY_UnwrapperStream(new ByteArrayInputStream(ascii("~DYR:LOGO.GRF,A,G,8,"))));
        // more bytes a row than in the whole download
        assertThrows(IOException.class, () -> new DY_UnwrapperStream(new ByteArrayInputStream(ascii("~DYR:LOGO.GRF,A,G,8,9," + GRF_ASCII))));
        assertThrows(IOException.class, () -> new DG_ToDyConverterStream(new ByteArrayInputStream(ascii("~DGR:LOGO.GRF,8"))));

        // a drive that is not one letter leaves the file type unknown, the data is still read
        PrinterFileMetadata metadata = new PrinterFileMetadata(GRF.length, "1234", "89ABCDEF", "RR:LOGO.GRF");
        CisdfUnwrapperStream unwrapper = new CisdfUnwrapperStream(new CisdfWrapperStream(new ByteArrayInputStream(GRF), metadata));
        // The metadata is asked for before any data is read, so the header is parsed during
        // construction.
        assertEquals(PrinterFileType.UNSUPPORTED, unwrapper.getPrinterFileMetadata().getPrinterFileType());
        assertArrayEquals(GRF, unwrapper.readAllBytes());
    }


    private static byte[] unwrapDy(byte[] download) throws IOException
    {
        return new DY_UnwrapperStream(new ByteArrayInputStream(download)).readAllBytes();
    }



    private static byte[] ascii(String s)
    {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }


    private static byte[] concat(byte[] a, byte[] b)
    {
        // copyOf zero-fills the extra length, which arraycopy then overwrites with b.
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
