/*
 * Checks how the Oracle URL parser fills BaseConnectionProperties and how those properties merge,
 * validate and hand out the password. The parser comes from DriverConnectionFactory for "Oracle",
 * and the prefix is built from the data source's subprotocol, so the tests follow whatever prefix
 * the driver reports. The merge test fills one property set in three steps: URL first, then user
 * Properties, then driver defaults. Validation runs against BaseDriverPropertyInfos built inside
 * each test.
 */
package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbcx.oracle.base.BaseDataSource;
import org.junit.jupiter.api.Test;

/**
 * URL decoding and the property rules the driver connects with. Pending: needs the base layer
 * (BaseExceptions, BaseMessages, BaseDataSource) to compile.
 */
class UrlAndPropertiesTest
{
	private final String prefix = "jdbc:" + BaseDataSource.getSubProtocolPrefix() + ":oracle:";
	private final BaseURLParser parser = DriverConnectionFactory.loadUrlParser("Oracle");

	@Test
	void urlGivesHostPortAndOptions()
	{
		BaseConnectionProperties props = new BaseConnectionProperties();
		// The host and port follow "//" and ";"-separated options come after them. Blanks around
		// names and values are trimmed, so " loginTimeout = 5 " gives "5", and a trailing
		// semicolon is accepted.
		assertTrue(parser.parse("Oracle", prefix + "//db.local:1522;SID=orcl; loginTimeout = 5 ;", props));
		assertEquals("db.local", props.getValue("serverName"));
		// Lookups ignore case: "PORTNUMBER" and "sid" find values set as portNumber and SID, and
		// the port is kept as text.
		assertEquals("1522", props.getValue("PORTNUMBER"));
		assertEquals("orcl", props.getValue("sid"));
		assertEquals("5", props.getValue("loginTimeout"));
		BaseConnectionProperties pairs = new BaseConnectionProperties();
		// Without "//" the whole remainder is read as name=value pairs.
		assertTrue(parser.parse("Oracle", prefix + "serverName=h;portNumber=1600", pairs));
		assertEquals("h", pairs.getValue("serverName"));
		assertEquals("1600", pairs.getValue("portNumber"));
	}

	@Test
	void bracketedHostIsAnIpv6Address()
	{
		BaseConnectionProperties props = new BaseConnectionProperties();
		assertTrue(parser.parse("Oracle", prefix + "//[::1]:1521", props));
		// The square brackets are removed, so the stored server name is the bare address.
		assertEquals("::1", props.getValue("serverName"));
	}

	@Test
	void foreignUrlIsRefusedAndMalformedUrlIsOnlyRecognised()
	{
		// A URL with another prefix is refused even when no property set is given.
		assertFalse(parser.parse("Oracle", "jdbc:other:thing://h", null));
		String bad = prefix + "//h:12x";
		// With a property set, the port "12x" makes the parse fail.
		assertFalse(parser.parse("Oracle", bad, new BaseConnectionProperties()));
		// With null properties only the prefix is checked, so the same malformed URL still returns
		// true.
		assertTrue(parser.parse("Oracle", bad, null));
		// An option without "=" makes the whole parse fail.
		assertFalse(parser.parse("Oracle", prefix + "//h;novalue", new BaseConnectionProperties()));
	}

	@Test
	void urlWinsOverPropertiesAndPropertiesOverDefaults()
	{
		BaseConnectionProperties props = new BaseConnectionProperties();
		assertTrue(parser.parse("Oracle", prefix + "//h;portNumber=1600", props));
		Properties user = new Properties();
		user.setProperty("PortNumber", "1700");
		user.setProperty("serviceName", "svc");
		props.addAll(user);
		BaseDriverPropertyInfos defaults = new BaseDriverPropertyInfos();
		defaults.add("portNumber", "", "1521", null, false);
		defaults.add("serviceName", "", "dflt", null, false);
		defaults.add("queryTimeout", "", "0", null, false);
		props.addDriverPropertyInfos(defaults);
		// The URL's 1600 wins over the user's 1700, even though the user key is spelled
		// "PortNumber". The user's "svc" wins over the default "dflt", and the default "0" fills
		// queryTimeout, which neither earlier source set.
		assertEquals("1600", props.getValue("portNumber"));
		assertEquals("svc", props.getValue("serviceName"));
		assertEquals("0", props.getValue("queryTimeout"));
	}

	@Test
	void validationRefusesAValueOutsideTheChoices() throws SQLException
	{
		BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
		infos.add("encryptionMethod", "", "NoEncryption", new String[] { "NoEncryption", "SSL" }, false);
		BaseConnectionProperties props = new BaseConnectionProperties();
		// Choices are matched without regard to case, so "ssl" passes against "SSL".
		props.setValue("encryptionMethod", "ssl");
		props.validate(infos, new BaseExceptions("Oracle"));
		props.setValue("encryptionMethod", "TLS");
		// "TLS" is not among the choices, so validate throws.
		assertThrows(SQLException.class, () -> props.validate(infos, new BaseExceptions("Oracle")));
	}

	@Test
	void listValueIsCheckedItemByItem() throws SQLException
	{
		BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
		infos.add("encryptionTypes", "", "(AES256,DES)", new String[] { "AES256", "DES" }, false);
		BaseConnectionProperties props = new BaseConnectionProperties();
		// A parenthesized list is split at commas and each item is trimmed and matched without
		// case, so "( aes256 ,DES)" passes.
		props.setValue("encryptionTypes", "( aes256 ,DES)");
		props.validate(infos, new BaseExceptions("Oracle"));
		props.setValue("encryptionTypes", "(AES256,RC4_40)");
		// One unknown item, RC4_40, is enough to fail the whole list.
		assertThrows(SQLException.class, () -> props.validate(infos, new BaseExceptions("Oracle")));
	}

	@Test
	void secretsAreHandedOutAsCopies()
	{
		BaseConnectionProperties props = new BaseConnectionProperties();
		props.setValue("password", "tiger");
		char[] pw = props.getPassword();
		pw[0] = '\0';
		// Overwriting the first char of a returned array does not change the next result, so each
		// call hands out a new array.
		assertEquals("tiger", new String(props.getPassword()));
		props.setValue("password", null);
		// Setting the password to null makes getPassword return null rather than an empty array.
		assertNull(props.getPassword());
	}
}
