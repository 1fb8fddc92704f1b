/*
 * Opens and authenticates a Net8 session to an Oracle server and keeps the per-session state that
 * later work depends on. connect() runs the whole handshake in a fixed order: it opens the network
 * session, may run a secure challenge exchange, then exchanges negotiation data. It then picks a
 * character set converter, exchanges capabilities, reads the server version, logs on and finally
 * sets up ciphers. setCurrentUser and resetUser switch the logged-on user afterwards and share
 * authCredentials, defaultUserChars, the current and default user values and authGeneration.
 * initCharset and getTzTransitions run SQL through the open connection, so they only work after
 * connect has succeeded.
 */
package macromedia.jdbc.oracle;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.net8.AuthRequest;
import macromedia.jdbc.oracle.net8.BaseData;
import macromedia.jdbc.oracle.net8.ErrorResponse;
import macromedia.jdbc.oracle.net8.Net8Connection;
import macromedia.jdbc.oracle.net8.Net8Protocol;
import macromedia.jdbc.oracle.net8.NetReader;
import macromedia.jdbc.oracle.net8.ProtocolVersionRequest;
import macromedia.jdbc.oracle.net8.SecureAuthRequest;
import macromedia.jdbc.oracle.net8.StringValueMessage;
import macromedia.jdbc.oracle.util.UtilDebug;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.annotation.GeneratedSql;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.Utf8Converter;
import macromedia.jdbc.oracle.util.FileCharsetConverter;

/**
 * Implementation of a Net8 connection to Oracle.
 */
public class OracleImplConnection extends OracleConnectionBase
{

    /** The client application name (or program name) */
    public String clientProgram;
    /**
     * Sent with clientProgram in every AuthRequest built here, at logon and on a user switch.
     */
    public String clientHost;
        
    /** Data exchanged during protocol negotiation */
    BaseData auxData = new BaseData();

    /** FLAG to indicate for use of extended string */
    public boolean extendedFlag = false;
        
    /** Connection option flags */
    public int serverFlags;
        
    /** Whether to use secured connection */
    public boolean useSecureNet;

    /**
     * When true, connect calls setupFastAuth on the new protocol object before any authentication
     * packet is exchanged.
     */
    private boolean fastAuthEnabled = true;
    /**
     * When true, the cipher setup at the end of connect is skipped even if encryption or
     * checksumming was negotiated.
     */
    private boolean allowWeakCrypto = false;

    /** Cache for timezone data */
    HashMap tzCache;

    /** Incremented each time the session user changes */
    int authGeneration = 0;

    /**
     * Packed server version: each of the five dotted parts gets two decimal digits, so 9.2.0.4.0
     * becomes 902000400. Every version threshold in this class compares against this number.
     */
    public long serverVersion2 = 0L;
    /**
     * Taken from the logon request's getVersionNumber() once logon succeeds.
     */
    public long sessionId2 = 0L;

    /**
     * First dotted part of the server release string, parsed by parseVersion.
     */
    public int serverMajorVersion;
    public int serverMinorVersion;
                
    /**
     * Comparing authCredentials against this array tells whether a user other than the default one
     * is logged on.
     */
    char[] defaultUserChars;
    /**
     * Character form of the user now authenticated. setCurrentUser compares the normalized new
     * name against it to skip needless switches, and connect sends it in the first logon request.
     */
    char[] authCredentials;
    /**
     * defaultUser and defaultPassword are set only after a successful logon in connect. resetUser
     * compares them with the current values by reference, not by content.
     */
    public String defaultUser;
    public String currentUser;
    public String defaultPassword;
    public String currentPassword;
    /**
     * Forces maxLobLen to 4000. It is cleared, with warning 10440, whenever the client character
     * set id is a UTF-8 id.
     */
    public boolean oneShotAuth;
    /**
     * Only 7 or 8 ever stored; connect maps any other parsed property value to 8.
     */
    public int wireProtocolVersion = 8;
    /**
     * Negotiated as the lower of the server's byte 7 and the client's capability byte 7, or 0 when
     * that negotiation is skipped.
     */
    public byte encryptionType;
    /**
     * Count passed to closePendingCursors before a user switch or reset, then zeroed.
     */
    private short pendingCursorCount;
    public Net8Connection netSession;
    /**
     * charsetId is the id the client announces and may be replaced by an override or fallback.
     * charsetId2 keeps the id the server reported, and a difference between them makes
     * charsetMatches false.
     */
    public short charsetId;
    public short charsetId2;
    /**
     * Filled by initCharset from the server's national character set query; stays 0 if that query
     * fails.
     */
    public short nlsCharsetId = 0;
    private String applicationName;
    private String clientHostName;
    private String processId;
    /**
     * Converter for the database character set. connect also stores it in netSession.config.
     */
    ConversionContext charsetConverter = null;
    /**
     * Converter for the national character set. initCharset also stores it in netSession.options.
     */
    ConversionContext nationalCharset = null;
    /**
     * Passed into every AuthRequest and StringValueMessage. It is false only when connect
     * announced a client id that differs from the server's.
     */
    public boolean charsetMatches = true;
    /**
     * Error holder for server replies. Its errorCode is zeroed before each processReply and
     * checked afterwards, so a nonzero value always comes from the latest reply.
     */
    public ErrorResponse gTTIoer;
    public Net8Protocol NSPTDAPacket;
    /**
     * Holds the last server logon or switch failure; the same object is also thrown.
     */
    SQLException pendingException;
    /**
     * Session key from the secure handshake, set only when authMode is 3 or 4. It is XORed into
     * the key material before cipher setup.
     */
    byte[] scrambleKey;
    public boolean encrypted2;
    /**
     * maxVarcharLen, maxLobLen, maxBlobLen and charsetWidth are all derived from the server
     * version in connect. For older servers maxVarcharLen is 4000 divided by charsetWidth.
     */
    public int maxVarcharLen;
    public int maxStringLen;
    public int maxLobLen;
    public int charsetWidth;
    public int maxCharWidth;
    public boolean useUtf16;
    public int maxBlobLen;
    /**
     * Selects which cipher family connect initializes. A nonzero value also turns on netSession
     * logging.
     */
    byte encryptAlgorithm;
    public int cryptoOption;
    /**
     * Selects the checksum cipher set up after the encryption cipher; 0 means none.
     */
    public byte checksumMode;
    /**
     * Key material for cipher setup. The usesAlternateKey path XORs it in place.
     */
    public byte[] encryptedData;
    boolean supportBinaryXML;

    /**
     * Returns the national character set id as text; initCharset parses it as a short.
     */
    static String ncharCharsetQuery = "SELECT TO_CHAR(NLS_CHARSET_ID('NCHAR_CS')) from dual";

    /**
     * Class which contains the information about a specific timezone transition.
     */
    class TZTransition
    {
        /**
         * Full year, rebuilt by getTzTransitions from a century byte and a year-of-century byte.
         */
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        int dayOfWeek;
        /**
         * offsetLow and dstOffset are copied from the last two bytes of each 10-byte record.
         */
        int offsetLow;
        int dstOffset;
    }

    /**
     * Chooses the logon variant. 3 and 4 run the secure challenge exchange; 2 and 4 read a new
     * password; 2, 4 and 6 run a second logon round with computed authentication data.
     */
    private int authMode;

        //********************************************************************
		// Begin authentication and session setup
		//********************************************************************

    private void setCredentials(String user, String password) throws SQLException
    {
        // Only sends the request and does not read a reply; the new values are recorded as current
        // right away.
        ProtocolVersionRequest req = new ProtocolVersionRequest(user, password);
        NSPTDAPacket.send(req);
        currentUser = user;
        currentPassword = password;
    }

    /**
     * Reports that re-authentication is supported.
     */
    @Override
    protected boolean supportsReauthentication()
    {
        return true;
    }
        
    /**
     * Returns the current user name.
     */
    @Override
    protected String getCurrentUser() throws SQLException
    {
        // Answers from getUser(), not from the currentUser field updated in this class.
        return getUser();
    }

    /**
     * Switches the session to the given user.
     */
    @Override
    protected void setCurrentUser(String newUser, Properties connectProps) throws SQLException
    {
        // Normalizes the name: a quoted name keeps its case with the quotes stripped, and an
        // unquoted one is upper-cased. For example, "Scott" in quotes gives Scott, and scott gives
        // SCOTT. newUser must be non-empty, since its first character is read unconditionally.
        char[] newCredentials = newUser.toCharArray();

        if (newCredentials[0] == '"'  &&  newCredentials[newUser.length() - 1] == '"')
        {
            char[] unquotedCredentials = new char[newCredentials.length - 2];
            for (int i = 0; i < unquotedCredentials.length; i++)
                unquotedCredentials[i] = newCredentials[i + 1];
            newCredentials = unquotedCredentials;
        }
        else
        {
            for (int i = 0; i < newCredentials.length; i++)
                newCredentials[i] = Character.toUpperCase(newCredentials[i]);
        }

        // Switching to the user already authenticated does nothing, not even closing cursors.
        if (Arrays.equals(newCredentials, authCredentials))
            return;

        // Clean up open statements and cursors.
        closeCursors();

        // Open cursors belong to the outgoing session, so they are closed before any logoff or new
        // logon.
        closePendingCursors(pendingCursorCount);
        pendingCursorCount = 0;

        // A non-default user is logged off first and the default identity restored. If the default
        // user was the target, the switch is then complete.
        if (!Arrays.equals(authCredentials, defaultUserChars))
        {
            logoff();
            authCredentials = defaultUserChars;
            currentUser = defaultUser;
            currentPassword = defaultPassword;
            if (Arrays.equals(newCredentials, authCredentials))
                return;
        }

        // Send authentication
        AuthRequest request = new AuthRequest(newCredentials, charsetMatches,
            AuthRequest.LOGON_FLAG_NEW, clientHostName, applicationName,
            processId, clientProgram, clientHost);

        // The default user and password travel in the session-id and serial-number slots of the
        // request; the reply may replace them and they are read back on success.
        request.setSessionId(defaultUser);
        request.setSerialNumber(defaultPassword);

        // The request is sent, acknowledged and answered before errorCode is zeroed, so
        // processReply alone decides success.
        NSPTDAPacket.send(request);
        NSPTDAPacket.finishRequestWithAck();
        NSPTDAPacket.readResponse();
        gTTIoer.errorCode = 0;
		processReply(request);
        // On failure the default credentials are re-sent before error 6001 is raised with the
        // server's argument, so the session goes back to the default user.
        if (gTTIoer.errorCode != 0)
        {
            setCredentials(defaultUser, defaultPassword);
            String args[] = new String[1];
            args[0] = gTTIoer.arg;
            pendingException = netSession.exceptions.generateServerException(6001, args,
                gTTIoer.getSQLState(),gTTIoer.errorCode);
            throw pendingException;
        }

        // Bumped only after the server accepted the new user; a failed switch leaves it unchanged.
        authGeneration++; // Change the AuthGeneration number
        currentUser = request.getSessionId();
        currentPassword = request.getSerialNumber();
        // Stored from the server's answer rather than the normalized input, so later comparisons
        // in setCurrentUser use the server's form of the name.
        authCredentials = fetchUserName();

        // Configure the new session.
        configureSession();
        setTransactionIsolation(connection.getTransactionIsolation());
    }

    /**
     * Reads the national character set of the server and sets up its converter.
     */
    void  initCharset()
    {
        try
        {            
            // The query returns the id as text, which is parsed here; an OracleException anywhere
            // in this block leaves the earlier national settings in place.
            nlsCharsetId = Short.parseShort(queryString(ncharCharsetQuery));
        
            String nlsCharsetName = charsetNameFor(nlsCharsetId);

            // An unknown id adds warning 10432 and falls back to UTF8 rather than failing.
            if (nlsCharsetName == null)
            {
                String[] args = {"character set " + nlsCharsetId};
                errorHandler.addWarning(10432, args);
                nlsCharsetName = "UTF8";
            }
                
            nationalCharset = ConversionContext.getConverter(nlsCharsetName,
                    connection.getCharsetOptions());
                
            // Used as the divisor below, so the limit for older servers shrinks with the character
            // width.
            maxCharWidth = getErrorCategory(nlsCharsetId);            
            netSession.options = nationalCharset;
            
            // Below 9.2.0.4.0 (902000400 packed) the limit is 4000 divided by the width; for
            // example, a width of 3 gives 1333.
            if (serverVersion2 < 902000400L)
            {
                maxStringLen = 4000/maxCharWidth;
            }
            else
            {
                maxStringLen = 4000;
            }
        }
        catch (OracleException e)
        {            
        }            
    }
            

    /**
     * Logs the current user out and logs in as the default user.
     */
    @Override
    protected void resetUser() throws SQLException
    {
        // Reference comparison: resetUser and connect assign these same String objects, so a
        // second reset returns early without talking to the server.
        if (currentUser == defaultUser  &&  currentPassword == defaultPassword)
            return;

        // Cursors are closed before the logoff, as in setCurrentUser.
        closeCursors();
        closePendingCursors(pendingCursorCount);
        pendingCursorCount = 0;
        logoff();
            
        // Sends the default credentials without reading a reply; authCredentials ends as
        // defaultUserChars in both branches below.
        setCredentials(defaultUser, defaultPassword);
        if (defaultUserChars != null)
            authCredentials = defaultUserChars;
        else
            authCredentials = null;
        currentUser = defaultUser;
        currentPassword = defaultPassword;
        // Counts the reset as a user change, like a successful setCurrentUser.
        authGeneration++;
    }

    private String getVersionInfo() throws SQLException
    {
        // One request/reply round trip; the reply text lands in request.stringValue, and the error
        // code is not checked here.
        StringValueMessage request = new StringValueMessage(charsetMatches);
        NSPTDAPacket.send(request);
        NSPTDAPacket.finishRequestWithAck();
        NSPTDAPacket.readResponse();
        gTTIoer.errorCode = 0;
        processReply(request);
        return request.stringValue;
    }

    private String extractVersion(String verInf)
    {
        String version;
        // Takes the text after "Release " up to the next " -". For example, "... Release 9.2.0.4.0
        // - Production" yields "9.2.0.4.0"; a string without that layout falls back to 8.0.0.0.0.
        int index = verInf.indexOf("Release ") + 8;
        int index2 = verInf.indexOf(" -", index);
        if (index > 0  &&  index2 > 0  &&  index2 > index)
        {
            version = verInf.substring(index, index2);
        }
        else
        {
            UtilDebug.trace("cannot extract version number from Version Info", false);
            version = "8.0.0.0.0";
        }
        return version;
    }
        
    /**
     * Expects five dot-separated numbers. Any parse failure, such as too few parts, sets the
     * packed version to 800000000.
     */
    private void parseVersion(String version)
    {
        try
        {
            String[] versionIds = new String[5];

            int startIndex = 0;
            int endIndex = version.indexOf('.');
            versionIds[0] = version.substring(startIndex,endIndex);
            for(int i = 1; i <= 3; i++)
            {
                startIndex = endIndex + 1;
                // Searching from startIndex + 1 still finds the next dot when a part is a single
                // digit. For 10.2.0.1.0, the parts are split at indexes 2, 4, 6 and 8.
                endIndex = version.indexOf('.',startIndex + 1);
                versionIds[i] = version.substring(startIndex,endIndex);
            }
            versionIds[4] = version.substring(endIndex + 1,version.length());
            serverMajorVersion = Integer.parseInt(versionIds[0]);
            serverMinorVersion = Integer.parseInt(versionIds[1]);
            // Worked example: 9.2.0.4.0 gives 9*100000000 + 2*1000000 + 0*10000 + 4*100 + 0 =
            // 902000400.
            serverVersion2 = (long) ((long) serverMajorVersion*100000000
                + serverMinorVersion*1000000
                + Long.parseLong(versionIds[2])*10000
                + Long.parseLong(versionIds[3])*100
                + Long.parseLong(versionIds[4]));
        }
        catch(Exception e)
        {
            UtilDebug.trace("expecting 5 parts in version number string", false);
            serverVersion2 = 800000000;
        }
    }

    /**
     * credentialsChars is the password used to build the authentication data and to check that a
     * new password differs from it. The user name sent comes from authCredentials.
     */
    private void connect(char[] credentialsChars) throws OracleException, SQLException
    {
        // Make network connection
        gTTIoer = new ErrorResponse(this);

        // A new connection starts with no pending cursors to close.
        pendingCursorCount = 0;
            
        connectWithProps();

        // The protocol object wraps netSession, so it is built only after connectWithProps has
        // run.
        NSPTDAPacket = new Net8Protocol(netSession);

        //Determine wheather to use single pass or multiple passes
        if(fastAuthEnabled)
        {
            setupFastAuth(NSPTDAPacket);
        }
        // Initiate Authentication Challenge/Response Handshake
        SecureAuthRequest securePacket =
            new SecureAuthRequest(exceptions);
        // The secure exchange sends phases 2, 3 and 4 in order. Each server reply before a phase
        // must carry result code -34; otherwise the network session is closed and a not-supported
        // error is thrown.
        if (authMode == 3
            || authMode == 4)
        {
            // Read the login configuration name from the connection properties
            String jvmProperty = "loginConfigName";
            // The login configuration name defaults to JDBC_DRIVER_01. The random generator names
            // and a GSSCREDENTIAL object come from the connection properties.
            String loginConfigName = connectProps.getProperty(jvmProperty,
                "JDBC_DRIVER_01");
            String randomGeneratorName =
                connectProps.getStringProperty("randomGenerator");
            String randomGenerator =
                connectProps.getStringProperty(
                    "secureRandomAlgorithm");
            securePacket.initialize(loginConfigName,
                randomGeneratorName,
                randomGenerator, connectProps.getObjectProperty(
                    "GSSCREDENTIAL"));
            securePacket.phase = 2;
            NSPTDAPacket.readResponse();
            if (NSPTDAPacket.readResultCode() != -34)
            {
                netSession.close();
                throwNotSupported();
            }
            NSPTDAPacket.receive(securePacket);
            securePacket.phase = 3;
            NSPTDAPacket.send(securePacket);
            NSPTDAPacket.finishRequestWithAck();
            NSPTDAPacket.readResponse();
            if (NSPTDAPacket.readResultCode() != -34)
            {
                netSession.close();
                throwNotSupported();
            }
            NSPTDAPacket.receive(securePacket);
            securePacket.phase = 4;
            NSPTDAPacket.send(securePacket);
            // The last phase is sent without waiting for an acknowledgement, and the session key
            // is taken from the exchange right after it.
            NSPTDAPacket.finishRequest();

            scrambleKey = securePacket.getSessionKey();

        }
        // set encryption type
        netSession.encryptFlag = checksumMode;
        netSession.encryptType = encryptAlgorithm;
        if (encryptAlgorithm != 0)
        {
            netSession.enableLogging();
        }

        // The writer's payload size is adjusted before the first negotiation packet, and a new
        // BaseData is used for each connect.
        NSPTDAPacket.writer.adjustMaxPayload();

        auxData = new BaseData();
        NSPTDAPacket.send(auxData);
        NSPTDAPacket.finishRequestWithAck();
        NSPTDAPacket.readResponse();

        int t = NSPTDAPacket.readResultCode();
        if ((t & 0xff) == 222)
            NSPTDAPacket.receive(securePacket);
        // The negotiation reply must carry result code 1, or the session is closed and a
        // not-supported error is thrown.
        if (t != 1)
        {
            netSession.close();
            throwNotSupported();
        }
        NSPTDAPacket.receive(auxData);

        // Secure networking is used only when the server's key byte 6 has its low bit set,
        // serverFlags has bit 0x40 set, and no checksum or encryption was configured.
        if(auxData.encryptionKey != null  && auxData.encryptionKey.length > 6  &&
            (auxData.encryptionKey[6] & 1) != 0  &&  (serverFlags & 0x40) != 0 &&
            netSession.encryptFlag == 0  &&  netSession.encryptType == 0)
        {
            useSecureNet = true;
        }
        else
        {
            useSecureNet = false;
        }
                   
        // When bit 0x20 of negotiation byte 37 is set, the cipher is marked ready and the writer
        // switches to its largest chunk size.
        if (auxData.arr.length > 37  &&  (auxData.arr[37] & 0x20) == 0x20)
        {
            netSession.cipherReady = true;
            NSPTDAPacket.writer.useMaxChunkSize();
        }
        // Set up Encoder/decoder
        charsetId = (short)(auxData.sessionId);
        charsetId2 = charsetId;

        char[] authPassword = null;
        // For modes 2 and 4 an empty new password counts as none. A new password equal to the
        // current one only posts warning 10453, and the loop stops at the first differing
        // character.
        if (authMode == 2 || authMode == 4)
        {
            authPassword = connectProps.getNewPassword();
            if (authPassword != null && authPassword.length > 0)
            {
                if (authPassword.length == credentialsChars.length)
                {
                    boolean equalPasswds = true;
                    int count = 0;
                    do
                    {
                        if (authPassword[count] != credentialsChars[count])
                            equalPasswds = false;
                        count++;
                    }
                    while (equalPasswds  &&  count < authPassword.length);

                    if (equalPasswds)
                        errorHandler.postWarning(10453);
                }
            }
            else
            {
                authPassword = null;
            }
        }
            
        // A code page override that maps to a known id replaces the client id. An unmapped
        // override (id -1) is used as a converter file name. With no override the server's own
        // character set name is used, falling back to UTF8.
        String charsetName = null;
        String codePageOverride = connectProps.getStringProperty("codePageOverride");
        short codePageId = 0;
        if (codePageOverride != null && !codePageOverride.equals(""))
        {
            codePageId = charsetIdForName(codePageOverride);
            if (codePageId == -1)
            {
                charsetName = codePageOverride;
            }
            else
            {
                charsetName = oracleCharsetName(codePageOverride);
                charsetId = codePageId;
            }
        }
        else
        {
            charsetName = charsetNameFor(charsetId);
            if (charsetName == null)
                charsetName = "UTF8";
        }
            
        boolean oraclePrepend = false;
            
        // For UTF8, use the driver's own UTF-8 converter.
        if (charsetName.equalsIgnoreCase("UTF8"))
        {
            oraclePrepend = codePageOverride.toUpperCase().indexOf("NOCONVERT") ==
                -1;
            if (!isUtf8CharsetId(charsetId2) &&  oraclePrepend)
                charsetId = 871;            
                
            charsetConverter = new Utf8Converter();
        }
        else if (codePageId == -1)
        {
            // An unmapped override must name a loadable conversion file, charsetName plus .t;
            // otherwise error 10431 is raised with the override text.
            try
            {
                String conversionFile = charsetName + ".t";
                charsetConverter = new FileCharsetConverter(conversionFile);
            }
            catch (Exception e)
            {
                // Raise an exception if the code page override does not match a Java or Oracle converter
                String args[] = new String[1];
                args[0] = codePageOverride;
                throw exceptions.generateException(10431, args);
            }
        }
        else
        {
            // If the library has no converter, warnings 10432 and 6001 are added and the client
            // falls back to UTF8 with id 871 instead of failing.
            try
            {
                charsetConverter = ConversionContext.getConverter(charsetName,
                    connection.getCharsetOptions());
            }
            catch (OracleException e)
            {
                // No converter is available for this character set.
                // Raise a warning
                String args[] = new String[1];
                args[0] = charsetName;
                errorHandler.addWarning(10432, args);
                //Fall back to UTF8
                String messageArgs[] = new String[1];
                messageArgs[0] = e.getMessage();
                errorHandler.addWarning(6001, messageArgs);
                charsetId = 871;
                charsetConverter = new Utf8Converter();
            }
        }
            
        // A UTF-8 client id turns off oneShotAuth with warning 10440.
        if (isUtf8CharsetId(charsetId))
        {
            if (oneShotAuth)
            {
                errorHandler.postWarning(10440);
                oneShotAuth = false;
            }
        }
        // Adjust things to reasonable values
        if (charsetId == charsetId2)
            charsetMatches = true;
        else
        {
            auxData.serverFlags = 0x2;
            charsetMatches = false;
        }
        // UTF-16 is used only for the four listed server ids, and only when the client announces a
        // different id.
        if ((charsetId2 == 830  ||  (charsetId2 == 832  ||  charsetId2 == 834  ||  charsetId2 == 838))  &&  !charsetMatches)
            useUtf16 = true;
        else
            useUtf16 = false;
           
        netSession.config = charsetConverter;
        // Any parsed value other than 7 becomes 8; an unparsable value leaves the current setting
        // unchanged.
        String wpv = connectProps.getStringProperty("wireProtocolVersion");
        if (wpv != null)
        {
            try
            {
                wireProtocolVersion = Integer.parseInt(wpv);
                if (wireProtocolVersion != 7) // supports only 7,8
                    wireProtocolVersion = 8;
            }
            catch (Exception e)
            {
            }
        }

        // The capability request announces the chosen client id for both character sets. The
        // encryption type is 0 when the server data is shorter than 8 bytes, or when a new
        // password is given and the server's byte 7 is below 7.
        NetReader netreader = new NetReader(this);
        netreader.clientCharsetId = charsetId;
        netreader.clientNcharCharsetId = charsetId;
        netreader.clientFlags = (byte)auxData.serverFlags;
        if (auxData.arr.length  <  8  ||  authPassword != null  &&  auxData.arr[7]  <  7)
        {
            encryptionType = 0;
        }
        else
        {
            netreader.applyServerData(auxData);
            encryptionType = auxData.arr[7];
            if (netreader.capabilities[7] < encryptionType)
                encryptionType = netreader.capabilities[7];
        }
           
        // Binary XML support defaults to false; when unsupported, capability byte 36 is set to 1
        // before the request is sent.
        String support = connectProps.getStringProperty("supportBinaryXML");
        supportBinaryXML = false;
        if (support != null)
        {
            try
            {
                supportBinaryXML = Boolean.parseBoolean(support);
            }
            catch (Exception e)
            {
            }
        }
        if (!supportBinaryXML)
            netreader.capabilities[36] = 1;
        
        // The capability reply must carry result code 2, or the session is closed.
        NSPTDAPacket.send(netreader);
        NSPTDAPacket.finishRequestWithAck();
        NSPTDAPacket.readResponse();
        if (NSPTDAPacket.readResultCode() != 2)
        {
            netSession.close();
            throwNotSupported();
        }
        NSPTDAPacket.receive(netreader);

        // The version must be known before the size limits below are chosen, so it is read right
        // after the capability exchange.
        parseVersion(extractVersion(getVersionInfo()));

        // Below 10.0.0.0.0 (1000000000 packed) the limit is 86, otherwise 4000.
        if (serverVersion2 < 1000000000)
            maxBlobLen = 86;
        else
            maxBlobLen = 4000;
        
        // Width of the server's character set, used as the divisor for maxVarcharLen on older
        // servers.
        charsetWidth = getErrorCategory(charsetId2);
        
        if (oneShotAuth  ||  serverVersion2 < 801070000)
            maxLobLen = 4000;
        else
            maxLobLen = java.lang.Integer.MAX_VALUE;

        // For example, a server at 901000000 with a width of 2 gets 2000; from 902000400 on, the
        // limit is 4000 whatever the width.
        if (serverVersion2 < 902000400)
        {
            maxVarcharLen = 4000/charsetWidth;
        }
        else
        {
            maxVarcharLen = 4000;
        }        

        //Determine login role
        int role = 0;
        // SYSDBA and SYSOPER, in any case, map to the two logon flag bits; any other value or a
        // missing property keeps role 0.
        String roleStr = null;
        try
        {
            roleStr = connectProps.getStringProperty("sysLoginRole");
        }
        catch(Exception e)
        {
        }

        if (roleStr != null)
        {
            if (roleStr.equalsIgnoreCase("SYSDBA"))
                role = AuthRequest.LOGON_FLAG_BIT32;
            else if (roleStr.equalsIgnoreCase("SYSOPER"))
                role = AuthRequest.LOGON_FLAG_BIT64;
        }

        // Decide whether to use extended strings.
        if (encryptionType != 0)
        {
            // Extended strings are enabled only when an encryption type was negotiated and bit 0
            // of negotiation byte 15 is set.
            if (auxData.arr != null)
            {
                if (auxData.arr.length > 15)
                {
                    if ((auxData.arr[15] & 1) != 0)
                        extendedFlag = true;
                }
            }
        }

        // First logon round. On a server error the network session is closed before error 6001 is
        // thrown, so a failed connect leaves nothing open.
        AuthRequest request = new AuthRequest(authCredentials, charsetMatches,
            role, clientHostName, applicationName, processId, clientProgram,
            clientHost);

        NSPTDAPacket.send(request);
        NSPTDAPacket.finishRequestWithAck();
        NSPTDAPacket.readResponse();
        gTTIoer.errorCode = 0;
		processReply(request);
        if (gTTIoer.errorCode != 0)
        {
            String args[] = new String[1];
            args[0] = gTTIoer.arg;
            pendingException = netSession.exceptions.generateServerException(6001, args, gTTIoer.getSQLState(), gTTIoer.errorCode);
            netSession.close();
            throw pendingException;
        }
        // Modes 2, 4 and 6 need a second round. computeAuthData fills four arrays: the encrypted
        // password, the session data, the new password and the pair key. They are set on the same
        // request and it is resent, with the same error handling.
        if (authMode == 2 ||  authMode == 4
            || authMode == 6)
        {
            byte[][] result = new byte[4][];
            computeAuthData(request, authCredentials, credentialsChars, authPassword, result);
            request.setEncryptedPassword(result[0]);
            request.setSessionData(result[1]);
            request.setNewPassword(result[2]);
            request.setPairKey(result[3]);
            NSPTDAPacket.send(request);
            NSPTDAPacket.finishRequestWithAck();
            NSPTDAPacket.readResponse();
            gTTIoer.errorCode = 0;
            processReply(request);
            if (gTTIoer.errorCode != 0)
            {
                String args[] = new String[1];
                args[0] = gTTIoer.arg;
                pendingException = netSession.exceptions.generateServerException(6001,
                    args, gTTIoer.getSQLState(), gTTIoer.errorCode);
                netSession.close();
                throw pendingException;
            }
            // Both branches make the server's values both the default and the current identity, so
            // resetUser later returns to this logon.
            defaultUser = currentUser = request.getSessionId();
            defaultPassword = currentPassword = request.getSerialNumber();
        }
        else
        {
            defaultUser = currentUser = request.getSessionId();
            defaultPassword = currentPassword = request.getSerialNumber();
        }

        // Recorded after logon, whichever branch ran.
        sessionId2 = request.getVersionNumber();
		
        // Initialize ciphers.
        if (encrypted2  &&  (checksumMode != 0  ||  encryptAlgorithm != 0)  &&  !allowWeakCrypto)
        {
            byte[] encryptKeyCopy = null;
            // k3 refers to the same array as encryptedData, so the in-place XOR below also changes
            // what the RC4 and DES setups receive.
            byte[] k3 = encryptedData;
            netSession.flags = 1;
			netSession.salt1 = null;
			netSession.salt2 = null;
			netSession.keyMaterial = null;

            // A copy of the key is XORed with the session key at offsets 0 and 32. range is capped
            // at 32 and at the session key's length; for example, a 16-byte session key changes
            // bytes 0-15 and 32-47. The copy must therefore hold at least range + 32 bytes.
            if (isEncryptedKey())
            {
                // XOR the session key into both halves of a copy of the key.
                encryptKeyCopy = new byte[encryptedData.length];

                System.arraycopy(encryptedData, 0, encryptKeyCopy, 0, encryptedData.length);

                int range = Math.min(32, encryptKeyCopy.length);
                if (range > scrambleKey.length)
                    range = scrambleKey.length;

                for (int i = 0; i < range; i++)
                {
                    encryptKeyCopy[i] = (byte) (encryptKeyCopy[i] ^ scrambleKey[i]);
                }

                for (int i = 0; i < range; i++)
                {
                    encryptKeyCopy[i+32] = (byte) (encryptKeyCopy[i+32] ^ scrambleKey[i]);
                }
            }
            // Here the key itself is XORed over the shorter of the two lengths, with no copy made.
            if (usesAlternateKey())
            {
                int range = Math.min(encryptedData.length, scrambleKey.length);

                for (int i = 0; i < range; i++)
                {
                    encryptedData[i] = (byte) (encryptedData[i] ^ scrambleKey[i]);
                }
            }
                    
            try
            {
                // Algorithms 1, 6, 8 and 10 get RC4 from the XORed key, 15-17 get AES from the
                // copy, and any other nonzero value gets DES. Any setup exception becomes error
                // 10485 carrying its message.
                switch (encryptAlgorithm)
                {
                    case 0:
                        break;
                    case 1:
                    case 6:
                    case 8:
                    case 10:
                        initRc4Ciphers(k3);
                        break;
                    case 15:
                    case 16:
                    case 17:
                        initAesKeyCiphers(encryptKeyCopy);
                        break;
                    default:
                        initDesCipher(k3);
                        break;
                }
                
                // Checksum mode 1 uses the original key array, mode 3 uses the XORed copy, and any
                // other nonzero mode uses AES on the copy.
                switch  (checksumMode)
                {
                    case 0:
                        break;
                    case 1:
                        initRc4Cipher(k3);
                        break;
                    case 3:
                        initRc4Cipher(encryptKeyCopy);
                        break;
                    default:
                        initAesCipher(encryptKeyCopy);
                        break;
                }
            }
            catch (Exception e)
            {
                  String args[] = new String[1];
                  args[0] = e.getMessage();
                  throw exceptions.generateException(10485, args);
            }
        }
    }

    boolean isEncryptedKey()
    {
        // True for encryption algorithms 15-17 or checksum modes 3-6, the cases for which connect
        // builds the XORed copy at offsets 0 and 32.
        if(encryptAlgorithm == 15 || encryptAlgorithm == 16 || encryptAlgorithm == 17
            || checksumMode == 3 || checksumMode == 5 || checksumMode == 6 || checksumMode == 4)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    boolean usesAlternateKey()
    {
        // True for algorithms 1, 2, 6, 8, 10, 11 and 12 or checksum mode 1, the cases for which
        // connect XORs the key array in place.
        if (encryptAlgorithm == 10 ||  encryptAlgorithm == 6 || encryptAlgorithm == 8 ||
            encryptAlgorithm == 1 || encryptAlgorithm == 12 || encryptAlgorithm == 11 ||
            encryptAlgorithm == 2  ||  checksumMode == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the first column of the last row, or null when there are no rows or any exception
     * occurs. The result set and statement are closed in every case.
     */
    private String queryString(String query)
    {
        Statement stmt = null;
        ResultSet rs = null;
        String result = null;               

        try
        {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(query);

            while (rs.next())
            {
                result = rs.getString(1);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException ignored)
            {
            }
        }
        return result;
    }    

    /**
     * The amount of data each time zone transition takes in the byte array.
     */
    static int transitionSize = 10;

    /**
     * Returns a array of TZTransition objects representing the time zone transitions for a given time zone region.
     *
     * @param timezoneRegion the time zone region id
     */
    @GeneratedSql(author = "devuser1", reviewer = "devuser2", date = "2022-07-28", tag = "89:sql-preparer")
    public TZTransition[] getTzTransitions(int timezoneRegion)
    {
        // The cache is created on the first call, so that call skips the lookup. Entries are keyed
        // by region and never expire.
        if (tzCache == null)
        {
            tzCache = new HashMap();
        }
        else
        {
            // Look for the data in the cache
            Object arr = tzCache.get(new Integer(timezoneRegion));

            // If we found it, return it
            if (arr != null)
                return (TZTransition[])(TZTransition[])arr;
        }
        
        // Get the stored procedure to get the transitions.
        CallableStatement stmt = null;
        try
        {
            // The procedure fills output parameter 2 with a binary buffer; the statement is closed
            // right after reading it and again in finally.
            stmt = connection.prepareCall("BEGIN DBMS_UTILITY.GET_TZ_TRANSITIONS(?,?); END;");
            
            stmt.setInt(1, timezoneRegion);
            stmt.registerOutParameter(2, java.sql.Types.BINARY);
            stmt.execute();

            // Get the byte array containing the transitions.
            byte[] data = stmt.getBytes(2);
            stmt.close();
                    
            // Region ids are expected to fit in a signed 16-bit value; this is only a trace check
            // and does not stop processing.
            UtilDebug.trace("Invalid timezoneRegion", timezoneRegion <= 32767);

            // The first byte is the number of transitions.
            int numTransitions = data[0] & 0xFF;

            // Reused for every record; its 10 slots match transitionSize.
            int valueData[] = new int[10];
            TZTransition[] transitions = new TZTransition[numTransitions];

            // Parse the data for each transition.
            for (int i = 0; i < numTransitions; i++)
            {
                // Each transition takes transitionSize bytes after the leading count byte.
                int start = 1 + (i * transitionSize);

                // Get the bit data for this transition.
                for (int k = 0; k < transitionSize; k++)
                {
                    // Record i occupies bytes 1 + 10i through 10 + 10i, so i = 2 reads bytes
                    // 21-30. The bytes are sign-extended here and masked with 0xFF where each
                    // field is taken.
                    valueData[k] = data[start+k];
                }

                // Create the transition.
                TZTransition trans = new TZTransition();
                
                // The year is stored as century and year of century, each offset by 100.
                UtilDebug.trace("Invalid year", (((valueData[0] & 0xFF) - 100) * 100) + ((valueData[1] & 0xff)- 100) <= 32767
                    && (((valueData[0] & 0xFF) - 100) * 100) + ((valueData[1] & 0xff)- 100) >= 0);

                // Worked example: a century byte of 119 and a year byte of 150 give (19*100) + 50
                // = 1950.
                trans.year = (((valueData[0] & 0xFF) - 100) * 100) + ((valueData[1] & 0xff)- 100);
                
                // The third byte is the month
                trans.month = valueData[2] & 0xFF;
                
                // The fourth byte is the day.
                trans.day = valueData[3] & 0xFF;
                
                // The fifth byte is 1 + the hour, so that the byte does not have a sign.  So keep in mind
                // that 1 was added to the hour, and so it has to be subtracted here. 
                trans.hour = (valueData[4] & 0xFF) - 1;
                
                // Same thing with minutes.
                trans.minute = (valueData[5] & 0xFF) - 1;
                
                // The seconds are not used at all, so set it to 0.
                trans.second = 0;
                
                // The eighth byte is the day of the week.
                trans.dayOfWeek = valueData[7] & 0xFF;
                
                // The ninth byte is the low offset.
                trans.offsetLow = valueData[8] & 0xFF;

                // The last byte is the dst offset.  Its values can be 0 - 127.
                UtilDebug.trace("Invalid Dst", (valueData[9] & 0xFF) >= 0 && (valueData[9] & 0xFF) <= 127);

                // Unlike the other fields this value is not masked, so it keeps the byte's sign;
                // the expected range 0-127 is unaffected.
                trans.dstOffset = valueData[9];

                // Add the transition to the array.
                transitions[i] = trans;
            }

            // Add this array to the cache.
            tzCache.put(new Integer(timezoneRegion),
                transitions);
            
            // Callers receive the cached array itself, so every later call for the same region
            // returns this same instance.
            return transitions;
        }
        catch(Exception e)
        {
            // Failures return null and cache nothing, so the next call for that region queries the
            // server again.
            return null;
        }
        finally
        {
            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException e)
            {}
        }
    }
}
