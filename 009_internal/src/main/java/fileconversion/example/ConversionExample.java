package fileconversion.example;

import com.zebra.sdk.util.fileConversion.internal.CisdfUnwrapperStream;
import com.zebra.sdk.util.fileConversion.internal.CisdfWrapperStream;
import com.zebra.sdk.util.fileConversion.internal.DG_ToDyConverterStream;
import com.zebra.sdk.util.fileConversion.internal.DY_UnwrapperStream;
import com.zebra.sdk.util.fileConversion.internal.StreamDecoratorBase;
import com.zebra.sdk.util.internal.PrinterFileMetadata;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

/**
 * Short example of the conversion streams: a CISDF round trip, a ~DY download in each data format
 * (with GRF to PNG and PNG to GRF conversion) and a ~DG download converted to ~DY.
 */
public class ConversionExample
{
    // A 16 x 4 dot GRF image, 2 bytes a row; a set bit is a black dot.
    private static final byte[] GRF = {(byte) 0xFF, 0x00, (byte) 0xFF, 0x00, 0x0F, 0x00, (byte) 0xFF, (byte) 0xFF};
    // The same image in compressed ASCII hex: "HF" is FF, "H0" is 00, ':' repeats the row, ','
    // fills the row with 0 and '!' with F.
    private static final String GRF_ASCII = "HFH0:0F,!";


    public static void main(String[] args) throws IOException
    {
        // Job 1: wrap in a CISDF header and unwrap again.
        CRC32 crc32 = new CRC32();
        crc32.update(GRF);
        PrinterFileMetadata metadata = new PrinterFileMetadata(GRF.length, "0000", String.format("%08X", crc32.getValue()), "E:LOGO.GRF");
        byte[] wrapped = new CisdfWrapperStream(new ByteArrayInputStream(GRF), metadata).readAllBytes();
        System.out.print("CISDF header:\n" + new String(wrapped, 0, wrapped.length - GRF.length, StandardCharsets.ISO_8859_1).replace("\r", ""));
        CisdfUnwrapperStream cisdf = new CisdfUnwrapperStream(new ByteArrayInputStream(wrapped));
        byte[] unwrapped = cisdf.readAllBytes();
        PrinterFileMetadata back = cisdf.getPrinterFileMetadata();
        System.out.println("CISDF unwrapped: name=" + back.getFileName() + " size=" + back.getFileSize() + " crc16=" + back.getCrc16()
                + " crc32=" + back.getCheckSum() + " type=" + back.getPrinterFileType() + " wrapping=" + back.getPrinterWrappingType()
                + " data=" + hex(unwrapped) + " same=" + Arrays.equals(GRF, unwrapped));

        // Job 2: a ~DY download in each data format.
        String base64 = Base64.getEncoder().encodeToString(GRF);
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped))
        {
            gzip.write(GRF);
        }
        String z64 = Base64.getEncoder().encodeToString(gzipped.toByteArray());
        unwrapDy("ASCII hex", ascii("~DYR:LOGO.GRF,A,G,8,2," + GRF_ASCII));
        unwrapDy("B64", ascii("~DYR:LOGO.GRF,A,G,8,2,:B64:" + base64 + ":1A2B"));
        unwrapDy("Z64", ascii("~DYR:LOGO.GRF,A,G,8,2,:Z64:" + z64 + ":1A2B"));
        unwrapDy("binary", concat(ascii("~DYR:LOGO.GRF,B,G,8,2,"), GRF));

        // GRF data asked for as PNG, and that PNG sent back to be stored as GRF.
        byte[] printerPng = unwrapDy("GRF to PNG", ascii("~DYR:LOGO.PNG,A,P,8,2," + GRF_ASCII));
        byte[] png = Arrays.copyOfRange(printerPng, 8, printerPng.length);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        System.out.println("  PNG image: " + image.getWidth() + " x " + image.getHeight() + ", top left dot rgb=" + Integer.toHexString(image.getRGB(0, 0)));
        unwrapDy("PNG to GRF", ascii("~DYR:LOGO.GRF,P,G," + png.length + ",,:B64:" + Base64.getEncoder().encodeToString(png) + ":1A2B"));

        // Job 3: a ~DG download converted to ~DY, then unwrapped.
        byte[] dg = ascii("~DGR:LOGO.GRF,8,2," + GRF_ASCII);
        System.out.println("~DG as ~DY: " + new String(new DG_ToDyConverterStream(new ByteArrayInputStream(dg)).readAllBytes(), StandardCharsets.ISO_8859_1)
                .replace((char) 30, '~').replace((char) 31, ','));
        unwrapDy("~DG", new DG_ToDyConverterStream(new ByteArrayInputStream(dg)));
    }


    private static byte[] unwrapDy(String label, byte[] download) throws IOException
    {
        return unwrapDy(label, new ByteArrayInputStream(download));
    }


    private static byte[] unwrapDy(String label, InputStream download) throws IOException
    {
        StreamDecoratorBase dy = new DY_UnwrapperStream(download);
        byte[] data = dy.readAllBytes();
        PrinterFileMetadata metadata = dy.getPrinterFileMetadata();
        // The first 8 bytes are the printer's image header: width and height.
        System.out.println("~DY " + label + ": name=" + metadata.getFileName() + " type=" + metadata.getPrinterFileType()
                + " header=" + hex(Arrays.copyOf(data, 8)) + " data=" + hex(Arrays.copyOfRange(data, 8, Math.min(data.length, 24)))
                + (data.length > 24 ? "... (" + (data.length - 8) + " bytes)" : ""));
        return data;
    }



    private static byte[] ascii(String s)
    {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }


    private static byte[] concat(byte[] a, byte[] b)
    {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }


    private static String hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
