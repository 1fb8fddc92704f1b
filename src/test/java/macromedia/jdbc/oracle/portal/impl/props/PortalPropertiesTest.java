/*
 * Exercises the portal property store over a fixed registry of four definitions. Connection
 * strings are parsed into typed values, and with a state map the problems are collected per key
 * instead of thrown. Secrets are held in a non-plain form, and values are written back so that
 * they parse again. Each test builds its own PortalProperties from the shared registry and
 * FACTORY; the factory's newException wraps the cause in an IllegalStateException carrying the
 * code. ConnectionStringParser and PropertyFormatter are also tested directly for error offsets,
 * quoting and doubled quotes.
 */
package macromedia.jdbc.oracle.portal.impl.props;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ddtek.portal.api.FactoryAPI;
import com.ddtek.portal.api.IssueAPI;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PortalPropertiesTest {

    /**
     * Minimal factory: JSON holders are the raw string, one random generator name is offered, and
     * configuration sharing is refused.
     */
    private static final FactoryAPI FACTORY = new FactoryAPI() {
        @Override
        public RuntimeException newException(Throwable cause, int code, Object[] args) {
            return new IllegalStateException("error " + code, cause);
        }

        @Override
        public Object newJsonHolder(String json) {
            return json;
        }

        @Override
        public String[] getRandomGeneratorNames() {
            return new String[] {"SecureRandom"};
        }

        @Override
        public boolean allowUsersToShareConfig() {
            return false;
        }
    };

    /**
     * The display name equals the key, and the converter lambda returns its first argument
     * unchanged. a and b are passed through as given: below they are the Port bounds 1 and 65535
     * and the Mode choices.
     */
    private static ConfigProperty def(String name, int flags, ValueType type, Object a, Object b) {
        return new ConfigProperty(name, name, flags, (n, v) -> n, type, null, a, b, null);
    }

    /**
     * Tests look names up in other cases ("hostname", "password"), so matching must ignore case.
     */
    private final PropertyRegistry registry = new PropertyRegistry(
            def("HostName", ConfigProperty.FLAG_PROMPT, ValueType.STRING, null, null),
            def("Port", ConfigProperty.FLAG_PROMPT, ValueType.INTEGER, 1, 65535),
            def("Mode", ConfigProperty.FLAG_PROMPT, ValueType.ENUM, new String[] {"ReadOnly", "ReadWrite"}, null),
            def("Password", ConfigProperty.FLAG_REQUIRED, ValueType.SECRET, null, null));

    @Test
    void connectionStringIsParsedIntoTypedValuesAndWrittenBackEscaped() throws Exception {
        PortalProperties props = new PortalProperties(FACTORY, registry);
        // Keys come in lower or upper case with surrounding spaces, and the single-quoted host
        // keeps its ';' and '='. Port is hexadecimal (0x10 = 16), Mode is spelled read_write for
        // ReadWrite, and a trailing ';' is accepted.
        props.parseConnectionString(" hostname = 'db;1=x' ; PORT=0x10; mode=read_write;", null);
        props.finishLoading();

        assertEquals("db;1=x", props.getString("HostName"));
        assertEquals(16, props.getInteger("Port"));
        assertEquals("ReadWrite", props.getString("Mode"));
        // ';' and '=' are escaped so that the string parses back to the same values
        String config = props.getConfigValues();
        // The substring runs from just after the first '=' up to ";MODE", which is the written
        // host value; no bare ';' may appear in it. This relies on the output naming MODE in upper
        // case after the host.
        assertFalse(config.substring(config.indexOf('=') + 1, config.indexOf(";MODE")).contains(";"));
        PortalProperties again = new PortalProperties(FACTORY, registry);
        // Round trip: a second instance parsing the written string must get the same host and
        // mode.
        again.parseConnectionString(config, null);
        assertEquals("db;1=x", again.getString("HostName"));
        assertEquals("ReadWrite", again.getString("Mode"));
    }

    @Test
    void problemsAreRecordedPerKeyWhenStateIsGiven() throws Exception {
        PortalProperties props = new PortalProperties(FACTORY, registry);
        Map<String, IssueAPI> state = new HashMap<>();
        // With a state map, the bad Port and the unknown key are recorded and parsing goes on, so
        // HostName is still set.
        props.parseConnectionString("Port=abc;Unknown=1;HostName=h", state);

        assertEquals("h", props.getString("HostName"));
        // The unknown key is stored under its upper-cased name but carries no problem message.
        assertNull(state.get("UNKNOWN").getProblem());
        // setValue throws at once rather than recording: 70000 lies above the bound 65535 given
        // for Port and yields code 9560.
        assertEquals(9560, assertThrows(PropertyException.class,
                () -> props.setValue("Port", "70000")).getErrorCode());
        // only problems with a message are reported: the unparsable port
        assertEquals(1, IssueRecord.toJson(state).length());
        // JSON keys come out lower-cased, and the message quotes the rejected text "abc".
        assertTrue(IssueRecord.toJson(state).getString("port").contains("abc"));
    }

    @Test
    void missingEqualsFailsWithItsOffset() throws Exception {
        // The offset is that of the token lacking '='. In "a=1;  b;c=2", a, =, 1 and ; sit at 0 to
        // 3, two spaces at 4 and 5, so 'b' is at 6.
        ParseFailure pf = assertThrows(ParseFailure.class, () -> ConnectionStringParser.parse("a=1;  b;c=2"));
        assertEquals(6, pf.getOffset());
        // An unterminated quote fails, and two single quotes inside a single-quoted value stand
        // for one.
        assertThrows(ParseFailure.class, () -> ConnectionStringParser.parse("a='open"));
        assertEquals("it's", ConnectionStringParser.parse("a='it''s'").get("a"));
    }

    @Test
    void secretsAreHeldEncryptedAndReadBackPlain() throws Exception {
        PortalProperties props = new PortalProperties(FACTORY, registry);
        props.setValue("Password", "s3cret");

        // getSecret gives back the plain characters, even with the name in lower case.
        assertArrayEquals("s3cret".toCharArray(), props.getSecret("password"));
        // getObject exposes only the held form, which must not contain the plain text.
        assertFalse(new String((char[]) props.getObject("Password")).contains("s3cret"));
        // getProperties turns the secret back into plain text.
        assertEquals("s3cret", props.getProperties().getProperty("Password"));
    }

    @Test
    void formatterQuotesValuesHoldingSeparatorsOrQuotes() {
        StringBuilder sb = new StringBuilder();
        // Quoting rules: a value with ';' gets double quotes, and one with double quotes gets
        // single quotes. One with both quote kinds gets single quotes with each ' doubled. A null
        // value writes nothing, not even its key.
        PropertyFormatter.appendProperty(sb, "a", "x;y");
        PropertyFormatter.appendProperty(sb, "b", "say \"hi\"");
        PropertyFormatter.appendProperty(sb, "c", "it's \"x\"");
        PropertyFormatter.appendProperty(sb, "d", null);
        assertEquals("a=\"x;y\";b='say \"hi\"';c='it''s \"x\"';", sb.toString());
    }
}
