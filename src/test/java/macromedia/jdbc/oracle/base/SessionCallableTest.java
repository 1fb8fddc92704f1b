/*
 * Runs a procedure call with one IN and one OUT parameter, and a function call whose return value
 * is read back. Both are reached through JDBC call escapes on routines the test creates on the
 * server.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.CallableStatement;
import java.sql.Statement;
import java.sql.Types;
import org.junit.jupiter.api.Test;

import macromedia.stubs.oracle.OracleServerStub;

/** Callable statements with IN and OUT parameters and a function's return value, behind the licence check. */
class SessionCallableTest
{
	@Test
	void procedureAndFunction() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try (BaseConnection c = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL", "scott", "tiger"))
		{
			Statement s = c.createStatement();
			// CREATE ALIAS binds each name to a static Java method: next_id to Math.incrementExact
			// and magnitude to Math.abs.
			s.execute("CREATE ALIAS next_id FOR 'java.lang.Math.incrementExact(int)'");
			s.execute("CREATE ALIAS magnitude FOR 'java.lang.Math.abs(int)'");
			CallableStatement call = c.prepareCall("{call next_id(?, ?)}");
			call.setInt(1, 41);
			call.registerOutParameter(2, Types.INTEGER);
			call.execute();
			// incrementExact(41) gives 42, delivered through OUT parameter 2.
			assertEquals(42, call.getInt(2));

			// In the {? = call} form the return value is parameter 1, so the argument is parameter
			// 2. abs(-7) comes back as 7.
			CallableStatement f = c.prepareCall("{? = call magnitude(?)}");
			f.registerOutParameter(1, Types.INTEGER);
			f.setInt(2, -7);
			f.execute();
			assertEquals(7, f.getInt(1));
		}
		finally
		{
			server.stop();
		}
	}
}
