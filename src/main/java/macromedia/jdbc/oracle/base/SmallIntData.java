/*
 * Long-backed data value created with type code 5 for the given connection.
 */
package macromedia.jdbc.oracle.base;

public class SmallIntData extends BaseLongData
{
	private static String footprint = "$Revision$";

	public SmallIntData(BaseConnection connection)
	{
		super(connection, 5);
	}
}
