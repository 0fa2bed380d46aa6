package com.evrevia.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helper methods for working with I/O streams.
 */
@SuppressWarnings("Duplicates")
public final class IoUtils {
    /** Writes the contents of {@code bytes}, to {@code out}. */
    public static void writeFully(byte[] bytes, OutputStream out) throws IOException {
        // out is closed in every case. A close error is rethrown only when the write itself
        // succeeded.
        if (bytes == null) throw new NullPointerException();
        boolean threw = true;
        try {
            out.write(bytes);
            threw = false;
        } finally {
            IoUtils.closeStream(out, threw);
        }
    }

    static void closeStream(Closeable stream, boolean primaryExceptionThrown) throws IOException {
        // A null stream is ignored.
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            // Rethrow, but only if the primary exception isn't already an issue. If it is, then
            // don't do anything (because any exception thrown already would have the same impact
            // on the caller).
            if (!primaryExceptionThrown) throw e;
        }
    }

    /**
     * Copies in 4 KB chunks until end of stream and returns the byte count. Neither stream is
     * closed.
     */
    public static long copyStream(InputStream from, OutputStream to) throws IOException {
        long total = 0;
        byte[] buffer = new byte[4096];
        int c;
        while ((c = from.read(buffer)) != -1) {
            total += c;
            to.write(buffer, 0, c);
        }
        return total;
    }

    /**
     * Reads to end of stream into memory. is stays open and belongs to the caller.
     */
    public static byte[] readAllBytes(InputStream is) throws IOException {
        java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
        copyStream(is, os);
        return os.toByteArray();
    }
}
