/*
 * Registers the driver and starts OracleServerStub on a free loopback port (start(0) returns the
 * port it bound), then stops it after each test. Each test calls DriverManager.getConnection and
 * checks the message and SQL state of the SQLException. A host and port URL fails on the licence
 * check with HY000. A URL naming an entry missing from a freshly written tnsnames.ora fails
 * earlier, with 08001.
 */
package macromedia.jdbc.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.stubs.oracle.OracleServerStub;

/**
 * Connecting through DriverManager to the server stand-in on a loopback port. No licence is
 * installed, so the driver refuses the connect before any network I/O; the TNS names file is
 * read before that check.
 */
class ConnectTest
{
	private OracleServerStub server;
	private int port;

	@BeforeEach
	void startServer() throws Exception
	{
		// Loads the driver class so that DriverManager can find the driver before getConnection.
		Class.forName(OracleDriver.class.getName());
		server = new OracleServerStub();
		port = server.start(0);
	}

	@AfterEach
	void stopServer()
	{
		server.stop();
	}

	@Test
	void connectWithHostPortAndServiceNameIsRefusedByTheLicenceCheck()
	{
		String url = "jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL";
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "scott", "tiger"));
		assertEquals("[JDBC][Oracle Driver]This connection is not licensed.", e.getMessage());
		assertEquals("HY000", e.getSQLState());
	}

	@Test
	void anUnknownTnsServerNameIsAnErrorBeforeTheLicenceCheck(@TempDir Path dir) throws Exception
	{
		Path tnsnames = dir.resolve("tnsnames.ora");
		// The file holds only a STUB entry pointing at the stub's port, so the name NOSUCH can not
		// be resolved.
		Files.writeString(tnsnames, "STUB = (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = 127.0.0.1)(PORT = " + port
				+ "))(CONNECT_DATA = (SERVICE_NAME = ORCL)))\n");
		// The URL gives no host; the server must come from the named TNS entry.
		String url = "jdbc:macromedia:oracle://;TNSNamesFile=" + tnsnames + ";TNSServerName=NOSUCH";
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "scott", "tiger"));
		assertTrue(e.getMessage().endsWith("Entry NOSUCH was not found in the TNSNames file."), e.getMessage());
		assertEquals("08001", e.getSQLState());
	}
}
