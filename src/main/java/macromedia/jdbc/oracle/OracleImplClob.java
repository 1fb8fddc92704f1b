package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.ClobBase;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * A CLOB on the server seen through its locator. What the server sent with the locator is
 * served here: the length of the LOB and its leading characters prefetched with it (the
 * connection's lobPrefetchSize). Reading past the prefetched characters, writing and truncating
 * need LOB calls to the server, which this class does not make: they fail with error 6024.
 */
public class OracleImplClob extends ClobBase {
    private static String footprint = "$Revision$";

    /** False once the handle no longer matches its value; OracleDataClob then reinitializes it. */
    public boolean valid;

    OracleLOBLocator locator;
    OracleImplConnection connection;
    OracleDataClob clob;
    private String prefetched;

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
        this.valid = true;
    }

    private String prefetched() throws SQLException {
        if (prefetched == null) {
            try {
                // getCharset goes by the encoding kind, which getEncoding derives first
                locator.getEncoding();
                prefetched = (clob.extraLength > 0)
                    ? locator.getCharset().decode(clob.extraBuffer, 0, clob.extraLength) : "";
            }
            catch (OracleException e) {
                throw connection.exceptions.translate(e);
            }
        }
        return prefetched;
    }

    /** The length in characters, as sent with the locator. */
    @Override
    public long getLength() throws SQLException {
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
        long end = pos1 - 1 + len;
        if (end > text.length() && end <= getLength()) {
            throw connection.exceptions.createByCode(6024);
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
        throw connection.exceptions.createByCode(6024);
    }

    @Override
    public void truncate(long length) throws SQLException {
        throw connection.exceptions.createByCode(6024);
    }

    @Override
    public void close() throws SQLException {
        valid = false;
    }
}
