/*
 * Wraps a stream and adds up every byte that passes through read or skip, keeping the count in
 * step with mark and reset.
 */
package com.evrevia.gpx;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it, for progress messages.
 */
public class CountingInputStream extends FilterInputStream {

    private long bytesRead = 0;

    /**
     * The count at the last mark, restored by reset so that re-read bytes are not counted twice.
     */
    private long mark = 0;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public long getBytesRead() {
        return bytesRead;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            bytesRead++;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        // End of stream returns -1, which must not lower the count.
        if (count > 0) {
            bytesRead += count;
        }
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        // skip returns how many bytes were actually skipped, possibly 0, and only those are
        // counted.
        bytesRead += skipped;
        return skipped;
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        mark = bytesRead;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        bytesRead = mark;
    }
}
