/*
 * Runs real driver traffic against an OracleServerStub through a connection from
 * BehindLicenceCheck.connectWithSpy. Its spy option log=(file)path sends the spy's log to a
 * temporary file. After the connection closes, the file is checked for the prepared insert's
 * update count, the queried string and the close.
 */
package macromedia.jdbcspy.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.oracle.base.BehindLicenceCheck;
import macromedia.stubs.oracle.OracleServerStub;

/**
 * The spy around a connection to the server stand-in, started behind the licence check.
 */
class SpyOnLiveConnectionTest
{
	@Test
	void theSpyLogsTheConnectionsCallsToItsFile(@TempDir Path dir) throws Exception
	{
		Path log = dir.resolve("spy.log");
		OracleServerStub server = new OracleServerStub();
		// Port 0 lets start pick a free port, which it returns for the URL.
		int port = server.start(0);
		try (Connection conn = BehindLicenceCheck.connectWithSpy("jdbc:macromedia:oracle://127.0.0.1:" + port
				+ ";ServiceName=ORCL", "scott", "tiger", "log=(file)" + log))
		{
			Statement st = conn.createStatement();
			st.executeUpdate("CREATE TABLE spied (id NUMBER, name VARCHAR2(10))");
			PreparedStatement ps = conn.prepareStatement("INSERT INTO spied VALUES (?, ?)");
			ps.setInt(1, 7);
			ps.setString(2, "seven");
			assertEquals(1, ps.executeUpdate());
			ResultSet rs = st.executeQuery("SELECT name FROM spied WHERE id = 7");
			assertTrue(rs.next());
			assertEquals("seven", rs.getString(1));
		}
		finally
		{
			// Stopping in finally frees the server even when an assertion in the try fails; by
			// then try-with-resources has already closed the connection.
			server.stop();
		}
		String text = Files.readString(log);
		assertTrue(text.contains("spy>> PreparedStatement[1].executeUpdate returned 1"), text);
		assertTrue(text.contains("spy>> ResultSet[1].getString returned seven"), text);
		assertTrue(text.contains("spy>> Connection[1].close OK"), text);
	}
}
