package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * This class is a row source over a list of Strings; each row
 * holds one String.
 */
public class StringListRowSource extends BaseResultSet
{
	/**
	 * Used to hold SCCS information...
	 */
	private static String footprint = "$Revision$";

    private StringList source;

    //---------------------------------------------------------------------------
    //  Constructor
    //---------------------------------------------------------------------------

    public StringListRowSource(StringList source)
    {
    	this.source = source;
    	// rowCount is fixed from the list size at construction; Strings added afterwards are not
    	// seen as rows.
    	currentRow = 0;
    	rowCount = source.size();
    }

    //---------------------------------------------------------------------------
    //  Method to close the row source.
    //---------------------------------------------------------------------------

	public void close() throws SQLException
	{
		// Nothing to do, really.
	}

	@Override
	public int getCursorKind()
	{
		return 2;
	}

    //---------------------------------------------------------------------------
    //  Method to fetch a particular column from the current row.
    //---------------------------------------------------------------------------

	@Override
    public BaseData getColumnValue(int rowIndex, int column) throws SQLException
    {
    	//  Ignore the arguments, always return the current row's String
    	BaseData item =
    		connection.createHandlerFor(this.source.get(this.currentRow-1),TypeConstants.INSTANCE);
    	// currentRow is one-based, hence the minus one above; rowIndex and column are ignored, so
    	// every column of a row yields the same String.
    	return item;
    }

}
