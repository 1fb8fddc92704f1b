package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.stubs.oracle.OracleServerStub;

/**
 * Bulk load, export and validateTableFromFile on a connection to the server stand-in, started
 * behind the licence check.
 */
class BulkLoadOnLiveConnectionTest
{
	@TempDir
	Path dir;

	@Test
	void aTableIsLoadedFromCsvExportedAndValidatedAgainstAConfig() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try
		{
			BaseConnection conn = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + port
					+ ";ServiceName=ORCL", "scott", "tiger");
			Statement st = conn.createStatement();
			st.executeUpdate("CREATE TABLE loaded (id NUMBER(10) NOT NULL, name VARCHAR2(40))");
			Files.writeString(dir.resolve("in.csv"), "1,one\n2,\"t,wo\"\n3,\n");
			Files.writeString(dir.resolve("in.xml"), "<?xml version=\"1.0\"?>\n<table codepage=\"UTF-8\">"
					+ "<column datatype=\"INTEGER\" nullable=\"false\">ID</column>"
					+ "<column datatype=\"VARCHAR\" length=\"40\">NAME</column></table>");
			DDBulkLoad load = conn.createBulkLoadObject();
			load.setTableName("loaded");
			load.setConfigFile(dir.resolve("in.xml").toString());
			assertEquals(3, load.load(dir.resolve("in.csv").toString()));
			ResultSet rs = st.executeQuery("SELECT name FROM loaded ORDER BY id");
			assertTrue(rs.next());
			assertEquals("one", rs.getString(1));
			assertTrue(rs.next());
			assertEquals("t,wo", rs.getString(1));
			assertTrue(rs.next());
			assertEquals(null, rs.getString(1));
			assertFalse(rs.next());

			DDBulkLoad export = conn.createBulkLoadObject();
			export.setTableName("loaded");
			assertEquals(3, export.export(dir.resolve("out.csv").toString()));
			assertEquals("1,one\n2,\"t,wo\"\n3,\n", Files.readString(dir.resolve("out.csv")));
			assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<table codepage=\"utf-8\">\n"
					+ "  <column datatype=\"DECIMAL\" length=\"10\" precision=\"10\" scale=\"0\" nullable=\"false\">ID</column>\n"
					+ "  <column datatype=\"VARCHAR\" length=\"40\" precision=\"40\" scale=\"0\" nullable=\"true\">NAME</column>\n"
					+ "</table>\n", Files.readString(dir.resolve("out.xml")));

			Files.writeString(dir.resolve("date.xml"), "<?xml version=\"1.0\"?>\n<table codepage=\"UTF-8\">"
					+ "<column datatype=\"INTEGER\" nullable=\"false\">ID</column>"
					+ "<column datatype=\"DATE\">NAME</column></table>");
			export.setConfigFile(dir.resolve("date.xml").toString());
			Properties messages = export.validateTableFromFile();
			assertEquals(1, messages.size());
			assertEquals("Warning: Data type conversion. Assigning to column 2", messages.getProperty("0"));
		}
		finally
		{
			server.stop();
		}
	}
}
