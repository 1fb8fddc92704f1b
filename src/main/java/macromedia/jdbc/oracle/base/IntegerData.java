/*
 * Integer-based data value created with type code 4 for the given connection.
 */
package macromedia.jdbc.oracle.base;

public class IntegerData extends BaseIntegerData
{
	private static String footprint = "$Revision$";

    public IntegerData(BaseConnection connection)
    {
        super(connection, 4);
    }
}
