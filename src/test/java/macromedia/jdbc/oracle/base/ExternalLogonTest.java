package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.stubs.oracle.OracleServerStub;

/**
 * The logons without a password against the server stand-in, each by its authenticationMethod:
 * Kerberos with a KDC in-process on loopback (and Kerberos followed by the password logon), the
 * OS user, the client certificate over TLS and NTS through the native library's stand-in; and the
 * refusal of an OS user that the stand-in does not know.
 */
class ExternalLogonTest
{
	private static final String REALM = "EXAMPLE.COM";

	@TempDir
	static Path dir;
	private static SimpleKdcServer kdc;
	private static String krb5Conf;
	private static Configuration jaas;
	private static File keytab;

	private final OracleServerStub server = new OracleServerStub().addExternalUser("alice");

	/** The KDC, with alice and the stand-in's service principal in one keytab; krb5.conf and the JAAS entry naming only them. */
	@BeforeAll
	static void startKdc() throws Exception
	{
		int port;
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir.toFile());
		kdc.setKdcRealm(REALM);
		kdc.setKdcHost("127.0.0.1");
		kdc.setAllowUdp(false);
		kdc.setKdcTcpPort(port);
		kdc.init();
		kdc.start();
		keytab = dir.resolve("test.keytab").toFile();
		kdc.createAndExportPrincipals(keytab, "alice@" + REALM, "oracle/localhost@" + REALM);
		Path conf = Files.writeString(dir.resolve("krb5.conf"), "[libdefaults]\n default_realm = " + REALM
				+ "\n udp_preference_limit = 1\n[realms]\n " + REALM + " = {\n  kdc = 127.0.0.1:" + port + "\n }\n");
		krb5Conf = System.setProperty("java.security.krb5.conf", conf.toString());
		try
		{
			jaas = Configuration.getConfiguration();
		}
		catch (SecurityException none)
		{
			jaas = null;
		}
		Configuration.setConfiguration(new Configuration()
		{
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name)
			{
				return !name.equals("JDBC_DRIVER_01") ? null : new AppConfigurationEntry[] {new AppConfigurationEntry(
						"com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
						Map.of("useKeyTab", "true", "keyTab", keytab.toString(), "principal", "alice@" + REALM,
								"doNotPrompt", "true", "refreshKrb5Config", "true"))};
			}
		});
	}

	@AfterAll
	static void stopKdc() throws Exception
	{
		Configuration.setConfiguration(jaas);
		if (krb5Conf == null)
			System.clearProperty("java.security.krb5.conf");
		else
			System.setProperty("java.security.krb5.conf", krb5Conf);
		kdc.stop();
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	private String url(String options) throws Exception
	{
		return "jdbc:macromedia:oracle://127.0.0.1:" + server.start(0) + ";ServiceName=ORCL;loginTimeout=20;" + options;
	}

	private static String user(String url) throws SQLException
	{
		try (Connection c = BehindLicenceCheck.connect(url, "", ""))
		{
			return user(c);
		}
	}

	private static String user(Connection c) throws SQLException
	{
		ResultSet rs = c.createStatement().executeQuery("SELECT USER FROM DUAL");
		assertTrue(rs.next());
		return rs.getString(1);
	}

	@Test
	void kerberosLogsOnTheTicketsPrincipal() throws Exception
	{
		server.setKerberos(keytab.toString(), "oracle/localhost@" + REALM);
		assertEquals("ALICE", user(url("authenticationMethod=kerberos")));
	}

	@Test
	void kerberosUidPasswordGoesOnWithThePasswordLogon() throws Exception
	{
		server.setKerberos(keytab.toString(), "oracle/localhost@" + REALM);
		try (Connection c = BehindLicenceCheck.connect(url("authenticationMethod=kerberosUIDPassword"), "scott", "tiger"))
		{
			assertEquals("SCOTT", user(c));
		}
	}

	@Test
	void clientLogsOnTheOsUserOrRefusesOneItDoesNotKnow() throws Exception
	{
		assertEquals("ALICE", user(url("authenticationMethod=client;clientUser=alice")));
		SQLException e = assertThrows(SQLException.class, () -> user(url("authenticationMethod=client;clientUser=mallory")));
		assertTrue(e.getMessage().endsWith("ORA-01017: invalid username/password; logon denied"), e.getMessage());
	}

	@Test
	void sslLogsOnTheClientCertificatesSubject() throws Exception
	{
		String serverStore = keyStore("server", "CN=localhost");
		String clientStore = keyStore("client", "CN=alice");
		server.setTls(serverStore, "s3cret").setTlsClients(clientStore, "s3cret");
		assertEquals("ALICE", user(url("authenticationMethod=ssl;encryptionMethod=SSL;trustStore=" + serverStore
				+ ";trustStorePassword=s3cret;keyStore=" + clientStore + ";keyStorePassword=s3cret")));
	}

	@Test
	void ntlmLogsOnTheAccountTheNativeLibraryNames() throws Exception
	{
		server.addExternalUser(System.getProperty("user.name"));
		assertEquals(System.getProperty("user.name").toUpperCase(), user(url("authenticationMethod=ntlm")));
	}

	/** A PKCS12 key store with a key and its certificate for 127.0.0.1, made by keytool. */
	private static String keyStore(String name, String subject) throws Exception
	{
		String store = dir.resolve(name + ".p12").toString();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", name, "-keyalg", "EC", "-dname", subject, "-ext", "SAN=ip:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", store, "-storepass", "s3cret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		return store;
	}
}
