/*
 * Float-based data value created with type code 6 for the given connection.
 */
package macromedia.jdbc.oracle.base;

public class FloatData extends BaseFloatData
{
	private static String footprint = "$Revision$";

    public FloatData(BaseConnection connection)
    {
        super(connection, 6);
    }
}
