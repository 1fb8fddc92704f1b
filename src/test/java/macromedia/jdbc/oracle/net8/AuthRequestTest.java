package macromedia.jdbc.oracle.net8;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * The reply to the first logon round (code 8: SB2 count, then per entry a UB4-length key, a
 * UB4-length value and a UB4 flag) read by AuthRequest.
 * Pending: Net8Connection needs OracleImplConnection (and the driver core) to compile; move to
 * src/test/java once macromedia/jdbc/oracle builds.
 */
class AuthRequestTest
{
	private static void writeEntry(Net8PacketWriter w, byte[] key, byte[] value, int flag) throws OracleException
	{
		w.writeIntCompact(key.length);
		w.writeRawBytes(key, 0, key.length);
		w.writeIntCompact(value.length);
		w.writeRawBytes(value, 0, value.length);
		w.writeIntCompact(flag);
	}

	@Test
	void sessionKeyIsTakenFromItsOwnEntry() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(64))
		{
			byte[] token = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
			Net8Protocol out = new Net8Protocol(pair.server);
			out.send(new Net8CodecTest.Body(8, w -> {
				w.writeShort((short) 2);
				writeEntry(w, AuthRequest.KEY_VFR_DATA, "SALT".getBytes(StandardCharsets.US_ASCII), 6949);
				writeEntry(w, AuthRequest.KEY_SESSION_KEY, token, 0);
			}));
			out.finishRequestWithAck();

			AuthRequest request = new AuthRequest("scott".toCharArray(), true, 0, "host", "prog", null, null, null);
			Net8Protocol in = new Net8Protocol(pair.client);
			in.readResponse();
			assertEquals(8, in.readMessageType());
			in.processMessage(request);

			assertArrayEquals(token, request.getSessionToken());
			assertEquals(6949, request.vfrFlags);
			// the same request then goes out as the second round
			assertEquals(115, request.functionCode);
		}
	}
}
