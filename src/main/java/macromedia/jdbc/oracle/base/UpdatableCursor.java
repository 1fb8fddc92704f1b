/*
 * Wraps another cursor to make its rows updatable. Reads are forwarded to the delegate, and each
 * value read is also copied into oldValues so the row can later be found again with a WHERE clause
 * that matches those values. updateValue stores pending values in newValues. updateRow, deleteRow
 * and insertRow turn those values into UPDATE, DELETE or INSERT text through runUpdateStatement,
 * which binds new values first and old values after them. Each of the three statements is kept and
 * reused while its recorded parameter signature still matches. Every navigation call clears the
 * captured values and pending updates before moving the delegate.
 */
package macromedia.jdbc.oracle.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import macromedia.jdbc.oracle.util.IDouble;
import macromedia.jdbc.oracle.util.IdentifierUtil;

public final class UpdatableCursor extends ForwardingResultSet {

    private static String footprint = "$Revision$";
    private String tableName;
    /**
     * Column descriptions: count(0) sizes the old-value and parameter arrays, count(1) sizes
     * newValues, and count(3) bounds how many WHERE terms are joined with "and".
     */
    private ColumnMap metadata;
    /**
     * Per-column copies of values read from the current row, indexed by ordinal minus one. They
     * become WHERE parameters, and their handler objects are kept across rows and reused when
     * supportsType accepts the new type.
     */
    private BaseData[] oldValues;
    /**
     * True where the matching oldValues slot has been filled for the current row. clearValues
     * resets every flag on navigation, so a false flag means the slot holds nothing for this row.
     */
    private boolean[] changedFlags;
    /**
     * Pending values from updateValue, indexed by ordinal minus one. Null means no change for that
     * column, and the whole array is dropped on navigation.
     */
    private BaseData[] newValues;
    private BaseConnection connection;
    private PreparedStatement updateStatement;
    private PreparedStatement deleteStatement;
    private PreparedStatement insertStatement;
    /**
     * Signature of the parameters each statement was prepared for. Slot 0 holds the entry count,
     * or -1 to force a rebuild. It is followed by zero-based column indexes for SET or VALUES
     * parameters, and by index plus 10000 for WHERE parameters.
     */
    private int[] updateParams;
    private int[] deleteParams;
    private int[] insertParams;
    /**
     * While true, reads come only from newValues, and updateValue skips capturing old values.
     */
    boolean onInsertRow;
    String quoteChar;
    /**
     * Zero-based column whose name is written into WHERE clauses without quoteChar around it.
     */
    private int keyColumnIndex;

    /**
     * No statements or value arrays are made here; they are allocated lazily on the first read,
     * update or write.
     */
    UpdatableCursor(final BaseConnection connection,
                    final String tableName,
                    final ColumnMap metadata,
                    final String quoteChar,
                    final int keyColumnIndex) throws SQLException {
        this.connection = connection;
        this.tableName = tableName;
        this.metadata = metadata;
        this.quoteChar = quoteChar;
        this.onInsertRow = false;
        this.keyColumnIndex = keyColumnIndex;
    }

    @Override
    public void close() throws SQLException {
        // The delegate is closed first, then each of the three prepared statements that was ever
        // created.
        super.close();
        if (this.updateStatement != null) this.updateStatement.close();
        if (this.deleteStatement != null) this.deleteStatement.close();
        if (this.insertStatement != null) this.insertStatement.close();
    }

    @Override
    public void resetState() throws SQLException {
        // Only the delegate is reset; captured values, pending updates and prepared statements
        // stay as they are.
        this.delegate.resetState();
    }

    @Override
    public int getConcurrency() {
        return ResultSet.CONCUR_UPDATABLE;
    }


    // overridden BaseCursor methods of immediate interest
    @Override
    public BaseData getColumnValue(final int ordinal,
                             final int columnType) throws SQLException {
        // if there is a pending update to the value, return the current value
        if (this.newValues != null && this.newValues[ordinal - 1] != null) {
            return this.newValues[ordinal - 1];
        }

        // Reached only when no pending value exists. On the insert row there is no delegate row to
        // fall back to, so error 6102 is raised with the ordinal as its argument.
        if (this.onInsertRow) {
            // no value has been set for this column on the insert row
            final String[] args = {Integer.toString(ordinal)};
            throw
                this.exceptions.createWithArgs(
                        6102, args
                );

        }

        // save the earlier key columns before reading this one
        if (this.delegate.getCursorKind() == 1) {
            // When the delegate reports cursor kind 1, columns before this one are captured from
            // the delegate before this column is read.
            this.fillOldValuesUpTo(ordinal);
        }

        final BaseData dataValue = this.delegate.getColumnValue(ordinal, columnType);

        // keep a copy of the value in local storage
        this.allocateOldValues();
        // A new handler is created only when the slot is empty or its handler does not support the
        // value's type; otherwise the existing handler is reused and overwritten.
        if (this.oldValues[ordinal - 1] == null || !this.oldValues[ordinal - 1].supportsType(dataValue.getType())) {
            final ColumnDescriptor desc = this.metadata.getColumn(ordinal);
            this.oldValues[ordinal - 1] = this.connection.implConnection.createHandler(dataValue.getType(), desc);
        }
        // The copy also serves as a WHERE clause parameter of later updates.
        this.oldValues[ordinal - 1].copyFrom(dataValue);
        // Marks the slot as captured, so fillOldValuesUpTo will not read this column again for the
        // current row, and the column can take part in the WHERE clause.
        this.changedFlags[ordinal - 1] = true;
        // The caller gets the delegate's value; the stored copy is the separate object held in
        // oldValues.
        return dataValue;
    }

    /**
     * Captures columns 1 through uptoColIndex minus 1 that are not yet captured and whose display
     * width is not 1, reading each from the delegate. For example, uptoColIndex 4 visits ordinals
     * 1, 2 and 3. Columns with display width 1 are skipped here and are also left out of WHERE
     * clauses.
     */
    private void fillOldValuesUpTo(int uptoColIndex) throws SQLException {
        this.allocateOldValues();

        for (int col = 0; col < uptoColIndex - 1; col++) {
            if ((!this.changedFlags[col] &&
                    this.metadata.getColumn(col + 1).getDisplayWidth() != 1)) {
                final ColumnDescriptor desc = this.metadata.getColumn(col + 1);
                final int maxWidth = desc.sourceIndex;
                final BaseData dataValue = this.delegate.getColumnValue(col + 1, maxWidth);
                if (this.oldValues[col] == null || !this.oldValues[col].supportsType(maxWidth)) {
                    this.oldValues[col] = this.connection.implConnection.createHandler(dataValue.getType(), desc);
                }
                this.oldValues[col].copyFrom(dataValue);
                this.changedFlags[col] = true;
            }
        }
    }

    // BaseCursor methods
    @Override
    public void updateValue(final int ordinal,
                            final BaseData newValue) throws SQLException {
        // With cursor kind 1 and outside the insert row, the bound of ordinal plus 1 also captures
        // this column's current value before the pending value hides it from getColumnValue. For
        // example, ordinal 3 captures columns 1 to 3.
        if (this.delegate.getCursorKind() == 1 && !this.onInsertRow) {
            this.fillOldValuesUpTo(ordinal + 1);
        }
        this.allocateNewValues();
        // The value is held until updateRow or insertRow runs, or until clearUpdates or any
        // navigation call discards it.
        this.newValues[ordinal - 1] = newValue;
    }

    @Override
    public void updateRow() throws SQLException {
        // allocateNewValues guarantees that newValues exists, since runUpdateStatement indexes it
        // directly.
        this.allocateParams();
        this.allocateNewValues();

        final int newValues = this.countSetColumns();

        // If there are no columns to update, so just return, we're done here
        if (newValues == 0) {
            return;
        }

        // Produces UPDATE t set "A" = ? , "B" = ? WHERE ... with quoted, escaped names and one
        // WHERE term per eligible column. A failure raises 6057, and more than one affected row
        // adds warning 6056. The returned statement is kept for reuse.
        this.updateStatement =
                this.runUpdateStatement(this.updateStatement,
                        this.updateParams,
                        "UPDATE " + this.tableName + " set ",
                        " = ? ",
                        true,
                        "",
                        "WHERE ",
                        6057,
                        6056
                );
    }

    @Override
    public void clearUpdates() throws SQLException {
        // delete all the pending changes
        if (this.newValues != null) {
            // Pending values are nulled in place; the array itself stays allocated.
            for (int i = 0; i < this.newValues.length; i++) this.newValues[i] = null;
        }
    }

    @Override
    public void deleteRow() throws SQLException {
        this.allocateParams();

        // Builds DELETE FROM t WHERE ... and passes a null column extension, so no SET parameters
        // are added and WHERE parameters start at index 1. Affecting no row raises 6057; affecting
        // more than one row adds warning 6059.
        this.deleteStatement =
                this.runUpdateStatement(this.deleteStatement,
                        this.deleteParams,
                        "DELETE FROM " + this.tableName,
                        null,
                        false,
                        " ",
                        " WHERE ",
                        6057,
                        6059
                );
    }

    @Override
    public void beginInsert() throws SQLException {
        // Pending updates from the current row are dropped so the insert row starts empty.
        this.clearUpdates();
        this.onInsertRow = true;
    }

    @Override
    public void endInsert() throws SQLException {
        // Leaving the insert row drops any values that were set for it but not inserted.
        this.clearUpdates();
        this.onInsertRow = false;
    }

    @Override
    public void insertRow() throws SQLException {
        this.allocateParams();

        String sqlStatement = "INSERT INTO " + this.tableName;
        String sqlStmt2;
        this.allocateNewValues();
        final int columnCount = this.metadata.count(1);
        boolean needComma = false;

        // new values hold all the values for the current insert row.  They are set by
        // updateValue calls.  If no values were set, do a default/null insert.
        if (this.countSetColumns() == 0) {
            // The connection picks the SQL for an insert with no values set. For three columns,
            // style 3 yields INSERT INTO t values (default,default,default ) and style 4 gives the
            // same text with NULL. Any other style raises 6076.
            switch (this.connection.implConnection.getDefaultInsertStyle()) {
                case 1:
                    sqlStatement = sqlStatement + " default values";
                    break;
                case 2:
                    sqlStatement = sqlStatement + " values ()";
                    break;
                case 3:
                    sqlStmt2 = sqlStatement + " values (";
                    final int totalCount = this.metadata.count(1);
                    for (int i = 0; i < totalCount; i++) {
                        if (i != 0) sqlStmt2 = sqlStmt2 + ",";
                        sqlStmt2 = sqlStmt2 + "default";
                    }
                    sqlStatement = sqlStmt2 + " )";
                    break;
                case 4:
                    sqlStmt2 = sqlStatement + " values (";
                    final int totalCount2 = this.metadata.count(1);
                    for (int i = 0; i < totalCount2; i++) {
                        if (i != 0) sqlStmt2 = sqlStmt2 + ",";
                        sqlStmt2 = sqlStmt2 + "NULL";
                    }
                    sqlStatement = sqlStmt2 + " )";
                    break;
                default:
                    throw this.connection.exceptions.createByCode(6076);
            }

            // Update the statement and bind the possible parameters
            this.insertStatement =
                    this.runUpdateStatement(this.insertStatement,
                            this.insertParams,
                            sqlStatement,
                            "",
                            false,
                            "",
                            null,
                            6062,
                            0
                    );

        } else {
            // Add all of the columns that have new values
            String colListQuery = sqlStatement + " (";
            // Column names are added in ordinal order, matching the order in which
            // runUpdateStatement appends and binds the ? placeholders. With quoteChar " and
            // pending values in columns A and C, the result is INSERT INTO t ("A", "C") VALUES (?
            // , ? ) once the placeholders and the closing ")" are added.
            for (int ordinal = 0; ordinal < columnCount; ordinal++) {
                final ColumnDescriptor info = this.metadata.getColumn(ordinal + 1);

                if (this.newValues[ordinal] != null) {
                    if (needComma) {
                        colListQuery = colListQuery + ", ";
                    } else {
                        needComma = true;
                    }
                    colListQuery = colListQuery + this.quoteChar + info.name + this.quoteChar;
                }
            }

            // Update the statement (closing paren, of the column names)
            colListQuery = colListQuery + ") VALUES (";

            // Update the statement, and bind the inserted parameters
            this.insertStatement =
                    this.runUpdateStatement(this.insertStatement,
                            this.insertParams,
                            colListQuery,
                            "? ",
                            false,
                            ")",
                            null,
                            6062,
                            0
                    );
        }
    }

    /**
     * Shared by update, delete and insert. stmt is the statement head, and colListExt is appended
     * after each column with a pending value; null means none. quoteName adds each such column's
     * quoted, escaped name first, closeClause follows the column list, and a non-null whereClause
     * starts the row-matching condition. pstmt is reused unless needsNewStatement rejects it, and
     * the statement actually used is returned for the caller to keep.
     */
    public PreparedStatement runUpdateStatement(PreparedStatement pstmt,
                                                final int[] statementParams,
                                                String stmt,
                                                final String colListExt,
                                                final boolean quoteName,
                                                final String closeClause,
                                                String whereClause,
                                                final int setExceptionKey,
                                                final int wrongRowUpdatedKey) throws SQLException {
        int rc = 0;
        final int numSetColumns = this.countSetColumns();
        int columnSetCount = 0;
        int tableColCount = 0;
        int currentTableColumn = 0;
        // Columns are walked up to count(0), which also sizes oldValues and changedFlags.
        final int colTypeCount = this.metadata.count(0);

        if (whereClause != null) {
            // A WHERE clause needs every eligible column captured, so all columns up to
            // colTypeCount are filled before the text is built.
            this.fillOldValuesUpTo(colTypeCount + 1);
            // count(3) gives how many WHERE terms are expected; "and " follows each term except
            // the last, tracked by currentTableColumn.
            tableColCount = this.metadata.count(3);
        }
        boolean tempPstmt = false;
        if (this.needsNewStatement(pstmt, statementParams)) {
            for (int x = 0; x < colTypeCount; x++) {
                final ColumnDescriptor column = this.metadata.getColumn(x + 1);
                // The bound check keeps x inside newValues, which is sized by count(1) rather than
                // count(0).
                if (colListExt != null && x < this.newValues.length && this.newValues[x] != null) {
                    final boolean needsComma = true;
                    // quote the column name if necessary
                    if (quoteName) {
                        stmt = stmt + this.quoteChar +
                                IdentifierUtil.escape(column.name, 2) +
                                this.quoteChar;
                    }

                    // append the extension to the column list
                    stmt = stmt + colListExt;

                    // separate all but the last set column with a comma
                    if (++columnSetCount < numSetColumns && needsComma) {
                        stmt = stmt + ", ";
                    }
                }
                // Each column whose display width is not 1 adds one term. Take keyColumnIndex 0,
                // columns A, B and C, quoteChar ", a pending value for B, a null old value for B
                // and count(3) of 3. The text becomes UPDATE t set "B" = ? WHERE A = ? and "B" IS
                // NULL and "C" = ? .
                if (whereClause != null && column.getDisplayWidth() != 1) {
                    String newClause = whereClause;
                    if (this.keyColumnIndex == x) {
                        newClause = newClause +
                                IdentifierUtil.escape(column.name, 2);
                    } else {
                        newClause = newClause +
                                this.quoteChar +
                                IdentifierUtil.escape(column.name, 2) +
                                this.quoteChar;
                    }
                    // A captured null gets IS NULL and no placeholder, since = ? cannot match a
                    // null in SQL. Binding below skips the same columns, which keeps placeholders
                    // and parameters aligned.
                    if (this.changedFlags[x] && this.oldValues[x].isNull()) {
                        newClause = newClause + " IS NULL ";
                    } else {
                        newClause = newClause + " = ? ";
                    }
                    if (currentTableColumn < tableColCount - 1) newClause = newClause + "and ";
                    whereClause = newClause;
                    currentTableColumn++;
                }
            }
            stmt = stmt + closeClause;
            if (whereClause != null) stmt = stmt + whereClause;

            // Replacing a statement closes the old one and marks the signature invalid, so a
            // failed prepare leaves no stale signature to match against.
            if (pstmt != null) {
                pstmt.close();
                statementParams[0] = -1;
            }

            // prepare without the connection's statement hook
            final StatementHook prepInfo = this.connection.statementHook;
            // The hook is restored straight after, even if prepareStatement throws.
            this.connection.statementHook = null;

            try {
                pstmt = this.connection.prepareStatement(stmt);
            } finally {
                this.connection.statementHook = prepInfo;
            }
            // Marks the statement as created in this call, so the error paths below close it.
            tempPstmt = true;
        }
        int colCount = 0;
        int currentTablePropCount = 0;
        try {
            for (int x = 0; x < colTypeCount; x++) {
                final ColumnDescriptor column = this.metadata.getColumn(x + 1);
                // bind values on the insert clause
                if (colListExt != null && x < this.newValues.length &&
                        this.newValues[x] != null) {
                    // SET or VALUES parameters take indexes 1 to numSetColumns in column order.
                    this.bindParameter(pstmt, colCount + 1, this.newValues[x], column, false);
                    colCount++;
                }
                // WHERE clause parameters follow all set column parameters
                if (whereClause != null && this.changedFlags[x] && column.getDisplayWidth() != 1 && !this.oldValues[x].isNull()) {
                    // In the example above, B binds to 1, then A to 2 and C to 3. With a null
                    // column extension, as for DELETE, WHERE parameters start at 1.
                    this.bindParameter(pstmt, (colListExt != null ? numSetColumns : 0) + currentTablePropCount + 1, this.oldValues[x], column, true);
                    currentTablePropCount++;
                }
            }
        } catch (SQLException | RuntimeException e) {
            // Only a statement created in this call is closed; a reused statement is left open.
            if (tempPstmt) {
                pstmt.close();
            }
            throw e;
        }

        // The signature is recorded before execution so the next call can compare against it. If
        // execution of a newly created statement fails, it is reset to -1 below.
        this.recordParamIndexes(statementParams);

        int result = 0;
        try {
            result = pstmt.executeUpdate();
        } catch (SQLException se) {
            if (tempPstmt) {
                // temporary prepared statement was created -- so close it
                pstmt.close();
                statementParams[0] = -1;
            }
            // The driver error is chained under setExceptionKey: 6057 for update and delete, 6062
            // for insert.
            throw this.connection.exceptions.chainLegacy(se, setExceptionKey);
        }

        // More than one affected row is accepted but reported as a warning carrying the count; for
        // example, 3 rows gives the argument "3". Any count below 1 raises setExceptionKey.
        if (result > 1) {
            String ns = null;
            ns = Integer.toString(result);
            String[] args = new String[1];
            args[0] = ns;
            this.warnings.addWarning(wrongRowUpdatedKey, args);
        } else if (result != 1) {
            throw this.connection.exceptions.createByCode(setExceptionKey);
        }

        return pstmt;

    }

    /**
     * Created once, on first use, and kept across rows; both arrays share the count(0) size.
     */
    private void allocateOldValues() {
        if (this.oldValues == null) {
            final int size = this.metadata.count(0);
            this.oldValues = new BaseData[size];
            this.changedFlags = new boolean[size];
        }
    }

    private void allocateNewValues() {
        if (this.newValues == null) {
            this.newValues = new BaseData[this.metadata.count(1)];
        }
    }

    private void allocateParams() {
        // One slot for the count, plus room for a SET and a WHERE entry per column; for 5 columns
        // that is 11 ints.
        final int size = this.metadata.count(0) * 2 + 1;
        if (this.deleteParams == null) {
            this.deleteParams = new int[size];
            this.deleteParams[0] = 0;
        }
        if (this.insertParams == null) {
            this.insertParams = new int[size];
            this.insertParams[0] = 0;
        }
        if (this.updateParams == null) {
            this.updateParams = new int[size];
            this.updateParams[0] = 0;
        }
    }

    /**
     * Counts pending values; a null array counts as 0.
     */
    private int countSetColumns() {
        int columnSetCount = 0;
        if (this.newValues != null) {
            for (int x = 0; x < this.newValues.length; x++) if (this.newValues[x] != null) {
                columnSetCount++;
            }
        }

        return columnSetCount;
    }

    private int countChangedColumns() {
        // how many saved columns hold a non-null value
        int columnChangeCount = 0;
        if (this.oldValues != null) {
            for (int x = 0; x < this.oldValues.length; x++) {
                if (this.changedFlags[x] && !this.oldValues[x].isNull()) {
                    columnChangeCount++;
                }
            }
        }
        return columnChangeCount;
    }

    /**
     * Chooses the setter from the value's internal type code. The listed codes use stream, reader,
     * double or timestamp setters, and all other codes use setObject. A null value uses setNull
     * with the column's type.
     */
    private void bindParameter(final PreparedStatement pstmt,
                               final int bindParamNum,
                               final BaseData bindValue,
                               final ColumnDescriptor info,
                               final boolean copyChangedValue) throws SQLException {
        Object value = null;
        Object converted = null;

        // Set the value based on its type.
        if (bindValue.isNull()) {
            // set the parameter to null
            pstmt.setNull(bindParamNum, info.getType());
        } else {
            switch (bindValue.getType()) {
                // binary data is bound as a binary stream
                case 14: {
                    final LobInputStream bT =
                            (LobInputStream) bindValue.getBinaryStream(-1,
                                    this.connection,
                                    this.connection.exceptions);

                    pstmt.setBinaryStream(bindParamNum, bT, (int) bT.length);
                }
                break;
                // ASCII data is bound as an ASCII stream
                case 15: {
                    final LobInputStream bT =
                            (LobInputStream) bindValue.getAsciiStream(-1,
                                    this.connection,
                                    this.connection.exceptions);

                    pstmt.setAsciiStream(bindParamNum, bT, (int) bT.length);
                }
                break;
                // character data is bound as a reader
                case 16:
                case 17:
                case 18: {
                    final LengthLimitedReader bT =
                            (LengthLimitedReader) bindValue.getCharacterStream(-1,
                                    this.connection,
                                    this.connection.exceptions);

                    pstmt.setCharacterStream(bindParamNum, bT, (int) bT.length);
                }
                break;
                case 21: // IDOUBLE is bound as a double
                {
                    IDouble idouble = (IDouble) bindValue.getObject();
                    pstmt.setDouble(bindParamNum, idouble.doubleValue());
                }
                break;
                case 107:
                case 119: {
                    // 93 is java.sql.Types.TIMESTAMP, so the value is requested as a timestamp.
                    pstmt.setTimestamp(bindParamNum, bindValue.getTimestamp(93, this.connection.exceptions).toTimestamp());
                }
                break;

                default: {
                    Object objectValue = bindValue.getObject();

                    // date/time values are bound as timestamps
                    if (objectValue instanceof DateTimeValue) {
                        objectValue = ((DateTimeValue) objectValue).toTimestamp();
                    }

                    // bind the object
                    pstmt.setObject(bindParamNum, objectValue);
                }
            }
        }

        // Set the scale for any numerics that have it
        final int scale = info.getScale();
        // Parameter info is indexed from 0, hence bindParamNum minus 1. A zero scale leaves the
        // parameter's setting unchanged.
        if (scale != 0) {
            ((BasePreparedStatement) pstmt).parameterSet.getParameterInfo(bindParamNum - 1).scale = scale;
        }

        // XML columns are bound with type 2009
        if (info.isXml) {
            ((BasePreparedStatement) pstmt).parameterSet.getParameterInfo(bindParamNum - 1).sqlType = 2009;
        }
    }

    /**
     * A statement is reused only when its signature has the same entry count as the current
     * pending and captured non-null values and contains every one of them. For example, recorded
     * [2, 1, 10000] matches a pending value in column index 1 with a non-null capture in index 0.
     * A further capture in index 2 makes the count 3 and forces a rebuild.
     */
    private boolean needsNewStatement(final PreparedStatement pstmt, final int[] statementParams) {
        // based on what has changed, does there need to be a new statement
        if (pstmt == null) {
            return true;
        }
        // based on what has changed, does the same statement still exist
        if (statementParams[0] != this.countSetColumns() + this.countChangedColumns()) {
            return true;
        }
        if (this.newValues != null) {
            for (int x = 0; x < this.newValues.length; x++) {
                if (this.newValues[x] != null) {
                    int y = 0;
                    // Linear search of the recorded entries for this column index; reaching the
                    // count means the entry is missing.
                    while (y < statementParams[0] && statementParams[y + 1] != x) {
                        y++;
                    }
                    if (y == statementParams[0]) {
                        return true;
                    }
                }
            }
        }
        if (this.oldValues != null) {
            for (int x = 0; x < this.oldValues.length; x++) {
                if (this.changedFlags[x] && !this.oldValues[x].isNull()) {
                    int y = 0;
                    while (y < statementParams[0] && statementParams[y + 1] != x + 10000) {
                        y++;
                    }
                    if (y == statementParams[0]) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Writes pending columns first, then captured non-null columns offset by 10000, in the same
     * order that needsNewStatement checks them. Slot 0 gets the number of entries written.
     */
    private void recordParamIndexes(final int[] statementParams) {
        int index = 1;
        if (this.newValues != null) {
            for (int x = 0; x < this.newValues.length; x++) {
                if (this.newValues[x] != null) {
                    statementParams[index] = x;
                    index++;
                }
            }
        }
        if (this.oldValues != null) {
            for (int x = 0; x < this.oldValues.length; x++) {
                if (this.changedFlags[x] && !this.oldValues[x].isNull()) {
                    statementParams[index] = x + 10000;
                    index++;
                }
            }
        }
        statementParams[0] = index - 1;
    }

    /**
     * Captured old-value objects stay allocated for reuse; only their flags are reset, so reads on
     * the next row refill them.
     */
    private void clearValues() {
        if (this.changedFlags != null) {
            for (int i = 0; i < this.changedFlags.length; i++) this.changedFlags[i] = false;
        }
        this.newValues = null;
    }

    @Override
    public boolean seekRow(final int row) throws SQLException {
        // Each navigation method clears first, so pending updates and capture flags are not
        // carried to another row.
        this.clearValues();
        return this.delegate.seekRow(row);
    }

    @Override
    protected boolean next() throws SQLException {
        this.clearValues();
        return this.delegate.next();
    }

    @Override
    protected boolean previous() throws SQLException {
        this.clearValues();
        return this.delegate.previous();
    }

    @Override
    protected boolean absolute(final int row) throws SQLException {
        this.clearValues();
        return this.delegate.absolute(row);
    }

    @Override
    protected boolean relative(final int rows) throws SQLException {
        this.clearValues();
        return this.delegate.relative(rows);
    }

    @Override
    protected void refreshRow() throws SQLException {
        // Unlike the navigation methods, refresh forwards without clearValues, so captured values
        // and pending updates remain.
        this.delegate.refreshRow();
    }


    @Override
    protected boolean first() throws SQLException {
        this.clearValues();
        return this.delegate.first();
    }

    @Override
    protected boolean last() throws SQLException {
        this.clearValues();
        return this.delegate.last();
    }

    @Override
    protected void beforeFirst() throws SQLException {
        this.clearValues();
        this.delegate.beforeFirst();
    }

    @Override
    protected void afterLast() throws SQLException {
        this.clearValues();
        this.delegate.afterLast();
    }

    @Override
    protected boolean isBeforeFirst() throws SQLException {
        // The position and state queries from here on forward directly and leave captured and
        // pending values untouched.
        return this.delegate.isBeforeFirst();
    }

    @Override
    protected boolean isAfterLast() throws SQLException {
        return this.delegate.isAfterLast();
    }

    @Override
    protected boolean isFirst() throws SQLException {
        return this.delegate.isFirst();
    }

    @Override
    protected boolean isLast() throws SQLException {
        return this.delegate.isLast();
    }

    @Override
    protected int getRow() throws SQLException {
        return this.delegate.getRow();
    }

    @Override
    protected boolean isOnRow() throws SQLException {
        return this.delegate.isOnRow();
    }

    @Override
    protected boolean isDeletedRow() throws SQLException {
        return this.delegate.isDeletedRow();
    }

    @Override
    protected int getRowState() throws SQLException {
        return this.delegate.getRowState();
    }
}
