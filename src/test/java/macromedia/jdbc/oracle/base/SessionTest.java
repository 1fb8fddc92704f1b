/*
 * Covers an ordinary session from connect to close: connecting by service name, SID and a tnsnames
 * file, refused logons and their SQL states, password change at logon, TLS, and character sets. It
 * also covers statements, binds and batches, transactions, escapes and closing. Each test gets a
 * new server from the @BeforeEach method. Tests that call open leave their connection in the
 * connection field, and the @AfterEach method closes that connection before stopping the server.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.stubs.oracle.OracleServerStub;

/**
 * A session against the server stand-in, from behind the licence check: connect, statements,
 * binds, transactions, escapes and close.
 */
class SessionTest
{
	/**
	 * Set before each test and stopped after it.
	 */
	private OracleServerStub server;
	/**
	 * Holds only host and port. Each test appends the connect properties it needs, such as
	 * ServiceName or SID.
	 */
	private String url;
	/**
	 * Stays null unless open was called, so stop closes only a connection that open made.
	 */
	private Connection connection;

	@BeforeEach
	void start() throws Exception
	{
		server = new OracleServerStub();
		url = "jdbc:macromedia:oracle://127.0.0.1:" + server.start(0);
	}

	@AfterEach
	void stop() throws SQLException
	{
		if (connection != null)
		{
			connection.close();
		}
		server.stop();
	}

	/**
	 * Stores the connection so stop closes it even when an assertion fails partway through the
	 * test.
	 */
	private Connection open() throws SQLException
	{
		connection = BehindLicenceCheck.connect(url + ";ServiceName=ORCL", "scott", "tiger");
		return connection;
	}

	@Test
	void connectsByServiceNameSidAndTnsNamesAndReportsRefusals(@TempDir Path dir) throws Exception
	{
		assertEquals("11.2.0.4.0", open().getMetaData().getDatabaseProductVersion());
		BehindLicenceCheck.connect(url + ";SID=ORCL", "scott", "tiger").close();
		Path tnsnames = dir.resolve("tnsnames.ora");
		// Everything after the URL's last ':' is the server's port. The entry STUB sends the
		// driver to that port with service ORCL.
		Files.writeString(tnsnames, "STUB = (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = 127.0.0.1)(PORT = "
				+ url.substring(url.lastIndexOf(':') + 1) + "))(CONNECT_DATA = (SERVICE_NAME = ORCL)))\n");
		// The URL names no host or port, so the address has to come from the STUB entry in the
		// file.
		BehindLicenceCheck.connect("jdbc:macromedia:oracle://;TNSNamesFile=" + tnsnames + ";TNSServerName=STUB",
				"scott", "tiger").close();

		SQLException password = assertThrows(SQLException.class,
				() -> BehindLicenceCheck.connect(url + ";ServiceName=ORCL", "scott", "wrong"));
		assertTrue(password.getMessage().endsWith("ORA-01017: invalid username/password; logon denied"),
				password.getMessage());
		// A wrong password is expected with SQL state 28000 and an unknown service with 08001, so
		// the two failures can be told apart.
		assertEquals("28000", password.getSQLState());
		SQLException service = assertThrows(SQLException.class,
				() -> BehindLicenceCheck.connect(url + ";ServiceName=NOPE", "scott", "tiger"));
		assertTrue(service.getMessage().endsWith("The service name NOPE is not known to the listener."),
				service.getMessage());
		assertEquals("08001", service.getSQLState());
	}

	@Test
	void aNewPasswordGivenAtLogonReplacesTheOldOne() throws Exception
	{
		// Logs on with the old password and sets n3w in the same logon. The server keeps the
		// change, so the next two connects see it.
		BehindLicenceCheck.connect(url + ";ServiceName=ORCL;newPassword=n3w", "scott", "tiger").close();
		BehindLicenceCheck.connect(url + ";ServiceName=ORCL", "scott", "n3w").close();
		SQLException old = assertThrows(SQLException.class,
				() -> BehindLicenceCheck.connect(url + ";ServiceName=ORCL", "scott", "tiger"));
		assertTrue(old.getMessage().endsWith("ORA-01017: invalid username/password; logon denied"), old.getMessage());
	}

	@Test
	void connectsOverTlsWithATrustStoreAndRefusesACertificateForAnotherHost(@TempDir Path dir) throws Exception
	{
		// the server's key and certificate for 127.0.0.1, whose certificate the driver also trusts from it
		String store = dir.resolve("server.p12").toString();
		// keytool makes a PKCS12 store with an EC key whose certificate has the subject
		// alternative name IP 127.0.0.1. The same store then serves as the server's key store and
		// the driver's trust store.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", store, "-storepass", "s3cret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		OracleServerStub tls = new OracleServerStub().setTls(store, "s3cret");
		String tlsUrl = "jdbc:macromedia:oracle://127.0.0.1:" + tls.start(0)
				+ ";ServiceName=ORCL;loginTimeout=20;encryptionMethod=SSL;trustStore=" + store + ";trustStorePassword=s3cret";
		try (Connection c = BehindLicenceCheck.connect(tlsUrl, "scott", "tiger"))
		{
			ResultSet rs = c.createStatement().executeQuery("SELECT 1 + 1 FROM DUAL");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			SQLException other = assertThrows(SQLException.class,
					() -> BehindLicenceCheck.connect(tlsUrl + ";hostNameInCertificate=other.host", "scott", "tiger"));
			assertTrue(other.getMessage().endsWith("The server certificate does not match the host name other.host."),
					other.getMessage());
		}
		finally
		{
			tls.stop();
		}
	}

	@Test
	void textRoundTripsInAUtf8AndACodePageCharacterSet() throws Exception
	{
		// AL32UTF8 takes the driver's UTF-8 converter, WE8MSWIN1252 the code page's
		for (int charsetId : new int[] {873, 178})
		{
			OracleServerStub other = new OracleServerStub().setCharsetId(charsetId);
			try (Connection c = BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + other.start(0)
					+ ";ServiceName=ORCL", "scott", "tiger"))
			{
				// No warning is expected from the logon in either character set.
				assertNull(c.getWarnings());
				c.createStatement().execute("CREATE TABLE C (NAME VARCHAR2(20))");
				PreparedStatement insert = c.prepareStatement("INSERT INTO C VALUES (?)");
				// "été €" contains é and the euro sign, and both exist in windows-1252 and in
				// UTF-8, so the string must round-trip unchanged in each set.
				insert.setString(1, "\u00e9t\u00e9 \u20ac");
				insert.executeUpdate();
				ResultSet rs = c.createStatement().executeQuery("SELECT NAME FROM C");
				assertTrue(rs.next());
				assertEquals("\u00e9t\u00e9 \u20ac", rs.getString(1));
			}
			finally
			{
				other.stop();
			}
		}
	}

	@Test
	void statementRunsDdlAndDmlAndReadsRowsBack() throws SQLException
	{
		Statement st = open().createStatement();
		st.execute("CREATE TABLE T (ID NUMBER(5), NAME VARCHAR2(20), D DATE, TS TIMESTAMP, AMT NUMBER(10,2))");
		assertEquals(1, st.executeUpdate("INSERT INTO T VALUES (1, 'abc', DATE '2020-01-02', "
				+ "TIMESTAMP '2020-01-02 03:04:05.123', 12.5)"));
		assertEquals(1, st.executeUpdate("INSERT INTO T VALUES (2, NULL, NULL, NULL, NULL)"));
		ResultSet rs = st.executeQuery("SELECT ID, NAME, D, TS, AMT FROM T ORDER BY ID");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertEquals("abc", rs.getString("NAME"));
		assertEquals(Date.valueOf("2020-01-02"), rs.getDate(3));
		assertEquals(Timestamp.valueOf("2020-01-02 03:04:05.123"), rs.getTimestamp(4));
		// BigDecimal.equals compares scale. NUMBER(10,2) must come back as 12.50 with scale 2, and
		// 12.5 would not match.
		assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(5));
		assertTrue(rs.next());
		assertNull(rs.getString(2));
		// getString returns null for a SQL NULL, and wasNull tells that apart from a real value.
		assertTrue(rs.wasNull());
		assertNull(rs.getTimestamp(4));
		assertFalse(rs.next());
		// Both rows match the UPDATE, and only id 2 matches the DELETE.
		assertEquals(2, st.executeUpdate("UPDATE T SET NAME = 'x'"));
		assertEquals(1, st.executeUpdate("DELETE FROM T WHERE ID = 2"));
	}

	@Test
	void aFailingStatementIsReportedWithTheServersErrorAndTheSessionGoesOn() throws SQLException
	{
		Statement st = open().createStatement();
		SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM NOSUCH"));
		assertTrue(e.getMessage().contains("ORA-00942: table or view does not exist"), e.getMessage());
		// ORA-00942 is expected to map to SQL state 42S02 with the Oracle number 942 as the error
		// code.
		assertEquals("42S02", e.getSQLState());
		assertEquals(942, e.getErrorCode());
		// The same Statement must still work after the error, which shows the session stayed in
		// step with the server.
		ResultSet rs = st.executeQuery("SELECT 1 FROM DUAL");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
	}

	@Test
	void preparedStatementBindsValuesAndRunsABatch() throws SQLException
	{
		open().createStatement().execute("CREATE TABLE P (ID NUMBER(5), NAME VARCHAR2(20), D DATE, TS TIMESTAMP)");
		PreparedStatement insert = connection.prepareStatement("INSERT INTO P VALUES (?, ?, ?, ?)");
		insert.setInt(1, 1);
		insert.setString(2, "a");
		insert.setDate(3, Date.valueOf("2021-03-04"));
		insert.setTimestamp(4, Timestamp.valueOf("2021-03-04 05:06:07.5"));
		assertEquals(1, insert.executeUpdate());
		insert.setInt(1, 2);
		// Row 2 sets all three nulls, and the rows after it set only id and name. Bound values
		// carry over, so rows 3 to 80 keep null date and timestamp.
		insert.setNull(2, Types.VARCHAR);
		insert.setNull(3, Types.DATE);
		insert.setNull(4, Types.TIMESTAMP);
		insert.addBatch();
		// more rows than the first fetch brings
		for (int id = 3; id <= 80; id++)
		{
			insert.setInt(1, id);
			insert.setString(2, "n" + id);
			insert.addBatch();
		}
		int[] counts = insert.executeBatch();
		// One row with nulls plus ids 3 to 80 (78 rows) make 79 batch entries. Index 78 is the
		// last one, id 80.
		assertEquals(79, counts.length);
		assertEquals(1, counts[78]);

		PreparedStatement query = connection.prepareStatement("SELECT NAME, D, TS FROM P WHERE ID >= ? ORDER BY ID");
		query.setInt(1, 1);
		ResultSet rs = query.executeQuery();
		assertTrue(rs.next());
		assertEquals("a", rs.getString(1));
		assertEquals(Date.valueOf("2021-03-04"), rs.getDate(2));
		assertEquals(Timestamp.valueOf("2021-03-04 05:06:07.5"), rs.getTimestamp(3));
		assertTrue(rs.next());
		assertNull(rs.getString(1));
		// Two rows have been read, so rows starts at 2, and the pre-increment expects "n3" up to
		// "n80", ending with 80 rows.
		int rows = 2;
		while (rs.next())
		{
			assertEquals("n" + ++rows, rs.getString(1));
		}
		assertEquals(80, rows);
	}

	@Test
	void aValueOverTheSizeLimitLandsInItsOwnColumn() throws SQLException
	{
		open().createStatement().execute("CREATE TABLE L (BODY CLOB, NAME VARCHAR2(20))");
		PreparedStatement insert = connection.prepareStatement("INSERT INTO L VALUES (?, ?)");
		// BindingRequest sends it after the values within the limit
		insert.setString(1, "x".repeat(5000));
		insert.setString(2, "after");
		assertEquals(1, insert.executeUpdate());
		ResultSet rs = connection.createStatement().executeQuery("SELECT LENGTH(BODY), NAME FROM L");
		assertTrue(rs.next());
		assertEquals(5000, rs.getInt(1));
		assertEquals("after", rs.getString(2));
	}

	@Test
	void transactionsCommitRollBackAndKeepASavepoint() throws SQLException
	{
		Statement st = open().createStatement();
		st.execute("CREATE TABLE X (ID NUMBER(5))");
		// Inserts 1 and rolls it back, commits 2, then puts the savepoint after that commit.
		// Rolling back to it removes 3, and 4 is committed, so 2 and 4 remain.
		connection.setAutoCommit(false);
		st.executeUpdate("INSERT INTO X VALUES (1)");
		connection.rollback();
		st.executeUpdate("INSERT INTO X VALUES (2)");
		connection.commit();
		Savepoint savepoint = connection.setSavepoint("S1");
		st.executeUpdate("INSERT INTO X VALUES (3)");
		connection.rollback(savepoint);
		st.executeUpdate("INSERT INTO X VALUES (4)");
		connection.commit();
		ResultSet rs = st.executeQuery("SELECT ID FROM X ORDER BY ID");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		assertTrue(rs.next());
		assertEquals(4, rs.getInt(1));
		assertFalse(rs.next());
	}

	@Test
	void escapesAreTranslatedAndRun() throws SQLException
	{
		Statement st = open().createStatement();
		st.execute("CREATE TABLE E (ID NUMBER(5), NAME VARCHAR2(20), D DATE, TS TIMESTAMP)");
		st.executeUpdate("INSERT INTO E VALUES (1, 'ab', {d '2021-03-04'}, {ts '2021-03-04 05:06:07'})");
		st.executeUpdate("INSERT INTO E VALUES (2, 'cd', NULL, NULL)");
		// The outer join pairs E row 1 with itself, since its D is 2021-03-04. Row 2 has no match,
		// so B.ID is null. Both rows pass the WHERE, row 1 because its timestamp is before 2022
		// and row 2 because it is null.
		ResultSet rs = st.executeQuery("SELECT {fn UCASE(A.NAME)}, {fn CONCAT(A.NAME, 'x')}, B.ID FROM "
				+ "{oj E A LEFT OUTER JOIN E B ON B.D = {d '2021-03-04'} AND A.ID = B.ID} "
				+ "WHERE A.TS IS NULL OR A.TS < {ts '2022-01-01 00:00:00'} ORDER BY A.ID");
		assertTrue(rs.next());
		assertEquals("AB", rs.getString(1));
		assertEquals("abx", rs.getString(2));
		assertEquals(1, rs.getInt(3));
		assertTrue(rs.next());
		assertEquals("CD", rs.getString(1));
		assertNull(rs.getObject(3));
		assertFalse(rs.next());
	}

	@Test
	void closeEndsTheConnectionItsStatementsAndResults() throws SQLException
	{
		Connection c = open();
		assertTrue(c.isValid(5));
		assertNull(c.getWarnings());
		Statement st = c.createStatement();
		ResultSet rs = st.executeQuery("SELECT 1 FROM DUAL");
		// Closing the statement must also close its open result set, so next fails. A closed
		// statement refuses a new query.
		st.close();
		assertThrows(SQLException.class, rs::next);
		assertThrows(SQLException.class, () -> st.executeQuery("SELECT 1 FROM DUAL"));
		c.close();
		assertFalse(c.isValid(5));
		assertTrue(c.isClosed());
		assertThrows(SQLException.class, c::createStatement);
	}

	@Test
	void closeOverALinkThatDroppedStillClosesTheSocket() throws SQLException
	{
		BaseConnection c = (BaseConnection) open();
		// Stopping the server first drops the link, so close runs against a dead peer and must
		// still release the socket.
		server.stop();
		c.close();
		assertTrue(((OracleImplConnection) c.implConnection).netSession.socket.isClosed());
	}
}
