package com.zebra.sdk.util.fileConversion.internal;

import com.zebra.sdk.graphics.internal.Ditherer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a PNG with the printer's image header into a GRF image with the same header: a dark, opaque
 * pixel becomes a set bit, rows padded to whole bytes.
 */
public class PrinterPngToGrfConverterStream extends InputStream
{
    private InputStream sourceStream;
    private InputStream converted;


    public PrinterPngToGrfConverterStream(InputStream sourceStream)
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
        // the header's size is that of the PNG, which is read from the PNG itself below
        in.readInt();
        in.readInt();

        BufferedImage image = ImageIO.read(in);
        if (image == null)
        {
            throw new IOException("Invalid PNG data");
        }

        int width = image.getWidth();
        int height = image.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] grf = new byte[bytesPerRow * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int argb = image.getRGB(x, y);
                int luminance = (299 * ((argb >> 16) & 0xff) + 587 * ((argb >> 8) & 0xff) + 114 * (argb & 0xff)) / 1000;
                if ((argb >>> 24) >= 128 && luminance < 128)
                {
                    grf[y * bytesPerRow + (x >> 3)] |= 0x80 >> (x & 7);
                }
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b : Ditherer.getZebraSpecificPngHeader(width, height))
        {
            out.write(b);
        }
        out.write(grf);
        return out.toByteArray();
    }
}
