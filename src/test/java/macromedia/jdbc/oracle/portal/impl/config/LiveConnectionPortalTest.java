/*
 * Connects through BehindLicenceCheck to an OracleServerStub on a free loopback port and creates a
 * table holding two rows. It then checks GridResultPrinter's text grid and MetadataHandler's JSON
 * answers for a query, the table list and the column list. The connection is registered as the
 * driver's cached connection, which is how MetadataHandler, given only the URL, comes to use it.
 * The finally block closes the cached connection and stops the server even when an assertion
 * fails.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.oracle.OracleDriver;
import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BehindLicenceCheck;
import macromedia.jdbc.oracle.portal.impl.show.GridResultPrinter;
import macromedia.stubs.oracle.OracleServerStub;

/**
 * The interactive SQL tool's grid and the configuration page's query, tables and columns on a
 * connection to the server stand-in, started behind the licence check; the page takes it as its
 * kept connection.
 */
class LiveConnectionPortalTest
{
	@Test
	void aQuerysRowsArePrintedAsAGridAndReturnedAsJson() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		// Port 0 lets the stub pick a free port, which start returns.
		int port = server.start(0);
		String url = "jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL";
		OracleDriver driver = new OracleDriver();
		try
		{
			BaseConnection conn = BehindLicenceCheck.connect(url, "scott", "tiger");
			// Registering the connection under the URL makes MetadataHandler reuse it, so the
			// connid in the JSON below must equal this object's identity hash.
			driver.getCachedConnection().setCachedConnection(conn, url);
			Statement st = conn.createStatement();
			st.executeUpdate("CREATE TABLE shown (id NUMBER(4), name VARCHAR2(10))");
			st.executeUpdate("INSERT INTO shown VALUES (1, 'one')");
			st.executeUpdate("INSERT INTO shown VALUES (2, NULL)");
			// the page's connection test query lists the user's tables
			ResultSet tables = st.executeQuery(driver.getUITestConnectQuery());
			assertTrue(tables.next());
			assertEquals("SCOTT SHOWN", tables.getString("OWNER") + " " + tables.getString("TABLE_NAME"));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The grid has a name row and a type row and pads each column to its widest cell: ID
			// is 6 wide because of "number", and NAME is 8 wide because of "varchar2". SQL NULL
			// prints as <null>, and the grid ends with a row count. Only the start is compared,
			// since the elapsed time follows.
			GridResultPrinter.showGrid(new PrintStream(bytes, true, "UTF-8"),
					st.executeQuery("SELECT id, name FROM shown ORDER BY id"), true);
			String grid = bytes.toString("UTF-8");
			assertTrue(grid.startsWith("+------+--------+\n|ID    |NAME    |\n|number|varchar2|\n+------+--------+\n"
					+ "|1     |one     |\n|2     |<null>  |\n+------+--------+\n2 rows in "), grid);

			Map<String, String> params = new HashMap<>();
			params.put("url", url);
			params.put("operation", "queryexecution");
			params.put("sqlquery", "SELECT id, name FROM shown ORDER BY id");
			// With start set to 1, only the second row comes back. Values come back as strings,
			// and SQL NULL becomes JSON null.
			params.put("start", "1");
			JSONObject json = new JSONObject(new String(new MetadataHandler(driver, null).handle(params).getEntity(),
					StandardCharsets.UTF_8));
			assertEquals("[\"ID\",\"NAME\"]", json.getJSONArray("names").toString());
			assertEquals("[[\"2\",null]]", json.getJSONArray("rows").toString());
			assertEquals(System.identityHashCode(conn), json.getInt("connid"));

			params.remove("sqlquery");
			params.put("operation", "tables");
			json = new JSONObject(new String(new MetadataHandler(driver, null).handle(params).getEntity(),
					StandardCharsets.UTF_8));
			assertEquals("SHOWN", json.getJSONArray("tables").getJSONObject(0).getString("name"));
			// The columns operation takes the table name in node. Entry 1 is the second column,
			// NAME, reported with type VARCHAR2 and size 10.
			params.put("operation", "columns");
			params.put("node", "SHOWN");
			json = new JSONObject(new String(new MetadataHandler(driver, null).handle(params).getEntity(),
					StandardCharsets.UTF_8));
			JSONObject name = json.getJSONArray("columns").getJSONObject(1);
			assertEquals("NAME VARCHAR2 10", name.getString("name") + " " + name.getString("type") + " " + name.getInt("size"));
		}
		finally
		{
			driver.getCachedConnection().closeCachedConnection();
			server.stop();
		}
	}
}
