/*
 * Exercises the pooled connection and the XA connection that DriverConnectionFactory.classCreator
 * builds over physical connections to an OracleServerStub. First, a handle from the pooled
 * connection is closed: listeners hear a close while the physical connection stays open. Next, two
 * XA branches run on a second physical connection; one is prepared and committed, the other rolled
 * back. Finally, a fresh handle from the pooled connection sees only the committed row, and
 * closing the pooled connection closes the physical one.
 */
package macromedia.jdbcx.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;

import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BehindLicenceCheck;
import macromedia.jdbc.oracle.base.DriverConnectionFactory;
import macromedia.stubs.oracle.OracleServerStub;

/**
 * The pooled and the XA connection as the data source builds them, on connections to the server
 * stand-in started behind the licence check.
 */
class PooledAndXaConnectionTest
{
	@Test
	void theHandleClosesBackIntoItsPooledConnectionAndXaBranchesCommitOrRollBack() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		String url = "jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL";
		try
		{
			// Kept in a local so the test can check its isClosed state directly.
			BaseConnection physical = BehindLicenceCheck.connect(url, "scott", "tiger");
			PooledConnection pooled = DriverConnectionFactory.classCreator.createPooledConnection(physical);
			List<ConnectionEvent> closed = new ArrayList<>();
			pooled.addConnectionEventListener(new ConnectionEventListener()
			{
				public void connectionClosed(ConnectionEvent event)
				{
					closed.add(event);
				}

				public void connectionErrorOccurred(ConnectionEvent event)
				{
				}
			});
			Connection handle = pooled.getConnection();
			handle.createStatement().executeUpdate("CREATE TABLE branches (id NUMBER)");
			handle.close();
			assertEquals(1, closed.size());
			// The event's source is the pooled connection, not the handle, so a listener can tell
			// which physical connection came back.
			assertEquals(pooled, closed.get(0).getSource());
			assertFalse(physical.isClosed());

			// A second physical connection backs the XA connection, so its branches run in a
			// session apart from the pooled one.
			XAConnection xa = DriverConnectionFactory.classCreator.createXAConnection(new OracleDataSource(),
					BehindLicenceCheck.connect(url, "scott", "tiger"));
			XAResource resource = xa.getXAResource();
			Connection work = xa.getConnection();
			Xid kept = xid(1);
			resource.start(kept, XAResource.TMNOFLAGS);
			work.createStatement().executeUpdate("INSERT INTO branches VALUES (1)");
			resource.end(kept, XAResource.TMSUCCESS);
			// prepare must report XA_OK before the two-phase commit (onePhase false) that follows.
			assertEquals(XAResource.XA_OK, resource.prepare(kept));
			resource.commit(kept, false);
			Xid dropped = xid(2);
			resource.start(dropped, XAResource.TMNOFLAGS);
			work.createStatement().executeUpdate("INSERT INTO branches VALUES (2)");
			resource.end(dropped, XAResource.TMSUCCESS);
			resource.rollback(dropped);
			xa.close();

			// Reading through the pooled connection's physical session shows row 1 committed and
			// row 2 absent after its rollback.
			ResultSet rs = pooled.getConnection().createStatement().executeQuery("SELECT id FROM branches");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertFalse(rs.next());
			pooled.close();
			assertTrue(physical.isClosed());
		}
		finally
		{
			server.stop();
		}
	}

	private static Xid xid(int branch)
	{
		// Both Xids share format id 4660 and branch qualifier {1}; only the global id {7, branch}
		// keeps xid(1) and xid(2) apart.
		return new Xid()
		{
			public int getFormatId()
			{
				return 4660;
			}

			public byte[] getGlobalTransactionId()
			{
				return new byte[] { 7, (byte) branch };
			}

			public byte[] getBranchQualifier()
			{
				return new byte[] { 1 };
			}
		};
	}
}
