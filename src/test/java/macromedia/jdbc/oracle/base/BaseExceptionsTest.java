/*
 * Builds SQLExceptions through BaseExceptions with the Oracle message table and checks message
 * text, SQL state, vendor code and the JDBC subclass chosen. The returnVendorCode flag passed to
 * exceptions() decides whether a driver error carries its message number as the error code; a
 * server error carries the server's code either way. Chaining order, translation of
 * OracleException numbers, the legacy plain-exception mode and column names placed after the
 * prefix are covered as well.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;

import macromedia.jdbc.oracle.util.OracleException;
import org.junit.jupiter.api.Test;

class BaseExceptionsTest {

    /**
     * Each test gets its own instance, so a flag set with setIncludeVendorCode in one test does
     * not reach another.
     */
    private static BaseExceptions exceptions(boolean returnVendorCode) throws SQLException {
        return new BaseExceptions(new BaseMessages("Oracle"), returnVendorCode);
    }

    @Test
    void messageNumberGivesTextStateAndSubclass() throws SQLException {
        // State 42S22 is class 42, which gives the syntax-error subclass; the error code stays 0
        // because returnVendorCode is false.
        SQLException e = exceptions(false).createWithMessage(6005, new String[] { "NAME" }, "42S22");
        assertInstanceOf(SQLSyntaxErrorException.class, e);
        assertEquals("[JDBC][Oracle Driver]Column not found: NAME", e.getMessage());
        assertEquals("42S22", e.getSQLState());
        assertEquals(0, e.getErrorCode());
    }

    @Test
    void codeChoosesTheSubclassBeforeTheState() throws SQLException {
        BaseExceptions exc = exceptions(false);
        // 6003 gives SQLFeatureNotSupportedException even though its state is the general HY000,
        // so the subclass follows the message number.
        SQLException unsupported = exc.createWithArgs(6003, new String[] { "setTimeout" });
        assertInstanceOf(SQLFeatureNotSupportedException.class, unsupported);
        assertEquals("HY000", unsupported.getSQLState());
        assertInstanceOf(SQLTimeoutException.class, exc.createWithState(6085, "HYT00"));
        assertInstanceOf(SQLNonTransientConnectionException.class, exc.createWithState(10400, "08001"));
    }

    @Test
    void vendorCodeIsTheMessageNumberOnlyWhenAskedFor() throws SQLException {
        assertEquals(0, exceptions(false).createByCode(6009).getErrorCode());
        // The same message 6009 has code 0 without the flag and code 6009 with it.
        assertEquals(6009, exceptions(true).createByCode(6009).getErrorCode());
        // a server error always carries the server's code
        SQLException server = exceptions(false).createWithCode(6001,
                new String[] { "ORA-00942: table or view does not exist" }, "42S02", 942);
        assertEquals(942, server.getErrorCode());
        // Message 6001 adds the [Oracle] bracket in front of the server's text.
        assertEquals("[JDBC][Oracle Driver][Oracle]ORA-00942: table or view does not exist", server.getMessage());
    }

    @Test
    void chainingAppendsOrPrepends() throws SQLException {
        BaseExceptions exc = exceptions(false);
        SQLException head = exc.createByCode(6009);
        // With CHAIN_APPEND the returned exception is the new one, and head becomes its next
        // exception.
        SQLException appended = exc.chainWithArgs(head, BaseExceptions.CHAIN_APPEND, 6043, new String[] { "TMPDIR" });
        assertSame(head, appended.getNextException());

        SQLException other = exc.createByCode(6009);
        // With CHAIN_PREPEND the original comes back, followed by the new exception and nothing
        // after it.
        SQLException kept = exc.chainWithArgs(other, BaseExceptions.CHAIN_PREPEND, 10495, new String[] { "w" });
        assertSame(other, kept);
        assertEquals("[JDBC][Oracle Driver]w", kept.getNextException().getMessage());
        assertNull(kept.getNextException().getNextException());
    }

    @Test
    void translateMapsTheDriverErrorNumbers() throws SQLException {
        BaseExceptions exc = exceptions(false);
        // 1018 maps to 08S01, with the OracleException text placed after "Communication failure:
        // "; 1001 maps to 08006.
        SQLException lost = exc.translate(new OracleException(1018, "Broken pipe"));
        assertEquals("08S01", lost.getSQLState());
        assertEquals("[JDBC][Oracle Driver]Communication failure: Broken pipe", lost.getMessage());
        assertEquals("08006", exc.translate(new OracleException(1001)).getSQLState());

        // A 1070 whose text is the NTLM_LOGON_DENIED number in decimal gives an authorization
        // exception with a fixed message in place of the number.
        SQLException ntlm = exc.translate(new OracleException(1070,
                Integer.toString(BaseExceptions.NTLM_LOGON_DENIED)));
        assertInstanceOf(SQLInvalidAuthorizationSpecException.class, ntlm);
        assertEquals("[JDBC][Oracle Driver]NTLM authentication logon denied.", ntlm.getMessage());
    }

    @Test
    void legacyModeBuildsPlainExceptions() throws SQLException {
        BaseExceptions exc = exceptions(false);
        // With setIncludeVendorCode(true), a state that would otherwise pick the timeout subclass
        // gives a LegacySQLException instead, and the state is kept.
        exc.setIncludeVendorCode(true);
        SQLException e = exc.createWithState(6085, "HYT00");
        assertInstanceOf(LegacySQLException.class, e);
        assertEquals("HYT00", e.getSQLState());
    }

    @Test
    void bracketedInsertsTheColumnAfterThePrefix() throws SQLException {
        // The column name goes in its own bracket straight after the driver prefix; null arguments
        // are accepted.
        SQLException e = exceptions(false).createBracketed(6024, null, "22018", "AMOUNT");
        assertEquals("[JDBC][Oracle Driver][AMOUNT]The value cannot be converted to the requested type.",
                e.getMessage());
    }
}
