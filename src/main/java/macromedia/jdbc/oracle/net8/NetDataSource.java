/*
 * Reads protocol primitives from an underlying source: single bytes, shorts, ints, booleans, byte
 * ranges into a buffer and lengths, plus skipping bytes and finishing a read. Every method may
 * throw OracleException or SQLException.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

public interface NetDataSource {
    public static final String footprint = "$Revision$";

    byte readByte() throws OracleException,SQLException;

    short readShort() throws OracleException,SQLException;

    int readInt() throws OracleException,SQLException;

    void readBytes(byte[] buffer, int offset, int amount)
            throws OracleException,SQLException;

    boolean readBoolean() throws OracleException,SQLException;

    int readLength() throws OracleException,SQLException;

    void finishRead()  throws OracleException,SQLException;

    void skipBytes(int i) throws OracleException,SQLException;

}
