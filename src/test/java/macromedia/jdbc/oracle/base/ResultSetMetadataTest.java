/*
 * Checks the column and parameter metadata the driver builds for a prepared query, and the table
 * name it reports for each result column. Each test starts its own server, creates its tables
 * through a Statement and stops the server in a finally block. That way a failed assertion still
 * frees the port.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import org.junit.jupiter.api.Test;

import macromedia.stubs.oracle.OracleServerStub;

/** A query's ResultSetMetaData and a prepared statement's ParameterMetaData, behind the licence check. */
class ResultSetMetadataTest
{
	@Test
	void queryColumnsAndParameters() throws Exception
	{
		// The server is started before the try, so a connect failure still reaches the finally
		// block that stops it.
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try (BaseConnection c = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL", "scott", "tiger"))
		{
			Statement s = c.createStatement();
			// The NOT NULL id and the plain name give one column of each nullability. NUMBER(8,2)
			// and DATE give precision, scale and type mappings to check.
			s.execute("CREATE TABLE emp (id NUMBER(6) NOT NULL, name VARCHAR2(30), pay NUMBER(8,2), hired DATE)");
			PreparedStatement ps = c.prepareStatement("SELECT id, name, pay, hired FROM emp WHERE id = ? AND name = ?");
			ps.setInt(1, 7);
			ps.setString(2, "KING");
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			assertEquals(4, md.getColumnCount());
			assertEquals("ID", md.getColumnName(1));
			// NUMBER(6) is expected to map to DECIMAL with precision 6 taken from the declaration,
			// and DATE, checked below, to TIMESTAMP.
			assertEquals(Types.DECIMAL, md.getColumnType(1));
			assertEquals(6, md.getPrecision(1));
			assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
			assertEquals(Types.VARCHAR, md.getColumnType(2));
			// The type name is expected in lower case, while column names such as "ID" come back
			// in upper case.
			assertEquals("varchar2", md.getColumnTypeName(2));
			assertEquals(30, md.getPrecision(2));
			assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
			assertEquals(8, md.getPrecision(3));
			assertEquals(2, md.getScale(3));
			assertEquals(Types.TIMESTAMP, md.getColumnType(4));
			ParameterMetaData pmd = ps.getParameterMetaData();
			assertEquals(2, pmd.getParameterCount());
			assertEquals(ParameterMetaData.parameterModeIn, pmd.getParameterMode(1));
			// The first parameter was bound with setInt and compared with NUMBER(6), and the
			// expected type is INTEGER, not DECIMAL.
			assertEquals(Types.INTEGER, pmd.getParameterType(1));
			assertEquals(Types.VARCHAR, pmd.getParameterType(2));
		}
		finally
		{
			server.stop();
		}
	}

	/** The table of each column, found by the lookup, for wildcards and for qualified columns of a join. */
	@Test
	void tableOfEachColumn() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try (BaseConnection c = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL", "scott", "tiger"))
		{
			Statement s = c.createStatement();
			// dept in emp and id in dept give the join below a qualified column from each table.
			s.execute("CREATE TABLE emp (id NUMBER(6), name VARCHAR2(30), dept NUMBER(4))");
			s.execute("CREATE TABLE dept (id NUMBER(4), dname VARCHAR2(20))");
			// The wildcard expands to emp's three columns and e.name adds a fourth, so columns 1
			// through 4 all belong to EMP.
			ResultSetMetaData md = s.executeQuery("SELECT *, e.name FROM emp e").getMetaData();
			for (int i = 1; i <= 4; i++)
				assertEquals("EMP", md.getTableName(i), "column " + i);
			// Without aliases the wildcard lists emp's three columns first, so column 3 is
			// emp.dept and columns 4 and 5 are dept.id and dept.dname.
			md = s.executeQuery("SELECT * FROM emp, dept").getMetaData();
			assertEquals("EMP", md.getTableName(3));
			assertEquals("DEPT", md.getTableName(4));
			assertEquals("DEPT", md.getTableName(5));
			// Here each column is matched to its table through the alias before the dot.
			md = s.executeQuery("SELECT e.name, d.dname FROM emp e JOIN dept d ON e.dept = d.id").getMetaData();
			assertEquals("EMP", md.getTableName(1));
			assertEquals("DEPT", md.getTableName(2));
		}
		finally
		{
			server.stop();
		}
	}
}
