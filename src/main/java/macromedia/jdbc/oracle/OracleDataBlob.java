package macromedia.jdbc.oracle;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.BlobImpl;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Holder of a BLOB (type code 169) or BFILE (170) locator.
 */
public class OracleDataBlob extends OracleDataAbstractLOB {
    private static String footprint = "$Revision$";

    public OracleDataBlob(int type, OracleImplConnection connection, DataFormat format) {
        super(type, connection, format);
    }

    private OracleDataBlob(OracleDataBlob source) {
        super(source);
    }

    @Override
    public BaseData copy() throws SQLException {
        return new OracleDataBlob(this);
    }

    /** The value as a Blob over its length and prefetched bytes (OracleImplBlob). */
    @Override
    public Blob getBlob(BaseConnection connection, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        return new BlobImpl(new OracleImplBlob((OracleImplConnection) connection.implConnection, this), connection, exceptions);
    }

    /** The value's bytes, at most maxLength of them (negative: all), read through its Blob. */
    @Override
    public byte[] getBytes(int maxLength, ConversionContext context, BaseExceptions exceptions) throws SQLException {
        if (isNull) {
            return null;
        }
        Blob blob = getBlob(connection, exceptions);
        long length = blob.length();
        return blob.getBytes(1, (int) ((maxLength >= 0 && maxLength < length) ? maxLength : length));
    }

    /** The value as a stream over its Blob. */
    @Override
    public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions)
        throws SQLException {
        if (isNull) {
            return null;
        }
        return getBlob(connection, exceptions).getBinaryStream();
    }
}
