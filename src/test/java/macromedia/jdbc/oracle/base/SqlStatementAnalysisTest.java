/*
 * Checks how SqlStatement reads an SQL text and how the Oracle side rewrites JDBC escapes before
 * sending it. Plain parsing goes through the parse helper with one shared BaseExceptions. It
 * passes a null PlatformInfo when the text has no escape and an OracleEscapeTranslator when a
 * rewrite is expected. Tests whose result depends on the server build an unopened OracleStatement
 * with statementOn, where serverVersion2 and timeConversionMode select the rewrite, and read the
 * outgoing text through sent. Warnings raised while rewriting are collected by the ErrorFactory
 * that statementOn wires into the connection.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import macromedia.jdbc.oracle.OracleEscapeTranslator;
import macromedia.jdbc.oracle.OracleImplConnection;
import org.junit.jupiter.api.Test;

/**
 * What SqlStatement tells of an SQL text: kind, parameter markers, escapes.
 */
class SqlStatementAnalysisTest
{
	private final BaseExceptions exceptions = new BaseExceptions();

	private SqlStatement parse(String sql, PlatformInfo info) throws SQLException
	{
		// Every plain parse uses the same option bit and false flag, so test results differ only
		// by the SQL text and the PlatformInfo.
		return new SqlStatement(sql, SqlStatement.OPT_BIT_2, false, info, exceptions);
	}

	@Test
	void kindFollowsTheFirstWord() throws SQLException
	{
		// Leading blanks and an opening parenthesis are skipped before the first word is matched,
		// and case does not matter.
		assertEquals(SqlStatement.TYPE_SELECT, parse("  select a from t", null).getType());
		assertEquals(SqlStatement.TYPE_SELECT, parse("(SELECT a FROM t)", null).getType());
		assertEquals(SqlStatement.TYPE_INSERT, parse("insert into t values (1)", null).getType());
		assertEquals(SqlStatement.TYPE_UPDATE, parse("UPDATE t SET a = 1", null).getType());
		assertEquals(SqlStatement.TYPE_DELETE, parse("delete from t", null).getType());
		assertEquals(SqlStatement.TYPE_CREATE, parse("create table t (a int)", null).getType());
		// A first word with no kind of its own, such as drop, gives TYPE_NONE rather than an
		// error.
		assertEquals(SqlStatement.TYPE_NONE, parse("drop table t", null).getType());
	}

	@Test
	void markersInsideLiteralsAndCommentsAreNoParameters() throws SQLException
	{
		// The marker in the literal, the one in the block comment and the one after the line
		// comment are not counted, so only the two in the WHERE clause remain.
		SqlStatement s = parse("select '?' , a from t /* ? */ where b = ? and c = ? -- ?\n", null);
		assertEquals(2, s.getParameterCount());
		assertEquals(0, parse("select 1 from dual", null).getParameterCount());
	}

	@Test
	void insertValuesAndWhereClauseAreFound() throws SQLException
	{
		SqlStatement s = parse("insert into t (a, b) values (5, ?)", null);
		// The values clause comes back with blanks removed, so "(5, ?)" becomes "(5,?)". The first
		// marker stands in the second position, so it is paired with column b; trim allows for
		// padding around the name.
		assertEquals("(5,?)", s.getValuesClause());
		assertEquals("b", s.getParameterText(1).trim());
		assertTrue(parse("select a from t where a = 1", null).hasWhereClause());
		assertFalse(parse("select a from t", null).hasWhereClause());
	}

	/** An Oracle statement of a connection to a server of the given version (not opened). */
	private OracleStatement statementOn(long serverVersion, String timeConversionMode) throws SQLException
	{
		// The connection graph is wired by hand in both directions, with impl.connection pointing
		// back at conn, and nothing is opened.
		OracleImplConnection impl = new OracleImplConnection();
		// serverVersion2 selects the rewrite rules, for example whether an outer-join escape is
		// passed through or moved into the WHERE clause.
		impl.serverVersion2 = serverVersion;
		BaseConnection conn = new BaseConnection();
		conn.implConnection = impl;
		conn.exceptions = new BaseExceptions("Oracle");
		conn.connectProps = new BaseConnectionProperties();
		conn.connectProps.setProperty("timeConversionMode", timeConversionMode);
		impl.connection = conn;
		// The ErrorFactory uses the same messages as conn.exceptions, and the warning test reads
		// its first warning back through st.connection.implConnection.errorHandler.
		impl.errorHandler = new ErrorFactory(conn.exceptions.getMessages());
		return new OracleStatement(conn, java.sql.ResultSet.TYPE_FORWARD_ONLY,
			java.sql.ResultSet.CONCUR_READ_ONLY, java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	/** The text the statement sends for the SQL (as OracleImplStatement writes it). */
	private static String sent(OracleStatement statement, String sql) throws SQLException
	{
		StringBuilder sb = new StringBuilder();
		// The callback appends each text it receives and ignores the converters, and null is
		// passed as the last argument, so the result is only the SQL as sent.
		statement.parse(sql).writeTo((s, converters) -> sb.append(s), null);
		return sb.toString();
	}

	@Test
	void everyEscapeKindIsTranslatedForTheServer() throws SQLException
	{
		// With the higher version and mode "1", {ts} keeps its fraction through to_timestamp. {t}
		// becomes a to_date of a fixed 1970-01-01 date joined to the time with ||.
		OracleStatement st = statementOn(1900000000L, "1");
		assertEquals("select upper(a), to_date('2020-01-02','YYYY-MM-DD'), "
			+ "to_date('1970-01-01 ' || '10:11:12','YYYY-MM-DD HH24:MI:SS'), "
			+ "to_timestamp('2020-01-02 10:11:12.5','YYYY-MM-DD HH24:MI:SS.FF') from dual",
			sent(st, "select {fn ucase(a)}, {d '2020-01-02'}, {t '10:11:12'}, {ts '2020-01-02 10:11:12.5'} from dual"));
		// A call escape is sent as an anonymous BEGIN ... END; block, and escapes inside its
		// arguments are translated as well.
		assertEquals("BEGIN p (to_date('2020-01-02','YYYY-MM-DD'), ?) ; END;", sent(st, "{call p({d '2020-01-02'}, ?)}"));
		// A leading "?=" becomes an assignment of the function result to a marker inside the
		// block.
		assertEquals("BEGIN  ? := f (?) ; END;", sent(st, "{?= call f(?)}"));
		// Servers from version 9 take the join as written
		assertEquals("select * from t1 LEFT OUTER JOIN t2 ON t1.a = t2.b",
			sent(st, "select * from {oj t1 LEFT OUTER JOIN t2 ON t1.a = t2.b}"));
		SqlStatement call = st.parse("{?= call f(?)}");
		assertEquals(SqlStatement.TYPE_CALL, call.getType());
		// The return marker counts as a parameter, so "{?= call f(?)}" has two.
		assertEquals(2, call.getParameterCount());
	}

	@Test
	void timestampFractionIsDroppedWithAWarningOnOldServers() throws SQLException
	{
		// With the lower version and mode "0", the .5 fraction is cut, to_date is used instead of
		// to_timestamp, and a warning is recorded.
		OracleStatement st = statementOn(817000000L, "0");
		assertEquals("select to_date('2020-01-02 10:11:12','YYYY-MM-DD HH24:MI:SS') from dual",
			sent(st, "select {ts '2020-01-02 10:11:12.5'} from dual"));
		assertTrue(st.connection.implConnection.errorHandler.getFirstWarning().getMessage()
			.endsWith("The fractional seconds of the timestamp were dropped."));
	}

	@Test
	void functionEscapesAreFoundByTheirJdbcName() throws SQLException
	{
		PlatformInfo oracle = new OracleEscapeTranslator(new OracleImplConnection());
		SqlStatement s = parse("select {fn concat(a, {fn ucase(b)})}, {fn locate('x', c)} from t", oracle);
		// Nested escapes are both translated, giving a || upper(b). locate swaps its arguments and
		// gains a start position of 1, so locate('x', c) becomes instr(c,'x',1).
		assertEquals("select a || upper(b), instr(c,'x',1) from t", s.getPrintableSql());
	}

	@Test
	void outerJoinEscapeMovesItsConditionIntoTheWhereClauseOnOldServers() throws SQLException
	{
		OracleImplConnection server8 = new OracleImplConnection();
		server8.serverVersion2 = 817000000L;
		SqlStatement s = parse("select * from {oj t1 LEFT OUTER JOIN t2 ON t1.a = t2.b} where x = 1 or y = 2",
			new OracleEscapeTranslator(server8));
		// On the lower version the join becomes a comma list with (+) on the right side. The old
		// WHERE condition is wrapped in parentheses before "and" is joined, so "x = 1 or y = 2"
		// stays one term and does not bind across the join condition.
		assertEquals("select * from t1, t2 where t1.a = t2.b (+) and ( x = 1 or y = 2)", s.getPrintableSql());
	}

	@Test
	void markersOfAnOuterJoinConditionMovedIntoTheWhereClauseStayParameters() throws SQLException
	{
		OracleImplConnection server8 = new OracleImplConnection();
		server8.serverVersion2 = 817000000L;
		// Counting ignores where a marker ends up: one moved from the ON condition plus one in the
		// WHERE clause gives two.
		assertEquals(2, parse("select * from {oj t1 LEFT OUTER JOIN t2 ON t1.a = ?} where x = ?",
			new OracleEscapeTranslator(server8)).getParameterCount());
	}
}
