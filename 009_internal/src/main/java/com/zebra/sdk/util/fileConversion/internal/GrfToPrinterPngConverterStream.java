package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.graphics.internal.Ditherer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a GRF image with the printer's image header into a PNG with the same header. In GRF a set
 * bit is a printed (black) dot, rows padded to whole bytes.
 */
public class GrfToPrinterPngConverterStream extends InputStream
{
    private InputStream sourceStream;
    private InputStream converted;


    public GrfToPrinterPngConverterStream(InputStream sourceStream)
    {
        this.sourceStream = sourceStream;
    }


    @Override
    public int read() throws IOException
    {
        if (converted == null)
        {
            converted = new ByteArrayInputStream(convert());
        }
        return converted.read();
    }


    private byte[] convert() throws IOException
    {
        DataInputStream in = new DataInputStream(sourceStream);
        int width = in.readInt();
        int height = in.readInt();

        // A binary image keeps 1 bit a pixel with rows padded to whole bytes, as GRF does, but with
        // 0 for black.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        byte[] grf = in.readNBytes(pixels.length);
        for (int i = 0; i < pixels.length; i++)
        {
            pixels[i] = (byte) ~(i < grf.length ? grf[i] : 0);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b : Ditherer.getZebraSpecificPngHeader(width, height))
        {
            out.write(b);
        }
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
