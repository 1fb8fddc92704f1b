package macromedia.jdbc.oracle.tns;

import java.sql.SQLException;
import java.util.ArrayList;

import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * Stores a fully-instantiated connect descriptor.
 */
public class ConnectDescriptor
{
    /** The revision keyword. */
    private static String footprint = "$Revision$";

    /** Address to use in connect string. */
    private Address address;

    /** Data to use in connect string. */
    private ConnectData connectData;

    /** SDU value to use in connect string. */
    private int sdu;

    /** Connect data prefix to use when converting back to connect string. */
    private String prefix;

    /**
     * Constructor used for basic address.
     *
     * @param host the host name/address.
     * @param port the server port.
     * @param serviceName the service name (use instead of sid).
     * @param sid the sid to use (use instead of serviceName).
     * @param server the server type to request.
     * @param userRecovery the user recovery field.
     * @param sdu the SDU to use.
     * @param secure whether the address uses TCPS.
     * @exception SQLException Thrown if the server type is not recognized.
     */
    public ConnectDescriptor (String host, String port, String serviceName, String sid, String server, String userRecovery, int sdu, boolean secure, BaseExceptions exceptions) throws SQLException {
        // A null prefix makes toConnectString build the whole DESCRIPTION around this single
        // address.
        address = new Address (host, port, secure);
        connectData = new ConnectData (serviceName, sid, server, userRecovery, exceptions);
        this.sdu = sdu;
        this.prefix = null;
    }

    /**
     * Constructor used for a redirect connect string.
     *
     * @param defaults used to get the connect data and SDU.
     * @param connectString the redirect connect string.
     */
    public ConnectDescriptor (ConnectDescriptor defaults, String connectString) {
        // Just use the connect data and sdu as the default
        // and override the address.  For that we actually just parse
        // the string as a TnsParameter
        this.connectData = defaults.getConnectData ();
        // A redirect keeps the original connect data object and SDU, and only the address is
        // replaced.
        this.sdu = defaults.sdu;

        // The outer parentheses are removed so the first name is the top-level keyword, ADDRESS or
        // DESCRIPTION.
        TnsParameter p = new TnsParameter(TnsParameter.stripParentheses(connectString));
        
        if (p.matchesName("ADDRESS")) {
            address = new Address(p);
        } else if (p.matchesName("DESCRIPTION")) {
            Description d = new Description(p);
            ArrayList c = d.getAddresses();
            UtilDebug.trace("Only one address expected in DESCRIPTION",c.size() == 1);
            // Only the first entry of the redirected DESCRIPTION is used.
            address = (Address)c.get(0);
        }
        else
        {
            // For any other keyword the address stays null.
            UtilDebug.trace("Unexpected redirect connect string",false);
        }
        
        this.prefix = null;
    }

    /**
     * Constructor.
     *
     * @param address the address to use in the format.
     * @param connectData the connect data to use in the format.
     * @param sdu the SDU to use in the format.
     * @param prefix the prefix to output in front of each connect string.
     */
    ConnectDescriptor (Address address, ConnectData connectData, int sdu, String prefix)
    {
	    // Just save the values
	    this.address = address;
        this.connectData = connectData;
	    this.sdu = sdu;
        this.prefix = prefix;
    }

    /**
     * @return the sdu used for this connect descriptor.
     */
    public int getSDUSize ()
    {
        return sdu;
    }

    /**
     * @return the address used for this connect descriptor.
     */
    public Address getAddress ()
    {
        return address;
    }

    /**
     * @return the connect data for this connect descriptor.
     */
    public ConnectData getConnectData ()
    {
        return connectData;
    }

    /**
     * Appends the given string to the prefix to use when writing the address.
     *
     * @param prefix the prefix string to add to the output connect string.
     */
    public void appendPrefix (String prefix)
    {
        // Suffixes build up in call order, and the first call on a null prefix simply sets it.
        if (this.prefix == null)
            this.prefix = prefix;
        else
            this.prefix = this.prefix + prefix;
    }

    /**
     * Converts this connect descriptor into a TNS-compliant connect string.  The final connect
     * string must include connect data info, so this method requires a ConnectId and appends
     * the ConnectData information specific to this descriptor.
     *
     * @param  connectId the ConnectId to use for this connect string/descriptor.
     */
    public String toConnectString (ConnectId connectId)
    {
        // A prefix already holds "(DESCRIPTION=" and the address text. Only connect data, CID and
        // the closing ")" of DESCRIPTION are added after it.
        if (prefix == null) {
            return "(DESCRIPTION=" + address + connectData + connectId + ")";
        }

        return prefix + connectData + connectId + ")";
    }
}
