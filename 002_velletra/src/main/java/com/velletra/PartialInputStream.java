/*
 * Presents a resource stored as numbered files (baseName + "_" + index + extension) as one
 * continuous stream, with every part taken to hold exactly 200000 bytes. partIndex names the open
 * part and partOffset the position inside it. Every read and skip path compares partOffset with
 * partSize to decide when to close the current part and open the next one. A part that cannot be
 * opened leaves currentPart null, which the read and skip methods treat as the end of the data.
 */
package com.velletra;

import java.io.IOException;
import java.io.InputStream;

/**
 * Allows handling resources that are
 * split into parts.
 *
 */


public final class PartialInputStream extends InputStream {
	private String baseName, extension;
	private int partSize, partIndex, partOffset;
	private InputStream currentPart;
	
	public PartialInputStream(String baseName, String extension, int partCount) {
		this.baseName = baseName;
		this.extension = extension;
		// The part size is fixed regardless of the partCount argument; every part except the last
		// must be exactly this long for offsets to line up.
		this.partSize = 200000;
		this.partIndex = -1;
		// Starting at index -1 and a full offset makes the first read open part 0.
		this.partOffset = partSize;
	}
	
	public final int read() throws IOException {
		GameView.statusNote = "PartialInputStream::read() a " + partIndex;

		// The current part counts as used up once partSize bytes have been taken from it, without
		// checking the underlying stream.
		if (partOffset == partSize) {
			if (currentPart != null) {
				currentPart.close();
			}
			partIndex++;
			partOffset = 0;
			currentPart = Main.getResourceAsStream(baseName + "_" + partIndex + extension);
		}
		
		// The offset advances even when the read below returns -1.
		partOffset++;
		
		GameView.statusNote = "PartialInputStream::read() b " + partIndex;

		// Past the last part there is no stream: the end of the data.
		return currentPart == null ? -1 : currentPart.read();
	}
	
	
	public final boolean markSupported() { return false; }
	
	public final void close() throws IOException {
		if (currentPart != null) { currentPart.close(); }
	}
	
	public final long skip(long amt) throws IOException {
		GameView.statusNote = "PartialInputStream::skip()";

		long origAmt = amt;
		// For example, at partOffset 150000 in part 0, skipping 500000 uses up the 50000 left in
		// that part, moves to part 1, then jumps 2 whole parts to part 3 with 50000 left, landing
		// at 3*200000+50000.
		if (amt >= partSize - partOffset) {
			amt -= (partSize - partOffset);
			if (currentPart != null) {
				currentPart.close();
				
				currentPart = null;
			}
			
			partOffset = 0;
			partIndex++;
			
			if (amt > partSize) {
				if (currentPart != null) {
					currentPart.close();
					currentPart = null;
				}
				// Whole parts inside the skip are never opened; only the final part is loaded.
				partIndex += (amt / partSize);
				amt %= partSize;
			}
			
			GameView.statusNote = "skip, loading part " + partIndex;
			currentPart = Main.getResourceAsStream(baseName + "_" + partIndex + extension);
			GameView.statusNote = "skip, loaded part " + currentPart;
		}
		// The offset is advanced by the full requested remainder before the underlying skip, even
		// if that skip ends early.
		partOffset += amt;
		
		// A missing part or a skip of 0 is the end of the data.
		long skipped;
		while(amt > 0 && (skipped = currentPart == null ? 0 : currentPart.skip(amt)) > 0) { amt -= skipped; };
		
		GameView.statusNote = "/PartialInputStream::skip()";

		return origAmt - amt;
	}
	
	public final int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	/**
	 * Fills all length bytes across part boundaries and returns length, or fewer where the data
	 * ends first (-1 when nothing was left).
	 */
	public final int read(byte[] buffer, int offset, int length) throws IOException {
		int origLength = length;
		
		// Also taken on the very first call, where partOffset equals partSize and left is 0, so
		// that this branch opens part 0.
		if (length >= partSize - partOffset) {
			int left = partSize - partOffset;
			
			while(left > 0) {
				int read = currentPart == null ? -1 : currentPart.read(buffer, offset, left);
				if (read < 0) return origLength == length ? -1 : origLength - length;
				left -= read;
				offset += read;
				length -= read;
			} // while
			
			if (currentPart != null) {
				currentPart.close();
				
				currentPart = null;
			}
			partOffset = 0;
			partIndex++;
			
			// Parts filled entirely by this request are read one at a time, each opened, drained
			// and closed.
			if (length > partSize) {
				int steps = (length / partSize);
				
				int read;
				for(int i = 0; i < steps; i++) {
					if (currentPart != null) currentPart.close();
					currentPart = getClass().getResourceAsStream(baseName + "_" + partIndex + extension);

					left = partSize;
					while(left > 0) {
						read = currentPart == null ? -1 : currentPart.read(buffer, offset, left);
						if (read < 0) return origLength == length ? -1 : origLength - length;
						left -= read;
						offset += read;
						length -= read;
					} // while
					partIndex++;
				} // for i
				
				if (currentPart != null) {
					currentPart.close();
					
					currentPart = null;
				}
			}
			
			// Opens the part where the request ends; partOffset stays 0 here and is raised by the
			// tail loop below.
			currentPart = getClass().getResourceAsStream(baseName + "_" + partIndex + extension);
		}
		
		
		while(length > 0) {
			int read = currentPart == null ? -1 : currentPart.read(buffer, offset, length);
			if (read < 0) return origLength == length ? -1 : origLength - length;
			length -= read;
			offset += read;
			partOffset += read;
		}
		
		return origLength;
	}
}
