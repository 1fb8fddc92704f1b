package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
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
			ps.setCharacterStream(4, new StringReader("long text"), 9);
			assertEquals(1, ps.executeUpdate());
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
			assertEquals("quick", body.getSubString(5, 5));
			assertEquals(17, body.position("fox", 1));
			Reader reader = body.getCharacterStream();
			assertEquals('T', reader.read());
			Blob pic = rs.getBlob(2);
			assertEquals(600, pic.length());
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
}
