package macromedia.jdbc.oracle.util;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * A JAAS login for Kerberos. The configuration is the name of an entry of the JAAS login
 * configuration (java.security.auth.login.config), by default JDBC_DRIVER_01, which names the
 * login module (for example the JDK's Krb5LoginModule) and its options.
 */
public class KerberosLogin
{
	private static String footprint = "$Revision$";

	/** The login configuration entry used when none is given. */
	public static final String DEFAULT_CONFIG_NAME = "JDBC_DRIVER_01";

	/** The login configuration entry of this login. */
	String jaasConfig;

	private LoginContext loginContext;

	public KerberosLogin(String jaasConfig)
	{
		this.jaasConfig = (jaasConfig != null) ? jaasConfig : DEFAULT_CONFIG_NAME;
	}

	/**
	 * Logs in and returns the authenticated Subject; any failure is error 1026.
	 */
	public Subject login() throws OracleException
	{
		try
		{
			loginContext = new LoginContext(jaasConfig);
			loginContext.login();
			return loginContext.getSubject();
		}
		catch (LoginException e)
		{
			throw new OracleException(1026, e.getMessage());
		}
		catch (SecurityException e)
		{
			throw new OracleException(1026, e.getMessage());
		}
	}

	/**
	 * Logs out the Subject of the last successful login; without one there is nothing to do.
	 */
	public void logout() throws OracleException
	{
		if (loginContext == null)
			return;
		try
		{
			loginContext.logout();
		}
		catch (LoginException e)
		{
			throw new OracleException(1026, e.getMessage());
		}
	}
}
