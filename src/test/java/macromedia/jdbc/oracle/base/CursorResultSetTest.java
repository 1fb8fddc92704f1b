package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The JDBC result set (BaseResultSet2) over an in-memory cursor (ArrayRowResultSet): moves,
 * getters by index and label, wasNull. Pending: needs the base layer to compile.
 */
class CursorResultSetTest
{
	private OracleConnectionBase impl;
	private BaseConnection connection;

	@BeforeEach
	void setUp() throws SQLException
	{
		impl = new macromedia.jdbc.oracle.OracleImplConnection();
		connection = new BaseConnection();
		connection.implConnection = impl;
		impl.connection = connection;
		connection.exceptions = new BaseExceptions("Oracle");
	}

	private BaseResultSet2 resultSet(Object... values) throws SQLException
	{
		Object[] rows = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			rows[i] = impl.createHandlerFor(values[i], TypeConstants.INSTANCE);
		}
		ColumnMap columns = new ColumnMap();
		ColumnDescriptor c = new ColumnDescriptor(Types.VARCHAR);
		c.name = "NAME";
		c.label = "NAME";
		columns.add(c);
		return new BaseResultSet2(connection, columns, new ArrayRowResultSet(rows, 1, impl));
	}

	@Test
	void nextAndGettersReadEveryRow() throws SQLException
	{
		BaseResultSet2 rs = resultSet("a", "b");
		assertTrue(rs.next());
		assertEquals("a", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("b", rs.getString("name"));
		assertFalse(rs.next());
		assertTrue(rs.isAfterLast());
	}

	@Test
	void nullValueSetsWasNull() throws SQLException
	{
		BaseResultSet2 rs = resultSet("x", null);
		rs.next();
		rs.getString(1);
		assertFalse(rs.wasNull());
		rs.next();
		assertNull(rs.getString(1));
		assertTrue(rs.wasNull());
	}

	@Test
	void scrollingMovesAbsoluteRelativeAndBack() throws SQLException
	{
		BaseResultSet2 rs = resultSet("a", "b", "c");
		assertTrue(rs.last());
		assertEquals(3, rs.getRow());
		assertTrue(rs.absolute(-3));
		assertEquals("a", rs.getString(1));
		assertTrue(rs.relative(1));
		assertEquals("b", rs.getString(1));
		assertFalse(rs.absolute(4));
		assertTrue(rs.previous());
		assertEquals("c", rs.getString(1));
		rs.beforeFirst();
		assertTrue(rs.isBeforeFirst());
	}

	@Test
	void unknownLabelAndReadOffRowAreRefused() throws SQLException
	{
		BaseResultSet2 rs = resultSet("a");
		assertThrows(SQLException.class, () -> rs.getString(1));
		rs.next();
		assertThrows(SQLException.class, () -> rs.getString("nope"));
		assertThrows(SQLException.class, () -> rs.getString(2));
	}

	@Test
	void rowLimitStopsTheCursor() throws SQLException
	{
		ArrayRowResultSet cursor = new ArrayRowResultSet(new Object[] {
				impl.createHandlerFor("a", TypeConstants.INSTANCE),
				impl.createHandlerFor("b", TypeConstants.INSTANCE) }, 1, impl);
		cursor.setRowLimit(1);
		assertTrue(cursor.next());
		assertFalse(cursor.next());
		assertTrue(cursor.isAfterLast());
	}
}
