/*
 * Reads the server's connection-setup fields in a fixed order from the session's default reader
 * and stores them in public fields. For server version 315 and later, it switches the shared
 * Net8Connection to the longer packet header, which every later readPacket on that session uses.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * This class reads Oracle Server Version information during physical 
 * connection setup.
 */
public class ServerInfoReader {
	static private String footprint = "$Revision$";

	private Net8Connection connection;
	private Net8Reader reader;

	/**
	 * Database server version. Set.
	 */
	public short serverVersion;

	public short serverRelease;

	public int serviceOptions;

	public int sduSize;

	public int maxTransferSize;

	/** 
	 * Length of data skipped after the header
	 */
	public int flagsLength;

	public int dataLength;

	public byte connFlag1;
	public byte connFlag2;

	/**
	 * The constructor.
	 * 
	 * @param connection
	 *                Oracle connection object.
	 */
	public ServerInfoReader(Net8Connection connection) {
		this.connection = connection;
		this.reader = this.connection.getDataReader();

	}

	public void reset() throws SQLException {
	}

	/**
	 * This method reads Oracle Server version information.
	 */
	public void readServerInfo() throws SQLException {

		try {
			serverVersion = reader.readShort();
			serverRelease = reader.readShort();
			serviceOptions = reader.readShort();
			sduSize = reader.readShort();
			maxTransferSize = reader.readShort();
			flagsLength = reader.readShort();
			dataLength = reader.readShort();

			connFlag1 = reader.readByte();
			connFlag2 = reader.readByte();
			// These four shorts are read only to move past them.
			reader.readShort();
			reader.readShort();
			reader.readShort();
			reader.readShort();

			// newer servers use the long packet header
			if (serverVersion >= 315) {
				// These three settings change together. serviceOptions and sduSize are then read
				// again as ints, replacing the short values read above, and one byte is skipped.
				connection.legacyProtocol = false;
				connection.minHeaderLen = 4;
				connection.headerStep = 3;
				serviceOptions = reader.readInt();
				sduSize = reader.readInt();
				reader.skipByte();
			}

			if (flagsLength > 0) {
				reader.skip(flagsLength);
			}
		} catch (OracleException oe) {
			throw connection.exceptions.translate(oe);
		}
	}
}
