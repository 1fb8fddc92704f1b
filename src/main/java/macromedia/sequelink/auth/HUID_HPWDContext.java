/*
 * Host-logon context for the HUID/HPWD mechanism. The user name and password are read from the
 * HUID and HPWD entries of the attributes given to setAttribs, and both return null before
 * setAttribs is called.
 */
package macromedia.sequelink.auth;

import java.util.Properties;

public class HUID_HPWDContext extends HostUIDContext
{
    private static final String HUID = "HUID";
    private static final String HPWD = "HPWD";


    public String getUserName() throws MGSSException
    {
        if (attributes == null)
            return null;

        return attributes.getProperty(HUID);
    }

    public String getPassword() throws MGSSException
    {
        if (attributes == null)
            return null;

        return attributes.getProperty(HPWD);
    }

    /**
     * Copies only HUID and HPWD and skips any that are absent; a null input gives null, not an
     * empty set.
     */
    public Properties getApplicableProperties(Properties props)
    {
        Properties applicableProperties = null;

        if (props != null)
        {
            applicableProperties = new Properties();
            String s = null;

            if ((s = props.getProperty(HUID)) != null)
                applicableProperties.put(HUID, s);
            if ((s = props.getProperty(HPWD)) != null)
                applicableProperties.put(HPWD, s);
        }
        return applicableProperties;
    }
}
