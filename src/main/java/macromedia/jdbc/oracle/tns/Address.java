package macromedia.jdbc.oracle.tns;

import java.util.ArrayList;

/**
 * Parses, stores, and writes out ADDRESS information.
 */
public class Address
{
    /** The revision keyword. */
    private static String footprint = "$Revision$";

    /**
     * Protocol codes are plain ints compared with ==. toString writes only TCP and TCPS, so IPC,
     * NMP and NONE addresses produce an empty string.
     */
    public static int PROTOCOL_TCP = 0;
    public static int PROTOCOL_TCPS = 1;
    public static int PROTOCOL_IPC = 2;
    public static int PROTOCOL_NMP = 3;
    public static int PROTOCOL_NONE = 4;

    /** The protocol used for this address.  One of PROTOCOL_TCP, PROTOCOL_TCPS, PROTOCOL_IPC, PROTOCOL_NMP, PROTOCOL_NONE. */
    private int protocol = Address.PROTOCOL_NONE;

    /** The port to use.  Only used when protocol is PROTOCOL_TCP or PROTOCOL_TCPS. */
    private int port = 1521;

    /** The host name/address to use.  Only used when the protocol is PROTOCOL_TCP or PROTOCOL_TCPS. */
    private String host = "";

    /**
     * Constructor used to create a "generic" address.  A generic address
     * will use the given host, port, and security protocol.
     */
    Address (String host, String port, boolean secure) {
        // A null or empty host falls back to "localhost", and a null or empty port falls back to
        // 1521.
        this.host = (host != null && host.length() != 0)? host : "localhost";
        // Integer.parseInt throws NumberFormatException for a non-numeric port, and no range check
        // is made.
        this.port = (port != null && port.length() != 0)? Integer.parseInt(port) : 1521;
        this.protocol = (secure)? Address.PROTOCOL_TCPS : Address.PROTOCOL_TCP;
    }

    /**
     * Constructs an address from a parameter.
     *
     * @param p the parameter containing this address.
     */
    Address (TnsParameter p)
    {
        // Get all the values.
        ArrayList al = p.getValues();
        int len = al.size();

        // Parse out each value
        for (int i=0;i<len;i++) {
	    // Each value is parsed again as its own name=value parameter. Unrecognized names are
	    // ignored, and a repeated name keeps its last value.
	    TnsParameter x = new TnsParameter((String)al.get(i));

	    // A PROTOCOL value outside the four known ones leaves the protocol unchanged, which is
	    // PROTOCOL_NONE unless an earlier entry set it.
	    if (x.matchesName("PROTOCOL"))
	    {
		// The PROTOCOL has the form
		// (PROTOCOL=[ipc | tcp | tcps | nmp])
                if (x.matchesValue("TCP")) {
                    protocol = Address.PROTOCOL_TCP;
                } else if (x.matchesValue("TCPS")) {
                    protocol = Address.PROTOCOL_TCPS;
                } else if (x.matchesValue("IPC")) {
                    protocol = Address.PROTOCOL_IPC;
                } else if (x.matchesValue("NMP")) {
                    protocol = Address.PROTOCOL_NMP;
                }
	    }
	    else if (x.matchesName("PORT"))
	    {
		// The PORT has the form
		// (PORT=#port#)
                port = Integer.parseInt(x.getValue());
            }
	    else if (x.matchesName("HOST"))
	    {
		// The HOST has the form
		// (HOST=#hostname#)
                host = x.getValue();
            }
        }
    }

    /**
     * @return the port used by this address.
     */
    public int getPort ()
    {
        return port;
    }

    /**
     * @return the host name/address used by this address.
     */
    public String getHost ()
    {
        return host;
    }

    /**
     * @return the protocol used by this address.
     */
    public int getProtocol ()
    {
        return protocol;
    }

    /**
     * Converts this address to a String that can be used in a TNS connect string.
     */
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();

        // Only TCP and TCPS are written, so other protocols vanish from any enclosing list's text.
        if (protocol == Address.PROTOCOL_TCP) {
            sb.append("(ADDRESS=(PROTOCOL=tcp)(PORT=" + port + ")(HOST=" + host + "))");
        } else if (protocol == Address.PROTOCOL_TCPS) {
            sb.append("(ADDRESS=(PROTOCOL=tcps)(PORT=" + port + ")(HOST=" + host + "))");
        }

        return sb.toString();
    }
}
