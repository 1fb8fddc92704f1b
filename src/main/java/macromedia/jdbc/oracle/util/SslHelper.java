package macromedia.jdbc.oracle.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Layers SSL over a connection's socket and checks the server's certificate. The connect
 * properties (upper-case names) it reads: TRUSTSTORE and TRUSTSTOREPASSWORD (the certificates
 * trusted, else the JDK's), KEYSTORE, KEYSTOREPASSWORD and KEYPASSWORD (the client's key for
 * client authentication), VALIDATESERVERCERTIFICATE ("false" trusts any server certificate),
 * HOSTNAMEINCERTIFICATE (the name the certificate must carry, else the host dialled),
 * HNICVERIFICATION ("FALSE" leaves the host name check to the caller) and
 * NONDEFAULTKEYSTOREPROVIDER (a Provider whose key store types are tried for a store file
 * that is not of the JDK's default type, such as an auto-login wallet).
 */
public final class SslHelper
{
	private static String footprint = "$Revision$";

	private SslHelper()
	{
	}

	/**
	 * Starts an SSL session over the transport socket and returns the SSL socket.
	 *
	 * @param autoClose whether closing the SSL socket closes the transport socket
	 * @param sslContext an SSLContext to use, or null to build one from the properties
	 */
	public static Socket createSslSocket(String host, int port, Socket transport, boolean autoClose,
			Object sslContext, Properties props) throws OracleException
	{
		try
		{
			SSLContext context = (sslContext instanceof SSLContext) ? (SSLContext) sslContext : createContext(props);
			SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(transport, host, port, autoClose);
			socket.startHandshake();
			if (validate(props) && !"FALSE".equalsIgnoreCase(props.getProperty("HNICVERIFICATION")))
			{
				verifyHostName(socket.getSession(), host, props);
			}
			return socket;
		}
		catch (IOException e)
		{
			throw new OracleException(1018, e.getMessage());
		}
		catch (GeneralSecurityException e)
		{
			throw new OracleException(1018, e.getMessage());
		}
	}

	/**
	 * Checks that the server's certificate names the expected host: HOSTNAMEINCERTIFICATE when
	 * set, else the host dialled. The names are the certificate's DNS and IP subject alternative
	 * names, or its common name when it has none; "*." matches one leading label. A mismatch is
	 * error 1070.
	 */
	public static void verifyHostName(SSLSession session, String host, Properties props)
			throws OracleException, SSLPeerUnverifiedException
	{
		String expected = props.getProperty("HOSTNAMEINCERTIFICATE");
		if (expected == null || expected.length() == 0)
			expected = host;
		Certificate[] chain = session.getPeerCertificates();
		X509Certificate cert = (X509Certificate) chain[0];
		try
		{
			boolean hasNames = false;
			Collection<List<?>> alternatives = cert.getSubjectAlternativeNames();
			if (alternatives != null)
			{
				for (List<?> entry : alternatives)
				{
					int type = ((Integer) entry.get(0)).intValue();
					// 2 = DNS name, 7 = IP address
					if (type == 2 || type == 7)
					{
						hasNames = true;
						if (matches((String) entry.get(1), expected))
							return;
					}
				}
			}
			if (!hasNames)
			{
				LdapName subject = new LdapName(cert.getSubjectX500Principal().getName());
				for (Rdn rdn : subject.getRdns())
				{
					if ("CN".equalsIgnoreCase(rdn.getType()) && matches(rdn.getValue().toString(), expected))
						return;
				}
			}
		}
		catch (Exception e)
		{
			throw new OracleException(1070, e.getMessage());
		}
		throw new OracleException(1070, "The server certificate does not match the host name " + expected + ".");
	}

	private static boolean matches(String name, String host)
	{
		if (name.equalsIgnoreCase(host))
			return true;
		if (name.startsWith("*."))
		{
			int dot = host.indexOf('.');
			return dot > 0 && host.substring(dot).equalsIgnoreCase(name.substring(1));
		}
		return false;
	}

	private static boolean validate(Properties props)
	{
		return !"false".equalsIgnoreCase(props.getProperty("VALIDATESERVERCERTIFICATE"));
	}

	private static SSLContext createContext(Properties props) throws GeneralSecurityException, IOException
	{
		TrustManager[] trustManagers = null;
		if (!validate(props))
		{
			trustManagers = new TrustManager[] { new TrustAll() };
		}
		else if (props.getProperty("TRUSTSTORE") != null && props.getProperty("TRUSTSTORE").length() > 0)
		{
			KeyStore trustStore = loadStore(props.getProperty("TRUSTSTORE"), props.getProperty("TRUSTSTOREPASSWORD"), props);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustStore);
			trustManagers = tmf.getTrustManagers();
		}

		KeyManager[] keyManagers = null;
		if (props.getProperty("KEYSTORE") != null && props.getProperty("KEYSTORE").length() > 0)
		{
			String storePassword = props.getProperty("KEYSTOREPASSWORD");
			KeyStore keyStore = loadStore(props.getProperty("KEYSTORE"), storePassword, props);
			String keyPassword = props.getProperty("KEYPASSWORD");
			if (keyPassword == null || keyPassword.length() == 0)
				keyPassword = storePassword;
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, (keyPassword == null) ? null : keyPassword.toCharArray());
			keyManagers = kmf.getKeyManagers();
		}

		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers, trustManagers, null);
		return context;
	}

	/**
	 * Loads a store file as the JDK's default type, else as each key store type of the
	 * NONDEFAULTKEYSTOREPROVIDER in turn; when none reads it, the first failure is thrown.
	 */
	private static KeyStore loadStore(String file, String password, Properties props)
			throws GeneralSecurityException, IOException
	{
		char[] pw = (password == null) ? null : password.toCharArray();
		try (InputStream in = new FileInputStream(file))
		{
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(in, pw);
			return store;
		}
		catch (IOException | GeneralSecurityException first)
		{
			Object other = props.get("NONDEFAULTKEYSTOREPROVIDER");
			if (other instanceof Provider)
			{
				for (Provider.Service service : ((Provider) other).getServices())
				{
					if (!"KeyStore".equals(service.getType()))
						continue;
					try (InputStream in = new FileInputStream(file))
					{
						KeyStore store = KeyStore.getInstance(service.getAlgorithm(), (Provider) other);
						store.load(in, pw);
						return store;
					}
					catch (IOException | GeneralSecurityException e)
					{
						// not of this type either
					}
				}
			}
			throw first;
		}
	}

	/**
	 * Trusts every server certificate (VALIDATESERVERCERTIFICATE=false).
	 */
	private static final class TrustAll implements X509TrustManager
	{
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
		{
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
		{
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return new X509Certificate[0];
		}
	}
}
