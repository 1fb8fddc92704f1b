/*
 * Extends the parent's UID and PWD selection with a NEWPWD entry, copying each of the three only
 * when present and returning null for null input.
 */
package macromedia.sequelink.auth;

import java.util.Properties;

public class UID_PWD_NPWDContext extends UID_PWDContext
{
	public Properties getApplicableProperties(Properties properties)
	{
		Properties props = null;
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
			String newpwd = null;
			if ((newpwd = properties.getProperty("NEWPWD")) != null) {
				props.put("NEWPWD", newpwd);
			}
		}
		return props;
	}
}
