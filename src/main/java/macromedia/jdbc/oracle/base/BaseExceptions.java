package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;
import java.sql.SQLTransactionRollbackException;
import java.util.Properties;
import java.util.logging.Level;

import macromedia.jdbc.oracle.util.PropertyResource;
import macromedia.jdbc.oracle.util.UtilDebug;
import macromedia.jdbc.oracle.util.UtilException;
import macromedia.jdbc.oracle.util.logging.ConnectionLogger;
import macromedia.jdbc.oracle.util.logging.DriverLogger;

/**
 * Builds driver SQLExceptions from message IDs, picking the JDBC 4 subclass from the SQLState, and
 * chaining and logging them when a connection is attached.
 */
public class BaseExceptions {

	/**
	 * This is the state that we generally supply to the general execption we
	 * throw.
	 */
	public static final String GENERAL_ERROR_STATE = "HY000";

	/**
	 * This is the SQLState that indicates a connection failure.
	 */
	public static final String CONNECTION_FAILED_STATE = "08001";

	/**
	 * This is for ntlm authentication.
	 */
	public static final int NTLM_INSUFFICIENT_MEMORY = 0x80090300;
	/**
	 * Windows SSPI status codes; translate matches them against the numeric text of the exception
	 * message for vendor code 1070.
	 */
	public static final int NTLM_INTERNAL_ERROR = 0x80090304;
	public static final int NTLM_LOGON_DENIED = 0x8009030C;
	public static final int NTLM_INVALID_HANDLE = 0x80090301;
	public static final int NTLM_INVALID_TOKEN = 0x80090308;
	public static final int NTLM_NO_AUTHORITY = 0x80090311;
	public static final int NTLM_NO_CREDENTIALS = 0x8009030E;
	public static final int NTLM_UNKNOWN_TARGET = 0x80090303;
	public static final int NTLM_UNSUPPORTED_ATTRIBUTE = 0x80090302;
	public static final int NTLM_MUTUAL_AUTH_FAILED = 0x80090322;

    /**
     * Marks exceptions that carry no driver vendor code.
     */
    public static final int  NO_VENDOR_CODE = -1;
    
    /**
     * BaseMessages is the instance of the message class that is used to
     * produce the exception message that is returned with the SQLExceptions
     * we create.
     */
    protected BaseMessages messages;

    /**
     * If true, create the legacy exception type.
     */
    protected boolean includeVendorCode;

    /* Chaining types */
    public static final int CHAIN_APPEND = 0;

    /**
     * Any value other than CHAIN_APPEND is treated as prepend.
     */
    public static final int CHAIN_PREPEND = 1;


    // Default constructor
    public BaseExceptions() {
    }

    /**
     * BaseExceptions contructor.
     *
     * @param driverName Name of driver, used to initialize the data needed for creating the
     *                   exception classes required.
     */
    public BaseExceptions(String driverName) throws SQLException {
        // Message lookup and the returnVendorCode flag both come from the driver name; a missing
        // driver class leaves the flag false.
        init(driverName);
    }

    /**
     * BaseExceptions contructor.
     *
     * @param msg              The BaseMessage instance to use to assemble the SQLExceptions
     * @param returnVendorCode Whether vendor codes are returned
     */
    public BaseExceptions(BaseMessages msg, boolean returnVendorCode) throws SQLException {
        initMessages(msg, returnVendorCode);
    }

    /**
     * BaseExceptions Initialization
     *
     * @param driverName Name of driver, used to initialize the data needed for creating the
     *                   exception classes required.
     */
    public void init(String driverName) throws SQLException {
        // Legacy exception types stay off until setIncludeVendorCode(true) is called.
        includeVendorCode = false; // initially, do not use the old errors
        connection = null;        // currently not connection specific.
        messages = new BaseMessages(driverName);
        // Needs messages set first, since translate may use them if reading the properties fails.
        returnVendorCode = checkVendorCodeSupport(driverName);
    }

    /**
     * BaseExceptions Message Initialization
     *
     * @param msg The BaseMessage instance to use to assemble the SQLExceptions
     */
    public void initMessages(BaseMessages msg, boolean returnVendorCode) throws SQLException {
        includeVendorCode = false; // initially, do not use the old errors
        connection = null;        // currently not connection specific.
        messages = msg;
        // Copies the flag from the caller instead of reading the driver properties file.
        this.returnVendorCode = returnVendorCode;
    }

    /**
     * Get access to this instance's BaseMessages.
     *
     * @return The Exceptions' BaseMessages instance.
     */
    public final BaseMessages getMessages() {
        return messages;
    }

    /**
     * Boolean representing if return vendor code is turned on.
     */
    private boolean returnVendorCode = false;

    /**
     * Returns if the exceptions is looking for vendor code mapping.
     *
     * @return True if we have to map the exception to a vendor code,
     * false otherwise.
     */
    public final boolean getReturnVendorCode() {
        return returnVendorCode;
    }

    /**
     * Set the connection the exceptions refer to.
     *
     * @param connection The connection the exceptions refer to.
     */
    public final void setConnection(
            BaseConnection connection) {
        // Once a connection is set, exceptions may be logged through it, and 08 states may close
        // it.
        this.connection = connection;
    }

    /**
     * Create the SQLException using the error code specified and append or prepend
     * it to the given SQLException.
     *
     * @param headException previous SQLException (null value accepted)
     * @param chainHow      flag to indicate whether to append or prepend
     * @param errorID       SQLException error ID
     * @param errorArgs     arguments specific to error ID (null value accepted)
     * @param sqlState      SQL state value to use for this exception
     * @param vendorCode    vendor code to use for this exception
     * @return also the SQL exception that is created
     */
    public SQLException chainWithMessageAndCode(SQLException headException,
                                                int chainHow,
                                                int errorID,
                                                String[] errorArgs,
                                                String sqlState,
                                                int vendorCode) {
        // The vendor code is always attached here, even when the driver does not return vendor
        // codes.
        return chainExceptions(headException,
                createWithStateAndCode(errorID,
                        messages.formatMessage(errorID,
                                errorArgs,
                                true),
                        sqlState,
                        vendorCode), chainHow);
    }

    /**
     * Create the SQLException using the error code specified and append or prepend
     * it to the given SQLException.
     *
     * @param headException previous SQLException (null value accepted)
     * @param chainHow      flag to indicate whether to append or prepend
     * @param errorID       SQLException error ID
     * @param errorArgs     arguments specific to error ID (null value accepted)
     * @param sqlState      SQL state value to use for this exception
     * @return also the SQL exception that is created
     */
    public SQLException chainWithMessageArgs(SQLException headException,
                                             int chainHow,
                                             int errorID,
                                             String[] errorArgs,
                                             String sqlState) {
        // Uses the error ID as the vendor code, but only when returnVendorCode is on.
        return chainExceptions(headException,
                createWithStateOnly(errorID,
                        messages.formatMessage(errorID, errorArgs, false),
                        sqlState), chainHow);
    }

    /**
     * Create the SQLException using the error code specified and append or prepend
     * it to the given SQLException.
     *
     * @param headException previous SQLException (null value accepted)
     * @param chainHow      flag to indicate whether to append or prepend
     * @param errorID       SQLException error ID
     * @param sqlState      SQL state value to use for this exception
     * @return also the SQL exception that is created
     */
    public SQLException chainWithMessage(SQLException headException,
                                         int chainHow,
                                         int errorID,
                                         String sqlState) {
        return chainExceptions(headException,
                createWithStateOnly(errorID,
                        messages.formatMessage(errorID, null, false),
                        sqlState), chainHow);
    }

    /**
     * Create the SQLException using the error code specified and append or prepend
     * it to the given SQLException.
     *
     * @param headException previous SQLException (null value accepted)
     * @param chainHow      flag to indicate whether to append or prepend
     * @param errorID       SQLException error ID
     * @param errorArgs     arguments specific to error ID (null value accepted)
     * @return also the SQL exception that is created
     */
    public SQLException chainWithArgs(SQLException headException,
                                      int chainHow,
                                      int errorID,
                                      String[]
                                              errorArgs) {
        return chainExceptions(headException,
                createWithStateOnly(errorID,
                        messages.formatMessage(errorID, errorArgs, false),
                        GENERAL_ERROR_STATE), chainHow);
    }

    /**
     * Create the SQLException using the error code specified and append or prepend
     * it to the given SQLException.
     *
     * @param headException previous SQLException (null value accepted)
     * @param chainHow      flag to indicate whether to append or prepend
     * @param errorID       SQLException error ID
     * @return also the SQL exception that is created
     */
    public SQLException chainWithCode(SQLException headException,
                                      int chainHow, int errorID) {
        return chainExceptions(headException,
                createWithStateOnly(errorID,
                        messages.formatMessage(errorID, null, false),
                        GENERAL_ERROR_STATE), chainHow);
    }

    /**
     * Create the legacy SQLException using the error code specified and append
     * it to the given SQLException.
     *
     * @param headException previous SQLException (null value accepted)
     * @param errorID       SQLException error ID
     * @param errorArgs     arguments specific to error ID (null value accepted)
     * @param sqlState      SQL state value to use for this exception
     * @param vendorCode    vendor code to use for this exception
     * @return also the SQL exception that is created
     * @deprecated Use chainWithMessageAndCode instead.
     */
    @Deprecated
    public SQLException chainLegacyWithCode(SQLException headException,
                                            int errorID,
                                            String[] errorArgs,
                                            String sqlState,
                                            int vendorCode) {
        // Every legacy variant appends, so the new exception becomes the head and the older chain
        // follows it.
        return chainWithMessageAndCode(headException, CHAIN_APPEND, errorID,
                errorArgs, sqlState, vendorCode);
    }

    /**
     * Create the legacy SQLException using the error code specified and append
     * it to the given SQLException.
     *
     * @param headException previous SQLException (null value accepted)
     * @param errorID       SQLException error ID
     * @param errorArgs     arguments specific to error ID (null value accepted)
     * @param sqlState      SQL state value to use for this exception
     * @return also the SQL exception that is created
     * @deprecated Use chainWithMessageArgs instead.
     */
    @Deprecated
    public SQLException chainLegacyWithArgs(SQLException headException,
                                            int errorID,
                                            String[] errorArgs,
                                            String sqlState) {
        return chainWithMessageArgs(headException, CHAIN_APPEND, errorID,
                errorArgs, sqlState);
    }

    /**
     * Create the legacy SQLException using the error code specified and append
     * it to the given SQLException.
     *
     * @param headException previous SQLException (null value accepted)
     * @param errorID       SQLException error ID
     * @param sqlState      SQL state value to use for this exception
     * @return also the SQL exception that is created
     * @deprecated Use chainWithMessage instead.
     */
    @Deprecated
    public SQLException chainLegacyWithMessage(SQLException headException,
                                               int errorID,
                                               String sqlState) {
        return chainWithMessage(headException, CHAIN_APPEND, errorID, sqlState);
    }

    /**
     * Create the legacy SQLException using the error code specified and append
     * it to the given SQLException.
     *
     * @param headException previous SQLException (null value accepted)
     * @param errorID       SQLException error ID
     * @param errorArgs     arguments specific to error ID (null value accepted)
     * @return also the SQL exception that is created
     * @deprecated Use chainWithArgs instead.
     */
    @Deprecated
    public SQLException chainLegacyWithArgsOnly(SQLException headException,
                                                int errorID,
                                                String[] errorArgs) {
        return chainWithArgs(headException, CHAIN_APPEND, errorID,
                errorArgs);
    }

    /**
     * Create the legacy SQLException using the error code specified and append
     * it to the given SQLException.
     *
     * @param headException previous SQLException (null value accepted)
     * @param errorID       SQLException error ID
     * @return also the SQL exception that is created
     * @deprecated Use chainWithCode instead.
     */
    @Deprecated
    public SQLException chainLegacy(SQLException headException, int errorID) {
        return chainWithCode(headException, CHAIN_APPEND, errorID);
    }

    /**
     * Create the SQLException using the error code specified.
     *
     * @param errorID    SQLException error ID
     * @param errorArgs  arguments specific to error ID (null value accepted)
     * @param sqlState   SQL state value to use for this exception
     * @param vendorCode vendor code to use for this exception
     * @return SQLException object
     */
    public SQLException createWithCode(int errorID,
                                       String[] errorArgs,
                                       String sqlState,
                                       int vendorCode) {
        return createWithStateAndCode(errorID,
                messages.formatMessage(errorID, errorArgs, true),
                sqlState,
                vendorCode);
    }

    /**
     * Create a SQLException using the error code specified and the possible cause exception.
     *
     * @param errorID    SQLException error ID
     * @param errorArgs  arguments specific to error ID (null value accepted)
     * @param sqlState   SQL state value to use for this exception
     * @param vendorCode vendor code to use for this exception
     * @param cause      cause exception of created exception
     * @return SQLException object
     */
    public SQLException createWithCause(int errorID,
                                        String[] errorArgs,
                                        String sqlState,
                                        int vendorCode,
                                        Exception cause) {
        // The cause is attached only when not null, so the created exception keeps no cause
        // otherwise.
        SQLException created = createWithStateAndCode(errorID,
                messages.formatMessage(errorID, errorArgs, true),
                sqlState,
                vendorCode);

        if (cause != null)
            created.initCause(cause);

        return created;
    }

    /**
     * Create the SQLException using the error string specified.
     *
     * @param errorPrefix First part of the error text.
     * @param sqlState    SQLException SQL state
     * @param vendorCode  SQLException vendor code
     * @param errorSuffix The remainder of the error message.
     * @return SQLException object
     */
    public SQLException createFormatted(String errorPrefix, String sqlState,
                                        int vendorCode, String errorSuffix) {
        String argsErr = messages.formatError(errorPrefix, errorSuffix);
        // The formatted text stands in as the message, with code 6001 used only to select the
        // exception type.
        return createWithStateAndCode(6001,
                argsErr,
                sqlState,
                vendorCode);
    }

    /**
     * Create the SQLException using the error code specified.
     *
     * @param errorID   SQLException error ID
     * @param errorArgs arguments specific to error ID (null value accepted)
     * @param sqlState  SQLException SQL state
     * @return SQLException object
     */
    public SQLException createWithMessage(int errorID,
                                          String[] errorArgs,
                                          String sqlState) {
        return createWithStateOnly(errorID,
                messages.formatMessage(errorID, errorArgs, false),
                sqlState);
    }

    // use the same StringBuilder instance to avoid continual reallocation of memory
    private StringBuilder messageBuilder;

    /**
     * Create the SQLException using the error code specified and insert the given string,
     * in brackets, after the second closing bracket of the message (or after the first
     * if there is only one).
     *
     * @param errorID    SQLException error ID.
     * @param errorArgs  Arguments specific to error ID (null value accepted).
     * @param sqlState   SQLException SQL state.
     * @param columnName String containing the column name to be inserted into the error message.
     * @return SQLException object.
     */
    public SQLException createBracketed(int errorID,
                                        String[] errorArgs,
                                        String sqlState,
                                        String columnName) {
        String message = messages.formatMessage(errorID, errorArgs, false);

        // Inserts after the second ']' when there is one, otherwise after the first; with no ']'
        // the index becomes 0 after the increment and the name goes at the front.
        int columnNameIndex = message.indexOf(']');

        if (-1 != columnNameIndex) {
            int secondIndex = message.indexOf(']', columnNameIndex + 1);
            if (-1 != secondIndex) {
                columnNameIndex = secondIndex;
            }
        }

        // Moves past the bracket itself, so "[a][b] msg" becomes "[a][b][col] msg".
        columnNameIndex++;

        String part1 = message.substring(0, columnNameIndex);
        String part2 = message.substring(columnNameIndex, message.length());

        // create the new error message using the String builder object
        if (null == messageBuilder) {
            // Create the message builder lazily
            messageBuilder = new StringBuilder();
        } else {
            // Just reset the length of the message builder
            messageBuilder.setLength(0);
        }

        message = messageBuilder.append(part1)
                .append('[')
                .append(columnName)
                .append(']')
                .append(part2)
                .toString();
        return createWithStateOnly(errorID, message, sqlState);
    }

    /**
     * Handle the case where the exception code is already set.
     * i.e. we are passing on the previous exception.
     *
     * @param sqlException The exception code.
     * @param sqlState     SQLException SQL state.
     */
    public SQLException createWithState(int sqlException, String sqlState) {
        return createWithStateOnly(sqlException,
                messages.formatMessage(sqlException, null, false), sqlState);
    }

    /**
     * Create the SQLException using the error code specified.
     *
     * @param errorID   SQLException error ID
     * @param errorArgs arguments specific to error ID (null value accepted)
     * @return SQLException object
     */
    public SQLException createWithArgs(int errorID,
                                       String[] errorArgs) {
        return createWithStateOnly(errorID,
                messages.formatMessage(errorID, errorArgs, false),
                GENERAL_ERROR_STATE);
    }

    /**
     * Create the SQLException using the error code specified.
     *
     * @param errorID SQLException error ID
     * @return SQLException object
     */
    public SQLException createByCode(int errorID) {
        return createWithStateOnly(errorID,
                messages.formatMessage(errorID, null, false),
                GENERAL_ERROR_STATE);
    }

    /**
     * Translate the given exception into a JDBC style exception.
     *
     * @param sql3Exception The exception to translate.
     * @return SQLException object.
     */
    public SQLException translate(Exception sql3Exception) {
        // Vendor codes checked below: 1018 and 1001 map to connection states, 1069 to a timeout
        // pair, 1029 to a socket timeout, and 1070 to NTLM.
        int vendorCode = NO_VENDOR_CODE;
        boolean isOracle = false;
        boolean isDeadConnection = false;

        // Only the driver's own exception type carries a vendor code.
        if ((sql3Exception instanceof UtilException)) {
            vendorCode = ((UtilException) sql3Exception).getErrorNumber();
            isDeadConnection = ((UtilException) sql3Exception).isConnectionDead();
            isOracle = true;
        }

        if (sql3Exception instanceof IOException) {
            // The reference text of error 1046 is built once and cached across all instances; an
            // IOException whose message equals it is treated as a dead connection.
            if (cachedIoErrorMessage == null) {
                    UtilException ex = new UtilException(1046, "");
                    cachedIoErrorMessage = ex.getMessage();
             }
                    
            String ioExceptionMessage = sql3Exception.getMessage();

            if (ioExceptionMessage != null) {
                isDeadConnection = ioExceptionMessage.equals(cachedIoErrorMessage);
            }
        }
        SQLException translated;
        // These vendor-code checks come before the dead-connection check, so they take priority
        // over it.
        if (vendorCode == 1018) {
            translated = translateWithState(sql3Exception, "08S01");
        }
        else if (vendorCode == 1069){
        	    // Two exceptions are produced: a head with 08S01 and, chained after it, a second
        	    // one with HYT00.
        	    SQLException loggingExceptionChain = createWithState(6192, "HYT00");
                translated = createWithState(6191, "08S01");
                // chain the timeout exception after the communication failure
                translated.setNextException(loggingExceptionChain);
        }
        else if (vendorCode == 1001)
        {
        	 translated = translateWithState(sql3Exception, "08006");
        }
        else if (vendorCode == 1029) 
    	{		//throw our socket exception
    		// Returned directly, bypassing createLogged, so it is never logged and never closes
    		// the connection.
    		return new LegacySQLException("SOCKETTIMEOUT", "HYT00", vendorCode);
    	}
        else if (isDeadConnection) {
                // The connection is closed or there was a communication error
                // so we use communative SQLState to indicate this situation. 
                translated = translateWithState(sql3Exception, "08S01");    
        } 
        else if (isOracle && returnVendorCode && vendorCode != 1070) {
            // errorArgs retrieved from Oracle error
            translated = createWithStateAndCode(NO_VENDOR_CODE,
                    messages.formatText(sql3Exception.getMessage(), null, false),
                    GENERAL_ERROR_STATE,
                    ((UtilException) sql3Exception).getErrorNumber());
        } 
        else if (vendorCode == 1070) {
            // A message that is not an integer leaves the value 0, which falls into the default
            // case.
            int ntlmMessage = 0;

            try {
                ntlmMessage = Integer.parseInt(sql3Exception.getMessage());
            } catch (NumberFormatException nfe) {
                ;
            } // do nothing
            String sqlState = "HY000";
            String ntlmMessageString = null;

            switch (ntlmMessage) {

                case NTLM_INSUFFICIENT_MEMORY:
                    ntlmMessageString =
                            "NTLM authentication failed due to insufficient memory";
                    sqlState = "HY001";
                    break;

                case NTLM_INTERNAL_ERROR:
                    ntlmMessageString =
                            "NTLM authentication failed due to unknown internal error.";
                    break;

                case NTLM_LOGON_DENIED:
                    ntlmMessageString = "NTLM authentication logon denied.";
                    sqlState = "28000";
                    break;

                case NTLM_INVALID_HANDLE:
                    ntlmMessageString =
                            "NTLM authentication failed due to an invalid handle.";
                    break;

                case NTLM_INVALID_TOKEN:
                    ntlmMessageString =
                            "NTLM authentication failed due to an invalid or corrupt token.";
                    break;

                case NTLM_NO_AUTHORITY:
                    ntlmMessageString =
                            "No authority could be contacted for NTLM authentication.";
                    sqlState = CONNECTION_FAILED_STATE;
                    break;

                case NTLM_NO_CREDENTIALS:
                    ntlmMessageString =
                            "No credentials available for NTLM authentication.";
                    sqlState = CONNECTION_FAILED_STATE;
                    break;

                case NTLM_UNKNOWN_TARGET:
                    ntlmMessageString =
                            "NTLM authentication failed due to unknown target.";
                    sqlState = CONNECTION_FAILED_STATE;
                    break;

                case NTLM_UNSUPPORTED_ATTRIBUTE:
                    ntlmMessageString =
                            "Unsupported NTLM authentication attribute.";
                    break;

                case NTLM_MUTUAL_AUTH_FAILED:
                    ntlmMessageString = "NTLM mutual authentication failed.";
                    sqlState = CONNECTION_FAILED_STATE;
                    break;

                // The raw message is echoed as the unknown code.
                default:

                    // we can just print the unintalized value, more detailed
                    // information can be found in "winerror.h".
                    ntlmMessageString = "Unknown error code:" +
                            sql3Exception.getMessage();
                    break;
            }

            String errorArgs = messages.formatText(ntlmMessageString,
                    null, false);
            // Code 1070 picks no special exception type; sqlState chooses the subclass, so 28000
            // yields an authorization exception.
            translated = createWithStateNoVendor(1070,
                    errorArgs,
                    sqlState);
        }
        else {
            // errorArgs retrieved from sql3Exception
            translated = createWithStateNoVendor(NO_VENDOR_CODE,
                    messages.formatText(sql3Exception.getMessage(), null, false),
                    GENERAL_ERROR_STATE);
        }

        return translated;
    }

    /**
     * Translate the given exception into a JDBC style exception.
     *
     * @param sql3Exception The exception to translate.
     * @param sqlState      SQL state to use for this exception
     * @return SQLException object.
     */
    public SQLException translateWithState(Exception sql3Exception,
                                           String sqlState) {
        SQLException translated;
        int vendorCode = NO_VENDOR_CODE;
        boolean isOracle = false;
        boolean isDeadConnection = false;

        if (sql3Exception instanceof UtilException) {
            vendorCode = ((UtilException) sql3Exception).getErrorNumber();
            isDeadConnection = ((UtilException) sql3Exception).isConnectionDead();
            isOracle = true;
        }

      	// The socket-timeout exception carries no SQLState or vendor code here, unlike the one
      	// built in translate.
      	if (vendorCode == 1029) 
        	{		//throw our socket exception
        		return new LegacySQLException("SOCKETTIMEOUT");
        	}

        else if (isDeadConnection) {
             // The connection is closed or there was a communication error
            // so we use communative SQLState to indicate this situation.
            translated = createWithStateNoVendor(NO_VENDOR_CODE,
                    messages.formatText(sql3Exception.getMessage(), null, false),
                    "08S01");
        }
        else if (isOracle && (returnVendorCode)) {
            // errorArgs retrieved from Oracle error
            translated = createWithStateAndCode(NO_VENDOR_CODE,
                    messages.formatText(sql3Exception.getMessage(), null, false),
                    sqlState, ((UtilException) sql3Exception).getErrorNumber());
        } else {
            // errorArgs retrieved from sql3Exception
            translated = createWithStateNoVendor(NO_VENDOR_CODE,
                    messages.formatText(sql3Exception.getMessage(), null, false),
                    sqlState);
        }

        return translated;
    }

    /**
     * Translate the given exception into a JDBC style exception.
     *
     * @param sql3Exception The exception to translate.
     * @param sqlState      SQL state to use for this exception
     * @param vendorCode    Vendor code to use for this exception;
     * @return SQLException object.
     */
    public SQLException translateWithStateAndCode(Exception sql3Exception,
                                                  String sqlState,
                                                  int vendorCode) {
        SQLException translated;
        boolean isOracle = false;
        // The driver's own error number is used only to spot 1029; the caller's vendorCode is
        // attached instead.
        int transVendorCode = NO_VENDOR_CODE;

        if (sql3Exception instanceof UtilException) {
            isOracle = true;
            transVendorCode = ((UtilException) sql3Exception).getErrorNumber();
        }
        
      	if (transVendorCode == 1029) 
    	{		//throw our socket exception
    		return new LegacySQLException("SOCKETTIMEOUT");
    	}

        else {
            // errorArgs retrieved from sql3Exception
            translated = createWithStateAndCode(NO_VENDOR_CODE,
                    messages.formatText(sql3Exception.getMessage(), null, false),
                    sqlState, vendorCode);
        }

        return translated;
    }

    /**
     * Set the include vendor code flag.
     */
    public void setIncludeVendorCode(boolean includeVendorCode) {
        this.includeVendorCode = includeVendorCode;
    }

    /**
     * Get the include vendor code flag.
     *
     * @return In the include vendor code flag.
     */
    public boolean getIncludeVendorCode() {
        return this.includeVendorCode;
    }

    // Private methods
    private SQLException chainExceptions(SQLException headException,
                                         SQLException appendException,
                                         int chainHow) {
        // Append means the new exception becomes the head, with the old chain following it;
        // prepend puts the new one after the existing head.
        SQLException newHead = appendException;
        if (null != headException) {
            if (chainHow == CHAIN_APPEND) {
                appendException.setNextException(headException);
            } else {
                // Traces when chainHow is not CHAIN_PREPEND, yet still prepends.
                UtilDebug.trace("Bad chain value specified",
                        (chainHow == CHAIN_PREPEND));
                headException.setNextException(appendException);
                newHead = headException;
            }
        }
        return newHead;
    }

    // Pointer to the connection if any - can be null
    private BaseConnection connection;

    /**
     * Creates the exception but also logs the exception if do we support
     * logging and if we are logging at the highest level.
     */
    private SQLException createLogged(int code, String msg, String sqlState,
                                      int vendorCode, boolean useVendorCode) {
        OracleConnectionBase tx = (null != connection) ? connection.implConnection : null;
        DriverLogger logger = (null != tx) ? tx.getLogger() : null;

        // Logging happens only when a connection logger exists and CONFIG is enabled; otherwise
        // the exception is just built.
        if ((null != logger) &&
                logger.isLoggable(Level.CONFIG)) {
            SQLException loggedException = buildException(code, msg, sqlState,
                    vendorCode, useVendorCode);

            return logException(connection.implConnection, loggedException, vendorCode);
        }
        return buildException(code, msg, sqlState, vendorCode, useVendorCode);
    }
    
    
    /**
     * Creates an appropriate SQLExcption based on the vendor code. 
     * 
     * @param code The error code 
     * @param msg The error message 
     * @param state The corresponding SQL State 
     * @param vendorCode The vendor's error code
     * @param vendorCodeSupported If vendor code is supported  
     * @return The appropriate SQLException object
     */
    protected SQLException buildException(int code, String msg, String state, int vendorCode, boolean vendorCodeSupported )
    {
        // Any 08 state marks the attached connection with sqlStateType 1 and closes it, but only
        // on the first such error, so later errors do not close it again.
        if (connection != null && state.startsWith("08")) {
            OracleConnectionBase driverConnection = connection.implConnection;
            if (driverConnection != null) {
                boolean closeOnError = driverConnection.sqlStateType != 1;
                // mark the connection closed
                driverConnection.setSqlStateType(1);
                if (closeOnError) {
                    try {
                        // closing before the exception is initialized
                        // just in case we get a failure
                        driverConnection.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        
         // Legacy mode overrides the subclass choice below; the vendor code is carried only when
         // it is supported.
         if (vendorCodeSupported)
         {
            if (includeVendorCode)
                return new LegacySQLException(msg, state, vendorCode);
         }
        else
        {
            if (includeVendorCode)
                return new LegacySQLException(msg, state);
        }

        // The explicit code checks run before the SQLState-class checks, so these codes always
        // give their own type whatever the state.
        if (code == 6003 || code == 6189 || code == 6109) {
            if (vendorCodeSupported)
                return new SQLFeatureNotSupportedException(msg, state, vendorCode);
            return new SQLFeatureNotSupportedException(msg, state);
        }

        if (code == 6085) {
            if (vendorCodeSupported)
                return new SQLTimeoutException(msg, state, vendorCode);
            return new SQLTimeoutException(msg, state);
        }

        if (state.startsWith("08")) {
            if (vendorCodeSupported)
                return new SQLNonTransientConnectionException(msg, state, vendorCode);
            return new SQLNonTransientConnectionException(msg, state);
        }

        if (state.startsWith("22")) {
            if (vendorCodeSupported)
                return new SQLDataException(msg, state, vendorCode);
            return new SQLDataException(msg, state);
        }

        if (state.startsWith("23")) {
            if (vendorCodeSupported)
                return new SQLIntegrityConstraintViolationException(msg, state, vendorCode);
            return new SQLIntegrityConstraintViolationException(msg, state);
        }

        if (state.startsWith("28")) {
            if (vendorCodeSupported)
                return new SQLInvalidAuthorizationSpecException(msg, state, vendorCode);
            return new SQLInvalidAuthorizationSpecException(msg, state);
        }

        if (state.startsWith("42")) {
            if (vendorCodeSupported)
                return new SQLSyntaxErrorException(msg, state, vendorCode);
            return new SQLSyntaxErrorException(msg, state);
        }

        if (state.startsWith("40")) {
            if (vendorCodeSupported)
                return new SQLTransactionRollbackException(msg, state, vendorCode);
            return new SQLTransactionRollbackException(msg, state);
        }

        if (vendorCodeSupported)
            return new SQLException(msg, state, vendorCode);
        return new SQLException(msg, state);

    }
    
    /**
     * Converts the given parameters into an appropriate SQLException, using the
     * error code as vendor code when vendor codes are returned.
     *
     * @param code       The error code
     * @param msg        The human readable description of an error
     * @param sqlState   The corresponding SQLState for the error code passed in (code).
     * @return The appropriate SQLException object
     */
    private SQLException createWithStateOnly(int code, String msg, String sqlState) {
        // The error ID doubles as the vendor code, attached only when returnVendorCode is on.
        return createLogged(code, msg, sqlState, code, returnVendorCode);
    }

    private SQLException createWithStateAndCode(int code, String msg, String sqlState,
                                                int vendorCode) {
        return createLogged(code, msg, sqlState, vendorCode, true);
    }

    private SQLException createWithStateNoVendor(int code, String msg, String sqlState) {
        // Vendor code 0 with support off, so the exception never carries a vendor code.
        return createLogged(code, msg, sqlState, 0, false);
    }

    /**
     * Check if the driver supports returning vendor code.
     */
    private boolean checkVendorCodeSupport(String driverName) throws SQLException {
        String packageName = driverName.toLowerCase();
        boolean result = false;

        try {
            // Expects a class named macromedia.jdbc.<lowercased name>.<name>Driver; if it is
            // missing, vendor codes stay off.
            Class driver = Class.forName("macromedia.jdbc." + packageName + "." + driverName + "Driver");
            String fileName = packageName + ".properties";
            PropertyResource
                    pdConnection = new PropertyResource(driver, fileName);
            Properties info = pdConnection.getProperties();
            // Only the text "true", in any case, turns vendor codes on; a missing or other value
            // leaves them off.
            String supportsVendorCode = info.getProperty("returnVendorCode", "false");
            if ((supportsVendorCode.equalsIgnoreCase("true"))) {
                result = true;
            }
        } catch (UtilException refex) {
            throw translate(refex);
        } catch (ClassNotFoundException cfe) {
            // do nothing
        }
        return result;
    }

    /**
     * Logs the SQLException.
     * <p>
     * Does nothing if logging is turned off.
     *
     * @param connection The connection for events
     * @param exception  The exception.
     * @param vendorCode The vendor specific code.
     * @return The same exception
     */
    public SQLException logException(OracleConnectionBase connection,
                                     SQLException exception,
                                     int vendorCode) {
        // Does this connection support logging
        DriverLogger driverLogger = connection.getLogger();
        ConnectionLogger loggerFactory = (null != driverLogger) ? new ConnectionLogger(driverLogger) : null;
        if (null != loggerFactory) {
            DriverLogger logger = loggerFactory.getDriverLogger();

            // Assumes getDriverLogger is never null once a logger factory exists.
            if (logger.getJavaLogger().isLoggable(Level.CONFIG)) {
                logger.startEvent("SQL Exception")
                        .addText("sqlState", exception.getSQLState())
                        .addValue("errorCode", exception.getErrorCode())
                        .addValue("vendorCode", vendorCode)
                        .addException(exception, true)
                        .logFrom("BaseExceptions.logException");

                if (loggerFactory.shouldDump(exception)) {
                    logger.getJavaLogger().log(Level.CONFIG, "**DUMP_ALERT**");
                }
            }
        }
        return exception;
    }
    
    /**
     * Shared by all instances and filled once by whichever thread gets there first.
     */
    private static String cachedIoErrorMessage = null;

}
