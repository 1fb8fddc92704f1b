package macromedia.sequelink.auth;

public class HostUIDProvider implements MGSSProvider
{

    public static final String UID_PWD = "OSLogon(Uid,Pwd)";
    public static final String HUID_HPWD = "OSLogon(Huid,Hpwd)";
    public static final String UID_PWD_NEWPWD = "OSLogon(Uid,Pwd,Npwd)";
    public static final String HUID_HPWD_NEWPWD = "OSLogon(Huid,Hpwd,Npwd)";
    public static final String UID = "UID";
    public static final String PWD = "PWD";
    public static final String HUID = "HUID";
    public static final String HPWD = "HPWD";
    public static final String NEWPWD = "NEWPWD";
    public static final int VERSION = 1;
    public static final int MINVERSION = 1;
    public static final int MAXVERSION = 1;  //latest supported AttribListToken version


    /**
     * Returned directly by getMechs, so callers share and could modify this array.
     */
    private static final String[] supportedMechanisms = {
        UID_PWD, HUID_HPWD, UID_PWD_NEWPWD, HUID_HPWD_NEWPWD };


    public HostUIDProvider()
    {
    }

    public MGSSCredential acquireCredential(StringBuffer principalName,
                                 String mechName, int usage)
       throws MGSSException
    {
        return new EmptyCredential();
    }

    public MGSSContext getSecContext(String mechName, int peerMajorVersion)
      throws MGSSException
    {
        // Mechanism names match ignoring case; any other name fails with code 1.
        if (UID_PWD.equalsIgnoreCase(mechName))
            return new UID_PWDContext();
        if (HUID_HPWD.equalsIgnoreCase(mechName))
            return new HUID_HPWDContext();
        if (UID_PWD_NEWPWD.equalsIgnoreCase(mechName))
            return new UID_PWD_NPWDContext();
        if (HUID_HPWD_NEWPWD.equalsIgnoreCase(mechName))
            return new HUID_HPWD_NPWDContext();

        throw new MGSSException(MGSSException.BAD_MECH);
    }

    /**
     * lists the mechanisms supported by the provider
     *
     * @return  list of supported mechanisms by the provider
     */
    public String[] getMechs()  throws MGSSException
    {
      return (supportedMechanisms);
    }

    /**
     * checks if mechanism is supported by the provider
     *
     * @param   mechanism
     * @return  true if supported otherwise false
     */
    public boolean isMechSupported(String mechanism) throws MGSSException
    {
        if (UID_PWD.equalsIgnoreCase(mechanism) ||
            HUID_HPWD.equalsIgnoreCase(mechanism) ||
            UID_PWD_NEWPWD.equalsIgnoreCase(mechanism) ||
            HUID_HPWD_NEWPWD.equalsIgnoreCase(mechanism))
            return true;

        return false;
    }

    /**
     * checks if one of a list of mechanisms is supported by the provider
     *
     * @param   mechanism
     * @return  true if any is supported otherwise false
     */
    public boolean isMechSupported(String[] mechanism) throws MGSSException
    {
        int count, i;
        // A null array throws here.
        count = mechanism.length;
        for (i = 0; i < count; i++)
        {
            if (UID_PWD.equalsIgnoreCase(mechanism[i]) ||
                HUID_HPWD.equalsIgnoreCase(mechanism[i]) ||
                UID_PWD_NEWPWD.equalsIgnoreCase(mechanism[i]) ||
                HUID_HPWD_NEWPWD.equalsIgnoreCase(mechanism[i]) )
                return true;
        }
        return false;
    }
}
