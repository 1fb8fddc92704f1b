package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BlobBase;

/**
 * A BLOB on the server seen through its locator, as OracleImplClob sees a CLOB: the length of the
 * LOB and its leading bytes prefetched with the locator are served here. Reading past the
 * prefetched bytes, writing and truncating need LOB calls to the server, which this class does
 * not make: they fail with error 6024.
 */
public class OracleImplBlob extends BlobBase {
    private static String footprint = "$Revision$";

    OracleImplConnection connection;
    OracleDataBlob blob;

    public OracleImplBlob(OracleImplConnection connection, OracleDataBlob blob) {
        super(connection.exceptions);
        this.connection = connection;
        this.blob = blob;
    }

    /** The length in bytes, as sent with the locator. */
    @Override
    public long getLength() throws SQLException {
        if (blob.extraValue >= 0) {
            return blob.extraValue;
        }
        throw connection.exceptions.createByCode(6024);
    }

    @Override
    public int read(byte[] buffer, int bufferOffset, long blobOffset, int numBytesToRead) throws SQLException {
        int prefetched = Math.max(blob.extraLength, 0);
        long end = blobOffset - 1 + numBytesToRead;
        if (end > prefetched && end <= getLength()) {
            throw connection.exceptions.createByCode(6024);
        }
        int from = (int) Math.min(blobOffset - 1, prefetched);
        int to = (int) Math.min(end, prefetched);
        System.arraycopy(blob.extraBuffer, from, buffer, bufferOffset, to - from);
        return to - from;
    }

    @Override
    public int write(long blobOffset, byte[] buffer, int bufferOffset, int numBytesToWrite) throws SQLException {
        throw connection.exceptions.createByCode(6024);
    }

    @Override
    public void truncate(long length) throws SQLException {
        throw connection.exceptions.createByCode(6024);
    }

    @Override
    public void close() throws SQLException {
    }
}
