package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import macromedia.jdbc.oracle.OracleEscapeTranslator;
import macromedia.jdbc.oracle.OracleImplConnection;
import org.junit.jupiter.api.Test;

/**
 * What SqlStatement tells of an SQL text: kind, parameter markers, escapes. Pending: needs the
 * SQL parser (SqlTreeParser and its helpers) and the base layer to compile.
 */
class SqlStatementAnalysisTest
{
	private final BaseExceptions exceptions = new BaseExceptions();

	private SqlStatement parse(String sql, PlatformInfo info) throws SQLException
	{
		return new SqlStatement(sql, SqlStatement.OPT_BIT_2, false, info, exceptions);
	}

	@Test
	void kindFollowsTheFirstWord() throws SQLException
	{
		assertEquals(SqlStatement.TYPE_SELECT, parse("  select a from t", null).getType());
		assertEquals(SqlStatement.TYPE_SELECT, parse("(SELECT a FROM t)", null).getType());
		assertEquals(SqlStatement.TYPE_INSERT, parse("insert into t values (1)", null).getType());
		assertEquals(SqlStatement.TYPE_UPDATE, parse("UPDATE t SET a = 1", null).getType());
		assertEquals(SqlStatement.TYPE_DELETE, parse("delete from t", null).getType());
		assertEquals(SqlStatement.TYPE_CREATE, parse("create table t (a int)", null).getType());
		assertEquals(SqlStatement.TYPE_NONE, parse("drop table t", null).getType());
	}

	@Test
	void markersInsideLiteralsAndCommentsAreNoParameters() throws SQLException
	{
		SqlStatement s = parse("select '?' , a from t /* ? */ where b = ? and c = ? -- ?\n", null);
		assertEquals(2, s.getParameterCount());
		assertEquals(0, parse("select 1 from dual", null).getParameterCount());
	}

	@Test
	void insertValuesAndWhereClauseAreFound() throws SQLException
	{
		SqlStatement s = parse("insert into t (a, b) values (5, ?)", null);
		assertEquals("(5,?)", s.getValuesClause());
		assertEquals("b", s.getParameterText(1).trim());
		assertTrue(parse("select a from t where a = 1", null).hasWhereClause());
		assertFalse(parse("select a from t", null).hasWhereClause());
	}

	@Test
	void escapesAreTranslatedForTheServer() throws SQLException
	{
		PlatformInfo oracle = new OracleEscapeTranslator(new OracleImplConnection());
		SqlStatement s = parse("select a from t where d = {d '2020-01-02'}", oracle);
		assertEquals("select a from t where d = to_date('2020-01-02','YYYY-MM-DD')", s.getPrintableSql());
		SqlStatement call = parse("{call p(?, ?)}", oracle);
		assertEquals(SqlStatement.TYPE_CALL, call.getType());
		assertEquals(2, call.getParameterCount());
	}

	@Test
	void functionEscapesAreFoundByTheirJdbcName() throws SQLException
	{
		PlatformInfo oracle = new OracleEscapeTranslator(new OracleImplConnection());
		SqlStatement s = parse("select {fn concat(a, {fn ucase(b)})}, {fn locate('x', c)} from t", oracle);
		assertEquals("select a || upper(b), instr(c,'x',1) from t", s.getPrintableSql());
	}

	@Test
	void outerJoinEscapeMovesItsConditionIntoTheWhereClauseOnOldServers() throws SQLException
	{
		OracleImplConnection server8 = new OracleImplConnection();
		server8.serverVersion2 = 817000000L;
		SqlStatement s = parse("select * from {oj t1 LEFT OUTER JOIN t2 ON t1.a = t2.b} where x = 1 or y = 2",
			new OracleEscapeTranslator(server8));
		assertEquals("select * from t1, t2 where t1.a = t2.b (+) and ( x = 1 or y = 2)", s.getPrintableSql());
	}
}
