/*
 * Reads the source stream in two-byte pairs and returns only the second byte of each pair. The
 * bulk read is built on the single-byte read.
 */
package macromedia.jdbc.oracle.util;

import java.io.IOException;
import java.io.InputStream;

public class ByteSkippingInputStream extends InputStream {

    private static String footprint = "$Revision$";

    InputStream source;

    public ByteSkippingInputStream(InputStream source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        // Discard the first byte
        int bytesRead = source.read();
        if (bytesRead == -1) {
            return -1;
        }

        // Read the second byte.
        bytesRead = source.read();
        // A lone trailing byte with no partner is dropped and reported as end of stream.
        if (bytesRead == -1) {
            return -1;
        }

        return bytesRead;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Check to see if the len's actually legal
        if (len <= 0)
            return 0;

        int bytesRead = 0;
        boolean done = false;

        while (!done) {
            int b2 = read();

            if (b2 == -1) {
                done = true;
            } else {
                // Each stored byte uses two source bytes, so filling len bytes consumes 2*len from
                // the source. For example, source 00 41 00 42 yields 41 42.
                b[off + bytesRead++] = (byte) b2;
                if (bytesRead == len) {
                    done = true;
                }
            }
        }

        // When the stream ends before any byte is stored, -1 is returned as the InputStream
        // contract requires, not 0.
        if (bytesRead == 0) {
            return -1;
        } else {
            return bytesRead;
        }
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
