/*
 * Reads a resource pack in order from one stream. The header holds a version, an item count and
 * the byte size of each item. Each item then starts with a one-byte type. The index actual marks
 * the current item and only moves forward. next() and skip() get past any body bytes not yet
 * consumed, using the sizes from the header. getImage() decodes the current image item, in any of
 * six pixel formats, into ARGB ints for Image.createRGBImage. hasBeenLoaded records whether the
 * current body has been read, so moving on skips exactly the unread rest.
 */
package com.velletra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResManParser
{
        /**
         * The values the item's leading type byte takes.
         */
        public static final int TYPE_DIR = 0;
        public static final int TYPE_IMAGE = 1;
        
        /**
         * The values of the format byte in an image header.
         */
        public static final int FORMAT_ARGB8888 = 0;
        public static final int FORMAT_RGB888 = 1;
        public static final int FORMAT_ARGB1555 = 2;
        public static final int FORMAT_RGB565 = 3;
        public static final int FORMAT_PALETTE = 4;
        public static final int FORMAT_GRAYSCALE = 5;
        
        DataInputStream dis;
        private int version, resNum;
        /**
         * Size of each item in bytes, counting its type byte. That is why one byte is taken off
         * when an unread body is skipped.
         */
        private int resSize[];
        private int actual = -1; // index obecnie wczytanego itema
        private int actualType;
        
        boolean parsed = false; // flaga czy byly robione zabiegi nad wczytanymi danymi
        /**
         * Starts true so that the constructor's first next() skips nothing. There, actual is still
         * -1 and has no size entry.
         */
        boolean hasBeenLoaded = true;
        
        byte format;
        short width, height;
        /**
         * Decoded ARGB pixels of the current image. getImage releases the array once the Image is
         * built.
         */
        int pixels[];
        
        public ResManParser(InputStream is)
        {
            DispManager.message = "ResManParser a";
            dis = new DataInputStream(is);
            DispManager.message = "ResManParser b";
            try
            {
                // The header is read as big-endian ints, per DataInputStream. Any failure,
                // including data that ends too soon, falls to the catch and is reported, which can
                // leave the parser partly set up.
                version = dis.readInt();
                resNum = dis.readInt();
                resSize = new int[resNum];
                for (int i = 0; i < resNum; i++)
                {
                    resSize[i] = dis.readInt();
                }
                
                next(); // skok na pierwszy item 
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                DispManager.reportError(new Exception(e.toString() + "\ncreate ResManParser")); 
            }
        }
        
        public int getResNum()
        {
            return resNum;
        }

        public void close() throws IOException
        {
            dis.close();
        }
        
        public int getResSize(int i) { return resSize[i]; }
        
        public int getVersion() { return version; }
        
        public int getActual() { return actual; }
        
        public int getActualType() { return actualType; }
        
        /**
         * With resNum 0 this is false from the start, so the constructor reads no type byte and
         * actualType stays 0.
         */
        public boolean hasNext() {return actual < resNum - 1; }
            
        public void next() throws IOException
        {
            // At the last item this returns without moving.
            if (!this.hasNext()) return;
            
            parsed = false;

            if (!hasBeenLoaded)
            {
                // When the body was not consumed, skip is repeated until the rest of it is gone.
                // The type byte has already been read, which is why one byte is taken off.
                for (int toSkip = resSize[actual] - 1; toSkip > 0;)
                {
                    long n = dis.skip(toSkip);
                    toSkip -= n;
                }
            }

            actual++;

            // After the type byte the stream sits at the start of the new item's body, which is
            // not yet read.
            actualType = dis.readByte(); // typ wczytywanego obiektu zapisywany jest w 1 bajcie
            hasBeenLoaded = false;
        }

        public void skip(int n) throws IOException // robi next() o ile parametr ma wartosc 1, wiecej - skacze do nastepnych.
        {
            if (n <= 0) return;
            
            // Collects the unread rest of the current body plus the full size of each item passed
            // over, then skips the total in one call. Example: the current item 2 is unread with
            // resSize 50, item 3 has size 40, and n=2. That gives toSkip=49+40=89, and the parser
            // lands on item 4. Unlike next(), there is no end check: an n larger than the items
            // left indexes past resSize and throws ArrayIndexOutOfBoundsException.
            int toSkip = 0;
            
            DispManager.message = "skipping a " + n + " " + resSize;
            if (!hasBeenLoaded) toSkip = resSize[actual] - 1;
            actual++;
            n--;

            while (n > 0)
            {
               toSkip += resSize[actual];
               n--;
               actual++;
            }
            
            DispManager.message = "skipping b " + dis;
            // skip may return less; skipBytes goes on until all is skipped or the data ends.
            dis.skipBytes(toSkip);
            DispManager.message = "skipping c";
                
            parsed = false;
            hasBeenLoaded = false;
            
            // Reading the new type byte leaves the stream at the new body, as next() does.
            actualType = dis.readByte();
        }

        private void parse() throws IOException
        {
            // parsed keeps decoding to once per item. next() and skip() reset it.
            if (parsed) return;
            switch (actualType)
            {
                case TYPE_IMAGE:
                {
                    parseImage();
                    break;
                }
                default:
                {
                    System.out.println("unknown type to parse");
                }
            }
            hasBeenLoaded = true;
            parsed = true;
        }
        
        // wczytuje informacje z pliku o parametrach obrazka
        public void parseImageHeader() throws IOException
        {
            // Five bytes: the format byte, then width and height as signed big-endian shorts.
            format = dis.readByte();
            width = dis.readShort();
            height = dis.readShort();
        }
        
        private void parseImage() throws IOException
        {

            parseImageHeader();
            pixels = new int[width * height];
            switch (format)
            {
                case FORMAT_ARGB8888:
                {
                    // Each pixel is four bytes taken directly as one ARGB int.
                    byte buf[] = new byte[4 * width * height];
                    dis.readFully(buf);
                    
                    DataInputStream bufIn = new DataInputStream(new ByteArrayInputStream(buf));

                    for (int i = 0; i < pixels.length; i++)
                    {
                        pixels[i] = bufIn.readInt();
                    }
                    break;
                }
                case FORMAT_RGB888:
                {
                    byte buf[] = new byte[3 * width * height];
                    dis.readFully(buf);
                    
                    DataInputStream bufIn = new DataInputStream(new ByteArrayInputStream(buf));

                    for (int i = 0; i < pixels.length; i++)
                    {
                        // Java evaluates the operands from left to right, so the three reads take
                        // R, G and B in stream order. Alpha is always full. Bytes 0x12, 0x34, 0x56
                        // give 0xFF123456.
                        pixels[i] = 0xFF000000 | bufIn.readUnsignedByte() << 16 | bufIn.readUnsignedByte() << 8 | bufIn.readUnsignedByte();
                    }
                    break;
                }
                case FORMAT_ARGB1555:
                {
                    int pixel;
                    byte buf[] = new byte[2 * width * height];
                    dis.readFully(buf);
                    
                    DataInputStream bufIn = new DataInputStream(new ByteArrayInputStream(buf));

                    for (int i = 0; i < pixels.length; i++)
                    {
                        pixel = bufIn.readUnsignedShort();

                        // The new array is all zeros, so a clear top bit leaves the pixel fully
                        // transparent. Each 5-bit channel is shifted into the top of its 8-bit
                        // byte: blue at bit 3, green at bit 11, red at bit 19. For example, 0xFFFF
                        // gives 0xFFF8F8F8.
                        if ((pixel & 0x8000) != 0) pixels[i] = 0xFF000000;
                        pixels[i] |= (pixel & 0x1F)<<3;
                        pixel >>= 5;
                        pixels[i] |= (pixel & 0x1F)<<11;
                        pixel >>= 5;
                        pixels[i] |= (pixel & 0x1F)<<19;
                    }
                    break;
                }
                case FORMAT_RGB565:               
                {
                    int pixel;
                    byte buf[] = new byte[2 * width * height];
                    dis.readFully(buf);
                    
                    DataInputStream bufIn = new DataInputStream(new ByteArrayInputStream(buf));

                    for (int i = 0; i < pixels.length; i++)
                    {
                        pixel = bufIn.readUnsignedShort();

                        // Always opaque. The 6-bit green lands in bits 10 to 15, so 0xFFFF gives
                        // 0xFFF8FCF8.
                        pixels[i] = 0xFF000000;
                        pixels[i] |= (pixel & 0x1F)<<3;
                        pixel >>= 5;
                        pixels[i] |= (pixel & 0x3F)<<10;
                        pixel >>= 6;
                        pixels[i] |= (pixel & 0x1F)<<19;
                    }
                    break;
                }
                case FORMAT_PALETTE:
                {
                    int colorNum, explicitColors;
                
                    // The rest of the body is read in one piece. Its length is the item size minus
                    // 6 bytes: the type byte, the format byte and the two shorts.
                    byte buf[] = new byte[resSize[actual] - 6];
                    dis.readFully(buf);
                    
                    DataInputStream bufIn = new DataInputStream(new ByteArrayInputStream(buf));

                    // The palette has colorNum entries. The first explicitColors entries are
                    // 4-byte ARGB ints, and the rest are 3-byte RGB made opaque.
                    colorNum = bufIn.readShort();
                    explicitColors = bufIn.readShort();

                    int palette[] = new int[colorNum];

                    for (int i = 0; i < explicitColors; i++)
                    {
                        palette[i] = bufIn.readInt();
                    }

                    for (int i = explicitColors; i < colorNum; i++)
                    {
                        palette[i] = 0xFF000000 | bufIn.readUnsignedByte() << 16 | bufIn.readUnsignedByte() << 8 | bufIn.readUnsignedByte();
                    }

                    DispManager.message= "PALETTE actual=" + actual + " colors=" + colorNum;
                    int bitsPerPixel = 1;
                    int pixelsInByte;

                    // Bits per index are set by the palette size. For example, 3 colors use 2
                    // bits, which packs 4 pixels per byte with mask 3.
                    if (colorNum <= 2)
                    {
                        bitsPerPixel = 1;
                    }
                    else if (colorNum <= 4)
                    {
                        bitsPerPixel = 2;
                    }
                    else if (colorNum <= 16)
                    {
                        bitsPerPixel = 4;
                    }
                    else
                    {
                        bitsPerPixel = 8;
                    }

                    pixelsInByte = 8 / bitsPerPixel;
                    int mask = (1 << bitsPerPixel) - 1;
                    
                     int index;
                    // Within a byte, the lowest bits hold the first pixel. With 2 bits, the byte
                    // 0xE4 gives indices 0, 1, 2, 3. readByte is signed, but the mask removes the
                    // sign bits, so every index stays between 0 and mask.
                    for (int i = 0; i < pixels.length / pixelsInByte; i++)
                    {
                        index = bufIn.readByte();

                        for (int j = 0; j < pixelsInByte; j++)
                        {
                            pixels[i *pixelsInByte + j] = palette[(index >> (j * bitsPerPixel)) & mask];
                        }
                    }

                    // A pixel count that is not a multiple of pixelsInByte ends in one partly
                    // filled byte. Example: 5x5 at 4 per byte gives 6 full bytes for 24 pixels,
                    // then one byte for the last pixel.
                    int rem = width * height % pixelsInByte;
                    if (rem != 0)
                    {
                        index = bufIn.readByte();
                        int i = width * height - rem;
                        for (int j = 0; j < rem; j++)
                        {
                            pixels[i + j] = palette[(index >> (j * bitsPerPixel)) & mask];
                        }
                    }
                    break;
                }
                case FORMAT_GRAYSCALE:
                {
                    // Two bytes per pixel are consumed from the stream, but only the first
                    // width*height bytes are used as gray levels. Each level is copied into R, G
                    // and B with full alpha.
                    byte buf[] = new byte[2 * width * height];
                    dis.readFully(buf);
                    
                    DataInputStream bufIn = new DataInputStream(new ByteArrayInputStream(buf));

                    int gray;
                    for (int i = 0; i < pixels.length; i++)
                    {
                        gray = bufIn.readUnsignedByte();
                        pixels[i] = 0xFF000000;
                        pixels[i] |= (gray << 16);
                        pixels[i] |= (gray << 8);
                        pixels[i] |= gray;
                    }
                    break;
                }
            }
        }

        public Image getImage() throws IOException
        {
             // Returns null when the current item is not an image. The first call for an item
             // decodes it.
             if (actualType != TYPE_IMAGE) return null;
             if (!parsed) parse();
             
             // The last argument makes the ARGB alpha be used, so transparent pixels decoded above
             // stay transparent.
             Image img = Image.createRGBImage(pixels, width, height, true);
             if (actual == RH.Up_hud_png) DispManager.message2 = width + " " + height + " " + img.getWidth() + " " + img.getHeight() + " " + System.currentTimeMillis();
             // The pixel array is dropped at this point, so only one image can be built from each
             // item.
             pixels = null;
              return img;
        }
}
