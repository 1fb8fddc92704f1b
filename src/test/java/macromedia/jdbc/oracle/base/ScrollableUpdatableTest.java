/*
 * Exercises a scroll-insensitive, updatable result set: cursor moves, and row update, delete and
 * insert. Each change is then checked by re-reading the table with an ordinary forward query. The
 * second test shows that a failed updateRow leaves the row open to a retry, and that an update
 * still pending on a row does not stop deleteRow.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

import macromedia.stubs.oracle.OracleServerStub;

/** Scrollable and updatable result sets behind the licence check; the table holds the changes. */
class ScrollableUpdatableTest
{
	@Test
	void scrollAndChangeRows() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try (BaseConnection c = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL", "scott", "tiger"))
		{
			Statement s = c.createStatement();
			// The primary key on id is what makes the duplicate key in the second test fail.
			s.execute("CREATE TABLE items (id NUMBER(4) PRIMARY KEY, name VARCHAR2(20))");
			for (int i = 1; i <= 4; i++)
			{
				s.executeUpdate("INSERT INTO items VALUES (" + i + ", 'item" + i + "')");
			}
			Statement scroll = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			ResultSet rs = scroll.executeQuery("SELECT id, name FROM items ORDER BY id");
			// Walks the cursor last (id 4), absolute(2) (id 2), relative(1) (id 3) and previous
			// (id 2), so each kind of move is checked against a known row.
			assertTrue(rs.last());
			assertEquals(4, rs.getInt(1));
			assertTrue(rs.absolute(2));
			assertEquals("item2", rs.getString(2));
			assertTrue(rs.relative(1));
			assertEquals(3, rs.getInt(1));
			assertTrue(rs.previous());
			assertEquals(2, rs.getInt(1));
			// The name change goes to row id 2, then first() moves to id 1, which is deleted. The
			// insert row adds id 5.
			rs.updateString(2, "second");
			rs.updateRow();
			assertTrue(rs.first());
			rs.deleteRow();
			rs.moveToInsertRow();
			rs.updateInt(1, 5);
			rs.updateString(2, "item5");
			rs.insertRow();
			rs.close();

			// Expected table: id 1 gone, id 2 renamed to "second", ids 3 and 4 unchanged, id 5
			// inserted. That gives four rows with 2 first and 5 last.
			rs = s.executeQuery("SELECT id, name FROM items ORDER BY id");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertEquals("second", rs.getString(2));
			assertTrue(rs.next());
			assertTrue(rs.next());
			assertTrue(rs.next());
			assertEquals(5, rs.getInt(1));
			assertEquals("item5", rs.getString(2));
			assertFalse(rs.next());
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	void anUpdateThatFailedCanBeRetriedAndAPendingChangeDoesNotStopADelete() throws Exception
	{
		OracleServerStub server = new OracleServerStub();
		int port = server.start(0);
		try (BaseConnection c = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + port + ";ServiceName=ORCL", "scott", "tiger"))
		{
			Statement s = c.createStatement();
			s.execute("CREATE TABLE items (id NUMBER(4) PRIMARY KEY, name VARCHAR2(20))");
			for (int i = 1; i <= 3; i++)
			{
				s.executeUpdate("INSERT INTO items VALUES (" + i + ", 'item" + i + "')");
			}
			ResultSet rs = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)
				.executeQuery("SELECT id, name FROM items ORDER BY id");
			rs.next();
			rs.updateString(2, "one");
			rs.updateRow();
			rs.next();
			// Setting row 2's key to 1 clashes with row 1's primary key, so updateRow throws. The
			// retry with id 4 must then succeed on the same row.
			rs.updateInt(1, 1);
			assertThrows(SQLException.class, rs::updateRow);
			rs.updateInt(1, 4);
			rs.updateRow();
			rs.next();
			// The pending name "x" on row 3 is left unsaved, and deleteRow must still remove the
			// row.
			rs.updateString(2, "x");
			rs.deleteRow();

			// Expected: row 1 named "one", the old row 2 now id 4, row 3 deleted, so two rows.
			rs = s.executeQuery("SELECT id, name FROM items ORDER BY id");
			assertTrue(rs.next());
			assertEquals("one", rs.getString(2));
			assertTrue(rs.next());
			assertEquals(4, rs.getInt(1));
			assertFalse(rs.next());
		}
		finally
		{
			server.stop();
		}
	}
}
