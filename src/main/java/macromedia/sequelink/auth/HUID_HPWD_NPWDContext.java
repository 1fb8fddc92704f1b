/*
 * Variant that also forwards a new password. The inherited HUID and HPWD checks still gate the
 * logon, while NEWPWD is optional.
 */
package macromedia.sequelink.auth;

import java.util.Properties;

public class HUID_HPWD_NPWDContext extends HUID_HPWDContext
{
    /**
     * Same filtering as the parent plus NEWPWD, so the token carries all three keys when they are
     * present.
     */
    public Properties getApplicableProperties(Properties props)
    {
        Properties applicableProperties = null;

        if (props != null)
        {
            applicableProperties = new Properties();
            String s = null;

            if ((s = props.getProperty("HUID")) != null)
                applicableProperties.put("HUID", s);
            if ((s = props.getProperty("HPWD")) != null)
                applicableProperties.put("HPWD", s);
            if ((s = props.getProperty("NEWPWD")) != null)
                applicableProperties.put("NEWPWD", s);
        }
        return applicableProperties;
    }
}
