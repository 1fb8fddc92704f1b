package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Reads what the server sends after the bytes of one column value, so that the stream stays
 * aligned on the next value. The layout of that trailer depends on the server version and on the
 * kind of value; OracleColumn.setAccessor picks the instance for each column.
 */
public abstract class OracleAccessor {
    private static String footprint = "$Revision$";

    /**
     * Servers from 9.2 on send nothing after a column value.
     */
    public static final OracleAccessor SERVER_92 = new OracleAccessor() {
        @Override
        public void readTrailer(Net8Reader reader) {
        }
    };

    /**
     * Older servers, and LONG and LONG RAW values on every server, follow each value with its
     * indicator and its returned length, two signed 2-byte numbers.
     */
    public static final OracleAccessor LEGACY = new OracleAccessor() {
        @Override
        public void readTrailer(Net8Reader reader) throws OracleException, SQLException {
            reader.skipSB2();
            reader.skipSB2();
        }
    };

    /**
     * Values that come back with an indicator only (out and returned values read as floating
     * values): one signed 2-byte number.
     */
    public static final OracleAccessor FLOAT = new OracleAccessor() {
        @Override
        public void readTrailer(Net8Reader reader) throws OracleException, SQLException {
            reader.skipSB2();
        }
    };

    /**
     * Used for parameter values read back from a reply; they carry no trailer.
     */
    public static final OracleAccessor DEFAULT_ACCESSOR = SERVER_92;

    /**
     * Reads or skips the trailer that follows a value.
     */
    public abstract void readTrailer(Net8Reader reader) throws OracleException, SQLException;
}
