package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BlobBase;

/**
 * A BLOB on the server seen through its locator, as OracleImplClob sees a CLOB: the length of the
 * LOB and its leading bytes prefetched with the locator are served here. Reading past the
 * prefetched bytes, writing and truncating are LOB calls to the server (OracleLOBLocator.call);
 * after a write or trim the length is the one the server gives and every read goes to the server.
 */
public class OracleImplBlob extends BlobBase {
    private static String footprint = "$Revision$";

    OracleImplConnection connection;
    OracleDataBlob blob;
    OracleLOBLocator locator;
    /** The length the server gave with the last write or trim; -1 before one. */
    private long written = -1;

    public OracleImplBlob(OracleImplConnection connection, OracleDataBlob blob) {
        super(connection.exceptions);
        this.connection = connection;
        this.blob = blob;
        blob.createLocator();
        this.locator = blob.locator.copy();
    }

    /** The length in bytes, as sent with the locator or given by the last write or trim. */
    @Override
    public long getLength() throws SQLException {
        if (written >= 0) {
            return written;
        }
        if (blob.extraValue >= 0) {
            return blob.extraValue;
        }
        throw connection.exceptions.createByCode(6024);
    }

    @Override
    public int read(byte[] buffer, int bufferOffset, long blobOffset, int numBytesToRead) throws SQLException {
        int prefetched = (written >= 0) ? 0 : Math.max(blob.extraLength, 0);
        long end = Math.min(blobOffset - 1 + numBytesToRead, getLength());
        if (end > prefetched && end > blobOffset - 1) {
            // past the prefetched bytes: read them with the LOB call
            byte[][] received = new byte[1][];
            locator.call(OracleLOBLocator.LOB_READ, blobOffset, end - blobOffset + 1, null, received);
            byte[] read = (received[0] == null) ? new byte[0] : received[0];
            int count = (int) Math.min(read.length, end - blobOffset + 1);
            System.arraycopy(read, 0, buffer, bufferOffset, count);
            return count;
        }
        int from = (int) Math.min(blobOffset - 1, prefetched);
        int to = (int) Math.min(end, prefetched);
        System.arraycopy(blob.extraBuffer, from, buffer, bufferOffset, to - from);
        return to - from;
    }

    @Override
    public int write(long blobOffset, byte[] buffer, int bufferOffset, int numBytesToWrite) throws SQLException {
        byte[] data = new byte[numBytesToWrite];
        System.arraycopy(buffer, bufferOffset, data, 0, numBytesToWrite);
        written = locator.call(OracleLOBLocator.LOB_WRITE, blobOffset, numBytesToWrite, data, null);
        return numBytesToWrite;
    }

    @Override
    public void truncate(long length) throws SQLException {
        written = locator.call(OracleLOBLocator.LOB_TRIM, 1, length, null, null);
    }

    @Override
    public void close() throws SQLException {
    }
}
