/*
 * Wraps a connection and passes the constant 3 to ConnectionObject, adding nothing else.
 */
package macromedia.jdbc.oracle.base;

public class OtherData extends ConnectionObject {

	private static String footprint = "$Revision$";

	public OtherData(BaseConnection connection) {
		super(connection, 3);
	}
}
