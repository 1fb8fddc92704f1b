/*
 * Checks TNS framing by driving Net8Protocol, ConnectRequest and the server-info readers on one
 * end of a Net8Loopback pair while the test reads or writes raw bytes on the other socket.
 * Expected headers are spelled out byte for byte: a two-byte length, two zero bytes, the packet
 * type, a flags byte and two more zero bytes. Data packets then add a two-byte data flags word.
 * Packet sizes are kept small so that a single request has to span more than one packet.
 */
package macromedia.jdbc.oracle.net8;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * TNS packet framing: data packet headers and flags, the 4-byte length form, markers in both
 * directions, and the connect packet with its accept and refuse answers.
 * Pending: Net8Connection needs OracleImplConnection (and the driver core) to compile; move to
 * src/test/java once macromedia/jdbc/oracle builds.
 */
class Net8FramingTest
{
	@Test
	void requestIsSplitIntoDataPacketsWithMoreDataFlag() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(64))
		{
			byte[] body = new byte[100];
			Net8Protocol out = new Net8Protocol(pair.client);
			out.send(new Net8CodecTest.Body(w -> w.writeBytes(body, 0, body.length)));
			out.finishRequestWithAck();

			byte[] first = Net8Loopback.readRaw(pair.serverSocket, 64);
			// The 11 bytes are the 8-byte header with length 64 and type 6, then the data flags
			// word 0x0020, then the message code 7 that Body writes before its own bytes; 64 - 11
			// leaves room for 53 body bytes.
			assertArrayEquals(new byte[] { 0, 64, 0, 0, 6, 0, 0, 0, 0, 0x20, 7 }, java.util.Arrays.copyOf(first, 11));
			// 53 body bytes fit in the first packet, the other 47 follow with zero flags
			byte[] second = Net8Loopback.readRaw(pair.serverSocket, 57);
			// The second packet carries the remaining 47 body bytes after an 8-byte header and two
			// flag bytes, hence its length of 57, and its data flags word is zero.
			assertArrayEquals(new byte[] { 0, 57, 0, 0, 6, 0, 0, 0, 0, 0 }, java.util.Arrays.copyOf(second, 10));
		}
	}

	@Test
	void fourByteLengthsReachWriterAndReader() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(48))
		{
			// Both ends must switch, because the reader has to expect the same length form the
			// writer uses; 200 bytes with a packet size of 48 still need several packets.
			pair.useLongHeaders();
			byte[] body = new byte[200];
			for (int i = 0; i < body.length; i++)
				body[i] = (byte) i;
			Net8Reader reader = Net8CodecTest.exchange(pair, w -> w.writeBytes(body, 0, body.length));
			byte[] read = new byte[body.length];
			reader.readFully(read, 0, read.length);
			assertArrayEquals(body, read);
		}
	}

	@Test
	void serverBreakIsAnsweredWithResetMarker() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(64))
		{
			// An 11-byte marker packet of type 12 arrives before any request. readResponse must
			// then fail with HY008 and send back the same marker with its last byte changed from 1
			// to 2.
			pair.serverSocket.getOutputStream().write(new byte[] { 0, 11, 0, 0, 12, 0, 0, 0, 1, 0, 1 });
			SQLException e = assertThrows(SQLException.class, () -> new Net8Protocol(pair.client).readResponse());
			assertEquals("HY008", e.getSQLState());
			assertArrayEquals(new byte[] { 0, 11, 0, 0, 12, 0, 0, 0, 1, 0, 2 },
				Net8Loopback.readRaw(pair.serverSocket, 11));
		}
	}

	@Test
	void clientBreakIsAMarkerPacket() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(64))
		{
			// sendMarker writes a 10-byte marker packet: byte 1 holds the low length byte and byte
			// 4 holds the type 12.
			pair.client.getDataReader().sendMarker();
			byte[] marker = Net8Loopback.readRaw(pair.serverSocket, 10);
			assertEquals(10, marker[1]);
			assertEquals(12, marker[4]);
		}
	}

	@Test
	void connectAcceptedWithVersion315SwitchesToLongHeaders() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(256))
		{
			String descriptor = "(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(PORT=1521)(HOST=127.0.0.1))(CONNECT_DATA=(SID=ORCL)))";
			new ConnectRequest(pair.client, descriptor, true).sendConnect();

			byte[] header = Net8Loopback.readRaw(pair.serverSocket, 8);
			// The connect packet's length comes from its two-byte header, and its type in byte 4
			// is 1.
			int length = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
			assertEquals(1, header[4]);
			byte[] rest = Net8Loopback.readRaw(pair.serverSocket, length - 8);
			assertEquals(315, ((rest[0] & 0xFF) << 8) | (rest[1] & 0xFF));
			// Offsets into rest are 8 less than packet offsets, so the version 315 is at packet
			// bytes 8-9 and the descriptor length and offset are at bytes 24-27. The offset counts
			// from the start of the packet, so the text begins at dataOffset - 8 in rest.
			int dataLength = ((rest[16] & 0xFF) << 8) | (rest[17] & 0xFF);
			int dataOffset = ((rest[18] & 0xFF) << 8) | (rest[19] & 0xFF);
			assertEquals(descriptor, new String(rest, dataOffset - 8, dataLength, StandardCharsets.US_ASCII));

			ByteArrayOutputStream accept = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(accept);
			// The accept body comes to 41 bytes, and both the short-form and the long-form packet
			// size and SDU carry 128.
			d.writeShort(315);      // version
			d.writeShort(0);        // flags
			d.writeShort(128);      // packet size (short form)
			d.writeShort(128);      // SDU
			d.writeShort(77);       // session id
			d.writeShort(0);        // bytes to skip at the end
			d.writeShort(0);        // data length
			d.writeByte(0);
			d.writeByte(0x08);      // no security negotiation
			for (int i = 0; i < 4; i++)
				d.writeShort(0);
			d.writeInt(128);        // packet size (long form)
			d.writeInt(128);        // SDU (long form)
			d.writeByte(0);
			pair.serverSocket.getOutputStream().write(packet(2, accept.toByteArray()));

			// A new ConnectRequest on the same connection reads the answer, and readResult gives
			// the packet type, 2 for accept. ServerInfoReader must then put 128 in serviceOptions
			// and the value 77 from the session id slot in maxTransferSize, and it must turn on
			// four-byte lengths.
			ConnectRequest request = new ConnectRequest(pair.client, descriptor, true);
			assertEquals(2, request.readResult());
			ServerInfoReader info = new ServerInfoReader(pair.client);
			info.readServerInfo();
			assertEquals(128, info.serviceOptions);
			assertEquals(77, info.maxTransferSize);
			assertFalse(pair.client.legacyProtocol);
			assertEquals(4, pair.client.minHeaderLen);
		}
	}

	@Test
	void refuseCarriesTheServerText() throws Exception
	{
		try (Net8Loopback pair = new Net8Loopback(256))
		{
			// The refuse body is the bytes 1 and 4, a two-byte text length of 35 and the text
			// itself, so packet() frames it as 47 bytes of type 4. ServerInfoResponse2 must return
			// the text and take sessionId from the second byte.
			byte[] text = "(DESCRIPTION=(ERR=12514)(VSNNUM=0))".getBytes(StandardCharsets.US_ASCII);
			ByteArrayOutputStream refuse = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(refuse);
			d.writeByte(1);
			d.writeByte(4);
			d.writeShort(text.length);
			d.write(text);
			pair.serverSocket.getOutputStream().write(packet(4, refuse.toByteArray()));

			assertEquals(4, new ConnectRequest(pair.client, "", false).readResult());
			ServerInfoResponse2 response = new ServerInfoResponse2(pair.client);
			response.readResponse();
			assertEquals("(DESCRIPTION=(ERR=12514)(VSNNUM=0))", response.versionInfo);
			assertEquals(4, response.sessionId);
		}
	}

	/** A packet with the 2-byte length form. */
	static byte[] packet(int type, byte[] body) throws IOException
	{
		// The length counts the 8 header bytes too, so a 39-byte body gives 47; the checksum and
		// flags fields are left at zero.
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(p);
		d.writeShort(8 + body.length);
		d.writeShort(0);
		d.writeByte(type);
		d.writeByte(0);
		d.writeShort(0);
		d.write(body);
		return p.toByteArray();
	}
}
