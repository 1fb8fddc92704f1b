/*
 * Collects bytes in one growable array. append copies a slice of a caller's array onto the end,
 * and readFrom drains an InputStream into it. length counts the valid bytes and capacity tracks
 * the array size. When space runs out, grow swaps in a larger array that holds a copy of the first
 * length bytes.
 */
package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;

/**
 * An extensible buffer holding bytes.
 */
final class ByteBuilder {

    private static String footprint = "$Revision$";

    /**
     * This is the backing array that getBytes returns unchanged; only indexes below length hold
     * data.
     */
    byte[] buffer;
    int capacity;
    int length;

    byte[] spare;

    ByteBuilder () {
        this(CharBuilder.DEFAULT_CAPACITY);
    }

    ByteBuilder (int initialCapacity) {
        if (initialCapacity <= 0)
            initialCapacity = CharBuilder.DEFAULT_CAPACITY;
        buffer = new byte[initialCapacity];
        capacity = initialCapacity;
        length = 0;
        spare = new byte[initialCapacity];
    }

    void clear () {
        length = 0;
    }

    void close () {
        buffer = null;
    }

    byte[] getBytes () {
        return buffer;
    }

    int getLength () {
        return length;
    }

    /**
     * The caller must keep newLength between 0 and capacity, because append and readFrom write
     * starting at index length.
     */
    void setLength (int newLength) {
        length = newLength;
    }

    ByteBuilder append (byte[] source, int offset, int length) {
        if (source == null)
            return this;

        if (length != 0) {
            // Growth is exact. With capacity 16, length 10 and 8 new bytes, 16 < 18, so grow(8)
            // makes capacity 18 and leaves no free room.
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
    ByteBuilder readFrom (InputStream src) throws IOException {
        int n = 0;
        while (true) {
            int remaining = (capacity - length);
            if (remaining == 0) {
                // A full buffer gains 64 << 10 = 65536 bytes before the next read.
                grow(64 << 10);
                remaining = (capacity - length);
            }
            n = src.read(buffer, length, remaining);
            // The loop ends when read returns -1 at end of stream; bytes already read stay counted
            // in length.
            if (n <= 0)
                break;
            length += n;
        }
        return this;
    }

    private void grow (int moreLength) {
        int newCapacity = length + moreLength;
        byte[] newBuffer = new byte[newCapacity];
        System.arraycopy(buffer, 0, newBuffer, 0, length);
        buffer = newBuffer;
        capacity = newCapacity;
    }
}
