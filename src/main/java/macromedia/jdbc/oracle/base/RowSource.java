package macromedia.jdbc.oracle.base;

/**
 * Holds the values and null flags for a set of columns, keyed by column
 * index.
 */
public final class RowSource
{
	private static String footprint = "$Revision$";

	/**
	 * Indexes of the tracked columns.
	 */
	private int[] 		columnIndexes;

	/**
	 * Values per column (order matches columnIndexes).
	 */
	private Object[]	values;

	/**
	 * Flags to indicate if data is null.
	 */
	private boolean[]	nullFlags;

	/**
	 * Flag to indicate if the values have been cleared.
	 */
	private boolean cleared;


	/**
	 * Creates an object containing information about the column data.
	 *
	 * @param columnIndexes Array of column indexes we'll track in this source.
	 * @param values        The data values.
	 * @param nullFlags     Flags to indicate if the values are null.
	 * @param spreadsheet   Indicates if surrounding double quotes are
	 * stripped off.
	 */
	public RowSource(int[] columnIndexes, Object[] values, boolean[] nullFlags
	 , boolean spreadsheet)
	{
		this.columnIndexes = columnIndexes;
		this.values = values;
		this.nullFlags = nullFlags;
		if (spreadsheet)
			initQuotes();
	}

	/**
	 * Strip off double quotes if present.
	 */
	private void initQuotes()
	{
		stripDelimiters('\"', '\"');
	}

	/**
	 * This utility method strips off the delimiters.
	 *
	 * @param left  Left delimeter.
	 * @param right Right delimeter.
	 */
	public void stripDelimiters(char left, char right)
	{
		// See if we're starting and ending with the delimiters, if so, strip both
		int n = values.length;
		for (int i = 0; i < n; i ++)
		{
			Object value = values[i];
			// Only String values are touched; numbers, byte arrays and null stay as they are.
			if (value instanceof String && value != null)
			{
				String s = (String)value;
				// Needs at least two characters, so a lone quote is left alone, while a pair of
				// quotes becomes an empty string.
				if (s.length() > 1)
				{
					int last = s.length()-1;
					// Strips exactly one outer pair: "\"abc\"" becomes "abc" and "\"\"x\"\""
					// becomes "\"x\"".
					if (s.charAt(0)==left && s.charAt(last)==right)
					{
						String t = s.substring(1, last);
						values[i] = t;
					}
				}
			}
		}
	}

	/**
	 * @return Count of columns tracked by this source.
	 */
	public int getColumnCount()
	{
		int count = 0;
		if (columnIndexes != null)
			count = columnIndexes.length;
		return count;
	}

	/**
	 * @return Indicates if we've no values (values are all null).  If we've
	 * been cleared, always true.
	 */
	public boolean isEmpty()
	{
		if (cleared)
			return true;
		int count = getColumnCount();
		// Reads values by position up to the column count, so values must be at least as long as
		// columnIndexes.
		for (int i = 0; i < count; i ++)
		{
			if (values[i] != null)
				return false;
		}
		return true;
	}

	/**
	 * Return value associated with provided column index.
	 *
	 * @param columnIndex Column index.
	 *
	 * @return The value for the column.
	 */
	public Object getValueForColumn(int columnIndex)
	{
		int count = getColumnCount();
		for (int i = 0; i < count; i ++)
		{
			if (columnIndexes[i] == columnIndex)
				return values[i];
		}
		// Unlike the setter, an untracked column reads as null here.
		return null;
	}

	/**
	 * Set value associated with provided column index.
	 *
	 * @param columnIndex Column index.
	 * @param value		  The value for the column.
	 */
	public void setValueForColumn(int columnIndex, Object value)
	{
		// Callers must pass a tracked column; any other index maps to slot 0 and overwrites the
		// first value.
		int index = getIndex(columnIndex);
		setValue(index, value);
	}

	/**
	 * Return null flag associated with provided column index.
	 *
	 * @param columnIndex Column index.
	 *
	 * @return The null flag for the column.
	 */
	public boolean isNullFlagForColumn(int columnIndex)
	{
		int index = getIndex(columnIndex);
		// Same rule as the setter: an untracked column reports the first slot's flag.
		return nullFlags[index];
	}

	/**
	 * @return Value at indicated index.
	 */
	public Object getValue(int index)
	{
		return values[index];
	}

	/**
	 * Set value.
	 */
	public void setValue(int index, Object value)
	{
		values[index] = value;
	}

	/**
	 * @return Null flag at indicated index.
	 */
	public boolean isNullFlag(int index)
	{
		return nullFlags[index];
	}

	/**
	 * @return Column index at indicated index.
	 */
	public int getColumnIndex(int index)
	{
		return columnIndexes[index];
	}

	/**
	 * Clear a data value for a column.
	 *
	 * @param column Reference column.
	 */
	public void clearValue(int column)
	{
		int index = getIndex(column);
		values[index] = null;
	}

	/**
	 * Clear all values.
	 */
	public void clearValues()
	{
		int count = getColumnCount();
		for (int i = 0; i < count; i ++)
		{
			values[i] = null;
		}
		cleared = true;
	}

	/**
	 * Mark the values as cleared.
	 *
	 * @param all If false, the values are cleared as well.
	 */
	public void reset(boolean all)
	{
		// Set in both cases, so reset(true) keeps the values yet isEmpty still reports true until
		// a new RowSource replaces this one.
		cleared = true;
		if (!all)
			clearValues();
	}

	/**
	 * Find index associated with column.
	 *
	 * @param columnIndex Column index.
	 *
	 * @return Associated index, or 0 if not found.
	 */
	private int getIndex(int columnIndex)
	{
		int count = getColumnCount();
		for (int i = 0; i < count; i ++)
		{
			if (columnIndexes[i] == columnIndex)
				return i;
		}
		return 0;
	}

	/**
	 * Set null flags.
	 *
	 * @param column Reference column.
	 * @param value  Desired value (null/non-null).
	 */
	public void setNullFlag(int column, boolean value)
	{
		int index = getIndex(column);
		nullFlags[index] = value;
	}

}
