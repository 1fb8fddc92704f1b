package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleColumn;
import macromedia.jdbc.oracle.OracleDataNamedType;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.OracleInternalParameterSet;
import macromedia.jdbc.oracle.OracleTypeDescription;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Base class for the execute messages.
 * 
 */
public class NetMessage2 extends Message2 {
    private static String footprint = "$Revision$";

    // Parent connection
    protected OracleImplConnection connection;

    // Cursor information
    protected short cursorId; // result from server of cursor
    protected int optionFlags = FLAG_DEFAULT;
    protected String sqlText = "";
    private byte[] sqlBytes;
    protected int prefetchCount = 1;
    protected boolean autoCommit;
    protected int[] responseInts;

    // Parameters to the message:
    protected OracleInternalParameterSet parameterSet = null;

    protected int pendingCount;
    protected boolean isLargeResult;

    // Column information
    protected int[] columnTypes;
    protected int[] columnNullFlags;
    protected int[] columnSizes;
    protected int[] columnPrecisions;
    protected int[] columnFormats;
    protected int[] columnScales;
    protected byte[][] columnTypeNames;

    // Number of columns in this message
    protected int paramCount;

    // Protocol version the connection copies in and reads back after a successful statement
    protected short protocolVersion;

    // Option flag bits
    public static final int FLAG_BIT_1 = 0x0001;
    public static final int FLAG_BIT_8 = 0x0008;
    public static final int FLAG_BIT_16 = 0x0010;
    public static final int FLAG_BIT_32 = 0x0020;
    public static final int FLAG_BIT_64 = 0x0040;
    public static final int FLAG_BIT_128 = 0x0080;
    public static final int FLAG_BIT_256 = 0x0100;
    public static final int FLAG_BIT_512 = 0x0200;
    public static final int FLAG_BIT_1024 = 0x0400;
    public static final int FLAG_BIT_8192 = 0x2000;

    public static final int FLAG_BIT_32768 = 0x8000;
    /**
     * 0x0001 | 0x0010 | 0x8000 = 0x8011, so by default the SQL text and the parameter column
     * descriptions are sent.
     */
    public static final int FLAG_DEFAULT = FLAG_BIT_1 | FLAG_BIT_16 | FLAG_BIT_32768;

    /**
     * Constructs a new NetMessage2, which is a base class for the execute
     * messages.
     * 
     * @param connection
     *            - parent connection
     */
    public NetMessage2(OracleImplConnection connection) {
        messageType = 3;
        this.connection = connection;

        prefetchCount = 1;
    }

    /**
     * Resets the message to a new cursor.
     * 
     * @param newCursorId
     *            - the cursor in use
     */
    public void resetForCursor(short newCursorId) {
        // Only prefetch, flags, cursor and the large-result flag are reset. SQL text, parameters
        // and column arrays are kept.
        prefetchCount = 1; // default to 1
        optionFlags = FLAG_DEFAULT;
        cursorId = newCursorId;
        isLargeResult = false;
    }

    /**
     * Sets the isLargeResult flag
     * 
     * @param isLarge
     *            - the flag value
     */
    public void setLargeResult(boolean isLarge) {
        isLargeResult = isLarge;
    }

    /**
     * Writes the message body. Subclasses implement this.
     */
    @Override
    public void writeBody(Net8PacketWriter pw) throws OracleException {
        // The base class doesn't implement this.
    }

    /**
     * Reads the message body. Subclasses implement this.
     */
    @Override
    public void readBody(Net8Reader reader)
            throws OracleException, SQLException {
        // The base class doesn't implement this.
    }

    /**
     * Returns the sqlText in a suitable format to send to the server.
     */
    public byte[] encodeSqlText(Net8PacketWriter pw) throws OracleException {
        if (sqlBytes == null) {
            // Encoded once with the charset of the first writer passed in. Later calls return
            // these cached bytes, even for a writer with another charset, until setSqlText clears
            // them.
            sqlBytes = pw.getPrimaryCharset().encode(sqlText);
        }

        return sqlBytes;
    }

    public void setSqlText(String value) {
        sqlText = value;
        // Dropping the cached bytes makes the next encodeSqlText encode the new text.
        sqlBytes = null;
    }

    public void setProtocolVersion(short version) {
        protocolVersion = version;
    }

    public short getProtocolVersion() {
        return protocolVersion;
    }

    public int getOptions() {
        return optionFlags;
    }

    public void clearOption(int option) {
        this.optionFlags &= ~option;
    }

    public void addOption(int option) {
        this.optionFlags |= option;
    }

    public void setOptions(int newFlags) {
        this.optionFlags = newFlags;
    }

    public int getPrefetchCount() {
        return prefetchCount;
    }

    /**
     * Does nothing here, so prefetchCount stays 1 unless a subclass stores it.
     */
    public void setPrefetchCount(int count) {
        // overridden in some subclasses
    }

    public void setExtraFlags(int flags) {
    }

    public OracleInternalParameterSet getParameterSet() {
        return parameterSet;
    }

    public void setAutoCommit(boolean value) {
        autoCommit = value;
    }

    public short getCursorId() {
        return cursorId;
    }

    public void setCursorId(short value) {
        cursorId = value;
    }

    public void setParameterSet(OracleInternalParameterSet iParams) {
        parameterSet = iParams;
    }

    public boolean hasOption(int flag) {
        // True when any bit of flag is set, so a mask of several bits needs only one of them.
        if ((optionFlags & flag) != 0) {
            return true;
        }

        return false;
    }

    public void setParamCount(int count) {
        paramCount = count;

        // The arrays only grow. A smaller count reuses the longer arrays, so entries past
        // paramCount keep old values and only the first paramCount are read. Example:
        // setParamCount(3) then setParamCount(2) keeps length-3 arrays.
        if (columnTypes == null || paramCount > columnTypes.length) {
            columnTypes = new int[paramCount];
            columnNullFlags = new int[paramCount];
            columnSizes = new int[paramCount];
            columnPrecisions = new int[paramCount];
            columnFormats = new int[paramCount];
            columnScales = new int[paramCount];
            columnTypeNames = new byte[paramCount][];
        }
    }

    public void setColumnInfo(int index, OracleColumn col) {
        // index is 1-based. It must lie between 1 and the last count given to setParamCount, or
        // the array access fails.
        columnTypes[index - 1] = col.dataType;

        // Type 109 needs col.data to be an OracleDataNamedType with a type description, whose raw
        // bytes are kept for the column description. Without one a RuntimeException is thrown.
        if (columnTypes[index - 1] == 109) {
            OracleTypeDescription td = ((OracleDataNamedType) col.data).getTypeDescription();
            if (td == null) {
                throw new RuntimeException("Oops");
            }

            columnTypeNames[index - 1] = td.rawData;
        }

        // Null flags are always stored as 0, whatever the column.
        columnNullFlags[index - 1] = 0;
        columnSizes[index - 1] = col.byteSize;
        columnPrecisions[index - 1] = col.precision;
        columnFormats[index - 1] = col.charsetId;
        columnScales[index - 1] = col.scale;
    }
}
