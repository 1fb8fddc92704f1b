package macromedia.jdbc.oracle.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * A properties resource that lies next to a class (the name is resolved as Class.getResource
 * resolves it). The resource is read inside a privileged block, so that under a security
 * manager this code's permissions apply.
 */
public class PropertyResource
{
	private static String footprint = "$Revision$";

	private final Class owner;

	private final String name;

	public PropertyResource(Class owner, String name)
	{
		this.owner = owner;
		this.name = name;
	}

	/**
	 * Reads the resource; a missing or unreadable resource is error 1070 naming it.
	 */
	public Properties getProperties() throws OracleException
	{
		InputStream in = (InputStream) AccessController.doPrivileged(new PrivilegedAction()
		{
			@Override
			public Object run()
			{
				return owner.getResourceAsStream(name);
			}
		});
		if (in == null)
			throw new OracleException(1070, "The resource " + name + " could not be found.");
		try
		{
			Properties props = new Properties();
			props.load(in);
			return props;
		}
		catch (IOException e)
		{
			throw new OracleException(1070, "The resource " + name + " could not be read: " + e.getMessage());
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				// nothing more to read
			}
		}
	}
}
