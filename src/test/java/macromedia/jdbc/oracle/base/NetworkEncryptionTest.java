/*
 * Runs sessions with required native encryption and data integrity against the stub server, one
 * per algorithm pair, and covers the field-version-dependent logon paths. Each test builds its URL
 * through connect, which appends caller options last and puts the server's own port into the URL.
 * assertRows then pulls twenty padded rows through the protected session. The @AfterEach method
 * stops the server whichever way a test ends.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.stubs.oracle.OracleServerStub;

/**
 * Native network encryption and data integrity against the server stand-in: the driver requires
 * both, the stand-in takes the algorithm, and a query's rows, over several packets, come back
 * through the encrypted and checksummed session; from field version 3 on after the password
 * verifier logon and the re-key with its combined key.
 */
class NetworkEncryptionTest
{
	/**
	 * JUnit's default lifecycle makes a new instance for each test method, so every test gets a
	 * fresh server with default settings unless it changes them.
	 */
	private final OracleServerStub server = new OracleServerStub();

	@AfterEach
	void stop()
	{
		server.stop();
	}

	/**
	 * Both levels are Required, so a server that cannot agree on an algorithm makes the connect
	 * fail instead of falling back to plain traffic. Options start with ';' so they chain onto the
	 * last property.
	 */
	private Connection connect(String encryption, String integrity, String options) throws Exception
	{
		return BehindLicenceCheck.connect("jdbc:macromedia:oracle://127.0.0.1:" + server.start(0)
				+ ";ServiceName=ORCL;EncryptionLevel=Required;EncryptionTypes=(" + encryption
				+ ");DataIntegrityLevel=Required;DataIntegrityTypes=(" + integrity + ")" + options, "scott", "tiger");
	}

	/**
	 * Each CSV row pairs one encryption algorithm with one checksum algorithm, so three algorithm
	 * pairs are run.
	 */
	@ParameterizedTest
	@CsvSource({"AES256, SHA256", "3DES168, SHA1", "RC4_128, MD5"})
	void aSessionRunsEncryptedAndChecksummed(String encryption, String integrity) throws Exception
	{
		try (Connection c = connect(encryption, integrity, ""))
		{
			assertRows(c, encryption);
		}
	}

	@Test
	void afterTheVerifierLogonTheSessionGoesOnReKeyed() throws Exception
	{
		// Version 8 is above the version-7 boundary named by a later test, so the logon goes
		// through the password verifier and the re-key.
		server.setFieldVersion(8);
		try (Connection c = connect("AES256", "SHA256", ""))
		{
			// Reaches through the JDBC wrapper to the network session and expects its flags to
			// read 1 once the verifier logon has finished.
			assertEquals(1, ((OracleImplConnection) ((BaseConnection) c).implConnection).netSession.flags);
			assertRows(c, "AES256");
		}
	}

	@Test
	void theVerifierLogonRefusesAWrongPassword()
	{
		server.setFieldVersion(8);
		// No encryption properties are set here, so the refusal comes from the verifier logon
		// itself and not from negotiation.
		SQLException e = assertThrows(SQLException.class, () -> BehindLicenceCheck
				.connect("jdbc:macromedia:oracle://127.0.0.1:" + server.start(0) + ";ServiceName=ORCL", "scott", "tigre"));
		assertTrue(e.getMessage().endsWith("ORA-01017: invalid username/password; logon denied"), e.getMessage());
	}

	@Test
	void aNewPasswordBelowFieldVersion7TakesTheLogonWithoutAKeyAndNoReKey() throws Exception
	{
		server.setFieldVersion(3);
		try (Connection c = connect("AES256", "SHA256", ";newPassword=n3w"))
		{
			assertRows(c, "AES256");
		}
	}

	/**
	 * RPAD pads the algorithm name with dots to 3000 characters and the row number X is appended,
	 * so row 7 of AES256 is "AES256" plus 2994 dots plus "7". Twenty such rows, about 60,000
	 * characters, take several packets.
	 */
	private static void assertRows(Connection c, String encryption) throws SQLException
	{
		PreparedStatement query = c.prepareStatement("SELECT RPAD(?, 3000, '.') || X FROM SYSTEM_RANGE(1, 20)");
		query.setString(1, encryption);
		ResultSet rs = query.executeQuery();
		int rows = 0;
		while (rs.next())
		{
			String value = rs.getString(1);
			// The prefix check catches a corrupted decrypt. The suffix check, with rows
			// incremented first, expects row n to end in "." followed by n, which also checks row
			// order.
			assertTrue(value.startsWith(encryption + "...") && value.endsWith("." + ++rows), value);
		}
		assertEquals(20, rows);
	}

	@Test
	void aServerThatRejectsEncryptionRefusesADriverThatRequiresIt()
	{
		// With the server set to "Rejected", a driver that requires encryption has to refuse the
		// session during negotiation.
		server.setEncryption("Rejected");
		SQLException e = assertThrows(SQLException.class, () -> connect("AES256", "SHA256", ""));
		assertTrue(e.getMessage().endsWith("The encryption or checksum settings of client and server are not compatible."),
				e.getMessage());
	}
}
