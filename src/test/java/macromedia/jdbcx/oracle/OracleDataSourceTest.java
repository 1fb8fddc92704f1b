package macromedia.jdbcx.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import macromedia.stubs.oracle.OracleServerStub;

/**
 * The data source's pooled connection to the server stand-in. No licence is installed, so the
 * driver's connect under it refuses the physical connection before any network I/O (the XA
 * connection takes the same connect).
 */
class OracleDataSourceTest
{
	@Test
	void aPooledConnectionIsRefusedByTheLicenceCheck() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try
		{
			OracleDataSource ds = new OracleDataSource();
			ds.setServerName("127.0.0.1");
			ds.setPortNumber(port);
			ds.setServiceName("ORCL");
			ds.setUser("scott");
			ds.setPassword("tiger");
			SQLException e = assertThrows(SQLException.class, ds::getPooledConnection);
			assertEquals("[JDBC][Oracle Driver]This connection is not licensed.", e.getMessage());
			assertEquals("HY000", e.getSQLState());
		}
		finally
		{
			server.stop();
		}
	}
}
