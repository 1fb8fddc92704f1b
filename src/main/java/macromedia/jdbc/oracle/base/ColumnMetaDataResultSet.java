package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 *	Result set over the column descriptions held in a ColumnList.
 */

public class ColumnMetaDataResultSet extends BaseResultSet {

	//	Used to log changes to this java file.
	private static String footprint =
		"$Revision$"; //$NON-NLS-1$

	private ColumnList	columns;

	/**
	 *	Creates the ResultSet
	 */

	public ColumnMetaDataResultSet(ColumnList columns)
	{
		this.columns = columns;
		// The row cursor starts at 0, before the first row, so getColumnValue assumes next() has
		// already moved it to 1 or more.
		currentRow = 0;
		// There is one row per column descriptor in the list, fixed when the set is built.
		rowCount = columns.getColumnCount();
	}

	/**
	 *	Needed because BaseResultSet has it abstract.
	 */

	@Override
	public void close() throws SQLException {
	}

	@Override
	public int getFieldCount()
	{
		// All four fields that getColumnValue answers for are reported.
		return 4;
	}

	@Override
	public BaseData getColumnValue(int column, int ignored) throws SQLException
	{
		// Rows are 1-based, the list is 0-based
		ColumnDescriptor2 cd = columns.getColumn(currentRow - 1);

		// Column numbers are 1-based; any value other than 1 to 4 returns null.
		switch (column)
		{
			case 1 : //COLUMN_NAME
				// Type code 10 is used for the string columns and 4 for the Integer type code.
				return connection.createObjectHandler(10,
																TypeConstants.INSTANCE, cd.name);
			case 2 : //DATA_TYPE
				return connection.createObjectHandler(4,
																TypeConstants.INSTANCE,
																cd.typeCode);
			case 3 : //TYPE_NAME
				return connection.createObjectHandler(10,
																TypeConstants.INSTANCE, cd.typeName);
			case 4 : //REMARKS
				return connection.createObjectHandler(10,
																TypeConstants.INSTANCE, cd.description);
		}

		return null;
	}
};
