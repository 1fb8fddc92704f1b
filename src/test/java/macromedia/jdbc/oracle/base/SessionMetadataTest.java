/*
 * Checks DatabaseMetaData on one session: product and driver versions, and the catalog rows for a
 * table, its index and a function the test creates. Further tests check that each user's tables
 * sit in a schema of that user's name, and that a struct type with an unsupported attribute type
 * is refused on every try. The last test checks that a statement with a query timeout of thirty
 * days still returns. Every test starts its own server and stops it in a finally block.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Duration;
import org.junit.jupiter.api.Test;

import macromedia.stubs.oracle.OracleServerStub;

/** DatabaseMetaData behind the licence check: names, versions and the catalog calls for what the test creates; a type description refused; a query with a long timeout. */
class SessionMetadataTest
{
	@Test
	void catalogOfCreatedTableAndProcedure() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try (BaseConnection c = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL", "scott", "tiger"))
		{
			Statement s = c.createStatement();
			// deptno is the primary key, dname is NOT NULL and carries a second index, and made is
			// a DATE. Together they give the column, key and index results known values.
			s.execute("CREATE TABLE dept (deptno NUMBER(4) PRIMARY KEY, dname VARCHAR2(20) NOT NULL, made DATE)");
			s.execute("CREATE INDEX dept_dname ON dept (dname)");
			s.execute("CREATE ALIAS bigger FOR 'java.lang.Math.max(int,int)'");
			DatabaseMetaData md = c.getMetaData();
			assertEquals("Oracle", md.getDatabaseProductName());
			assertEquals("11.2.0.4.0", md.getDatabaseProductVersion());
			assertEquals(11, md.getDatabaseMajorVersion());
			assertTrue(md.getDriverName().contains("Oracle"));
			// The driver version has to begin with its major and minor numbers followed by a dot,
			// so the three calls must agree.
			assertTrue(md.getDriverVersion().startsWith(md.getDriverMajorVersion() + "." + md.getDriverMinorVersion() + "."));

			ResultSet rs = md.getTables(null, null, "DEPT", null);
			assertTrue(rs.next());
			assertEquals("", rs.getString("TABLE_CAT"));
			assertEquals("DEPT", rs.getString("TABLE_NAME"));
			assertEquals("TABLE", rs.getString("TABLE_TYPE"));
			assertFalse(rs.next());

			// Columns come back in declaration order: DEPTNO, DNAME, then MADE with ordinal
			// position 3.
			rs = md.getColumns(null, null, "DEPT", "%");
			assertTrue(rs.next());
			assertEquals("DEPTNO", rs.getString("COLUMN_NAME"));
			assertEquals(Types.DECIMAL, rs.getInt("DATA_TYPE"));
			assertEquals(4, rs.getInt("COLUMN_SIZE"));
			assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
			assertTrue(rs.next());
			assertEquals("DNAME", rs.getString("COLUMN_NAME"));
			assertEquals("VARCHAR2", rs.getString("TYPE_NAME"));
			assertEquals(20, rs.getInt("COLUMN_SIZE"));
			assertTrue(rs.next());
			assertEquals("MADE", rs.getString("COLUMN_NAME"));
			assertEquals(Types.TIMESTAMP, rs.getInt("DATA_TYPE"));
			assertEquals(3, rs.getInt("ORDINAL_POSITION"));
			assertFalse(rs.next());

			rs = md.getPrimaryKeys(null, null, "DEPT");
			assertTrue(rs.next());
			assertEquals("DEPTNO", rs.getString("COLUMN_NAME"));
			assertEquals(1, rs.getInt("KEY_SEQ"));
			assertFalse(rs.next());

			// The index on the primary key is expected first as a unique index on DEPTNO, followed
			// by the non-unique ascending index DEPT_DNAME.
			rs = md.getIndexInfo(null, null, "DEPT", false, false);
			assertTrue(rs.next());
			assertFalse(rs.getBoolean("NON_UNIQUE"));
			assertEquals("DEPTNO", rs.getString("COLUMN_NAME"));
			assertTrue(rs.next());
			assertEquals("DEPT_DNAME", rs.getString("INDEX_NAME"));
			assertTrue(rs.getBoolean("NON_UNIQUE"));
			assertEquals("A", rs.getString("ASC_OR_DESC"));
			assertFalse(rs.next());

			// bigger wraps Math.max(int,int), which returns a value, so it is expected as a
			// procedure that returns a result.
			rs = md.getProcedures(null, null, "BIGGER");
			assertTrue(rs.next());
			assertEquals("BIGGER", rs.getString("PROCEDURE_NAME"));
			assertEquals(DatabaseMetaData.procedureReturnsResult, rs.getInt("PROCEDURE_TYPE"));
			assertFalse(rs.next());

			// JDBC orders getTypeInfo rows by DATA_TYPE, and LONG RAW mapped to LONGVARBINARY is
			// expected to come first.
			rs = md.getTypeInfo();
			assertTrue(rs.next());
			assertEquals("LONG RAW", rs.getString("TYPE_NAME"));
			assertEquals(Types.LONGVARBINARY, rs.getInt("DATA_TYPE"));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	void eachUsersTablesAreInTheSchemaOfItsName() throws Exception
	{
		// addUser returns the server, so the two calls chain and both users can log on to the same
		// instance.
		OracleServerStub server = new OracleServerStub().addUser("scott", "tiger").addUser("maria", "m4ria");
		String url = "jdbc:macromedia:oracle://127.0.0.1:" + server.start(0) + ";ServiceName=ORCL";
		try (BaseConnection scott = BehindLicenceCheck.connect(url, "scott", "tiger");
				BaseConnection maria = BehindLicenceCheck.connect(url, "maria", "m4ria"))
		{
			scott.createStatement().execute("CREATE TABLE notes (id NUMBER(4))");
			// Both users create a table named notes, with different columns, so each lookup below
			// shows which schema it reached.
			maria.createStatement().execute("CREATE TABLE notes (id NUMBER(4), body VARCHAR2(20))");
			ResultSet rs = maria.getMetaData().getTables(null, "MARIA", "%", null);
			assertTrue(rs.next());
			assertEquals("MARIA NOTES", rs.getString("TABLE_SCHEM") + " " + rs.getString("TABLE_NAME"));
			assertFalse(rs.next());
			// maria asks for SCOTT's notes and gets the single ID column of scott's table, not her
			// own ID and BODY.
			rs = maria.getMetaData().getColumns(null, "SCOTT", "NOTES", "%");
			assertTrue(rs.next());
			assertEquals("SCOTT ID", rs.getString("TABLE_SCHEM") + " " + rs.getString("COLUMN_NAME"));
			assertFalse(rs.next());
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	void aTypeWithAnUnsupportedAttributeIsRefusedEachTime() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		String url = "jdbc:macromedia:oracle://127.0.0.1:" + server.start(0) + ";ServiceName=ORCL";
		try (BaseConnection c = BehindLicenceCheck.connect(url, "scott", "tiger"))
		{
			Statement s = c.createStatement();
			// The test itself creates the catalog tables that a type lookup reads. The type SPOT
			// then has one attribute, WHERE, of type SDO_POINT.
			s.execute("CREATE TABLE SYS.ALL_TYPES (OWNER VARCHAR2(30), TYPE_NAME VARCHAR2(30), TYPECODE VARCHAR2(30), TYPE_OID RAW(16))");
			s.execute("INSERT INTO SYS.ALL_TYPES VALUES ('SCOTT', 'SPOT', 'OBJECT', NULL)");
			s.execute("CREATE TABLE SYS.ALL_TYPE_ATTRS (OWNER VARCHAR2(30), TYPE_NAME VARCHAR2(30), ATTR_NAME VARCHAR2(30), "
					+ "ATTR_TYPE_OWNER VARCHAR2(30), ATTR_TYPE_NAME VARCHAR2(30), LENGTH NUMBER, PRECISION NUMBER, SCALE NUMBER, "
					+ "CHARACTER_SET_NAME VARCHAR2(30), ATTR_NO NUMBER)");
			s.execute("INSERT INTO SYS.ALL_TYPE_ATTRS VALUES ('SCOTT', 'SPOT', 'WHERE', NULL, 'SDO_POINT', 0, 0, 0, NULL, 1)");
			// Two passes check that a second createStruct is refused the same way, instead of
			// getting past the unsupported attribute.
			for (int i = 0; i < 2; i++)
			{
				SQLException e = assertThrows(SQLException.class, () -> c.createStruct("SCOTT.SPOT", new Object[] {"x"}));
				assertTrue(e.getMessage().endsWith("Unsupported type: SDO_POINT"), e.getMessage());
			}
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	void aQueryWithATimeoutOfAMonthReturns() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		String url = "jdbc:macromedia:oracle://127.0.0.1:" + server.start(0) + ";ServiceName=ORCL";
		try (BaseConnection c = BehindLicenceCheck.connect(url, "scott", "tiger"))
		{
			Statement s = c.createStatement();
			// Thirty days is 2,592,000 seconds. In milliseconds that is 2,592,000,000, more than
			// Integer.MAX_VALUE.
			s.setQueryTimeout(30 * 24 * 3600);
			// The preemptive ten-second limit makes the test fail instead of hang if the timeout
			// keeps the query from returning.
			assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> s.executeQuery("SELECT 1 FROM DUAL").next()));
		}
		finally
		{
			server.stop();
		}
	}
}
