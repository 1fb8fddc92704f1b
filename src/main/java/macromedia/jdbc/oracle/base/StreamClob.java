/*
 * Holds a Clob's characters in a UtilTempBuffer as two bytes each, high byte first, either over a
 * supplied buffer or after copying a whole Reader into a new ByteSink. Callers pass 1-based
 * character positions, and each method turns a position p into the byte offset (p - 1) * 2 and a
 * character count into twice as many bytes. getLength halves the buffer size. read2 and
 * indexOfString decode byte pairs in that same order, so stored data must follow this layout.
 */
package macromedia.jdbc.oracle.base;

import java.io.Reader;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.StringUtil;
import macromedia.jdbc.oracle.util.UtilTempBuffer;
import macromedia.jdbc.oracle.util.ByteSink;

/**
 * Clob Layer: ClobBase
 * A ClobBase wrapping a stream or a buffer.
 */

public class StreamClob extends ClobBase {

    static private String footprint =
    "$Revision$";

    /**
     * Byte store used by every method; its offsets are 0-based byte positions, two per character.
     */
    private UtilTempBuffer buffer;

    public StreamClob(BaseExceptions exceptions, UtilTempBuffer buffer)
        throws SQLException {
        super(exceptions);
        this.buffer = buffer;
    }

    public StreamClob(BaseExceptions exceptions, Reader reader)
        throws SQLException {
        super(exceptions);

        try {
            buffer = new ByteSink(2, 16);

            int maxBuffer = 1024;
            char[] tempBuffer = new char[maxBuffer];
            // Twice the size of tempBuffer because each character read becomes two bytes.
            byte[] temp = new byte[maxBuffer*2]; // 2 bytes per character

            int numRead = reader.read(tempBuffer);
            long clobOffset = 0;

            // Loops until the Reader returns -1; a read of zero characters writes zero bytes and
            // reads again.
            while (numRead != -1) {
                int readStart = 0;
                int bufferStart = 0;
                while (readStart < numRead) {
                    // Splits each char high byte first, so 'A' (0x0041) becomes 0x00 then 0x41,
                    // the order read2 and indexOfString use to rebuild it.
                    temp[bufferStart++] = (byte) ((tempBuffer[readStart] >>> 8) & 0xFF) ;
                    temp[bufferStart++] = (byte) ((tempBuffer[readStart++] >>> 0) & 0xFF);
                }

                buffer.writeRange(clobOffset, temp, 0, bufferStart);
                // Advances by bytes, not characters, because the sink offset is a byte position.
                clobOffset += bufferStart;

                numRead = reader.read(tempBuffer);
            }
        }
        catch (Exception e) {
            throw exceptions.translate(e);
        }
    }

    /**
     * @see ClobBase#supportsSearch()
     */
    @Override
    public boolean supportsSearch() {
        return true;
    }

    /**
     * @see macromedia.jdbc.oracle.base.ClobBase#indexOfString(String, long)
     */
    @Override
    public long indexOfString(String pattern, long start) throws SQLException {
        // The search works in byte units: length and read are byte offsets, and matchStart is the
        // byte where the current candidate match began. For start 3, read begins at byte 4.
        long length = getLength() * 2;

        long read = (start - 1) * 2;
        long patOff = 0;
        long patLen = pattern.length();
        long matchStart = read;

        byte[] byteRead = new byte[2];

        try {
            while (patOff < patLen) {
                if (read == length)
                    return -1; // read all the data. No match.
                char pat = pattern.charAt((int)patOff++);
                buffer.readRange(read, byteRead, 0, 2);

                read += 2;

                if (pat !=
                        (((byteRead[0] & 0xFF)<<8) + ((byteRead[1] & 0xFF)<<0))
                   )
                { // reset the search to the next starting point. Not an efficient algo.
                    // On a mismatch, scanning restarts one character after the previous candidate
                    // until the pattern's first char is found. matchStart then points at that pair
                    // and patOff is already 1, so the outer loop goes on with the second pattern
                    // char.
                    patOff = 0;
                    char firstPat = pattern.charAt((int)patOff++);
                    read = matchStart + 2;

                    // next starting point
                    do {
                        if (read >= length)
                            return -1; // read all the data. No match.
                        buffer.readRange(read, byteRead, 0, 2);

                        read += 2;
                    } while (firstPat !=
                            (((byteRead[0] & 0xFF)<<8) + ((byteRead[1] & 0xFF)<<0)));

                    matchStart = read-2;
                }
            }
        }
        catch (Exception e)
        {
            throw exceptions.translate(e);
        }
        /*
         * pattern matched; return its 1-based character position.
         */
        return matchStart/2 + 1;
    }


    /**
     * @see macromedia.jdbc.oracle.base.ClobBase#read2(char[], int, long, int)
     * In this class the readOffset starts from 1 to length.
     */
    @Override
    public int read2(char[] buffer, int bufferOffset, long clobOffset,
            int numCharsToRead) throws SQLException {
        try {
            // Example: clobOffset 2 and numCharsToRead 3 read 6 bytes starting at byte 2. Each
            // pair is joined high byte first, and the count returned is half the bytes actually
            // read.
            byte[] byteRead = new byte[numCharsToRead*2];
            int readRet = this.buffer.readRange((clobOffset - 1)*2,
                    byteRead, 0, numCharsToRead*2);


            for (int i=0; i<readRet; i+=2) {
                buffer[bufferOffset++] = (char) (
                        ((byteRead[i] & 0xFF)<<8)
                        | (byteRead[i+1] & 0xFF));
            }

            return readRet/2;
        }
        catch (Exception e) {
            throw exceptions.translate(e);
        }
    }

    @Override
    public int write2(long clobOffset, char[] buffer, int bufferOffset,
            int numCharsToWrite) throws SQLException {
        try {
            byte[] data = StringUtil.charsToBytes(buffer, bufferOffset,
                    numCharsToWrite);
            // The byte count written is halved to report characters.
            return this.buffer.writeRange((clobOffset - 1)*2, data, 0, data.length)/2;
        }
        catch (OracleException oe) {
            throw exceptions.translate(oe);
        }
    }

    @Override
    public void truncate(long length) throws SQLException {
        try {
            // length is in characters, so the buffer is cut to twice as many bytes.
            buffer.truncate(length*2);
        }
        catch (OracleException oe) {
            throw exceptions.translate(oe);
        }
    }

    /**
     * @see ClobBase#getLength()
     */
    @Override
    public long getLength() throws SQLException {
        return buffer.size()/2;
    }

    @Override
    public void close() throws SQLException {
        try {
            buffer.setSynchronous(true);
        }
        catch (OracleException oe) {
            throw exceptions.translate(oe);
        }
    }

}
