package macromedia.jdbc.oracle;

import java.sql.SQLException;
import java.sql.Statement;

import macromedia.jdbc.oracle.base.BulkLoader;

/**
 * The bulk loader of an Oracle connection (OracleImplConnection.newTypeMapper). A load that the
 * connection has registered (addBulkLoad) keeps its rows in an open transaction; the connection's
 * commit or rollback then ends that transaction through endTransaction instead of its own message.
 */
public class OracleImplDDBulkLoad extends BulkLoader
{
	private static String footprint = "$Revision$";

	/** True while the rows of the load wait for a commit or rollback. */
	public boolean transactionActive;

	public OracleImplDDBulkLoad(OracleImplConnection implConnection)
	{
		super(implConnection.connection);
	}

	/**
	 * Ends the transaction of the load on the server: 1 commits it, 2 rolls it back.
	 */
	public void endTransaction(byte how) throws SQLException
	{
		Statement statement = connection.createStatement();
		try
		{
			statement.execute(how == 1 ? "COMMIT" : "ROLLBACK");
		}
		finally
		{
			statement.close();
		}
	}
}
