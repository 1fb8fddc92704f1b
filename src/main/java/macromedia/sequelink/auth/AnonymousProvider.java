package macromedia.sequelink.auth;

public class AnonymousProvider implements MGSSProvider
{

    private static final String ANONYMOUS = "Anonymous";

    public AnonymousProvider()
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
         return new AnonymousContext();
    }

    /**
     * lists the mechanisms supported by the provider
     *
     * @return  list of supported mechanisms by the provider
     */
    public String[] getMechs()  throws MGSSException
    {
      String[] retval = new String[1];
      retval[0] = ANONYMOUS;
      return (retval);
    }

    /**
     * checks if mechanism is supported by the provider
     *
     * @param   mechanism
     * @return  true if supported otherwise false
     */
    public boolean isMechSupported(String mechanism) throws MGSSException
    {
      // Matching ignores case, so "anonymous" is accepted; a null name returns false.
      if (ANONYMOUS.equalsIgnoreCase(mechanism))
        return (true);
      else
        return (false);
    }

    /**
     * checks if one of a list of mechanisms is supported by the provider
     *
     * @param   mechanism
     * @return  true if any is supported otherwise false
     */
    public boolean isMechSupported(String[] mechanism) throws MGSSException
    {
      // A null array throws; null entries are simply skipped by the comparison.
      for (int count=0; count<mechanism.length; count++)
      {
        if (ANONYMOUS.equalsIgnoreCase(mechanism[count]))
          return (true);
      }
      return (false);
    }
}
