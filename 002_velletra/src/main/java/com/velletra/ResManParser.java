/*
 * Reads frames in order from one resource stream: a 4-byte mark, a frame count, one length per
 * frame, then the frame records. Each record starts with a type byte, which nextFrame and
 * skipFrames read when they land on it. toImage decodes a type 1 record's header and pixels into
 * an Image. needsSkip and decoded track whether the current body is already consumed, so advancing
 * skips only what is left.
 */
package com.velletra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResManParser
{
	DataInputStream	stream;
	
	private int		frameCount;
	/**
	 * Byte length of each frame record, type byte included; used as skip distances, not positions.
	 */
	private int[]	frameOffsets;
	
	private int		frameIndex	= -1;
	private int		frameType;
	
	boolean			decoded		= false;
	/**
	 * True when the stream already sits at the next record (before the first, or after toImage
	 * consumed the body), so advancing must not skip.
	 */
	boolean			needsSkip	= true;
								
	private byte	pixelFormat;
	short			width, height;
	private int[]	pixels;
					
	/**
	 * Reads the header and lands on frame 0's type byte; failures go to GameView.showError and the
	 * object is still returned.
	 */
	public ResManParser(InputStream is)
	{
		GameView.statusNote = "ResManParser a";
		stream = new DataInputStream(is);
		GameView.statusNote = "ResManParser b";
		try
		{
			// header
			stream.readInt();// 4B mark
			frameCount = stream.readInt();
			frameOffsets = new int[frameCount];
			for (int i = 0; i < frameCount; i++)
				frameOffsets[i] = stream.readInt();
			
			nextFrame();
		}
		catch (Throwable x)
		{
			x.printStackTrace();
			GameView.showError(new Exception(x.toString() + "\ncreate ResManParser"));
		}
	}
	
	public final int getOffset(int frame)
	{
		return frameOffsets[frame];
	}
	
	public final int getType()
	{
		return frameType;
	}
	
	/**
	 * Does nothing at the last frame. Example: a 101-byte record with its type byte read and body
	 * unread needs 100 bytes skipped, looping because skip may move less than asked.
	 */
	public final void nextFrame() throws IOException
	{
		if (frameIndex >= frameCount - 1)
			return;
			
		decoded = false;
		
		if (!needsSkip)
		{
			int r = frameOffsets[frameIndex] - 1;
			while (r > 0)
				r -= stream.skip(r);
		}
		
		frameIndex++;
		frameType = stream.readByte();
		needsSkip = false;
	}
	
	/**
	 * Lands on the n-th record ahead with one skipBytes. Example: at frame 2 with body unread and
	 * n = 3, it skips len[2]-1 + len[3] + len[4] bytes and reads frame 5's type byte.
	 */
	public final void skipFrames(int n) throws IOException
	{
		if (n <= 0)
			return;
			
		int totalSkip = 0;
		GameView.statusNote = "skipping a " + n + " " + frameOffsets;
		if (!needsSkip)
			totalSkip += frameOffsets[frameIndex] - 1;
			
		frameIndex++;
		n--;
		while (n > 0)
		{
			totalSkip += frameOffsets[frameIndex];
			n--;
			frameIndex++;
		}
		
		GameView.statusNote = "skipping b " + stream;
		
		// skip may move less; skipBytes goes on until all is skipped or the data ends.
		stream.skipBytes(totalSkip);
		
		GameView.statusNote = "skipping c";
		
		decoded = false;
		needsSkip = false;
		frameType = stream.readByte();
		
	}
	
	public final void readFrameHeader() throws IOException
	{
		pixelFormat = stream.readByte();
		width = stream.readShort();
		height = stream.readShort();
	}
	
	/**
	 * Returns null for any type but 1. Reads the body once, builds an ARGB array and creates an
	 * alpha-processed Image; errors are rethrown unchecked.
	 */
	public final Image toImage()
	{
		try
		{
			if (frameType != 1)
				return null;
			
			switch (frameType)
			{
				case 1: // PLAIN IMAGE
				{
					if (!decoded)
					{
						readFrameHeader();
						// RGBA color value for each pixel
						pixels = new int[width * height];
						
						switch (pixelFormat)
						{
							case 0: // TRUECOLOR_RGBA
							{
								// Each 4 bytes form one big-endian int, which createRGBImage reads
								// as 0xAARRGGBB.
								byte[] p = new byte[4 * width * height];
								stream.readFully(p);
								DataInputStream s2 = new DataInputStream(new ByteArrayInputStream(p));
								for (int i = 0; i < pixels.length; i++)
									pixels[i] = s2.readInt();
								break;
							}
							
							case 1: // TRUECOLOR_RGB
							{
								byte[] p = new byte[3 * width * height];
								stream.readFully(p);
								DataInputStream s2 = new DataInputStream(new ByteArrayInputStream(p));
								for (int i = 0; i < pixels.length; i++)
									pixels[i] = 0xFF000000 | s2.readUnsignedByte() << 16 | s2.readUnsignedByte() << 8 | s2.readUnsignedByte();
								break;
							}
							
							case 2: // HIGHCOLOR_RGBA
							{
								byte[] p = new byte[2 * width * height];
								stream.readFully(p);
								DataInputStream s2 = new DataInputStream(new ByteArrayInputStream(p));
								// 1bit alpha, 5 bits per channel
								int c;
								for (int i = 0; i < pixels.length; i++)
								{
									// Bit 15 is alpha, all or nothing; the array is fresh, so
									// clear bits leave alpha 0. Each 5-bit field lands at the top
									// of its byte: 0xFC00 becomes 0xFFF80000.
									c = s2.readUnsignedShort();
									// alpha
									if ((c & 0x8000) != 0)
										pixels[i] = 0xFF000000;
									// low 5 bits
									pixels[i] |= (c & 0x1F) << 3;
									c >>= 5;
									// middle 5 bits
									pixels[i] |= (c & 0x1F) << 11;
									c >>= 5;
									// high 5 bits
									pixels[i] |= (c & 0x1F) << 19;
								}
								break;
							}
							
							case 3: // HIGHCOLOR_RGB
							{
								byte[] p = new byte[2 * width * height];
								stream.readFully(p);
								DataInputStream s2 = new DataInputStream(new ByteArrayInputStream(p));
								for (int i = 0; i < pixels.length; i++)
								{
									int c = s2.readUnsignedShort();
									// no alpha
									pixels[i] = 0xFF000000;
									// low 5 bits
									pixels[i] |= (c & 0x1F) << 3;
									c >>= 5;
									// middle 6 bits
									pixels[i] |= (c & 0x3F) << 10;
									c >>= 6;
									// high 5 bits
									pixels[i] |= (c & 0x1F) << 19;
								}
								break;
							}
							case 4: // PALETTED
							{
								// Reads the rest of the record: its length less the type byte and
								// the 5 header bytes. The first 'actual' palette entries are
								// 4-byte ARGB, and the rest are opaque 3-byte RGB.
								byte[] p = new byte[frameOffsets[frameIndex] - 1 - 5];
								stream.readFully(p);
								DataInputStream s2 = new DataInputStream(new ByteArrayInputStream(p));
								short colors = s2.readShort();
								short actual = s2.readShort();
								int[] palette = new int[colors];
								int i;
								for (i = 0; i < actual; i++)
									palette[i] = s2.readInt();
								for (i = actual; i < colors; i++)
									palette[i] = 0xFF000000 | s2.readUnsignedByte() << 16 | s2.readUnsignedByte() << 8 | s2.readUnsignedByte();
									
								GameView.statusNote = "PALETTE actual=" + frameIndex + " colors=" + colors;
								// Index width grows with palette size: 5 colours need 4 bits, 2
								// per byte, mask 0xF; the lowest bits of each byte hold the first
								// pixel.
								int bitsPerColor = (colors <= 2 ? 1 : (colors <= 4 ? 2 : (colors <= 16 ? 4 : 8)));
								int colorsPerByte = 8 / bitsPerColor;
								int mask = (1 << bitsPerColor) - 1;
								int row = 0;
								for (i = 0; i < pixels.length / colorsPerByte; i++)
								{
									row = s2.readByte();
									for (int j = 0; j < colorsPerByte; j++)
										pixels[i * colorsPerByte + j] = palette[(row >> j * bitsPerColor) & mask];
								}
								// A last, partly filled byte: 5 pixels at 2 per byte take 2 full
								// bytes, then one byte for the fifth.
								if ((pixels.length % colorsPerByte) != 0)
								{
									row = s2.readByte();
									i = pixels.length - pixels.length % colorsPerByte;
									for (int j = 0; j < pixels.length % colorsPerByte; j++)
										pixels[i + j] = palette[(row >> j * bitsPerColor) & mask];
								}
								break;
							}
							case 5: // GRAYSCALE
							{
								byte[] p = new byte[2 * width * height];
								stream.readFully(p);
								DataInputStream s2 = new DataInputStream(new ByteArrayInputStream(p));
								for (int i = 0; i < pixels.length; i++)
								{
									int g = s2.readUnsignedByte();
									pixels[i] = 0xFF000000;
									pixels[i] |= g << 16;
									pixels[i] |= g << 8;
									pixels[i] |= g;
								}
								break;
							}
						}
						
						// Body consumed, so the next advance reads the following type byte
						// directly.
						needsSkip = true;
						decoded = true;
					}
					break;
				}
				
				default:
				{
					System.out.println("unknown type to parse");
					break;
				}
			}
			
			Image image = Image.createRGBImage(pixels, width, height, true);
			
			if (frameIndex == 116)
			{
				String sizeInfo = "" + width + " " + height + " " + image.getWidth() + " " + image.getHeight() + " "
						+ System.currentTimeMillis();
			}
			pixels = null;
			return image;
		}
		catch (Throwable d)
		{
			// passes the exception on unchanged, without a throws clause
			throw ResManParser.<RuntimeException> rethrow(d);
		}
	}
	
	/**
	 * Erasure makes the cast to T a no-op, so any throwable, checked ones included, leaves
	 * unchanged though only T is declared.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
