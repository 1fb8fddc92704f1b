/*
 * Implements the Oracle connection on top of the base driver connection: it holds session,
 * character set, encryption and time zone state, and lends out reusable buffers and request
 * objects that it creates on first use and keeps for its lifetime. Server round trips all follow
 * one order through NSPTDAPacket: send the message, finishRequestWithAck, readResponse,
 * processMessage, then check gTTIoer.errorCode and throw a server error if it is not zero. Server
 * cursor ids are recycled through a fixed-size cache and are only handed back for closing when
 * that cache is full. Before the base class copies connection properties, they are checked so that
 * only one way of addressing the database is set.
 */
package macromedia.jdbc.oracle;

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

	Calendar calendar;
	private Random random;

	private static String footprint = "$Revision$";

	public String clientProgram;
	public String clientHost;
	HashMap tzCache;

	/**
	 * Growable array of bulk loads registered on this connection; only the first bulkLoadCount
	 * entries are valid, and the rest may be null.
	 */
	private OracleImplDDBulkLoad [] bulkLoads;
	private int bulkLoadCount = 0;
	public int  bulkLoadOptions = 0;

	ServerInfoResponse auxData = new ServerInfoResponse();

	public boolean extendedFlag = false;
	public byte[] auxBytes = new byte[0];
	public int serverFlags;
	public boolean useSecureNet;
	public byte[] sessionKey = null;

	private StringBuilder reusableBuilder = null;

	private boolean   fastAuthEnabled = true;
	public boolean isOraclePdb = false;

	private ArrayList<String> pendingAddresses;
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

	// Properties that identify the database to connect to
	private static final ConnectProperty[] databaseIdentifierProperties = { ConnectProperty.SID, ConnectProperty.ServiceName,
			ConnectProperty.LDAPDistinguishedName, ConnectProperty.DatabaseName, ConnectProperty.TNSServerName,
			ConnectProperty.TNSNamesFile };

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
	 * Holds the date, time, weekday and offset fields of one time zone transition as plain values,
	 * with no behavior of its own.
	 */
	class TZTransition {
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;
		int dayOfWeek;
		int offsetLow;
		int dstOffset;
	}

	boolean typeCacheEnabled = true;

	SecurityContextBase	cryptoLibrary;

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
	int cursorCacheSize = 32;
	/**
	 * Compared with a statement's connectionGeneration in releaseCursor so that cursors opened
	 * before this value changed are not cached.
	 */
	int authGeneration = 0;
	int editionChanges = 0;

	public String serverVersion = null;
	public long serverVersion2 = 0L;
	public long sessionId2 = 0L;

	public int serverMajorVersion;
	public int serverMinorVersion;

	public boolean useDateBindingForZeroNanos = true;

	char[]	defaultUserChars;
	char[]	authCredentials;

	private String action = "";						//$NON-NLS-1$
	private String clientId = "";                   //$NON-NLS-1$
	private String module = "";                     //$NON-NLS-1$

	private String clientWarning = null;
	private String moduleWarning = null;

	public String defaultUser;
	public String currentUser;
	public String defaultPassword;
	public String currentPassword;

	private int connectAttempt;
	private int connectPhase;

	public String connectDescriptor;

	protected int sessionId;

	private boolean allowMaxFloat = false;
	private int numberPrecisionScale = 0;
	private boolean sendFloatAsString = false;
	private boolean supportLinks = false;

	public boolean oneShotAuth;

	public static final int DEFAULT_WIRE_VERSION = 8;

	public int wireProtocolVersion = DEFAULT_WIRE_VERSION;

	public byte encryptionType;
	public boolean describeAtPrepare = false;
	public boolean refCursorSupport = true;
	public boolean legacyTypes;
	public boolean fetchTsWtzAsTimestamp = false;
	public boolean dateAsTimestamp = true;

	private short protocolVersion;

	public Net8Connection netSession;

	public short charsetId;
	public short charsetId2;
	public short nlsCharsetId = 0;

	private String defaultEdition;
	private String defaultSchema;
	private String currentSchema;

	public boolean showTimeZone = true;

	Calendar serverCalendar;
	Calendar localCalendar;

	String timeZoneId = TimeZone.getDefault().getID();

	public boolean alwaysSendSetTxnIsoLevel = false;

	private String applicationName;
	private String clientHostName;
	private String clientUser;
	private String processId;

	ConversionContext charsetConverter = null;
	ConversionContext nationalCharset = null;

	public boolean charsetMatches = true;

	public ErrorResponse gTTIoer;

	public Net8Protocol NSPTDAPacket;

	SQLException pendingException;

	boolean identifySystemTables = true;

	byte[]  scrambleKey;

	public boolean encrypted2;

	public boolean stringParamsMustMatchCharColumns = true;

	public int initialColumnBufferSize = -1;

	public int maxVarcharLen;
	public int maxStringLen;
	public int maxVarcharSize = 4000;
	public int varcharMaxLength;
	public int rawMaxLength;
	public int maxLobLen;
	public int charsetWidth;
	public int maxCharWidth;
	public int maxLengthValue;
	public boolean useUtf16;

	boolean timeZoneLoaded = false;
	String serverTimeZoneName = null;
	char[] serverTimeZoneChars = null;
	String defaultServerTimezoneString = null;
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

	boolean enableProcDescriptionCache;
	boolean noConvert;

	static final String NO_CONVERT = "NOCONVERT";

	public int maxBlobLen;

	HashMap   sessionAttributes;
	boolean sessionAttributesEnabled;

	private byte[] rawBuffer;
	private char[] charBuf;

	public boolean rebindForNullLobData;
	public int arraySendSize;
	public boolean pendingFlag;

	public Message2 currentRequest;

	public int floatBindType;

	static final int ENC_FLAG_0 = 0;
	static final int ENC_FLAG_1 = 1;
	static final int ENC_FLAG_2 = 2;

	HashMap typeDescriptionCache;

	private ExecuteRequest executeRequest;
	private ErrorResponse errorHandler;
	private BindingRequest bindingRequest;
	private ConcurrentHashMap<LobKey, Integer> refCounts;

	byte encryptAlgorithm;
	public int encryptionLevel;
	public byte[] encryptionAlgorithms;
	public int dataFlags;
	public byte checksumMode;
	public int dataIntegrityLevel;
	public byte[] dataIntegrityAlgorithms;
	public int dataIntegrityAlgorithmCount;
	public byte[] encryptedData;
	public int serverKeyLength;

	boolean sslEnabled;

	private Socket previousSocket;

	boolean supportBinaryXML;
	public int lobPrefetchSize;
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

	public ErrorResponse getErrorHandler() {
		if ( errorHandler == null ) {
			errorHandler = new ErrorResponse( this );
		}
		return errorHandler;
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
	 * because it is what processMessage receives.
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
				processMessage(currentRequest);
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
			throw netSession.exceptions.fromOracleException(oe);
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
		errorHandler = null;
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
		implementationMode = 2;
		implementationFlag = true;
		implementationOption = false;
	}

	@Override
	public BaseResultSet borrowPoolEntry( int aCursorType ) {

		// Cursor type 3 is never served from the pool; callers get null and must build a result
		// set themselves.
		if( aCursorType == 3 )
			return null;
		return super.borrowPoolEntry( aCursorType );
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
		processMessage(request);
		if ( gTTIoer.errorCode != 0 ) {
			String[] args = { gTTIoer.arg };
			// The error is kept in pendingException as well as thrown, so other code on the
			// connection can still see it after the throw.
			pendingException = netSession.exceptions.createServerError(6001, args, gTTIoer.getSQLState(), gTTIoer.errorCode);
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
	protected void prepareSession() throws SQLException {}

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
				throw exceptions.create (10408, "HY024"); //$NON-NLS-1$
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
		message.setSql( isoString );
		message.setVersion(protocolVersion);
		NSPTDAPacket.send(message);
		NSPTDAPacket.finishRequestWithAck();
		NSPTDAPacket.readResponse();
		processMessage(message);

		if( gTTIoer.errorCode != 0 )
		{
			String[] args = { gTTIoer.arg };
			throw netSession.exceptions.createServerError(6001, args, gTTIoer.getSQLState(), gTTIoer.errorCode);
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
		// Only serverName and TNSNamesFile are also read from the destination, so a value already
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

		// SID rules out serviceName, TNSServerName and TNSNamesFile and needs a serverName; for
		// example, SID plus serviceName throws 10425 with both names, and SID with no serverName
		// anywhere throws 10424, both with SQLState 08001.
		if( sid != null ) {

			if( serviceName != null ) {

				String[] args = { "SID", "serviceName" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10425, args, "08001" ); //$NON-NLS-N$
			}

			// Clearing the excluded properties in the destination stops values left from earlier
			// copies from conflicting with this one; these clears take effect even if a later
			// check throws.
			aDestProps.setValue( "serviceName", null ); //$NON-NLS-N$

			if( tnsServerName != null ) {

				String[] args = { "SID", "TNSServerName" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "TNSServerName", null ); //$NON-NLS-N$

			if( tnsNamesFile != null ) {

				String[] args = { "SID", "TNSNamesFile" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "TNSNamesFile", null ); //$NON-NLS-N$

			if( serverName == null && previousServerName == null ) {

				String[] args = { "SID", "serverName" }; //$NON-NLS-N$
				throw exceptions.createWithArgs ( 10424, args, "08001" ); //$NON-NLS-N$
			}
		}

		// Uses the same rules as SID, apart from the SID check: no TNS properties, and a
		// serverName is required from either side.
		if( serviceName != null ) {

			if( tnsServerName != null ) {

				String[] args = { "serviceName", "TNSServerName" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "TNSServerName", null ); //$NON-NLS-N$

			if( tnsNamesFile != null ) {

				String[] args = { "serviceName", "TNSNamesFile" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "TNSNamesFile", null ); //$NON-NLS-N$

			if( serverName == null && previousServerName == null ) {

				String[] args = { "serviceName", "serverName" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10424, args, "08001" ); //$NON-NLS-N$
			}
		}

		// TNS naming rules out serverName and serverType, and needs a TNSNamesFile from this
		// property set or the destination.
		if( tnsServerName != null ) {

			if( serverName  != null ) {

				String[] args = { "TNSServerName", "serverName" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "serverName", null ); //$NON-NLS-N$

			if( serverType  != null ) {

				String[] args = { "TNSServerName", "serverType" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "serverType", null ); //$NON-NLS-N$

			if( tnsNamesFile == null && previousTnsNamesFile == null ) {

				String[] args = { "TNSServerName", "TNSNamesFile" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10424, args, "08001" ); //$NON-NLS-N$
			}
		}

		// A TNS names file also rules out serverName and serverType, and clears both in the
		// destination.
		if( tnsNamesFile != null ) {

			if( serverName != null ) {

				String[] args = { "TNSNamesFile", "serverName" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "serverName", null	); //$NON-NLS-N$

			if( serverType  != null ) {

				String[] args = { "tnsNamesFile", "serverType" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10425, args, "08001" ); //$NON-NLS-N$
			}

			aDestProps.setValue( "serverType", null ); //$NON-NLS-N$

			if( serverName == null && previousServerName == null ) {

				String[] args = { "TNSNamesFile", "TNSServerName" }; //$NON-NLS-N$
				throw exceptions.createWithArgs( 10424, args, "08001" ); //$NON-NLS-N$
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
			if (columns[i].maxLength > 4000) {
				return true;
			}
		}
		return false;
	}
}
