package macromedia.jdbc.oracle.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>
 * Description:   
 * A read-only result set over an array of BaseData values, one per row.
 * </p>
 */
public class ArrayRowResultSet extends BaseResultSet
{
	
	/**
	 * Serves only as a revision marker.
	 */
	private static String footprint = "$Revision$";

	private Object[] values;

	private int rowIndex;

	/**
	 * position starts at 0, before the first row. rowCount equals the array length, one row per
	 * element.
	 */
	public ArrayRowResultSet( Object[] values, int rowIndex, OracleConnectionBase connection )
    {
       
		this.values = values;
		this.rowIndex = rowIndex;
		this.currentRow = 0;
		this.rowCount = this.values.length;
		this.connection = connection;
	}

    
    @Override
    public int getCursorKind()
    {
        return 2;
    }
    
    
    /**
     * Every element must be a BaseData. Column numbers are ignored because each row has a single
     * value, taken from values[currentRow - 1] for the 1-based position.
     */
    @Override
    public BaseData getColumnValue(int colNum, int subColNum) throws SQLException
	{
		
		return (BaseData) values[currentRow - 1];
	}

	@Override
	public int getResultSetType()
	{
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}


	@Override
	public int getConcurrency()
	{
		return ResultSet.CONCUR_READ_ONLY;
	}

}
