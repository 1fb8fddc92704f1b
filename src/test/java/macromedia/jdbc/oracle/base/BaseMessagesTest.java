/*
 * Formats driver messages from message numbers or literal text behind the [JDBC][Oracle Driver]
 * prefix, collects warnings in an ErrorFactory chain, and builds OracleException texts from their
 * error numbers. The boolean passed to formatMessage and formatText adds the [Oracle] bracket for
 * text that came from the server.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.sql.SQLWarning;

import macromedia.jdbc.oracle.util.OracleException;
import org.junit.jupiter.api.Test;

class BaseMessagesTest {

    private final BaseMessages messages = new BaseMessages("Oracle");

    @Test
    void messageNumberWithArgumentsGivesPrefixedText() {
        assertEquals("[JDBC][Oracle Driver]Column not found: NAME",
                messages.formatMessage(6005, new String[] { "NAME" }, false));
        // a message of the database server gets the server's bracket
        assertEquals("[JDBC][Oracle Driver][Oracle]ORA-00942: table or view does not exist",
                messages.formatMessage(6001, new String[] { "ORA-00942: table or view does not exist" }, true));
    }

    @Test
    void textWithoutArgumentsIsTakenAsItIs() {
        // With null arguments the apostrophe and {0} come out unchanged instead of being read as
        // format syntax.
        assertEquals("[JDBC][Oracle Driver]it's {0}", messages.formatText("it's {0}", null, false));
    }

    @Test
    void warningsChainInOrderUntilCleared() {
        ErrorFactory warnings = new ErrorFactory(messages);
        // A warning given by number alone gets the general state 01000.
        warnings.addWarning(10440);
        warnings.addWarning(10456, new String[] { "E2", "ORA$BASE" }, "01S02");
        SQLException error = new SQLException("lost", "08S01", 17);
        // An SQLException added as a warning keeps its state and code and becomes the warning's
        // cause, third in the chain.
        warnings.addWarning(error);

        SQLWarning first = warnings.getFirstWarning();
        assertEquals("01000", first.getSQLState());
        SQLWarning second = first.getNextWarning();
        assertEquals("[JDBC][Oracle Driver]Edition E2 could not be set; the edition stays ORA$BASE.",
                second.getMessage());
        assertEquals("01S02", second.getSQLState());
        SQLWarning third = second.getNextWarning();
        assertEquals("08S01", third.getSQLState());
        assertEquals(17, third.getErrorCode());
        assertSame(error, third.getCause());

        // clear() drops the whole chain, not just the first warning.
        warnings.clear();
        assertNull(warnings.getFirstWarning());
    }

    @Test
    void serverWarningCarriesVendorCode() {
        ErrorFactory warnings = new ErrorFactory(messages);
        // The last argument is the server's code, which getErrorCode returns.
        warnings.addWarning(6001, new String[] { "ORA-28002: the password will expire" }, "01000", 28002);
        SQLWarning w = warnings.getFirstWarning();
        assertEquals(28002, w.getErrorCode());
        assertTrue(w.getMessage().startsWith("[JDBC][Oracle Driver][Oracle]ORA-28002"));
    }

    @Test
    void oracleExceptionTakesItsTextFromTheNumber() {
        // For number 1021 the host argument is put into the text; isConnectionDead is false unless
        // the constructor is given true.
        OracleException e = new OracleException(1021, new String[] { "dbhost" });
        assertEquals("Unknown host: dbhost", e.getMessage());
        assertEquals(1021, e.getErrorNumber());
        assertEquals(false, e.isConnectionDead());
        assertTrue(new OracleException(1001, true).isConnectionDead());
        // the native status code is the whole text, so that it can be read back as a number
        assertEquals("-2146893044", new OracleException(1070, "-2146893044").getMessage());
    }
}
