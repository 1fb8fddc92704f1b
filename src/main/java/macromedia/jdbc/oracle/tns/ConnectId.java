package macromedia.jdbc.oracle.tns;

/**
 * Stores and writes out CONNECT_ID information.
 */
public class ConnectId
{
    /** The revision keyword. */
    private static String footprint = "$Revision$";

    /** The program running.  Always an empty string. */
    private String program = "";

    /** The host running.  Always "__jdbc__" */
    private String host = "__jdbc__";

    /** The user running.  This is set to the user.name property by default, but can be overridden via the constructor. */
    private String user;

    /**
     * Constructor.
     *
     * @param proxyUser the proxy user to pass along to the server; when null or empty the user.name property is used.
     */
    public ConnectId (String proxyUser)
    {
        // An empty proxy user is treated like null, and the user.name property is used instead.
        if (proxyUser != null && proxyUser.length() != 0)
            user = proxyUser;
        else
            user = System.getProperty("user.name");
    }

    /**
     * Converts this connect id to a string that can be used in a TNS connect string.
     */
    @Override
    public String toString ()
    {
        // The three closing parentheses close USER, CID and the enclosing CONNECT_DATA, which
        // ConnectData.toString leaves open. This text must therefore directly follow the connect
        // data.
        return "(CID=(PROGRAM=" + program + ")(HOST=" + host + ")(USER=" + user + ")))";
    }
}
