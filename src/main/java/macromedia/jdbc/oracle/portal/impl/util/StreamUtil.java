package macromedia.jdbc.oracle.portal.impl.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * Encapsulates some useful, reusable code for allowing transparent handling of both gzipped and non-compressed
 * data, this class provides a method for opening streams that determines whether the data is gzipped by reading
 * the initial magic number bytes, rewinds over the consumed bytes, and then returns an appropriate (i.e.
 * unzipping or non-unzipping) InputStream.
 */
public class StreamUtil {

    private StreamUtil() {
        // Do nothing.
    }

    /**
     * Returns a suitable InputStream for the specified file that may be compressed or uncompressed;
     * in the former case, this method returns an unzipping InputStream, and in the latter case a normal InputStream.
     * To decide, the first two bytes are peeked at to see if they match the 'gzip' magic number (0x1f8b.) The bytes
     * read are then skipped back before returning either a {@link GZIPInputStream} or the plain {@link FileInputStream}.
     * @param filename The name of a file with possibly gzipped--but not necessarily--contents from which an
     * {@link InputStream} is to be created.
     * @return An InputStream capable of reading the specified data (gzipped or not.)
     */
    public static InputStream openPossiblyGzipped(String filename) throws IOException {
        InputStream inputStream = new FileInputStream(new File(filename));
        
        // The stream position is restored before wrapping, so GZIPInputStream sees the header from
        // byte 0.
        try {
            if (skipGzipHeader(inputStream)) {
                /* We're dealing with gzip, so return a reasonable I/O object. */
            	inputStream = new GZIPInputStream(inputStream);
            }
        }
        catch (IOException ex) {
            closeQuietly(inputStream);
            throw ex;
        }
        
        return inputStream;
    }

    /**
     * Reads up to the first two bytes of the specified stream ({@code inputStream}), checking for 0x1f followed by
     * 0x8b, the GZIP "magic number", and then skips back over the bytes read.
     * @param inputStream A stream at its start containing some data to be peeked at.
     * @return True when these first two bytes match the 'gzip' magic number values.
     */
    private static boolean skipGzipHeader(InputStream inputStream) throws IOException {
        /* firstByte/nextByte are ints to allow -1, the EOF flag. */
        int firstByte  =  inputStream.read(),
            nextByte   = -1,
            numSkips   =  0;
        boolean result = false;
        
        // At most two bytes are read. The number to rewind is tracked as a negative skip count.
        switch (firstByte) {
        case -1:
            
            /* Empty stream: nothing was consumed. */
            break;
            
        case 0x1f:
            nextByte = inputStream.read();
            switch (nextByte) {
            case -1:
                // The stream held only 0x1f, so one byte is rewound.
                numSkips = -1;
                break;
                
            case 0x8b:

                numSkips = -2;
                result   =  true;
                break;

            default: 
                
                numSkips = -2;
                break;
            }
            break;
            
        default:
            
            /* Go back one. */
            numSkips = -1;
            break;
        }
        
        /* Rewind over the byte(s) read. */
        if (numSkips != 0) {
            // Skipping backwards on a FileInputStream is allowed. If the skip does not move the
            // full distance, the rewind failed and reading would start mid-stream, so an
            // IOException is thrown.
            if (inputStream.skip(numSkips) != numSkips) {
            	throw new IOException();
            }
        }
        
        return result;
    }

    /**
     * Closes the specified {@link Closeable} and traps any IOExceptions simply tossing them aside.
     * @param closeable A {@link Closeable} to be closed; may be null.
     */
    public static final void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        
        // Catch any exceptions on close and ignore them.
        try {
            closeable.close();
        }
        catch (IOException ex) {
            // Ignore the exception from the close call.
        }
    }
    
    /**
     * Reads the stream to its end and returns all bytes read.
     */
    public static byte[] readFully(InputStream istream) throws IOException {
        final int BUF_SIZE = 8000;
        byte buf[] = new byte[BUF_SIZE];
        int nread = 0;
        for (;;) {
            // The buffer doubles whenever it fills, so reads always have free room. A zero-length
            // remainder is never requested.
            int n = istream.read(buf, nread, buf.length - nread);
            if (n < 0) {
                break;
            }
            nread += n;
            if (buf.length == nread) {
                buf = Arrays.copyOf(buf, buf.length << 1);
            }
        }
        // The result is trimmed to the bytes actually read. An empty stream yields a zero-length
        // array.
        if (nread < buf.length) {
            buf = Arrays.copyOf(buf, nread);
        }
        return buf;
    }
}
