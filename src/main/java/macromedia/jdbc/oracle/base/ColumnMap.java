package macromedia.jdbc.oracle.base;

import java.util.HashMap;

/**
 * This class is a list of columns for a specific result set.
 */
public class ColumnMap
{
	private static String footprint = "$Revision$";

	static final int INITIAL_CAPACITY=16;
	/** List of column descriptors */
	private ColumnDescriptor[] columns;
	
	// current count of columns in this result set,
	private int count;
	
	static public final int COUNT_TOTAL = 0;
	static public final int COUNT_VISIBLE = 1;
	static public final int COUNT_HIDDEN = 2;
	static public final int COUNT_FLAGGED = 3;
	static public final int COUNT_SIGNED_VISIBLE = 4;

	private boolean countsValid;
	private int hiddenCount;
	private int visibleCount;
	private int totalCount;
	private int flaggedCount;
	private int signedVisibleCount;
	
	/** Table for mapping  column names (or labels) to column numbers. */
	private HashMap labelIndex;
	private HashMap nameIndex;

	public ColumnMap()
	{
 		// Starts with 16 slots and grows in add().
 		this.columns = new ColumnDescriptor[INITIAL_CAPACITY];
 		this.count = 0;
 		countsValid = false;
 	}

	/**
	 * Append a column, doubling the storage when only one free slot remains.
	 **/
	public void add(ColumnDescriptor column)
	{
		ColumnDescriptor[] oldcolumns;

		// Grows when only one free slot is left. For example, with 16 slots and 15 columns the
		// array doubles to 32 before the 16th column is stored.
		if (this.count == this.columns.length - 1)
		{
			oldcolumns = this.columns;
			this.columns = new ColumnDescriptor[this.columns.length*2];
			System.arraycopy( oldcolumns, 0, this.columns, 0, oldcolumns.length );
		}

		this.columns[this.count++] = column;
 		// The cached counts are recomputed on the next count() or isVisible() call.
 		countsValid = false;
	}
   
	public int count(int which)
	{
		if (!countsValid)
			computeCounts();
		// An unknown selector returns 0.
		switch (which)
		{
			case COUNT_TOTAL:
				return totalCount;
			case COUNT_VISIBLE:
				return visibleCount;
			case COUNT_HIDDEN:
				return hiddenCount;
			case COUNT_FLAGGED:
				return flaggedCount;
			case COUNT_SIGNED_VISIBLE:
				return signedVisibleCount;
		}
		return 0;
	}

	/** Figure out ALL the counts (but only do it once). */
	private void computeCounts()
	{
		totalCount = count;
		hiddenCount = 0;
		visibleCount = 0;
		flaggedCount = 0;
		signedVisibleCount = 0;
		for (int i = 0; i < totalCount; i++)
		{
			ColumnDescriptor cd = columns[i];
			if (cd.hidden) hiddenCount++; else visibleCount++;
			if (cd.recheck) flaggedCount++;
			// Only signed columns that are not hidden are counted here.
			if (cd.isSigned() && !cd.hidden) signedVisibleCount++;
		}
		countsValid = true;
	}

	// This routine uses 1-based indexing.
	public ColumnDescriptor getColumn(int columnNumber)
	{
		// Column 1 is columns[0], and there is no bounds check. Numbers between count and the
		// array's capacity return null.
		return(this.columns[columnNumber-1]);
	}
	/**
	 * The column descriptors.
	 */
	public ColumnDescriptor[] getColumns()
	{
		// This is the backing array, so it includes the unused null slots after count.
		return(columns);
	}

	/**
	 * Set the column descriptors.
	 */
	public void setColumns(ColumnDescriptor[] columns)
	{
		// Replaces the array only. count and the cached counts are unchanged, so the new array
		// must hold at least count descriptors.
		this.columns = columns;
	}
	
	// This routine uses 1-based indexing.
	public boolean isVisible(int columnNumber)
	{
		if (!countsValid)
			computeCounts();
		// Columns 1 through visibleCount are treated as visible, which assumes visible columns
		// come before hidden ones. For example, 5 columns with 2 hidden make columns 1 to 3
		// visible.
		if (columnNumber > 0 && columnNumber <= visibleCount)
			return(true);
		return(false);
	}

	/**
	 * Return the column number of a column, given its name.  Column names can be specified either as
	 * the actual column name, or as an alias.  This is the first column found
	 * that has that name; labels are checked before names, ignoring case.
	 *
	 * @param   columnName name of a column
	 * @return the column number of the column, or 0 if not found.
	 */
	public int findColumn(String columnName)
	{
		ColumnDescriptor[] columnList;
		int columnCount = this.count;

		if(columnName == null)
			return(0) ;

		// Look generally in the list
		columnList = columns;
		
		if (labelIndex == null)
		{
			labelIndex = new HashMap(columnCount);
		} else
		{
			
			// Hits are cached under the exact string passed in, while matching ignores case. "A"
			// and "a" therefore get separate entries, and misses are not cached.
			Object result = labelIndex.get(columnName);
			if (result != null)
			{
				return ((Integer) result).intValue();
			}
		}

		for(int i = 0; i < columnCount; i++)
		{
			if(columnName.equalsIgnoreCase(columnList[i].label))
			{
				labelIndex.put(columnName, new Integer(i+1));
				return(i + 1);
			}
		}
		
		if (nameIndex == null)
		{
			nameIndex = new HashMap(columnCount);
		} else
		{
			
			Object result = nameIndex.get(columnName);
			if (result != null)
			{
				return ((Integer) result).intValue();
			}
		}

		// Check the names.
		for(int i = 0; i < columnCount; i++)
		{
			if(columnList[i].name.equalsIgnoreCase(columnName))
			{
				nameIndex.put(columnName, new Integer(i+1));
				return(i + 1);
			}
		}
		return(0) ;
	}
	
	public void reset()
	{
		// The array is kept, so later adds reuse its slots.
		if (columns != null)
				count = 0;
		 countsValid = false;    
		labelIndex = null;
		nameIndex = null;
	}

   /** Signal that the counts are now invalid. */
   public void invalidateCounts()
   {
      countsValid = false;
   }

   /** Now set the other information in these columns.*/
   public void markColumns(int start, boolean hidden, OracleConnectionBase conn)
	{
		// start is one-based, and marking runs from start through the last column.
		totalCount = count;

		for (int jIndex = start -1; jIndex < totalCount; jIndex++)
		{
			ColumnDescriptor cd = columns[jIndex];
			if (cd.getDisplayWidth() == 4 ||
				cd.getDisplayWidth() == 3)
			{

				// Flag visible columns whose source is not a LOB type for a recheck
				if (!cd.hidden && !conn.isLobType(cd.sourceIndex))
				{
					cd.recheck = true;
				}
			}

			// Hiding is applied after the recheck test, so a column being hidden in this call can
			// still be flagged if it was visible before.
			if (hidden)
				cd.hidden = true;
		}
		countsValid = false;
	}
}
