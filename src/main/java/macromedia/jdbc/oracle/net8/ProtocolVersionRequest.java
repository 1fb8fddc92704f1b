/*
 * Sends the client's protocol version in a type 17 message with function code 107. The body holds
 * the major and minor numbers parsed from strings, followed by a constant 1; the reply body is not
 * read.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

public class ProtocolVersionRequest extends Message2 {
	private static String footprint = "$Revision$";

	public int majorVersion = 0;
	public int minorVersion = 0;

	public ProtocolVersionRequest(String major, String minor) {
		messageType = 17;
		functionCode = 107;

		// Integer.parseInt throws NumberFormatException on a null or non-numeric string, so
		// construction fails before anything is sent.
		majorVersion = Integer.parseInt(major);
		minorVersion = Integer.parseInt(minor);
	}

	@Override
	public void write(Net8PacketWriter writer) throws OracleException {
		writer.writeIntCompact(majorVersion);
		writer.writeIntCompact(minorVersion);
		writer.writeIntCompact(1);
	}

	@Override
	public void read(Net8Reader reader) throws OracleException, SQLException {
	}

}
