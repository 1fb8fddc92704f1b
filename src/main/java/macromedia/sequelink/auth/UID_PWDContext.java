/*
 * Reads the user name and password from the UID and PWD entries of the inherited attributes. It
 * also copies just those two entries out of a given property set.
 */
package macromedia.sequelink.auth;

import java.util.Properties;

public class UID_PWDContext extends HostUIDContext
{
	private final static String UID = "UID";
	private final static String PWD = "PWD";

	public String getUserName() throws MGSSException
	{
		return (attributes == null) ? null : attributes.getProperty(UID);
	}

	public String getPassword() throws MGSSException
	{
		return (attributes == null) ? null : attributes.getProperty(PWD);
	}

	public Properties getApplicableProperties(Properties properties)
	{
		Properties props = null;
		// A null input gives null rather than an empty set. Missing entries are left out, since
		// Properties.put rejects null values.
		if (properties != null) {
			props = new Properties();
			String uid = null;
			if ((uid = properties.getProperty("UID")) != null) {
				props.put("UID", uid);
			}
			String pwd = null;
			if ((pwd = properties.getProperty("PWD")) != null) {
				props.put("PWD", pwd);
			}
		}
		return props;
	}
}
