/*
 * Implements the Oracle connection on top of the base driver connection: it holds session,
 * character set, encryption and time zone state, and lends out reusable buffers and request
 * objects that it creates on first use and keeps for its lifetime. Server round trips all follow
 * one order through NSPTDAPacket: send the message, finishRequestWithAck, readResponse,
 * handleResponse, then check gTTIoer.errorCode and throw a server error if it is not zero. Server
 * cursor ids are recycled through a fixed-size cache and are only handed back for closing when
 * that cache is full. Before the base class copies connection properties, they are checked so that
 * only one way of addressing the database is set.
 */
package macromedia.jdbc.oracle;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import macromedia.jdbc.oracle.base.BaseConnectionProperties;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.base.BulkLoader;
import macromedia.jdbc.oracle.base.BaseResultSet;
import macromedia.jdbc.oracle.net8.ExecuteRequest;
import macromedia.jdbc.oracle.net8.SessionInfoRequest;
import macromedia.jdbc.oracle.net8.ErrorResponse;
import macromedia.jdbc.oracle.net8.ServerInfoResponse;
import macromedia.jdbc.oracle.net8.BindingRequest;
import macromedia.jdbc.oracle.net8.Net8PacketWriter;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.Net8Connection;
import macromedia.jdbc.oracle.net8.Net8Protocol;
import macromedia.jdbc.oracle.net8.Message2;
import macromedia.jdbc.oracle.net8.ExecuteMessage;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.LobKey;
import macromedia.jdbc.oracle.util.SecurityContextBase;
import macromedia.jdbc.oracle.util.ConversionContext;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import macromedia.jdbc.oracle.util.NativeAuthLibrary;
import java.sql.CallableStatement;
import java.util.Arrays;
import java.util.Properties;
import macromedia.jdbc.oracle.net8.AuthRequest;
import macromedia.jdbc.oracle.net8.NetReader;
import macromedia.jdbc.oracle.net8.ProtocolVersionRequest;
import macromedia.jdbc.oracle.net8.SecureAuthRequest;
import macromedia.jdbc.oracle.net8.StringValueMessage;
import macromedia.jdbc.oracle.util.UtilDebug;
import macromedia.jdbc.oracle.util.annotation.GeneratedSql;
import macromedia.jdbc.oracle.util.Utf8Converter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import macromedia.jdbc.oracle.net8.ColumnDescribeMessage;
import macromedia.jdbc.oracle.sec.LegacyPasswordCipher;
import macromedia.jdbc.oracle.sec.SessionKeyCipher;
import macromedia.jdbc.oracle.sec.VerifierAuthenticator;
import macromedia.jdbc.oracle.tns.ConnectDescriptor;
import macromedia.jdbc.oracle.util.StringUtil;
import macromedia.jdbc.oracle.util.DigitFormatter;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import macromedia.jdbc.oracle.base.BaseDriverPropertyInfos;
import macromedia.jdbc.oracle.base.PlatformInfo;
import macromedia.jdbc.oracle.base.ProtocolHelper;
import macromedia.jdbc.oracle.base.AbstractStatement;
import macromedia.jdbc.oracle.net8.FlushMessage;
import macromedia.jdbc.oracle.net8.IdleMessage;
import macromedia.jdbc.oracle.net8.KeepAliveMessage;
import macromedia.jdbc.oracle.net8.MarkerMessage;
import macromedia.jdbc.oracle.net8.ServerInfoReader;
import macromedia.jdbc.oracle.net8.ConnectRequest;
import macromedia.jdbc.oracle.net8.StringResponse;
import macromedia.jdbc.oracle.net8.ServerInfoResponse2;
import macromedia.jdbc.oracle.tns.Address;
import macromedia.jdbc.oracle.tns.ConnectId;
import macromedia.jdbc.oracle.util.SslHelper;
import macromedia.jdbc.oracle.util.SocketFactory;
import macromedia.jdbc.oracle.util.SecurityUtil2;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.SqlStatement;
import macromedia.jdbc.oracle.net8.OutParameterResponse;
import macromedia.jdbc.oracle.net8.TypeDescriptor;
import macromedia.jdbc.oracle.tns.FailoverMode;
import macromedia.jdbc.oracle.tns.TnsDescriptorList;
import macromedia.jdbc.oracle.tns.TnsFileLoader;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import macromedia.jdbc.oracle.base.BaseArray;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseStruct;
import macromedia.jdbc.oracle.base.DateTimeValue;
import macromedia.jdbc.oracle.base.TypeConstants;
import javax.crypto.Cipher;
import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.OracleBulkLoad;
import macromedia.jdbc.oracle.net8.ProtocolConstants;
import macromedia.jdbc.oracle.util.SecurityUtil;
import java.math.BigInteger;
import java.security.MessageDigest;
import macromedia.jdbc.oracle.util.SecurityContextFactory;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import macromedia.jdbc.oracle.util.CipherFactory;

/**
 * Oracle implementation of the driver connection.
 */
public class OracleImplConnection extends OracleConnectionBase
{
	/**
	 * Several public fields below are read and written directly by other driver classes, so a
	 * change to their defaults changes behavior beyond this class.
	 */
	public boolean editionEnabled;

	/**
	 * Shared calendar used by shiftTimestamp; it is not initialized here and must be assigned
	 * before that method runs.
	 */
	Calendar calendar;

	// Random number generator selected by randomNumberGenerationOptions
	private Random random;

	private static String footprint = "$Revision$";
	
	/**
	 * open() sets clientProgram and clientHost to null when supportLinks is true, and to fixed
	 * strings otherwise.
	 */
	public String clientProgram;
    /**
     * Sent with clientProgram in every AuthRequest built here, at logon and on a user switch.
     */
    public String clientHost;

    /** Cache for timezone data */
    HashMap tzCache;

	/**
	 * Growable array of bulk loads registered on this connection; only the first bulkLoadCount
	 * entries are valid, and the rest may be null.
	 */
	private OracleImplDDBulkLoad [] bulkLoads;
	private int bulkLoadCount = 0;
	public int  bulkLoadOptions = 0;
	/**
	 * setMaxStringLengths reads maxStringSizeExtended from here and overwrites the length fields
	 * when the 32K probe query succeeds.
	 */
	ServerInfoResponse auxData = new ServerInfoResponse();

    /** FLAG to indicate for use of extended string */
    public boolean extendedFlag = false;
	public byte[] auxBytes = new byte[0];
        
    /** Connection option flags */
    public int serverFlags;
        
    /** Whether to use secured connection */
    public boolean useSecureNet;
	public byte[] sessionKey = null;

	private StringBuilder reusableBuilder = null;

    /**
     * When true, connect calls authenticate on the new protocol object before any authentication
     * packet is exchanged.
     */
    private boolean fastAuthEnabled = true;
	public boolean isOraclePdb = false;
    /**
     * Filled by resolveAddresses and drained one random entry at a time by pickRandomAddress, so
     * each resolved address is handed out at most once per resolution.
     */
    private ArrayList<String> pendingAddresses;
    /**
     * When true, resolveAddresses puts the address from getByName at the front of
     * pendingAddresses; when false, only the other resolved addresses are listed.
     */
    private boolean hostRetryEnabled;
	private boolean hostRetryPending = false;
	private boolean hostRetryDone = false;

	public boolean extendedOptionEnabled = false;
	public boolean alternateOptionEnabled = false;
	public boolean additionalOptionEnabled = false;
	public boolean supplementalOptionEnabled = false;
	public boolean standardOptionEnabled = true;

	/**
	 * Connection property keys; toString gives the key as it is written in property sets, whose
	 * case can differ from the constant's name (ServerName gives "serverName").
	 */
	public enum ConnectProperty {

		ServerName( "serverName" ), //$NON-NLS-1$
		SID( "SID" ), //$NON-NLS-1$
		ServiceName( "serviceName" ), //$NON-NLS-1$
		DatabaseName( "databaseName" ), //$NON-NLS-1$
		ServerType( "serverType" ), //$NON-NLS-1$
		TNSNamesFile( "TNSNamesFile" ), //$NON-NLS-1$
		TNSServerName( "TNSServerName" ), //$NON-NLS-1$
		LDAPDistinguishedName( "LDAPDistinguishedName" ), //$NON-NLS-1$
		AlternateServers( "alternateServers" ), //$NON-NLS-1$
		SDUSize( "SDUSize" ), //$NON-NLS-1$
		UR( "UR" ); //$NON-NLS-1$

		private final String name;

		ConnectProperty( String name ) {

			this.name = name;
		}

		/**
		 * Returns the property name.
		 */
		@Override
		public String toString() {

			return name;
		}
	}

	/**
	 * Returns the shared string builder, emptied.
	 */
	public StringBuilder getStringBuilder() {
		// There is one builder per connection, so a caller must be finished with the text from an
		// earlier call before calling again, because that text is erased here.
		if( reusableBuilder == null ) {

			reusableBuilder = new StringBuilder();
		} else {

			reusableBuilder.setLength( 0 );
		}

		return reusableBuilder;
	}

	@Override
	public int getBulkLoadOptions() {
		return bulkLoadOptions;
	}

	public int bulkLoadCount() {
		return bulkLoadCount;
	}

	public void addBulkLoad( OracleImplDDBulkLoad	aBcp ) {

		// The duplicate check is by identity and runs before the null check; this works because
		// bulkLoadCount is 0 while bulkLoads is still null, so the loop does not read the array.
		int i;

		//	check for re-adding..
		for (i = 0; i < bulkLoadCount; i++)
			if (bulkLoads[i] == aBcp)
				return;

		if (bulkLoads == null)
			bulkLoads = new OracleImplDDBulkLoad[ 10 ];

		//	make space for the new element
		else if( bulkLoadCount == bulkLoads.length ) {

			//	make array that is bigger and copy
			OracleImplDDBulkLoad[]	newBulkLoads = new OracleImplDDBulkLoad[ bulkLoadCount + 10 ];

			for( i = 0; i < bulkLoadCount; i++ ) {

				newBulkLoads[ i ] = bulkLoads[ i ];
			}

			bulkLoads = newBulkLoads;
		}

		//	finally add element
		bulkLoads[ bulkLoadCount++ ] = aBcp;
	}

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

	boolean typeCacheEnabled = true;

	/**
	 * The object for crypto library 
	 */	
	SecurityContextBase cryptoLibrary;
	
	// Authentication method name from the connection properties
	public String authMethod = null;

	/**
	 * Numbered kind constants used only as values in this class; their meanings are not given
	 * here.
	 */
	private static final int KIND_0  = 0;
	private static final int KIND_1  = 1;
	private static final int KIND_2  = 2;
	private static final int KIND_3  = 3;
	private static final int KIND_4  = 4;
	private static final int KIND_5  = 5;
	private static final int KIND_6  = 6;

	public static final int BUFFER_SIZE_16K = 16384;
	public static final int BUFFER_SIZE_512 = 512;
	public static final int BUFFER_SIZE_2M = 2097152;

	/**
	 * Size in elements of the LOB byte and char buffers. It is read only when each buffer is first
	 * allocated, so later changes do not resize an existing buffer.
	 */
	public long maxLobChunkSize = 1048576L;

	private byte[] lobByteBuffer;
	private char[] lobCharBuffer;
	private int lobBufferLength;

	/**
	 * Cursor ids available for reuse, where 0 marks an empty slot; it starts null and must hold at
	 * least cursorCacheSize entries before the cache methods run.
	 */
	short[] cursorCache = null;

	/**
	 * Number of cursorCache slots that closeCursors scans; a slot holding 0 counts as empty.
	 */
	int cursorCacheSize = 32;
	/**
	 * Compared with a statement's connectionGeneration in releaseCursor so that cursors opened
	 * before this value changed are not cached.
	 */
	int authGeneration = 0;

    /**
     * Counts successful edition switches; setEditionName increments it only after its ALTER
     * SESSION has executed, never when the request is skipped as unchanged.
     */
    int editionChanges = 0;

	public String serverVersion = null;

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

	// Enable DATE binding if useDateBindingForZeroNanos =true and timestamp.nano == 0
	public boolean useDateBindingForZeroNanos = true;
                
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
     * These start empty and change only after the server statement that sets them returns;
     * applyProperties copies them out.
     */
    private String action = "";
	private String clientId = "";                   //$NON-NLS-1$
	private String module = "";                     //$NON-NLS-1$
	// Encryption types rejected under a restricted key policy.
	private String clientWarning = null;
	// Data integrity types rejected under a restricted key policy.
	private String moduleWarning = null;
    /**
     * defaultUser and defaultPassword are set only after a successful logon in connect. resetUser
     * compares them with the current values by reference, not by content.
     */
    public String defaultUser;
	public String currentUser;
	public String defaultPassword;
	public String currentPassword;

	private int connectAttempt;
	private int connectPhase;

	public String connectDescriptor;

	protected int sessionId;
	/**
	 * When true, FLOAT is described as DECIMAL with scale. It starts false and is private, so only
	 * this class can change it.
	 */
	private boolean allowMaxFloat = false;
	
	/**
	 * 0 unless the NumberPrecisionScale property parses to 1.
	 */
	private int numberPrecisionScale = 0;

	// Add support for sending floats as strings
	private boolean sendFloatAsString = false;
	private boolean supportLinks = false;
    /**
     * Forces maxLobLen to 4000. It is cleared, with warning 10440, whenever the client character
     * set id is a UTF-8 id.
     */
    public boolean oneShotAuth;

	public static final int DEFAULT_WIRE_VERSION = 8;
    /**
     * Only 7 or 8 ever stored; connect maps any other parsed property value to 8.
     */
    public int wireProtocolVersion = 8;
    /**
     * The field version agreed with the server (capability byte 7). Chooses the branch in
     * fillAuthData: 0 uses LegacyPasswordCipher, 1-2 use SessionKeyCipher
     * and 3-8 use VerifierAuthenticator; any other value leaves every result slot null.
     */
    public byte fieldVersion;
	public boolean describeAtPrepare = false;
	public boolean refCursorSupport = true;
	public boolean legacyTypes;
	/**
	 * Chooses Timestamp (true) or String (false, the default) as the description of TIMESTAMP WITH
	 * TZ.
	 */
	public boolean fetchTsWtzAsTimestamp = false;
	/**
	 * Chooses Timestamp (true, the default) or java.sql.Date as the description of DATE.
	 */
	public boolean dateAsTimestamp = true;

    /**
     * Passed into each ExecuteMessage, and updated from it after the TIME_ZONE statement succeeds.
     */
    public short protocolVersion;	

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

	private String defaultEdition;
	private String defaultSchema;
	private String currentSchema;

	public boolean showTimeZone = true;
	/**
	 * Calendar used by normalizeTimestamp; it must also be assigned before use.
	 */
	Calendar serverCalendar;
	Calendar localCalendar;

    /**
     * Starts as the JVM default zone ID, is replaced by setD2CClientTimeZone, and may be rewritten
     * to "GMT" by getOracleTimeZoneName.
     */
    String timeZoneId = TimeZone.getDefault().getID();

	public boolean alwaysSendSetTxnIsoLevel = false;

	private String applicationName;
	private String clientHostName;
	private String clientUser;
	private String processId;

	/**
	 * Converter for the database character set. Non-national CHAR, VARCHAR2 and CLOB elements get
	 * it, and its maxBytesPerChar scales their lengths, so it must be assigned before
	 * buildTypeElement meets such a type.
	 */
	ConversionContext charsetConverter = null;
	/**
	 * Converter for the national character set, used for NCHAR, NVARCHAR2 and any CHAR, VARCHAR2
	 * or CLOB whose character set name is NCHAR_CS. It must be assigned before those types are
	 * built.
	 */
	ConversionContext nationalCharset = null;
    /**
     * Passed into every AuthRequest and StringValueMessage. It is false only when connect
     * announced a client id that differs from the server's.
     */
    public boolean charsetMatches = true;
    /**
     * Error holder for server replies. Its errorCode is zeroed before each handleResponse and
     * checked afterwards, so a nonzero value always comes from the latest reply.
     */
    public ErrorResponse gTTIoer;

	public Net8Protocol NSPTDAPacket;

	/**
	 * Holds the last exception raised by commit, rollback or logoff, as well as throwing it.
	 */
	SQLException pendingException;

	boolean identifySystemTables = true;
    /**
     * Session key from the secure handshake, set only when authMode is 3 or 4. It is XORed into
     * the key material before cipher setup.
     */
    byte[] scrambleKey;
    /**
     * When true, the AES and RC4 setups take key bytes from the start of sKey and IV or salt bytes
     * from offset 32, so sKey needs at least 48 bytes.
     */
    public boolean encrypted2;

	public boolean stringParamsMustMatchCharColumns = true;
	/**
	 * open() accepts overrides of -1 or more; smaller values leave this value in place.
	 */
	public int initialColumnBufferSize = -1;
    /**
     * maxVarcharLen, maxLobLen, maxBlobLen and charsetWidth are all derived from the server
     * version in connect. For older servers maxVarcharLen is 4000 divided by charsetWidth.
     */
    public int maxVarcharLen;
	public int maxStringLen;
	public int maxVarcharSize = 4000;
	public int varcharMaxLength;
	public int rawMaxLength;
	public int maxLobLen;
    /**
     * Values above 1 switch the credential ciphers to their wide-character mode.
     */
    public int charsetWidth;
	public int maxCharWidth;
	
	// Max length reported for character columns when useLargeMaxLen is set
	public int maxLengthValue;
	public boolean useUtf16;
	/**
	 * When true, a describe ignores the character length the server reports for a column and
	 * derives the size from the byte length. Off: the server's character length is used.
	 */
	public boolean ignoreCharLength;

	boolean timeZoneLoaded = false;
	String serverTimeZoneName = null;
	char[] serverTimeZoneChars = null;
	String defaultServerTimezoneString = null;
    /**
     * tzOffsetHours and tzOffsetMinutes hold the session offset minus the database offset, split
     * into hours and minutes that carry the same sign.
     */
    int tzOffsetHours = 0;
	int tzOffsetMinutes = 0;
	int tzOffsetHours2 = 0;
	int tzOffsetMinutes2 = 0;

	static final int SLOT_COUNT = 18;
	/**
	 * Eighteen paired lengths and preallocated byte buffers; the constructor sizes each buffer,
	 * and the loop there uses the literal 18 to match these arrays.
	 */
	public int[] slotLengths = new int[18];
	public byte[][] slotBuffers = new byte[18][];

	public char[]   scratchChars;
	public StringBuilder textBuilder;
	
	//CallableStatementMetaData cache
	boolean enableProcDescriptionCache;
    /**
     * Set by getCSId when the requested charset name contains NOCONVERT; nothing here clears it.
     */
    boolean noConvert;

	static final String NO_CONVERT = "NOCONVERT";

	public int maxBlobLen;

	HashMap   sessionAttributes;
	boolean sessionAttributesEnabled;

	private byte[] rawBuffer;
	private char[] charBuf;

	public boolean rebindForNullLobData;
	
	// Array size used for batch inserts/updates
	public int arraySendSize;
	public boolean pendingFlag;

	public Message2 currentRequest;
	/**
	 * floatParameterBindType maps auto to 0, vnu to 1 and string to 2; any other value leaves this
	 * field unchanged.
	 */
	public int floatBindType;

	static final int ENC_FLAG_0 = 0;
	static final int ENC_FLAG_1 = 1;
	static final int ENC_FLAG_2 = 2;

	/**
	 * Raw map from an "OWNER.TYPENAME" string to a fully loaded OracleTypeDescription.
	 * getTypeDescription creates it on first use, and the shown code never removes entries, so
	 * descriptions live as long as the connection.
	 */
	HashMap typeDescriptionCache;

	private ExecuteRequest executeRequest;
	private ErrorResponse errorResponse;
	private BindingRequest bindingRequest;

    // holds reference counts of cached LOB entries
    private ConcurrentHashMap<LobKey, Integer> refCounts;
	/**
	 * When SSL is enabled and this is nonzero, a connect failure with SQLState 08006 gets
	 * exception 10489 chained onto it.
	 */
	byte encryptAlgorithm;

	// Encryption settings
	public int encryptionLevel;
	/**
	 * Filled by negotiateSecurity in offer order; an entry of 0 is the null (no encryption)
	 * choice, and dataFlags holds how many entries are valid.
	 */
	public byte[] encryptionAlgorithms;
	/**
	 * Despite its name, negotiateSecurity uses this as the count of entries written to
	 * encryptionAlgorithms and sets it to 0 when nothing is offered.
	 */
	public int dataFlags;
    /**
     * Selects the checksum cipher set up after the encryption cipher; 0 means none.
     */
    public byte checksumMode;
	public int dataIntegrityLevel;
	public byte[] dataIntegrityAlgorithms;
	/**
	 * Number of valid entries in dataIntegrityAlgorithms; negotiateSecurity resets it to 0 before
	 * filling the array.
	 */
	public int dataIntegrityAlgorithmCount;
    /**
     * Key material for cipher setup. The usesAlternateKey path XORs it in place.
     */
    public byte[] encryptedData;
	public int serverKeyLength;

	boolean sslEnabled;

	/**
	 * Keeps the socket that was in use before a resend replaced it with an SSL socket, so that
	 * close can close it too.
	 */
	private Socket previousSocket = null;

	boolean supportBinaryXML;
	public int lobPrefetchSize;
    /**
     * Passed to VerifierAuthenticator; fillAuthData forces it to false for good when the server
     * sent no cskSalt.
     */
    public boolean encryptedMode;
	public boolean padNumberFieldsToScale;

	/**
	 *	General purpose reusable data buffer.  If someone needs a greater length,
	 *	it is reallocated, but it never shrinks.
	 */
	public byte[] getRawBuffer( int aSize ) {

		// Reallocates to exactly aSize when it must grow and never shrinks, so after a 100-byte
		// request a 50-byte request returns the same 100-byte array with old data still in it;
		// callers must use their own length, not the array length.
		if( rawBuffer == null || aSize > rawBuffer.length ) {

			rawBuffer = new byte[ aSize ];
		}

		return rawBuffer;
	}

	public char[] getCharBuffer( int aSize ) {
		// Same grow-only policy as getRawBuffer, for chars.
		if( charBuf == null || aSize > charBuf.length ) {

			charBuf = new char[ aSize ];
		}

		return charBuf;
	}

	public ExecuteRequest getExecuteRequest() {
		// Created on first use and then shared, so one execute request serves every caller on this
		// connection.
		if ( executeRequest == null ) {
			executeRequest = new ExecuteRequest();
		}
		return executeRequest;
	}

	public ErrorResponse getErrorResponse() {
		if ( errorResponse == null ) {
			errorResponse = new ErrorResponse( this );
		}
		return errorResponse;
	}

	public BindingRequest getBindingRequest( int max ) {
		// The single BindingRequest is reinitialized with max on every call, which discards
		// whatever an earlier caller had set up in it.
		if (bindingRequest == null ) {
			bindingRequest = new BindingRequest(this);
		}
		bindingRequest.init(max);
		return bindingRequest;
	}

	/**
	 * Finishes a response still waiting on the wire for currentRequest, which must already be set
	 * because it is what NSPTDAPacket.processMessage receives.
	 */
	public void processPendingResponse()  throws SQLException
	{
		try
		{
			Net8Reader reader = NSPTDAPacket.reader;
			// Rewinds the reader so the message type is read from the start of the buffered
			// packet.
			reader.reset();
			// message type 12 carries no request data to process
			if (reader.getMsgType() != 12)
			{
				// Two bytes are read and dropped before the message body is handed to
				// processMessage.
				reader.readByte();
				reader.readByte();
				NSPTDAPacket.processMessage(currentRequest);
				reader.fetchPacket();
			}

			// Cursor handling and the final response read run for every message type, including
			// type 12.
			NSPTDAPacket.processCursorResponse(new Net8PacketWriter(netSession) );
			NSPTDAPacket.readResponse();
			return;
		}
		catch (OracleException oe)
		{
			// Driver protocol errors leave as SQLExceptions built by the session's exception
			// factory, so callers see only SQLException.
			throw netSession.exceptions.translate(oe);
		}
	}

	public OracleImplConnection() {

		// Buffer sizes shrink by 3 bytes per slot: slot 0 gets 54 bytes, slot 1 gets 51, and slot
		// 17 gets 3.
		for (int i = 0; i < 18; i++) {
			slotBuffers[i] = new byte[(18 - i) * 3];
		}
		scratchChars = new char[150];
		textBuilder = new StringBuilder(50);
		enableProcDescriptionCache = false;
		noConvert = false;
		sessionAttributes = null;
		sessionAttributesEnabled = true;
		rawBuffer = null;
		charBuf = null;
		rebindForNullLobData = false;
		arraySendSize = 4096;
		pendingFlag = false;
		currentRequest = null;
		floatBindType = 0;
		typeDescriptionCache = null;
		executeRequest = null;
		errorResponse = null;
		bindingRequest = null;
		refCounts = null;
		encryptionAlgorithms = new byte[11];
		dataIntegrityAlgorithms = new byte[6];
		encryptedData = null;
		encryptedMode = true;
		padNumberFieldsToScale = true;
		editionEnabled = false;
		// The working calendar is fixed to GMT whatever the JVM's default zone is, unlike
		// timeZoneId, which takes the default zone's id.
		calendar = Calendar.getInstance( TimeZone.getTimeZone("GMT" ) );
		random = null;
		sqlStateType = 2;
		firstOptionFlag = true;
		secondOptionFlag = false;
	}

	@Override
	public BaseResultSet borrowPoolEntry( int aCursorType ) {

		// Cursor type 3 is never served from the pool; callers get null and must build a result
		// set themselves.
		if( aCursorType == 3 )
			return null;
		return (BaseResultSet) super.borrowPoolEntry( aCursorType );
	}

	byte[] getLobByteBuffer() {

		if( lobByteBuffer == null ) {

			// The long is narrowed to int here; with the default of 1048576 the buffer is 1 MB.
			lobByteBuffer = new byte[ (int) maxLobChunkSize ];
		}

		return lobByteBuffer;
	}

	char[]	getLobCharBuffer() {

		if( lobCharBuffer == null ) {

			lobCharBuffer = new char[ (int) maxLobChunkSize ];
		}

		return lobCharBuffer;
	}

	@Override
	public boolean isPoolable() { return false; }

	@Override
	public boolean usesStreaming() { return false; }

	@Override
	public Socket getSocket() {
		// Returns null until a network session exists, and also when one was never opened.
		if( netSession != null ) {
			return netSession.socket;
		}
		return null;
	}

	@Override
	public boolean isServerCursorable() { return true; }

	@Override
	public boolean isSchemaSupported()  { return false; }

	@Override
	public boolean isUnicodeSupported() { return true;  }

	/**
	 * Creates the bulk load object for this connection.
	 */
	@Override
	public BulkLoader newTypeMapper() {
		return new OracleImplDDBulkLoad(this);
	}

	/**
	 * Asks the server for session status in one round trip and returns the sessionStatus held by
	 * the request after its response has been processed.
	 */
	public short querySessionStatus() throws SQLException {
		SessionInfoRequest request = new SessionInfoRequest();
		NSPTDAPacket.send(request);
		NSPTDAPacket.finishRequestWithAck();
		NSPTDAPacket.readResponse();
		// Clears the error code first so that a code left over from an earlier exchange is not
		// taken as a failure of this request.
		gTTIoer.errorCode = 0;
		handleResponse(request);
		if ( gTTIoer.errorCode != 0 ) {
			String[] args = { gTTIoer.errorMessage };
			// The error is kept in pendingException as well as thrown, so other code on the
			// connection can still see it after the throw.
			pendingException = netSession.exceptions.createWithCode(6001, args, gTTIoer.getSQLState(), gTTIoer.errorCode);
			throw pendingException;
		}
		return request.sessionStatus;
	}

	Object getSessionAttribute( String aName )
	{
		// A missing map means no attribute was ever stored, so lookups return null rather than
		// failing.
		if( sessionAttributes == null ) return null;

		return sessionAttributes.get( aName );
	}

	/**
	 * Set a session value.
	 */
	void setSessionAttribute( String aName, Object aValue ) {

		// While attributes are disabled, stores are ignored without any error, so a later
		// getSessionAttribute returns null for that name.
		if (!sessionAttributesEnabled) {
			return;
		}

		if( sessionAttributes == null ) {
			sessionAttributes = new HashMap<>();
		} else if ( sessionAttributes.get(aName) != null ) {
			sessionAttributes.remove(aName);
		}

		sessionAttributes.put( aName, aValue );
	}

	/**
	 * Get the next cursor from the cursor cache
	 */
	public short takeCachedCursor() throws SQLException {
		// Takes the lowest-index cached id and clears its slot so it cannot be handed out twice;
		// returns 0, the empty marker, when the cache has no id.
		for (int i = 0; i < cursorCacheSize; i++) {
			if (cursorCache[i] != 0) {
				short cursor = cursorCache[i];
				cursorCache[i] = 0;
				return cursor;
			}
		}
		return 0;
	}

	public void closeCursor( short curCursor ) throws SQLException {
		// A zero id means no cursor and is ignored; any other id is passed to
		// NSPTDAPacket.addCursorId.
		if (curCursor != 0) {
			NSPTDAPacket.addCursorId(curCursor);
		}
	}

	/**
	 * Adds the cursor to the cursor cache, or closes it if the cache is full
	 */
	public void releaseCursor(OracleImplStatement connImplStatement, short curCursor) throws SQLException {
		// A statement from an earlier authentication generation (for example, generation 1 when
		// authGeneration is 2) gets its cursor dropped, neither cached nor closed.
		if (connImplStatement.connectionGeneration < authGeneration) {
			return;
		}
		// Fills the first empty slot; when all cursorCacheSize slots hold ids, the cursor is
		// closed instead.
		for (int i = 0; i < cursorCacheSize; i++) {
			if (cursorCache[i] == 0) {
				cursorCache[i] = curCursor;
				return;
			}
		}
		closeCursor(curCursor);
	}

	public String getUser()
	{
		if(authCredentials == null) {
			return null;
		}
		// Builds a new String from the stored credential chars on each call; returns null if none
		// are set.
		return new String(authCredentials);
	}

	public boolean isAllowMaxFloat()
	{
		return allowMaxFloat;
	}

	public int getNumberPrecisionScale()
	{
		return numberPrecisionScale;
	}

	public boolean isSendFloatAsString()
	{
		return sendFloatAsString;
	}

	@Override
	public int getMaxPrecision() {
		return 3;
	}

	@Override
	protected void initSession() throws SQLException {}

	@Override
	protected int  getTransactionIsolation () throws SQLException {
		// Always reports 2, which is java.sql.Connection.TRANSACTION_READ_COMMITTED, whatever was
		// last set.
		return 2;
	}

	public boolean isPrimarySession() {
		return sessionId == 1;
	}

	@Override
	protected void  setTransactionIsolation (int level) throws SQLException {

		String isoString;
		// Only the JDBC levels 2 (read committed) and 8 (serializable) are accepted; any other
		// level throws 10408 with SQLState HY024, even when it equals the current level, because
		// this check runs first.
		if (level == 2) {
			isoString = "alter session set isolation_level = read committed";
		}
		else {
			if (level != 8) {
				throw exceptions.createWithState (10408, "HY024"); //$NON-NLS-1$
			}
			isoString =  "alter session set isolation_level = serializable";
		}

		//	only set in the DB if different
		if (!alwaysSendSetTxnIsoLevel && level == connection.getTransactionIsolation()) {
			return;
		}

		// Runs the ALTER SESSION text as an execute message using the connection's protocolVersion
		// and the same send, acknowledge, read and process order as other requests.
		ExecuteMessage message = new ExecuteMessage( this );
		message.setOptions(32801);
		message.setSqlText( isoString );
		message.setProtocolVersion(protocolVersion);
		NSPTDAPacket.send(message);
		NSPTDAPacket.finishRequestWithAck();
		NSPTDAPacket.readResponse();
		handleResponse(message);

		if( gTTIoer.errorCode != 0 )
		{
			String[] args = { gTTIoer.errorMessage };
			throw netSession.exceptions.createWithCode(6001, args, gTTIoer.getSQLState(), gTTIoer.errorCode);
		}
	}

	@Override
	protected String getCatalog () throws SQLException {
		return "";                                                //$NON-NLS-1$
	}

	@Override
	public void copyProperties( BaseConnectionProperties aProps, BaseConnectionProperties aDestProps ) throws SQLException {

		// Those really must be unique
		String serverName       = aProps.getValue( "serverName" );
		if( serverName != null && serverName.length() == 0 ) serverName = null;
		// Only serverName, TNSNamesFile and TNSServerName are also read from the destination, so a value already
		// present there can meet the "required" checks.
		String previousServerName= aDestProps.getValue( "serverName" );
		if( previousServerName != null && previousServerName.length() == 0 ) previousServerName = null;
		String sid              = aProps.getValue( "SID" );
		if( sid != null && sid.length() == 0 ) sid = null;
		String serviceName      = aProps.getValue( "serviceName" );
		if( serviceName != null && serviceName.length() == 0 ) serviceName = null;
		String serverType       = aProps.getValue( "serverType" );
		if( serverType != null && serverType.length() == 0 ) serverType = null;
		String tnsNamesFile	= aProps.getValue( "TNSNamesFile" );
		if( tnsNamesFile != null && tnsNamesFile.length() == 0 ) tnsNamesFile = null;
		String previousTnsNamesFile = aDestProps.getValue( "TNSNamesFile" );
		if( previousTnsNamesFile != null && previousTnsNamesFile.length() == 0 ) previousTnsNamesFile = null;
		String tnsServerName    = aProps.getValue( "TNSServerName" );
		if( tnsServerName != null && tnsServerName.length() == 0 ) tnsServerName = null;
		String previousTnsServerName = aDestProps.getValue( "TNSServerName" );
		if( previousTnsServerName != null && previousTnsServerName.length() == 0 ) previousTnsServerName = null;

		// SID rules out serviceName, TNSServerName and TNSNamesFile and needs a serverName; for
		// example, SID plus serviceName throws 10425 with both names, and SID with no serverName
		// anywhere throws 10424, both with SQLState 08001.
		if( sid != null ) {

			if( serviceName != null ) {

				String[] args = { "SID", "serviceName" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10425, args, "08001" ); //$NON-NLS-N$
			}

			// Clearing the excluded properties in the destination stops values left from earlier
			// copies from conflicting with this one; these clears take effect even if a later
			// check throws.
			aDestProps.setValue( "serviceName", null ); //$NON-NLS-N$

			if( tnsServerName != null ) {

				String[] args = { "SID", "TNSServerName" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "TNSServerName", null ); //$NON-NLS-N$

			if( tnsNamesFile != null ) {

				String[] args = { "SID", "TNSNamesFile" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "TNSNamesFile", null ); //$NON-NLS-N$

			if( serverName == null && previousServerName == null ) {

				String[] args = { "SID", "serverName" }; //$NON-NLS-N$
				throw exceptions.createWithMessage ( 10424, args, "08001" ); //$NON-NLS-N$
			}
		}

		// Uses the same rules as SID, apart from the SID check: no TNS properties, and a
		// serverName is required from either side.
		if( serviceName != null ) {

			if( tnsServerName != null ) {

				String[] args = { "serviceName", "TNSServerName" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "TNSServerName", null ); //$NON-NLS-N$

			if( tnsNamesFile != null ) {

				String[] args = { "serviceName", "TNSNamesFile" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "TNSNamesFile", null ); //$NON-NLS-N$

			if( serverName == null && previousServerName == null ) {

				String[] args = { "serviceName", "serverName" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10424, args, "08001" ); //$NON-NLS-N$
			}
		}

		// TNS naming rules out serverName and serverType, and needs a TNSNamesFile from this
		// property set or the destination.
		if( tnsServerName != null ) {

			if( serverName  != null ) {

				String[] args = { "TNSServerName", "serverName" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "serverName", null ); //$NON-NLS-N$

			if( serverType  != null ) {

				String[] args = { "TNSServerName", "serverType" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "serverType", null ); //$NON-NLS-N$

			if( tnsNamesFile == null && previousTnsNamesFile == null ) {

				String[] args = { "TNSServerName", "TNSNamesFile" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10424, args, "08001" ); //$NON-NLS-N$
			}
		}

		// A TNS names file also rules out serverName and serverType, and clears both in the
		// destination.
		if( tnsNamesFile != null ) {

			if( serverName != null ) {

				String[] args = { "TNSNamesFile", "serverName" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "serverName", null	); //$NON-NLS-N$

			if( serverType  != null ) {

				String[] args = { "TNSNamesFile", "serverType" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "serverType", null ); //$NON-NLS-N$

			if( tnsServerName == null && previousTnsServerName == null ) {

				String[] args = { "TNSNamesFile", "TNSServerName" }; //$NON-NLS-N$
				throw exceptions.createWithMessage( 10424, args, "08001" ); //$NON-NLS-N$
			}
		}

		// The base class copies the properties only after every check above has passed.
		super.copyProperties( aProps, aDestProps );
	}

	/**
	 * Returns true if any column is longer than 4000.
	 */
	public static boolean hasLongColumns( OracleColumn[] columns ) {
		// Uses a strict comparison, so a column of exactly 4000 does not count; an empty array
		// gives false.
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].byteSize > 4000) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Reads the connection properties into per-connection settings, picks an authentication mode,
	 * connects, and then derives server limits and time-zone data. open() does all of this in a fixed
	 * order: property parsing fills fields first, then negotiateSecurity() and connect(password) run,
	 * and only then do the steps that talk to the server run (setMaxStringLengths, getVersionInfo,
	 * enableResultCache and the tracing setters). configureSession sends ALTER SESSION statements
	 * through NSPTDAPacket and reads each outcome from gTTIoer, so both must be in place before it
	 * runs. Most property parse failures are swallowed, and the field keeps its default.
	 */

    /**
     * Chooses the logon variant. 3 and 4 run the secure challenge exchange; 2 and 4 read a new
     * password; 2, 4 and 6 run a second logon round with computed authentication data.
     */
    private int authMode;
    /**
     * Raises the largest accepted SDU size in initTransport from 32767 to 2097152.
     */
    private boolean encrypted = false;

	// SYS recyclebin by default
	boolean reportRecycleBin = true;
    /**
     * When true, the cipher setup at the end of connect is skipped even if encryption or
     * checksumming was negotiated.
     */
    private boolean allowWeakCrypto = false;
	
	/* in oracle, unicode strings can have different byte lengths
	 * depending upon the data and bytes precision should be reported 
	 */
	public boolean reportPrecisionInBytes = false;	
	public boolean includeProceduresWithFunctions = false;
    public boolean includeInaccessibleObjects = false;
    public boolean forceLobBindingsForMerge = false;
	public boolean useAppSetFetchSize = true;
	/**
	 * Set by configureSession only after the TIME_ZONE statement succeeds, in "hours:minutes"
	 * form, for example "-4:0".
	 */
	String sessionTimezoneOffset = null;
	boolean reconvertUcs2ClobData;
	
	//
	// Get connection properties
	//
	@Override
	public void open() throws SQLException {
		try {
			// The generator is built only once per object; a later open() keeps the existing one.
			// Value "1" gives SecureRandom, "2" gives Random, and anything else leaves it null.
			if(random==null)
			{
				String rnd = connectProps.getProperty("randomNumberGenerationOptions");
				if( rnd != null )
				{
					if( rnd.equals("1") )
					{
						random = new SecureRandom();
					}
					else if( rnd.equals("2") )
					{
						random = new Random();
					}
				}
			}
		} 
		catch (Exception exc) {
		}

        // Reset on every open(), so it stays false unless loadBalancing equals "true", ignoring
        // case.
        hostRetryEnabled = false;
        String lb = connectProps.getProperty("loadBalancing");
        if (lb != null && lb.equalsIgnoreCase("true"))
            hostRetryEnabled = true;


        authCredentials = connectProps.getUser();
				
		// This array is zeroed in the finally block after connect, so nothing may read it after
		// that point.
		char[] password = connectProps.getPassword();
		
	    applicationName = connectProps.getProperty("applicationName");
		if (applicationName == null || applicationName.length()==0) {
			// Fall back to the class at the bottom of the call stack
	        Throwable t = new Exception();
	        StackTraceElement[] elements = t.getStackTrace();
	        applicationName = elements[elements.length-1].getClassName();
	    }
	    // Truncated before clientID and module copy it; a 70-character name keeps its first 64.
	    if (null!=applicationName && applicationName.length()>64 ) {
			applicationName = applicationName.substring(0,64);
		}
	    
		//set clientID to application name unless property "clientID" is set
		String clientID = connectProps.getProperty("clientID");
		// An empty clientID counts as unset and also gets the application name.
		if (clientID == null || clientID.length()==0) 
			connectProps.setProperty("clientID", applicationName);		
	    
		//set module to application name unless property "module" is set
		String module = connectProps.getProperty("module");
		if (module == null || module.length()==0) 
			connectProps.setProperty("module", applicationName);
		
		clientHostName = connectProps.getProperty("clientHostName");
		
		processId = connectProps.getProperty("programID");

		clientUser = connectProps.getProperty("clientUser");
		// clientUser is capped at 30 characters.
		if (null!=clientUser && clientUser.length()>30 ) {
			clientUser = clientUser.substring(0,30);
		}
		
		authMethod = connectProps.getProperty("authenticationMethod");
		
		String allowMaxFloatString = null;
		try {
			allowMaxFloatString = connectProps.getProperty("allowMaxFloat");
		} catch (Exception e) {
		}

		
		String NumberPrecisionScale = null;
		try {
			NumberPrecisionScale = connectProps.getProperty("NumberPrecisionScale");
			// Only the value 1 changes numberPrecisionScale; a missing or non-numeric value throws
			// inside the try and leaves it at 0.
			int value = Integer.parseInt(NumberPrecisionScale);
			if (value == 1)
				numberPrecisionScale = 1;
		} catch (Exception e) {
		}
		
		String oracleCursorCacheSize = null; 
		
		try 
		{
			oracleCursorCacheSize = connectProps.getProperty("oracleCursorCacheSize");
			// A missing or non-numeric value leaves the default of 32, and the cache array below
			// is sized after this step.
			cursorCacheSize= Integer.parseInt(oracleCursorCacheSize);
		} 
		catch (Exception e) {
		}
		
		//cached cursor
		cursorCache = new short[cursorCacheSize];
		
		String describe = null; 		
		try 
		{
			describe = connectProps.getProperty("describeAtPrepare");
			int i= Integer.parseInt(describe);
			if (i == 1) describeAtPrepare = true;
		} 
		catch (Exception e) {
		}

		String identifySystemTables = null;		
		try 
		{
			identifySystemTables = connectProps.getProperty("identifySystemTables");
			if(identifySystemTables != null &&
							identifySystemTables.equalsIgnoreCase("false"))
				this.identifySystemTables = false;
		} 
		catch (Exception e) {
		}

		String stringParamsMustMatchCharColumns = null;		
		try 
		{
			stringParamsMustMatchCharColumns = connectProps.getProperty("stringParamsMustMatchCharColumns");
			// A missing property makes this call throw, and the catch keeps the default of true.
			if(stringParamsMustMatchCharColumns.equalsIgnoreCase("false"))
				this.stringParamsMustMatchCharColumns = false;
		} 
		catch (Exception e) {
		}

		String alwaysSendSetTxnIsoLevelP = null;		
		try 
		{
			alwaysSendSetTxnIsoLevelP = connectProps.getProperty("alwaysSendSetTxnIsoLevel");
			if("true".equalsIgnoreCase(alwaysSendSetTxnIsoLevelP))
				this.alwaysSendSetTxnIsoLevel = true;
		} 
		catch (Exception e) {
		}
		
		String padnumFieldsScale = null;		
		try 
		{
			padnumFieldsScale = connectProps.getProperty("padNumberFieldsToScale");
			if("false".equalsIgnoreCase(padnumFieldsScale))
				this.padNumberFieldsToScale = false;
		} 
		catch (Exception e) {
		}
		
		String initialColumnBufferSizeP = null;		
		try 
		{
			initialColumnBufferSizeP = connectProps.getProperty("initialColumnBufferSize");
			int value = Integer.parseInt(initialColumnBufferSizeP);
			// -1 is accepted; anything lower keeps the previous value.
			if (value>=-1)
			{
				initialColumnBufferSize = value;
			}
		} 
		catch (Exception e) {
		}
		
		//add support links to connnection property
		String sLinks = null;
		try 
		{
			sLinks = connectProps.getProperty("supportLinks");
		}
		catch (Exception e) {
		}
		
		if (sLinks != null && sLinks.equalsIgnoreCase("true")) {
			supportLinks = true;
		}
		
		if (supportLinks) {
			clientProgram = null;
			clientHost = null;
		} else {
			clientProgram = "jdbc_ttc_impl";
			clientHost = "jdbc_1";
		}
			
		String wireProtocolMode = null; 		
		try 
		{
			wireProtocolMode = connectProps.getProperty("WireProtocolMode");
		} 
		catch (Exception e) {
		}
		// oneShotAuth changes only when WireProtocolMode is present and numeric: 1 sets it true
		// and any other number sets it false.
		if (wireProtocolMode != null) {
			int i = 0;
			try
			{
				i= Integer.parseInt(wireProtocolMode);
				if (i == 1) 
					oneShotAuth = true;
				else
					oneShotAuth = false;
			}
			catch (Exception e) {
			}
		}

		// add support for sending floats as strings
		String sendFloatAsStringString = null;
		try {
			sendFloatAsStringString = connectProps
					.getProperty("sendFloatParametersAsString");
		} catch (Exception e) {

		}

		if (sendFloatAsStringString != null
				&& sendFloatAsStringString.equalsIgnoreCase("true")) {
			sendFloatAsString = true;
		}
		
		// enable MaxFloat support
		if (allowMaxFloatString != null && allowMaxFloatString.equalsIgnoreCase("true")) {
			allowMaxFloat = true;
		}

		String refCursorSupport = connectProps.getProperty("refCursorSupport"); 
		if(refCursorSupport.equalsIgnoreCase("false"))
			this.refCursorSupport = false;
		else
			this.refCursorSupport = true;			

		//FetchTSWTZasTimestamp
		String tsTimestamp = connectProps.getProperty("FetchTSWTZasTimestamp");

		if (tsTimestamp.equalsIgnoreCase("true"))
			this.fetchTsWtzAsTimestamp = true;
		else
			this.fetchTsWtzAsTimestamp = false;
		
		//Add property to suppress TIME_ZONE from session
		String showTimeZone = connectProps.getProperty("showTimeZone");
		// Boolean.parseBoolean turns any value other than "true" into false.
		if(showTimeZone != null)
			this.showTimeZone = Boolean.parseBoolean(showTimeZone);

		// Retrieve DATE as TIMESTAMP
		String retDateAsTS; 
		try 
		{
			retDateAsTS = connectProps.getProperty("FetchDateAsTimestamp");
			if (retDateAsTS != null && retDateAsTS.equalsIgnoreCase("false")) {
				dateAsTimestamp = false;
			} 
		} 
		catch (Exception e) {
		}
		
		// A user or password counts as given only when it is non-null and non-empty.
		boolean userGiven = 
            authCredentials!=null && authCredentials.length>0;
    	boolean pwGiven = 
            password!=null && password.length>0;
		String encryptionMethod = null;
		try {
			encryptionMethod = connectProps.getProperty("encryptionMethod");
		} catch (Exception e) {

		}

		if (encryptionMethod != null
				&& !encryptionMethod.equalsIgnoreCase("noEncryption")) {
			// Only "SSL" sets sslEnabled; other methods besides noEncryption leave it false here.
			if (encryptionMethod.equalsIgnoreCase("SSL"))
				sslEnabled = true;

		}

		// Reset to 4000 on every open(); a LobPreFetchSize override must be -1 or more.
		lobPrefetchSize = 4000;
		String lobPrefetchSizeStr = null;
		try {
			lobPrefetchSizeStr = connectProps.getProperty("LobPreFetchSize");
			int l = Integer.parseInt(lobPrefetchSizeStr);
			if (l >= -1)
				lobPrefetchSize = l;
		} catch (Exception exc) {
		}

		//authMethod initialized at the top of open()
		if (authMethod.equalsIgnoreCase("ssl")) {
			authMode = 5;
			authCredentials = new char[0];		
		} else if (authMethod.equalsIgnoreCase("sslUIDPassword")) {
			// The password-based methods fail with error 10434, with the method name in quotes,
			// unless both the user and the password are given.
			if (!userGiven || !pwGiven) {
			    final String[] argList = {"'"+authMethod+"'"};
			    throw exceptions.createWithArgs(10434, argList);
			}
			authMode = 6;
		} else if (authMethod.equalsIgnoreCase("ntlm")) {
			authMode = 0;
			authCredentials = new char[0];		
		} else if (authMethod.equalsIgnoreCase("type2")) {
			// type2 uses mode 2 when a user is given, and otherwise the same mode 0 with empty
			// credentials as ntlm.
			if (userGiven) {
				authMode = 2;
			} else {
				authMode = 0;
				authCredentials = new char[0];		
			}
		} else if (authMethod.equalsIgnoreCase("client")) {
			authMode = 1;
			authCredentials = new char[0];		
		} else if (authMethod.equalsIgnoreCase("kerberos")) {
			authMode = 3;
			authCredentials = new char[0];		
		} else if (authMethod.equalsIgnoreCase("KerberosUIDPassword")) {
			if (!userGiven || !pwGiven) {
			    final String[] argList = {"'"+authMethod+"'"};
			    throw exceptions.createWithArgs(10434, argList);
			}
			authMode = 4;
		} else if (authMethod.equalsIgnoreCase("UserIdPassword") || authMethod.equalsIgnoreCase("none")) {
			if (!userGiven || !pwGiven) {
			    final String[] argList = {"'"+authMethod+"'"};
			    throw exceptions.createWithArgs(10434, argList);
			}
			authMode = 2;
		} else if (authMethod.equalsIgnoreCase("auto")) {
			// With both credentials, auto means mode 2. Otherwise, on Windows a successful load of
			// the native library selects mode 0, and a failed load, or any other OS, selects mode
			// 3, the same mode as kerberos.
			if (userGiven && pwGiven) {
				authMode = 2;
			} else {
				String value = System.getProperty("os.name");

				// The native library is only looked for on Windows.
				if ((value != null && value.indexOf("Windows") != -1)) {
					
					// Test to see if the native library is available or not.
					try {
						// Load failures are swallowed, so a missing library only leaves
						// cryptoLibrary null. The loaded object serves only as a test and is
						// discarded below.
						cryptoLibrary = NativeAuthLibrary.load(new String(authCredentials), 2, connection.getLoadLibraryPath());
					} catch (Exception ex) {
					}
										
					if (cryptoLibrary != null) {
						authMode = 0;
						cryptoLibrary = null;
					} else {
						authMode = 3;
					}
				} else {
					authMode = 3;			
				}			
			}
		}

		// When the properties demand user ID and password, any mode other than 2 fails with error
		// 10452.
		if (connectProps.requiresUserIdPassword() && authMode != 2) {
			throw exceptions.createByCode(10452);
		}		
		
		String property = null;
		
		try 
		{
			property = connectProps.getProperty("useConnectVersion315");
			if (property != null && property.equalsIgnoreCase("true")) {
				encrypted = true;
			}
		} 
		catch (Exception e) {
		}

		String allowWeakCryptoProp = connectProps.getProperty("allowWeakCrypto");
		if("true".equalsIgnoreCase(allowWeakCryptoProp))
		{
			allowWeakCrypto = true;
		}
		

        // negotiateSecurity runs after all authentication and encryption fields above are set, and
        // before connect.
        negotiateSecurity();
        try {
            connect(password);
        } catch (Exception cnvex) {
			// A generic connection failure over SSL with an encryption algorithm set
			// gets an extra hint about weak encryption
			if (cnvex instanceof java.sql.SQLException) {
				SQLException sql_exception = (SQLException) cnvex;
				// Only SQLState 08006 with SSL and a nonzero encryptAlgorithm gets the extra
				// chained exception. Other SQLExceptions are rethrown as they are, and other
				// exceptions are wrapped.
				if (sql_exception.getSQLState().equals("08006")) {
					if (sslEnabled) {
						if (encryptAlgorithm != 0)
							sql_exception.setNextException(
							    exceptions.createByCode(10489));
					}
				}
				throw sql_exception;	
			}
			throw exceptions.translate(cnvex);
		}		
		finally {
	        // Clear the password from memory as soon as we don't need it; with kerberos, ntlm, client
	        // or ssl authentication there may be none.
	        if (password != null)
	        for (int i = 0; i < password.length; i++) {
	            password[i] = 0;
			}
	    }
								
		// Runs after connect because it may query the server.
		setMaxStringLengths();
		
		String versionInfo = getVersionInfo();
		serverVersion = extractVersion(versionInfo);
		// A nonzero sessionId2 replaces the first two version components. For example, 0x0C100000
		// gives major 12 and sub 1, so "12.1.x"; 0x13030000 gives major 19 and sub 3 from the
		// wider field used for 18 and later. The other components are kept.
		if (sessionId2 != 0) 
		{
			int majorVersion= (int)((sessionId2 >>> 24) & 0xFF);
			int subVersion; 
			
			if(majorVersion < 18)
				subVersion = (int)((sessionId2 >>> 20) & 0x0F);
			else
				subVersion = (int)((sessionId2 >>> 16) & 0xFF);
			
			String[] array = serverVersion.split("\\.");
			array[0] = Integer.toString(majorVersion);
			array[1] = Integer.toString(subVersion);
			
			serverVersion = String.join(".", array);			
		}
		parseVersion(serverVersion);

		{
			// Raw offset plus one hour while daylight time is in effect. For example, +5:30 gives
			// 19800000 ms, which is 5 hours and 30 minutes. -3:30 gives -3 hours (integer division
			// truncates) and -30 minutes, and the minutes are flipped to 30.
			TimeZone tz = TimeZone.getDefault();
			int offset = tz.getRawOffset();
			if (tz.inDaylightTime(new Date())) {
				// assume savings of one hour
				offset += 1 * (60 * 60 * 1000);
			}
	    	tzOffsetHours2 = offset / (60 * 60 * 1000);
	    	tzOffsetMinutes2 = (offset - tzOffsetHours2 * (60 * 60 * 1000)) / (60 * 1000);
	    	// don't display sign twice
	    	if (tzOffsetMinutes2 < 0)
	    		tzOffsetMinutes2 = -tzOffsetMinutes2;

		}

		// Determine whether server result caching is enabled
		if (serverVersion2 >= 1100000000) {
			String resultCache = null;
			try {
				resultCache = connectProps.getProperty("enableServerResultCache");
			} catch (Exception e) {
			}
			if (resultCache != null && resultCache.equalsIgnoreCase("true")) {
				enableResultCache();
			}
		}
		
		// Only "false" changes the flag; any other value leaves it as it was.
		String procCacheProp = connectProps.getProperty("enableProcDescriptionCache");
		if(procCacheProp != null && procCacheProp.equalsIgnoreCase("false"))
			enableProcDescriptionCache = false;
		
		//Set arraySendSize
		String arraySize = connectProps.getProperty("arraySendSize");
		if (arraySize != null) {
			try {
				arraySendSize = Integer.parseInt(arraySize);
			} catch (Exception e) {
			}
		}

		// Servers below 902000000 cap the size at 128; for example, 500 becomes 128.
		if (arraySendSize > 128
				&& serverVersion2 < 902000000L) {
			arraySendSize = 128;
		}

		String reportRecycleBinStr = connectProps.getProperty("reportRecycleBin"); 
		if(reportRecycleBinStr != null && reportRecycleBinStr.equalsIgnoreCase("false"))
			reportRecycleBin = false;
		
		// Negative bulkLoadOptions values are treated as 0
		if (serverVersion2 >= 1102000000L) {
			String boptions = connectProps.getProperty("bulkLoadOptions");
			if (boptions != null) {
				try {
					// A non-numeric value leaves bulkLoadOptions at its previous value.
					bulkLoadOptions = Integer.parseInt(boptions);
					if (bulkLoadOptions < 0)
						bulkLoadOptions = 0;
				} catch (Exception e) {
				}
			}
		}
		
		String chunkSize = connectProps.getProperty("maxLOBChunkSize");
		// set the LOB chunk size
		if (chunkSize != null) {
			try {
				// Values outside int range fail to parse and keep the 1 MiB default.
				maxLobChunkSize = Integer.parseInt(chunkSize);
			} catch (Exception e) {
			}
		}
		
		String reconvertUcs2ClobDataStr = connectProps.getProperty("reconvertUCS2ClobData");
		if( reconvertUcs2ClobDataStr != null && reconvertUcs2ClobDataStr.equalsIgnoreCase("true") )
		{
			reconvertUcs2ClobData = true;
		}

		String floatParameterBindType = connectProps.getProperty("floatParameterBindType");

		if (floatParameterBindType != null) {
			if (floatParameterBindType.equalsIgnoreCase("auto"))
				this.floatBindType = 0;
			else if (floatParameterBindType.equalsIgnoreCase("vnu"))
				this.floatBindType = 1;
			else if (floatParameterBindType.equalsIgnoreCase("string"))
				this.floatBindType = 2;
		}
		// Enable the known end to end tracing properties.
		String actionstr = connectProps.getProperty("action");
		// Tracing failures are reported through errorHandler with code 10491 instead of being
		// thrown, so open() still completes. clientID and module were defaulted to applicationName
		// earlier, so those setters run whenever it is non-empty.
		if (actionstr != null && !actionstr.isEmpty()) {
			try {
				setAction(actionstr);
			} catch (SQLException e) {
				String[] sqlArgs = { "action", e.getMessage() };
				errorHandler.addWarning(10491, sqlArgs);
			}
		}
		String clientidstr = connectProps.getProperty("clientID");
		if (clientidstr != null && !clientidstr.isEmpty()) {
			try {
				setClientID(clientidstr);
			} catch (SQLException e) {
				String[] sqlArgs = { "id", e.getMessage() };
				errorHandler.addWarning(10491, sqlArgs);
			}
		}
		String modulestr = connectProps.getProperty("module");
		if (modulestr != null && !modulestr.isEmpty()) {
			try {
				setModule(modulestr);
			} catch (SQLException e) {
				String[] sqlArgs = { "module", e.getMessage() };
				errorHandler.addWarning(10491, sqlArgs);
			}
		}
		// These warnings are reported only if something has set them; open() itself never assigns
		// them.
		if (clientWarning != null) {
			String[] sqlArgs = { clientWarning };
			errorHandler.addWarning(10495, sqlArgs);
		}
		if (moduleWarning != null) {
			String[] sqlArgs = { moduleWarning };
			errorHandler.addWarning(10496, sqlArgs);
		}
		
		// If false, bind TS with 0 nano as string type
		String useDateBindingForZeroNanosStr = connectProps.getProperty("useDateBindingForTimestampWithZeroNanos");
		if(useDateBindingForZeroNanosStr != null && useDateBindingForZeroNanosStr.equalsIgnoreCase("false") )
		{
			useDateBindingForZeroNanos = false;
		}
		
		String isOraPdbStr = connectProps.getProperty("isOraclePDB");
		if( isOraPdbStr != null && isOraPdbStr.equalsIgnoreCase("true") )
		{
			isOraclePdb = true;
		}

		String rebindLobStr = connectProps.getProperty("rebindForNullLobData");
		if (rebindLobStr != null) {
			rebindForNullLobData = Boolean.parseBoolean(rebindLobStr);
		}
		
		String charsInBytesStr = connectProps.getProperty("reportPrecisionInBytesForCharColumns");
		if (charsInBytesStr != null && charsInBytesStr.equalsIgnoreCase("true")) {
			reportPrecisionInBytes = true;
		}
			
		// These three flags are true only for an explicit "true"; absent or other values give
		// false.
		includeProceduresWithFunctions = "true".equalsIgnoreCase(connectProps.getProperty("includeProceduresWithFunctionsForDBMD"));
        includeInaccessibleObjects = "true".equalsIgnoreCase(connectProps.getProperty("includeInaccessibleObjectsForDBMD"));
		forceLobBindingsForMerge = "true".equalsIgnoreCase(connectProps.getProperty("forceLOBBindingsForMergeStatements"));
		
		// By default, use application set fetch size
		useAppSetFetchSize = !"false".equalsIgnoreCase(connectProps.getProperty("useAppSetFetchSize"));
	}

	private void setMaxStringLengths() {
		if (auxData.maxStringSizeExtended) {
			// Probe whether the server accepts 32K varchar values
            try {
                // Only the success of the query matters; no row is read, and try-with-resources
                // closes the statement and result set.
                try (Statement stmt = connection.createStatement();
                    ResultSet rs = stmt.executeQuery("select cast('test' as varchar2(32767)) from dual")) {
                
                    auxData.maxUnicodeVarcharLength = 32767;
                    auxData.maxNonUnicodeVarcharLength = 32766;
                    auxData.maxExternalLength = 32767;
                }
                
            } catch(SQLException ex) {
                /* ignore - defaults below */
            }
		}
			
		// check if user wanted a different length
		String codePageOverride = connectProps.getProperty("codePageOverride");
		// A matching charset uses the full byte limit. Japanese overrides on a UTF-8 server divide
		// by 3 (10922 or 1333). All other cases divide by charsetWidth with integer division, so
		// width 3 gives 1333 for 4000.
		if (charsetMatches)
		{
			if (auxData.maxStringSizeExtended)
				varcharMaxLength = 32767;
			else
				varcharMaxLength = 4000;
		}
		else if (codePageOverride!=null && 
				    (codePageOverride.equalsIgnoreCase("SJIS") || 
				     codePageOverride.equalsIgnoreCase("MS932") ||
				     codePageOverride.equalsIgnoreCase("ENHANCED_SJIS") ||
				     codePageOverride.equalsIgnoreCase("ENHANCED_SJIS_ORACLE") ||
				     codePageOverride.equalsIgnoreCase("euc_jp_solaris")) 
				&& isUtf8CharsetId(charsetId2)) 
		{
		  // Use triple bytes to define max varchar length on server
		  if (auxData.maxStringSizeExtended)
		  	varcharMaxLength = 10922; //32767/3
		  else
		  	varcharMaxLength = 1333;
			  
		}
		else
		{
		  if (auxData.maxStringSizeExtended)
            varcharMaxLength = 32767/charsetWidth;
		  else
            varcharMaxLength = 4000/charsetWidth;
		}
		
		String max = connectProps.getProperty("useLargeMaxLen");
		if (max != null && max.equalsIgnoreCase("true")) 
		{
			// useLargeMaxLen reports the computed varchar limit; otherwise the reported max length
			// is 1.
			maxLengthValue = varcharMaxLength;	
		}
		else
		{
			maxLengthValue = 1;
		}
		
		// The raw limit depends only on the extended-string flag, not on the charset.
		if (auxData.maxStringSizeExtended)
		 rawMaxLength = 32767;
		else
		 rawMaxLength = 4000;
		
	}
	
	private void configureSession() 
            throws SQLException 
    {
		// One message object is reused for every statement here. Its protocol version is copied in
		// and read back after the first successful statement.
		ExecuteMessage ei = new ExecuteMessage(this);
		int state = 0;
        ei.setProtocolVersion(protocolVersion);
        
	    ei.setOptions(32801);

        // Servers at 900000000 or above get the zone name; older ones get the numeric offset, for
        // example '-4:0'.
        if (serverVersion2 >= 900000000L )
            ei.setSqlText("ALTER SESSION SET TIME_ZONE = '" +  getOracleTimeZoneName() + "'");
        else
            ei.setSqlText("ALTER SESSION SET TIME_ZONE = '" + tzOffsetHours2 + ":"
                        + tzOffsetMinutes2 + "'");
       
        // Retry once with a numeric offset if the server rejects the zone name (ORA-01882)
        do {
            // Parameters are cleared before every send because the message is reused.
            ei.setParameterSet(null);
            NSPTDAPacket.send(ei);
            NSPTDAPacket.finishRequestWithAck();
            NSPTDAPacket.readResponse();
            // handleResponse fills gTTIoer, which is checked immediately after.
            handleResponse(ei);
			if (gTTIoer.errorCode == 0)
	    	{
			    sessionTimezoneOffset = tzOffsetHours2 + ":" + tzOffsetMinutes2;
	        	protocolVersion = ei.getProtocolVersion();

				String timestampset = 
					" ALTER SESSION SET NLS_TIMESTAMP_FORMAT = 'YYYY-MM-DD HH24:MI:SS.FF' " + 
					" NLS_TIMESTAMP_TZ_FORMAT = 'YYYY-MM-DD HH24:MI:SS.FF TZH:TZM' ";

				// Use Japanese language settings for a Japanese locale
		    	String lang = System.getProperty("user.language");
		    	String country = System.getProperty("user.country");
		    	// Japanese NLS settings are added when the language is ja and the country is
		    	// absent or JP.
		    	if (lang.equalsIgnoreCase("ja") &&
		    	    (country == null || country.equalsIgnoreCase("JP"))) {
		    		timestampset = timestampset + " NLS_LANGUAGE = 'JAPANESE' ";
		    		timestampset = timestampset + " NLS_TERRITORY = 'JAPAN' ";
		    	}
	        			 
                // This statement's result overwrites gTTIoer, so its error, if any, is what the
                // checks below see.
                ei.setSqlText(timestampset); //Execute session setup
            	ei.setParameterSet(null);
                NSPTDAPacket.send(ei);
                NSPTDAPacket.finishRequestWithAck();
                NSPTDAPacket.readResponse();
                handleResponse(ei);
			}			
			// Error 1882 on the first pass keeps state at 0 and swaps in the numeric offset for
			// the next pass. Any other outcome, success included, sets state to 1 and ends the
			// loop.
			if( (state == 0) && gTTIoer.errorCode == 1882 )
			{
				ei.setSqlText("ALTER SESSION SET TIME_ZONE = '" + tzOffsetHours2 + ":"
                        + tzOffsetMinutes2 + "'");
			}
			else
			{			
				state = 1;
        	}
        }while(state != 1);
        
        // A remaining error becomes server exception 6001, carrying the server message, SQLState
        // and code. The net session is closed before the exception is thrown.
        if (gTTIoer.errorCode != 0)
        {
            String[] sqlArgs = { gTTIoer.errorMessage};
            SQLException ex;
            ex = netSession.exceptions.createWithCode(6001, sqlArgs, 
                gTTIoer.getSQLState(), gTTIoer.errorCode);

			netSession.close();

            throw ex;
        }	

		// commitBehavior applies only at or above this version; its four recognized values map to
		// COMMIT_WRITE settings, and other values are ignored.
		if (serverVersion2 >= 1002000000L)
		{
			String commitBehavior = null;
			try {
				commitBehavior = connectProps.getProperty( "commitBehavior" );
			} catch ( Exception e ) {
			}
			
			if (commitBehavior != null)
			{
				String commitWrite = null;
				
				if (commitBehavior.equalsIgnoreCase("waitImmediate"))
					commitWrite = "IMMEDIATE,WAIT";
				else if (commitBehavior.equalsIgnoreCase("waitBatch"))
					commitWrite = "BATCH,WAIT";
				else if (commitBehavior.equalsIgnoreCase("noWaitImmediate"))
					commitWrite = "IMMEDIATE,NOWAIT";
				else if (commitBehavior.equalsIgnoreCase("noWaitBatch"))
					commitWrite = "BATCH,NOWAIT";
				
				if (commitWrite != null)
				{
	                ei.setSqlText("ALTER SESSION SET COMMIT_WRITE='" + commitWrite + "'");
	            	ei.setParameterSet(null);
	                NSPTDAPacket.send(ei);
	                NSPTDAPacket.finishRequestWithAck();
	                NSPTDAPacket.readResponse();
	                handleResponse(ei);
	                
					// A failed COMMIT_WRITE is reported through errorHandler, not thrown, so the
					// session stays open.
					if (gTTIoer.errorCode != 0)
			        {
			            String[] sqlArgs = { gTTIoer.errorMessage};
			            errorHandler.addWarning(6001, sqlArgs, 
			                gTTIoer.getSQLState(), gTTIoer.errorCode);
			        }
				}
			}
		}
	}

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
	/*
	 * Implementation of a Net8 connection to Oracle.
	 */
    /**
     * Count passed to closeCursor before a user switch or reset, then zeroed.
     */
    private short pendingCursorCount;
    public int cryptoOption;

    /**
     * Returns the national character set id as text; initCharset parses it as a short.
     */
    static String ncharCharsetQuery = "SELECT TO_CHAR(NLS_CHARSET_ID('NCHAR_CS')) from dual";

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
        closeCursor(pendingCursorCount);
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
        // handleResponse alone decides success.
        NSPTDAPacket.send(request);
        NSPTDAPacket.finishRequestWithAck();
        NSPTDAPacket.readResponse();
        gTTIoer.errorCode = 0;
		handleResponse(request);
        // On failure the default credentials are re-sent before error 6001 is raised with the
        // server's argument, so the session goes back to the default user.
        if (gTTIoer.errorCode != 0)
        {
            setCredentials(defaultUser, defaultPassword);
            String args[] = new String[1];
            args[0] = gTTIoer.errorMessage;
            pendingException = netSession.exceptions.createWithCode(6001, args,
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
        
            String nlsCharsetName = getCSName(nlsCharsetId);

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
        closeCursor(pendingCursorCount);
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
        handleResponse(request);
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
            serverVersion2 = (long) serverMajorVersion*100000000
                + serverMinorVersion*1000000
                + Long.parseLong(versionIds[2])*10000
                + Long.parseLong(versionIds[3])*100
                + Long.parseLong(versionIds[4]);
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
            
        initTransport();

        // The protocol object wraps netSession, so it is built only after initTransport has
        // run.
        NSPTDAPacket = new Net8Protocol(netSession);

        //Determine wheather to use single pass or multiple passes
        if(fastAuthEnabled)
        {
            authenticate(NSPTDAPacket);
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
            if (NSPTDAPacket.readMessageType() != -34)
            {
                netSession.close();
                throwNotSupported();
            }
            NSPTDAPacket.processMessage(securePacket);
            securePacket.phase = 3;
            NSPTDAPacket.send(securePacket);
            NSPTDAPacket.finishRequestWithAck();
            NSPTDAPacket.readResponse();
            if (NSPTDAPacket.readMessageType() != -34)
            {
                netSession.close();
                throwNotSupported();
            }
            NSPTDAPacket.processMessage(securePacket);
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

        auxData = new ServerInfoResponse();
        NSPTDAPacket.send(auxData);
        NSPTDAPacket.finishRequestWithAck();
        NSPTDAPacket.readResponse();

        int t = NSPTDAPacket.readMessageType();
        if ((t & 0xff) == 222)
        {
            NSPTDAPacket.processMessage(securePacket);
            t = NSPTDAPacket.readMessageType();
        }
        // The negotiation reply must carry result code 1, after a secure message 222 if one
        // comes first, or the session is closed and a not-supported error is thrown.
        if (t != 1)
        {
            netSession.close();
            throwNotSupported();
        }
        NSPTDAPacket.processMessage(auxData);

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
                        errorHandler.addWarning(10453);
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
            codePageId = getCSId(codePageOverride);
            if (codePageId == -1)
            {
                charsetName = codePageOverride;
            }
            else
            {
                charsetName = getCSName2(codePageOverride);
                charsetId = codePageId;
            }
        }
        else
        {
            charsetName = getCSName(charsetId);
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
            // An unmapped override must name a character set a converter exists for; otherwise
            // error 10431 is raised with the override text.
            try
            {
                charsetConverter = ConversionContext.getConverter(charsetName,
                    connection.getCharsetOptions());
            }
            catch (Exception e)
            {
                // Raise an exception if the code page override does not match a Java or Oracle converter
                String args[] = new String[1];
                args[0] = codePageOverride;
                throw exceptions.createWithArgs(10431, args);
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
                errorHandler.addWarning(10440);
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
        // field version is 0 when the server data is shorter than 8 bytes, or when a new
        // password is given and the server's byte 7 is below 7.
        NetReader netreader = new NetReader(this);
        netreader.clientCharsetId = charsetId;
        netreader.clientNcharCharsetId = charsetId;
        netreader.clientFlags = (byte)auxData.serverFlags;
        if (auxData.arr.length  <  8  ||  authPassword != null  &&  auxData.arr[7]  <  7)
        {
            fieldVersion = 0;
        }
        else
        {
            netreader.applyServerData(auxData);
            fieldVersion = auxData.arr[7];
            if (netreader.capabilities[7] < fieldVersion)
                fieldVersion = netreader.capabilities[7];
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
        if (NSPTDAPacket.readMessageType() != 2)
        {
            netSession.close();
            throwNotSupported();
        }
        NSPTDAPacket.processMessage(netreader);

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
        if (fieldVersion != 0)
        {
            // Extended strings are enabled only when a field version was negotiated and bit 0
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
		handleResponse(request);
        if (gTTIoer.errorCode != 0)
        {
            String args[] = new String[1];
            args[0] = gTTIoer.errorMessage;
            pendingException = netSession.exceptions.createWithCode(6001, args, gTTIoer.getSQLState(), gTTIoer.errorCode);
            netSession.close();
            throw pendingException;
        }
        // Modes 2, 4 and 6 need a second round. fillAuthData fills four arrays: the encrypted
        // password, the session data, the new password and the pair key. They are set on the same
        // request and it is resent, with the same error handling.
        if (authMode == 2 ||  authMode == 4
            || authMode == 6)
        {
            byte[][] result = new byte[4][];
            fillAuthData(request, authCredentials, credentialsChars, authPassword, result);
            request.setEncryptedPassword(result[0]);
            request.setSessionData(result[1]);
            request.setNewPassword(result[2]);
            request.setPairKey(result[3]);
            NSPTDAPacket.send(request);
            NSPTDAPacket.finishRequestWithAck();
            NSPTDAPacket.readResponse();
            gTTIoer.errorCode = 0;
            handleResponse(request);
            if (gTTIoer.errorCode != 0)
            {
                String args[] = new String[1];
                args[0] = gTTIoer.errorMessage;
                pendingException = netSession.exceptions.createWithCode(6001,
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
		
        // Initialize ciphers, with the key of a logon that gave one (a new password below field
        // version 7 takes the logon of type 0, which gives none).
        if (encrypted2  &&  scrambleKey != null  &&  (checksumMode != 0  ||  encryptAlgorithm != 0)  &&  !allowWeakCrypto)
        {
            byte[] encryptKeyCopy = null;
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
                        initRc4Ciphers(encryptedData);
                        break;
                    case 15:
                    case 16:
                    case 17:
                        initAesKeyCiphers(encryptKeyCopy);
                        break;
                    default:
                        initDesCipher(encryptedData);
                        break;
                }
                
                // Checksum mode 1 uses the original key array, mode 3 uses the XORed copy, and any
                // other nonzero mode uses AES on the copy.
                switch  (checksumMode)
                {
                    case 0:
                        break;
                    case 1:
                        initRc4Cipher(encryptedData);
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
                  throw exceptions.createWithArgs(10485, args);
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

	/*
	 * Implements the Oracle side of a JDBC connection. It connects to a server using connection
	 * properties or a list of descriptors, builds the encrypted credential blocks for the login
	 * exchange, maps client charset names and server charset ids to converter names, and derives time
	 * zone offsets. Login material comes from fillAuthData, which picks one of three cipher paths by
	 * fieldVersion and writes its output into fixed slots of an array the caller supplies, encoding
	 * text through netSession.config. Time zone values are computed lazily. Whenever timeZoneSet is
	 * true, the offset getters reload the session offset, reparse both offsets and then clear the
	 * flag, so dbTimezoneOffset must already hold a value before the first getter call.
	 */
    /**
     * When true, the next call to any of the four offset getters reloads the session offset and
     * recomputes all offsets, then clears the flag.
     */
    boolean timeZoneSet = false;
    /**
     * Read by normalizeTimeZone, which trims it and inspects its first character, so it must be
     * non-null and non-empty there.
     */
    String dbTimezoneOffset = null;
    int sessionTzHours = 0;
    int sessionTzMinutes = 0;
    static String userQuery = "select USER from DUAL";
    /**
     * Read through queryString: dbTzQuery by fetchDbTzOffset and sessionTzQuery by
     * loadSessionTzOffset.
     */
    static String dbTzQuery = "select TZ_OFFSET(DBTIMEZONE) from dual";
    static String sessionTzQuery = "select TZ_OFFSET(sessiontimezone) from dual";
    /**
     * Read through queryString by getDefaultEdition.
     */
    static String defaultEditionQuery    = "SELECT PROPERTY_VALUE FROM DATABASE_PROPERTIES WHERE PROPERTY_NAME = 'DEFAULT_EDITION'";
    public boolean editionFlag;

    /**
     * Rewrites the zone bytes (11 and 12) of an encoded timestamp with the values of the
     * transition in force at that moment. The zone id is the low 7 bits of byte 11 shifted left by
     * 6, plus the top 6 bits of byte 12, so bytes 1 and 8 give (1<<6)+(8>>2) = 66. The year is two
     * base-100 digits each stored plus 100, so bytes 101 and 1 give 10100+1-10100 = 1; hour and
     * minute are stored plus one.
     */
    public void applyTzTransition(byte[] bytes) {
        int tzId = ((bytes[11] & Byte.MAX_VALUE) << 6) + ((bytes[12] & 255) >> 2);
        TZTransition[] tzTransitions = getTzTransitions(tzId);
        // With no transition table for the id, both bytes get fixed fallback values and the time
        // fields are never read.
        if (tzTransitions == null) {
            bytes[11] = 20;
            bytes[12] = 60;
            return;
        }
        int year = (bytes[0] & 255) * 100 + (bytes[1] & 255) - 10100;
        int month = bytes[2] & 255;
        int day = bytes[3] & 255;
        int hour = (bytes[4] & 255) - 1;
        int minute = (bytes[5] & 255) - 1;
        TZTransition tZTransition = null;
        int index;
        // find the first transition after the given time; the one before it applies
        for (index = 0; index < tzTransitions.length; index++) {
            tZTransition = tzTransitions[index];
            // The comparison runs through year, month, day, hour and minute in that order, and
            // seconds are ignored. A time in the same minute as a transition therefore does not
            // break the loop, and that transition applies.
            if (year < tZTransition.year || (year == tZTransition.year && month < tZTransition.month) || ((year == tZTransition.year && month == tZTransition.month && day < tZTransition.day) || ((year == tZTransition.year && month == tZTransition.month && day == tZTransition.day && hour < tZTransition.hour) || (year == tZTransition.year && month == tZTransition.month && day == tZTransition.day && hour == tZTransition.hour && minute < tZTransition.minute)))) {
                break;
            }
        }
        // If the loop never breaks, index equals the length and the last transition applies. If it
        // breaks at 0, the time comes before every transition and the first entry is used as it
        // is.
        if (index > 0) {
            tZTransition = tzTransitions[index - 1];
        }
        // dayOfWeek and offsetLow are narrowed to byte, so only their low 8 bits are stored.
        bytes[11] = (byte) tZTransition.dayOfWeek;
        bytes[12] = (byte) tZTransition.offsetLow;
    }

    /**
     * Gets column metadata without fetching rows, because the generated "where 0=1" condition
     * matches nothing. The table and column text are inserted unchanged, so both must already be
     * valid SQL fragments.
     */
    public OracleColumn[] describeColumns(String table, String columns) throws SQLException {
        String sql = new StringBuffer().append("select ").append(columns).append(" from ").append(table).append(" where 0=1").toString();
        ColumnDescribeMessage describeMessage = new ColumnDescribeMessage(sql, this);
        this.NSPTDAPacket.send(describeMessage);
        // currentRequest is recorded after the send and before the acknowledgement and the
        // response are read.
        this.currentRequest = describeMessage;
        this.NSPTDAPacket.finishRequestWithAck();
        this.NSPTDAPacket.readResponse();
        // Zeroes the error code before handleResponse, so processing starts from zero rather than
        // from a code left by an earlier exchange.
        this.gTTIoer.errorCode = 0;
        handleResponse(describeMessage);
        return describeMessage.getColumns();
    }

    private char[] fetchUserName() {
        return queryString(userQuery).toCharArray();
    }

    private String fetchDbTzOffset() {
        return queryString(dbTzQuery);
    }

    private void loadSessionTzOffset() {
        this.sessionTimezoneOffset = queryString(sessionTzQuery);
    }

    /**
     * Parses both offsets in the form [sign]HH:MM, dropping one trailing non-digit from the
     * minutes, and stores the session-minus-database difference. Example: database "-05:00" and
     * session "+01:30" give -300 and 90 minutes, a difference of 390, so tzOffsetHours is 6 and
     * tzOffsetMinutes is 30. A difference of -390 gives -6 and -30, since Java division truncates
     * toward zero.
     */
    private void parseTzOffsets() {
        try {
            // 58 is the ':' character. An offset without one makes indexOf return -1 and substring
            // throw, which lands in the catch below.
            int dbColon = this.dbTimezoneOffset.indexOf(58);
            String dbHoursText = this.dbTimezoneOffset.substring(0, dbColon);
            boolean dbNegative = false;
            if (dbHoursText.charAt(0) == '-') {
                dbNegative = true;
                dbHoursText = dbHoursText.substring(1);
            } else if (dbHoursText.charAt(0) == '+') {
                dbHoursText = dbHoursText.substring(1);
            }
            int dbHours = Integer.parseInt(dbHoursText);
            String dbMinutesText = this.dbTimezoneOffset.substring(dbColon + 1);
            char dbLast = dbMinutesText.charAt(dbMinutesText.length() - 1);
            // Only one trailing non-digit is removed. The sign is handled separately, so the
            // parsed minutes are non-negative.
            if (dbLast < '0' || dbLast > '9') {
                dbMinutesText = dbMinutesText.substring(0, dbMinutesText.length() - 1);
            }
            int dbMinutes = Integer.parseInt(dbMinutesText);
            int sessionColon = this.sessionTimezoneOffset.indexOf(58);
            String sessionHoursText = this.sessionTimezoneOffset.substring(0, sessionColon);
            boolean sessionNegative = false;
            if (sessionHoursText.charAt(0) == '-') {
                sessionNegative = true;
                sessionHoursText = sessionHoursText.substring(1);
            } else if (sessionHoursText.charAt(0) == '+') {
                sessionHoursText = sessionHoursText.substring(1);
            }
            // Session hours and minutes are stored as unsigned magnitudes; the sign survives only
            // in the combined difference.
            this.sessionTzHours = Integer.parseInt(sessionHoursText);
            String sessionMinutesText = this.sessionTimezoneOffset.substring(sessionColon + 1);
            char sessionLast = sessionMinutesText.charAt(sessionMinutesText.length() - 1);
            if (sessionLast < '0' || sessionLast > '9') {
                sessionMinutesText = sessionMinutesText.substring(0, sessionMinutesText.length() - 1);
            }
            this.sessionTzMinutes = Integer.parseInt(sessionMinutesText);
            int dbTotalMinutes;
            if (dbNegative) {
                dbTotalMinutes = (-dbHours) * 60 - dbMinutes;
            } else {
                dbTotalMinutes = dbHours * 60 + dbMinutes;
            }
            int sessionTotalMinutes;
            if (sessionNegative) {
                sessionTotalMinutes = (-this.sessionTzHours) * 60 - this.sessionTzMinutes;
            } else {
                sessionTotalMinutes = this.sessionTzHours * 60 + this.sessionTzMinutes;
            }
            int difference = sessionTotalMinutes - dbTotalMinutes;
            this.tzOffsetHours = difference / 60;
            this.tzOffsetMinutes = difference % 60;
        } catch (Exception e) {
            this.errorHandler.addWarning(10442);
        }
    }

    /**
     * All four getters share the same lazy refresh: only the session offset is queried again, and
     * the stored database offset is reused.
     */
    public int getTzOffsetHours() {
        if (this.timeZoneSet) {
            loadSessionTzOffset();
            parseTzOffsets();
            this.timeZoneSet = false;
        }
        return this.tzOffsetHours;
    }

    public int getTzOffsetMinutes() {
        if (this.timeZoneSet) {
            loadSessionTzOffset();
            parseTzOffsets();
            this.timeZoneSet = false;
        }
        return this.tzOffsetMinutes;
    }

    public int getSessionTzHours() {
        if (this.timeZoneSet) {
            loadSessionTzOffset();
            parseTzOffsets();
            this.timeZoneSet = false;
        }
        return this.sessionTzHours;
    }

    public int getSessionTzMinutes() {
        if (this.timeZoneSet) {
            loadSessionTzOffset();
            parseTzOffsets();
            this.timeZoneSet = false;
        }
        return this.sessionTzMinutes;
    }

    /**
     * Returns the charset id to use for a client charset name, or -1 when the name needs no
     * special id. A name containing NOCONVERT anywhere, in any case, sets noConvert and returns
     * the server's charsetId unchanged.
     */
    private short getCSId(String str) throws SQLException {
        if (str.toUpperCase().indexOf("NOCONVERT") >= 0) {
            this.noConvert = true;
            return this.charsetId;
        }
        if (str.equalsIgnoreCase("SJIS") || str.equalsIgnoreCase("MS932") || str.equalsIgnoreCase("ENHANCED_SJIS") || str.equalsIgnoreCase("ENHANCED_SJIS_ORACLE")) {
            // The SJIS family keeps the server id when it is 834 or 838 and otherwise uses 832;
            // getCSName maps all three to MS932_BIAS converter names.
            switch (this.charsetId) {
                case 834:
                    return (short) 834;
                case 838:
                    return (short) 838;
                default:
                    return (short) 832;
            }
        }
        if (str.equalsIgnoreCase("UTF8")) {
            // UTF8 keeps charsetId2 if isUtf8CharsetId accepts it (870-873) and otherwise falls
            // back to 871.
            if (isUtf8CharsetId(this.charsetId2)) {
                return this.charsetId2;
            }
            return (short) 871;
        }
        if (str.equalsIgnoreCase("euc_jp_solaris")) {
            return (short) 830;
        }
        return (short) -1;
    }

    /**
     * Maps a client charset name to a converter name. A NOCONVERT marker and everything after it
     * are cut off and the rest is trimmed, so "UTF8 NOCONVERT" yields "UTF8". The three SJIS
     * aliases get dedicated names, and every other name, including MS932, UTF8 and euc_jp_solaris,
     * comes back as given.
     */
    private String getCSName2(String str) throws SQLException {
        int noConvertIndex = str.toUpperCase().indexOf("NOCONVERT");
        if (noConvertIndex >= 0) {
            str = str.substring(0, noConvertIndex).trim();
        }
        if (str.equalsIgnoreCase("SJIS")) {
            return "ORACLE_SJIS";
        }
        if (str.equalsIgnoreCase("ENHANCED_SJIS")) {
            return "CUSTOM_ICU_SJIS";
        }
        if (str.equalsIgnoreCase("ENHANCED_SJIS_ORACLE")) {
            return "CUSTOM_ICU_SJIS_MS932_BIAS";
        }
        if (str.equalsIgnoreCase("MS932")) {
            return str;
        }
        if (str.equalsIgnoreCase("UTF8")) {
            return str;
        }
        if (str.equalsIgnoreCase("euc_jp_solaris")) {
            return str;
        }
        if (noConvertIndex >= 0) {
            return str;
        }
        return str;
    }

    /**
     * Maps a server charset id to its converter name, or to null for ids not listed. Several ids
     * share a name: 1 and 31 both give ISO8859-1, and 870 to 873 all give UTF8.
     */
    private String getCSName(short s) {
        String str;
        switch (s) {
            case 1:
                str = "ISO8859-1";
                break;
            case 2:
                str = "ORACLE_ICU_WE8DEC";
                break;
            case 5:
                str = "37";
                break;
            case 6:
                str = "500";
                break;
            case 8:
                str = "285";
                break;
            case 10:
                str = "850";
                break;
            case 31:
                str = "ISO8859-1";
                break;
            case 32:
                str = "ISO8859-2";
                break;
            case 33:
                str = "ISO8859-3";
                break;
            case 34:
                str = "ISO8859-4";
                break;
            case 35:
                str = "ISO8859-5";
                break;
            case 36:
                str = "ISO8859-6";
                break;
            case 37:
                str = "ISO8859-7";
                break;
            case 38:
                str = "ISO8859-8";
                break;
            case 39:
                str = "ISO8859-9";
                break;
            case 46:
                str = "ISO8859-15";
                break;
            case 167:
                str = "ORA167";
                break;
            case 174:
                str = "1253";
                break;
            case 178:
                str = "1252";
                break;
            case 179:
                str = "1257";
                break;
            case 180:
                str = "273";
                break;
            case 181:
                str = "280";
                break;
            case 183:
                str = "278";
                break;
            case 186:
                str = "297";
                break;
            case 261:
            case 351:
            case 352:
                str = "ROMAN8";
                break;
            case 830:
                str = "EUCJP";
                break;
            case 832:
                str = "CUSTOM_ICU_SJIS_MS932_BIAS";
                break;
            case 834:
                str = "CUSTOM_ICU_SJISYEN_MS932_BIAS";
                break;
            case 838:
                str = "CUSTOM_ICU_SJISTILDE_MS932_BIAS";
                break;
            case 840:
                str = "EUC_KR";
                break;
            case 846:
                str = "MS949";
                break;
            case 852:
                str = "GBK";
                break;
            case 865:
                str = "BIG5";
                break;
            case 870:
            case 871:
            case 872:
            case 873:
                str = "UTF8";
                break;
            case 2000:
                str = "UCS2";
                break;
            default:
                str = null;
                break;
        }
        return str;
    }

    /**
     * Accepts only ids 870 through 873, the same set that getCSName maps to UTF8.
     */
    boolean isUtf8CharsetId(int i) {
        switch (i) {
            case 870:
            case 871:
            case 872:
            case 873:
                return true;
            default:
                return false;
        }
    }

    /**
     * Produces the session key for fieldVersion 0, and the user array must be non-empty.
     * Surrounding double quotes are removed from the user name whenever the first and last
     * characters are quotes. They are removed from the password only when it is longer than two
     * characters, so a password of exactly two quotes is hashed as it is.
     */
    protected byte[] encryptCredentials(char[] user, char[] password, byte[] sessionToken) throws SQLException {
        if (user[0] == '\"' && user[user.length - 1] == '\"') {
            char[] unquotedUser = new char[user.length - 2];
            for (int i = 0; i < unquotedUser.length; i++) {
                unquotedUser[i] = user[i + 1];
            }
            user = unquotedUser;
        }
        if (password != null && password.length > 2 && password[0] == '\"' && password[password.length - 1] == '\"') {
            char[] unquotedPassword = new char[password.length - 2];
            for (int i = 0; i < unquotedPassword.length; i++) {
                unquotedPassword[i] = password[i + 1];
            }
            password = unquotedPassword;
        }
        LegacyPasswordCipher cipher = new LegacyPasswordCipher();
        return cipher.computeSessionKey(cipher.hashCredentials(user, password, this.charsetWidth > 1), sessionToken);
    }

    /**
     * Encrypts the password with the session key and returns it as hex with a padding digit
     * appended. Example: a password that encodes to 10 bytes is padded with 6 zero bytes to 16,
     * giving 32 hex characters plus a final '6', 33 bytes in all. A 16-byte encoding gets no
     * padding and ends in '0'.
     */
    protected byte[] encryptHexPassword(char[] password, byte[] key) throws SQLException {
        if (password != null && password.length > 2 && password[0] == '\"' && password[password.length - 1] == '\"') {
            char[] unquoted = new char[password.length - 2];
            for (int i = 0; i < unquoted.length; i++) {
                unquoted[i] = password[i + 1];
            }
            password = unquoted;
        }
        LegacyPasswordCipher cipher = new LegacyPasswordCipher();
        byte[] encoded = null;
        try {
            encoded = this.netSession.config.encode(password, 0, password.length);
        } catch (OracleException e) {
            // Encoding failures surface as code 10402 with SQL state 08001, the same mapping used
            // by toBytes and encryptSecureHex.
            throw this.exceptions.createWithState(10402, "08001");
        }
        // pad to a multiple of 8 bytes for the block cipher
        byte[] padded = new byte[encoded.length + (encoded.length % 8 > 0 ? 8 - (encoded.length % 8) : 0)];
        System.arraycopy(encoded, 0, padded, 0, encoded.length);
        byte[] cipherText = cipher.encrypt(key, padded);
        byte[] hex = new byte[2 * padded.length + 1];
        // The output buffer is sized from the padded input, and this check rejects cipher output
        // longer than that before the loop below writes into the buffer.
        if (hex.length < 2 * cipherText.length) {
            throw this.exceptions.createWithState(10402, "08001");
        }
        for (int i = 0; i < cipherText.length; i++) {
            // Each cipher byte becomes two uppercase hex digits, high nibble first.
            hex[i * 2] = toHexChar((byte) ((cipherText[i] & 240) >> 4));
            hex[(i * 2) + 1] = toHexChar((byte) (cipherText[i] & 15));
        }
        // last character holds the padding length
        hex[hex.length - 1] = toHexChar((byte) (padded.length - encoded.length));
        return hex;
    }

    /**
     * Session-key step for fieldVersion 1 and 2. fillAuthData passes the normalized name from
     * authCredentials here rather than its own user argument.
     */
    byte[] encryptSecure(char[] user, char[] password, byte[] sessionToken) {
        return new SessionKeyCipher(this.charsetWidth > 1).computeSessionKey(user, password, sessionToken);
    }

    /**
     * Uses the same padding and hex layout as encryptHexPassword, with the padding count in the
     * last character. Unlike encryptHexPassword, it keeps any quotes in the password, and
     * StringUtil.toHex writes the nibbles.
     */
    byte[] encryptSecureHex(char[] password, byte[] key) throws SQLException {
        SessionKeyCipher cipher = new SessionKeyCipher(this.charsetWidth > 1);
        byte[] encoded = null;
        try {
            encoded = this.netSession.config.encode(password, 0, password.length);
        } catch (OracleException e) {
            throw this.exceptions.createWithState(10402, "08001");
        }
        byte padding;
        if (encoded.length % 8 > 0) {
            padding = (byte) (8 - (encoded.length % 8));
        } else {
            padding = 0;
        }
        byte[] padded = new byte[encoded.length + padding];
        System.arraycopy(encoded, 0, padded, 0, encoded.length);
        byte[] cipherText = cipher.encrypt(key, padded);
        byte[] hex = new byte[2 * padded.length + 1];
        if (hex.length < 2 * cipherText.length) {
            // Unlike the other size checks, this one throws a bare SQLException with no code or
            // state.
            throw new SQLException();
        }
        StringUtil.toHex(cipherText, hex);
        hex[hex.length - 1] = toHexChar(padding);
        return hex;
    }

    /**
     * Encodes with the session's character configuration and maps failures to code 10402 with
     * state 08001.
     */
    byte[] toBytes(char[] chars) throws SQLException {
        try {
            return this.netSession.config.encode(chars, 0, chars.length);
        } catch (OracleException e) {
            throw this.exceptions.createWithState(10402, "08001");
        }
    }

    /**
     * Fills results with the login payloads: slot 0 holds the transformed session token, slot 1
     * the encrypted password, slot 2 the encrypted new password when one is given, and slot 3
     * extra verifier output. All slots are nulled first, so any slot the chosen path does not
     * write stays null. The array needs at least 3 entries for types 0-2 and 4 for types 3-8.
     */
    void fillAuthData(AuthRequest authRequest, char[] user, char[] password, char[] newPassword, byte[][] results) throws SQLException {
        for (int i = 0; i < results.length; i++) {
            results[i] = null;
        }
        switch (this.fieldVersion) {
            case 0:
                // On the legacy path, one session key encrypts both the current and the new
                // password.
                byte[] sessionKey = encryptCredentials(user, password, authRequest.getSessionToken());
                results[1] = encryptHexPassword(password, sessionKey);
                if (newPassword != null) {
                    results[2] = encryptHexPassword(newPassword, sessionKey);
                    break;
                }
                break;
            case 1:
            case 2:
                byte[] secureKey = encryptSecure(normalizeNameChars(), password, authRequest.getSessionToken());
                results[1] = encryptSecureHex(password, secureKey);
                if (newPassword != null) {
                    results[2] = encryptSecureHex(newPassword, secureKey);
                    break;
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // The authenticator writes into fixed 256-byte buffers and reports the used length
                // of each through one-element int arrays that act as out parameters.
                byte[] passwordOut = new byte[256];
                int[] passwordLength = new int[1];
                byte[] newPasswordBytes = null;
                byte[] newPasswordOut = null;
                int[] newPasswordLength = new int[1];
                if (newPassword != null) {
                    newPasswordBytes = toBytes(newPassword);
                    newPasswordOut = new byte[256];
                }
                byte[] extraOut = new byte[256];
                int[] extraLength = new int[1];
                char[] normalizedUser = normalizeNameChars();
                byte[] passwordBytes = toBytes(password);
                // Without a cskSalt the verifier runs with encryptedMode off, and the field stays
                // false for later logins on this connection.
                if (authRequest.cskSalt == null) {
                    this.encryptedMode = false;
                }
                VerifierAuthenticator authenticator = new VerifierAuthenticator(this.encryptedMode);
                byte[] sessionToken = authRequest.getSessionToken();
                byte[] tokenOut = new byte[sessionToken.length];
                try {
                    authenticator.authenticate(authRequest.vfrFlags, authRequest.vfrData, normalizedUser, password, newPassword, passwordBytes, newPasswordBytes, sessionToken, tokenOut, passwordOut, newPasswordOut, passwordLength, newPasswordLength, this.charsetWidth > 1, this.auxData.arr[4], authRequest.cskSalt, authRequest.vgenCount, authRequest.sderCount, extraOut, extraLength, getRandom());
                    // The combined key is kept in scrambleKey after a successful authenticate
                    // call.
                    this.scrambleKey = authenticator.getCombinedKey();
                } catch (Exception e) {
                    // Any authenticator failure, checked or unchecked, is wrapped with SQL state
                    // 08001.
                    throw this.exceptions.translateWithState(e, "08001");
                }
                results[0] = tokenOut;
                // Only the used part of each buffer is copied out; a zero length leaves the slot
                // null.
                if (passwordLength[0] > 0) {
                    results[1] = new byte[passwordLength[0]];
                    System.arraycopy(passwordOut, 0, results[1], 0, passwordLength[0]);
                }
                if (newPasswordLength[0] > 0) {
                    results[2] = new byte[newPasswordLength[0]];
                    System.arraycopy(newPasswordOut, 0, results[2], 0, newPasswordLength[0]);
                }
                if (extraLength[0] > 0) {
                    results[3] = new byte[extraLength[0]];
                    System.arraycopy(extraOut, 0, results[3], 0, extraLength[0]);
                    break;
                }
                break;
        }
    }

    // quoted names lose their quotes, unquoted names are upper-cased
    private char[] normalizeNameChars() {
        char[] normalized;
        // Both ends must be quotes for the quoted branch. A name quoted at one end only is
        // upper-cased with that quote kept, while a fully quoted name keeps its case.
        if (this.authCredentials[0] == '\"' && this.authCredentials[this.authCredentials.length - 1] == '\"') {
            normalized = new char[this.authCredentials.length - 2];
            for (int i = 0; i < normalized.length; i++) {
                normalized[i] = this.authCredentials[i + 1];
            }
        } else {
            normalized = new char[this.authCredentials.length];
            for (int i = 0; i < this.authCredentials.length; i++) {
                // Upper-casing goes character by character with Character.toUpperCase, independent
                // of locale.
                normalized[i] = Character.toUpperCase(this.authCredentials[i]);
            }
        }
        return normalized;
    }

    /**
     * Turns the low 4 bits into an ASCII hex digit: 0-9 become 48+n ('0'-'9') and 10-15 become
     * 65+n-10 ('A'-'F'), so 11 gives 66, 'B'. Higher bits are ignored.
     */
    private byte toHexChar(byte b) {
        byte nibble = (byte) (b & 15);
        return nibble >= 10 ? (byte) ((nibble - 10) + 65) : (byte) (nibble + 48);
    }

    /**
     * Opens the connection from properties. When neither TNSServerName nor LDAPDistinguishedName
     * is set (empty values count as absent), one descriptor is built from serverName, portNumber,
     * SID, serviceName and the related keys. Otherwise the connection's descriptor list is used.
     */
    @Override
    protected void initTransport() throws SQLException {
        String tnsServerName = DigitFormatter.emptyToNull(this.connectProps.getProperty("TNSServerName"));
        String ldapName = DigitFormatter.emptyToNull(this.connectProps.getProperty("LDAPDistinguishedName"));
        if (tnsServerName == null && ldapName == null) {
            String serverName = this.connectProps.getProperty("serverName");
            String portNumber = this.connectProps.getProperty("portNumber");
            String sid = this.connectProps.getProperty("SID");
            String serviceName = this.connectProps.getProperty("serviceName");
            String serverType = this.connectProps.getProperty("serverType");
            String ur = this.connectProps.getProperty("UR");
            // databaseName stands in for the SID only when both SID and serviceName are missing or
            // empty.
            if ((sid == null || sid.length() == 0) && (serviceName == null || serviceName.length() == 0)) {
                String databaseName = this.connectProps.getProperty("databaseName");
                if (databaseName != null && databaseName.length() > 0) {
                    sid = databaseName;
                }
            }
            // serverName is the only required property here, and its absence fails with code
            // 10411.
            if (serverName == null) {
                throw this.exceptions.createWithState(10411, "08001");
            }
            // The SDU size defaults to 16384 and accepts a requested value from 512 up to 32767,
            // or up to 2097152 when encrypted. Example: "40000" on an unencrypted connection is
            // out of range and keeps 16384. A missing or non-numeric value makes parseInt throw
            // and also keeps the default.
            int sduSize = 16384;
            try {
                int requestedSize = Integer.parseInt(this.connectProps.getProperty("SDUSize"));
                int maxSize = this.encrypted ? 2097152 : 32767;
                if (requestedSize >= 512 && requestedSize <= maxSize) {
                    sduSize = requestedSize;
                }
            } catch (Exception e) {
                // keep the default SDU size
            }
            connect(new ConnectDescriptor(serverName, portNumber, serviceName, sid, serverType, ur, sduSize, this.sslEnabled, this.exceptions), false);
        } else {
            ArrayList descriptors = this.connection.getConnectDescriptors();
            // With a non-zero descriptor mode and exactly one descriptor, the descriptor at
            // getDescriptorIndex() minus one is used directly, so that index is one-based.
            if (this.connection.getDescriptorMode() != 0 && descriptors.size() == 1) {
                ConnectDescriptor selectedDescriptor = (ConnectDescriptor) descriptors.get(this.connection.getDescriptorIndex() - 1);
                setSqlStateType(2);
                connect(selectedDescriptor, true);
            } else {
                SQLException firstException = null;
                SQLException lastException = null;
                boolean connected = false;
                int i = 0;
                // try each descriptor in turn, chaining the failures
                while (!connected && i < descriptors.size()) {
                    ConnectDescriptor descriptor = (ConnectDescriptor) descriptors.get(i);
                    try {
                        setSqlStateType(2);
                        connect(descriptor, true);
                        connected = true;
                    } catch (SQLException e) {
                        // Each failure is chained onto the previous one with setNextException, so
                        // the thrown exception carries every attempt in order.
                        if (firstException == null) {
                            firstException = e;
                            lastException = e;
                        } else {
                            lastException.setNextException(e);
                            lastException = e;
                        }
                        i++;
                    }
                }
                if (!connected) {
                    // Reached only after every descriptor in the list has failed.
                    throw firstException;
                }
            }
        }
    }

    /**
     * Removes and returns a random pending address, so repeated calls walk the list without
     * repeats. Returns null when nothing was resolved or every address has been used, and takes
     * index 0 if the random source fails.
     */
    private String pickRandomAddress() {
        if (this.pendingAddresses == null) {
            return null;
        }
        int size = this.pendingAddresses.size();
        if (size == 0) {
            return null;
        }
        int i = 0;
        try {
            i = Math.abs(getRandom().nextInt()) % size;
        } catch (Exception e) {
            // fall back to the first address
        }
        return this.pendingAddresses.remove(i);
    }

    /**
     * Rebuilds pendingAddresses for a host name. The getByName address goes first, and only when
     * hostRetryEnabled is true; every other address from getAllByName is added unless it equals
     * that one. Both lookups run before the list is touched, so an unknown host leaves the list as
     * it was and throws OracleException 1021 naming the host, wrapped with state 08001.
     */
    private void resolveAddresses(String str) throws SQLException {
        try {
            String hostAddress = InetAddress.getByName(str).getHostAddress();
            InetAddress[] allByName = InetAddress.getAllByName(str);
            if (this.pendingAddresses == null) {
                this.pendingAddresses = new ArrayList<>();
            } else {
                this.pendingAddresses.clear();
            }
            if (this.hostRetryEnabled) {
                this.pendingAddresses.add(hostAddress);
            }
            for (int i = 0; i < allByName.length; i++) {
                String otherAddress = allByName[i].getHostAddress();
                if (!otherAddress.equals(hostAddress)) {
                    this.pendingAddresses.add(otherAddress);
                }
            }
        } catch (UnknownHostException e) {
            throw this.exceptions.translateWithState(new OracleException(1021, new String[]{str}), "08001");
        }
    }

	/*
	 * Opens and runs an Oracle client session over the Net8 layer, built on OracleConnectionBase.
	 * connect opens a plain or SSL socket, retrying other resolved addresses when a connect fails. It
	 * then loops on the connect handshake until the server accepts, refuses, redirects or asks for a
	 * resend. Once connected, savepoint, commit, rollback, keep-alive and logoff each send one message
	 * through NSPTDAPacket, read the reply, and check the shared gTTIoer error record. Bulk loads that
	 * are in progress end their own transactions instead of sending a server message. close releases
	 * cursors, logs off, and then closes the crypto library and sockets.
	 */
	/*
	 * Server state learned in connect (serverFlags, sessionId, serverVersion2) and the shared error
	 * record gTTIoer are public so that statements and protocol helpers built from this connection can
	 * read them.
	 */

	/**
	 * Runs in three phases: open a socket with address retry, loop on the Net8 connect handshake,
	 * then optionally verify the certificate and apply networkTimeout. The handshake loop rebuilds
	 * netSession whenever the socket changes, so later code must read netSession only after this
	 * method returns. Every failure is raised as a SQLException with SQLState 08001.
	 */
	void connect(ConnectDescriptor connectDescriptor, boolean clientInitiated) throws SQLException {
		boolean connected = false;
		boolean retry = true;
		int port;
		boolean changeHost = true;

		// The connect string is built from the descriptor plus this client id, and it is rebuilt
		// on redirect.
		ConnectId connectId = new ConnectId(clientUser);
		String connectString = connectDescriptor.toConnectString(connectId);
		
		String hostName = connectDescriptor.getAddress().getHost();
		port = connectDescriptor.getAddress().getPort();		

		// With host retry on, the first host is already a random pick, and changeHost is cleared
		// so that a later failure does not resolve the addresses a second time.
		if(hostRetryEnabled) {
			changeHost = false;
			resolveAddresses(hostName);
			hostName = pickRandomAddress();
		}
		
		// Only a client-initiated connect sets sslEnabled from the address protocol (TCPS) and
		// negotiates security; otherwise the current sslEnabled value stands.
		if(clientInitiated){
			this.sslEnabled = connectDescriptor.getAddress().getProtocol() == Address.PROTOCOL_TCPS ? 
					true:false;
			negotiateSecurity();
		} 

		Socket socket = null;
		Socket transportSocket = null;
		Properties connectionProperties = connectProps.getProperties();
		Properties tempConnectionProperties = connectionProperties;
		tempConnectionProperties.put( 
         "NONDEFAULTKEYSTOREPROVIDER",SecurityUtil2.getKeyStoreProvider());
		while (retry) {
			try {

				// Buffer sizes are set again on every attempt: send 0 and receive 65536.
				connectionProperties.setProperty("SOCKETDEFAULTSENDBUFFERSIZE",Integer.toString(0));
				connectionProperties.setProperty("SOCKETDEFAULTRECEIVEBUFFERSIZE",Integer.toString(65536));
				if(sslEnabled) {
					String hostNameInCertificate = 
						connectionProperties.getProperty("HOSTNAMEINCERTIFICATE");
					// The "#SERVERNAME#" value asks for the host actually being dialled. A new
					// Properties with connectionProperties as its defaults carries that host while
					// still showing every other setting.
					if(hostNameInCertificate != null && 
							hostNameInCertificate.equalsIgnoreCase("#SERVERNAME#")) {
						// Pass the server instance name (expected to be name returned in certificate)
						tempConnectionProperties = new Properties(connectionProperties);
						tempConnectionProperties.put("HOSTNAMEINCERTIFICATE", hostName);
					}
					// The SSL socket is layered over a plain transport socket, which case 11
					// reuses if the server asks for a resend.
					transportSocket = SocketFactory.createSocket(hostName, port, connectionProperties);
					// No need for hostname verification over the transport socket
					tempConnectionProperties.put("HNICVERIFICATION", "FALSE");
					socket = SslHelper.createSslSocket(hostName, port, transportSocket, false, null,tempConnectionProperties);
				}
				else{
					socket = SocketFactory.createSocket(hostName, port, connectionProperties);
				}
				retry = false;
			} catch (OracleException oe) {

				// Without host retry, the first failure resolves the original host name. Each
				// failure after that just draws another address, until pickRandomAddress returns
				// null and the last OracleException is wrapped.
				if (changeHost) {
					changeHost = false;
					resolveAddresses(hostName);
				}  
				hostName = pickRandomAddress();

				if (hostName != null) {
					retry = true;
					continue;
				}

				throw exceptions.translateWithState(oe, "08001"); //$NON-NLS-1$
			}
		}

		// Establish the Net8 packet layer for this connection

		int sduSize = connectDescriptor.getSDUSize();
 		// The SDU size from the descriptor fixes the Net8 packet unit for this and any later
 		// rebuilt session.
 		netSession = new Net8Connection(socket,this,sduSize,exceptions, errorHandler);
		while (!connected) {

			// Initiate connection on Net8 layer
			ConnectRequest connectRequest = new ConnectRequest(netSession, connectString
					.toString(),encrypted);
			
			if(authMode==0)
		   		 connectRequest.setOptions(1);

			connectRequest.sendConnect();

			// readResult returns the reply type that selects a case below: 2 accept, 3, 4 refuse,
			// 5 redirect, 11 resend; any other value ends with throwNotSupported.
			int acceptMessage = connectRequest.readResult();

			switch (acceptMessage) {
			case 2: // Accept message

				ServerInfoReader serverInfo = new ServerInfoReader(netSession);
				serverInfo.readServerInfo();
				sessionId = serverInfo.maxTransferSize;
				serverFlags = serverInfo.serverRelease;
				// Fast authentication stays on only if connFlag2 has bit 8 clear and connFlag1 has
				// bit 4 clear. For example, connFlag2 = 0x0C gives 0x0C & 8 = 8, which turns it
				// off.
				fastAuthEnabled = (serverInfo.connFlag2 & 8) != 8;
				if(fastAuthEnabled) {
					fastAuthEnabled = ((serverInfo.connFlag1 & 4) != 4);
				}
				// The packet size the server accepted replaces the default on netSession before
				// any further traffic.
				netSession.setPacketSize(serverInfo.serviceOptions);
				connected = true;
				break;

			// Sets connected, so the continue leaves the loop without reading server info.
			case 3:
				connected = true;
				continue;

			case 4: // Refused
				
				ServerInfoResponse2 response = new ServerInfoResponse2(netSession);
				response.readResponse();
				String versionInfo = response.versionInfo;
				int errno = response.sessionId;

				// Extract error portion from Version Info string.

				int offset1 = versionInfo.indexOf("ERR=") + 4;		
				// The number after "ERR=" up to the next ')' overrides the response's number; for
				// example "(ERR=12514)" yields 12514.
				int offset2 = versionInfo.indexOf(')',offset1);
				netSession.close();
				if(offset1 > 0 && offset2 > offset1){
					errno = Integer.parseInt(versionInfo.substring(offset1, offset2));
				}
					
				// Each known refusal number is turned into its own driver message with one
				// argument; the server's number is kept as the vendor code.
				String errorArgs[] = new String [1];

				// Translate database error number to matching ORA message.
				if (errno == 12505) {	
					errorArgs[0] = connectDescriptor.getConnectData().getSID();
					throw netSession.exceptions.createWithCode(10427, errorArgs, "08001", errno); //$NON-NLS-1$
				} 
				else if (errno == 12514) {
					errorArgs[0] = connectDescriptor.getConnectData().getServiceName();
					// When the service name is blank, the SID is reported instead, but only if the
					// SID is not blank too.
					if(errorArgs[0].trim().length() == 0) {						
						// fall back to the SID
						String sidValue = connectDescriptor.getConnectData().getSID().trim();
						if(sidValue.length() != 0) {						
							errorArgs[0] = sidValue;
						}
					}
					throw netSession.exceptions.createWithCode(10433, errorArgs, "08001", errno); //$NON-NLS-1$
				} 
				else if (errno == 12519 || errno == 12515) {
					// Both numbers share message 10428, which takes the number itself as its
					// argument.
					errorArgs[0] = String.valueOf(errno);
					throw netSession.exceptions.createWithCode(10428, errorArgs, "08001", errno); //$NON-NLS-1$
				}
				else if (errno == 12526) {
					// These branches pass the raw server string as the message argument.
					errorArgs[0] = response.versionInfo;
					throw netSession.exceptions.createWithCode(10454, errorArgs, "08001", errno); //$NON-NLS-1$
				}
				else {
					errorArgs[0] = response.versionInfo;
					throw netSession.exceptions.createWithCode(10426, errorArgs, "08001", errno) ; //$NON-NLS-1$
				}

			case 5: // Redirect

				StringResponse resend = new StringResponse(netSession);
				resend.readResponse();
				// The new descriptor comes from the old one plus the server's redirect string.
				// Host, port and connect string all follow it, and the loop then sends a fresh
				// connect request to the new address.
				connectDescriptor = new ConnectDescriptor(connectDescriptor,
														  resend.serverString);
				connectString = connectDescriptor.toConnectString(connectId);
				hostName = connectDescriptor.getAddress().getHost();
				port = connectDescriptor.getAddress().getPort();

				// The old session is closed before the new socket opens, so a failed reconnect
				// leaves no session open; the failure is reported as 10439 with host and port.
				netSession.close();
				try {
					// The same buffer sizes are used as on the first connect.
					connectionProperties.setProperty("SOCKETDEFAULTSENDBUFFERSIZE",Integer.toString(0));
					connectionProperties.setProperty("SOCKETDEFAULTRECEIVEBUFFERSIZE",Integer.toString(65536));
					
					if (sslEnabled) {
						transportSocket = SocketFactory.createSocket(hostName, port, connectionProperties);
						socket = SslHelper.createSslSocket(hostName, port, transportSocket, false, null, tempConnectionProperties);
					}
					else {
						socket = SocketFactory.createSocket(hostName, port, connectionProperties);
					}
				} catch (Exception e) {
					String args[] = new String[2];
					args[0] = hostName;
					args[1] = String.valueOf(port);
					SQLException sqlException = exceptions.createWithMessage(10439, args, "08001"); //$NON-NLS-1$
					sqlException.setNextException(exceptions.translate(e));
					throw sqlException;
				}
				
				netSession = new Net8Connection(socket,this,sduSize,exceptions, errorHandler);

				break;

			case 11: // Resend
				
				// Only when bit 0x08 of byte 5 of the request is set does the resend switch to
				// SSL. SSL is layered over the existing transportSocket. Without that bit, the
				// loop resends over the same socket.
				if ((connectRequest.getByte(5) & 0x08) == 0x08) {
					connectionProperties.
						setProperty("SOCKETDEFAULTSENDBUFFERSIZE",
								Integer.toString(0));
					connectionProperties.
						setProperty("SOCKETDEFAULTRECEIVEBUFFERSIZE",
								Integer.toString(65536));

					// keep the plain socket so it can be closed with the connection
					previousSocket = socket; 
					
					// A failure here is reported as 10493 with host and port, and the original
					// cause is chained.
					try {
						socket = SslHelper.createSslSocket(hostName, port, transportSocket, 
								     false, null, tempConnectionProperties);
					} catch (Exception e) {
						String args[] = new String[2];
						args[0] = hostName;
						args[1] = String.valueOf(port);
						SQLException sqlException = exceptions.createWithMessage(10493, args, "08001"); //$NON-NLS-1$
						sqlException.setNextException(exceptions.translate(e));
						throw sqlException;
					}
				
					// The break loops back, so the connect request is sent again over the new SSL
					// session.
					netSession = new Net8Connection(socket,this,sduSize,exceptions, errorHandler);
				}
				break;
			default:
				throwNotSupported();
			}

		}

		// Checks the negotiated SSL session against hostName, which after a redirect is the
		// redirected host. The properties used are the ones that may hold the #SERVERNAME#
		// substitution.
		if(sslEnabled && 
		   DigitFormatter.isTrue(connectionProperties.getProperty("VALIDATESERVERCERTIFICATE"))) {
			try {
				SslHelper.verifyHostName(((SSLSocket)socket).getSession(), hostName, tempConnectionProperties);
			}
			catch(SSLPeerUnverifiedException spue) {
				throw exceptions.translateWithState(spue, "08001");
			}
			catch(OracleException oe) {
				throw exceptions.translateWithState(oe, "08001");
			}
		}
		
		// networkTimeout is given in seconds; a value that is missing, not numeric or not positive
		// leaves the socket timeout unchanged.
		String timeout = connectProps.getValue("networkTimeout");

		if (timeout != null) {
			int timeoutValue = 0;

			try {
				timeoutValue = Integer.parseInt(timeout);
			} catch (Exception e) {
				// do nothing
			}

			if (timeoutValue > 0) {
				try {
					// Adds 5 ms to the converted value, so networkTimeout 30 becomes 30005 ms.
					// That value is set on the socket and on connection.timeoutMillis, and any
					// failure is ignored.
					int socketTimeoutValue = (int) Math.min(timeoutValue * 1000L + 5, Integer.MAX_VALUE);
					socket.setSoTimeout(socketTimeoutValue);
					connection.timeoutMillis = socketTimeoutValue;

				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Metadata queries for this connection run through OracleImplDatabaseMetaData bound to it.
	 */
	@Override
	public ProtocolHelper createProtocol() throws SQLException {
		return new OracleImplDatabaseMetaData(this);
	}

	/**
	 * Every statement shares netSession and this connection; the second argument is not used.
	 */
	@Override
	protected AbstractStatement createRequest(int requestType, int j)
		throws SQLException {

		OracleImplStatement oracleimplstatement = new OracleImplStatement(
				netSession,this);
		oracleimplstatement.requestType = requestType;
		return oracleimplstatement;
	}

	@Override
	public PlatformInfo getPlatformInfo() throws SQLException {
		return new OracleEscapeTranslator(this);
	}

	@Override
	protected void populateDriverProperties(BaseDriverPropertyInfos info) {

		// Doubles as the list of allowed values for several boolean properties below.
		String []refCursors = {"true", "false"};

		info.add("user", "Oracle user", "", null,false);
		info.add("password", "Oracle Password", "", null,false);
		info.add("serverName", "Database Server Host Name", "", null,false);
		info.add("portNumber", "Database Server Port Number", "1521", null,false);
		info.add("SID", "Oracle SID", "", null,false);
		info.add("refCursorSupport", "REFCURSOR variables returned as multiple result sets", "true", null,false);
		info.add("FetchTSWTZasTimestamp", "turn on to fetch TIMESTAMP WITH TIMEZONES values as timestamps", "false", null,false);
		info.add("serviceName", "Oracle service name", "", null,false);
		info.add("TNSNamesFile", "Fully qualified path of the file containing TNS name information. Typically, this file is named TNSNAMES.ORA", "", null,false);
		info.add("TNSServerName", "The name of the entry within the TNSNamesFile to be used for connection information", "",null,false);
		info.add("LDAPDistinguishedName", "The LDAP Distinguished Name to use for obtaining connection information from the LDAP Server", "", null,false);
		info.add("codePageOverride", "Code page override", "", null,false);
		info.add("enableCancelTimeout", "Enable Cancel Timeout", "false", null,false);
		info.add("enableServerResultCache", "Determines whether the driver will alter the session at connect time so that the ResultCache operator is added to the root of all SELECT statements.", "false",refCursors,false);
		info.add("sendFloatParametersAsString", "Indicates whether float/real/double parameters are to be sent to the server in string format", "false", null,false);
		info.add("supportLinks", "Indicates whether the application intends to use Oracle database links", "false", null,false);
		info.add("serverType", "Determines whether a connection is established to a dedicated or shared server process", "", new String[] { "", "dedicated", "shared" },false);
		info.add("authenticationMethod", "Authentication method used to connect", "auto", new String[] {
					"auto", "kerberos", "kerberosUIDPassword", "type2", "ntlm", "client", "UserIdPassword", "ssl", "sslUIDPassword", "none" },false);
		info.add("sysLoginRole", "System login role for specified user", "", new String[] { "", "SYSDBA", "SYSOPER" },false);
		info.add("commitBehavior", "Controls the way redo information is written to the redo logs during the commit operation.", "serverDefault", new String[] { "serverDefault", "waitImmediate","waitBatch", "noWaitImmediate", "noWaitBatch" },false);
		info.add("encryptionMethod", "Specifies the driver encryption method. The encryption method determines whether the driver encrypts and decrypts the data sent between the driver and the database server.", "NoEncryption", new String[] { "NoEncryption", "SSL" },false);
		info.add("keyStore","The location of the key store used for SSL client authentication","", null, false);
		info.add("keyStorePassword","The password needed to access the contents of the key store","", null, false);
		info.add("keyPassword","The password of the key in the key store used for SSL client authentication","", null, false);
		info.add("trustStore","The location of the trust store used for SSL server authentication","", null, false);
		info.add("trustStorePassword","The password needed to access the contents of the trust store","", null, false);
		info.add("validateServerCertificate","Specifies whether the driver will validate the server certificate returned by the database server.","true", null, false);
		info.add("hostNameInCertificate", "Specifies the name the driver will use to compare with the Common Name in the certificate returned by the database server during the SSL session establishment.","",null, false);
		info.add("initialColumnBufferSize", "Specifies the initial size, in bytes, of the buffer into which each column value is placed.","-1", null, false);
		info.add("stringParamsMustMatchCharColumns","Indicates to the driver that it should bind string params in such a way that matching against CHAR columns works properly.", "true", refCursors, false);
		info.add("padNumberFieldsToScale","Indicates whether Trailing 0's will be padded to the decimal portion of results for decimal and number columns.", "true", refCursors, false);
		info.add("SDUSize","The desired Session Data Unit size, in bytes, with which to interact with the Oracle server. Default is 16384","", null, false);
		info.add("newPassword","The value to which the password should be changed on a successful connect attempt.","", null, false);
		info.add("editionName","For Oracle 11gR2 and later servers, indicates the name of the Oracle edition to be used.","", null, false);
		info.add("bulkLoadOptions","Bitmask which controls the bulk load process.","0", null, false);
		info.add("reportRecycleBin","Indicates whether DatabaseMetaData result sets should include 'BIN$' tables.","true", refCursors, false);
		info.add("action","Client action.","", null, false);
		info.add("clientID","Client identifier.","", null, false);
		info.add("module","Client module.","", null, false);

		// Shared by the encryption and data integrity level properties.
		String[] encrLevelArr = new  String[ ] {
        			"Rejected","Requested","Required","Accepted"
            		}; 
		
		info.add("encryptionLevel","The level of encryption to be used for data exchanged between the driver and the database server","Accepted", encrLevelArr,false);

		info.add("encryptionTypes","Parenthesized, comma-separated list of data encryption types the driver is willing to support for data exchanged between the driver and the database server.","(AES128,AES192,AES256,DES,3DES112,3DES168,RC4_40,RC4_56,RC4_128,RC4_256)", new String [] {"AES256","AES192", "AES128", "RC4_256", "RC4_128", "3DES168", "3DES112", "DES", "RC4_56", "RC4_40"},false);

		info.add("dataIntegrityLevel","The level of data integrity to be used for data exchanged between the driver and the database server","Accepted", encrLevelArr,false);

		info.add("dataIntegrityTypes","Parenthesized, comma-separated list of data integrity types the driver is willing to support for data exchanged between the driver and the database server.","(MD5,SHA1,SHA256,SHA384,SHA512)", new String [] {"SHA1","MD5", "SHA256", "SHA384", "SHA512"},false);
		
		info.add("BatchMechanism","Indicates what mechanism should be used by the batch execution.","",new String[] {"","NativeBatch","SingleStatement"},false);
		info.add("SupportBinaryXML","Indicates whether XMLType with Binary storage is supported.","false", refCursors, false);  
		info.add("LobPrefetchSize","The desired LOB prefetch size that is the number of bytes for BLOBs or chars for CLOBs. Default is 4000.", "4000", null, false);
	}		

    /**
     * Returns protocolVersion, the same value that savepoint messages carry.
     */
    public short getTransactionFlags() throws SQLException{
        return protocolVersion;
    }

	/**
	 * Sends the savepoint SQL as one ExecuteMessage. The request is finished with an ack, and the
	 * reply is read and handled before gTTIoer is checked. A nonzero errorCode becomes message
	 * 6001 with the server's argument, SQLState and code.
	 */
	@Override
	protected void setSavepoint(String savepoint) throws SQLException {
		ExecuteMessage statement = new ExecuteMessage(this);
		int transBeginFlags = 0x8021;

		statement.setOptions(transBeginFlags);
		statement.setSqlText("SAVEPOINT " + savepoint);
		
		statement.setProtocolVersion(protocolVersion);

		NSPTDAPacket.send(statement);
		NSPTDAPacket.finishRequestWithAck();
		
		NSPTDAPacket.readResponse();
		handleResponse(statement);
		// handleResponse fills gTTIoer, so this check is valid only after that call.
		if (gTTIoer.errorCode != 0) {
			String args[] = { gTTIoer.errorMessage };
			
			throw netSession.exceptions.createWithCode(6001,
					args, gTTIoer.getSQLState(), gTTIoer.errorCode);
		}
	}

	@Override
	protected void releaseSavepoint(String savepoint) throws SQLException {
	}

	@Override
	protected void rollbackToSavepoint(String savepoint) throws SQLException {
		ExecuteMessage statement = new ExecuteMessage(this);
		int transBeginFlags = 0x8021;

		statement.setOptions(transBeginFlags);
		statement.setSqlText("ROLLBACK TO SAVEPOINT " + savepoint);
		
		statement.setProtocolVersion(protocolVersion);

		NSPTDAPacket.send(statement);
		NSPTDAPacket.finishRequestWithAck();
		
		NSPTDAPacket.readResponse();
		handleResponse(statement);
		if (gTTIoer.errorCode != 0) {
			String args[] = { gTTIoer.errorMessage };
			
			throw netSession.exceptions.createWithCode(6001,
					args, gTTIoer.getSQLState(), gTTIoer.errorCode);
		}
	}
	
	/**
	 * When bulk loads are in progress, each one ends its transaction with code 2, and no message
	 * goes to the server. An error from one load is ignored so that the rest still end. With no
	 * bulk loads, a FlushMessage exchange is used and any server error is saved in
	 * pendingException before being thrown.
	 */
	@Override
	protected void rollback() throws SQLException {
		int i;	
		if (bulkLoadCount != 0) {
				// Pending bulk loads end their own transactions
				for (i = 0; i < bulkLoadCount; i++) {
					try	{
						bulkLoads[i].endTransaction((byte) 2);							
						bulkLoads[i].transactionActive = false;
					}
					catch (SQLException e)	{
						// Ignore possible exception.
					}
				}
				bulkLoadCount = 0;
				return;
		}
		FlushMessage statement = new FlushMessage();
		NSPTDAPacket.send(statement);
		NSPTDAPacket.finishRequestWithAck();
		
		NSPTDAPacket.readResponse();
		handleResponse(statement);
		if (gTTIoer.errorCode != 0) {
			String args[] = { gTTIoer.errorMessage };
			pendingException = netSession.exceptions.createWithCode(6001,
					args, gTTIoer.getSQLState(), gTTIoer.errorCode);
			
			throw pendingException;
		}
	}

	/**
	 * Same shape as rollback: in-progress bulk loads end with code 1 and the count is cleared.
	 * Otherwise a MarkerMessage round trip is made and a server error is saved in pendingException
	 * and thrown.
	 */
	@Override
	protected void commit() throws SQLException {
		int i;	
		if (bulkLoadCount != 0) {
				// Pending bulk loads end their own transactions
				for (i = 0; i < bulkLoadCount; i++) {
					try {
						bulkLoads[i].endTransaction((byte) 1);							
						bulkLoads[i].transactionActive = false;
					}
					catch (SQLException e)	{
						// Ignore possible exception.							
					}
				}
				bulkLoadCount = 0;
				return;
		}
	    MarkerMessage statement = new MarkerMessage();
		NSPTDAPacket.send(statement);
		NSPTDAPacket.finishRequestWithAck();
		
		NSPTDAPacket.readResponse();
		handleResponse(statement);
		if (gTTIoer.errorCode != 0) {
			String args[] = { gTTIoer.errorMessage };
			pendingException = netSession.exceptions.createWithCode(6001,
										args, gTTIoer.getSQLState(), gTTIoer.errorCode);
			throw pendingException;
		}
	}

	/**
	 * Older servers, where serverVersion2 is below the constant, use the base class check. Newer
	 * ones get a KeepAliveMessage round trip, and any exception yields false.
	 */
	@Override
	protected boolean testConnection(int timeout) {
		if (serverVersion2 < 1001000400L) {
			return super.testConnection(timeout);
		}

		boolean isOK = true;
		int originalTimeout = -1;

		try {
			if (timeout != 0) {
				try {
					// If the current timeout can't be read, originalTimeout stays -1 and the probe
					// timeout is left in place afterwards.
					originalTimeout = netSession.socket.getSoTimeout();
				} catch (Exception e) {
					// Ignore
				}

				// timeout is in seconds; 5 becomes 5000 ms on the socket for the probe only.
				netSession.socket.setSoTimeout((int) Math.min(timeout * 1000L, Integer.MAX_VALUE));
			}

			KeepAliveMessage statement = new KeepAliveMessage();
			NSPTDAPacket.send(statement);
			NSPTDAPacket.finishRequestWithAck();
			NSPTDAPacket.readResponse();
			handleResponse(statement);
		} catch (Exception e) {
			isOK = false;
		}

		// Restoring the original timeout runs whether or not the probe failed; if restoring fails,
		// the result is false as well.
		if (originalTimeout != -1) {
			try {
				netSession.socket.setSoTimeout(originalTimeout);
			} catch (Exception e) {
				isOK = false;
			}
		}

		return isOK;
	}

	@Override
	public boolean isFetchAhead() {
		return true;
	}

	@Override
	public boolean supportsFetchSize() {
		return false;
	}

	/**
	 * A null cache means no cursor was ever stored. Otherwise each nonzero id is closed on the
	 * server and its slot zeroed, so a second call closes nothing.
	 */
	private void closeCursors() throws SQLException {
		if (cursorCache == null)
			// No DML or Queries were executed.
			return;

		for (int i = 0; i < cursorCacheSize; i++) {
			if (cursorCache[i] != 0) {
				closeCursor(cursorCache[i]);
				cursorCache[i] = 0;
			}
		}
	}

	/**
	 * Does nothing when NSPTDAPacket was never set. Otherwise it sends an IdleMessage round trip
	 * and raises any server error as message 6001, also saving it in pendingException.
	 */
	private void logoff() throws SQLException {
		if (NSPTDAPacket == null) {
			return;
		}
		IdleMessage statement = new IdleMessage();
		NSPTDAPacket.send(statement);
		NSPTDAPacket.finishRequestWithAck();
		NSPTDAPacket.readResponse();
		handleResponse(statement);
		if (gTTIoer.errorCode != 0) {
			String args[] = { gTTIoer.errorMessage };
			pendingException = netSession.exceptions.createWithCode(6001,
					args, gTTIoer.getSQLState(), gTTIoer.errorCode);
			throw pendingException;
		}
	}

	/**
	 * Cursors are closed before logoff because closing them needs the live session. Logoff runs
	 * before the sockets close, and the sockets close even when a step before fails. Any
	 * exception, including the one converted from a crypto dispose failure, is caught here and
	 * not reported to the caller.
	 */
	@Override
	public void close() throws SQLException {
		try {
			closeCursors();
			logoff();
			if (cryptoLibrary != null) {
				try {
					cryptoLibrary.dispose();
				} catch (OracleException e) {
					throw exceptions.translate(e);
				}
			}
		} catch (Exception e) {
			// ignore
		} finally {
			try {
				disconnect();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Closes the network session and then the plain socket kept from before a switch to SSL.
	 */
	@Override
	protected void disconnect() throws SQLException {
		try {
			if (netSession != null) {
				netSession.close();
			}
		    // The plain socket kept when a resend switched to SSL is closed last.
		    if(previousSocket != null) {
		    		previousSocket.close();
		    }
		} catch (IOException e) {
			throw exceptions.translate(e);
		}
	}

	/**
	 * charsetConverter must have been set before this runs. The schema step runs only when
	 * currentSchema is set and differs from defaultSchema, ignoring case.
	 */
	@Override
	public void reset() throws SQLException {
		charsetConverter.reset();
		if ((currentSchema != null)
				&& (!currentSchema.equalsIgnoreCase(defaultSchema))) {
			setEditionName(defaultSchema);
		}
	}

	/**
	 * Resetting state means a rollback, so in-progress bulk loads end with code 2, or a
	 * FlushMessage exchange is made.
	 */
	@Override
	protected void resetState() throws SQLException {
		rollback();
	}

    /**
     * Parses the reply to request into gTTIoer; callers read gTTIoer.errorCode only after this
     * returns.
     */
    public int handleResponse(Message2 request) throws SQLException {
	return handleResponse(request, gTTIoer);
    }

    /**
     * With extendedFlag set, it reads a UB4 flag word and then, if bit 8 is set, reads and
     * discards an SB8. A read failure ends in throwNotSupported.
     */
    public void flushPending() throws SQLException {
    		try {
    			if (extendedFlag) {
    				int flagData = NSPTDAPacket.reader.readUB4();
    				if ((flagData & 8) != 0) {
    					NSPTDAPacket.reader.readSB8();
    				}
    			}
    		} catch (OracleException e) {
    			throwNotSupported();
    		}
	}

	/*
	 * Implements an Oracle connection over a Net8 session. It reads server response messages until one
	 * ends the response, and it runs small PL/SQL or ALTER SESSION statements to set the client
	 * identifier, module, action, client info and edition. After login, clearSession sets up charset
	 * converters, time zone calendars and edition state. Before connecting, configure
	 * rejects conflicting addressing properties and turns an LDAP entry or a tnsnames entry into
	 * connect descriptors and failover settings. Every session setter follows the same order: create a
	 * forward-only statement, init it with this connection, execute, close, then update the cached
	 * field.
	 */

    /**
     * Priority of connect properties; front is highest
     *
     */
    private static final ConnectProperty[] connectPropertyPriority = {
	ConnectProperty.SID,
	ConnectProperty.ServiceName,
	ConnectProperty.LDAPDistinguishedName,
	ConnectProperty.DatabaseName,
	ConnectProperty.TNSServerName,
	ConnectProperty.TNSNamesFile
    };
    char[] timeZoneChars = null;

    /**
      * Handle a response from the server.
      * @return the message type that ends the response, or 0.
      */
     public int handleResponse(Message2 pkt, ErrorResponse errorResponse) throws SQLException
     {
         // The loop reads message types from NSPTDAPacket until one ends the response. Types 6, 7,
         // 14, 16 and 21 return that type at once, while 4, 9 and -1 stop the loop and return 0.
         // The error code is cleared first so the caller never sees a code left by an earlier
         // response.
         int exitLoop = 0;

	// Reset error response
	errorResponse.errorCode = 0;

	while (exitLoop == 0)
	{
	    int messageType = NSPTDAPacket.readMessageType();
	    switch(messageType) 
	    {
	        case 8:
		    // Type 8 is processed into pkt and the loop continues, so several of these can be read
		    // before the terminating message.
		    NSPTDAPacket.processMessage(pkt);
		    break;
	        case 4:
		    // Pending work is flushed before the error body is read; the method then returns 0 and
		    // the caller checks errorResponse.errorCode.
		    flushPending();
		    // Get error response
		    NSPTDAPacket.processError(errorResponse);
		    exitLoop = 1;
		    break;
	        case 6:
	        case 7:
		case 14:
		case 16:
		case 21:
		    // These types end the response without reading anything further.
		    return messageType;
		case 9:
		    // Read the trailing status when the field version and server version require it
		    flushPending();
		    // Example: fieldVersion 0 with serverVersion2 1000000000L reads the trailer;
		    // fieldVersion 1 never does; fieldVersion 3 always does. A failed trailer read is
		    // reported through throwNotSupported.
		    if((fieldVersion == 0 && 
			serverVersion2 >= 1000000000L) ||
			fieldVersion >= 3) {
			try {
			    NSPTDAPacket.reader.skipUB2();
			} catch(OracleException oe) {
			    throwNotSupported();
			}
		    }
		    exitLoop = 1;
		    break;
	        case 11:
		{
		    // Out parameters are read into a local object that is then dropped, so this loop only
		    // advances past them.
		    OutParameterResponse dataObj = new OutParameterResponse(null);
		    NSPTDAPacket.processOutParams(dataObj);
		}
		break;
	        // -1 ends the loop with result 0, just as 4 and 9 do.
	        case -1:
		    exitLoop = 1;
		    break;
	        case 15:
		    try
		    {
			// Layout read here: a server code, a length, one ignored short, then that many bytes
			// decoded with the session charset. A length of 0 or less adds no warning. Any failure
			// is translated with SQLSTATE 08001.
			short errorCode  = NSPTDAPacket.reader.readShort();
			short errorLen	 = NSPTDAPacket.reader.readShort();
			NSPTDAPacket.reader.readShort();  // Extra 0

			if (errorLen > 0)
			{
			    byte buffer[] = new byte[errorLen];
			    NSPTDAPacket.reader.readFully(buffer, 0, errorLen);
			    String decodedBuffer = netSession.config.decode(buffer, 0, errorLen);
			    // The decoded text becomes vendor warning 6001 with SQLSTATE 01000 and carries the
			    // server code read above.
			    errorHandler.addWarning(6001, new String[] { decodedBuffer }, "01000", errorCode);
			}
		    } catch(Exception e) { throw exceptions.translateWithState(e, "08001"); }
		    break;
	        case 23:
		{
		    // The descriptor is read into an object bound to this connection and then dropped.
		    TypeDescriptor descDataObj = new TypeDescriptor(this);
		    NSPTDAPacket.processDescriptor(descDataObj);
		}
		break;
	        default:
		    // Every other message type is rejected through throwNotSupported.
		    throwNotSupported(); // Unknown type
		    break;
	     } // End switch
	}
	return 0;
    }

    /**
      * Auto-commit is supported.
      */
    @Override
    protected boolean isAutoCommitSupported ()
    {
	return true;
    }

    @Override
    public boolean supportsRowCount ()
    {
	// Oracle Drivers always return row counts
	return true;
    }

    @Override
    public boolean supportsBatchExecution ()
    {
	// Oracle Drivers support batching
	return true;
    }

    /**
      * return the supported option list. 
      */
    @Override
    protected String[] getSupportedOptions()
    {
	return new String[] {
	    "AVG", "COUNT", "FIRST", "LAST", "MAX", "MIN", "SUM"
	};
    }

    /**
      * Determine error category based on vendor error code.
      *
      * @param sqlErrCode Vendor error code.
      * @return error category.
      */
    public static int getErrorCategory(int sqlErrCode)
    {
	// Codes below 800 get category 1, the listed codes get 3 or 4, and every other code from 800
	// up gets 2. Examples: 500 gives 1, 830 gives 3, 854 gives 4, 900 gives 2.
	int errorCat = 2;

	if (sqlErrCode < 800)
	{
	    return 1;
	}

	switch (sqlErrCode)
	{
	    case 830:
	    case 835:
	    case 837:
	    case 842:
	    case 853:
	    case 864:
	    case 870:
	    case 871:
	    case 996:
	    case 998:
	    case 9996:
	    case 9997:
	    case 9998:
	    case 9999:
		errorCat = 3;
		break;

	    case 854:
	    case 860:
	    case 861:
	    case 863:
	    case 872:
	    case 873:
	    case 1863:
		errorCat = 4;
		break;
	}
	return errorCat;
    }

    /*
      *   Get Attributes
      */
    @Override
    public String getServerSideName(String name) throws SQLException
    {
	// Names match case-insensitively; "editionName" returns currentSchema, which setEditionName
	// keeps as the current edition. An unknown name returns null.
	if (name.equalsIgnoreCase("editionName"))
	    return currentSchema;
	else if (name.equalsIgnoreCase("action"))
	    return action;
	else if (name.equalsIgnoreCase("clientID"))
	    return clientId;
	else if (name.equalsIgnoreCase("module"))
	    return module;
	return null;
    }

    /*
      *   Set Attributes
      */
    @Override
    public void setAttribute(String name, Object value) throws SQLException
    {
	// Each value is cast to String, so a value of another type throws ClassCastException; unknown
	// names are ignored.
	if (name.equalsIgnoreCase("editionName"))
	    setEditionName((String) value);
	else if (name.equalsIgnoreCase("action"))
	    setAction((String) value);
	else if (name.equalsIgnoreCase("clientID"))
	    setClientID((String) value);
	else if (name.equalsIgnoreCase("module"))
	    setModule((String) value);
    }  // Set Attribute

    /*
      *   Alter/Initialize Connection Properties
      */
    @Override
    public void applyProperties (Properties props) throws SQLException 
    {
	// Publishes the cached values under capitalized keys; each reflects the last value the server
	// accepted.
	props.put("Action", action);
	props.put("ClientID", clientId);
	props.put("Module", module);
    }  // applyProperties

    protected void setClientID(String modName) throws SQLException
    {
	// Runs only on servers at or above 900000000L; on older servers nothing is sent and clientId
	// keeps its value. A null argument fails at the length check.
	if(serverVersion2 >= 900000000L) {
	    // Longer values are truncated to 64 characters
	    if(modName.length() > 64) {
		modName = modName.substring(0,64);
	    }  

	    // Single quotes are doubled so the value stays one string literal, for example O'Hare
	    // becomes 'O''Hare'.
	    String query = "BEGIN DBMS_SESSION.SET_IDENTIFIER ('" + modName.replace("'", "''") + "'); END;";
	    OracleImplStatement stmt = (OracleImplStatement) createRequest(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	    SqlStatement sqlStmt = new SqlStatement(query, 0, readOnly, null, exceptions);
	    stmt.init(this, errorHandler);
	    stmt.setSqlStatement(sqlStmt);
	    stmt.executeSql();
	    stmt.close();
	    // Updated only after executeSql returns, so a failed call leaves the old identifier
	    // cached.
	    clientId = modName;
	}
    }
    @Override
    protected String normalizeCharset(String charset) throws SQLException
    {
	// Truncates to 64 characters, sends the text as session client info, and returns the possibly
	// truncated value; a 70-character input returns its first 64 characters.
	if (charset.length() > 64)
	    charset = charset.substring(0, 64);
	String query = "begin dbms_application_info.set_client_info('"
		+ charset.replace("'", "''") + "'); end;";
	OracleImplStatement stmt = (OracleImplStatement) createRequest(
		ResultSet.TYPE_FORWARD_ONLY,
		ResultSet.CONCUR_READ_ONLY);
	SqlStatement sqlStmt = new SqlStatement(query, 0, readOnly, null,
		exceptions);
	stmt.init(this, errorHandler);
	stmt.setSqlStatement(sqlStmt);
	stmt.executeSql();
	stmt.close();
	return charset;
    }
    /**
     * Truncates to 32 characters and passes the current module through, so only the action
     * changes.
     */
    protected void setAction(String actName) throws SQLException
    {
	// Longer values are truncated to 32 characters
	if(actName.length() > 32) {
	    actName = actName.substring(0,32);
	}
	setModuleAndAction(module, actName);
    }  // setAction

    /**
     * Truncates to 48 characters and passes the current action through, so only the module
     * changes.
     */
    protected void setModule(String modName) throws SQLException
    {
	// Longer values are truncated to 48 characters
	if(modName.length() > 48) {
	    modName = modName.substring(0,48);
	}  
	setModuleAndAction(modName, action);
    }  // setModule

    /**
      *   Post connection processing
      */
    @Override
    protected void clearSession() throws SQLException
    {
	// initCharset runs first because the type elements built next copy whatever charsetConverter
	// holds at that moment.
	initCharset();

	clobTypeElement = new OracleTypeElement();
	clobTypeElement.charset = charsetConverter;
	clobTypeElement.typeCode = 112;

	longTypeElement = new OracleTypeElement();
	longTypeElement.charset = charsetConverter;
	longTypeElement.typeCode = 8;

	configureSession();

	// Both fields receive the same array returned by fetchUserName.
	defaultUserChars = authCredentials = fetchUserName();

	if(serverVersion2 >= 900000000L) {
	    // The time zone setup is skipped entirely below 900000000L, leaving dbTimezoneOffset, the
	    // calendars and timeZoneChars null.
	    dbTimezoneOffset = fetchDbTzOffset();

	    // Get the server side time zone and calendars initialized, 
	    // Set the default for the JVM for Date and TimeZone 
	    serverCalendar = Calendar.getInstance(TimeZone.getTimeZone(normalizeTimeZone())); 
	    localCalendar =  Calendar.getInstance(TimeZone.getDefault());

	    // Create the time zone string for create_date and update_date
	    timeZoneChars = (" " + timeZoneId).toCharArray();

	    parseTzOffsets();
	}

	/* Start from the default edition, then switch to the edition
	 * given by the editionName property, if any.
	 */
	defaultEdition = getDefaultEdition();
	// Both fields start at the default edition, which is null on servers below 1101000000L.
	currentSchema = defaultSchema = defaultEdition;
	String editionName = connectProps.getProperty("editionName");
	// If switching to the requested edition fails, warning 10456 (SQLSTATE 01S02) names both
	// editions and the session stays on the default; defaultSchema moves only on success.
	if (editionName != null && editionName.length() > 0)  {
	    try {
		setEditionName(editionName);
		defaultSchema = currentSchema;
	    }
	    catch(SQLException e) { 
		// warn that the edition could not be set
		String args[] = { editionName, defaultEdition };
		errorHandler.addWarning(10456, args, "01S02");
	    }
	}
    }

    /**
     * Module is truncated again here so every path is capped at 48 characters; action is not
     * truncated here, so callers must do it. Both fields change only after the statement succeeds.
     */
    private void setModuleAndAction(String moduleName, String actionName) throws SQLException
    {
	// Longer values are truncated to 48 characters
	if(moduleName.length() > 48) {
	    moduleName = moduleName.substring(0,48);
	}  
	String query = "BEGIN DBMS_APPLICATION_INFO.SET_MODULE ('" + 
	    moduleName.replace("'", "''") + "', '" + actionName.replace("'", "''") + "'); END;";

	OracleImplStatement stmt = (OracleImplStatement) createRequest(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	SqlStatement sqlStmt = new SqlStatement(query, 0, readOnly, null, exceptions);
	stmt.init(this, errorHandler);
        stmt.setSqlStatement(sqlStmt);
	stmt.executeSql();
	stmt.close();
	action = actionName;
	module = moduleName;
    } // setModuleAndAction

    /**
     * Returns null without querying on servers below 1101000000L.
     */
    String getDefaultEdition()
    {
	String rslt = null;
	if (serverVersion2 >= 1101000000L) {
	    rslt = queryString(defaultEditionQuery);
	}
	return rslt;
    }

    /**
     * Sets RESULT_CACHE_MODE to FORCE for this session, using the same create, init, execute,
     * close order as the other setters.
     */
    private void enableResultCache() throws SQLException
    {
	// switch to resultCache Mode for ALL queries
	String query = "ALTER SESSION SET RESULT_CACHE_MODE = FORCE"; 
	OracleImplStatement stmt = (OracleImplStatement) createRequest(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	SqlStatement sqlStmt = new SqlStatement(query, 0, readOnly, null, exceptions);
	stmt.init(this, errorHandler);
        stmt.setSqlStatement(sqlStmt);
	stmt.executeSql();
	stmt.close();
    }

    /**
     * A null or empty name means the default edition. A name equal to currentSchema returns early
     * without a round trip. Below 1101000000L, error 10457 with SQLSTATE HY092 goes to
     * errorHandler instead.
     */
    private void setEditionName(String editionName) throws SQLException
    {
	// upon Connection creation, edition Name may be null.
	if (editionName == null || editionName.length() == 0) {
	    editionName = defaultEdition;
	}

	if (serverVersion2 >= 1101000000L) {

	    if (editionName.compareTo(currentSchema) == 0) {
		return;
	    }
	    // The name goes through editionIdentifier so that names which are not simple identifiers
	    // are sent quoted.
	    String query = "ALTER SESSION SET EDITION=" + editionIdentifier(editionName);
	    OracleImplStatement stmt = (OracleImplStatement) createRequest(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	    SqlStatement sqlStmt = new SqlStatement(query, 0, readOnly, null, exceptions);
	    stmt.init(this, errorHandler);
	    stmt.setSqlStatement(sqlStmt);
	    stmt.executeSql();
	    stmt.close();
	    currentSchema = editionName;
	    editionChanges++;
	} else {
	    errorHandler.addWarning(10457, null, "HY092");
	}
    } // setEditionName

    /**
     * Examples: ORA$BASE is returned as is; "My Ed" with its quotes is returned as is; My Ed
     * becomes "My Ed"; a"b becomes "a""b".
     */
    private static String editionIdentifier(String name)
    {
	if (name.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
	    return name;
	}
	if (name.length() > 2 && name.charAt(0) == '"'
		&& name.indexOf('"', 1) == name.length() - 1) {
	    return name;
	}
	return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Normalizes every addressing property, then rejects conflicting combinations, then builds
     * candidate connect descriptors from an LDAP entry or a tnsnames entry. Finally it copies
     * failover settings from the first candidate into props.
     */
    @Override
    public void configure(BaseConnectionProperties props, BaseConnection conn,
                                         BaseExceptions except)
	throws SQLException
    {
	// Convenience map to hold connect descriptor elements.
	HashMap<ConnectProperty, String> cd = new HashMap<ConnectProperty, String>();
	for (ConnectProperty prop : ConnectProperty.values()) {
	    cd.put(prop, DigitFormatter.normalize(props.getProperty(prop.toString())));
	}

	String behavior = DigitFormatter.normalize(props.getProperty("ConnectionBehavior"));

	// Boxed but only ever unboxed as a plain flag.
	Boolean isServerName = cd.get(ConnectProperty.ServerName) != null;

	/*
	 * If ConnectionBehavior is set, we do not need to check for
	 * conflicting addressing properties.
	 */
	if (!"1".equals(behavior)) {
		ConnectProperty highestPriorityProperty = null;
		// Scans from highest priority; the first property found stays the winner and any later one
		// raises 10425. Example: SID and serviceName both set gives 10425 naming SID and
		// serviceName, while TNSServerName with TNSNamesFile alone passes.
		for (ConnectProperty prop : connectPropertyPriority) {
		    if (cd.get(prop) != null) {
			if (highestPriorityProperty != null) {
			    /*
			     * If a TNSServerName is specified, then by
			     * definition a TNSNamesFile must be specified,
			     * so in that case we should consume the other
			     * property (TNSNamesFile) rather than
			     * simply erroring out.
			     */
			    boolean okay = highestPriorityProperty ==
				ConnectProperty.TNSNamesFile &&
				prop ==
				ConnectProperty.TNSServerName;
			    okay |= highestPriorityProperty ==
				ConnectProperty.TNSServerName &&
				prop ==
				ConnectProperty.TNSNamesFile;

			    if (!okay) {
				throw except.createWithMessage(
				    10425,
				    new String[] {
					highestPriorityProperty.toString(),
					prop.toString()
				    },
				    "08001"
				);
			    }
			} else {
			    highestPriorityProperty = prop;
			}
		    }
		}

		if (isServerName) {
			for (ConnectProperty property : Arrays.asList(
				ConnectProperty.TNSNamesFile,
				ConnectProperty.TNSServerName)) {
			    if (cd.get(property) != null) {
				throw except.createWithMessage(
				    10425,
				    new String[] {
					property.toString(),
					ConnectProperty.ServerName.
					    toString()
				    }, "08001");
			    }
			}
		}

	}

	// Unlike the checks above, this runs even when ConnectionBehavior is "1": SID, serviceName,
	// databaseName or an LDAP name always require serverName.
	if (!isServerName) {
		for (ConnectProperty property : Arrays.asList(
			    ConnectProperty.LDAPDistinguishedName,
			    ConnectProperty.SID,
			    ConnectProperty.ServiceName,
			    ConnectProperty.DatabaseName)) {
			if (cd.get(property) != null) {
			    throw except.createWithMessage(
				10424,
				new String[] {
				    property.toString(),
				    ConnectProperty.ServerName.
					toString()
				},
				"08001");
			}
		}
	}

	    // TNSNamesFile and TNSServerName must be given together.
	    String ldapDN = cd.get(ConnectProperty.LDAPDistinguishedName);
	    String tnsServerName = cd.get(ConnectProperty.TNSServerName);
	    String tnsNamesFile = cd.get(ConnectProperty.TNSNamesFile);

	    // Either TNS property without the other raises 10424, naming the one present and then the
	    // one missing.
	    if (tnsServerName != null && tnsNamesFile == null) {
		    throw except.createWithMessage(
			10424, new String[] {
				    ConnectProperty.TNSServerName.toString(),
				    ConnectProperty.TNSNamesFile.toString() },
			    "08001");
	    }

	    if (tnsServerName == null && tnsNamesFile != null) {
		    throw except.createWithMessage(
			10424, new String[] {
				    ConnectProperty.TNSNamesFile.toString(),
				    ConnectProperty.TNSServerName.toString() },
			    "08001");
	    }

	    TnsDescriptorList descriptorList = null;

	    if (ldapDN != null) {
		String host = props.getProperty("serverName");

		// Get port number or default.
		String port = props.getProperty("portNumber");
		if (port == null) {
		    port = "3060";
		}

		String url = "ldap://" + host + ":" + port + "/";
		String[] attrs = {
		    "orclnetDescstring"
		};

		Properties env = new Properties();
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		// A java.naming.factory.initial system property overrides the JDK LDAP context factory.
		env.put(Context.INITIAL_CONTEXT_FACTORY,
			System.getProperty("java.naming.factory.initial",
					    "com.sun.jndi.ldap.LdapCtxFactory"));
		env.put(Context.PROVIDER_URL, url);

		try {
		    String attrValue = lookupLdapAttribute(ldapDN, attrs, env);

		    // Value from lookup will be
		    // "orclnetDescstring: (DESCRIPTION=...)". Strip off the
		    // "orclnetDescstring:" part, the whitespace after it,
		    // the leading paren, and the trailing paren.
		    attrValue = attrValue.substring(attrValue.indexOf(':') + 1).trim();
		    // Example: "orclnetDescstring: (DESCRIPTION=(A))" becomes "(DESCRIPTION=(A))" after
		    // the colon cut and trim, then "DESCRIPTION=(A)" once one outer paren is stripped from
		    // each end. A missing paren on either side leaves that end as is.
		    attrValue = attrValue.substring(attrValue.charAt(0) == '(' ? 1 : 0,
						    attrValue.charAt(attrValue.length() - 1) ==
						    ')' ? attrValue.length() - 1 : attrValue.length());

		    descriptorList = TnsDescriptorList.parse(attrValue);

		} catch (NamingException exc) {
		    // If both the resolved and the remaining name are known, error 10498 reports them.
		    // Otherwise the exception's cause is translated, or the exception itself when it has
		    // no cause.
		    Name resolvedName = exc.getResolvedName();
		    Name remainingName = exc.getRemainingName();
		    if (resolvedName != null &&
			remainingName != null) {
			throw except.createWithMessage(
			    10498,
			    new String[] {
				resolvedName.toString(),
				remainingName.toString() },
			    "08001");
		    }

		    Exception cause = (Exception) exc.getCause();
		    if (cause != null) throw except.translate(cause);

		    throw except.translate(exc);
		}
	    }

	    else if (tnsServerName != null) {
		// The tnsnames file is used only when no LDAP name is given, so LDAP takes precedence.
		descriptorList = TnsFileLoader.load(
		    tnsServerName,
		    tnsNamesFile,
		    except);
	    }

	    if (descriptorList != null) {
		// Collect candidate connect descriptors from descriptor list.
		ArrayList<ConnectDescriptor> candidates = new ArrayList<ConnectDescriptor>();
		// Make Randomization
		int randValue = (int) (Math.random()*100);   // random number from 0-99
		descriptorList.collectAddresses(randValue,
						candidates,
						tnsServerName,
						except);

		// Backup candidates found below are added to the candidates list after this call.
		conn.setConnectDescriptors(candidates);
		FailoverMode fmode = candidates.get(0).getConnectData().getFailoverMode();
		if (fmode != null) {
		    // Failover type 2 maps to "extended", 3 to "select", anything else to "connect". A
		    // requested mode other than null, "connect" or this value raises 10425; for example,
		    // "select" against type 2 is rejected.
		    int foType = fmode.getType();
		    String foMode = "connect";
		    if (foType == 2) {
			foMode = "extended";
		    } else if (foType == 3) {
			foMode = "select";
		    }
		    String requestedMode = props.getProperty("failoverMode");
		    if (requestedMode != null && !requestedMode.equalsIgnoreCase("connect")
			    && !requestedMode.equalsIgnoreCase(foMode)) {
			throw except.createWithMessage(
			    10425,
			    new String[] { "FailoverMode", "FAILOVER_MODE" },
			    "08001");
		    }
		    props.setProperty("failoverMode", foMode);
		    // A failover method of 1 sets failoverPreconnect to "true"; any other method sets
		    // "false".
		    int fc = fmode.getMethod();
		    props.setProperty("failoverPreconnect",
				(fc == 1) ? "true" : "false");
		    String backup = fmode.getBackup();
		    // The backup entry is looked up in the same tnsnames file. Any failure is swallowed,
		    // so the connection proceeds with the primary candidates only.
		    if (null != backup && backup.length() > 0) {
			    try {
				    TnsDescriptorList backupList =
					TnsFileLoader.load(backup, tnsNamesFile,
							    except);
				    ArrayList<ConnectDescriptor> backupCandidates =
					 new ArrayList<ConnectDescriptor>();
				    backupList.collectAddresses((int) (Math.random()*100),
							backupCandidates,
							tnsServerName,
							except);
				    for (int k = 0; k < backupCandidates.size(); k++)
					candidates.add(backupCandidates.get(k));
			    } catch (Exception ex) {
				// ignore an unusable backup entry
			    }
		    }   // if (backup != null)
		}   // if (fmode != null)
	    }   // if (descriptorList != null)
    }   // configure

    protected String lookupLdapAttribute(String name,
					 String attrs[],
					 Properties env)
	throws NamingException
    {
	// Opens an LDAP context with env, fetches only the named attributes, and returns the first
	// one's toString, which keeps the "name: value" form stripped later by the caller.
	return new InitialLdapContext(env, null).
	    getAttributes(name, attrs).get(attrs[0]).toString();
    }

    @Override
    public String getDatabaseName() {
	// Returns the first non-null of SID, serviceName and databaseName, the same order those three
	// have in connectPropertyPriority.
	String databaseName = connectProps.getProperty("SID");
        if (databaseName == null) {
            databaseName = connectProps.getProperty("serviceName");
        }
        if (databaseName == null) {
            databaseName = connectProps.getProperty("databaseName");
        }
	return databaseName;
    }
    /**
      *   Returns the Java charset name for the server character set id.
      */
    @Override
    public String getConnectionString()
    {
	// Maps the server charset id to a Java charset name, with several ids sharing one name; for
	// example 178 gives windows-1252. Any unlisted id, including 0, falls back to UTF-8.
	switch (charsetId)
	{
	case 1:
	    return "us-ascii";
	case 2:
	case 31:
	    return "iso-8859-1";
	case 4:
	    return "IBM437";
	case 5:
	    return "IBM037";
	case 6:
	    return "IBM500";
	case 7:
	    return "IBM01140";
	case 8:
	    return "IBM285";
	case 9:
	    return "IBM01146";
	case 10:
	    return "IBM850";
	case 27:
	    return "IBM01148";
	case 32:
	    return "iso-8859-2";
	case 33:
	    return "iso-8859-3";
	case 34:
	    return "iso-8859-4";
	case 35:
	    return "iso-8859-5";
	case 37:
	    return "iso-8859-7";
	case 38:
	    return "iso-8859-8";
	case 39:
	    return "iso-8859-9";
	case 45:
	    return "windows-1258";
	case 46:
	    return "iso-8859-15";
	case 47:
	    return "iso-8859-13";
	case 70:
	    return "IBM420";
	case 90:
	    return "IBM037";
	case 91:
	    return "IBM500";
	case 92:
	    return "IBM424";
	case 93:
	    return "IBM1026";
	case 94:
	    return "IBM871";
	case 95:
	    return "IBM284";
	case 97:
	    return "IBM01140";
	case 98:
	    return "IBM01145";
	case 99:
	    return "IBM01148";
	case 150:
	    return "IBM852";
	case 152:
	    return "IBM866";
	case 154:
	    return "IBM862";
	case 155:
	    return "IBM855";
	case 156:
	    return "IBM857";
	case 160:
	    return "IBM860";
	case 161:
	    return "IBM861";
	case 170:
	    return "windows-1250";
	case 171:
	    return "windows-1251";
	case 174:
	    return "windows-1253";
	case 175:
	    return "windows-1255";
	case 177:
	    return "windows-1254";
	case 178:
	    return "windows-1252";
	case 179:
	    return "windows-1257";
	case 180:
	    return "IBM273";
	case 181:
	    return "IBM280";
	case 182:
	    return "IBM277";
	case 183:
	    return "IBM278";
	case 184:
	    return "IBM870";
	case 186:
	    return "IBM297";
	case 189:
	    return "IBM01141";
	case 190:
	    return "IBM865";
	case 197:
	    return "IBM775";
	case 198:
	    return "IBM01142";
	case 199:
	    return "IBM01143";
	case 200:
	    return "IBM01144";
	case 208:
	    return "IBM01147";
	case 301:
	    return "IBM870";
	case 312:
	    return "IBM1026";
	case 315:
	    return "IBM424";
	case 316:
	    return "IBM870";
	case 320:
	    return "IBM420";
	case 351:
	case 352:
	    return "MACINTOSH";
	case 385:
	    return "IBM869";
	case 390:
	    return "IBM863";
	case 560:
	    return "windows-1256";
	case 829:
	case 830:
	case 831:
	case 837:
	    return "euc-jp";
	case 832:
	case 834:
	case 838:
	    return "ibm-943_P14A-2000";
	case 840:
	    return "euc-kr";
	case 850:
	case 852:
	    return "GBK";
	case 865:
	    return "Big5";
	case 9996:
	    return "hz-gb-2312";
	case 9997:
	    return "iso-2022-kr";
	case 9999:
	    return "iso-2022-jp";
	default: 
	    return "UTF-8";	  
	}
    } // getConnectionString()
    /**
     * The check clears editionEnabled itself, so the false answer reaches only one caller after
     * the flag is set.
     */
    @Override
    protected boolean supportsStatementPooling() {
	// Reports false once after the flag was set, then true again
	if (editionEnabled) {
	    editionEnabled = false;
	    return false;
	}
	return true;
    }

	/**
	 * Stripped from incoming names so a PL/SQL-declared type is matched like the plain name. For
	 * example, "PL/SQL PLS NUMBER" becomes "NUMBER".
	 */
	private static String PLSQL_PACKAGE_PREFIX = "PL/SQL PLS ";

    public OracleTypeElement clobTypeElement;
    public OracleTypeElement longTypeElement;

	/*
	 * Describes Oracle object types and turns Java values into driver-side collection and struct data
	 * for the JDBC 4 createArray and createStruct calls. Both calls split the type name with
	 * parseQualifiedName and then ask getTypeDescription for a description. On a cache miss,
	 * getTypeDescription runs fetchTypeDescription, which reads the typecode and OID from the
	 * dictionary and picks an array or struct shell. It then runs loadTypeAttributes, which maps
	 * built-in element types through buildTypeElement and resolves user-defined ones by calling
	 * getTypeDescription again. toBaseDataArray or toBaseDataStruct then wrap the values. The two
	 * timestamp helpers share mutable Calendar fields that must be assigned before they run.
	 */
	/*
	 * Connection implementation that holds a per-connection cache of type descriptions and the
	 * character set converters used to size character columns.
	 */

	private String textSetting = "";

        /**
         * Maps a dictionary type name and its length, precision, scale and character set name to
         * an element carrying an internal type code, a java.sql.Types value and a Java class name.
         * Matching is exact and case-sensitive, and any name not listed ends in error 10461 with
         * that name. For CHAR, VARCHAR2 and CLOB, characterSet is dereferenced, so it must not be
         * null for those types.
         */
        public OracleTypeElement buildTypeElement (String typeName, short length, short precision, short scale, String characterSet) throws SQLException
        {
                OracleTypeElement result = new OracleTypeElement();

                /* Handle PLSQL type names */
                if (typeName.startsWith(PLSQL_PACKAGE_PREFIX))
                {
                        typeName = typeName.substring(PLSQL_PACKAGE_PREFIX.length());
                }

                /* typeCode is the Oracle internal type code, jdbcType the java.sql.Types value */
                int typeCode;
                int jdbcType;
                String javaClassName;

                // NUMBER keeps the precision and scale exactly as read from the dictionary, zeros
                // included.
                if (typeName.equals("NUMBER"))
                {
                        result.precision = precision;
                        result.scale = scale;

                        typeCode = 6;
                        javaClassName = "java.math.BigDecimal";
                        jdbcType = Types.DECIMAL;
                }
                else if (typeName.equals("CHAR"))
                {
                        // A CHAR is national only when the set name is exactly NCHAR_CS. Any other
                        // name uses the database converter.
                        result.nationalChar = characterSet.equals("NCHAR_CS");
                        typeCode = 96;
                        javaClassName = "java.lang.String";

                        if (result.nationalChar)
                        {
                                // When the connection option useCharForNationalTypes is on, a
                                // national CHAR is reported as plain CHAR rather than NCHAR.
                                jdbcType = connection.useCharForNationalTypes()
                                                ? Types.CHAR : Types.NCHAR;
                                result.charset = nationalCharset;
                        }
                        else
                        {
                                jdbcType = Types.CHAR;
                                result.charset = charsetConverter;
                        }

                        result.size = length;
                        // Column size is characters times the widest byte count of the chosen
                        // charset. For example, length 10 with a maximum of 3 bytes per character
                        // gives 30.
                        result.columnSize = length * result.charset.maxBytesPerChar();
                }
                else if (typeName.equals("NCHAR"))
                {
                        // NCHAR is always national and never reads characterSet, so a null set
                        // name is harmless here.
                        result.nationalChar = true;
                        result.charset = nationalCharset;
                        result.size = length;
                        result.columnSize = length * nationalCharset.maxBytesPerChar();

                        typeCode = 96;
                        javaClassName = "java.lang.String";

                        jdbcType = connection.useCharForNationalTypes()
                                        ? Types.CHAR : Types.NCHAR;
                }
                else if (typeName.equals("DATE"))
                {
                        // dateAsTimestamp starts true, so by default DATE is described as a
                        // Timestamp with precision 19, which matches the no-fraction case of the
                        // TIMESTAMP formula below.
                        if (dateAsTimestamp)
                        {
                                javaClassName = "java.sql.Timestamp";
                                typeCode = 180;
                                jdbcType = Types.TIMESTAMP;
                                result.precision = 19;
                        }
                        else
                        {
                                javaClassName = "java.sql.Date";
                                typeCode = 12;
                                jdbcType = Types.DATE;
                                result.precision = 10; /* This is the string precision for the date type */
                        }
                }
                else if (typeName.equals("VARCHAR2"))
                {
                        result.nationalChar = characterSet.equals("NCHAR_CS");
                        typeCode = 1;
                        javaClassName = "java.lang.String";

                        if (result.nationalChar)
                        {
                                jdbcType = connection.useCharForNationalTypes()
                                                ? Types.VARCHAR : Types.NVARCHAR;
                                result.charset = nationalCharset;
                        }
                        else
                        {
                                jdbcType = Types.VARCHAR;
                                result.charset = charsetConverter;
                        }

                        result.size = length;
                        result.columnSize = length * result.charset.maxBytesPerChar();
                }
                else if (typeName.equals("NVARCHAR2"))
                {
                        result.nationalChar = true;
                        result.charset = nationalCharset;
                        result.size = length;
                        result.columnSize = length * nationalCharset.maxBytesPerChar();

                        // NVARCHAR2 gets the same internal code as CHAR and NCHAR, not the code
                        // VARCHAR2 gets.
                        typeCode = 96;
                        javaClassName = "java.lang.String";

                        jdbcType = connection.useCharForNationalTypes()
                                        ? Types.VARCHAR : Types.NVARCHAR;
                }
                else if (typeName.equals("TIMESTAMP"))
                {
                        result.scale = scale;
                        javaClassName = "java.sql.Timestamp";
                        typeCode = 180;
                        jdbcType = Types.TIMESTAMP;

                        // Display precision is 19, plus 1 for the decimal point when there is a
                        // fraction, plus one digit per unit of scale. Scale 6 gives 26 and scale 0
                        // gives 19.
                        result.precision = (short) (19 + (scale > 0 ? 1 : 0) + scale);
                }
               else if (typeName.equals("TIMESTAMP WITH TZ"))
               {
                       result.scale = scale;

                       // fetchTsWtzAsTimestamp starts false, so by default this type is described
                       // as VARCHAR with 7 extra characters. Scale 3 then gives 19 + 1 + 3 + 7 =
                       // 30.
                       if (fetchTsWtzAsTimestamp)
                       {
                               javaClassName = "java.sql.Timestamp";
                               jdbcType = Types.TIMESTAMP;

                               result.precision = (short) (19 + (scale > 0 ? 1 : 0) + scale);
                       }
                       else
                       {
                               javaClassName = "java.lang.String";
                               jdbcType = Types.VARCHAR;

                               /* The string form carries the zone as well */
                               result.precision = (short) (19 + (scale > 0 ? 1 : 0) + scale + 7);
                       }

                       // Both branches share one internal code; only the reported Java class, SQL
                       // type and precision differ.
                       typeCode = 181;
               }
               else if (typeName.equals("CLOB"))
               {
                       // LOB types report size -1 and never set columnSize, since they have no
                       // fixed length.
                       result.size  = -1;
                       result.nationalChar = characterSet.equals("NCHAR_CS");

                       if (result.nationalChar)
                       {
                               result.charset = nationalCharset;
                       }
                       else
                       {
                               result.charset = charsetConverter;
                       }

                       javaClassName = "java.sql.Clob";
                       typeCode = 112;
                       jdbcType = Types.CLOB;
               }
               else if (typeName.equals("NCLOB"))
               {
                       result.size  = -1;

                       javaClassName = "java.sql.Clob";
                       typeCode = 112;
                       jdbcType = connection.useCharForNationalTypes()
                                          ? Types.CLOB : Types.NCLOB;
               }
               else if (typeName.equals("BLOB"))
               {
                       result.size  = -1;

                       javaClassName = "java.sql.Blob";
                       typeCode = 113;
                       jdbcType = Types.BLOB;
               }
               else if (typeName.equals("TIMESTAMP WITH LOCAL TZ"))
               {
                       result.scale = scale;
                       javaClassName = "java.sql.Timestamp";
                       jdbcType = Types.TIMESTAMP;
                       typeCode = 231;

                       result.precision = (short) (19 + (scale > 0 ? 1 : 0) + scale);
               }
              else if (typeName.equals("BINARY_FLOAT"))
              {
                      // BINARY_FLOAT and BINARY_DOUBLE keep neither precision nor scale from the
                      // dictionary.
                      javaClassName = "java.math.BigDecimal";
                      typeCode = 100;
                      jdbcType =  Types.REAL;
              }
              else if (typeName.equals("BINARY_DOUBLE"))
              {
                      javaClassName = "java.math.BigDecimal";
                      typeCode = 101;
                      jdbcType =  Types.DOUBLE;
              }
              else if (typeName.equals("INTEGER"))
              {
                      result.precision = precision;
                      result.scale = scale;
                      javaClassName = "java.math.Integer";
                      typeCode = 6;
                      jdbcType = Types.DECIMAL;
              }
              else if (typeName.equals("FLOAT"))
              {
                      // allowMaxFloat starts false, so by default FLOAT is described as DOUBLE,
                      // keeping the precision and dropping the scale.
                      if (allowMaxFloat)
                      {
                              result.precision = precision;
                              result.scale = scale;

                              typeCode = 6;
                              javaClassName = "java.math.BigDecimal";
                              jdbcType = Types.DECIMAL;
                      }
                      else
                      {
                              result.precision = precision;

                              typeCode = 6;
                              javaClassName = "java.math.Double";
                              jdbcType = Types.DOUBLE;
                      }
              }
              else if (typeName.equals("REAL"))
              {
                   typeCode = 6;
                   javaClassName = "java.math.BigDecimal";
                   jdbcType = Types.REAL;
              }
              else if (typeName.equals("DOUBLE PRECISION"))
              {
                      typeCode = 6;
                      javaClassName = "java.math.Double";
                      jdbcType = Types.DOUBLE;
              }
              else if (typeName.equals("DECIMAL"))
              {
                      result.precision = precision;
                      result.scale = scale;

                      typeCode = 6;
                      javaClassName = "java.math.BigDecimal";
                      jdbcType = Types.DECIMAL;
              }
              else if (typeName.equals("SMALLINT"))
              {
                      result.precision = precision;
                      result.scale = scale;
                      javaClassName = "java.math.Short";
                      typeCode = 6;
                      jdbcType = Types.SMALLINT;
              }
              else if (typeName.equals("RAW"))
              {
                      // RAW sizes are byte counts, so columnSize equals length with no charset
                      // scaling.
                      result.size = length;
                      result.columnSize = length;
                      result.precision = precision;
                      result.scale = scale;
                      javaClassName = "byte[]";
                      typeCode = 23;
                      jdbcType = Types.VARBINARY;
              }
              else
              {
                      /* Unsupported type */
                      String[] params = new String[]{typeName};
                      throw exceptions.createWithArgs(10461, params);
              }

              // Every branch above must assign typeCode, jdbcType and javaClassName, or Java's
              // definite-assignment rule rejects these lines. A new branch has to set all three.
              result.javaClassName = javaClassName;
              result.typeCode = typeCode;
              result.sqlType = jdbcType;
              result.sqlTypeName = typeName;
              return result;
        }

        /**
         * Finds the dictionary typecode and OID, first in ALL_TYPES by owner, then in
         * ALL_PLSQL_TYPES with owner treated as a package name. It returns an OracleTypeArray for
         * a COLLECTION typecode and an OracleTypeStruct otherwise. The result has no attributes,
         * so loadTypeAttributes must follow. Any exception inside the lookup is dropped and the
         * method ends in error 10462 naming owner.type.
         */
        public OracleTypeDescription fetchTypeDescription (String owner, String typeIdentifier) throws SQLException
        {
                /* This fetches the type description. It does not fill in its attributes. */

                PreparedStatement statement = null;
                ResultSet rs = null;

                try
                {
                        statement = connection.prepareStatement(
                                        "SELECT TYPECODE, TYPE_OID FROM SYS.ALL_TYPES WHERE OWNER = ? AND TYPE_NAME = ?");

                        // XMLTYPE is always looked up under SYS whatever owner the caller passed.
                        // ownerName and any error text then show SYS.
                        if (typeIdentifier.equals("XMLTYPE"))
                        {
                                owner = "SYS";
                        }

                        statement.setString(1, owner);
                        statement.setString(2, typeIdentifier);
                        rs = statement.executeQuery();

                        boolean found = rs.next();

                        if (!found)
                        {
                                /* Not a schema type; look for a type declared in a PL/SQL package */
                                rs.close();
                                // The first statement is closed before the variable is reused, so
                                // the finally block only has to close the second one.
                                statement.close();
                                statement = connection.prepareStatement(
                                                "SELECT TYPECODE, TYPE_OID FROM SYS.ALL_PLSQL_TYPES WHERE PACKAGE_NAME = ? AND TYPE_NAME = ?");
                                statement.setString(1, owner);
                                statement.setString(2, typeIdentifier);
                                rs = statement.executeQuery();
                                found = rs.next();
                        }

                        if (found)
                        {
                                /* Based on the typecode determine whether it is a collection type or not */
                                OracleTypeDescription type;

                                // A null typecode would throw inside the try, and the catch turns
                                // that into error 10462 below.
                                String typeCode = rs.getString(1);

                                if (typeCode.equals("COLLECTION"))
                                {
                                        type = new OracleTypeArray();
                                }
                                else
                                {
                                        type = new OracleTypeStruct();
                                }

                                type.ownerName = owner;
                                type.typeIdentifier = typeIdentifier;
                                // The OID is kept as raw bytes, unparsed.
                                type.rawData = rs.getBytes(2);

                                return type;
                        }
                }
                catch (Exception e)
                {
                        // Any failure of the lookup is reported as an invalid object below
                }
                finally
                {
                        try
                        {
                                if (rs != null)
                                {
                                        rs.close();
                                }

                                if (statement != null)
                                {
                                        statement.close();
                                }
                        }
                        catch (SQLException e)
                        {
                                // Exceptions at cleanup time are ignored
                        }
                }

                // The object does not exist or is not accessible
                String[] params = new String[] {owner + "." + typeIdentifier};
                // Reached when neither view has a row or when anything in the try threw.
                throw exceptions.createWithArgs(10462, params);
        }

        /**
         * Fills an existing description in place. A collection gets its single element from
         * ALL_COLL_TYPES or ALL_PLSQL_COLL_TYPES. A struct gets its attributes in ATTR_NO order
         * from ALL_TYPE_ATTRS or ALL_PLSQL_TYPE_ATTRS. Rows with a null type owner are built-in
         * and go through buildTypeElement. Rows with an owner get a placeholder, which is replaced
         * after the result set is read.
         */
        public void loadTypeAttributes (String owner, String typeIdentifier, OracleTypeDescription type) throws SQLException
        {
                String attrName;
                // Set when any row names a user-defined type. Recursive lookups wait until this
                // result set has been fully read, so they never run while it is still open.
                boolean foundChildNeedFill = false;

                PreparedStatement ps = null;
                ResultSet rs = null;

                try
                {
                        String stmt;

                        if(type.isCollection)
                        {
                                // The leading NULL keeps the column positions equal to the
                                // attribute query, so the loop reads both shapes with the same
                                // indexes.
                                stmt = "SELECT NULL, ELEM_TYPE_OWNER, ELEM_TYPE_NAME, LENGTH, PRECISION, SCALE, CHARACTER_SET_NAME " +
                                                        "FROM SYS.ALL_COLL_TYPES WHERE OWNER = ?" +
                                                        " AND TYPE_NAME = ?";
                        }
                        else
                        {
                                stmt = "SELECT ATTR_NAME, ATTR_TYPE_OWNER, ATTR_TYPE_NAME, LENGTH, PRECISION, SCALE, CHARACTER_SET_NAME " +
                                                        "FROM SYS.ALL_TYPE_ATTRS WHERE OWNER = ?" +
                                                        " AND TYPE_NAME = ?" +
                                                        " ORDER BY ATTR_NO ASC";
                        }

                        ps = connection.prepareStatement(stmt);
                        ps.setString(1, owner);
                        ps.setString(2, typeIdentifier);
                        rs = ps.executeQuery();

                        boolean foundSome = rs.next();

                        /* If there is no row, the type may be declared in a PL/SQL package,
                           so look through the ALL_PLSQL_* tables */
                        if (!foundSome)
                        {
                                if(type.isCollection)
                                {
                                        // As in fetchTypeDescription, the owner is matched against
                                        // PACKAGE_NAME in the PL/SQL views.
                                        stmt = "SELECT NULL, ELEM_TYPE_OWNER, ELEM_TYPE_NAME, LENGTH, PRECISION, SCALE, CHARACTER_SET_NAME " +
                                                        "FROM SYS.ALL_PLSQL_COLL_TYPES WHERE PACKAGE_NAME = ?" +
                                                        " AND TYPE_NAME = ?";
                                }
                                else
                                {
                                        stmt = "SELECT ATTR_NAME, ATTR_TYPE_OWNER, ATTR_TYPE_NAME, LENGTH, PRECISION, SCALE, CHARACTER_SET_NAME " +
                                                        "FROM SYS.ALL_PLSQL_TYPE_ATTRS WHERE PACKAGE_NAME = ?" +
                                                        " AND TYPE_NAME = ?" +
                                                        " ORDER BY ATTR_NO ASC";
                                }

                                rs.close();
                                ps.close();
                                ps = connection.prepareStatement(stmt);
                                ps.setString(1, owner);
                                ps.setString(2, typeIdentifier);
                                rs = ps.executeQuery();
                                foundSome = rs.next();
                        }

                        while (foundSome)
                        {
                                // Collection elements have no name; only struct attributes receive
                                // a descriptorName.
                                attrName = (type.isCollection) ? null : rs.getString(1);

                                String elementOwner = rs.getString(2);
                                String elementTypeName = rs.getString(3);
                                // getShort returns 0 for SQL NULL, so an undeclared length,
                                // precision or scale reaches buildTypeElement as 0. A NUMBER with
                                // no declared precision thus gets precision 0 and scale 0.
                                short elementLength = rs.getShort(4);
                                short elementPrecision = rs.getShort(5);
                                short elementScale = rs.getShort(6);
                                String characterSetName = rs.getString(7);

                                OracleTypeDescription elementType = null;

                                if(type.isCollection)
                                {
                                        // A collection may have only one element row; a second row
                                        // ends in error 10463.
                                        if(((OracleTypeArray)type).elementType != null)
                                        {
                                                /* Element type already added */
                                                String[] params = new String[] {owner + "." + typeIdentifier};
                                                throw exceptions.createWithArgs(10463, params);
                                        }

                                        if (elementOwner != null)
                                        {
                                                /* user defined element type, resolved below */
                                                elementType = new OracleTypeArray();
                                                // The placeholder carries only owner and name; the
                                                // resolution step after the loop replaces it.
                                                elementType.ownerName = elementOwner;
                                                elementType.typeIdentifier = elementTypeName;

                                                foundChildNeedFill = true;
                                        }
                                        else
                                        {
                                                elementType = buildTypeElement (elementTypeName,elementLength,elementPrecision,elementScale,characterSetName);
                                        }

                                        ((OracleTypeArray)type).elementType = elementType;
                                }
                                else
                                {
                                        if (elementOwner != null)
                                        {
                                                /* user defined attribute type, resolved below */
                                                elementType = new OracleTypeStruct();
                                                elementType.ownerName = elementOwner;
                                                elementType.typeIdentifier = elementTypeName;

                                                foundChildNeedFill = true;
                                        }
                                        else
                                        {
                                                elementType = buildTypeElement (elementTypeName,elementLength,elementPrecision,elementScale,characterSetName);
                                        }

                                        // The attribute name stays on the element, so struct
                                        // attributes keep their column names in ATTR_NO order.
                                        elementType.descriptorName = attrName;
                                        ((OracleTypeStruct)type).attributes.add(elementType);
                                }

                                foundSome = rs.next();
                        }

                        /* Verify the loaded attributes */
                        if(type.isCollection)
                        {
                                // A collection with no element row ends in error 10464.
                                if(((OracleTypeArray)type).elementType == null)
                                {
                                        String[] params = new String[] {owner + "." + typeIdentifier};
                                        throw exceptions.createWithArgs(10464, params);
                                }
                        }
                        else
                        {
                                // XMLTYPE must have no attributes, or error 10465 follows. Any
                                // other struct needs at least one, or error 10466 follows.
                                if(typeIdentifier.equals("XMLTYPE"))
                                {
                                        /* XMLTYPE never has attributes */
                                        if(((OracleTypeStruct)type).attributes.size() > 0)
                                        {
                                                String[] params = new String[] {owner + "." + typeIdentifier};
                                                throw exceptions.createWithArgs(10465, params);
                                        }
                                }
                                else if (((OracleTypeStruct)type).attributes.size() <= 0)
                                {
                                        String[] params = new String[] {owner + "." + typeIdentifier};
                                        throw exceptions.createWithArgs(10466, params);
                                }
                        }

                        /* resolve user defined child types */
                        if (foundChildNeedFill)
                        {
                                if (type.isCollection)
                                {
                                        OracleTypeArray parent = (OracleTypeArray)type;
                                        // The element placeholder is swapped for a fully loaded,
                                        // cached description of the named type.
                                        parent.elementType = getTypeDescription(parent.elementType.ownerName,parent.elementType.typeIdentifier);
                                }
                                else
                                {
                                        OracleTypeStruct parent = (OracleTypeStruct)type;
                                        for (int childIndex = 0; childIndex < parent.attributes.size(); childIndex++)
                                        {
                                                OracleTypeDescription child = parent.attributes.get(childIndex);

                                                // Only entries with a non-null owner are replaced,
                                                // and set() by index keeps the ATTR_NO order.
                                                if(child.ownerName != null)
                                                {
                                                        parent.attributes.set(childIndex,getTypeDescription(child.ownerName,child.typeIdentifier));
                                                }
                                        }
                                }
                        }
                }
                catch (Exception e)
                {
                        // Failures while loading the attributes reach the caller, so
                        // getTypeDescription caches nothing
                        throw e;
                }
                finally
                {
                        try
                        {
                                if (rs != null)
                                {
                                        rs.close();
                                }

                                if (ps != null)
                                {
                                        ps.close();
                                }
                        }
                        catch (SQLException e)
                        {
                                // Exceptions during cleanup are ignored
                        }
                }
        }

	/* Returns the cached description of a type, loading and caching it on first use */
	public OracleTypeDescription getTypeDescription (String owner, String typeName) throws SQLException
	{

		OracleTypeDescription typeDescription = null;

		// Cache key joins owner and name with a dot. For example, "APP" and "POINT" give
		// "APP.POINT". The comparison is case-sensitive, so "app.point" is a different entry.
		String tempName = owner + "." + typeName;

		// On the first call the map is only created; the lookup is skipped because it is certainly
		// empty.
		if(typeDescriptionCache == null)
		{
			typeDescriptionCache = new HashMap();
		}
		else
		{
			typeDescription = (OracleTypeDescription)typeDescriptionCache.get(tempName);
		}


		if (typeDescription != null)
		{
			return typeDescription;
		}
		else
		{

			// Fetch then load must run in this order, because the fetched shell has no attributes.
			// The entry is cached only after both return, so a failing fetch or load caches nothing.
			typeDescription = fetchTypeDescription (owner, typeName);

			loadTypeAttributes (owner, typeName, typeDescription);

			typeDescriptionCache.put (tempName, typeDescription);
		}

		return typeDescription;
	}

	// split up name into a string array
	// index 0 is the owner
	// index 1 is the typeName
	public String[] parseQualifiedName(String name) throws SQLException
	{
		// Slot 0 holds the owner and slot 1 the type name. A null owner means the caller
		// substitutes its default owner.
		String[] result = new String[2];
		int index;

		// A name shorter than 3 characters cannot hold an owner, a dot and a name. It is taken
		// as-is, case kept, with the owner from authCredentials. For example, "ab" gives [owner,
		// "ab"].
		if (name.length() < 3) {
			result[0] = new String(authCredentials); // Assume type in this user's schema
			result[1] = name;
			return result;
		}

		// Check for a leading quoted name
		if (name.charAt(0) == '"') {
			// Finds the closing quote; a quote with no partner ends in error 10467.
			index = name.indexOf('"', 1);
			if (index < 0) {
				// Quoting is incorrect
				String[] params = {name};
				throw exceptions.createWithArgs(10467, params);
			}

			// A quoted part followed by more text becomes the owner, and parsing continues from
			// the closing quote. For example, "\"Ab\".C" sets owner "Ab" and leaves "\".C", which
			// later gives name "C".
			if (index + 1 < name.length()) {
				// The name starts with a quoted owner; "X".Y
				result[0] = name.substring(1, index);
				name = name.substring(index);
			} else {
				// "Simple Name"
				result[1] = name.substring(1, index);
				return result;
			}
		}

		// Locate "."
		index = name.indexOf('.');

		// With no dot, any quoted text taken as owner moves to the name slot. For example,
		// "\"Ab\"x" gives [null, "Ab"], and the trailing x is dropped.
		if (index < 0) {
			// No owner given
			if (result[0] != null) {
				// Shift the quoted string
				result[1] = result[0];
				result[0] = null;
			} else {
				// An unquoted name with no dot is upper-cased. For example, "point" gives [null,
				// "POINT"].
				result[1] = name.toUpperCase();
			}

			return result;
		}

		// A "dot" was found
		if (index + 1 >= name.length()) {
			// Incorrect format, illegal ending "X.Y."
			String[] params = {name};
			throw exceptions.createWithArgs(10467, params);
		}

		if (result[0] == null) {
			// An unquoted owner is upper-cased, so "app.point" gives ["APP", "POINT"]. A quoted
			// owner set earlier keeps its case.
			result[0] = name.substring(0, index).toUpperCase();
		}

		if (name.charAt(index + 1) == '"') {
			// A quoted type name after the dot keeps its case. For example, "APP.\"Pt\"" finds the
			// quotes at 4 and 7 and gives ["APP", "Pt"]. A missing closing quote ends in error
			// 10467.
			int index2 = name.indexOf('"', index + 2);

			if (index2 < 0) {
				// Incorrect quoting
				String[] params = {name};
				throw exceptions.createWithArgs(10467, params);
			}

			// Quoted name
			result[1] = name.substring(index + 2, index2);
		} else {
			// Non-Quoted name
			result[1] = name.substring(index + 1).toUpperCase();
		}

		return result;
	}

	/**
	 * Wraps Java values as driver data for a collection type. A null array is passed on as count
	 * -1 and returned with no element data filled. Object elements use the BaseStruct descriptor,
	 * nested collections use the BaseArray row source, and scalars become handlers from
	 * createObjectHandler. An element of the wrong class fails its cast with ClassCastException.
	 */
	public OracleBaseDataArray toBaseDataArray (OracleTypeArray type, Object[] values) throws SQLException
	{

		BaseData[] elementData;
		int count = (values == null) ? -1 : values.length;

		OracleBaseDataArray baseDataArray = new OracleBaseDataArray (type, count, connection);

		if (values == null)
		{
			return baseDataArray;
		}

		// Elements are written into the array the OracleBaseDataArray constructor allocated, one
		// slot per value.
		elementData = baseDataArray.elementData;

		for (int i=0; i<count; i++)
		{

			BaseData baseData = null;

			// A null element of an object or collection type stays a null slot rather than
			// becoming a handler.
			if (type.elementType.isReference)
			{
				if (values[i]==null)
				{
					baseData= null;
				}
				else
				{
					BaseStruct baseStruct = (BaseStruct)values[i];
					baseData = baseStruct.getDescriptor();
				}
			}
			else if(type.elementType.isCollection)
			{
				if(values[i] == null)
				{
					baseData = null;
				}
				else
				{
					BaseArray baseArray = (BaseArray)values[i];
					baseData = baseArray.getRowSource();
				}
			}
			else
			{
				Object temp = values[i];

				// The handler type comes from the Java value together with the element's SQL type;
				// a null scalar still passes through here.
				int typeId = BaseData.typeOf(temp, type.elementType.sqlType);

				/* 13 is the timestamp type id */
				if (temp != null && typeId == 13)
				{
					Timestamp ts = (Timestamp)temp;
					// A Timestamp is wrapped in a DateTimeValue with a null second argument before
					// the handler is built.
					temp = new DateTimeValue(ts, null);
				}

				baseData = createObjectHandler(typeId,TypeConstants.INSTANCE, temp);
			}

			elementData[i] = baseData;
		}

		return baseDataArray;
	}

	/**
	 * Same conversion as toBaseDataArray but for a struct, pairing values by position with the
	 * attributes in ATTR_NO order. A null array returns a struct built with isnull true and no
	 * attribute data.
	 */
	public OracleBaseDataStruct toBaseDataStruct (OracleTypeStruct type, Object[] values) throws SQLException
	{

		BaseData[] fieldData;

		boolean isnull = (values == null);

		OracleBaseDataStruct dataStruct = new OracleBaseDataStruct(type,isnull, connection);

		if (isnull)
		{
			return dataStruct;
		}

		// The value count must equal the attribute count, or error 10459 follows with SQLState
		// 08001. For example, 2 values for a 3-attribute type give params {"2", type name, "3"}.
		if (values.length != type.attributes.size())
		{
			String[] params = {"" + values.length, type.typeIdentifier, "" + type.attributes.size()};
			throw exceptions.createWithMessage(10459, params, "08001");
		}

		fieldData = dataStruct.attributeData;

		for (int i=0; i<values.length; i++)
		{

			BaseData baseData = null;

			OracleTypeDescription attrib = type.attributes.get(i);

			if (attrib.isReference)
			{
				if (values[i]==null)
				{
					baseData= null;
				}
				else
				{
					BaseStruct baseStruct = (BaseStruct)values[i];
					baseData = baseStruct.getDescriptor();
				}
			}
			else if(attrib.isCollection)
			{
				if(values[i] == null)
				{
					baseData = null;
				}
				else
				{
					BaseArray baseArray = (BaseArray)values[i];

					if (baseArray != null)
					{
						baseData = baseArray.getRowSource();
					}
				}
			}
			else
			{
				Object temp = values[i];

				int typeId = BaseData.typeOf(temp, attrib.sqlType);

				/* 13 is the timestamp type id */
				if (temp != null && typeId == 13)
				{
					Timestamp ts = (Timestamp)temp;
					temp = new DateTimeValue(ts, null);
				}

				// Scalar attributes become handlers the same way array elements do, after the
				// Timestamp wrapping above.
				baseData = createObjectHandler(typeId,TypeConstants.INSTANCE, temp);
			}

			fieldData[i] = baseData;
		}

		return dataStruct;
	}

	// JDBC 4 Methods
	@Override
	public Array createArray (String typeName, Object[] elements) throws SQLException
	{
		// Resolves the name, loads or reuses the cached description, requires a collection type
		// and wraps the converted elements in a BaseArray.
		String[] splitType = parseQualifiedName(typeName);

		OracleTypeDescription typeDescription;

		try {
			// With no owner in the name, a fresh String is built from authCredentials as the
			// owner.
			typeDescription = getTypeDescription(
					splitType[0] != null ? splitType[0] : new String(authCredentials),
					splitType[1]);
		} catch (SQLException e) {
			throw e;
		}

		// The description is already cached before this check, so a name that is not a collection
		// is still cached and then rejected with error 10468.
		if (!typeDescription.isCollection) {
			String[] params = new String[] {typeName};
			throw exceptions.createWithArgs(10468, params);
		}

		OracleBaseDataArray baseDataArray = toBaseDataArray (((OracleTypeArray)typeDescription),elements);

		return new BaseArray (connection, baseDataArray);
	}

	@Override
	public Struct createStruct (String typeName, Object[] attributes) throws SQLException
	{
		// Same flow as createArray, but it requires an object type and returns a BaseStruct.
		String[] splitType = parseQualifiedName(typeName);

		OracleTypeDescription typeDescription;

		try {
			typeDescription = getTypeDescription(
					splitType[0] != null ? splitType[0] : new String(authCredentials),
					splitType[1]);
		} catch (SQLException e) {
			throw e;
		}


		// A description whose isReference is false ends in error 10469 before the cast to
		// OracleTypeStruct.
		if (!typeDescription.isReference)
		{
			String[] params = new String[] {typeName};
			throw exceptions.createWithArgs(10469, params);
		}

		OracleBaseDataStruct baseDataStruct = toBaseDataStruct (((OracleTypeStruct)typeDescription),attributes);

		return new BaseStruct(connection,baseDataStruct);
	}

	/**
	 * Index k holds 10 to the power 9 - k. parseDateTime starts at index 1, so fraction digits
	 * weigh 10^8, 10^7 and so on, giving nanoseconds: ".25" becomes 2*100000000 + 5*10000000 =
	 * 250000000.
	 */
	static int[] powersOfTen =
	{
		1000000000,
		100000000,
		10000000,
		1000000,
		100000,
		10000,
		1000,
		100,
		10,
		1
	};

	static final String ALGORITHM_AES256	= "AES256";
	static final String ALGORITHM_AES192	= "AES192";
	static final String ALGORITHM_AES128	= "AES128";
	static final String ALGORITHM_RC4_256	= "RC4_256";
	static final String ALGORITHM_RC4_128	= "RC4_128";
	static final String ALGORITHM_3DES168	= "3DES168";
	static final String ALGORITHM_3DES112	= "3DES112";
	static final String ALGORITHM_DES		= "DES";

	static final String ALGORITHM_RC4_56	= "RC4_56";
	static final String ALGORITHM_RC4_40	= "RC4_40";


	/**
	 Rebuilds the value's date and time fields from its instant using serverCalendar.
	*/
	public DateTimeValue normalizeTimestamp (DateTimeValue ts)
	{
		// Nanoseconds are taken from the input, because Calendar keeps only milliseconds.
		int nanos = ts.getNanos();
		// Writing into the shared serverCalendar makes the fields below read the same instant in
		// that calendar's zone. serverCalendar must be assigned first, and the method mutates it,
		// so calls must not overlap.
		serverCalendar.setTimeInMillis(ts.getTimeInMillis());
		return new DateTimeValue(serverCalendar.get(Calendar.YEAR),
								serverCalendar.get(Calendar.MONTH),
								serverCalendar.get(Calendar.DAY_OF_MONTH),
								serverCalendar.get(Calendar.HOUR_OF_DAY),
								serverCalendar.get(Calendar.MINUTE),
								serverCalendar.get(Calendar.SECOND),
								nanos,
								serverCalendar.get(Calendar.ERA),
								null);
	}

	/**
	 Shifts the timestamp by the session's time zone offset.
	 */
	public DateTimeValue shiftTimestamp (DateTimeValue ts)
	{
		// The era is saved because the six-field set below does not touch it. Setting it
		// explicitly keeps dates before the common era intact.
		int nanos = ts.getNanos();
		int era = ts.getEra();

		calendar.set(ts.getFullYear(),
				     ts.getMonth(),
				     ts.getDay(),
				     ts.getHours(),
				     ts.getMinutes(),
				     ts.getSeconds());
		calendar.set (Calendar.ERA, era);

		int hours = this.getSessionTzHours();
		int minutes = this.getSessionTzMinutes();

		// add carries overflow into larger fields. For example, 23:30 with a session offset of +1
		// h 45 min gives 01:15 on the next day.
		calendar.add(Calendar.HOUR, hours);
		calendar.add(Calendar.MINUTE, minutes);

		return new DateTimeValue(calendar.get(Calendar.YEAR),
									calendar.get(Calendar.MONTH),
									calendar.get(Calendar.DAY_OF_MONTH),
									calendar.get(Calendar.HOUR_OF_DAY),
									calendar.get(Calendar.MINUTE),
									calendar.get(Calendar.SECOND),
									nanos,
									calendar.get(Calendar.ERA),
									null);
	}

	/*
	 * Implements the Oracle side of a connection: it turns fixed-format date-time strings into
	 * DateTimeValue objects, maps numeric type codes to per-type data handlers, creates bulk-load
	 * objects, and builds the encryption and data-integrity algorithm lists offered during security
	 * negotiation. parseDateTime reuses the shared calendar field, so it must be set before the first
	 * parse and is overwritten by every call. negotiateSecurity reads levels and algorithm lists from
	 * connectProps and writes numeric ids into the preallocated encryptionAlgorithms and
	 * dataIntegrityAlgorithms arrays, with counts in dataFlags and dataIntegrityAlgorithmCount. Under
	 * a restricted key policy it may also rewrite the type properties and record rejected names in
	 * clientWarning and moduleWarning.
	 */
	private String connectionWarning = "";

	/**
	 * Expects fixed-width "yyyy-MM-dd HH:mm:ss", optionally a fraction, then optionally one
	 * separator and a "+hh:mm" or "-hh:mm" offset. Each digit becomes its value through & 0x0F,
	 * and separators are skipped without being checked. The offset goes to params[0] and
	 * params[1], or the session zone if there is none, and the result is shifted to UTC.
	 */
	public DateTimeValue parseDateTime(String dateStr, int[] params)
	{
		char[] limit = dateStr.toCharArray();
		int length = limit.length;
		int pos = 0;

		// Fixed-width fields: yyyy-MM-dd HH:mm:ss
		int year = (limit[pos++] & 0x0F) * 1000 + (limit[pos++] & 0x0F) * 100 + (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
		// Skips the separator after each field without checking which character it is.
		pos++;
		int month = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
		pos++;
		int day = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
		pos++;
		int hour = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
		pos++;
		int minute = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
		pos++;
		int second = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);

		// Check for a nano value.
		int nanodigits = 0;
		int nano = 0;

		// If we find a decimal point, there is a nano value.
		if (pos < length && limit[pos] == '.')
		{
			pos++;

			// At most nine fraction digits fit powersOfTen; a tenth would read index 10.
			for (; pos < length && Character.isDigit(limit[pos]); )
			nano += (limit[pos++] & 0x0F) * powersOfTen[++nanodigits];
		}

		// A negative year is stored as BC.
		calendar.set(year < 0 ? -year : year, month - 1, day, hour, minute,
			second);
		// GregorianCalendar era 0 is BC and 1 is AD.
		calendar.set(Calendar.ERA, year < 0 ? 0 : 1);

		// The pre-increment skips the single character between the seconds or fraction and the
		// offset sign. In "2020-01-02 03:04:05.5 +05:30", pos stops on the space after the
		// fraction and then moves to '+'.
		if (++pos < length)
		{
			boolean negative = false;

			if (limit[pos] == '-')
			{
				negative = true;
				pos++;
			}
			else if (limit[pos] == '+')
			pos++;

			// Get the time zone hours and minutes.
			params[0] = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);
			// Skips the ':' between offset hours and minutes.
			pos++;
			params[1] = (limit[pos++] & 0x0F) * 10 + (limit[pos++] & 0x0F);

			// Both parts are negated, so "-05:30" gives params of -5 and -30.
			if (negative)
			{
				params[0] = -(params[0]);
				params[1] = -(params[1]);
			}

			// Subtracting the offset turns local time into UTC: 03:04 at +05:30 becomes 21:34 on
			// the previous day, and Calendar carries the change into the date.
			calendar.add(Calendar.HOUR, -(params[0]));
			calendar.add(Calendar.MINUTE, -(params[1]));
		}
		else
		{
			// With no offset in the string, the calendar is left unshifted and the session zone is
			// reported to the caller instead.
			params[0] = getSessionTzHours();
			params[1] = getSessionTzMinutes();
		}

		// Create a new DateTimeValue from the calendar.
		return new DateTimeValue(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
			calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), nano, calendar.get(Calendar.ERA), null);
	}

	@Override
	public String getCommunicationCharset() throws SQLException
	{
		return String.valueOf(charsetId);
	}

	@Override
	public String getUnicodeCommunicationCharset() throws SQLException
	{
		return String.valueOf(nlsCharsetId);
	}

	@Override
	public boolean isWideCharSupported()
	{
		return true;
	}

	/**
	 * Method createHandler.  Creates a data value handler for a given
	 * predefined Oracle datatype. (only concrete types implemented here,
	 * others handled by the base class)
	 *
	 * @param   type  int representing predefined Oracle datatype
	 * @return  the data handler for the type
	 */
	@Override
	public BaseData createHandler(int type, DataFormat format)
	{
		BaseData handler;

		// Codes 151 to 172 are this driver's internal handler codes; any other code goes to the
		// base class.
		switch (type)
		{
		case OracleData.CHARACTER:
			handler = new OracleDataCharacter(this, format);
		break;
		case OracleData.VNU_AS_DECIMAL:
			handler = new OracleDataVNUAsDecimal(this, format);
		break;
		case OracleData.VNU_AS_DOUBLE:
			handler = new OracleDataVNUAsDouble(this, format);
		break;
		case OracleData.VNU_AS_DOUBLE_JAVA_DOUBLE_TO_STRING:
			handler = new OracleDataVNUAsDoubleJavaDoubleToString(this, format);
		break;
		case OracleData.DATE:
			handler = new OracleDataDate(this, format);
		break;
		case OracleData.TIMESTAMP:
			handler = new OracleDataTimestamp(this, format);
		break;
		case OracleData.TIMESTAMP_WITH_TIME_ZONE:
			handler = new OracleDataTimestampWithTimeZone(this, format);
		break;
		case OracleData.TIMESTAMP_WITH_LOCAL_TIME_ZONE:
			handler = new OracleDataTimestampWithLocalTimeZone(this, format);
		break;
		case OracleData.BINARY_FLOAT:
			handler = new OracleDataBinaryFloat(this, format);
		break;
		case OracleData.BINARY_DOUBLE:
			handler = new OracleDataBinaryDouble(this, format);
		break;
		case OracleData.LONG_RAW:
			handler = new OracleDataLongRaw(this, format);
		break;
		case OracleData.LONG:
			handler = new OracleDataLong(this, format);
		break;
		case OracleData.INTERVAL_YEAR_TO_MONTH:
			handler = new OracleDataIntervalYearToMonth(this, format);
		break;
		case OracleData.INTERVAL_DAY_TO_SECOND:
			handler = new OracleDataIntervalDayToSecond(this, format);
		break;
		case OracleData.NAMED_TYPE:
			handler = new OracleDataNamedType(this, format);
		break;
		case OracleData.RAW:
			handler = new OracleDataRaw(this, format);
		break;
		case OracleData.CLOB:
			handler = new OracleDataClob(this, format);
		break;
		// Codes 169 and 170 share a class and pass the code so the handler can tell them apart;
		// createDataObjectWithSize maps codes 113 and 114 onto these two.
		case OracleData.BLOB:
			handler = new OracleDataBlob(type, this, format);
		break;
		case OracleData.BFILE:
			handler = new OracleDataBlob(type, this, format);
		break;
		case OracleData.NULL:
			handler = new OracleDataNull(this);
		break;
		case OracleData.ROW_ID:
			handler = new OracleDataRowId(this, format);
		break;
		case OracleData.UROW_ID:
			handler = new OracleDataURowId(this, format);
		break;
		default:
			handler = super.createHandler(type, format);
		}
		return handler;
	}

	/**
	 * Maps the codes used in this method's switch to handlers. The size is passed on only for
	 * character, raw and urowid handlers. Unlike createHandler there is no base-class fallback, so
	 * an unknown code returns null and callers must check for it.
	 */
	public BaseData createDataObjectWithSize(int type, DataFormat format, int size)
	{

		BaseData handler = null;

		switch (type)
		{
		case 1:
		case 96:
			handler = new OracleDataCharacter(this, format, size);
		break;

		case 2:
		case 6:
			// The numeric handler is chosen by the format's precision value. 2 or 3 selects the
			// decimal handler, 8 selects a double handler (the Java toString variant when the
			// connection asks for it), and anything else selects the plain double handler.
			switch(format.getPrecision())
			{
                case 3:
                case 2:
                    handler = new OracleDataVNUAsDecimal(this, format);
                    break;
                case 8:
					if (connection.useJavaDoubleToString())
						handler = new OracleDataVNUAsDoubleJavaDoubleToString(this, format);
					else
						handler = new OracleDataVNUAsDouble(this, format);
					break;
                default:
					handler = new OracleDataVNUAsDouble(this, format);
				break;
			}
		break;

		case 8:
			handler = new OracleDataLong(this, format);
		break;

		case 11:
		case 104:
			handler = new OracleDataRowId(this, format);
		break;

		case 12:
			handler = new OracleDataDate(this, format);
		break;

		case 23:
			handler = new OracleDataRaw(this, format, size);
		break;

		case 24:
			handler = new OracleDataLongRaw(this, format);
		break;

		case 100:
			handler = new OracleDataBinaryFloat(this, format);
		break;

		case 101:
			handler = new OracleDataBinaryDouble(this, format);
		break;

		case 102:
			handler = new OracleDataRefCursor(this, format);
		break;

		case 109:
			handler = new OracleDataNamedType(this, format);
		break;

		case 112:
			handler = new OracleDataClob(this, format);
		break;

		// Translates to the internal codes that createHandler uses, so both paths build the same
		// OracleDataBlob variant.
		case 113:
			handler = new OracleDataBlob(OracleData.BLOB, this, format);
		break;

		case 114:
			handler = new OracleDataBlob(OracleData.BFILE, this, format);
		break;

		case 180:
			handler = new OracleDataTimestamp(this, format);
		break;

		case 181:
			handler = new OracleDataTimestampWithTimeZone(this, format);
		break;

		case 182:
			handler = new OracleDataIntervalYearToMonth(this, format);
		break;

		case 183:
			handler = new OracleDataIntervalDayToSecond(this, format);
		break;

		case 208:
			handler = new OracleDataURowId(this, format, size);
		break;

		case 231:
			handler = new OracleDataTimestampWithLocalTimeZone(this, format);
		break;

		default:
		break;
		}
		return handler;
	}

	@Override
	public DDBulkLoad createBulkLoadObject() throws SQLException
	{
		// Built on the connection field from the base class, not on this object.
		return new OracleBulkLoad(connection);
	}

	// Encryption algorithm names, strongest first. The index of a name is the
	// index of its id in the protocol's encryption id list.
	static final String [] encryptionAlgorithmNames = new String[]
	{
		"AES256",
		"RC4_256",
		"AES192",
		"3DES168",
		"AES128",
		"RC4_128",
		"3DES112",
		"RC4_56",
		"DES",
		"RC4_40"
	};

	/**
	 * Property entries are uppercased before they are compared with these names; each name's index
	 * in integrityAlgorithmNames selects the id at the same index in
	 * ProtocolConstants.SEQ_A.
	 */
	static final String sha1Name = "SHA1";
	static final String sha256Name = "SHA256";
	static final String sha384Name = "SHA384";
	static final String sha512Name = "SHA512";
	static final String md5Name = "MD5";

	// Integrity algorithms
	static String[] integrityAlgorithmNames = new String[]
		{
			sha1Name,
			sha256Name,
			sha384Name,
			sha512Name,
			md5Name
		};

	/**
	 * The levels are ordered, so a test such as encryptionLevel > LEVEL_REJECTED matches every
	 * level that allows encryption.
	 */
	static final int LEVEL_REJECTED = 0;

	static final int LEVEL_ACCEPTED = 1;

	static final int LEVEL_REQUESTED = 2;

	static final int LEVEL_REQUIRED = 3;

	/**
	 * Runs the same steps twice, first for encryption and then for data integrity: read the level
	 * and the comma list from connectProps, then write ids into the preallocated arrays. The
	 * encryption outcome feeds the integrity step: if encryption is offered, a null integrity
	 * entry is always offered too. The arrays must be large enough for every listed name plus a
	 * null entry, because this method only writes into them.
	 */
	void negotiateSecurity()
	{
		// Determine the encryption level.
		String encLevel = null;

		// Exceptions are swallowed here, so a failing or missing property leaves encLevel null.
		try { encLevel = connectProps.getProperty("encryptionLevel"); }
		catch (Exception x) {}

		// The match ignores case; an unknown value leaves encryptionLevel as it was.
		if (encLevel != null)
		{
			String encLevelUC = encLevel.toUpperCase();
			if (encLevelUC.equals("REJECTED"))
			encryptionLevel = LEVEL_REJECTED;
			else if (encLevelUC.equals("ACCEPTED"))
			encryptionLevel = LEVEL_ACCEPTED;
			else if (encLevelUC.equals("REQUESTED"))
			encryptionLevel = LEVEL_REQUESTED;
			else if (encLevelUC.equals("REQUIRED"))
			encryptionLevel = LEVEL_REQUIRED;
		}

		// Square up the encryption algorithms.
		String encTypes = null;

		try{ encTypes = connectProps.getProperty("encryptionTypes"); }
		catch (Exception x) {}

		dataFlags = 0;
		// Under a restricted key policy only the supported algorithms are offered.
		boolean restrictedKeys = true;

		try
		{
			// The JCE returns Integer.MAX_VALUE when key length is unlimited; any smaller value
			// marks a restricted policy. If the call throws, restrictedKeys stays true.
			int AESLength = Cipher.getMaxAllowedKeyLength("AES/CBC/NoPadding");
			restrictedKeys = AESLength != Integer.MAX_VALUE;
		}
		catch (Exception exc)
		{}

		// Without a type list, encryption is rejected at any level, and the level is forced to
		// REJECTED. The integrity step later depends on that level.
		if (encryptionLevel == LEVEL_REJECTED || encTypes == null)
		{
			// Reject encryption.
			encryptionAlgorithms[0] = 0;
			dataFlags = 1;

			// Change the encryption level.
			encryptionLevel = LEVEL_REJECTED;
		}
		else
		{
			// Accept encryption.
			if (encryptionLevel == LEVEL_ACCEPTED)
			{
				// At the accepted level, the null algorithm is offered first, ahead of the listed
				// ones.
				encryptionAlgorithms[0] = 0;
				dataFlags = 1;
			}

			// Add the encryption algorithms. First, split the list.
			String algo = encTypes.toUpperCase().trim();
			int index = 0, indexTop;
			int limit = algo.length();

			// Narrows the scan range when the list is wrapped in parentheses. The string must not
			// be empty, since charAt(limit - 1) is read first.
			if (algo.charAt(limit - 1) == ')')
			limit--;
			if (algo.charAt(index) == '(')
			{
				index++;
				limit--;
			}

			// Run through each algorithm.
			int algCount = encryptionAlgorithmNames.length;
			boolean lastAlgo = false;
			boolean validAlgo = true;
			StringBuilder accepted = null;
			StringBuilder rejected = null;

			if (restrictedKeys)
			{
				accepted = new StringBuilder(28);
				rejected = new StringBuilder(45);
			}

			for (;;)
			{
				// A token ends at the next comma, or at limit for the last token.
				indexTop = algo.indexOf(',', index);
				if (indexTop == -1)
				{
					lastAlgo = true;
					indexTop = limit;
				}

				// Find the algorithm.
				for (int i = 0; i < algCount; i++)
				{
					// Only the token's length is compared, so a token matches the first name in
					// table order that starts with it. Ids are written in the order the user
					// listed them, and a token that matches no name is skipped silently.
					if (algo.regionMatches(index, encryptionAlgorithmNames[i], 0, indexTop - index))
					{
						// Under a restricted policy, only names whose id is in
						// SUPPORTED_ENCRYPTION_IDS are kept. Kept names are collected to rewrite
						// the property, and the others go into clientWarning.
						if (restrictedKeys)
						{
							validAlgo = false;
							for (byte encType : ProtocolConstants.SEQ_D)
							{
								if (encType == ProtocolConstants.SEQ_C[i])
								{
									validAlgo = true;
									accepted.append(encryptionAlgorithmNames[i]).append(',');
									break;
								}
							}
						}

						// validAlgo stays true when keys are unrestricted, so every matched name
						// is added.
						if (validAlgo)
						encryptionAlgorithms[dataFlags++] = ProtocolConstants.SEQ_C[i];
						else
						rejected.append(encryptionAlgorithmNames[i]).append(',');
						break;
					}
				}

				// Next algorithm.
				index = indexTop + 1;

				// Check for end of the list.
				if (lastAlgo)
				{
					// The trailing comma becomes ')' and '(' is prepended, so "AES128," is stored
					// as "(AES128)". If no name was kept, the property is set to an empty string.
					if (restrictedKeys)
					{
						if (rejected.length() > 0)
						{
							rejected.setCharAt(rejected.length() - 1, ')');
							clientWarning = '(' + rejected.toString();
						}

						if (accepted.length() > 0)
						{
							accepted.setCharAt(accepted.length() - 1, ')');
							connectProps.setProperty("encryptionTypes", '(' + accepted.toString());
						}
						else
						connectProps.setProperty("encryptionTypes", "");
					}

					// Add the null algorithm for an encryption level of requested.
					if (encryptionLevel == LEVEL_REQUESTED)
					encryptionAlgorithms[dataFlags++] = 0;
					// The loop ends only here, after the token that had no comma; at the required
					// level no null entry is added.
					break;
				}
			}
		}

		// Handle data integrity.

		// Determine the level.
		String datIntLevel = null;

		// As with the encryption level, failures are swallowed and an unknown value leaves
		// dataIntegrityLevel unchanged.
		try { datIntLevel = connectProps.getProperty("dataIntegrityLevel");}
		catch (Exception x) {}

		if (datIntLevel != null)
		{
			String datIntLevelUC = datIntLevel.toUpperCase();
			if (datIntLevelUC.equals("REJECTED"))
			dataIntegrityLevel = LEVEL_REJECTED;
			else if (datIntLevelUC.equals("ACCEPTED"))
			dataIntegrityLevel = LEVEL_ACCEPTED;
			else if (datIntLevelUC.equals("REQUESTED"))
			dataIntegrityLevel = LEVEL_REQUESTED;
			else if (datIntLevelUC.equals("REQUIRED"))
			dataIntegrityLevel = LEVEL_REQUIRED;
		}

		// Square up the integrity algorithms.
		String datIntTypes = null;

		try{ datIntTypes = connectProps.getProperty("dataIntegrityTypes");}
		catch (Exception x) {}

		dataIntegrityAlgorithmCount = 0;
		if (dataIntegrityLevel == LEVEL_REJECTED || datIntTypes == null)
		{
			// If no algorithms are specified, there's consistent behavior by level.
			if (encryptionLevel > LEVEL_REJECTED)
			{
				// null data integrity algorithm required for encryption.
				dataIntegrityAlgorithms[0] = 0;
				dataIntegrityAlgorithmCount = 1;
			}
			else if (authMode == 0 || authMode == 3 || authMode == 4 || sslEnabled)
			{
				// Without encryption, these auth modes or SSL still get a single null integrity
				// entry.
				dataIntegrityAlgorithms[0] = 0;
				dataIntegrityAlgorithmCount = 1;
			}
			else
			{
				// Offer neither data integrity nor encryption algorithms.
				dataIntegrityAlgorithmCount = 0;
				// Reached only when encryption was rejected. Zeroing dataFlags also drops the null
				// encryption entry written earlier, so neither list is offered.
				dataFlags = 0;
			}
		}
		else
		{
			if (dataIntegrityLevel == LEVEL_ACCEPTED)
			{
				// Force the null algorithm if allowed.
				dataIntegrityAlgorithms[0] = 0;
				// At the accepted level, the null integrity algorithm is offered first.
				dataIntegrityAlgorithmCount = 1;
			}

			// Add each data integrity algorithm. Get the list.
			String algo = datIntTypes.toUpperCase().trim();
			int listIndexTop = 0, onAlgorithm;
			int datIntTypesEnd = algo.length();

			// Same parenthesis handling as the encryption list, and the string must not be empty.
			if (algo.charAt(datIntTypesEnd - 1) == ')')
			datIntTypesEnd--;

			if (algo.charAt(listIndexTop) == '(')
			{
				listIndexTop++;
				datIntTypesEnd--;
			}

			// Process each algorithm.
			int algCount = integrityAlgorithmNames.length;
			boolean lastAlgorithm = false;
			boolean validAlgorithm = true;
			StringBuilder accepted = null;
			StringBuilder rejected = null;

			if (restrictedKeys)
			{
				accepted = new StringBuilder(22);
				rejected = new StringBuilder(10);
			}

			// The loop runs once per comma-separated token and uses the same prefix matching as
			// the encryption loop.
			do
			{
				onAlgorithm = algo.indexOf(',',  listIndexTop);
				if (onAlgorithm == -1)
				{
					lastAlgorithm = true;
					onAlgorithm = datIntTypesEnd;
				}

				// Find the algorithm.
				for (int i = 0; i < algCount; i++)
				{
					if (algo.regionMatches(listIndexTop, integrityAlgorithmNames[i], 0, onAlgorithm - listIndexTop))
					{
						// Only ids in SUPPORTED_INTEGRITY_IDS are kept under a restricted policy;
						// the other names are recorded for moduleWarning.
						if (restrictedKeys)
						{
							validAlgorithm = false;
							for (byte dataType : ProtocolConstants.SEQ_B)
							{
								if (dataType == ProtocolConstants.SEQ_A[i])
								{
									validAlgorithm = true;
									accepted.append(integrityAlgorithmNames[i]).append(',');
									break;
								}
							}
						}

						if (validAlgorithm)
						dataIntegrityAlgorithms[dataIntegrityAlgorithmCount++] = ProtocolConstants.SEQ_A[i];
						else
						rejected.append(integrityAlgorithmNames[i]).append(',');
						break;
					}
				}

				// Move forward.
				listIndexTop = onAlgorithm + 1;
			}
			while (!lastAlgorithm);

			// Rewrites dataIntegrityTypes in the same "(A,B)" form as encryptionTypes, or as an
			// empty string when no name was kept.
			if (restrictedKeys)
			{
				if (rejected.length() > 0)
				{
					rejected.setCharAt(rejected.length() - 1, ')');
					moduleWarning = '(' + rejected.toString();
				}
				if (accepted.length() > 0)
				{
					accepted.setCharAt(accepted.length() - 1, ')');
					connectProps.setProperty("dataIntegrityTypes", '(' + accepted.toString());
				}
				else
				connectProps.setProperty("dataIntegrityTypes", "");
			}

			// Add the null algorithm if allowed.
			if (dataIntegrityLevel == LEVEL_REQUESTED)
			dataIntegrityAlgorithms[dataIntegrityAlgorithmCount++] = 0;
		}
	}
	static final byte[] authServiceKerberos = {0, 1, 0, 5, 0, 0, 0, 0, 0, 4, 0, 5, 23, 32, 0, 0, 0, 2, 0, 3, -32, -31, 0, 2, 0, 6, -4,
			-1, 0, 1, 0, 2, 1, 0, 9, 0, 0, 75, 69, 82, 66, 69, 82, 79, 83, 53};
	static final byte[] authServiceKerberosAlt = {0, 1, 0, 5, 0, 0, 0, 0, 0, 4, 0, 5, 23, 32, 0, 0, 0, 2, 0, 3, -32, -31, 0, 2, 0, 6, -4,
			-1, 0, 1, 0, 2, 1, 0, 9, 0, 0, 75, 69, 82, 66, 69, 82, 79, 83, 53};
	static final byte[] kerberosEncryptionService = {0, 1, 0, 2, 1, 0, 9, 0, 0, 75, 69, 82, 66, 69, 82, 79, 83, 53, 0, 2, 0, 2, 0, 0, 0, 0, 0,
			4, 0, 5, 23, 32, 0, 0, 0, 12, 0, 1, 0, 17, 6, 16, 12, 15, 10, 11, 8, 2, 1, 3};
	static final byte[] negotiationFirst = {0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 5, 0, 0, 0, 0, 0, 4, 0, 5, 2, 0, 0, 0, 0, 4, 0, 4, 0, 0, 0,
			9, 0, 4, 0, 4, 0, 0, 0, 2, 0, 20, 0, 1, 2, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
			1, 0, 0, 0, 0};
	static final byte[] negotiationSecond = {0, 0, 0, 0, 0, 2, 0, 0, 1, 0, 5, 0, 0, 0, 0, 0, 4, 0, 5, 2, 0, 0, 0, 0, 4, 0, 4, 0, 0, 0,
			9, 0, 4, 0, 4, 0, 0, 0, 2, 0, 20, 0, 1, 2, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
			1, 0, 0, 0, 0, 0, 3, 0, 1, 0, 0, 0, 0};
	/**
	 * Java cannot make array contents constant, so any code that writes into one of these static
	 * arrays changes it for every connection. The four bytes of magicPrefix also open magicHeaderPacket.
	 */
	static final byte[] magicHeaderPacket = {-34, -83, -66, -17, 0, 50, 23, 32, 0, 0, 0, 1, 0, 0, 1, 0, 4, 0, 0, 0, 0, 0, 4, 0, 5, 23,
			32, 0, 0, 0, 4, 0, 4, 0, 0, 0, 0, 0, 4, 0, 4, 0, 0, 0, 2, 0, 1, 0, 2, 0};
	static final int BUFFER_SIZE = 256;
    // length of the value read by parseLengthField
    int len;

	// Lazily creates the random generator from the connection properties.
	public Random getRandom()
	{
		// Created on first use from the randomGenerator and secureRandomAlgorithm properties. If
		// creation fails, a message is printed and null is returned, and the next call tries
		// again.
		if (random == null)
		{
			try
			{
				random = SecurityUtil.createRandom(connectProps.getProperty("randomGenerator"), connectProps.getProperty("secureRandomAlgorithm"));
			}
			catch (Exception e)
			{
				System.out.println("Cannot create SecureRandom instance");
			}
		}
		return random;
	}

	// Sets the flag from the major (top byte) and minor (bits 12-19) version parts.
	private void updateVersionFlag(int version)
	{
		// Example: 0x0C001000 has top byte 12 and bits 12 to 19 equal to 1, giving true;
		// 0x0C000000 gives false. The mask removes the sign bits, so a top byte of 0x80 reads as
		// 128 and gives true.
		encrypted2 = (version >> 24 & 0xff) >= 23 || (version >> 12 & 0xff) >= 1;
	}

    public static final int    maxBufferSize = 2097152;

    static final byte[] magicPrefix = {
         -34 ,  -83 ,  -66 ,  -17  // NOTWARN
    };

    static final byte[] negotiationHeader = {
         23 ,  32 ,  0 ,  0  // NOTWARN
    };

    static final byte[] connectHeader = {
         0 ,  4 ,  0 ,  3 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  23 ,  32 ,  0 ,  0 , 
         0 ,  8 ,  0 ,  1 ,  0 ,  0  // NOTWARN
    };

    static final byte[] connectRequestTemplate = {
         0 ,  18 ,  0 ,  1 ,  magicPrefix[0] ,  magicPrefix[1] ,  magicPrefix[2] ,  magicPrefix[3] ,  0 , 
         3 ,  0 ,  0 ,  0 ,  4 ,  0 ,  4 ,  0 , 
         1 ,  0 ,  2 ,  0 ,  3  // NOTWARN
    };

    static final byte[] authTemplateA = {
         0 ,  1 ,  0 ,  3 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  23 ,  32 ,  0 ,  0 , 
         0 ,  2 ,  0 ,  3 ,  -32 , (byte) -31 ,  0 ,  2 , 
         0 ,  6 , (byte) -4 , (byte) -1  // NOTWARN
    };

    static final byte[] authTemplateD = {
         0 ,  1 ,  0 ,  5 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  23 ,  32 ,  0 ,  0 , 
         0 ,  2 ,  0 ,  3 ,  -32 , (byte) -31 ,  0 ,  2 , 
         0 ,  6 , (byte) -4 , (byte) -1 ,  0 ,  1 , 
         0 ,  2 ,  1 ,  0 ,  3 ,  0 ,  0 ,  78 , 
         84 ,  83  // NOTWARN
    };

    static final byte[] authTemplateE = {
         0 ,  1 ,  0 ,  5 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  23 ,  32 ,  0 ,  0 , 
         0 ,  2 ,  0 ,  3 ,  -32 , (byte) -31 ,  0 ,  2 , 
         0 ,  6 , (byte) -4 , (byte) -1 ,  0 ,  1 , 
         0 ,  2 ,  2 ,  0 ,  4 ,  0 ,  0 ,  116 , 
         99 ,  112 ,  115  // NOTWARN
    };

    static final byte[] serviceTemplateA = {
         0 ,  2 ,  0 ,  2 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  21 ,  64 ,  16  // NOTWARN
         , 1 // NOTWARN
    };

    static final byte[] serviceTemplateB = {
         0 ,  3 ,  0 ,  2 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  21 ,  64 ,  16  // NOTWARN
         , 1 // NOTWARN
    };

    static final byte[] authTail = {
         23 ,  32 ,  0 ,  0 ,  0 , 
         1 ,  0 ,  0 ,  3 ,  0 ,  1 ,  0 , 
         0 ,  0 ,  0  // NOTWARN
    };

    static final byte[] authTailAlt = {
         23 ,  32 ,  0 ,  0 ,  0 ,  2 ,  0 ,  0 , 
         3 ,  0 ,  1 ,  0 ,  0 ,  0 ,  0  // NOTWARN
    };

    static final byte[] closeTemplateA = {
         0 ,  0 ,  0 ,  0 ,  0 , 
         1 ,  0 ,  0 ,  1 ,  0 ,  2 ,  0 , 
         0 ,  0 ,  0 ,  0 ,  4 ,  0 ,  1  // NOTWARN
    };

    static final byte[] closeTemplateB = {
         0 ,  33 ,  0 ,  0 ,  0 ,  0 ,  0 ,  1 , 
         0 ,  0 ,  1 ,  0 ,  2 ,  0 ,  0 ,  0 , 
         0 ,  0 ,  4 ,  0 ,  1 ,  0 ,  0 ,  0 , 
         0 ,  0 ,  0 ,  0 ,  1  // NOTWARN
    };

    static final byte[] pingTemplateB = {
         0 ,  1 ,  0 ,  4 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  23 ,  32 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  4 ,  0 ,  0 ,  0 ,  2 , 
         0 ,  4 ,  0 ,  4 ,  0 ,  0 ,  0 ,  2 , 
         0 ,  1 ,  0 ,  2 ,  0  // NOTWARN
    };

    private static final int AUTH_MODE_DEFAULT          = 0;
    private static final int AUTH_MODE_KERBEROS5_S      = 3;
    private static final int AUTH_MODE_KERBEROS5_C      = 4;
    private static final int AUTH_MODE_TCPS_S           = 5;
    private static final int AUTH_MODE_TCPS_C           = 6;

  void authenticate(Net8Protocol protocol) throws OracleException, SQLException {
                boolean kerberos;
                boolean tcps;
                if (authMode != AUTH_MODE_KERBEROS5_S && authMode != AUTH_MODE_KERBEROS5_C)
                        { kerberos = false; }
                else
                        { kerberos = true; }
                if (authMode != AUTH_MODE_TCPS_S && authMode != AUTH_MODE_TCPS_C)
                        { tcps = false; }
                else
                        { tcps = true; }
                Net8PacketWriter writer = protocol.writer;
                Net8Reader reader = protocol.reader;
                // Announce the supported authentication, encryption and integrity services
                writer.setProtocolVersion(6);
                writer.writeShortBE(0);
                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                int packetLength = magicPrefix.length + 2;
                packetLength += negotiationHeader.length + 3;
                packetLength += connectHeader.length + 6;
                packetLength += connectRequestTemplate.length;
                if (kerberos)
                        { packetLength += allowWeakCrypto ? authServiceKerberos.length : authServiceKerberosAlt.length; }
                 else if (authMode == AUTH_MODE_DEFAULT)
                        { packetLength += authTemplateD.length; }
                 else if (tcps)
                        { packetLength += authTemplateE.length; }
                 else
                        { packetLength += authTemplateA.length; }
                packetLength += serviceTemplateA.length + 4;
                if (dataFlags > 0)
                        { packetLength += dataFlags; }
                else
                        { packetLength++; }
                packetLength += serviceTemplateB.length + 4;
                if (dataIntegrityAlgorithmCount > 0)
                        { packetLength += dataIntegrityAlgorithmCount; }
                else
                        { packetLength++; }
                writer.writeShortBE(packetLength);
                writer.writeBytes(negotiationHeader, 0, negotiationHeader.length);
                writer.writeShortBE(4);
                writer.writeByte((byte) 0);
                writer.writeBytes(connectHeader, 0, connectHeader.length);
                byte[] nonce0 = new byte[6];
                getRandom().nextBytes(nonce0);
                writer.writeBytes(nonce0, 0, nonce0.length);
                writer.writeBytes(connectRequestTemplate, 0, connectRequestTemplate.length);
                if (kerberos)
                        {
                                if (allowWeakCrypto)
                                        { writer.writeBytes(authServiceKerberos, 0, authServiceKerberos.length); }
                                else
                                        { writer.writeBytes(authServiceKerberosAlt, 0, authServiceKerberosAlt.length); }
                        }
                 else if (authMode == AUTH_MODE_DEFAULT)
                        { writer.writeBytes(authTemplateD, 0, authTemplateD.length); }
                 else if (tcps)
                        { writer.writeBytes(authTemplateE, 0, authTemplateE.length); }
                 else
                        { writer.writeBytes(authTemplateA, 0, authTemplateA.length); }
                writer.writeBytes(serviceTemplateA, 0, serviceTemplateA.length);
                if (dataFlags > 0)
                        {
                                writer.writeShortBE(dataFlags);
                                writer.writeShortBE(1);
                                writer.writeBytes(encryptionAlgorithms, 0, dataFlags);
                        }
                 else
                        {
                                writer.writeShortBE(1);
                                writer.writeShortBE(1);
                                writer.writeByte((byte) 0);
                        }
                writer.writeBytes(serviceTemplateB, 0, serviceTemplateB.length);
                if (dataIntegrityAlgorithmCount > 0)
                        {
                                writer.writeShortBE(dataIntegrityAlgorithmCount);
                                writer.writeShortBE(1);
                                writer.writeBytes(dataIntegrityAlgorithms, 0, dataIntegrityAlgorithmCount);
                        }
                 else
                        {
                                writer.writeShortBE(1);
                                writer.writeShortBE(1);
                                writer.writeByte((byte) 0);
                        }
                protocol.finishRequestWithAck();
                
                // Parse the server's choice of services
                protocol.readResponse();
                byte[] dhModulus = null;
                byte[] p = null;
                byte[] g = null;
                byte[] eiv = null;
                int k = 0;
                int t = 0;
                encryptAlgorithm = 0;
                checksumMode = 0;
                boolean encryptionNeeded;
                if (dataFlags > 0)
                        {
                                if (encryptionAlgorithms[0] != 0 && encryptionAlgorithms[dataFlags - 1] != 0)
                                        { encryptionNeeded = true; }
                                else
                                        { encryptionNeeded = false; }
                        }
                 else
                        { encryptionNeeded = false; }
                boolean checksumNeeded;
                if (dataIntegrityAlgorithmCount > 0)
                        {
                                if (dataIntegrityAlgorithms[0] != 0 && dataIntegrityAlgorithms[dataIntegrityAlgorithmCount - 1] != 0)
                                        { checksumNeeded = true; }
                                else
                                        { checksumNeeded = false; }
                        }
                 else
                        { checksumNeeded = false; }
                boolean ok = false;
                encryptAlgorithm = 0;
                checksumMode = 0;
                int bigNum = 0;
                reader.skip(4);
                reader.readShort();
                reader.readInt();
                short parameterCount = reader.readShort();
                reader.skipByte();
                for (int i = 0; i < parameterCount; i++)
                        {
                                short currentParameter = reader.readShort();
                                if (currentParameter == 1)
                                        { reader.readShort(); }
                                short countPar = reader.readShort();
                                int ecode = reader.readInt();
                                if (ecode > 0)
                                        {
                                                SQLException e;
                                                switch (ecode)
                                                {
                                                        case 12645:
                                                        e = exceptions.createByCode(10483);
                                                        break;
                                                        case 12650:
                                                        e = exceptions.createByCode(10480);
                                                        break;
                                                        case 12656:
                                                        e = exceptions.createByCode(10481);
                                                        break;
                                                        case 12660:
                                                        e = exceptions.createByCode(10482);
                                                        break;
                                                        default:
                                                        String[] args1 = new String[1];
                                                        args1[0] = "ORA-" + ecode;
                                                        e = exceptions.createWithArgs(6001, args1);
                                                }
                                                if (clientWarning != null)
                                                        {
                                                                String[] args2 = new String[1];
                                                                args2[0] = clientWarning;
                                                                e = exceptions.chainWithArgs(e, 1, 10495, args2);
                                                        }
                                                if (moduleWarning != null)
                                                        {
                                                                String[] args3 = new String[1];
                                                                args3[0] = moduleWarning;
                                                                e = exceptions.chainWithArgs(e, 1, 10496, args3);
                                                        }
                                                throw e;
                                        }
                                for (int j = 0; j < countPar; j++)
                                        {
                                                short length = reader.readShort();
                                                switch (currentParameter)
                                                {
                                                        case 1:
                                                        if (length == 1)
                                                                { setPacketOption(reader, length); }
                                                         else
                                                                {
                                                                        reader.skip(2);
                                                                        String authMech = reader.readString(length);
                                                                        if (authMech.equalsIgnoreCase("KERBEROS5"))
                                                                                { ok = true; }
                                                                         else if (authMech.equalsIgnoreCase("NTS"))
                                                                                { k = 1; }
                                                                         else if (authMech.equalsIgnoreCase("TCPS"))
                                                                                { t = 1; }
                                                                }
                                                        break;
                                                        case 2:
                                                        if (length == 1)
                                                                {
                                                                        reader.skip(2);
                                                                        encryptAlgorithm = reader.readByte();
                                                                }
                                                         else if (length == 4)
                                                                {
                                                                        reader.skip(2);
                                                                        updateVersionFlag(reader.readInt());
                                                                }
                                                         else
                                                                { setPacketOption(reader, length); }
                                                        break;
                                                        case 3:
                                                        if (length == 1)
                                                                {
                                                                        reader.skip(2);
                                                                        checksumMode = reader.readByte();
                                                                }
                                                         else if (length == 2)
                                                                { setPacketOption(reader, length); }
                                                         else if (length == 4)
                                                                {
                                                                        reader.skip(2);
                                                                        updateVersionFlag(reader.readInt());
                                                                }
                                                         else
                                                                {
                                                                                reader.skip(2);
                                                                        byte[] vdata = new byte[length];
                                                                        reader.readFully(vdata, 0, length);
                                                                        switch (++bigNum)
                                                                        {
                                                                                case 1:
                                                                                dhModulus = vdata;
                                                                                break;
                                                                                case 2:
                                                                                p = vdata;
                                                                                break;
                                                                                case 3:
                                                                                g = vdata;
                                                                                break;
                                                                                case 4:
                                                                                eiv = vdata;
                                                                                break;
                                                                        }
                                                                }
                                                        break;
                                                        case 4:
                                                        setPacketOption(reader, length);
                                                        break;
                                                        default:
                                                        throwNotSupported();
                                                }
                                        }
                        }
                if (kerberos && !ok)
                        {
                        SQLException e;
                        if (authMethod.equalsIgnoreCase("auto"))
                                { e = exceptions.createByCode(10494); }
                        else
                                { e = exceptions.createByCode(10449); }
                        throw e;
                        }
                 else if (tcps && t == 0)
                        { throw exceptions.createByCode(10492); }
                 else if (authMode == AUTH_MODE_DEFAULT && k == 0)
                        { throw exceptions.createByCode(10437); }
                if (encryptionNeeded && encryptAlgorithm == 0)
                        { throw exceptions.createByCode(10473); }
                if (checksumNeeded && checksumMode == 0)
                        { throw exceptions.createByCode(10474); }
                if (encryptAlgorithm == 0 && checksumMode == 0)
                        {
                                if (kerberos)
                                        {
                                                writer.setProtocolVersion(6);
                                                writer.writeShortBE(0);
                                                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                                                writer.writeBytes(magicHeaderPacket, magicPrefix.length, magicHeaderPacket.length - magicPrefix.length);
                                                protocol.finishRequestWithAck();
                                        }
                        }
                 else
                        {
                                int n = dhModulus.length;
                                if (n <= 0 || n > 256)
                                        { throw exceptions.createWithArgs(10475, new String[] {String.valueOf(n)}); }
                                n = p.length;
                                if (n <= 0 || n > 256)
                                        { throw exceptions.createWithArgs(10475, new String[] {String.valueOf(n)}); }
                                n = g.length;
                                if (n <= 0 || n > 256)
                                        { throw exceptions.createWithArgs(10475, new String[] {String.valueOf(n)}); }
                                n = eiv.length;
                                if (n <= 0 || n > netSession.IV.length)
                                        { throw exceptions.createWithArgs(10476, new String[]{String.valueOf(n)}); }
                                netSession.encryptMode = n;
                                System.arraycopy(eiv, 0, netSession.IV, 0, netSession.encryptMode);
                                // Diffie-Hellman key agreement
                                int lengthOut = g.length;
                                byte[] generatedKey = new byte[lengthOut];
                                BigInteger pMulti = new BigInteger(1, dhModulus);
                                BigInteger dhPublic = new BigInteger(1, p);
                                getRandom().nextBytes(generatedKey);
                                BigInteger dhPrivate = new BigInteger(1, generatedKey);
                                BigInteger gen = pMulti.modPow(dhPrivate, dhPublic);
                                if (lengthOut < (gen.bitCount() + 7) / 8)
                                        { throw exceptions.createByCode(10477); }
                                byte[] publicKey = new byte[lengthOut];
                                byte[] genByte = gen.toByteArray();
                                int sign = 0;
                                int bytesSize = genByte.length;
                                // drop the leading sign byte
                                if (bytesSize == 65 || bytesSize == 129 || bytesSize == 257)
                                        {
                                                sign = 1;
                                                bytesSize--;
                                        }
                                System.arraycopy(genByte, sign, publicKey, lengthOut - bytesSize, bytesSize);
                                gen = new BigInteger(1, g).modPow(dhPrivate, dhPublic);
                                if (lengthOut < (gen.bitCount() + 7) / 8)
                                        { throw exceptions.createByCode(10477); }
                                genByte = gen.toByteArray();
                                sign = 0;
                                bytesSize = genByte.length;
                                if (bytesSize == 65 || bytesSize == 129 || bytesSize == 257)
                                        {
                                                sign = 1;
                                                bytesSize--;
                                        }
                                serverKeyLength = lengthOut;
                                encryptedData = new byte[serverKeyLength];
                                System.arraycopy(genByte, sign, encryptedData, serverKeyLength - bytesSize, bytesSize);
                                if (!kerberos && encryptAlgorithm == 0 && checksumMode == 0)
                                        { return; }
                                writer.setProtocolVersion(6);
                                writer.writeShortBE(0);
                                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                                packetLength = magicPrefix.length + 2;
                                packetLength += 4 + lengthOut;
                                if (kerberos)
                                        {
                                                writer.writeShortBE(packetLength + (pingTemplateB.length + authTail.length));
                                                writer.writeBytes(authTailAlt, 0, authTailAlt.length);
                                        }
                                 else if (authMode == AUTH_MODE_DEFAULT)
                                        {
                                                writer.writeShortBE(packetLength + negotiationSecond.length);
                                                writer.writeBytes(negotiationSecond, 0, negotiationSecond.length);
                                        }
                                 else
                                        {
                                                writer.writeShortBE(packetLength + authTail.length);
                                                writer.writeBytes(authTail, 0, authTail.length);
                                        }
                                writer.writeShortBE(lengthOut);
                                writer.writeShortBE(1);
                                writer.writeBytes(publicKey, 0, lengthOut);
                                if (kerberos)
                                        { writer.writeBytes(pingTemplateB, 0, pingTemplateB.length); }
                                byte[] vecBytes = new byte[33 + netSession.IV.length];
                                if (encryptAlgorithm != 0)
                                        {
                                                switch (encryptAlgorithm)
                                                {
                                                        case 1:
                                                        case 6:
                                                        case 8:
                                                        case 10:
                                                        try
                                                        {
                                                                initRc4Ciphers(encryptedData);
                                                        }
                                                        catch (Exception e)
                                                        {
                                                                String[] args6 = new String[1];
                                                                args6[0] = e.getMessage();
                                                                throw exceptions.createWithArgs(10485, args6);
                                                        }
                                                        break;
                                                        case 2:
                                                        case 11:
                                                        case 12:
                                                        try
                                                        {
                                                                initDesCipher(encryptedData);
                                                        }
                                                        catch (Exception e)
                                                        {
                                                                String[] args9 = new String[1];
                                                                args9[0] = e.getMessage();
                                                                throw exceptions.createWithArgs(10485, args9);
                                                        }
                                                        break;
                                                        case 15:
                                                        case 16:
                                                        case 17:
                                                        try
                                                        {
                                                                initAesKeyCiphers(encryptedData);
                                                        }
                                                        catch (Exception e)
                                                        {
                                                                String[] args10 = new String[1];
                                                                args10[0] = e.getMessage();
                                                                throw exceptions.createWithArgs(10485, args10);
                                                        }
                                                        break;
                                                        default:
                                                        String[] args4 = new String[1];
                                                        args4[0] = String.valueOf(encryptAlgorithm);
                                                        throw exceptions.createWithArgs(10478, args4);
                                                }
                                        }
                                if (checksumMode != 0)
                                        {
                                                String digestType = null;
                                                switch (checksumMode)
                                                {
                                                        case 1:
                                                        digestType = "MD5";
                                                        netSession.sequence = 16;
                                                        break;
                                                        case 3:
                                                        digestType = "SHA1";
                                                        netSession.sequence = 20;
                                                        break;
                                                        case 4:
                                                        digestType = "SHA-512";
                                                        netSession.sequence = 64;
                                                        break;
                                                        case 5:
                                                        digestType = "SHA-256";
                                                        netSession.sequence = 32;
                                                        break;
                                                        case 6:
                                                        digestType = "SHA-384";
                                                        netSession.sequence = 48;
                                                        break;
                                                }
                                                netSession.challenge = new byte[netSession.sequence];
                                                netSession.response = new byte[netSession.sequence];
                                                netSession.useAes = netSession.sequence > 20;
                                                if (digestType == null)
                                                        {
                                                                String[] args5 = new String[1];
                                                                args5[0] = String.valueOf(checksumMode);
                                                                throw exceptions.createWithArgs(10479, args5);
                                                        }
                                                try
                                                {
                                                        netSession.md5Send = MessageDigest.getInstance(digestType);
                                                        netSession.md5Recv = MessageDigest.getInstance(digestType);
                                                }
                                                catch (Exception e)
                                                {
                                                        String[] args7 = new String[1];
                                                        args7[0] = e.getMessage();
                                                        throw exceptions.createWithArgs(10486, args7);
                                                }
                                                try
                                                {
                                                        if (checksumMode == 1 || checksumMode == 3)
                                                                { initRc4Cipher(encryptedData); }
                                                         else
                                                                { initAesCipher(encryptedData); }
                                                }
                                                catch (Exception e)
                                                {
                                                        String[] args8 = new String[1];
                                                        args8[0] = e.getMessage();
                                                        throw exceptions.createWithArgs(10485, args8);
                                                }
                                        }
                                protocol.finishRequestWithAck();
                        }
                if (authMode == AUTH_MODE_DEFAULT)
                        {
                                if ((encryptAlgorithm == 0 & checksumMode == 0))
                                        {
                                                writer.setProtocolVersion(6);
                                                writer.writeShortBE(0);
                                                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                                                packetLength = magicPrefix.length + 2;
                                                writer.writeShortBE(packetLength + negotiationFirst.length);
                                                writer.writeBytes(negotiationFirst, 0, negotiationFirst.length);
                                                protocol.finishRequestWithAck();
                                        }
                                protocol.readResponse();
                                reader.skip(22);
                                int osLen = reader.readByte() & 0xFF;
                                reader.skip(2);
                                byte[] nsbuf = new byte[512];
                                reader.readFully(nsbuf, 0, osLen);
                                nsbuf[osLen++] = '/';
                                reader.skip(1);
                                int pwLen = reader.readByte() & 0xFF;
                                reader.skip(2);
                                int nameOffset = osLen;
                                reader.readFully(nsbuf, nameOffset, pwLen);
                                String machine = new String(nsbuf, 0, nameOffset + pwLen);
                                if (cryptoLibrary == null)
                                        { cryptoLibrary = SecurityContextFactory.create(machine, connection.getLoadLibraryPath()); }
                                byte[] inputBlob = cryptoLibrary.nextToken(null);
                                int offset = 0;
                                int remaining = inputBlob.length;
                                len = 0;
                                int os0 = getTlvSize(inputBlob, offset, remaining);
                                if (os0 == 0)
                                        {
                                                String[] args11 = new String[2];
                                                args11[0] = "1";
                                                args11[1] = machine;
                                                throw exceptions.createWithArgs(10490, args11);
                                        }
                                offset += os0;
                                remaining -= os0;
                                int os1 = getTlvTotalLength(inputBlob, offset, remaining);
                                if (os1 == 0)
                                        {
                                                String[] args12 = new String[2];
                                                args12[0] = "2";
                                                args12[1] = machine;
                                                throw exceptions.createWithArgs(10490, args12);
                                        }
                                offset += os1;
                                remaining -= os1;
                                int os2 = getTlvSize(inputBlob, offset, remaining);
                                if (os2 == 0)
                                        {
                                                String[] args13 = new String[2];
                                                args13[0] = "3";
                                                args13[1] = machine;
                                                throw exceptions.createWithArgs(10490, args13);
                                        }
                                offset += os2;
                                remaining -= os2;
                                int os3 = getTlvSize(inputBlob, offset, remaining);
                                if (os3 == 0)
                                        {
                                                String[] args14 = new String[2];
                                                args14[0] = "4";
                                                args14[1] = machine;
                                                throw exceptions.createWithArgs(10490, args14);
                                        }
                                offset += os3;
                                remaining -= os3;
                                int os4 = getTlvTotalLength(inputBlob, offset, remaining);
                                if (os4 == 0)
                                        {
                                                String[] args15 = new String[2];
                                                args15[0] = "5";
                                                args15[1] = machine;
                                                throw exceptions.createWithArgs(10490, args15);
                                        }
                                offset += os4;
                                remaining -= os4;
                                int os5 = getTlvSize(inputBlob, offset, remaining);
                                if (os5 == 0)
                                        {
                                                String[] args16 = new String[2];
                                                args16[0] = "6";
                                                args16[1] = machine;
                                                throw exceptions.createWithArgs(10490, args16);
                                        }
                                offset += os5;
                                remaining -= os5;
                                int os6 = getTlvSize(inputBlob, offset, remaining);
                                if (os6 == 0)
                                        {
                                                String[] args17 = new String[2];
                                                args17[0] = "7";
                                                args17[1] = machine;
                                                throw exceptions.createWithArgs(10490, args17);
                                        }
                                offset += os6;
                                remaining -= os6;
                                if (len != remaining)
                                        {
                                                String[] args18 = new String[2];
                                                args18[0] = "8";
                                                args18[1] = machine;
                                                throw exceptions.createWithArgs(10490, args18);
                                        }
                                packetLength = magicPrefix.length + 2;
                                packetLength += closeTemplateA.length + 1 + 4 + 1 + 2 + remaining;
                                writer.setProtocolVersion(6);
                                writer.writeShortBE(0);
                                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                                writer.writeShortBE(packetLength);
                                writer.writeBytes(closeTemplateA, 0, closeTemplateA.length);
                                writer.writeByte((byte) remaining);
                                writer.writeByte((byte) (remaining >> 8));
                                writer.writeShortBE(0);
                                writer.writeShortBE(remaining);
                                writer.writeShortBE(1);
                                writer.writeBytes(inputBlob, offset, remaining);
                                protocol.finishRequestWithAck();
                                protocol.readResponse();
                                reader.skip(11);
                                if (reader.readByte() != 0)
                                        {
                                                reader.skip(6);
                                                short err = reader.readShort();
                                                if (err != 0)
                                                        {
                                                                String[] args19 = new String[1];
                                                                args19[0] = String.valueOf(err);
                                                                throw exceptions.createWithArgs(6001, args19);
                                                        }
                                        }
                                writer.setProtocolVersion(6);
                                writer.writeShortBE(0);
                                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                                writer.writeBytes(closeTemplateB, 0, closeTemplateB.length);
                                protocol.finishRequest();
                        }
        }

	/*
	 * Holds the per-connection state of an Oracle Net8 session and the logic built on it. Several
	 * cipher initializers read the session key bytes together with netSession.IV and
	 * netSession.encryptMode, then install ciphers and keys on the shared netSession; which one
	 * applies depends on encryptAlgorithm, checksumMode and encrypted2. TLV length helpers report the
	 * decoded length through the len field, so getTlvTotalLength depends on calling getTlvSize, and
	 * through it parseLengthField, immediately before reading len. The rest sends the session
	 * time-zone command and keeps reference counts that free a cached LOB locator once its count
	 * reaches zero.
	 */

    /**
     * Builds one RC4 cipher with one of two key layouts. Salted: a 48-byte key of sKey[0..15] with
     * byte 15 forced to 0xff, followed by sKey[32..63]. Otherwise: the last 5 bytes of sKey, a
     * 0xff marker, then encryptMode bytes of netSession.IV. With encryptMode 16 that key is 5+1+16
     * = 22 bytes.
     */
    private void initRc4Cipher(byte[] sKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   SQLException, InvalidKeyException, ShortBufferException {
        String algorithm = "RC4";
        String skeyAlgorithm = "RC4";

        // Only sizes the buffer in the unsalted branch. The key actually used is always 6 +
        // encryptMode bytes, which exactly fills the buffer when checksumMode is 1.
        int skeyLength = (checksumMode == 1) ? 6 : 16;
        byte[] mySkey = null;
        boolean useSalt = (encrypted2 && checksumMode == 3);

        Cipher encobj = CipherFactory.getCipher(algorithm);

        int index;
        if (useSalt) {
            // Create an array that will hold our skey and payload salt.
            mySkey = new byte[16 + 32];

            // Copy in the raw skey
            System.arraycopy(sKey, 0, mySkey, 0, 16);

            // Set the keysize to 128 bits.
            mySkey[15] = (byte)0xff;

            // Copy in the payload salt immediately after the raw skey.
            System.arraycopy(sKey, 32, mySkey, 16, 32);

            // Create a new SKey, allowing all bytes through.
            SecretKeySpec skeyObj = new SecretKeySpec(mySkey, skeyAlgorithm);

            encobj.init(Cipher.ENCRYPT_MODE, skeyObj);

        } else {
            mySkey = new byte[skeyLength + netSession.encryptMode];

            // Copy encryption key
            index = 5;

            // Copies from the end of sKey, so sKey must hold at least 5 bytes.
            System.arraycopy(sKey, sKey.length - index, mySkey, 0, index);

            mySkey[index] = (byte)0xff;

            // Let's append IV to the MK key.
            System.arraycopy(netSession.IV, 0, mySkey, index + 1, netSession.encryptMode);

            // Create a new SKey, allowing all bytes through.
            SecretKeySpec skeyObj = new SecretKeySpec(mySkey, 0, index + 1 + netSession.encryptMode, skeyAlgorithm);

            encobj.init(Cipher.ENCRYPT_MODE, skeyObj);

        }

        // The cipher is stored as aesCipher, and the same raw key buffer is handed to initRc4.
        netSession.aesCipher = encobj;

        netSession.initRc4(mySkey);
    }

    /**
     * Always uses a 16-byte AES key in CBC mode without padding, so data later run through this
     * cipher must come in 16-byte multiples.
     */
    private void initAesCipher(byte[] sKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   SQLException, InvalidKeyException, ShortBufferException,
                   InvalidAlgorithmParameterException,
                   IllegalBlockSizeException, BadPaddingException {

        String algorithm = "AES/CBC/NoPadding";
        String skeyAlgorithm = "AES";

        byte[] tsKey = new byte[16];
        byte[] iv = new byte[16];
        if (encrypted2) {
            // Copy raw skey to the front of the key buffer
            System.arraycopy(sKey, 0, tsKey, 0, 16);

            // Copy skey to be used as the IV to the IV buffer
            System.arraycopy(sKey, 32, iv,  0, 16);

            // Set the keysize to 128 bits.
            tsKey[15] = (byte)0xff;

        } else {
            // Only 5 key bytes plus the 0xff marker are set; bytes 6 to 15 keep their default
            // value of zero. netSession.IV must supply at least 16 bytes.
            System.arraycopy(sKey, 0, tsKey, 0, 5);

            tsKey[5] = (byte)0xff;

            // Some IV to it
            System.arraycopy(netSession.IV, 0, iv,  0, 16);
        }
        SecretKeySpec skey = new SecretKeySpec(tsKey, 0, 16, skeyAlgorithm);

        Cipher encobj = CipherFactory.getCipher(algorithm);
        encobj.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));

        netSession.aesCipher = encobj;

        // Runs only after aesCipher has been replaced.
        netSession.initAes();
    }

    /**
     * A value of 2 for encryptAlgorithm selects single DES with an 8-byte key; any other value
     * selects triple DES with a 24-byte key. Both ciphers share one key and an all-zero 8-byte IV.
     */
    private void initDesCipher(byte[] sKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   SQLException, InvalidKeyException, ShortBufferException,
                   InvalidAlgorithmParameterException,
                   IllegalBlockSizeException, BadPaddingException {
        String algorithm = "DES/CBC/NoPadding";
        String skeyAlgorithm = "DES";
        int skeySize = 8;
        if (encryptAlgorithm != 2)//trip DES
        {
            algorithm = "TripleDES/CBC/NoPadding";
            skeySize = 24;
            skeyAlgorithm = "TripleDES";

            if (encryptAlgorithm == 11) {
                // Writes sKey[0..7] into sKey[16..23], changing the caller's array so the key
                // reads first block, second block, first block.
                System.arraycopy(sKey, 0, sKey, 16, 8);
            }
        }

        Cipher encObj = CipherFactory.getCipher(algorithm);
        netSession.aesKey = new SecretKeySpec(sKey, 0, skeySize, skeyAlgorithm);
        byte[] sessionKey = new byte[8];
        IvParameterSpec skeySpec = new IvParameterSpec(sessionKey);

        // The cipher stored as rc4Decrypt decrypts, the one stored as rc4Encrypt encrypts.
        encObj.init(Cipher.DECRYPT_MODE, netSession.aesKey, skeySpec);
        netSession.rc4Decrypt = encObj;

        encObj = CipherFactory.getCipher(algorithm);
        encObj.init(Cipher.ENCRYPT_MODE, netSession.aesKey, skeySpec);
        netSession.rc4Encrypt = encObj;

        // copy the IV seed into the send and receive IVs
        for (int ii = 0; ii < Net8Connection.IV_SEED.length; ii++) {
            // netSession.sendIv and recvIv must be at least as long as IV_SEED.
            netSession.sendIv[ii] = Net8Connection.IV_SEED[ii];
            netSession.recvIv[ii] = Net8Connection.IV_SEED[ii];
        }
    }

    /**
     * Derives two RC4 direction keys from a keying cipher. A buffer filled with 0xcc receives the
     * last size bytes of sKey, a 0x7b marker and encryptMode IV bytes. For example,
     * encryptAlgorithm 1 with encryptMode 16 keys the first cipher with 5+16+1 = 22 bytes, and the
     * derived keys are 5 bytes long.
     */
    private void initRc4Ciphers(byte[] sKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   SQLException, InvalidKeyException, ShortBufferException,
                   InvalidAlgorithmParameterException,
                   IllegalBlockSizeException, BadPaddingException {
        // 33 + IV.length covers size + 1 + encryptMode whenever size is at most 32 and encryptMode
        // is at most IV.length.
        byte[] mySkey = new byte[33 + netSession.IV.length];
        int nK = -1;
        int size = 0;

        switch (encryptAlgorithm) {
        case 1:
            size = 5;
            break;
        case 8:
            size = 7;
            break;
        case 10:
            size = 16;
            break;
        default:
            size = 32;
            break;
        }
        Cipher encobj = CipherFactory.getCipher("RC4");

        for (nK = 0; nK < mySkey.length; nK++) {
            mySkey[nK] = (byte)0xcc;
        }
        System.arraycopy(sKey, (sKey.length - size), mySkey, 0, size);

        mySkey[size] = 0x7b;

        // Let's append IV to the MK key.
        System.arraycopy(netSession.IV, 0, mySkey, (size + 1), netSession.encryptMode);

        encobj.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mySkey, 0, size + netSession.encryptMode + 1, "RC4"));
        // Encrypting size bytes of PAD_BLOCK writes the output over mySkey[0..size-1], replacing
        // the copied session bytes with the derived key. It also advances this cipher's stream,
        // which is then kept as keyCipher.
        encobj.update(Net8Connection.PAD_BLOCK, 0, size, mySkey, 0);

        netSession.keyCipher = encobj;
        encobj = CipherFactory.getCipher("RC4");
        encobj.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mySkey, 0, size, "RC4"));
        netSession.rc4Decrypt = encobj;

        encobj = CipherFactory.getCipher("RC4");
        // Flipping the last derived byte makes the encrypt key differ from the decrypt key in
        // exactly one byte. For size 5 that is byte 4.
        mySkey[size - 1] ^= 0xaa;
        encobj.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mySkey, 0, size, "RC4"));
        netSession.rc4Encrypt = encobj;
    }

    /**
     * The key length is 32 bytes for algorithm 17, 24 for 16 and 16 otherwise, always taken from
     * the start of sKey. The IV is sKey[32..47] when encrypted2 is set, and 16 zero-block bytes
     * otherwise.
     */
    private void initAesKeyCiphers(byte[] sKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   SQLException, InvalidKeyException, ShortBufferException,
                   InvalidAlgorithmParameterException,
                   IllegalBlockSizeException, BadPaddingException {
        String algorithm = "AES/CBC/NoPadding";
        String skeyAlgorithm = "AES";
        int tsKey_len = 16;

        // Session key 16/24/32 bytes
        if (encryptAlgorithm == 17) {
            tsKey_len = 32;
        } else if (encryptAlgorithm == 16) {
            tsKey_len = 24;
        } else {
            tsKey_len = 16;
        }

        byte tsKey[] = new byte[tsKey_len];

        System.arraycopy(sKey, 0, tsKey, 0, tsKey_len);

        SecretKeySpec skey = new SecretKeySpec(tsKey, skeyAlgorithm);

        //iv avaliable then use it other wise use zero.
        IvParameterSpec ivps;
        if (encrypted2) {
            byte[] iv = new byte[16];
            System.arraycopy(sKey, 32, iv, 0, 16);

            ivps = new IvParameterSpec(iv);
        } else {
            ivps = new IvParameterSpec(Net8Connection.ZERO_BLOCK, 0, 16);
        }

        Cipher encobj = CipherFactory.getCipher(algorithm);
        // Both ciphers share the key and IV. The one stored as rc4Decrypt decrypts, the one stored
        // as rc4Encrypt encrypts.
        encobj.init(Cipher.DECRYPT_MODE, skey, ivps);

        netSession.rc4Decrypt = encobj;

        encobj = CipherFactory.getCipher(algorithm);
        encobj.init(Cipher.ENCRYPT_MODE, skey, ivps);
        netSession.rc4Encrypt = encobj;
    }

    private void setPacketOption(Net8Reader reader, int option)
            throws OracleException, SQLException {

        // Options 1, 2 and 4 become 3, 4 and 6; any other value passes through unchanged. For
        // example, 3 stays 3, the same value that option 1 produces.
        switch (option) {
        case 1:
            reader.skip(3);
            break;
        case 2:
            reader.skip(4);
            break;
        case 4:
            reader.skip(6);
            break;
        default:
            reader.skip(option);
            break;
        }
    }

    // Return 0 if invalid or incomplete

    /** Determine the length of a TLV header (tag and length field)
     */
    int getTlvSize(byte[] b, int pos, int posLimit) {
        // Returns 1 for the tag plus the length-field size. For example, bytes 30 81 90 give 1 + 2
        // = 3. Returns 0 when no bytes remain or the length field is invalid or truncated.
        if (posLimit == 0) {
            return 0;
        }
        int sizelen = parseLengthField(b, pos + 1, posLimit - 1);
        if (sizelen > 0) {
            sizelen++;
        }
        return sizelen;
    }

    /** Parse a length field, not including a tag
     */
    int parseLengthField(byte[] b, int pos, int posLimit) {
        // Returns before len is reset, so with posLimit 0 len keeps its previous value.
        if (posLimit == 0) {
            return 0;
        }
        int tlvLen = b[pos] & 0xff;
        // Clearing len here leaves it at 0 after any failed parse below.
        len = 0;
        if (tlvLen <= 0x7f) {
            len = tlvLen;
            return 1;
        } else if (tlvLen == 0x81) {
            if (posLimit < 2) {
                return 0;
            }
            len = b[pos + 1] & 0xff;
            return 2;
        } else if (tlvLen == 0x82) {
            if (posLimit < 3) {
                return 0;
            }
            // Two-byte big-endian form: 82 01 2C yields len 300 and a field size of 3. Lead bytes
            // 0x80 and 0x83 or higher are rejected.
            len = ((b[pos + 1] & 0xff) << 8) + (b[pos + 2] & 0xff);

            return 3;
        } else // invalid length
        {
            return 0;
        }
    }

    /** Determine the full length of the tag-length-value TLV that begins at pos.
     * Returns 0 if there are not enough bytes in the buffer to complete the record.
     */
    int getTlvTotalLength(byte[] b, int pos, int posLimit) {
        // posLimit counts the bytes available from pos. For bytes 04 05 with posLimit 10: sizelen
        // is 2 and len is 5, and 10 - 2 >= 5, so the result is 7. With posLimit 6, 4 < 5 and the
        // result is 0.
        int sizelen = getTlvSize(b, pos, posLimit);
        if (sizelen <= 0) {
            return 0;
        }  // invalid or incomplete length
        if ((posLimit - sizelen) < len) {
            return 0;
        }
        return sizelen + len;
    }

    // change session time zone
    @Override
    public void setD2CClientTimeZone(String tzName) throws SQLException {
        // Builds a one-off execute request at the connection's protocol version, with no binds.
        ExecuteMessage execTzCmd = new ExecuteMessage(this);
        execTzCmd.setProtocolVersion(protocolVersion);
        execTzCmd.setOptions(32801);

        // execute "SET TIME_ZONE SQL statement
        timeZoneId = tzName;
        String timeZoneStmt;
        // Servers at or above this version get the translated name from getOracleTimeZoneName,
        // which reads timeZoneId and therefore needs a non-null tzName. Older servers get tzName
        // as given, and a null becomes the text 'null'. Single quotes are doubled in both branches
        // to keep the SQL literal intact.
        if (serverVersion2 >= 900000000L) {
            timeZoneStmt = "ALTER SESSION SET TIME_ZONE = '" + getOracleTimeZoneName().replace("'", "''") + "'";
        } else {
            timeZoneStmt = "ALTER SESSION SET TIME_ZONE = '"
                    + (tzName == null ? null : tzName.replace("'", "''")) + "'";
        }

        execTzCmd.setSqlText(timeZoneStmt);

        execTzCmd.setParameterSet(null);

        // send and receive messages
        NSPTDAPacket.send(execTzCmd);

        // The request is sent, finished, and its response read before handleResponse runs and
        // gTTIoer is inspected.
        NSPTDAPacket.finishRequestWithAck();

        NSPTDAPacket.readResponse();

        // check for any errors
        handleResponse(execTzCmd);

        // check if time zone set
        if (gTTIoer.errorCode != 0) {
            // A non-zero error code is reported as error 6001 with the server's argument and SQL
            // state, and the network session is closed before the exception is thrown.
            String[] args = {gTTIoer.errorMessage};
            SQLException sqle = netSession.exceptions.createWithCode(6001, args, gTTIoer.getSQLState(), gTTIoer.errorCode);
            netSession.close();
            throw sqle;
        } else {
            // time zone set
            timeZoneSet = true;
        }
    }

    /**
     *
     * @param lk   the LobKey of the LOB whose reference we are incrementing
     */
    public void incrementRefCount(LobKey lk) {
        // Only keys already registered through setRefCount are incremented. Unknown keys, or a map
        // that does not exist yet, are ignored.
        if (refCounts != null) {
            Integer refCt = refCounts.get(lk);
            if (null != refCt) {
                refCt++;
                refCounts.put(lk, refCt);
            }
        }
    }

    /**
     * Set the reference count for a given key
     * @param lk   the LobKey of the LOB whose reference we are incrementing/decrementing
     * @param ref the new reference count value
     */
    public void setRefCount(LobKey lk, int ref) {
        //if first key being added, initialize the map
        if (null == refCounts) {
            // The map is created on the first call; any later call overwrites the stored count for
            // that key.
            refCounts = new ConcurrentHashMap<LobKey, Integer>();
        }
        refCounts.put(lk, ref);
    }

    /**
     * Get the reference count for a given key
     * @param lk   the LobKey of the LOB whose references are counted
     * @return the reference count on this connection, 0 if the LOB is not counted
     */
    public int getRefCount(LobKey lk) {
        Integer refCt = refCounts == null ? null : refCounts.get(lk);
        return refCt == null ? 0 : refCt;
    }

    /**
     *
     * @param lk   the LobKey of the LOB whose reference we are decrementing
     */
    public void decrementRefCount(LobKey lk) throws SQLException {
        // A count of 2 drops to 1 and is stored again. A count of 1 reaches 0, so the entry is
        // removed and its locator freed on this connection.
        if (refCounts != null) {
            Integer refCt = refCounts.get(lk);
            if (null != refCt) {
                refCt--;
                if (refCt == 0) {
                    //no more references: remove the pair from the map and free the lob
                    refCounts.remove(lk);
                    OracleLOBLocator.freeLocator(lk.getLocator(), this);
                } else {
                    //update ref count of how many times this lob is referenced
                    refCounts.put(lk, refCt);
                }
            }
        }
    }

    // method to normalize time zone
    private String normalizeTimeZone() {
        String tzOrffset = null;
        tzOrffset = dbTimezoneOffset;
        tzOrffset = tzOrffset.trim();
        // A leading sign marks a numeric offset, so " +05:00 " becomes "GMT+05:00", while a region
        // name is returned trimmed but otherwise unchanged.
        if (tzOrffset.charAt(0) == '+' || tzOrffset.charAt(0) == '-') {
            tzOrffset = "GMT" + tzOrffset;
        }
        return tzOrffset;
    }

    //Translate a Java time zone name into
    //a time zone name that the Oracle server understands.
    private String getOracleTimeZoneName() {
        //Names that translate to GMT.
        final String[] oraTzList =
            {"ETC/GMT", "ETC/GMT+0", "ETC/GMT-0", "ETC/GMT0", "ETC/GREENWICH", "ETC/UCT", "ETC/UTC",
             "ETC/UNIVERSAL", "ETC/ZULU", "GMT0", "GREENWICH", "UCT",
             "UTC", "UNIVERSAL", "ZULU"};
        String returnVal = timeZoneId;
        // "GMT+2" becomes "+2". "GMT0" is excluded here so it can match the list below, and plain
        // "GMT" (length 3) is returned as is.
        if (!timeZoneId.equals("GMT0") && timeZoneId.startsWith("GMT") && timeZoneId.length() > 3) { //GMT+2 => +2
            //strip off GMT
            returnVal = timeZoneId.substring(3);
        } else {
            //compare the upper-cased name against the names that map to GMT
            String oraTZ = timeZoneId.toUpperCase();
            for (int i = 0; i < oraTzList.length; i++) {
                // The comparison is case-insensitive, so "utc" matches. A match also rewrites
                // timeZoneId to "GMT" as a side effect.
                if (oraTZ.equals(oraTzList[i])) {
                    timeZoneId = "GMT";
                    return "GMT";
                }
            }
        }
        return returnVal;
    }

    public void throwNotSupported() throws SQLException {
        // Always throws error 10401 with SQL state 08001.
        throw exceptions.createWithState(10401, "08001");
    }

    public void throwConnectionError() throws OracleException {
        // Always throws, with code 1001.
        throw new OracleException(1001);
    }
}
