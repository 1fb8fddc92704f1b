/*
 * Double-based data value created with type code 7 for the given connection.
 */
package macromedia.jdbc.oracle.base;

public class RealData extends BaseDoubleData
{
	private static String footprint = "$Revision$";

    public RealData(BaseConnection connection)
    {
        super(connection, 7);
    }
}
