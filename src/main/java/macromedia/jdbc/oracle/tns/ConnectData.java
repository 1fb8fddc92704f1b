package macromedia.jdbc.oracle.tns;

import java.sql.SQLException;
import java.util.ArrayList;

import macromedia.jdbc.oracle.base.BaseExceptions;

/**
 * Stores and writes out CONNECT_DATA information.
 */
public class ConnectData
{
    /** The revision keyword. */
    private static String footprint = "$Revision$";

    /** Value for the SERVER parameter.  Indicates to use a shared server connection. */
    public static int SERVER_SHARED = 0;

    /** Value for the SERVER parameter.  Indicates to use a dedicated server connection. */
    public static int SERVER_DEDICATED = 1;

    /** Value for the SERVER parameter.  Indicates to use the default server connection. */
    public static int SERVER_DEFAULT = 2;

    /** The value for SERVICE_NAME.  Defaults to an empty string. */
    private String serviceName = "";

    /** The value for UR.  Defaults to an empty string. */
    private String userRecovery = "";

    /** The value for SID.  Defaults to an empty string. */
    private String sid = "";

    /** The value for SERVER.  Set to SERVER_DEFAULT by default. */
    private int server = ConnectData.SERVER_DEFAULT;

    /** The value for FAILOVER_MODE. */
    private FailoverMode failoverMode;

    /** The value for GLOBAL_NAME.  Defaults to an empty string. */
    private String globalName = "";

    /** The value for HS.  Defaults to false. */
    private boolean handshake;

    /** The value for INSTANCE_NAME.  Defaults to an empty string. */
    private String instanceName = "";

    /** The value for RDB_DATABASE.  Defaults to an empty string. */
    private String rdbDatabase = "";

    /**
     * Constructor.
     *
     * @param serviceName the service name used for this data.
     * @param sid the sid or instance used for this data.
     * @param server the server type to request.
     * @param userRecovery the user recovery scheme to use.
     * @exception SQLException Thrown if the server type is not recognized.
     */
    public ConnectData(String serviceName, String sid, String server, String userRecovery, BaseExceptions exceptions) throws SQLException {
        // The server type is matched case-insensitively. Anything other than DEDICATED or SHARED
        // raises error 10419 with state 08001. Null or empty gives SERVER_DEFAULT, which is never
        // written out.
        if (server != null && server.length() != 0) {
	        if (server.equalsIgnoreCase("DEDICATED"))
	            this.server = SERVER_DEDICATED;
	        else if (server.equalsIgnoreCase("SHARED"))
	            this.server = SERVER_SHARED;
            else
                throw exceptions.createWithState(10419, "08001");
        } else {
            this.server = SERVER_DEFAULT;
        }

        // A service name takes precedence over a SID, and with neither given the SID is "ORCL".
        // This constructor sets only one of the two, so toString writes only one.
        if ((sid == null || sid.length() == 0) && (serviceName == null || serviceName.length() == 0))
            this.sid = "ORCL";
        else if (serviceName != null && serviceName.length() > 0)
            this.serviceName = serviceName;
        else
            this.sid = sid;

	    // An absent UR stays empty, so no (UR=) entry is written.
	    if (userRecovery != null && userRecovery.length() > 0)
            this.userRecovery = userRecovery;
    }

  /**
    * Constructs connect data from a parameter.
    *
    * @param p the parameter containing this connect data.
    */
    ConnectData (TnsParameter p)
    {
        // Get all the values.
        ArrayList al = p.getValues();
        int len = al.size();

        // Parse out each value
        for (int i=0;i<len;i++) {
            // Unlike the other constructor, this one ignores unknown SERVER values and keeps the
            // default, and it may set both SID and SERVICE_NAME. failoverMode stays null unless
            // FAILOVER_MODE is present.
            TnsParameter x = new TnsParameter((String)al.get(i));

            if (x.matchesName("SID")) {
                // The SID has the form
                // (SID=#sid#)
                sid = x.getValue();
            } else if (x.matchesName("SERVICE_NAME")) {
                // The SERVICE_NAME has the form
                // (SERVICE_NAME=#service#)
                serviceName = x.getValue();
            } else if (x.matchesName("UR")) {
                // The UR has the form
                // (UR=#urfield#)
                userRecovery = x.getValue();
            } else if (x.matchesName("SERVER")) {
                // The SERVER has the form
                // (SERVER=[shared | dedicated])
                if (x.matchesValue("SHARED"))
                    server = SERVER_SHARED;
                else if (x.matchesValue("DEDICATED"))
                    server = SERVER_DEDICATED;
            } else if (x.matchesName("FAILOVER_MODE")) {
                // The FAILOVER_MODE has the form
                // (FAILOVER_MODE=...)
                failoverMode = new FailoverMode(x);
            } else if (x.matchesName("GLOBAL_NAME")) {
                // The GLOBAL_NAME has the form
                // (GLOBAL_NAME=...)
                globalName = x.getValue();
            } else if (x.matchesName("RDB_DATABASE")) {
                // The RDB_DATABASE has the form
                // (RDB_DATABASE=...)
                rdbDatabase = x.getValue();
            } else if (x.matchesName("INSTANCE_NAME")) {
                // The INSTANCE_NAME has the form
                // (INSTANCE_NAME=...)
                instanceName = x.getValue();
            } else if (x.matchesName("HS")) {
                // The HS has the form
                // (HS=OK)
                handshake = x.matchesValue("OK");
            }
        }
    }

    /**
     * @return the service name used for this connect data.
     */
    public String getServiceName ()
    {
        return serviceName;
    }

    /**
     * @return the user recovery scheme for this connect data.
     */
    public String getUserRecovery ()
    {
        return userRecovery;
    }

    /**
     * @return the SID used for this connect data.
     */
    public String getSID ()
    {
        return sid;
    }

    /**
     * @return the server type used for this connect data.
     */
    public int getServer ()
    {
        return server;
    }

    /**
     * @return the failover mode used for this connect data.
     */
    public FailoverMode getFailoverMode ()
    {
        return failoverMode;
    }

    /**
     * @return the global name used for this connect data.
     */
    public String getGlobalName ()
    {
        return globalName;
    }

    /**
     * @return whether HS=OK is set for this connect data.
     */
    public boolean getHandshake ()
    {
        return handshake;
    }

    /**
     * @return the instance name used for this connect data.
     */
    public String getInstanceName ()
    {
        return instanceName;
    }

    /**
     * @return the rdb database used for this connect data.
     */
    public String getRdbDatabase ()
    {
        return rdbDatabase;
    }

    /**
     * Converts this connect data to a String that can be
     * used in a TNS connect string.
     */
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();

        sb.append("(CONNECT_DATA=");

        // Write the user recovery information.
        if (userRecovery.length() != 0) {
            sb.append("(UR=" + userRecovery + ")");
        }

        // Write the service name information.
        if (serviceName.length() != 0) {
            sb.append("(SERVICE_NAME=" + serviceName + ")");
        }

        // Write the sid information.
        if (sid.length() != 0) {
            sb.append("(SID=" + sid + ")");
        }

        // Write the global name.
        if (globalName.length() != 0) {
            sb.append("(GLOBAL_NAME=" + globalName + ")");
        }

        // Write the instance name.
        if (instanceName.length() != 0) {
            sb.append("(INSTANCE_NAME=" + instanceName + ")");
        }

        // Write the RDB Database.
        if (rdbDatabase.length() != 0) {
            sb.append("(RDB_DATABASE=" + rdbDatabase + ")");
        }

        // Write the handshake.
        if (handshake)
            sb.append("(HS=ok)");

        // Write the server type.
        if (server != SERVER_DEFAULT)
        {
            // SERVER is written only for an explicit shared or dedicated request.
            sb.append("(SERVER=" + ((server==SERVER_DEDICATED)? "DEDICATED" : "SHARED") + ")");
        }

        return sb.toString();
    }
}
