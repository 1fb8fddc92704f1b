package macromedia.jdbc.oracle.net8;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * Values written by Net8PacketWriter (through Net8Protocol.send) and read back by Net8Reader on
 * the other end of a loopback socket, with packets small enough that values cross packets.
 * Pending: Net8Connection needs OracleImplConnection (and the driver core) to compile; move to
 * src/test/java once macromedia/jdbc/oracle builds.
 */
class Net8CodecTest
{
	interface BodyWriter
	{
		void write(Net8PacketWriter writer) throws OracleException;
	}

	/** A message with no function header (code 7 unless given): the body follows the code byte. */
	static final class Body extends Message2
	{
		private final BodyWriter body;

		Body(BodyWriter body)
		{
			this(7, body);
		}

		Body(int code, BodyWriter body)
		{
			messageType = code;
			this.body = body;
		}

		@Override
		public void write(Net8PacketWriter writer) throws OracleException
		{
			body.write(writer);
		}
	}

	/** Sends one request from the client and leaves the server reader at its first body byte. */
	static Net8Reader exchange(Net8Loopback pair, BodyWriter body) throws SQLException
	{
		Net8Protocol out = new Net8Protocol(pair.client);
		out.send(new Body(body));
		out.finishRequestWithAck();
		Net8Protocol in = new Net8Protocol(pair.server);
		in.readResponse();
		assertEquals(7, in.readMessageType());
		return in.reader;
	}

	@Test
	void numbersRoundTripAcrossPackets() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(32))
		{
			int[] ints = { 0, 1, 255, 256, 70000, 0x01020304, Integer.MAX_VALUE };
			Net8Reader reader = exchange(pair, w -> {
				for (int v : ints)
					w.writeIntCompact(v);
				w.writeShort((short) 300);
				w.writeLong(0x123456789AL);
				w.writeNumber(4000000000L);
				// negative forms come only from the server: 0x81 n and 0x82 hi lo
				w.writeByte((byte) 0x81);
				w.writeByte((byte) 5);
				w.writeByte((byte) 0x82);
				w.writeByte((byte) 0x01);
				w.writeByte((byte) 0x00);
			});
			for (int v : ints)
				assertEquals(v, reader.readUB4());
			assertEquals(300, reader.readSB2());
			assertEquals(0x123456789AL, reader.readSB8());
			assertEquals(4000000000L, reader.readSB4());
			assertEquals(-5, reader.readSB2());
			assertEquals(-256, reader.readSB2());
		}
	}

	@Test
	void lengthPrefixedAndChunkedBytesAcrossPackets() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(64))
		{
			byte[] shortValue = pattern(40);
			byte[] longValue = pattern(300);
			Net8Reader reader = exchange(pair, w -> {
				w.writeRawBytes(shortValue, 0, shortValue.length);
				w.writeIntCompact(longValue.length);
				w.writeRawBytes(longValue, 0, longValue.length);
				w.writeRawBytes(new byte[0], 0, 0);
				w.writeIntCompact(0);
			});
			assertArrayEquals(shortValue, reader.readChunkedBytes(8));
			// 300 bytes go out as 0xFE, chunks of at most 64 bytes with 1-byte lengths, then 0
			assertArrayEquals(longValue, reader.readLengthBytes());
			assertEquals(0, reader.readChunkedBytes(8).length);
			assertEquals(0, reader.readLengthBytes().length);
		}
	}

	@Test
	void chunkLengthsBecomeNumbersWithLargeChunks() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(128))
		{
			// the server's 32K capability: the writer's 32767-byte chunks need more than one
			// length byte, and both ends switch to compact-number chunk lengths
			pair.client.cipherReady = true;
			pair.server.cipherReady = true;
			pair.client.getDataWriter().useMaxChunkSize();
			byte[] value = pattern(1000);
			Net8Reader reader = exchange(pair, w -> w.writeRawBytes(value, 0, value.length));
			byte[][] holder = { new byte[16] };
			assertEquals(value.length, reader.readChunkedArray(holder));
			assertArrayEquals(value, java.util.Arrays.copyOf(holder[0], value.length));
		}
	}

	private static byte[] pattern(int n)
	{
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 7 + 3);
		return b;
	}
}
