/*
 * Builds and sends the execute call (message type 3, function 96), which carries SQL text,
 * execution mode, option flags, bind positions and a row count, then reads back the fields the
 * server returns. initialize must run before write, because it resets the request fields and
 * stores the connection that write consults. write lays out the presence and length fields first
 * and the payloads afterwards. Where the session key, sequence number and row count appear shifts
 * with the protocol version and, at version 0, with the server version. read depends on the same
 * flags that were used for write.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.util.OracleException;

public class ExecuteRequest extends Message2 {

    private static String footprint = "$Revision$";
    
	/**
	 * Execution mode values.
	 */

	public static final int OPTION_PARSE							= 0x0001;
	public static final int OPTION_EXECUTE							= 0x0002;
	public static final int OPTION_DESCRIBE							= 0x0020;	// 32;
	public static final int OPTION_BIND								= 0x0040;	// 64;
	public static final int OPTION_FETCH							= 0x0100;	// 256;
	public static final int OPTION_PARSE_EXECUTE					= 0x0110;	// 272;
	public static final int OPTION_PARSE_EXECUTE_DESCRIBE			= 0x0111; // 273
	public static final int OPTION_COMMIT 							= 0x0200;
	public static final int OPTION_ARRAY_BIND						= 0x4000;
	public static final int OPTION_SCROLLABLE			 			= 0x8000;

	/**
	 * SQL Statement and length
	 */
	public byte[] sqlBytes;
	public int sqlLength;

	/**
	 * Session key
	 */
	public long sessionKey;

	public int sequenceNumber;

	public int bindRowCount;
	public boolean describeOnly;
	public boolean returnsRows;
	public boolean hasOutputParams;

	public int executionMode;
	public boolean autoCommit;
	public short optionFlags;

	public long rowCount;
	public int[] bindPositions;

	public short outputFlags = 0;
	private OracleImplConnection implConn;

	/**
	 * Bytes sent after the call in a data message (14), as a LOB write needs them; null sends
	 * none.
	 */
	public byte[] data;

	/**
	 * Resets the request fields so one instance can be reused for another statement; a null sql
	 * marks the statement text as reused.
	 */
	public void initialize
	(
		int mode,
		OracleImplConnection connection,
		byte[] sql,
		int length
	)
	{
		messageType = 3;
		functionCode = 96;

		sqlBytes = sql;
		sqlLength = length;

		sessionKey = 0;
		sequenceNumber = 0;

		bindRowCount = 0;

		returnsRows = true;
		hasOutputParams = false;
		outputFlags = 0;

		executionMode = mode;
		optionFlags = 0;

		rowCount = 0;

		bindPositions = null;
		data = null;

		// Execute-only requests are sent with a session key of 1.
		if (executionMode == OPTION_EXECUTE)	//	execute only
			sessionKey = 1;

		this.implConn = connection;

	}

	@Override
	public void write(Net8PacketWriter writer) throws OracleException
	{
		// Write SQL string and length
		if (sqlBytes != null)
		{
			// Writes a presence flag and then the length. A null array writes two zero bytes, and
			// an array with a zero length writes false and 0.
			writer.writeBoolean (sqlLength > 0);
			writer.writeIntCompact (sqlLength);
		}
		else
		{
			// Indicate that SQL is reused
			writer.writeByte ((byte) 0);

			// Write nil length string
			writer.writeByte ((byte) 0);
		}

		// The bind row count is preceded by a zero byte in both branches, unlike the
		// boolean-then-length pairs around it.
		if (bindRowCount != 0)
		{
			writer.writeByte ((byte) 0);
			writer.writeIntCompact (bindRowCount);
		}
		else
		{
			writer.writeByte ((byte) 0);
			writer.writeByte ((byte) 0);
		}

		//V3 row
		short protocolVersion = implConn.protocolVersion;
		// Older layouts (protocol 1 or 2, or protocol 0 with a server below 1000000000) put the
		// session key and sequence number here. Newer layouts write two zero bytes here and send
		// those values later, after the bind-array length.
		if (protocolVersion == 0)
		{
			if (implConn.serverVersion2>=1000000000L)
			{
				writer.writeByte ((byte) 0);
				writer.writeByte ((byte) 0);
			}
			else
			{			
				writer.writeLong (sessionKey);
				writer.writeIntCompact (sequenceNumber);
			}
		}
		else if (protocolVersion >= 3)
		{
			writer.writeByte ((byte) 0);
			writer.writeByte ((byte) 0);
		}
		else
		{
			writer.writeLong (sessionKey);
			writer.writeIntCompact (sequenceNumber);
		}

		writer.writeBoolean (optionFlags != 0);
		//V3 & V2 row
		if(protocolVersion == 0)
		{
			// This byte marks whether a row count follows the SQL text in the older layout. Newer
			// layouts write 0 here and send the row count after the bind positions instead.
			if(returnsRows && implConn.serverVersion2<1000000000L)
				writer.writeByte ((byte) 1);
			else
				writer.writeByte ((byte) 0);
		}
		else if (returnsRows && protocolVersion < 3)
			writer.writeByte ((byte) 1);
		else
			writer.writeByte ((byte) 0);


		writer.writeBoolean (hasOutputParams);
		writer.writeIntCompact (executionMode);

		// Write length of named binds array
		if (bindPositions != null)
		{
			writer.writeBoolean (bindPositions.length > 0);
			writer.writeIntCompact (bindPositions.length);
		}
		else
		{
			writer.writeByte ((byte) 0);
			writer.writeByte ((byte) 0);
		}
		//V3 & V2 row
		if (protocolVersion == 0)
		{
			if(implConn.serverVersion2>=1000000000L)
			{
				writer.writeLong (sessionKey);

				writer.writeIntCompact (sequenceNumber);

				writer.writeBoolean (returnsRows);
				// Servers at 1002000000 and above, like protocol 4 and later, get six extra zero
				// bytes after the returnsRows flag.
				if (implConn.serverVersion2 >= 1002000000L)
					writer.writeZeros (6);
			}
		}
		else if (protocolVersion >= 3)	//V3 row
		{
			writer.writeLong (sessionKey);

			writer.writeIntCompact (sequenceNumber);

			writer.writeBoolean (returnsRows);
			if (protocolVersion >= 4)
				writer.writeZeros (6);
		}

		// Write SQL string
		if (sqlBytes != null)
		{
			writer.writeBytes (sqlBytes, 0, sqlLength);

		}

		// Write option flags
		if (optionFlags != 0)
			writer.writeShort (optionFlags);
		//V3 & v2 row
		if (protocolVersion == 0)
		{
			if (returnsRows && implConn.serverVersion2<1000000000L)
			{
				writer.writeLong (rowCount);
			}
		}
		else if (returnsRows && protocolVersion < 3)
		{
			writer.writeLong (rowCount);
		}

		// Write named bind positions
		if (bindPositions != null)
			for (int i = 0; i < bindPositions.length; ++i)
				writer.writeIntCompact (bindPositions[i]);

		//V3 row
		if (protocolVersion == 0)
		{
			if (returnsRows && implConn.serverVersion2>=1000000000L)
			{
				writer.writeLong (rowCount);
			}
		}
		else if (returnsRows && protocolVersion >= 3)
		{
			writer.writeLong (rowCount);
		}

		// The data bytes follow a single byte 14 and are written with writeRawBytes, with no
		// length field of their own written here.
		if (data != null)
		{
			writer.writeByte ((byte) 14);
			writer.writeRawBytes (data, 0, data.length);
		}
	}

	@Override
	public void read(Net8Reader reader) throws OracleException, SQLException
	{
		

		// Parse SQL (not reused)
		if (sqlBytes != null)
			reader.readFully (sqlBytes, 0, sqlLength);

		// Parse optional option flags
		if (optionFlags != 0)
			optionFlags = reader.readSB2();

		// rowCount is overwritten with the value returned by the server.
		if (returnsRows)
			rowCount = reader.readSB8();

		if (hasOutputParams)
			outputFlags = reader.readSB2();
	}

}
