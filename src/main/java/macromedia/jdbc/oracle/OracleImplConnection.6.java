/*
 * Implements an Oracle connection over a Net8 session. It reads server response messages until one
 * ends the response, and it runs small PL/SQL or ALTER SESSION statements to set the client
 * identifier, module, action, client info and edition. After login, clearSession sets up charset
 * converters, time zone calendars and edition state. Before connecting, resolveConnectProperties
 * rejects conflicting addressing properties and turns an LDAP entry or a tnsnames entry into
 * connect descriptors and failover settings. Every session setter follows the same order: create a
 * forward-only statement, init it with this connection, execute, close, then update the cached
 * field.
 */
package macromedia.jdbc.oracle;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseConnectionProperties;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.base.SqlStatement;
import macromedia.jdbc.oracle.net8.ErrorResponse;
import macromedia.jdbc.oracle.net8.Message2;
import macromedia.jdbc.oracle.net8.Net8Connection;
import macromedia.jdbc.oracle.net8.Net8Protocol;
import macromedia.jdbc.oracle.net8.OutParameterResponse;
import macromedia.jdbc.oracle.net8.TypeDescriptor;
import macromedia.jdbc.oracle.tns.ConnectDescriptor;
import macromedia.jdbc.oracle.tns.FailoverMode;
import macromedia.jdbc.oracle.tns.TnsDescriptorList;
import macromedia.jdbc.oracle.tns.TnsFileLoader;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.DigitFormatter;
import macromedia.jdbc.oracle.util.OracleException;

public class OracleImplConnection extends OracleConnectionBase {

    /**
     * Maps each addressing property to the exact key used in the connection properties; toString
     * returns that key, so props.getProperty(prop.toString()) reads the user's setting.
     */
    public static enum ConnectProperty {

	ServerName			("serverName"),
	SID				("SID"),
	ServiceName			("serviceName"),
	DatabaseName			("databaseName"),
	ServerType			("serverType"),
	TNSNamesFile			("TNSNamesFile"),
	TNSServerName			("TNSServerName"),
	LDAPDistinguishedName		("LDAPDistinguishedName"),
	AlternateServers		("alternateServers"),
	SDUSize				("SDUSize"),
	UR				("UR")
	;

	private final String name;
	ConnectProperty(String name) { this.name = name; }

	@Override
	public String toString() { return name; }
    }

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

    /**
     * Counts successful edition switches; setEditionName increments it only after its ALTER
     * SESSION has executed, never when the request is skipped as unchanged.
     */
    int editionChanges = 0;

    /**
     * Compared against thresholds such as 900000000L, 1000000000L and 1101000000L to gate
     * features; while it is still 0, every version-gated branch is skipped.
     */
    public long serverVersion2 = 0L;

    char [] defaultUserChars;
    /**
     * clearSession assigns one array from fetchUserName to both fields, so they share the same
     * char array.
     */
    char [] authCredentials;

    /**
     * These start empty and change only after the server statement that sets them returns;
     * applyProperties copies them out.
     */
    private String action = "";
    private String clientId = "";
    private String module = "";
    public Net8Protocol		NSPTDAPacket;

    /**
     * Together with serverVersion2, decides whether handleResponse reads a trailer after message
     * type 9.
     */
    public byte encryptionType;

    public Net8Connection netSession;
    public short charsetId;
    private String defaultEdition, defaultSchema, currentSchema;

    /**
     * Assigned only in clearSession and only for servers at or above 900000000L; below that they
     * remain null.
     */
    Calendar serverCalendar, localCalendar; // Cached Server time zone calendar
    /**
     * Captured from the JVM default zone when the object is built; clearSession turns it into
     * timeZoneChars.
     */
    String timeZoneId = TimeZone.getDefault().getID();
    ConversionContext charsetConverter = null;
    String dbTimezoneOffset = null;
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
		    // Read the trailing status when the encryption type and server version require it
		    flushPending();
		    // Example: encryptionType 0 with serverVersion2 1000000000L reads the trailer;
		    // encryptionType 1 never does; encryptionType 3 always does. A failed trailer read is
		    // reported through throwNotSupported.
		    if((encryptionType == 0 && 
			serverVersion2 >= 1000000000L) ||
			encryptionType >= 3) {
			try {
			    NSPTDAPacket.reader.readTrailer();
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
			    NSPTDAPacket.reader.readBytes(buffer, 0, errorLen);
			    String decodedBuffer = netSession.config.decode(buffer, 0, errorLen);
			    // The decoded text becomes vendor warning 6001 with SQLSTATE 01000 and carries the
			    // server code read above.
			    errorHandler.addVendorWarning(6001, new String[] { decodedBuffer }, "01000", errorCode);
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
	    SqlStatement sqlStmt = new SqlStatement(query, 0, sqlOptions, null, exceptions);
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
	SqlStatement sqlStmt = new SqlStatement(query, 0, sqlOptions, null,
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
	clobTypeElement.converter = charsetConverter;
	clobTypeElement.typeCode = 112;

	longTypeElement = new OracleTypeElement();
	longTypeElement.converter = charsetConverter;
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
	SqlStatement sqlStmt = new SqlStatement(query, 0, sqlOptions, null, exceptions);
	stmt.init(this, errorHandler);
        stmt.setSqlStatement(sqlStmt);
	stmt.executeSql();
	stmt.close();
	action = actionName;
	module = moduleName;
    } // setModuleAndAction
    /**
     * Read through queryString by getDefaultEdition.
     */
    static String defaultEditionQuery    = "SELECT PROPERTY_VALUE FROM DATABASE_PROPERTIES WHERE PROPERTY_NAME = 'DEFAULT_EDITION'";
    public boolean editionEnabled;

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
	SqlStatement sqlStmt = new SqlStatement(query, 0, sqlOptions, null, exceptions);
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
	    SqlStatement sqlStmt = new SqlStatement(query, 0, sqlOptions, null, exceptions);
	    stmt.init(this, errorHandler);
	    stmt.setSqlStatement(sqlStmt);
	    stmt.executeSql();
	    stmt.close();
	    currentSchema = editionName;
	    editionChanges++;
	} else {
	    errorHandler.add(10457, "HY092");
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
    public void resolveConnectProperties(BaseConnectionProperties props, BaseConnection conn,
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
    }   // resolveConnectProperties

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

    private static String PLSQL_PACKAGE_PREFIX =  "PL/SQL PLS ";

    public OracleTypeElement clobTypeElement;
    public OracleTypeElement longTypeElement;
    Calendar calendar;
}
