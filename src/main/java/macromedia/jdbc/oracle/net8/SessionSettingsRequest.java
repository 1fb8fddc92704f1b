/*
 * Sends a type 3 call with function code 67 made of fixed compact integers and flag bytes. When
 * the connection's protocol version is 8 or higher, extra values written with writeNumber are
 * included. The reply is consumed but not kept: a counted list of UB4 values and, at protocol 8
 * and above, a counted list of B4 values. write and read both branch on the same protocol version.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.util.OracleException;

public class SessionSettingsRequest extends Message2 {
	private static String footprint = "$Revision$";

	public SessionSettingsRequest(OracleImplConnection implConn) {
		messageType = 3;
		functionCode = 67;

		this.implConn = implConn;
	}

	@Override
	public void write(Net8PacketWriter writer) throws OracleException {
		writer.writeIntCompact(0);
		writer.writeIntCompact(3);

		writer.writeByte((byte) 1);
		writer.writeIntCompact(3);
		writer.writeByte((byte) 0);
		writer.writeIntCompact(0);
		writer.writeByte((byte) 0);
		writer.writeIntCompact(0);

		writer.writeByte((byte) 1);
		writer.writeIntCompact(3);
		writer.writeByte((byte) 1);

		writer.writeByte((byte) 0);
		writer.writeIntCompact(0);
		writer.writeByte((byte) 0);
		writer.writeByte((byte) 0);
		writer.writeIntCompact(0);
		writer.writeByte((byte) 0);

		// These values are sent only at protocol 8 and above, and the trailing pair at the end of
		// write uses the same condition.
		if (implConn.protocolVersion >= 8) {
			writer.writeByte((byte) 1);
			writer.writeNumber(2L);
			writer.writeByte((byte) 1);
			writer.writeNumber(2L);
			writer.writeByte((byte) 1);
		}

		writer.writeIntCompact(7);
		writer.writeIntCompact(0);
		writer.writeIntCompact(0);

		if (implConn.protocolVersion >= 8) {
			writer.writeNumber(0L);
			writer.writeNumber(0L);
		}
	}

	@Override
	public void read(Net8Reader reader) throws OracleException, SQLException {
		// A count of zero or less reads no values.
		int ub4Count = reader.readSB2(); //Number of params in this record
		short b4Count;

		for (int i = 0; i < ub4Count; i++) {
			reader.readUB4();
		}

		if (implConn.protocolVersion >= 8) {
			b4Count = reader.readSB2();
			for (int i = 0; i < b4Count; i++) {
				reader.skipB4();
			}
		}
	}

	private OracleImplConnection implConn;
}
