/*
 * Reads the connection properties into per-connection settings, picks an authentication mode,
 * connects, and then derives server limits and time-zone data. open() does all of this in a fixed
 * order: property parsing fills fields first, then negotiateSecurity() and connect(password) run,
 * and only then do the steps that talk to the server run (setMaxStringLengths, getVersionInfo,
 * enableResultCache and the tracing setters). configureSession sends ALTER SESSION statements
 * through NSPTDAPacket and reads each outcome from gTTIoer, so both must be in place before it
 * runs. Most property parse failures are swallowed, and the field keeps its default.
 */
package macromedia.jdbc.oracle;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.net8.ErrorResponse;
import macromedia.jdbc.oracle.net8.ServerInfoResponse;
import macromedia.jdbc.oracle.net8.Net8Connection;
import macromedia.jdbc.oracle.net8.Net8Protocol;
import macromedia.jdbc.oracle.net8.ExecuteMessage;
import macromedia.jdbc.oracle.util.SecurityContextBase;
import macromedia.jdbc.oracle.util.NativeAuthLibrary;

public class OracleImplConnection extends OracleConnectionBase {

	//Security context object
	SecurityContextBase cryptoLibrary;
	
	// JDBC authentication mode
	private int authMode;
	
	// Authentication method name from the connection properties
	public String authMethod = null;
	
	// S/T Implicit Cursor Cache
	short[] cursorCache = null;
	
	// S/T Implicit Cursor Cache size
	int cursorCacheSize = 32;
	
	/**
	 * open() sets clientProgram and clientHost to null when supportLinks is true, and to fixed
	 * strings otherwise.
	 */
	public String clientProgram;
	public String clientHost;
	
	private String applicationName;
	private String clientHostName;	
	private String clientUser;
	public int bulkLoadOptions = 0;
	/**
	 * setMaxStringLengths reads maxStringSizeExtended from here and overwrites the length fields
	 * when the 32K probe query succeeds.
	 */
	ServerInfoResponse auxData = new ServerInfoResponse();
	public boolean isOraclePdb = false;
    private boolean hostRetryEnabled;
	private String processId;

	// Set by the useConnectVersion315 property
	private boolean encrypted = false;
	
	//CallableStatementMetaData cache
	boolean enableProcDescriptionCache;
	
	// Array size used for batch inserts/updates
	public int arraySendSize;
	
	// Max length reported for character columns when useLargeMaxLen is set
	public int maxLengthValue;

	// SYS recyclebin by default
	boolean reportRecycleBin = true;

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
	 * Defaults to 1 MiB; open() replaces it with maxLOBChunkSize when that value parses as an int.
	 */
	public long maxLobChunkSize = 1048576L;
	public boolean describeAtPrepare = false;
	public boolean refCursorSupport = true;
	public boolean fetchTsWtzAsTimestamp = false;
	public boolean dateAsTimestamp = true;
	public ErrorResponse gTTIoer;
	public Net8Protocol NSPTDAPacket;
	boolean identifySystemTables = true;
	public boolean stringParamsMustMatchCharColumns = true;
	/**
	 * open() accepts overrides of -1 or more; smaller values leave this value in place.
	 */
	public int initialColumnBufferSize = -1;
	public int varcharMaxLength;
	public int rawMaxLength;
	public int charsetWidth;
	/**
	 * Set by configureSession only after the TIME_ZONE statement succeeds, in "hours:minutes"
	 * form, for example "-4:0".
	 */
	String sessionTimezoneOffset = null;
	boolean reconvertUcs2ClobData;
	public boolean rebindForNullLobData;
	/**
	 * floatParameterBindType maps auto to 0, vnu to 1 and string to 2; any other value leaves this
	 * field unchanged.
	 */
	public int floatBindType;
	/**
	 * When SSL is enabled and this is nonzero, a connect failure with SQLState 08006 gets
	 * exception 10489 chained onto it.
	 */
	byte encryptAlgorithm;
	boolean sslEnabled;
	public int lobPrefetchSize;
	public boolean padNumberFieldsToScale;

	// Random number generator selected by randomNumberGenerationOptions
	private Random random;
	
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
			    throw exceptions.createException(10434, argList);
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
			    throw exceptions.createException(10434, argList);
			}
			authMode = 4;
		} else if (authMethod.equalsIgnoreCase("UserIdPassword") || authMethod.equalsIgnoreCase("none")) {
			if (!userGiven || !pwGiven) {
			    final String[] argList = {"'"+authMethod+"'"};
			    throw exceptions.createException(10434, argList);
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
			throw exceptions.createExceptionNoArgs(10452);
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
							    exceptions.createExceptionNoArgs(10489));
					}
				}
				throw sql_exception;	
			}
			throw exceptions.wrapException(cnvex);
		}		
		finally {
	        // Clear the password from memory as soon as we don't need it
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
	    	int val2;
	    	tzOffsetHours2 = val2 = offset / (60 * 60 * 1000);
	    	tzOffsetMinutes2 = (offset - val2 * (60 * 60 * 1000)) / (60 * 1000);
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
				errorHandler.report(10491, sqlArgs);
			}
		}
		String clientidstr = connectProps.getProperty("clientID");
		if (clientidstr != null && !clientidstr.isEmpty()) {
			try {
				setClientID(clientidstr);
			} catch (SQLException e) {
				String[] sqlArgs = { "id", e.getMessage() };
				errorHandler.report(10491, sqlArgs);
			}
		}
		String modulestr = connectProps.getProperty("module");
		if (modulestr != null && !modulestr.isEmpty()) {
			try {
				setModule(modulestr);
			} catch (SQLException e) {
				String[] sqlArgs = { "module", e.getMessage() };
				errorHandler.report(10491, sqlArgs);
			}
		}
		// These warnings are reported only if something has set them; open() itself never assigns
		// them.
		if (clientWarning != null) {
			String[] sqlArgs = { clientWarning };
			errorHandler.report(10495, sqlArgs);
		}
		if (moduleWarning != null) {
			String[] sqlArgs = { moduleWarning };
			errorHandler.report(10496, sqlArgs);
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


	// User name supplied for authentication
    char[] authCredentials;
	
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
            ei.setSql("ALTER SESSION SET TIME_ZONE = '" +  getOracleTimeZoneName() + "'");
        else
            ei.setSql("ALTER SESSION SET TIME_ZONE = '" + tzOffsetHours2 + ":"
                        + tzOffsetMinutes2 + "'");
       
        // Retry once with a numeric offset if the server rejects the zone name (ORA-01882)
        do {
            // Parameters are cleared before every send because the message is reused.
            ei.setParameters(null);
            NSPTDAPacket.send(ei);
            NSPTDAPacket.flush();
            NSPTDAPacket.receive();
            // processResponse fills gTTIoer, which is checked immediately after.
            processResponse(ei);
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
                ei.setSql(timestampset); //Execute session setup
            	ei.setParameters(null);
                NSPTDAPacket.send(ei);
                NSPTDAPacket.flush();
                NSPTDAPacket.receive();
                processResponse(ei);
			}			
			// Error 1882 on the first pass keeps state at 0 and swaps in the numeric offset for
			// the next pass. Any other outcome, success included, sets state to 1 and ends the
			// loop.
			if( (state == 0) && gTTIoer.errorCode == 1882 )
			{
				ei.setSql("ALTER SESSION SET TIME_ZONE = '" + tzOffsetHours2 + ":"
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
            ex = netSession.exceptions.createServerException(6001, sqlArgs, 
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
	                ei.setSql("ALTER SESSION SET COMMIT_WRITE='" + commitWrite + "'");
	            	ei.setParameters(null);
	                NSPTDAPacket.send(ei);
	                NSPTDAPacket.flush();
	                NSPTDAPacket.receive();
	                processResponse(ei);
	                
					// A failed COMMIT_WRITE is reported through errorHandler, not thrown, so the
					// session stays open.
					if (gTTIoer.errorCode != 0)
			        {
			            String[] sqlArgs = { gTTIoer.errorMessage};
			            errorHandler.reportWithState(6001, sqlArgs, 
			                gTTIoer.getSQLState(), gTTIoer.errorCode);
			        }
				}
			}
		}
	}

    /**
     * Passed into each ExecuteMessage, and updated from it after the TIME_ZONE statement succeeds.
     */
    private short protocolVersion;	
	public Net8Connection netSession;
    public short charsetId2;
	
    /**
     * Computed in open(): the hours carry the sign, and the minutes are made non-negative.
     */
    private int 	tzOffsetHours2;	
    private int 	tzOffsetMinutes2;
	public boolean showTimeZone = true;
	public boolean alwaysSendSetTxnIsoLevel = false;
	
	private boolean allowMaxFloat = false;
	
	/**
	 * 0 unless the NumberPrecisionScale property parses to 1.
	 */
	private int numberPrecisionScale = 0;

	// Add support for sending floats as strings
	private boolean sendFloatAsString = false;
	
	private boolean supportLinks = false;

	/**
	 * Changed only when WireProtocolMode parses as an int; 1 means true.
	 */
	public boolean oneShotAuth;
	
    private String clientWarning = null;
    private String moduleWarning = null;

	/**
	 * When true, varchar limits use the full byte limits instead of dividing by charset width.
	 */
	public boolean charsetMatches = true;

	/**
	 * Numeric server version, compared against fixed thresholds in open() and configureSession.
	 */
	public long serverVersion2 = 0;
	
	public String 	serverVersion = null;
	
	/**
	 * When nonzero, its top byte overrides the major version in serverVersion.
	 */
	public long sessionId2 = 0;

	// Enable DATE binding if useDateBindingForZeroNanos =true and timestamp.nano == 0
	public boolean useDateBindingForZeroNanos = true;
}
