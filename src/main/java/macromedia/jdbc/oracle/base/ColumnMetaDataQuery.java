/*
 * Presents the columns described by another result set's metadata as rows laid out like
 * DatabaseMetaData.getColumns output, where row N describes column N. The constructor takes the
 * column descriptors from the OracleResultSetMetaData and sets rowCount to the column count.
 * getColumnValue builds each of the 23 fields from the descriptor at currentRow - 1. Catalog,
 * schema and table name come from the constructor and repeat on every row. Each value is placed in
 * a handler obtained from the connection rather than a newly created object.
 */
package macromedia.jdbc.oracle.base;

import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Synthesized result-set for column metadata.
 */
public class ColumnMetaDataQuery extends BaseResultSet {

    private static String footprint = "$Revision$";

    /**
     * These are the descriptors of the described result set, in column order; index i describes
     * column i + 1.
     */
    private ColumnDescriptor[] columns;
    ResultSetMetaData resultMetaData;

    private String catalog;
    private String schema;
    private String tableName;

    /**
     * resultMetaData must be an OracleResultSetMetaData, because the constructor casts it to reach
     * its column descriptors. A metadata object with three columns yields a result set of three
     * rows.
     */
    public ColumnMetaDataQuery (OracleConnectionBase connection,
        ResultSetMetaData resultMetaData, String cat, String scheme, String name) throws SQLException
    {
        this.resultMetaData = resultMetaData;

        this.catalog = cat;
        this.schema = scheme;
        this.tableName = name;


        // Row numbering is 1-based, so 0 places the cursor before the first row.
        currentRow = 0;

        columns = ((OracleResultSetMetaData)resultMetaData).columns.getColumns();
        rowCount = resultMetaData.getColumnCount();

        this.connection = connection;
    }

    @Override
    public void close () throws SQLException {
        reset();
    }

    @Override
    public int getResultSetType () {
        return 2;
    }

    @Override
    public BaseData getColumnValue (int column, int metaDataIndex)
        throws SQLException
    {
        BaseData data = null;
        // currentRow is 1-based, so row 1 reads columns[0]. Calling this before the cursor reaches
        // a row gives index -1.
        ColumnDescriptor desc = columns[currentRow-1];

        switch (column) {
            case 1  :
                // Text fields use getCachedHandler10 and numeric fields use getCachedHandler4.
                data = connection.getCachedHandler10();
                data.setString(catalog);
                break;
            case 2  :
                data = connection.getCachedHandler10();
                data.setString(schema);
                break;
            case 3  :   // TABLE_NAME
                data = connection.getCachedHandler10();
                data.setString(tableName);
                break;
            case 4  :   // COLUMN_NAME
                data = connection.getCachedHandler10();
                data.setString(desc.name);
                break;
            case 5  :   // DATA_TYPE
                data = connection.getCachedHandler4();
                data.setInt(desc.getType());
                break;
            case 6  :   // TYPE_NAME
                data = connection.getCachedHandler10();
                data.setString(desc.getTypeName().toUpperCase());
                break;
            case 7  :   // COLUMN_SIZE
                data = connection.getCachedHandler4();
                // For character large objects, COLUMN_SIZE and CHAR_OCTET_LENGTH below both report
                // getPrecision2.
                data.setInt(desc.getPrecision2());
                break;
            case 8  :   // BUFFER_LENGTH
                data = connection.getCachedHandler4();
                // BUFFER_LENGTH is always reported as 0.
                data.setInt(0);
                break;
            case 9  :   // DECIMAL_DIGITS
                data = connection.getCachedHandler4();
                int type = desc.getType();
                // Only the listed numeric and date/time types report their scale; any other type
                // gets SQL NULL.
                switch (type) {
                    case Types.DATE      :
                    case Types.DECIMAL   :
                    case Types.DOUBLE    :
                    case Types.FLOAT     :
                    case Types.NUMERIC   :
                    case Types.REAL      :
                    case Types.TIME      :
                    case Types.TIMESTAMP :
                        data.setInt(desc.getScale());
                        break;
                    default :
                        data.setNull();
                }
                break;
            case 10 :   // NUM_PREC_RADIX
                data = connection.getCachedHandler4();
                int dataType = desc.getType();
                // Only REAL, DOUBLE, DECIMAL, NUMERIC and FLOAT report radix 10; others fall to null.
                switch (dataType) {
                    case Types.REAL     :
                    case Types.DOUBLE   :
                    case Types.DECIMAL  :
                    case Types.NUMERIC  :
                    case Types.FLOAT    :
                        data.setInt(10);
                        break;
                    default:
                        data.setNull();
                }
                break;
            case 11 :   // NULLABLE
                data = connection.getCachedHandler4();
                data.setInt(desc.getNullable());
                break;
            case 12 :   // REMARKS
                data = connection.getCachedHandler10();
                data.setNull();
                break;
            case 13 :   // COLUMN_DEF
                data = connection.getCachedHandler10();
                data.setNull();
                break;
            case 14 :   // SQL_DATA_TYPE
                data = connection.getCachedHandler4();
                data.setNull();
                break;
            case 15 :   // SQL_DATETIME_SUB
                data = connection.getCachedHandler4();
                data.setNull();
                break;
            case 16 :   // CHAR_OCTET_LENGTH
                dataType = desc.getType();
                data = connection.getCachedHandler4();
                // Character types report the descriptor length, CLOB and NCLOB report
                // getPrecision2, and everything else, including binary types, gets NULL.
                switch (dataType) {
                    case Types.LONGNVARCHAR :
                    case Types.NCHAR        :
                    case Types.NVARCHAR     :
                    case Types.LONGVARCHAR  :
                    case Types.CHAR         :
                    case Types.VARCHAR      :
                        data.setInt(desc.getLength());
                        break;
                    case Types.CLOB         :
                    case Types.NCLOB        :
                        data.setInt(desc.getPrecision2());
                        break;
                    default :
                        data.setNull();
                }
                break;
            case 17 :    // ORDINAL_POSITION
                data = connection.getCachedHandler4();
                // The row number is the column's position in the described result set, so row 3
                // reports ORDINAL_POSITION 3.
                data.setInt(currentRow);
                break;
            case 18 :   // IS_NULLABLE
                data = connection.getCachedHandler10();
                int nullable = desc.getNullable();
                // columnNoNulls maps to "NO" and columnNullable maps to "YES". Any other value,
                // such as columnNullableUnknown, maps to an empty string.
                String retVal = (nullable == DatabaseMetaData.columnNoNulls) ? "NO"
                        : ((nullable == DatabaseMetaData.columnNullable) ? "YES" : "");
                data.setString(retVal);
                break;
            // These four trailing fields are always NULL.
            case 19 :
            case 20 :
            case 21 :
            case 22 :
                data = connection.getCachedHandler10();
                data.setNull();
                break;
            case 23: // IS_AUTOINCREMENT
                data = connection.getCachedHandler10();
                // currentRow also serves as the 1-based column index into the original metadata.
                String ret = (resultMetaData.isAutoIncrement(currentRow)) ? "YES"
                        : "NO";
                data.setString(ret);
                break;
        }

        // A column number outside 1 to 23 matches no case, so null is returned instead of a
        // handler.
        return data;
    }
}
