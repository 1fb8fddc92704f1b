package macromedia.jdbc.oracle.base;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import macromedia.jdbc.oracle.util.ObjectVector;
import macromedia.jdbc.oracle.util.annotation.GeneratedSql;

/**
 * Provides information about a result set, such as column names and data types.
 * Applications use ResultSetMetaData to obtain information about a ResultSet.
 */
public class OracleResultSetMetaData
		implements ResultSetMetaData
{
	private static String footprint = "$Revision$";

	protected Object target;
	protected ColumnMap columns;
	BaseExceptions exceptions;
	boolean lookupDone;


	protected OracleResultSetMetaData()
	{
	}


	/**
	 * Construct a OracleResultSetMetaData object.
	 * @param r Result set or prepared statement that is described.
	 * @param b BaseExceptions.
	 */
	protected OracleResultSetMetaData(Object r, BaseExceptions b)
	{
		init(r, b);
	}


	protected void init(Object r, BaseExceptions b)
	{
		target = r;
		exceptions = b;
		resolveColumns();
	}


	private void resolveColumns()
	{
		// Target must be a BaseResultSet2 or a BasePreparedStatement; any other type fails this
		// cast with ClassCastException.
		if (target instanceof BaseResultSet2)
			columns = ((BaseResultSet2)target).columns;
		else
			columns = ((BasePreparedStatement)target).resultColumns;
	}


	/**
	 * Returns the number of columns in this ResultSet object.
	 * @return Number of columns.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public int getColumnCount() throws SQLException
	{
		checkOpen();
		return columns.count(1);
	}


	/**
	 * Gets the designated column's size.
	 * @param c Column index.
	 * @return Column size.
	 * @exception SQLException For invalid data.
	 */
	public int getColumnSize(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.getLength();
	}


	/**
	 * Indicates whether the designated column should be automatically numbered, thus read-only.
	 * @param c Column index.
	 * @return Whether or not the column is autoincrement.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public boolean isAutoIncrement(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		// If we have not fetched it yet, fetch it.
		if (!column.autoIncrementKnown)
		{
			OracleConnectionBase tx = null;

			// The same two target types as in resolveColumns; only the source of the transaction
			// differs.
			if (target instanceof BaseResultSet2)
				tx = ((BaseResultSet2)target).connection.implConnection;
			else
				tx = ((BasePreparedStatement)target).connection.implConnection;

			// The lookup uses the column's remarks, which applyTableInfo fills with the table
			// name, so it depends on that field being set.
			column.autoIncrement = tx.isAutoIncrementColumn(column.remarks, column.name);
			// Setting the flag caches the answer on the descriptor, so the lookup runs at most
			// once per column.
			column.autoIncrementKnown = true;
		}

		return column.isAutoIncrement();
	}


	/**
	 * Answers if a column is case sensitive.
	 * @param c Column index.
	 * @return True iff the column is case sensitive.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public boolean isCaseSensitive(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.isCaseSensitive();
	}


	/**
	 * Indicates whether the designated column can be used in a Where clause.
	 * @param c Column index.
	 * @return Whether or not the column is searchable.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public boolean isSearchable(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);

		// A value of 1 marks the column as not searchable.
		return column.getDisplayWidth() != 1;
	}


	/**
	 * Answers if a column represents a monetary value.
	 * @param c Column index.
	 * @return True iff the column represents a monetary value.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public boolean isCurrency(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.currency;
	}


	/**
	 * Indicates the nullability of values in the designated column.
	 * @param c Column index.
	 * @return If the column allows NULLs.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public int isNullable(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.getNullable();
	}


	/**
	 * Indicates whether values in the designated column are signed numbers.
	 * @param c Column index.
	 * @return Whether or not the column is signed.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public boolean isSigned(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);

		return column.isSigned();
	}


	/**
	 * Indicates the column's normal maximum width, in chars.
	 * @param c Column index.
	 * @return Maximum width in chars.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public int getColumnDisplaySize(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.getPrecision2();
	}


	/**
	 * Gets the designated column's suggested title for use in printouts and displays.
	 *
	 * @param c Column index.
	 * @return String containing label for column.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public String getColumnLabel(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.label;
	}


	/**
	 * Gets the designated column's name.
	 * @param c Column index.
	 * @return Column name.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public String getColumnName(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.name;
	}


	/**
	 * Get the designated column's schema name.
	 * @param c Column index.
	 * @return Schema name.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public String getSchemaName(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		String schemaName = column.description;
		// Fields are mapped as applyTableInfo writes them: description holds the schema, remarks
		// the table, schema the catalog.
		if ((schemaName == null) || (schemaName.length() == 0))
		{
			// The lookup runs at most once per metadata object; if it found nothing, later calls
			// return the empty value without retrying.
			if (lookupDone == false)
			{
				loadTableInfo();
				// Reread from the map because loadTableInfo writes into the descriptor held there.
				schemaName = columns.getColumn(c).description;
			}
		}
		return schemaName;
	}


	/**
	 * Gets the designated column's number of digits of precision.
	 * @param c Column index.
	 * @return Number of digits of precision.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public int getPrecision(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.getPrecision2();
	}


	/**
	 * Gets the designated column's number of digits to right of decimal.
	 * @param c Column index.
	 * @return Scale (number of digits to right of decimal).
	 * @exception SQLException For invalid data.
	 */
	@Override
	public int getScale(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.getScale();
	}


	/**
	 * Gets the designated column's table name.
	 * @param c Column index.
	 * @return Table name.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public String getTableName(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);

		String tableName = column.remarks;
		if ((tableName == null) || (tableName.length() == 0))
		{
			if (lookupDone == false)
			{
				loadTableInfo();
				tableName = columns.getColumn(c).remarks;
			}
		}
		return tableName;
	}


	/**
	 * Gets the designated column's table's catalog name.
	 * @param c Column index.
	 * @return Catalog name.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public String getCatalogName(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		String catalogName =  column.schema;
		if ((catalogName == null) || (catalogName.length() == 0))
		{
			if (lookupDone == false)
			{
				loadTableInfo();
				catalogName =  columns.getColumn(c).schema;
			}


		}
		return catalogName;
	}


	/**
	 * Retrieves the designated column's SQL type.
	 * @param c Column index.
	 * @return SQL type from type of the column (BOOLEAN, CHAR, VARCHAR ...).
	 * @exception SQLException For invalid data.
	 */
	@Override
	public int getColumnType(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.getType();
	}


	/**
	 * Retrieves the designated column's database-specific type name.
	 * @param c Column index.
	 * @return Type name used by the database.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public String getColumnTypeName(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.getTypeName();
	}


    /**
     * Return the column metadata as a ConversionContext.
     *
     * @param columnNumber Column number of column for which we're returning interface.
     *
     * @return Metadata.
     *
     * @exception SQLException For invalid data.
     */
    public macromedia.jdbc.oracle.util.ConversionContext getColumnMeta(int columnNumber)
     throws SQLException
    {
        checkOpen();
        checkColumnIndex(columnNumber);
        ColumnDescriptor column = columns.getColumn(columnNumber);
        return column.converter;
    }

    /**
     * Return the code page of the column's values (windows-1252, UTF-8, ...), as bulk load
     * compares it with the code page of the data file.
     *
     * @param columnNumber Column number.
     *
     * @return The code page name.
     *
     * @exception SQLException For invalid data.
     */
    public String getColumnCodePage(int columnNumber) throws SQLException
    {
        checkOpen();
        checkColumnIndex(columnNumber);
        return columns.getColumn(columnNumber).getEncoding();
    }


	/**
	 * Indicates whether the designated column is definitely not writable.
	 * @param c Column index.
	 * @return Whether or not the column may be updated.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public boolean isReadOnly(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);

		return column.isReadOnly();
	}		// END isReadOnly()


	/**
	 * Indicates whether it is possible for a write on the designated column to succeed.
	 * @param c Column index.
	 * @return Whether or not the column may be updated.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public boolean isWritable(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);

		return column.isWritable();
	}


	/**
	 * Indicates whether a write on the designated column will definitely succeed.
	 * @param c Column index.
	 * @return Whether or not the column may be updated.
	 * @exception SQLException For invalid data.
	 */
	@Override
	public boolean isDefinitelyWritable(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);

		return column.isDefinitelyWritable();
	}


	@Override
	public String getColumnClassName(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);

		ColumnDescriptor column	 = columns.getColumn(c);
		return BaseData.getClassNameForType(column.getType());
	}


	/**
	 * Check that we are open; throw exception if not.
	 * @exception SQLException For invalid data.
	 */
	protected void checkOpen() throws SQLException
	{
		if (target instanceof BaseResultSet2)
		{
			BaseResultSet2 r = (BaseResultSet2)target;
			// A missing cursor, a missing transaction or sqlStateType 1 all count as closed and
			// raise 6009.
			if (r.cursor == null || r.connection.implConnection == null
				|| r.connection.implConnection.sqlStateType == 1)
				throw exceptions.createByCode(6009);
		}
		else
		{
			BasePreparedStatement ps = (BasePreparedStatement)target;
			if (ps.command == null || ps.connection.implConnection == null
				|| ps.connection.implConnection.sqlStateType == 1)
				throw exceptions.createByCode(6009);
		}
	}		// END checkOpen()


	/**
	 * Check that column index is in range for the result set.
	 * @param c Column index to check.
	 * @exception SQLException
	 */
	protected void checkColumnIndex(int c) throws SQLException
	{
		// The column number becomes the single message argument, so 6006 reports exactly the value
		// the caller passed.
		if (columns.isVisible(c) == false)
		{
			String[] obj = new String[1];
			obj[0] = new Integer(c).toString();
			throw exceptions.createWithArgs(6006, obj);
		}
	}


	/**
	 * Obtain additional information on the table, such as catalog, schema and
	 * table name, for the columns of the SELECT statement.
	 */
	private void loadTableInfo() throws SQLException
	{
		// Mark the lookup as performed.
		lookupDone = true;

		// Get the statement whose query is examined
		OracleStatement lookupStatement = null;
		// For a result set the statement that produced it is examined; otherwise the target itself
		// is taken as the statement.
		if (target instanceof BaseResultSet2)
			lookupStatement = ((BaseResultSet2)target).statement;
		else
			lookupStatement = ((OracleStatement) target);

		// Only these connection modes support the lookup
		if ((lookupStatement.connection.metadataLookupMode == 1)
			|| (lookupStatement.connection.metadataLookupMode == 2))
			loadTableMetadata(lookupStatement);
	}	// end of loadTableInfo

    /**
	 * Obtain additional meta data for catalog, schema and table names that this statement
	 * returns for columns.
	 *
	 * @param lookupStatement Statement that we want to lookup
	 * @exception SQLException on any failure.
	 */
	private void loadTableMetadata(OracleStatement lookupStatement)
	 throws SQLException
	{
		// NOTE: We have to run a second query to get this meta data.
		SqlStatement selectStatement = lookupStatement.command.sqlStatement;

		// Protection against queries that did not actually perform a select
		if (selectStatement == null)
			return;

		// Clone the SqlStatement
		SqlStatement clonedSql = new SqlStatement(selectStatement.getSql(), selectStatement);

		// Get table names and select items of the query
		ObjectVector pairs = clonedSql.getPairs();
		// columnIndex below is 1-based and is advanced by as many result columns as each select
		// item expands to.
		ColumnInfo[] selects = clonedSql.getSelectItems();

		if ((pairs == null) || (selects == null))
			return;
		// Get the number of pairs in the query
		final int PAIRS = pairs.size();

		// Now loop through the columns setting the table, schema and catalog if available
		int columnIndex = 1;
		for (int i = 0; i < selects.length; i++)
		{
			ColumnInfo columnInfo = selects[i];
			if (columnInfo.isWildcard())
			{
				// With one table in the FROM list the wildcard is resolved without a query: it
				// covers the columns that the other select items, one column each, leave.
				if (PAIRS == 1)
				{
					QualifiedName pair = (QualifiedName)pairs.elementAt(0);
					int last = columnIndex + columns.count(1) - selects.length;
					while (columnIndex <= last)
						applyTableInfo(pair, columnIndex++, lookupStatement.connection);
				}
				else	// Multiple pairs.
				{
					// issue one query per table to determine the format
					columnIndex = fillColumnsFromQueries(
					   lookupStatement.connection, pairs, columnInfo, false, columnIndex);
				}
			}
			else if (columnInfo.isQualifiedWildcard())
			{
				columnIndex = fillColumnsFromQueries(
				   lookupStatement.connection, pairs, columnInfo, true, columnIndex);
			}
			else if (columnInfo.isQualified())
			{
				columnIndex = fillColumnsFromQueries(
				   lookupStatement.connection, pairs, columnInfo, true, columnIndex);
			}
			else
				columnIndex ++;
			// Stop on failure
			if (columnIndex == -1)
				return;
		} // end of for loop.
	} // end of loadTableMetadata

	/**
	 * Issues an SQL query against each table/view represented by the supplied
	 * pairs. The query is of form:
	 * SELECT <columnInfo.getSelectText()> FROM <table> WHERE 0 = 1
	 * This statement will never return data, but will give us details of the column format.
	 *
	 * @param connection the connection to perform the underlying query on.
	 * @param pairs the pairs from the original named in the SELECT.
	 * @param columnInfo the ColumnInfo object containing the expanded SELECT clause.
	 * @param useSingleTable true to stop at the first table that resolves the columns;
	 *        false to query every table.
	 * @param columnIndex the starting index (1-based) of the data we will be fixing.
	 * @return the next column index, or -1 if we failed.
	 */
	@GeneratedSql(author = "jdoe", date = "2021-05-04", ref = "89:generated-sql")
	private int fillColumnsFromQueries(BaseConnection connection, ObjectVector pairs,
						ColumnInfo columnInfo, boolean useSingleTable, int columnIndex)
	{
		// Example with useSingleTable true, columnIndex 5 and tables A, B: if the query on A fails
		// and B yields 4 columns, columns 5 to 8 are filled and 9 is returned.
		final int PAIRS = pairs.size();
		// For each pair, perfom the Select query and verify how this returned.
		for (int i = 0; i < PAIRS; i++)
		{
			QualifiedName pair = (QualifiedName)pairs.elementAt(i);

			// Recreate the final query.
			StringBuilder query = new StringBuilder(5);

			query.append("SELECT ");
			final String COLUMNS = columnInfo.getSelectText();
			query.append(COLUMNS);
			query.append( " FROM ");
			final String TABLE = pair.joinParts() + " " + pair.getFullName();
			query.append(TABLE);
			// The always-false condition means no row comes back, yet the metadata still reports
			// how many columns the select text expands to.
			String whereClause = " WHERE 0 = 1";
			query.append(whereClause);

			Statement statement = null;
			ResultSet resultSet = null;

			try
			{
				statement = connection.createStatement();
				resultSet = statement.executeQuery(query.toString());
				ResultSetMetaData metaData = resultSet.getMetaData();

				int count = metaData.getColumnCount();
				for (int j = 0; j < count; j++)
				{
					// Each result column of the probe query takes this pair's table info and moves
					// the index on by one.
					applyTableInfo(pair, columnIndex++, connection);
				}
				// Columns resolved against this table; we can stop now
				if (useSingleTable)
					break;
			}
			catch (SQLException doNotPanic)
			{
				// Expected when the columns come from another table; only try
				// the next table when stopping at the first match.
				if (i == PAIRS-1 || !useSingleTable)
					return -1;
			}
			finally
			{
				// Runs on break and return too, so each probe statement is closed; close errors
				// are dropped so they cannot replace the return value.
				try
				{
					if (resultSet != null)
						resultSet.close();
					if (statement != null)
						statement.close();
				}
				catch (SQLException ignore) {}  // Don't care!
			}
		}
		return columnIndex;
	}

    /**
     * For a given column number set the table information from the supplied pair.
     * Sets table name, schema and catalog where the pair supplies them.
     *
     * @param pair the QualifiedName pair to apply.
     * @param columnIndex the (1-based) column number that we need to set the tableName for
     * @param connection the connection to generate the correct case of the identifiers
     */
    private void applyTableInfo(QualifiedName pair, int columnIndex,
			BaseConnection connection)
	{
		ColumnDescriptor column = columns.getColumn(columnIndex);

		// Indexes past the last column yield no descriptor and are skipped, so an overcount here
		// does not fail.
		if (column == null)
			return;

		String tableName = pair.getIdentifier(connection);
		String schemaName = pair.getSchema();
		String catalogName = pair.getCatalog();

		// Only non-empty values overwrite, so a pair without schema or catalog keeps what the
		// server reported.
		if (tableName != null && tableName.length() > 0)
			column.remarks = tableName;

		if (schemaName != null && schemaName.length() > 0)
			column.description = schemaName;

		if (catalogName != null && catalogName.length() > 0)
			column.schema = catalogName;
	}

	String getRawColumnName(int c) throws SQLException
	{
		checkOpen();
		checkColumnIndex(c);
		ColumnDescriptor column = columns.getColumn(c);
		return column.getDefaultName();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return WrapperSupport.isWrapperFor(iface, this);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		Object result = WrapperSupport.unwrap(iface, this);
		if (result == null) {
			// SQLSTATE HY000 is reported whenever this object neither is nor wraps the requested
			// type.
			throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
		}
		return (T) result;
	}
}
