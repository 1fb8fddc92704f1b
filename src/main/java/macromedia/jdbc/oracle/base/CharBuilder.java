/*
 * Collects chars in a growable array, using the same append, readFrom and grow logic as
 * ByteBuilder but filling from a BufferedReader. DEFAULT_CAPACITY also sets ByteBuilder's default
 * size.
 */
package macromedia.jdbc.oracle.base;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * An extensible char buffer.
 */
final class CharBuilder {

    private static String footprint = "$Revision$";

    /**
     * 64 << 10 = 65536. Both builders fall back to this when a constructor gets a capacity of zero
     * or less.
     */
    static int DEFAULT_CAPACITY = 64 << 10;

    char[] buffer;
    int capacity;
    int length;

    CharBuilder () {
        this(DEFAULT_CAPACITY);
    }

    CharBuilder (int initialCapacity) {
        if (initialCapacity <= 0)
            initialCapacity = DEFAULT_CAPACITY;
        buffer = new char[initialCapacity];
        capacity = initialCapacity;
        length = 0;
    }

    void clear () {
        length = 0;
    }

    void close () {
        buffer = null;
    }

    char[] getBuffer () {
        return buffer;
    }

    int getLength () {
        return length;
    }

    void setLength (int newLength) {
        length = newLength;
    }

    CharBuilder append (char[] source, int offset, int length) {
        if (source == null)
            return this;

        if (length != 0) {
            // The array grows to exactly this.length + length, so a later non-empty append
            // reallocates again.
            if (capacity < this.length + length)
                grow(length);
            System.arraycopy(source, offset, buffer, this.length, length);
            this.length += length;
        }

        return this;
    }

    /**
     * Read stream contents into this buffer, until no more data is left. Note that the buffer
     * will keep growing until the whole stream can be copied into it.
     */
    CharBuilder readFrom (BufferedReader src) throws IOException {
        int n = 0;
        while (true) {
            int remaining = (capacity - length);
            if (remaining == 0) {
                // When no free slot is left, 65536 more chars are added so the next read has room.
                grow(64 << 10);
                remaining = (capacity - length);
            }
            n = src.read(buffer, length, remaining);
            // BufferedReader.read returns -1 at end of stream, which stops the loop after every
            // char has been copied in.
            if (n <= 0)
                break;
            length += n;
        }
        return this;
    }

    private void grow (int moreLength) {
        // The new size is the current length plus the requested extra. Anything past length in the
        // old array is not carried over.
        int newCapacity = length + moreLength;
        char[] newBuffer = new char[newCapacity];
        System.arraycopy(buffer, 0, newBuffer, 0, length);
        buffer = newBuffer;
        capacity = newCapacity;
    }
}
