/*
 * Checks the driver's main entry and its JDBC Driver side. With -version, main prints the driver
 * name, version and bundled component coordinates to System.out. DriverManager picks this driver
 * for a jdbc:macromedia:oracle URL, and another driver's URL makes connect return null.
 * getPropertyInfo lists encryptionTypes among the connection properties.
 */
package macromedia.jdbc.oracle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The driver's start and its face to DriverManager. Pending: needs the driver core in the build.
 */
class OracleDriverTest
{
	private static final String URL = "jdbc:macromedia:oracle://localhost:1521;ServiceName=orcl";

	@Test
	void versionCommandPrintsNameVersionAndComponents()
	{
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failing main still
		// leaves console output working for later tests.
		System.setOut(new PrintStream(out, true));
		try
		{
			OracleDriver.main(new String[] {"-version"});
		}
		finally
		{
			System.setOut(saved);
		}
		String text = out.toString();
		assertTrue(text.startsWith("[JDBC][Oracle Driver]Driver version: 6.0.0"), text);
		assertTrue(text.contains("org.json:json") && text.contains("org.bouncycastle:bcprov-jdk18on"), text);
	}

	@Test
	void driverManagerFindsTheDriverForItsUrl() throws Exception
	{
		Class.forName(OracleDriver.class.getName());
		assertTrue(DriverManager.getDriver(URL) instanceof OracleDriver);
	}

	@Test
	void anotherDriversUrlGivesNoConnection() throws Exception
	{
		OracleDriver driver = new OracleDriver();
		assertFalse(driver.acceptsURL("jdbc:h2:mem:x"));
		// A null from connect lets DriverManager try other drivers instead of failing.
		assertNull(driver.connect("jdbc:h2:mem:x", new Properties()));
	}

	@Test
	void propertyInfoListsTheConnectionProperties() throws Exception
	{
		DriverPropertyInfo[] infos = new OracleDriver().getPropertyInfo(URL, new Properties());
		// The property name is compared without regard to case.
		assertTrue(Arrays.stream(infos).anyMatch(i -> i.name.equalsIgnoreCase("encryptionTypes")));
	}
}
