package macromedia.jdbc.oracle.base;

import java.util.Hashtable;

/**
 *	Support class that represents a table of columns.
 */	
final class ColumnTable {
	private static String footprint="$Revision$";

    /**
     *	Columns of the table. 
     */
	BaseCsvColumn[] columns;

    /**
     *	Size passed to new columns.
     */
	int size;

    /**
     *	Encoding for new columns.
     */
	private String encoding;

    /**
     *	Hashtable for finding column by name.
     */
	private Hashtable columnIndex;

    /**
     *	Name passed to new columns.
     */
private String name;

    /**
     *	Current connection object.
     */
	private BaseConnection connection;

	/**
	 *	Constructor. 
	 *
	 */
	ColumnTable(BaseCsvColumn[] columns, String name, BaseConnection connection,
				int size, String encoding) {
		this.size = size;
		this.columns = columns;
		this.name = name;
		this.connection = connection;
		this.encoding = encoding;
	}

	/**
	 *	Get the number of columns.
	 */
	int getColumnCount() {
		return columns.length;
	}

	/**
	 *	Find the column index by name. 
	 *
	 */
	int findColumnIndex(String name) {
		// Returns -1 both when no columns exist and when the name is not found.
		if (columns == null)
			return -1;

		// The name index is built once, on the first lookup. If two columns have the same name,
		// the later one wins, and columns added afterwards are not in the index.
		if (columnIndex == null) {
			int length = columns.length;
			columnIndex = new Hashtable(length);
			for (int i = 0; i < length; i++)
				columnIndex.put(columns[i].columnName, new Integer(i));
		}
		Integer index = (Integer)columnIndex.get(name);
		if (index != null)
			return index.intValue();
		return -1;
	}

    /**
     *	Add a column. 
     *
     */
    void addColumn() {
        // The array grows by exactly one each time, so adding n columns one at a time copies the
        // array n times.
        int length = columns.length;
        BaseCsvColumn[] newColumns = new BaseCsvColumn[length + 1];

        // create a new column
		BaseCsvColumn column = new BaseCsvColumn(name, connection, size);

        // update it with current information
		column.encoding = encoding;
		// All three encodings are set to the table's encoding, so the new column starts with no
		// difference between its default and its actual encoding.
		column.defaultEncoding = encoding;
		column.columnEncoding = encoding;
		column.typeCode = 0;
		column.nullable = true;
        // A new column always starts with sqlType 12, nullable and no precision, scale or
        // display size, whatever its data turns out to be.
        column.sqlType = 12;
		column.precision = 0;
		column.scale = 0;
		column.displaySize = 0;
		column.searchable = true;

		for (int i = 0; i < length; i++) {
			newColumns[i] = columns[i];
		}
		newColumns[length] = column;

		columns = newColumns;
	}


}
