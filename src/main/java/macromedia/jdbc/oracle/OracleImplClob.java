package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.ClobBase;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * A CLOB on the server seen through its locator. What the server sent with the locator is
 * served here: the length of the LOB and its leading characters prefetched with it (the
 * connection's lobPrefetchSize). Reading past the prefetched characters, writing and truncating
 * are LOB calls to the server (OracleLOBLocator.call); after a write or trim the length is the
 * one the server gives and every read goes to the server.
 */
public class OracleImplClob extends ClobBase {
    private static String footprint = "$Revision$";

    /** False once the handle no longer matches its value; OracleDataClob then reinitializes it. */
    public boolean valid;

    OracleLOBLocator locator;
    OracleImplConnection connection;
    OracleDataClob clob;
    private String prefetched;
    /** The length the server gave with the last write or trim; -1 before one. */
    private long written;

    public OracleImplClob(OracleLOBLocator locator, OracleImplConnection connection, OracleDataClob clob) {
        super(connection.exceptions);
        this.connection = connection;
        reinitialize(locator, clob);
    }

    /** Points the handle at another locator of the value. */
    public void reinitialize(OracleLOBLocator locator, OracleDataClob clob) {
        this.locator = locator;
        this.clob = clob;
        this.prefetched = null;
        this.written = -1;
        this.valid = true;
    }

    private ConversionContext charset() {
        // getCharset goes by the encoding kind, which getEncoding derives first
        locator.getEncoding();
        return locator.getCharset();
    }

    private String prefetched() throws SQLException {
        if (prefetched == null) {
            try {
                prefetched = (clob.extraLength > 0)
                    ? charset().decode(clob.extraBuffer, 0, clob.extraLength) : "";
            }
            catch (OracleException e) {
                throw connection.exceptions.translate(e);
            }
        }
        return prefetched;
    }

    /** The length in characters, as sent with the locator or given by the last write or trim. */
    @Override
    public long getLength() throws SQLException {
        if (written >= 0) {
            return written;
        }
        if (clob.extraValue >= 0) {
            return clob.extraValue;
        }
        throw connection.exceptions.createByCode(6024);
    }

    /**
     * Copies len characters from position pos1 (from 1) into buf at off; returns the number
     * copied.
     */
    public int readChars(char[] buf, int off, long pos1, int len) throws SQLException {
        String text = prefetched();
        long end = Math.min(pos1 - 1 + len, getLength());
        if (end > text.length() && end > pos1 - 1) {
            // past the prefetched characters: read them with the LOB call
            byte[][] received = new byte[1][];
            locator.call(OracleLOBLocator.LOB_READ, pos1, end - pos1 + 1, null, received);
            try {
                text = (received[0] == null) ? "" : charset().decode(received[0], 0, received[0].length);
            }
            catch (OracleException e) {
                throw connection.exceptions.translate(e);
            }
            int count = (int) Math.min(text.length(), end - pos1 + 1);
            text.getChars(0, count, buf, off);
            return count;
        }
        int from = (int) Math.min(pos1 - 1, text.length());
        int to = (int) Math.min(end, text.length());
        text.getChars(from, to, buf, off);
        return to - from;
    }

    @Override
    public int read2(char[] buffer, int bufferOffset, long clobOffset, int numCharsToRead)
        throws SQLException {
        return readChars(buffer, bufferOffset, clobOffset, numCharsToRead);
    }

    @Override
    public int write2(long clobOffset, char[] buffer, int bufferOffset, int numCharsToWrite)
        throws SQLException {
        byte[] data;
        try {
            data = charset().encode(buffer, bufferOffset, numCharsToWrite);
        }
        catch (OracleException e) {
            throw connection.exceptions.translate(e);
        }
        changed(locator.call(OracleLOBLocator.LOB_WRITE, clobOffset, numCharsToWrite, data, null));
        return numCharsToWrite;
    }

    @Override
    public void truncate(long length) throws SQLException {
        changed(locator.call(OracleLOBLocator.LOB_TRIM, 1, length, null, null));
    }

    /** The value changed on the server: its new length holds, the prefetched characters no longer. */
    private void changed(long length) {
        written = length;
        prefetched = "";
    }

    @Override
    public void close() throws SQLException {
        valid = false;
    }
}
