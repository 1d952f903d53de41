/*
 * Encodes, by hand, a two-resource pack holding a 5x3 palette image and a 3x1 ARGB1555 image, then
 * checks the pixels that ResManParser decodes. The pack is parsed twice more from a stream that
 * hands out at most 3 bytes per read or skip. One of those runs skips the first resource.
 */
package com.velletra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResManParserTest {

    /**
     * Copies the whole image into a row-major ARGB array.
     */
    private static int[] pixels(Image img) {
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return rgb;
    }

    /** Hands out at most 3 bytes a read and a skip, as buffered resource streams may. */
    private static InputStream trickle(byte[] data) {
        // Capping every read and skip at 3 bytes makes the parser loop until it has all the bytes
        // it asked for.
        return new ByteArrayInputStream(data) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }

            public synchronized long skip(long n) {
                return super.skip(Math.min(n, 3));
            }
        };
    }

    @Test
    public void paletteAndArgb1555ImagesDecode() throws IOException {
        Phone.start();
        ByteArrayOutputStream palette = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(palette);
        // 5x3 image, 3 colours (one ARGB, two RGB), 2 bits a pixel, low bits first
        p.write(new byte[] {1, ResManParser.FORMAT_PALETTE, 0, 5, 0, 3});
        // 3 palette colours, of which 1 is stored with alpha.
        p.writeShort(3);
        p.writeShort(1);
        p.writeInt(0xFF102030);
        // Two 3-byte RGB colours, which must decode as opaque 0xFF405060 and 0xFF708090.
        p.write(new byte[] {0x40, 0x50, 0x60, 0x70, (byte) 0x80, (byte) 0x90});
        int[] index = {0, 1, 2, 1, 2, 0, 0, 1, 1, 1, 2, 2, 0, 2, 1};
        // Packs four 2-bit indices per byte, first pixel lowest. The first byte holds 0,1,2,1 = 0
        // + 4 + 32 + 64 = 100; the 15 pixels take 4 bytes, and the last byte holds three.
        for (int i = 0; i < 15; i += 4) {
            int b = 0;
            for (int j = 0; j < 4 && i + j < 15; j++) {
                b |= index[i + j] << (2 * j);
            }
            p.write(b);
        }
        ByteArrayOutputStream argb = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(argb);
        a.write(new byte[] {1, ResManParser.FORMAT_ARGB1555, 0, 3, 0, 1});
        // Each 5-bit channel is shifted left by 3, so 31 becomes 0xF8. 0xFFFF, with the alpha bit
        // and all channels full, gives 0xFFF8F8F8.
        a.writeShort(0xFFFF);
        // Alpha bit and full blue only: 0xFF0000F8.
        a.writeShort(0x801F);
        // No alpha bit and full green: fully transparent 0x0000F800.
        a.writeShort(0x03E0);

        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(pack);
        // The pack header is two ints and then each resource's byte length, followed by the
        // resources in that order.
        d.writeInt(1);
        d.writeInt(2);
        d.writeInt(palette.size());
        d.writeInt(argb.size());
        d.write(palette.toByteArray());
        d.write(argb.toByteArray());

        ResManParser parser = new ResManParser(new ByteArrayInputStream(pack.toByteArray()));
        int[] colours = {0xFF102030, 0xFF405060, 0xFF708090};
        int[] expected = new int[15];
        for (int i = 0; i < 15; i++) {
            expected[i] = colours[index[i]];
        }
        assertArrayEquals(expected, pixels(parser.getImage()));
        parser.next();
        assertEquals(ResManParser.TYPE_IMAGE, parser.getActualType());
        int[] argbPixels = {0xFFF8F8F8, 0xFF0000F8, 0x0000F800};
        assertArrayEquals(argbPixels, pixels(parser.getImage()));

        // short reads and skips
        assertArrayEquals(expected, pixels(new ResManParser(trickle(pack.toByteArray())).getImage()));
        parser = new ResManParser(trickle(pack.toByteArray()));
        // Skipping one resource must land on the ARGB1555 image even when the stream returns short
        // skips.
        parser.skip(1);
        assertArrayEquals(argbPixels, pixels(parser.getImage()));
    }
}
