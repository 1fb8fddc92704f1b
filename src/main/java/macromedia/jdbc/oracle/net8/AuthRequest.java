/*
 * Builds and parses the authentication exchange message. The constructor picks function code 115
 * or 118 from the logon flags and whether a user name is present, and fills in client details,
 * falling back to defaults when they are missing. writeBody encodes the user name followed by key,
 * value and flag triples, in one of three layouts: the new-logon layout with session id and serial
 * number, the layout used once a session token is held, or the initial layout with program,
 * terminal, machine and an optional pid. readBody decodes the triples through readFields. Under
 * code 118 it stores the session token and key-derivation parameters and switches to code 115, so
 * a later writeBody can send the token layout; otherwise it records session id, serial number and
 * version number.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;
import java.util.Arrays;

import macromedia.jdbc.oracle.util.OracleException;

public class AuthRequest extends Message2
{
    private static String footprint = "$Revision$";

    /**
     * Kept as chars; writeBody upper-cases it unless the first char is a double quote.
     */
    private char[] userName;
    /**
     * Sent as the password value in the token layout. writeBody reads its length directly, so
     * setSessionData must have run before a token-layout write; that setter turns null into an
     * empty array.
     */
    private byte[] sessionData;
    private java.lang.String hostName;
    private java.lang.String programName;
    private java.lang.String host;
    private java.lang.String pid;
    /**
     * Sent as the terminal value, and also used as the host name when the local host lookup fails.
     */
    private java.lang.String terminal = "unknown";
    private boolean useUnicode;
    /**
     * Logon flag word written after the user name length. The constructor always ORs in
     * LOGON_FLAG_ONE, setNewPassword replaces the whole word, and readBody adds LOGON_FLAG_256
     * when a session key arrives.
     */
    private int flags;
    /**
     * True only when both internal and external names are null. Then writeClientInfo is skipped
     * and the key counts leave out its two entries.
     */
    private boolean noClientInfo;

	/**
	 * Filled by readBody for replies outside function code 118, or by the setter, and sent in the
	 * new-logon layout.
	 */
	private String sessionId          = null;
    private String serialNumber       = null;

    private String internalName;
    private String externalName;

    /**
     * Each key below is written as its byte length followed by its raw bytes, and incoming keys
     * are matched by exact byte comparison, so changing any byte changes both what is sent and
     * what is recognised.
     */
    static final byte[] KEY_SESSION_ID	    = {65, 85, 84, 72, 95, 83, 69, 83, 83, 73, 79, 78, 95, 73, 68};
    static final byte[] KEY_SERIAL_NUM	    = {65, 85, 84, 72, 95, 83, 69, 82, 73, 65, 76, 95, 78, 85, 77};
    static final byte[] KEY_AUTH_PASSWORD   = {65, 85, 84, 72, 95, 80, 65, 83, 83, 87, 79, 82, 68};
    static final byte[] KEY_SESSION_KEY     = {65, 85, 84, 72, 95, 83, 69, 83, 83, 75, 69, 89};

    static final byte[] KEY_PROGRAM         = {65, 85, 84, 72, 95, 80, 82, 79, 71, 82, 65, 77, 95, 78, 77};
    static final byte[] KEY_TERMINAL        = {65, 85, 84, 72, 95, 84, 69, 82, 77, 73, 78, 65, 76};
    static final byte[] KEY_MACHINE         = {65, 85, 84, 72, 95, 77, 65, 67, 72, 73, 78, 69};
    static final byte[] KEY_PID             = {88, 122, 94, 70, 89, 92, 46, 19};

    /**
     * These two arrays end in a zero byte, which counts toward the length written before them.
     */
    static final byte[] KEY_INTERNAL_NAME   = {65, 85, 84, 72, 95, 73, 78, 84, 69, 82, 78, 65, 76, 78, 65, 77, 69,  0};
    static final byte[] KEY_EXTERNAL_NAME   = {65, 85, 84, 72, 95, 69, 88, 84, 69, 82, 78, 65, 76, 78, 65, 77, 69,  0};

    static final byte[] KEY_VFR_DATA        = {65, 85, 84, 72, 95, 86, 70, 82, 95, 68, 65, 84, 65};

	static final byte[] KEY_VERSION_NO	    = {65, 85, 84, 72, 95, 86, 69, 82, 83, 73, 79, 78, 95, 78, 79};

    /**
     * Unlike the other keys, this one is public, so code outside the package can refer to it.
     */
    public static final byte[] KEY_SPEEDY_KEY = {65, 85, 84, 72, 95, 80, 66, 75, 68, 70, 50, 95, 83, 80, 69, 69, 68, 89, 95, 75, 69, 89};
    static final byte[] KEY_CSK_SALT        = {65, 85, 84, 72, 95, 80, 66, 75, 68, 70, 50, 95, 67, 83, 75, 95, 83, 65, 76, 84};
    static final byte[] KEY_VGEN_COUNT      = {65, 85, 84, 72, 95, 80, 66, 75, 68, 70, 50, 95, 86, 71, 69, 78, 95, 67, 79, 85, 78, 84};
    static final byte[] KEY_SDER_COUNT      = {65, 85, 84, 72, 95, 80, 66, 75, 68, 70, 50, 95, 83, 68, 69, 82, 95, 67, 79, 85, 78, 84};

    private byte[] encryptedPassword;
    private byte[] newPassword;

	private byte[] pairKey;

	private long versionNumber;

    /**
     * Function code 115 results only from flags exactly equal to LOGON_FLAG_NEW or from a null or
     * empty user name; any other flags with a user name give 118. For example, flags 0 with a
     * two-char name gives 118, and flags 0x0400 gives 115.
     */
    public AuthRequest(char userName[], boolean useUnicode, int flags,
        String host, String executableName, String pid, String internalName, String externalName)
    {
        messageType	= 3;
		if(flags == LOGON_FLAG_NEW)
		{
			functionCode	= 115;
		}
		else
		{
			if((userName != null ) && (userName.length > 0))
			{
				functionCode	= 118;
			}
			else
			{
				functionCode	= 115;
			}
		}


		this.flags = flags | LOGON_FLAG_ONE;
        this.internalName = internalName;
        this.externalName = externalName;

        noClientInfo = (internalName==null) && (externalName==null);


        this.userName = userName;
        this.host = host;

        // An empty host counts as absent. The local host is then looked up, and any exception
        // falls back to the terminal value.
        if(this.host!=null && this.host.length()>0)
            hostName = this.host;
        else
        {
            try{
                // InetAddress.toString yields the host name and address joined by a slash, not the
                // bare name.
                hostName = java.net.InetAddress.getLocalHost().toString();
            }catch(Exception e){
                hostName = terminal;
            }
        }

        if (executableName != null && executableName.length() > 0)
        {
            this.programName = executableName;
        }
        else
        {
            this.programName = "JDBC Connect Client";
        }

        // An empty pid is stored as empty, which makes the initial layout send three keys instead
        // of four.
        if (pid != null && pid.length() > 0)
        {
            this.pid = pid;
        }
        else
        {
            this.pid = "";
        }

        this.useUnicode = useUnicode;
    }


    public String getSessionId()
    {
		return sessionId;
    }

	public long getVersionNumber()
	{
		return versionNumber;
	}

    public void setSessionId(String sessionId)
    {
		this.sessionId = sessionId;
    }

    public String getSerialNumber()
    {
		return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
		this.serialNumber = serialNumber;
    }

    public void setSessionData(byte[] sessionData)
    {
        if (sessionData == null)
        {
            this.sessionData = new byte[0];
        }
        else
        {
            this.sessionData = sessionData;
        }
    }

    /**
     * Null is ignored. Otherwise the flag word becomes exactly LOGON_FLAG_256 | LOGON_FLAG_TWO
     * (0x0102), dropping LOGON_FLAG_ONE and any flags given to the constructor.
     */
    public void setNewPassword(byte[] pass)
    {
        if(pass != null)
        {
            newPassword = pass;
			flags = (LOGON_FLAG_256 | LOGON_FLAG_TWO);
        }
    }

    public void setEncryptedPassword(byte[] pass)
    {
        encryptedPassword = pass;
    }

	/**
	 * Set only by readBody when a reply to function code 118 carries the session key; its presence
	 * selects the token layout in writeBody.
	 */
	private byte[] sessionToken;
    public byte[] getSessionToken()
    {
        return sessionToken;
	}

    /**
     * Null is ignored, so a key set earlier cannot be cleared through this setter.
     */
    public void setPairKey(byte[] pairKey)
    {
        if(pairKey!=null)
            this.pairKey = pairKey;
    }


    @Override
    public void writeBody(Net8PacketWriter packet) throws OracleException
    {
        // convert username to uppercase (except if quoted)
        byte[] userNameAry;

        if (userName != null && userName.length != 0)
        {
            // Names starting with a double quote are encoded as given. Others are upper-cased char
            // by char with Character.toUpperCase and then encoded with the packet's primary
            // charset.
            if (userName[0] != '"')
            {
                char[] tempArray = new char[userName.length];
                for (int i = 0; i < userName.length; i++)
                {
                    tempArray[i] = Character.toUpperCase(userName[i]);
                }
		        userNameAry = packet.getPrimaryCharset().encode(tempArray, 0,
		            tempArray.length);
            }
            else
                userNameAry = packet.getPrimaryCharset().encode(userName, 0,
                    userName.length);
        }
        else
        {
            userNameAry = new byte[0];
        }

        // Header: a marker byte, the encoded user name length, the flag word and another marker
        // byte, followed by a key count that depends on the layout.
        packet.writeByte((byte)1);
        packet.writeIntCompact(userNameAry.length);
        packet.writeIntCompact(flags);

        packet.writeByte((byte)1);

        // New-logon layout: two keys, or four when client info is sent.
        if ((flags & LOGON_FLAG_NEW) != 0)
        {
            if(noClientInfo)
                packet.writeIntCompact(2);
            else
                packet.writeIntCompact(4);

            // write username data
            packet.writeByte((byte)1);
            packet.writeByte((byte)1);

            // With useUnicode the name goes through writeBytes; otherwise its bytes are written
            // raw.
            if (useUnicode)
            {
                packet.writeBytes(userNameAry, 0, userNameAry.length);
            }
            else
            {
                packet.writeRawBytes(userNameAry, 0, userNameAry.length);
            }
            byte[] b = null;
            // write session info
            packet.writeIntCompact(KEY_SESSION_ID.length);
            packet.writeRawBytes(KEY_SESSION_ID, 0, KEY_SESSION_ID.length);
            b = packet.getPrimaryCharset().encode(this.sessionId);
            packet.writeIntCompact(b.length);
            packet.writeRawBytes(b, 0, b.length);
            // Each triple ends with its flag value, which is 0 here.
            packet.writeIntCompact(0);

            packet.writeIntCompact(KEY_SERIAL_NUM.length);
            packet.writeRawBytes(KEY_SERIAL_NUM, 0, KEY_SERIAL_NUM.length);
            b = packet.getPrimaryCharset().encode(this.serialNumber);
            packet.writeIntCompact(b.length);
            packet.writeRawBytes(b, 0, b.length);
            packet.writeIntCompact(0);

            if(!noClientInfo)
            {
                writeClientInfo(packet);
            }
        }
        else
        {
            if(sessionToken!=null)
            {
                // Token layout key count: 1 for the password, plus 2 for client info, plus one
                // each for new password, session key and pair key. For example, client info plus a
                // session key gives 1 + 2 + 1 = 4.
                int keyCount = 1;
				if(!noClientInfo)
				{
					keyCount +=2;
                }

				if(newPassword != null)
					keyCount++;

				if(encryptedPassword != null)
					keyCount++;

				if(pairKey != null)
					keyCount++;

	            packet.writeIntCompact(keyCount);
	            // write username data
	            packet.writeByte((byte)1);
	            packet.writeByte((byte)1);

	            if (useUnicode)
	            {
	                packet.writeBytes(userNameAry, 0, userNameAry.length);
	            }
	            else
	            {
	                packet.writeRawBytes(userNameAry, 0, userNameAry.length);
	            }
				packet.writeIntCompact(KEY_AUTH_PASSWORD.length);
				packet.writeRawBytes(KEY_AUTH_PASSWORD, 0, KEY_AUTH_PASSWORD.length);
				packet.writeIntCompact(sessionData.length);
				packet.writeRawBytes(sessionData, 0, sessionData.length);
			    packet.writeIntCompact(0);


				// New password
				if(newPassword != null)
				{
					packet.writeIntCompact(KEY_NEW_PASSWORD.length);
					packet.writeRawBytes(KEY_NEW_PASSWORD, 0, KEY_NEW_PASSWORD.length);
					packet.writeIntCompact(newPassword.length);
					packet.writeRawBytes(newPassword, 0, newPassword.length);
					packet.writeIntCompact(0);
				}

				if(encryptedPassword != null)
				{
					packet.writeIntCompact(KEY_SESSION_KEY.length);
					packet.writeRawBytes(KEY_SESSION_KEY, 0, KEY_SESSION_KEY.length);
					packet.writeIntCompact(encryptedPassword.length);
					packet.writeRawBytes(encryptedPassword, 0, encryptedPassword.length);
					// This triple alone carries flag value 1.
					packet.writeIntCompact(1);
				}

	            if(pairKey != null)
				{
	                packet.writeIntCompact(KEY_SPEEDY_KEY.length);
	                packet.writeRawBytes(KEY_SPEEDY_KEY, 0, KEY_SPEEDY_KEY.length);
	                packet.writeIntCompact(pairKey.length);
	                packet.writeRawBytes(pairKey, 0, pairKey.length);
	                packet.writeIntCompact(0);
	            }

			    if(!noClientInfo)
			    {
	                writeClientInfo(packet);
	            }
            }
			else
			{
	            // Initial layout: program, terminal and machine, plus pid when it is non-empty.
	            packet.writeIntCompact((pid != null && pid.length() > 0) ? 4 : 3);
	            // write username data
	            packet.writeByte((byte)1);
	            packet.writeByte((byte)1);

	            if (useUnicode)
	            {
	                packet.writeBytes(userNameAry, 0, userNameAry.length);
	            }
	            else if (userNameAry.length > 0)
	            {
	                packet.writeRawBytes(userNameAry, 0, userNameAry.length);
	            }
	            // write session info
	            packet.writeIntCompact(KEY_PROGRAM.length);
	            packet.writeRawBytes(KEY_PROGRAM, 0, KEY_PROGRAM.length);
	            byte[] b = packet.getPrimaryCharset().encode(programName);
	            packet.writeIntCompact(b.length);
	            packet.writeRawBytes(b, 0, b.length);
	            packet.writeIntCompact(0);
	            packet.writeIntCompact(KEY_TERMINAL.length);
	            packet.writeRawBytes(KEY_TERMINAL, 0, KEY_TERMINAL.length);
	            b = packet.getPrimaryCharset().encode(terminal);
	            packet.writeIntCompact(b.length);
	            packet.writeRawBytes(b, 0, b.length);
	            packet.writeIntCompact(0);
	            packet.writeIntCompact(KEY_MACHINE.length);
	            packet.writeRawBytes(KEY_MACHINE, 0, KEY_MACHINE.length);
	            b = packet.getPrimaryCharset().encode(hostName);
	            packet.writeIntCompact(b.length);
	            packet.writeRawBytes(b, 0, b.length);
	            packet.writeIntCompact(0);
	            if (pid != null && pid.length() > 0)
	            {
	                packet.writeIntCompact(KEY_PID.length);
	                packet.writeRawBytes(KEY_PID, 0, KEY_PID.length);
	                b = packet.getPrimaryCharset().encode(pid);
	                packet.writeIntCompact(b.length);
	                packet.writeRawBytes(b, 0, b.length);
	                packet.writeIntCompact(0);
	            }
			}
        }
    }

    @Override
    public void readBody(Net8Reader connection) throws OracleException,SQLException
    {
        // A negative count from readSB2 is rejected before any array is sized from it.
        int keyCount = connection.readSB2();
        if (keyCount < 0)
        {
            throw new SQLException("Invalid authentication key count: " + keyCount);
        }
        byte[][] keys = null;
        byte[][] values = null;
        // This local array shadows the flags field, which is why the field is updated through
        // this.flags below.
        int[] flags = null;

        keys = new byte[keyCount][];
        values = new byte[keyCount][];
        flags = new int[keyCount];

        readFields(connection, keys, values, flags, keyCount);

// Reply to function code 118: a session key stores the token, switches to code 115 and adds
// LOGON_FLAG_256, so the next writeBody uses the token layout.
if(functionCode==118)
{
	for(int i = 0 ; i < keyCount ; i++)
	{
		if ( Arrays.equals(keys[i], KEY_SESSION_KEY) )
		{
				sessionToken = values[i];
				functionCode = 115;
				this.flags |= LOGON_FLAG_256;
		}
		else if ( Arrays.equals(keys[i], KEY_VFR_DATA) )
		{
			hasVfrData	= true;
			vfrData		= values[i];
			vfrFlags	= flags[i];
		}
		else if ( Arrays.equals(keys[i], KEY_CSK_SALT) )
		{
			cskSalt = values[i];
		}
		else if ( Arrays.equals(keys[i], KEY_VGEN_COUNT) )
		{
			try
			{
				// A value that fails to parse leaves vgenCount as it was, and then anything below
				// 4096 is raised to 4096; for example "1000" becomes 4096.
				vgenCount = Integer.parseInt(new String(values[i], "US-ASCII"));
			}catch(Exception ex) {}

			if(vgenCount < 4096) //need at least 4k
				vgenCount = 4096;
		}
		else if ( Arrays.equals(keys[i], KEY_SDER_COUNT) )
		{
			try
			{
				// Same rule with a floor of 3: "2" becomes 3, and a value that fails to parse
				// keeps the previous count before the floor is applied.
				sderCount = Integer.parseInt(new String(values[i], "US-ASCII"));
			}catch(Exception ex) {}

			if(sderCount < 3) //need at least 3
				sderCount = 3;
		}
	}
}
else
{
        // Other replies: session id and serial number are decoded with the platform default
        // charset, and a version number that fails to parse keeps its prior value, 0 at first.
        for (int i = 0; i < keys.length; i++)
        {
            if (java.util.Arrays.equals(keys[i], KEY_SESSION_ID))
            {
                sessionId = new String(values[i]);
            }
            else if (java.util.Arrays.equals(keys[i], KEY_SERIAL_NUM))
            {
                serialNumber = new String(values[i]);
            }
			else if (java.util.Arrays.equals(keys[i], KEY_VERSION_NO))
			{
				try
				{
					versionNumber = Long.parseLong(new String(values[i], "US-ASCII"));
				}catch(Exception e) { }
			}
        }
}

    }


    /**
     * Written only in the token layout, and only when setNewPassword supplied a value.
     */
    static final byte[] KEY_NEW_PASSWORD = {65, 85, 84, 72, 95, 78, 69, 87, 80, 65, 83, 83, 87, 79, 82, 68};

    // writes necessary informaton about the client
    void writeClientInfo(Net8PacketWriter packet) throws OracleException
    {
        // Writes the internal and external name triples, each with flag 0. Callers check
        // noClientInfo first, so at least one of the two names is non-null.
        byte[] b;
        packet.writeIntCompact(KEY_INTERNAL_NAME.length);
        packet.writeRawBytes(KEY_INTERNAL_NAME, 0, KEY_INTERNAL_NAME.length);
        b = packet.getPrimaryCharset().encode(internalName);
        packet.writeIntCompact(b.length);
        packet.writeRawBytes(b, 0, b.length);
        packet.writeIntCompact(0);

        packet.writeIntCompact(KEY_EXTERNAL_NAME.length);
        packet.writeRawBytes(KEY_EXTERNAL_NAME, 0, KEY_EXTERNAL_NAME.length);
        b = packet.getPrimaryCharset().encode(externalName);
        packet.writeIntCompact(b.length);
        packet.writeRawBytes(b, 0, b.length);
        packet.writeIntCompact(0);
    }

    /**
     * Reads keyCount entries as key, value and flag. A zero length leaves that key or value
     * null, and Arrays.equals never matches a null key.
     */
    void readFields(Net8Reader packet, byte[][] keys, byte[][] values, int[] flags,
        int keyCount) throws OracleException,SQLException
    {
        for (int i = 0; i < keyCount; i++)
        {
            // Each entry is a key length, the key bytes, a value length, the value bytes and a
            // flag, with all three numbers read by readUB4.
            int len = packet.readUB4();
            if (len > 0)
            {
                keys[i] = packet.readChunkedBytes(len);
            }

            len = packet.readUB4();
            if (len > 0)
            {
                values[i] = packet.readChunkedBytes(len);
            }

            int flag = packet.readUB4();
            flags[i] = flag;
        }
    }

    // auth flags
    static public int LOGON_FLAG_NEW = 0x0400;
    static public int LOGON_FLAG_BIT32 = 0x0020;
    static public int LOGON_FLAG_BIT64 = 0x0040;
    static public int LOGON_FLAG_TWO = 0x0002;
    static public int LOGON_FLAG_ONE = 0x0001;
	static public int LOGON_FLAG_256 = 0x0100;

    /**
     * Set together with vfrData and vfrFlags from a reply to function code 118, for callers to
     * read after readBody.
     */
    public boolean hasVfrData = false;
    public byte[] vfrData;
    public int vfrFlags;
	// used to encrypt password
	public byte[] cskSalt;
	// the number of iterations used by the PBKDF2 algorithm on the client side
	public int vgenCount;
	// the number of iterations used by the PBKDF2 algorithm on the server side
	public int sderCount;

}
