package macromedia.jdbc.oracle.net8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * The end-of-call error record (code 4) as the server writes it, decoded by ErrorResponse
 * through Net8Protocol.processError.
 * Pending: Net8Connection needs OracleImplConnection (and the driver core) to compile; move to
 * src/test/java once macromedia/jdbc/oracle builds.
 */
class ErrorResponseTest
{
	/** Writes the error record of protocol version 0 with a pre-10.0 server: no leading field. */
	static void writeError(Net8PacketWriter w, int code, String message) throws OracleException
	{
		w.writeIntCompact(12);          // cursor
		w.writeIntCompact(code);        // error code
		for (int i = 0; i < 4; i++)
			w.writeShort((short) 0);    // statement type, bind count, cursor flags, parse flags
		w.writeByte((byte) 0);          // type
		w.writeByte((byte) 0);          // scale
		w.writeShort((short) 0);        // width
		w.writeShort((short) 0);        // precision
		w.writeByte((byte) 0);          // nullable
		w.writeByte((byte) 0);          // charset form
		w.writeIntCompact(0);           // object id
		w.writeShort((short) 0);        // file
		w.writeByte((byte) 0);          // rowid flags
		w.writeIntCompact(0);           // block
		w.writeShort((short) 0);        // row
		w.writeIntCompact(0);           // batch
		w.writeByte((byte) 0);
		w.writeByte((byte) 0);
		w.writeShort((short) 0);        // max column size
		w.writeIntCompact(0);           // fetch size
		w.writeIntCompact(0);           // no rowid bytes
		w.writeShort((short) 0);        // no copies
		w.writeShort((short) 0);        // no ref copies: one empty field follows
		w.writeByte((byte) 0);
		if (code != 0)
		{
			byte[] text = message.getBytes(StandardCharsets.UTF_8);
			w.writeRawBytes(text, 0, text.length);
		}
	}

	private static ErrorResponse exchange(Net8Loopback pair, ErrorResponse error, int code, String message)
		throws Exception
	{
		Net8Protocol out = new Net8Protocol(pair.server);
		out.send(new Net8CodecTest.Body(4, w -> writeError(w, code, message)));
		out.finishRequestWithAck();
		Net8Protocol in = new Net8Protocol(pair.client);
		in.readResponse();
		assertEquals(4, in.readMessageType());
		in.processError(error);
		return error;
	}

	@Test
	void errorCodeAndMessageAreDecoded() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(48))
		{
			pair.client.config = ConversionContext.getConverter("UTF8", null);
			ErrorResponse error = exchange(pair, new ErrorResponse(new OracleImplConnection()), 942,
				"ORA-00942: table or view does not exist\n");
			assertEquals(942, error.errorCode);
			assertEquals(12, error.cursorId);
			assertEquals("ORA-00942: table or view does not exist\n", error.errorMessage);
			assertEquals("42S02", error.getSQLState());
			assertTrue(error.isSchemaError());
		}
	}

	@Test
	void noDataKeepsTheCachedMessage() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(64))
		{
			pair.client.config = ConversionContext.getConverter("UTF8", null);
			ErrorResponse error = new ErrorResponse(new OracleImplConnection());
			exchange(pair, error, 1403, "ORA-01403: no data found\n");
			error.useCachedMessage = true;
			exchange(pair, error, 1403, "something else");
			assertEquals("ORA-01403: no data found\n", error.errorMessage);
			assertEquals("HY000", error.getSQLState());
		}
	}
}
