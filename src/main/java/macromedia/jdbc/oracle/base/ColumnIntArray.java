package macromedia.jdbc.oracle.base;

/**
 * Wraps an int array together with a closed flag.
 */
public final class ColumnIntArray
{
	private static String footprint = "$Revision$";

	/**
	 * The wrapped values.
	 */
	private int[]	values;

	/**
	 * Flag set once the array has been marked closed.
	 */
	private boolean closed;


	/**
	 * Creates a ColumnIntArray object.
	 *
	 * @param values        The data values.
	 */
	public ColumnIntArray(int[] values)
	{
		this.values = values;
		this.closed = false;
	}

	/**
	 * Indicate that the array is closed.
	 */
	public void markClosed()
	{
		closed = true;
	}

	/**
	 * Accessor to closed flag.
	 *
	 * @return Status of closure.
	 */
	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Obtain the length of the values array.
	 *
	 * @return Length of data array.
	 */
	public int getLength()
	{
		int length = 0;
		if (values != null)
		{
			length = values.length;
		}
		return length;
	}

	/**
	 * Obtain our data from values array.
	 *
	 * @param index The index of our data to get.
	 *
	 * @return int at given index.
	 *		return 0 if index out of range
	 */
	public int getValueAt(int index)
	{
		//Make sure the index is not out of bounds or negative
		if((index > -1)&&(index < getLength())){
			return values[index];
		}else{
			return 0;
		}
	}
}
