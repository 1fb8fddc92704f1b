/*
 * Each public method writes one SELECT over the dictionary with a ? for every value and hands the
 * text and values to query, which prepares it on the JDBC connection, tags the statement with a
 * metaDataType and runs it. Values are bound by position, so the order of each values list must
 * follow the order of the ? marks in its text. Wherever JAVA_TYPE appears, its DATE parameter
 * comes first and is filled by dateType. getTypeInfo builds its rows from the TYPES table rather
 * than from a dictionary view.
 */
package macromedia.jdbc.oracle;

import java.sql.ResultSet;
import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BasePreparedStatement;
import macromedia.jdbc.oracle.base.ProtocolHelper;

/**
 * The protocol side of the database metadata of an Oracle connection: its queries run as
 * OracleImplStatements whose metaDataType is set, so that their rows come through
 * OracleImplResultSetDatabaseMetaData (OracleImplStatement.createResultSet). They read the
 * server's ALL_* dictionary views; Oracle has no catalogs, so a catalog argument is ignored and
 * TABLE_CAT is empty. Names and patterns are bound as parameters; a null pattern matches all.
 */
public class OracleImplDatabaseMetaData extends ProtocolHelper {
    private static String footprint = "$Revision$";

    // The metaDataType of each query: OracleImplResultSetDatabaseMetaData turns a null catalog
    // column into "" for 1, 2, 5, 6, 8 and 13 (column 1) and 15 (column 2), and rewrites the
    // TIMESTAMP type columns of 2.
    static final int TABLES = 1;
    static final int COLUMNS = 2;
    static final int CATALOGS = 3;
    static final int TABLE_TYPES = 4;
    static final int PROCEDURES = 5;
    static final int PROCEDURE_COLUMNS = 6;
    static final int TYPE_INFO = 7;
    static final int PRIMARY_KEYS = 8;
    static final int INDEX_INFO = 13;
    static final int SCHEMAS = 15;

    // The java.sql.Types of an Oracle type name in column alias t, as OracleColumn gives them; the
    // one parameter is the type of DATE (TIMESTAMP or DATE, after FetchDateAsTimestamp).
    private static final String JAVA_TYPE = "DECODE(t.DATA_TYPE, 'CHAR', 1, 'NCHAR', -15, 'VARCHAR2', 12, "
        + "'NVARCHAR2', -9, 'NUMBER', 3, 'FLOAT', 6, 'BINARY_FLOAT', 7, 'BINARY_DOUBLE', 8, 'DATE', ?, "
        + "'LONG', -1, 'RAW', -3, 'LONG RAW', -4, 'CLOB', 2005, 'NCLOB', 2011, 'BLOB', 2004, 'ROWID', 12, "
        + "'UROWID', 12, 1111)";

    // TYPE_NAME, DATA_TYPE, PRECISION, LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAMS, CASE_SENSITIVE
    // SEARCHABLE and MAXIMUM_SCALE of each type getTypeInfo lists, in DATA_TYPE order; DATE takes the
    // type that FetchDateAsTimestamp gives it.
    private static final Object[][] TYPES = {
        { "LONG RAW", -4, 2147483647, "'", "'", null, 0, 0, 0 },
        { "RAW", -3, 2000, "'", "'", "max length", 0, 3, 0 },
        { "LONG", -1, 2147483647, "'", "'", null, 1, 0, 0 },
        { "CHAR", 1, 2000, "'", "'", "max length", 1, 3, 0 },
        { "NUMBER", 3, 38, null, null, "precision,scale", 0, 3, 127 },
        { "FLOAT", 6, 126, null, null, "precision", 0, 3, 0 },
        { "BINARY_FLOAT", 7, 7, null, null, null, 0, 3, 0 },
        { "BINARY_DOUBLE", 8, 15, null, null, null, 0, 3, 0 },
        { "VARCHAR2", 12, 4000, "'", "'", "max length", 1, 3, 0 },
        { "DATE", 93, 19, "DATE '", "'", null, 0, 3, 0 },
        { "TIMESTAMP", 93, 29, "TIMESTAMP '", "'", "fractional seconds precision", 0, 3, 9 },
        { "BLOB", 2004, 2147483647, null, null, null, 0, 0, 0 },
        { "CLOB", 2005, 2147483647, "'", "'", null, 1, 0, 0 },
    };

    /**
     * Supplies the JDBC connection that queries are prepared on, the server version fields, and
     * the dateAsTimestamp flag behind dateType.
     */
    OracleImplConnection connection;

    public OracleImplDatabaseMetaData(OracleImplConnection connection) {
        this.connection = connection;
    }

    /** Prepares the query on the connection, marks its request with the metadata type, binds the values and runs it. */
    private ResultSet query(int metaDataType, String sql, Object... values) throws SQLException {
        // The cast gives access to the request, the OracleImplStatement behind the prepared
        // statement. Its metaDataType must be set before executeQuery, because executeSql calls
        // createResultSet, which picks the metadata cursor only when metaDataType is not 0.
        BasePreparedStatement statement = (BasePreparedStatement) connection.connection.prepareStatement(sql);
        ((OracleImplStatement) statement.getRequest()).metaDataType = metaDataType;
        // values[i] binds to parameter i + 1, so values[0] fills the first ? of the text.
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement.executeQuery();
    }

    /**
     * Only null is replaced, by "%", which matches every name under LIKE; any other pattern passes
     * through unchanged, along with its own wildcards.
     */
    private static String all(String pattern) {
        return pattern == null ? "%" : pattern;
    }

    /**
     * 93 is java.sql.Types.TIMESTAMP and 91 is java.sql.Types.DATE; the choice follows the
     * connection's dateAsTimestamp flag.
     */
    private int dateType() {
        return connection.dateAsTimestamp ? 93 : 91;
    }

    @Override
    public String getDatabaseProductVersion() {
        return connection.serverVersion;
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // A null types array is read as all three kinds that getTableTypes lists.
        if (types == null) {
            types = new String[] { "TABLE", "VIEW", "SYNONYM" };
        }
        StringBuilder sql = new StringBuilder("SELECT NULL AS TABLE_CAT, o.OWNER AS TABLE_SCHEM, o.OBJECT_NAME AS TABLE_NAME, "
            + "o.OBJECT_TYPE AS TABLE_TYPE, c.COMMENTS AS REMARKS, NULL AS TYPE_CAT, NULL AS TYPE_SCHEM, "
            + "NULL AS TYPE_NAME, NULL AS SELF_REFERENCING_COL_NAME, NULL AS REF_GENERATION "
            + "FROM ALL_OBJECTS o LEFT OUTER JOIN ALL_TAB_COMMENTS c ON c.OWNER = o.OWNER AND c.TABLE_NAME = o.OBJECT_NAME "
            + "WHERE o.OWNER LIKE ? AND o.OBJECT_NAME LIKE ? AND o.OBJECT_TYPE IN (");
        // Slots 0 and 1 hold the schema and table patterns, and the types follow from slot 2. For
        // types {"TABLE", "VIEW"} the array has 4 slots and the text ends in IN (?, ?).
        Object[] values = new Object[types.length + 2];
        values[0] = all(schemaPattern);
        values[1] = all(tableNamePattern);
        for (int i = 0; i < types.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
            values[i + 2] = types[i];
        }
        // Sorts by TABLE_TYPE, then TABLE_SCHEM, then TABLE_NAME.
        sql.append(") ORDER BY 4, 2, 3");
        return query(TABLES, sql.toString(), values);
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        // Column 23 carries the default and column 24 the identity flag: the result set computes
        // IS_AUTOINCREMENT from both (a default of a sequence's NEXTVAL counts too).
        String identity = connection.serverVersion2 >= 1201000000L ? "t.IDENTITY_COLUMN" : "'NO'";
        // When serverVersion2 is 1201000000 or higher, the column is read from IDENTITY_COLUMN;
        // below that it is the constant 'NO'. COLUMN_SIZE is 38 for a NUMBER without a precision,
        // 19 for DATE, CHAR_LENGTH for the four character types and DATA_LENGTH otherwise. Rows
        // sort by schema, table and then column 17, ORDINAL_POSITION. The bound values are
        // dateType and then the three patterns.
        return query(COLUMNS, "SELECT NULL AS TABLE_CAT, t.OWNER AS TABLE_SCHEM, t.TABLE_NAME, t.COLUMN_NAME, "
            + JAVA_TYPE + " AS DATA_TYPE, t.DATA_TYPE AS TYPE_NAME, "
            + "DECODE(t.DATA_TYPE, 'NUMBER', NVL(t.DATA_PRECISION, 38), 'FLOAT', t.DATA_PRECISION, 'DATE', 19, "
            + "'CHAR', t.CHAR_LENGTH, 'NCHAR', t.CHAR_LENGTH, 'VARCHAR2', t.CHAR_LENGTH, 'NVARCHAR2', t.CHAR_LENGTH, "
            + "t.DATA_LENGTH) AS COLUMN_SIZE, 0 AS BUFFER_LENGTH, t.DATA_SCALE AS DECIMAL_DIGITS, 10 AS NUM_PREC_RADIX, "
            + "DECODE(t.NULLABLE, 'N', 0, 1) AS NULLABLE, m.COMMENTS AS REMARKS, t.DATA_DEFAULT AS COLUMN_DEF, "
            + "NULL AS SQL_DATA_TYPE, NULL AS SQL_DATETIME_SUB, t.DATA_LENGTH AS CHAR_OCTET_LENGTH, "
            + "t.COLUMN_ID AS ORDINAL_POSITION, DECODE(t.NULLABLE, 'N', 'NO', 'YES') AS IS_NULLABLE, "
            + "NULL AS SCOPE_CATALOG, NULL AS SCOPE_SCHEMA, NULL AS SCOPE_TABLE, NULL AS SOURCE_DATA_TYPE, "
            + "t.DATA_DEFAULT AS IS_AUTOINCREMENT, " + identity + " AS IS_GENERATEDCOLUMN "
            + "FROM ALL_TAB_COLUMNS t LEFT OUTER JOIN ALL_COL_COMMENTS m ON m.OWNER = t.OWNER "
            + "AND m.TABLE_NAME = t.TABLE_NAME AND m.COLUMN_NAME = t.COLUMN_NAME "
            + "WHERE t.OWNER LIKE ? AND t.TABLE_NAME LIKE ? AND t.COLUMN_NAME LIKE ? ORDER BY 2, 3, 17",
            dateType(), all(schemaPattern), all(tableNamePattern), all(columnNamePattern));
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        // The schema list is the users in ALL_USERS. With SCHEMAS as the type, the null
        // TABLE_CATALOG in column 2 is handed back as "".
        return query(SCHEMAS, "SELECT USERNAME AS TABLE_SCHEM, NULL AS TABLE_CATALOG FROM ALL_USERS "
            + "WHERE USERNAME LIKE ? ORDER BY 1", all(schemaPattern));
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        // The condition is never true, so the result has the TABLE_CAT column and no rows.
        return query(CATALOGS, "SELECT NULL AS TABLE_CAT FROM DUAL WHERE 1 = 0");
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        // Three constant rows, one for each table kind that getTables asks for by default.
        return query(TABLE_TYPES, "SELECT 'SYNONYM' AS TABLE_TYPE FROM DUAL UNION SELECT 'TABLE' FROM DUAL "
            + "UNION SELECT 'VIEW' FROM DUAL");
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        // PROCEDURE_TYPE is 2 for a FUNCTION and 1 for a PROCEDURE, the JDBC values
        // procedureReturnsResult and procedureNoResult.
        return query(PROCEDURES, "SELECT NULL AS PROCEDURE_CAT, OWNER AS PROCEDURE_SCHEM, OBJECT_NAME AS PROCEDURE_NAME, "
            + "NULL AS RESERVED1, NULL AS RESERVED2, NULL AS RESERVED3, NULL AS REMARKS, "
            + "DECODE(OBJECT_TYPE, 'FUNCTION', 2, 1) AS PROCEDURE_TYPE, OBJECT_NAME AS SPECIFIC_NAME "
            + "FROM ALL_OBJECTS WHERE OBJECT_TYPE IN ('PROCEDURE', 'FUNCTION') AND OWNER LIKE ? "
            + "AND OBJECT_NAME LIKE ? ORDER BY 2, 3", all(schemaPattern), all(procedureNamePattern));
    }

    /**
     * COLUMN_TYPE maps position 0 to 5 (procedureColumnReturn), and IN, IN/OUT and OUT to 1, 2 and
     * 4, with 0 for anything else. Only standalone routines (no PACKAGE_NAME) and top-level
     * arguments (DATA_LEVEL 0) are listed. Wrapping ARGUMENT_NAME in NVL lets the nameless return
     * row still match the column pattern. Rows sort by schema, routine and then column 18,
     * POSITION.
     */
    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        // Position 0 is a function's return value, which has no name.
        return query(PROCEDURE_COLUMNS, "SELECT NULL AS PROCEDURE_CAT, t.OWNER AS PROCEDURE_SCHEM, "
            + "t.OBJECT_NAME AS PROCEDURE_NAME, t.ARGUMENT_NAME AS COLUMN_NAME, DECODE(t.POSITION, 0, 5, "
            + "DECODE(t.IN_OUT, 'IN', 1, 'IN/OUT', 2, 'OUT', 4, 0)) AS COLUMN_TYPE, " + JAVA_TYPE + " AS DATA_TYPE, "
            + "t.DATA_TYPE AS TYPE_NAME, t.DATA_PRECISION AS PRECISION, t.DATA_LENGTH AS LENGTH, t.DATA_SCALE AS SCALE, "
            + "10 AS RADIX, 1 AS NULLABLE, NULL AS REMARKS, NULL AS COLUMN_DEF, NULL AS SQL_DATA_TYPE, "
            + "NULL AS SQL_DATETIME_SUB, NULL AS CHAR_OCTET_LENGTH, t.POSITION AS ORDINAL_POSITION, "
            + "'YES' AS IS_NULLABLE, t.OBJECT_NAME AS SPECIFIC_NAME FROM ALL_ARGUMENTS t "
            + "WHERE t.PACKAGE_NAME IS NULL AND t.DATA_LEVEL = 0 AND t.OWNER LIKE ? AND t.OBJECT_NAME LIKE ? "
            + "AND NVL(t.ARGUMENT_NAME, ' ') LIKE ? ORDER BY 2, 3, 18",
            dateType(), all(schemaPattern), all(procedureNamePattern), all(columnNamePattern));
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        // The table is compared with = rather than LIKE, so it must be an exact name; only the
        // schema is a pattern. Rows sort by COLUMN_NAME.
        return query(PRIMARY_KEYS, "SELECT NULL AS TABLE_CAT, c.OWNER AS TABLE_SCHEM, c.TABLE_NAME, k.COLUMN_NAME, "
            + "k.POSITION AS KEY_SEQ, c.CONSTRAINT_NAME AS PK_NAME FROM ALL_CONSTRAINTS c, ALL_CONS_COLUMNS k "
            + "WHERE c.CONSTRAINT_TYPE = 'P' AND k.OWNER = c.OWNER AND k.CONSTRAINT_NAME = c.CONSTRAINT_NAME "
            + "AND c.OWNER LIKE ? AND c.TABLE_NAME = ? ORDER BY 4", all(schema), table);
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        // The statistics come from the dictionary as they stand, so approximate changes nothing.
        return query(INDEX_INFO, "SELECT NULL AS TABLE_CAT, i.TABLE_OWNER AS TABLE_SCHEM, i.TABLE_NAME, "
            + "DECODE(i.UNIQUENESS, 'UNIQUE', 0, 1) AS NON_UNIQUE, NULL AS INDEX_QUALIFIER, i.INDEX_NAME, "
            + "3 AS TYPE, c.COLUMN_POSITION AS ORDINAL_POSITION, c.COLUMN_NAME, "
            + "DECODE(c.DESCEND, 'DESC', 'D', 'A') AS ASC_OR_DESC, i.DISTINCT_KEYS AS CARDINALITY, "
            + "i.LEAF_BLOCKS AS PAGES, NULL AS FILTER_CONDITION FROM ALL_INDEXES i, ALL_IND_COLUMNS c "
            + "WHERE c.INDEX_OWNER = i.OWNER AND c.INDEX_NAME = i.INDEX_NAME AND i.TABLE_OWNER LIKE ? "
            + "AND i.TABLE_NAME = ?" + (unique ? " AND i.UNIQUENESS = 'UNIQUE'" : "") + " ORDER BY 4, 6, 8",
            all(schema), table);
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        // One row a type from DUAL, with its values bound.
        StringBuilder sql = new StringBuilder();
        // Each type takes 9 consecutive slots, in the same order as both the ? marks of its SELECT
        // and the columns of its TYPES row. The third type, LONG at i = 2, fills values[18] to
        // values[26].
        Object[] values = new Object[TYPES.length * 9];
        for (int i = 0; i < TYPES.length; i++) {
            sql.append(i == 0 ? "" : " UNION ALL ").append("SELECT ? AS TYPE_NAME, ? AS DATA_TYPE, ? AS PRECISION, "
                + "? AS LITERAL_PREFIX, ? AS LITERAL_SUFFIX, ? AS CREATE_PARAMS, 1 AS NULLABLE, "
                + "? AS CASE_SENSITIVE, ? AS SEARCHABLE, 0 AS UNSIGNED_ATTRIBUTE, 0 AS FIXED_PREC_SCALE, "
                + "0 AS AUTO_INCREMENT, NULL AS LOCAL_TYPE_NAME, 0 AS MINIMUM_SCALE, ? AS MAXIMUM_SCALE, "
                + "NULL AS SQL_DATA_TYPE, NULL AS SQL_DATETIME_SUB, 10 AS NUM_PREC_RADIX FROM DUAL");
            // Copies row i of TYPES into its 9 slots unchanged.
            System.arraycopy(TYPES[i], 0, values, i * 9, 9);
            // For DATE, slot i * 9 + 1 (its DATA_TYPE) is overwritten with dateType, so the listed
            // type is 93 or 91 as the connection's setting decides. The TIMESTAMP row keeps 93.
            if (TYPES[i][0].equals("DATE")) {
                values[i * 9 + 1] = dateType();
            }
        }
        // Returns one row for each entry of TYPES, in table order, joined with UNION ALL so that
        // none are merged.
        return query(TYPE_INFO, sql.toString(), values);
    }
}
