package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.oracle.OracleBaseDataArray;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.OracleTypeArray;
import macromedia.jdbc.oracle.OracleTypeDescription;

/**
 * Clob and Blob values held in memory, made the way the result set makes them (a value holder's
 * getClob/getBlob), and the streams over them.
 * Pending: needs BaseConnection (and the classes it pulls in) to compile; move to src/test/java
 * once macromedia/jdbc/oracle/base builds.
 */
class LobTest
{
	private OracleConnectionBase factory;
	private BaseConnection connection;
	private BaseExceptions exceptions;

	@BeforeEach
	void setUp() throws SQLException
	{
		// Not connected: only its value holder factory and its state are used.
		factory = new OracleImplConnection();
		connection = new BaseConnection();
		factory.connection = connection;
		connection.implConnection = factory;
		exceptions = new BaseExceptions(new BaseMessages(), false);
		connection.exceptions = exceptions;
	}

	private Clob clob(String text) throws SQLException
	{
		return factory.createObjectHandler(10, TypeConstants.INSTANCE, text).getClob(connection, exceptions);
	}

	private Blob blob(byte[] bytes) throws SQLException
	{
		return factory.createObjectHandler(2, TypeConstants.INSTANCE, bytes).getBlob(connection, exceptions);
	}

	private static String readAll(Reader reader) throws IOException
	{
		StringBuilder text = new StringBuilder();
		char[] buf = new char[4];
		int n;
		while ((n = reader.read(buf)) != -1)
		{
			text.append(buf, 0, n);
		}
		return text.toString();
	}

	@Test
	void clobIsReadSearchedWrittenAndTruncated() throws SQLException
	{
		Clob c = clob("hello world, hello");
		assertEquals(18, c.length());
		assertEquals("world", c.getSubString(7, 5));
		assertEquals(14, c.position("hello", 2));
		assertEquals(5, c.position("o", 1));
		assertEquals(-1, c.position(clob("xyz"), 1));
		assertEquals(5, c.setString(7, "WORLD"));
		assertEquals("hello WORLD, hello", c.getSubString(1, 18));
		c.truncate(5);
		assertEquals("hello", c.getSubString(1, 10));
	}

	@Test
	void clobStreamsReadAndWriteAtTheirPositions() throws Exception
	{
		Clob c = clob("hello world");
		assertEquals("hello world", readAll(c.getCharacterStream()));
		Reader window = c.getCharacterStream(7, 5);
		assertEquals('w', window.read());
		// Without a mark, reset returns to the start of the window, not of the Clob.
		window.reset();
		assertEquals("world", readAll(window));
		assertEquals("hello world", new String(c.getAsciiStream().readAllBytes(), StandardCharsets.US_ASCII));

		OutputStream out = c.setAsciiStream(7);
		out.write("..WOR..".getBytes(StandardCharsets.US_ASCII), 2, 3);
		out.write('L');
		c.setCharacterStream(11).write("D!");
		assertEquals("hello WORLD!", c.getSubString(1, 12));
	}

	@Test
	void clobPositionPastTheEndIsRefused() throws SQLException
	{
		Clob c = clob("abc");
		assertThrows(SQLException.class, () -> c.position("a", 4));
		assertThrows(SQLException.class, () -> c.getSubString(5, 1));
	}

	@Test
	void freedClobCannotBeRead() throws SQLException
	{
		Clob c = clob("abc");
		c.free();
		assertThrows(SQLException.class, c::length);
	}

	@Test
	void blobIsReadSearchedWrittenAndTruncated() throws SQLException
	{
		Blob b = blob(new byte[] {1, 2, 3, 4, 5, 3, 4});
		assertEquals(7, b.length());
		assertArrayEquals(new byte[] {3, 4, 5}, b.getBytes(3, 3));
		assertEquals(6, b.position(new byte[] {3, 4}, 4));
		assertEquals(5, b.position(new byte[] {5}, 1));
		assertEquals(-1, b.position(blob(new byte[] {9}), 1));
		assertEquals(2, b.setBytes(2, new byte[] {9, 9}));
		b.truncate(3);
		assertArrayEquals(new byte[] {1, 9, 9}, b.getBytes(1, 10));
	}

	@Test
	void blobStreamsReadAndWriteAtTheirPositions() throws Exception
	{
		Blob b = blob(new byte[] {1, 2, 3, 4});
		InputStream in = b.getBinaryStream();
		assertEquals(1, in.read());
		// Without a mark, reset returns to the first byte (positions start at 1).
		in.reset();
		assertArrayEquals(new byte[] {1, 2, 3, 4}, in.readAllBytes());

		OutputStream out = b.setBinaryStream(4);
		out.write(new byte[] {7, 8});
		out.write(9);
		assertArrayEquals(new byte[] {1, 2, 3, 7, 8, 9}, b.getBytes(1, 6));
	}

	@Test
	void streamsOfUnknownLengthStopAtTheLimit() throws Exception
	{
		BaseData data = factory.createObjectHandler(16, TypeConstants.INSTANCE, new StringReader("abcdefgh"));
		InputStream in = data.getAsciiStream(4, connection, exceptions);
		assertEquals("abcd", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		// The reader twin: the limit is given in bytes, two per character.
		BaseData text = factory.createObjectHandler(16, TypeConstants.INSTANCE, new StringReader("abcdefgh"));
		assertEquals("abcd", readAll(text.getCharacterStream(8, connection, exceptions)));
	}

	@Test
	void streamShorterThanItsLengthFails() throws IOException
	{
		InputStream in = new LobInputStream(new ByteArrayInputStream(new byte[3]), 5, connection, exceptions);
		in.read(new byte[3]);
		assertThrows(IOException.class, in::read);
	}

	@Test
	void skippedBytesCountTowardsTheLength() throws Exception
	{
		InputStream in = clob("hello world").getAsciiStream();
		assertEquals(6, in.skip(6));
		assertEquals("world", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
	}

	@Test
	void readerWrittenJustBeforeABlockEndGoesOnInTheNextBlock() throws Exception
	{
		BlockCachedClob c = new BlockCachedClob(2, 1, exceptions);
		c.writeFrom(new StringReader("a".repeat(1023)));
		assertEquals(3, c.writeFrom(1023, new StringReader("xyz")));
		char[] tail = new char[3];
		assertEquals(3, c.read2(tail, 0, 1024, 3));
		assertEquals("xyz", new String(tail));
	}

	@Test
	void clobLocatorIsWrittenAndClosedAfterTheValueWasRead() throws SQLException
	{
		BlockCachedClob locator = new BlockCachedClob(exceptions);
		BaseLobData value = new BaseLobData();
		value.setLocator(locator);
		assertEquals(0, value.getClob(connection, exceptions).length());
		Object[] written = new Object[1];
		value.writeValue((DataWriter) Proxy.newProxyInstance(DataWriter.class.getClassLoader(),
			new Class<?>[] { DataWriter.class }, (proxy, method, args) -> {
				if (method.getName().equals("writeValue"))
					written[0] = args[0];
				return null;
			}));
		assertSame(locator, written[0]);
		value.releaseResources(exceptions);
		assertEquals(0, locator.getOpenCount());
	}

	@Test
	void sliceOfACollectionValue() throws SQLException
	{
		OracleTypeArray type = new OracleTypeArray();
		type.elementType = new OracleTypeDescription();
		type.elementType.sqlType = java.sql.Types.VARCHAR;
		OracleBaseDataArray values = new OracleBaseDataArray(type, 3, connection);
		for (int i = 0; i < 3; i++)
		{
			values.elementData[i] = factory.createObjectHandler(10, TypeConstants.INSTANCE, "v" + i);
		}
		Object[] slice = (Object[]) new BaseArray(connection, values).getArray(2, 5);
		assertEquals(2, slice.length);
		assertEquals("v1", ((BaseData) slice[0]).getString());
	}

	@Test
	void longValueKeepsBlocksWrittenOutToTheStore() throws Exception
	{
		// Two blocks of 1024 characters in memory, so longer values go through the store.
		BlockCachedClob c = new BlockCachedClob(2, 1, exceptions);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 5000; i++)
		{
			text.append((char) ('a' + i % 26));
		}
		c.writeFrom(new StringReader(text.toString()));
		assertEquals(text.indexOf("xyzab", 3000) + 1, c.indexOfString("xyzab", 3001));

		c.writeFrom(0, new StringReader("ZZ"));
		c.truncate(1500);
		c.writeFrom(new StringReader(text.substring(1500)));
		char[] all = new char[5000];
		assertEquals(5000, c.read2(all, 0, 1, 5000));
		assertEquals("ZZ" + text.substring(2), new String(all));
	}
}
