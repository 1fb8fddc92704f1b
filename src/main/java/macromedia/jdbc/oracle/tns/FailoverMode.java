package macromedia.jdbc.oracle.tns;

import java.util.ArrayList;

/**
 * Parses, stores, and writes out FAILOVER_MODE information.
 */
public class FailoverMode
{
    /** The revision keyword. */
    private static String footprint = "$Revision$";

    /** The value for TYPE not set. */
    public static final int TYPE_UNSET = 0;

    /** The value for TYPE set to NONE. */
    public static final int TYPE_NONE = 1;

    /** The value for TYPE set to SESSION. */
    public static final int TYPE_SESSION = 2;

    /** The value for TYPE set to SELECT. */
    public static final int TYPE_SELECT = 3;

    /** The value for METHOD not set. */
    public static final int METHOD_UNSET = 0;

    /** The value for METHOD set to PRECONNECT. */
    public static final int METHOD_PRECONNECT = 1;

    /** The value for METHOD set to BASIC. */
    public static final int METHOD_BASIC = 2;

    /** The value for BACKUP.  Defaults to an empty string. */
    private String backup = "";

    /** The value for TYPE. Defaults to TYPE_UNSET. */
    private int type = FailoverMode.TYPE_UNSET;

    /** The value for METHOD. Defaults to METHOD_UNSET. */
    private int method = FailoverMode.METHOD_UNSET;

    /** The value for RETRIES.  Defaults to Integer.MAX_VALUE. */
    private int retries = Integer.MAX_VALUE;

    /** The value for DELAY.  Defaults to Integer.MAX_VALUE. */
    private int delay = Integer.MAX_VALUE;

    /**
     * Constructs failover information from a parameter.
     *
     * @param p the parameter containing this failover data.
     */
    FailoverMode (TnsParameter p)
    {
        // Get all the values.
        ArrayList al = p.getValues();
        int len = al.size();

        // Parse out each value
        for (int i=0;i<len;i++) {
	        // Unrecognized TYPE or METHOD values leave the earlier setting. RETRIES and DELAY use
	        // Integer.parseInt, which throws NumberFormatException on non-numeric text, and no
	        // range check is made.
	        TnsParameter x = new TnsParameter((String)al.get(i));

	        if (x.matchesName("BACKUP")) {
		        // The BACKUP has the form
		        // (BACKUP=##backup##)
                backup = x.getValue();
            } else if (x.matchesName("TYPE")) {
		        // The TYPE has the form
		        // (TYPE=[SESSION | SELECT | NONE])
                if (x.matchesValue("SESSION"))
                    type = FailoverMode.TYPE_SESSION;
                else if (x.matchesValue("SELECT"))
                    type = FailoverMode.TYPE_SELECT;
                else if (x.matchesValue("NONE"))
                    type = FailoverMode.TYPE_NONE;
	        } else if (x.matchesName("METHOD")) {
		        // The METHOD has the form
		        // (METHOD=[BASIC | PRECONNECT])
                if (x.matchesValue("PRECONNECT"))
                    method = FailoverMode.METHOD_PRECONNECT;
                else if (x.matchesValue("BASIC"))
                    method = FailoverMode.METHOD_BASIC;
	        } else if (x.matchesName("RETRIES")) {
		        // The RETRIES has the form
		        // (RETRIES=#retries#)
                retries = Integer.parseInt(x.getValue());
	        } else if (x.matchesName("DELAY")) {
		        // The DELAY has the form
		        // (DELAY=#delay#)
                delay = Integer.parseInt(x.getValue());
	        }
        }
    }

    /**
     * @return the backup string.
     */
    public String getBackup ()
    {
        return backup;
    }

    /**
     * @return the type of failover.
     */
    public int getType ()
    {
        return type;
    }

    /**
     * @return the method used for failover.
     */
    public int getMethod ()
    {
        return method;
    }

    /**
     * @return the delay used on finding a failed connection.
     */
    public int getDelay ()
    {
        return delay;
    }

    /**
     * @return the number of retries when finding failed connections.
     */
    public int getRetries ()
    {
        return retries;
    }

    /**
     * Converts this failover information into a connect string fragment.
     */
    @Override
    public String toString ()
    {
        // Each sub-parameter is written only when set. The unset markers are TYPE_UNSET,
        // METHOD_UNSET, an empty backup, and Integer.MAX_VALUE for RETRIES and DELAY, so an
        // explicit 2147483647 is also omitted.
        StringBuilder sb = new StringBuilder();

        sb.append("(FAILOVER_MODE=");

        // Write out the type if needed
        if (type != FailoverMode.TYPE_UNSET) {
            sb.append("(TYPE=");
            // There is no default branch. Only TYPE_NONE, TYPE_SESSION and TYPE_SELECT can be set
            // by parsing.
            switch (type) {
                case TYPE_SESSION:
                    sb.append("session");
                    break;
                case TYPE_SELECT:
                    sb.append("select");
                    break;
                case TYPE_NONE:
                    sb.append("none");
                    break;
            }
            sb.append(")");
        }

        // Write out the method information.
        if (method != FailoverMode.METHOD_UNSET) {
            // Any method other than PRECONNECT is written as basic. Parsing only ever sets
            // PRECONNECT or BASIC.
            sb.append("(METHOD=" + ((method==FailoverMode.METHOD_PRECONNECT)? "preconnect" : "basic") + ")");
        }

        // Write out the backup information.
        if (backup.length() != 0)
            sb.append("(BACKUP=" + backup + ")");

        // Write out the retries
        if (retries != Integer.MAX_VALUE)
            sb.append("(RETRIES=" + retries + ")");

        // Write out the delay
        if (delay != Integer.MAX_VALUE)
            sb.append("(DELAY=" + delay + ")");

        // With nothing set, the output is "(FAILOVER_MODE=)".
        sb.append(")");

        return sb.toString();
    }
}
