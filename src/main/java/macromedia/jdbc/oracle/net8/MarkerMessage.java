/*
 * Call message with type 3 and function code 15 whose write and read transfer no body bytes, so
 * only its header codes identify it.
 */
package macromedia.jdbc.oracle.net8;

import macromedia.jdbc.oracle.util.OracleException;

public class MarkerMessage extends Message2 {
	private static String footprint = "$Revision$";

	public MarkerMessage(){
		messageType = 3;
		functionCode = 15;
	}

	@Override
	public void write(Net8PacketWriter writer) throws OracleException
	{
	}

	@Override
	public void read(Net8Reader reader) throws OracleException
	{
	}
}
