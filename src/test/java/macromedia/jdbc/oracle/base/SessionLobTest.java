/*
 * Writes CLOB, BLOB and LONG values and reads them back as JDBC Clob and Blob objects, readers,
 * streams, strings and bytes. The tests cover values larger than the prefetched part of a LOB, and
 * writes and truncation through a locator selected FOR UPDATE. The shared insert helper creates
 * the table big and fills one row, so a test may call it only once per server.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;
import java.util.Random;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;
import org.junit.jupiter.api.Test;

import macromedia.stubs.oracle.OracleServerStub;

/** CLOB, BLOB and LONG columns written and read back through the LOB objects and streams (CLOB and BLOB as LOB locators), behind the licence check. */
class SessionLobTest
{
	@Test
	void writeAndReadLobs() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try (BaseConnection c = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL", "scott", "tiger"))
		{
			c.createStatement().execute("CREATE TABLE docs (id NUMBER(4), body CLOB, pic BLOB, note LONG)");
			// The text is a 45-character sentence repeated 20 times, 900 characters in all. The
			// bytes follow their own index, so byte i holds (byte) i.
			String text = "The quick brown fox jumps over the lazy dog. ".repeat(20);
			byte[] bytes = new byte[600];
			for (int i = 0; i < bytes.length; i++)
			{
				bytes[i] = (byte) i;
			}
			PreparedStatement ps = c.prepareStatement("INSERT INTO docs VALUES (?, ?, ?, ?)");
			ps.setInt(1, 1);
			ps.setClob(2, new SerialClob(text.toCharArray()));
			ps.setBlob(3, new SerialBlob(bytes));
			// The LONG column takes a character stream with length 9, the exact length of "long
			// text".
			ps.setCharacterStream(4, new StringReader("long text"), 9);
			assertEquals(1, ps.executeUpdate());
			// Row 2 fills the same parameters by other routes: a stream for the CLOB, a stream for
			// the BLOB and a null string for the LONG.
			ps.setInt(1, 2);
			ps.setCharacterStream(2, new StringReader("streamed"), 8);
			ps.setBinaryStream(3, new ByteArrayInputStream(new byte[] { 7, 8, 9 }), 3);
			ps.setString(4, null);
			assertEquals(1, ps.executeUpdate());

			ResultSet rs = c.createStatement().executeQuery("SELECT body, pic, note FROM docs ORDER BY id");
			assertArrayEquals(new int[] { Types.CLOB, Types.BLOB },
				new int[] { rs.getMetaData().getColumnType(1), rs.getMetaData().getColumnType(2) });
			assertTrue(rs.next());
			Clob body = rs.getClob(1);
			assertEquals(text.length(), body.length());
			// Clob positions start at 1. "The " fills 1 to 4, so "quick" starts at 5; " brown "
			// ends at 16, so "fox" starts at 17.
			assertEquals("quick", body.getSubString(5, 5));
			assertEquals(17, body.position("fox", 1));
			Reader reader = body.getCharacterStream();
			assertEquals('T', reader.read());
			Blob pic = rs.getBlob(2);
			assertEquals(600, pic.length());
			// The byte at 1-based position 11 sits at index 10, so three bytes from there are 10,
			// 11 and 12. The pattern {3, 4} starts at index 3, which is position 4.
			assertArrayEquals(new byte[] { 10, 11, 12 }, pic.getBytes(11, 3));
			assertEquals(4, pic.position(new byte[] { 3, 4 }, 1));
			InputStream in = pic.getBinaryStream();
			assertEquals(0, in.read());
			assertEquals(1, in.read());
			assertEquals("long text", rs.getString(3));
			assertTrue(rs.next());
			assertEquals("streamed", rs.getClob(1).getSubString(1, 8));
			assertArrayEquals(new byte[] { 7, 8, 9 }, rs.getBlob(2).getBytes(1, 3));
		}
		finally
		{
			server.stop();
		}
	}

	/** An 11,000-character CLOB and a 10,000-byte BLOB read whole and past their prefetched 4000 through the LOB call. */
	@Test
	void readPastThePrefetchedPart() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try (BaseConnection c = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL", "scott", "tiger"))
		{
			// The fixed seed 31 gives the same random letters and bytes on every run, so the
			// position checks below look for a pattern taken from known offsets.
			Random random = new Random(31);
			// 11,000 letters from 'a' to 'z' inclusive. Each code point is one ASCII character, so
			// the ASCII stream check below can compare it byte for byte.
			String text = random.ints(11000, 'a', 'z' + 1).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
			byte[] bytes = new byte[10000];
			random.nextBytes(bytes);
			insert(c, text, bytes);

			ResultSet rs = c.createStatement().executeQuery("SELECT body, pic FROM big");
			assertTrue(rs.next());
			Clob body = rs.getClob(1);
			assertEquals(text, body.getSubString(1, 11000));
			// Position 9001 is index 9000, so 50 characters from there equal substring(9000,
			// 9050). This reads past the prefetched part.
			assertEquals(text.substring(9000, 9050), body.getSubString(9001, 50));
			// The 12 characters taken from index 10000 are expected first at position 10001, so
			// the search has to walk the data beyond the prefetched part.
			assertEquals(10001, body.position(text.substring(10000, 10012), 1));
			assertEquals(text, new String(body.getAsciiStream().readAllBytes(), StandardCharsets.US_ASCII));
			// The same column is read again as a String and as a character stream, and each must
			// give the whole 11,000 characters.
			assertEquals(text, rs.getString(1));
			StringWriter read = new StringWriter();
			rs.getCharacterStream(1).transferTo(read);
			assertEquals(text, read.toString());
			Blob pic = rs.getBlob(2);
			assertArrayEquals(Arrays.copyOfRange(bytes, 9000, 9050), pic.getBytes(9001, 50));
			assertEquals(9001, pic.position(Arrays.copyOfRange(bytes, 9000, 9012), 1));
			assertArrayEquals(bytes, rs.getBytes(2));
			assertArrayEquals(bytes, rs.getBinaryStream(2).readAllBytes());
		}
		finally
		{
			server.stop();
		}
	}

	/** setString, setBytes and truncate on values selected FOR UPDATE write through the LOB call; a fresh SELECT shows them. */
	@Test
	void writeAndTruncateThroughTheLocator() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try (BaseConnection c = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL", "scott", "tiger"))
		{
			// 1100 copies of "0123456789" give 11,000 characters. The bytes start as 10,000 zeros.
			String text = "0123456789".repeat(1100);
			byte[] bytes = new byte[10000];
			insert(c, text, bytes);
			// Auto-commit is turned off so that the FOR UPDATE select, the locator writes and the
			// commit below share one transaction.
			c.setAutoCommit(false);

			ResultSet rs = c.createStatement().executeQuery("SELECT body, pic FROM big FOR UPDATE");
			assertTrue(rs.next());
			Clob body = rs.getClob(1);
			// setString returns the number of characters written. "abc" replaces positions 2 to 4,
			// so the text now starts "0abc4".
			assertEquals(3, body.setString(2, "abc"));
			// "wxyz" overwrites positions 9001 to 9004, which are indexes 9000 to 9003.
			assertEquals(4, body.setString(9001, "wxyz"));
			assertEquals("0abc4", body.getSubString(1, 5));
			// Truncating to 10,000 drops characters 10,001 to 11,000, which the expected string
			// later matches with substring(9004, 10000).
			body.truncate(10000);
			assertEquals(10000, body.length());
			Blob pic = rs.getBlob(2);
			// Bytes 5 and 6 go to indexes 9000 and 9001. Truncating to 9002 then leaves them as
			// the last two bytes.
			assertEquals(2, pic.setBytes(9001, new byte[] { 5, 6 }));
			pic.truncate(9002);
			assertEquals(9002, pic.length());
			c.commit();

			rs = c.createStatement().executeQuery("SELECT body, pic FROM big");
			assertTrue(rs.next());
			// Rebuilds the expected text: the changed head, the original text up to index 9000,
			// "wxyz", then the original text from index 9004 to the truncation point.
			assertEquals("0abc4" + text.substring(5, 9000) + "wxyz" + text.substring(9004, 10000), rs.getString(1));
			byte[] expected = new byte[9002];
			expected[9000] = 5;
			expected[9001] = 6;
			assertArrayEquals(expected, rs.getBytes(2));
		}
		finally
		{
			server.stop();
		}
	}

	private static void insert(BaseConnection c, String text, byte[] bytes) throws Exception
	{
		// CREATE TABLE big without a guard, so a second call on the same server would fail.
		c.createStatement().execute("CREATE TABLE big (body CLOB, pic BLOB)");
		PreparedStatement ps = c.prepareStatement("INSERT INTO big VALUES (?, ?)");
		ps.setString(1, text);
		ps.setBytes(2, bytes);
		assertEquals(1, ps.executeUpdate());
	}
}
