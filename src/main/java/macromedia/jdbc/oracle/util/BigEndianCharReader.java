package macromedia.jdbc.oracle.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A reader that interprets the data read from the source InputStream as 2-byte Big Endian integers
 * and returns them as unicode.
 */
public class BigEndianCharReader extends Reader {

    private static String footprint = "$Revision$";

    InputStream source;

    public BigEndianCharReader(InputStream source) {
        this.source = source;
    }

    /**
     * Each char is built from two bytes, high byte first. For example, 0x30 0x42 gives U+3042.
     * Surrogate halves are passed through as separate chars without any check.
     */
    @Override
    public int read() throws IOException {
        // Read the first (high) byte
        int bytesRead1 = source.read();

        if (bytesRead1 == -1) {
            return -1;
        }

        // Read the second byte
        int bytesRead2 = source.read();

        // A lone trailing byte is discarded and reported as end of stream.
        if (bytesRead2 == -1) {
            return -1;
        }

        // Return a unsigned character based on the big-endian representation
        // of the two bytes read above.
        return (bytesRead1 << 8) | bytesRead2;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        // Check to see if the len's actually legal
        if (len <= 0) {
            return 0;
        }

        int charsRead = 0;
        boolean done = false;

        while (!done) {
            int ch = read();

            if (ch == -1) {
                done = true;
            } else {
                // The buffer is filled until len chars are stored or the source ends. -1 is
                // returned only when no char was read at all.
                cbuf[off + charsRead++] = (char) ch;
                if (charsRead == len) {
                    done = true;
                }
            }
        }

        if (charsRead == 0) {
            return -1;
        } else {
            return charsRead;
        }
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
