/*
 * Joins numbered resources, named prefix + "_" + index + suffix, into one continuous stream. Every
 * part except the last must be exactly partSize bytes long, because the position inside a part is
 * tracked only by counting bytes in byteRead. When byteRead reaches partSize, the current part is
 * closed and the next index is opened. A part that cannot be opened leaves the inner stream null,
 * and that is treated as the end of the data. read() and skip() open parts through
 * Main.getResourceAsStream, and the bulk read opens them through getClass().getResourceAsStream.
 */
package com.velletra;

import java.io.IOException;
import java.io.InputStream;

public class PartialInputStream extends InputStream
{
    private String filePrefix;
    private String fileSufix;
    private int partSize;
    private int currentPart;
    private int byteRead;
    
    /**
     * Creates a new instance of PartialInputStream
     */
    public PartialInputStream(String filePrefix, String fileSufix, int partSize) 
    {
        this.filePrefix = filePrefix;
        this.fileSufix = fileSufix;
        this.partSize = partSize;
        // Starting at part -1 with a full byte count makes the first read, skip or bulk read roll
        // over to part 0.
        currentPart = -1;
        byteRead = partSize;
    }
    
    InputStream is;
    /**
     * Example with partSize 100: the call that finds byteRead at 100 closes part k and opens part
     * k+1, then returns that part's first byte. byteRead is counted even when -1 is returned.
     */
    public int read() throws IOException
    {
        DispManager.message = "PartialInputStream::read() a " + currentPart;
        if (byteRead == partSize)
        {
            if (is != null) is.close();
            currentPart++;
            byteRead = 0;
            is = Main.getResourceAsStream(filePrefix + "_" + currentPart + fileSufix);
        }
        byteRead++;
        DispManager.message = "PartialInputStream::read() b " + currentPart;
        // Past the last part there is no stream: the end of the data.
        return is == null ? -1 : is.read();
    }
    
    public boolean markSupported() { return false; } // czy obsluga mark/reset
    
    public void close() throws IOException
    {
        if (is != null) is.close();
    }
    
    
    /**
     * Example with partSize 100, byteRead 30 and n=250: 70 bytes finish the current part, leaving
     * n=180. Since 180 > 100, one more whole part is passed by index alone, leaving n=80. That
     * part is opened and 80 bytes are skipped in it.
     */
    public long skip(long n) throws IOException
    {
        DispManager.message = "PartialInputStream::skip()";
        long s = n;
        if (n >= partSize - byteRead)
        {
            n -= partSize - byteRead;
            if (is != null)
            {
                is.close();
                is = null;
            }
            byteRead = 0;
            currentPart++;
            
            // Whole parts are jumped by arithmetic without being opened. The test is strict, so n
            // equal to partSize is skipped inside the newly opened part, and the next read then
            // rolls over.
            if (n > partSize)
            {
                if (is != null)
                {
                    is.close();
                    is = null;
                }
                currentPart += n / partSize;
                n %= partSize;
            }
            DispManager.message = "skip, loading part " + currentPart;
            is = Main.getResourceAsStream(filePrefix + "_" + currentPart + fileSufix);
            DispManager.message = "skip, loaded part " + is;
        }
        // byteRead is advanced by the full request before the inner skip runs.
        byteRead += n;
        do
        { 
            // A missing part or a skip of 0 is the end of the data.
            long k = is == null ? 0 : is.skip(n);
            if (k <= 0) break;
            n -= k;
        }
        while (n > 0);
        DispManager.message = "/PartialInputStream::skip()";
        // The result is the amount actually skipped. It is smaller than the request when a part
        // ends early or is missing.
        return s - n;
    }
    
    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }
    
    /**
     * Drains the current part, reads any whole parts, then continues in the following part.
     * Returns len as requested, or fewer where the data ends first (-1 when nothing was left).
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        // tlen holds the requested length, and len counts what is still missing. If read is called
        // first on a new stream, toRead is 0, so this branch only opens part 0 before the final
        // loop.
        int tlen = len;
        // Example with partSize 100, byteRead 90 and len 250: 10 bytes finish the current part,
        // and 240 remain. Then 2 whole parts are read (200 bytes). The next part is opened and the
        // final loop reads the last 40, which leaves byteRead at 40.
        if (len >= partSize - byteRead)
        {
            int toRead = partSize - byteRead;
            while (toRead > 0)
            {
                int read = is == null ? -1 : is.read(b, off, toRead);
                if (read < 0) return tlen == len ? -1 : tlen - len;
                toRead -= read;
                off += read;
                len -= read;
            }
            
            if (is != null)
            {
                is.close();
                is = null;
            }
            byteRead = 0;
            currentPart++;
            // A request of exactly partSize left skips this loop. The final loop then reads the
            // whole part and leaves byteRead at partSize, so the next call rolls over.
            if (len > partSize)
            {
                int parts = len / partSize;
                for (int i = 0; i < parts; i++)
                {
                    if (is != null) is.close();
                    is = getClass().getResourceAsStream(filePrefix + "_" + currentPart + fileSufix);
                    toRead = partSize;
                    while (toRead > 0)
                    {
                        int read = is == null ? -1 : is.read(b, off, toRead);
                        if (read < 0) return tlen == len ? -1 : tlen - len;
                        toRead -= read;
                        off += read;
                        len -= read;
                    }
                    currentPart++;
                }
                if (is != null)
                {
                    is.close();
                    is = null;
                    
                }
            }
            is = getClass().getResourceAsStream(filePrefix + "_" + currentPart + fileSufix);
        }
        // Here the remaining len always fits inside the open part. It is either smaller than what
        // was left, or what remains after the whole parts.
        while (len > 0)
        {
            int read = is == null ? -1 : is.read(b, off, len);
            if (read < 0) return tlen == len ? -1 : tlen - len;
            len -= read;
            off += read;
            byteRead += read;
        }
        return tlen;
    }
}
