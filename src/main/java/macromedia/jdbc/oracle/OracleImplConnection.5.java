/*
 * Opens and runs an Oracle client session over the Net8 layer, built on OracleConnectionBase.
 * connect opens a plain or SSL socket, retrying other resolved addresses when a connect fails. It
 * then loops on the connect handshake until the server accepts, refuses, redirects or asks for a
 * resend. Once connected, savepoint, commit, rollback, keep-alive and logoff each send one message
 * through NSPTDAPacket, read the reply, and check the shared gTTIoer error record. Bulk loads that
 * are in progress end their own transactions instead of sending a server message. close releases
 * cursors, logs off, and then closes the crypto library and sockets.
 */
package macromedia.jdbc.oracle;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import macromedia.jdbc.oracle.base.BaseDriverPropertyInfos;
import macromedia.jdbc.oracle.base.PlatformInfo;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.base.ProtocolHelper;
import macromedia.jdbc.oracle.base.AbstractStatement;
import macromedia.jdbc.oracle.net8.FlushMessage;
import macromedia.jdbc.oracle.net8.IdleMessage;
import macromedia.jdbc.oracle.net8.KeepAliveMessage;
import macromedia.jdbc.oracle.net8.MarkerMessage;
import macromedia.jdbc.oracle.net8.ErrorResponse;
import macromedia.jdbc.oracle.net8.Net8Connection;
import macromedia.jdbc.oracle.net8.ServerInfoReader;
import macromedia.jdbc.oracle.net8.ConnectRequest;
import macromedia.jdbc.oracle.net8.Net8Protocol;
import macromedia.jdbc.oracle.net8.StringResponse;
import macromedia.jdbc.oracle.net8.ServerInfoResponse2;
import macromedia.jdbc.oracle.net8.Message2;
import macromedia.jdbc.oracle.net8.ExecuteMessage;
import macromedia.jdbc.oracle.tns.Address;
import macromedia.jdbc.oracle.tns.ConnectId;
import macromedia.jdbc.oracle.tns.ConnectDescriptor;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.SslHelper;
import macromedia.jdbc.oracle.util.SecurityContextBase;
import macromedia.jdbc.oracle.util.SocketFactory;
import macromedia.jdbc.oracle.util.SecurityUtil2;
import macromedia.jdbc.oracle.util.DigitFormatter;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Server state learned in connect (serverFlags, sessionId, serverVersion2) and the shared error
 * record gTTIoer are public so that statements and protocol helpers built from this connection can
 * read them.
 */
public class OracleImplConnection extends OracleConnectionBase {
	/**
	 * Only the first bulkLoadCount entries are live; commit and rollback end each of them and
	 * reset the count to zero.
	 */
	private OracleImplDDBulkLoad bulkLoads[];
	private int bulkLoadCount = 0;

	public boolean extendedFlag = false;

	public int serverFlags;

	private boolean fastAuthEnabled = true;

	// When set, the host to connect to is picked from the resolved addresses
	private boolean hostRetryEnabled;

	private boolean encrypted = false;

	/**
	 * The object for crypto library 
	 */	
	SecurityContextBase cryptoLibrary;

	/**
	 * When this is 0, connect sets option 1 on every connect request it sends.
	 */
	private int authMode;

	/**
	 * Open cursor ids, closed when the connection is closed
	 */
	short[] cursorCache = null;

	/**
	 * Number of cursorCache slots that closeCursors scans; a slot holding 0 counts as empty.
	 */
	int cursorCacheSize = 32;

	public long serverVersion2 = 0L;

	protected int sessionId;

	private short protocolVersion;

 	public Net8Connection netSession;

	private String defaultSchema;

	private String currentSchema;

	private String clientUser;
	
	ConversionContext charsetConverter = null;
	
	public ErrorResponse gTTIoer;

	public Net8Protocol NSPTDAPacket;

	/**
	 * Holds the last exception raised by commit, rollback or logoff, as well as throwing it.
	 */
	SQLException pendingException;

	boolean sslEnabled;

	/**
	 * Keeps the socket that was in use before a resend replaced it with an SSL socket, so that
	 * close can close it too.
	 */
	private Socket previousSocket = null;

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
		String connectString = connectDescriptor.buildConnectString(connectId);
		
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
         (Object) "NONDEFAULTKEYSTOREPROVIDER",(Object)SecurityUtil2.getKeyStoreProvider());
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

				throw exceptions.wrap(oe, "08001" ); //$NON-NLS-1$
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
				String s2 = response.versionInfo;
				int errno = response.sessionId;

				// Extract error portion from Version Info string.

				int offset1 = s2.indexOf("ERR=") + 4;		
				// The number after "ERR=" up to the next ')' overrides the response's number; for
				// example "(ERR=12514)" yields 12514.
				int offset2 = s2.indexOf(')',offset1);
				netSession.close();
				if(offset1 > 0 && offset2 > offset1){
					errno = Integer.parseInt(s2.substring(offset1, offset2));
				}
					
				// Each known refusal number is turned into its own driver message with one
				// argument; the server's number is kept as the vendor code.
				String errorArgs[] = new String [1];

				// Translate database error number to matching ORA message.
				if (errno == 12505) {	
					errorArgs[0] = connectDescriptor.getConnectData().getSID();
					throw netSession.exceptions.createWithVendorCode(10427, errorArgs, "08001", errno); //$NON-NLS-1$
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
					throw netSession.exceptions.createWithVendorCode(10433, errorArgs, "08001", errno); //$NON-NLS-1$
				} 
				else if (errno == 12519 || errno == 12515) {
					// Both numbers share message 10428, which takes the number itself as its
					// argument.
					errorArgs[0] = String.valueOf(errno);
					throw netSession.exceptions.createWithVendorCode(10428, errorArgs, "08001", errno); //$NON-NLS-1$
				}
				else if (errno == 12526) {
					// These branches pass the raw server string as the message argument.
					errorArgs[0] = response.versionInfo;
					throw netSession.exceptions.createWithVendorCode(10454, errorArgs, "08001", errno); //$NON-NLS-1$
				}
				else {
					errorArgs[0] = response.versionInfo;
					throw netSession.exceptions.createWithVendorCode(10426, errorArgs, "08001", errno) ; //$NON-NLS-1$
				}

			case 5: // Redirect

				StringResponse resend = new StringResponse(netSession);
				resend.readResponse();
				// The new descriptor comes from the old one plus the server's redirect string.
				// Host, port and connect string all follow it, and the loop then sends a fresh
				// connect request to the new address.
				connectDescriptor = new ConnectDescriptor(connectDescriptor,
														  resend.serverString);
				connectString = connectDescriptor.buildConnectString(connectId);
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
					SQLException sqlException = exceptions.create(10439, args, "08001"); //$NON-NLS-1$
					sqlException.setNextException(exceptions.toSQLException(e));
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
						SQLException sqlException = exceptions.create(10493, args, "08001"); //$NON-NLS-1$
						sqlException.setNextException(exceptions.toSQLException(e));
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
				throw exceptions.wrap(spue,"08001");
			}
			catch(OracleException oe) {
				throw exceptions.wrap(oe, "08001");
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
					int socketTimeoutValue = (timeoutValue * 1000) + 5;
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
	protected void populateDriverProperties(BaseDriverPropertyInfos nzdpis) {

		// Doubles as the list of allowed values for several boolean properties below.
		String []refCursors = {"true", "false"};

		nzdpis.add("user", "Oracle user", "", null,false);
		nzdpis.add("password", "Oracle Password", "", null,false);
		nzdpis.add("serverName", "Database Server Host Name", "", null,false);
		nzdpis.add("portNumber", "Database Server Port Number", "1521", null,false);
		nzdpis.add("SID", "Oracle SID", "", null,false);
		nzdpis.add("refCursorSupport", "REFCURSOR variables returned as multiple result sets", "true", null,false);
		nzdpis.add("FetchTSWTZasTimestamp", "turn on to fetch TIMESTAMP WITH TIMEZONES values as timestamps", "false", null,false);
		nzdpis.add("serviceName", "Oracle service name", "", null,false);
		nzdpis.add("TNSNamesFile", "Fully qualified path of the file containing TNS name information. Typically, this file is named TNSNAMES.ORA", "", null,false);
		nzdpis.add("TNSServerName", "The name of the entry within the TNSNamesFile to be used for connection information", "",null,false);
		nzdpis.add("LDAPDistinguishedName", "The LDAP Distinguished Name to use for obtaining connection information from the LDAP Server", "", null,false);
		nzdpis.add("codePageOverride", "Code page override", "", null,false);
		nzdpis.add("enableCancelTimeout", "Enable Cancel Timeout", "false", null,false);
		nzdpis.add("enableServerResultCache", "Determines whether the driver will alter the session at connect time so that the ResultCache operator is added to the root of all SELECT statements.", "false",refCursors,false);
		nzdpis.add("sendFloatParametersAsString", "Indicates whether float/real/double parameters are to be sent to the server in string format", "false", null,false);
		nzdpis.add("supportLinks", "Indicates whether the application intends to use Oracle database links", "false", null,false);
		nzdpis.add("serverType", "Determines whether a connection is established to a dedicated or shared server process", "", new String[] { "", "dedicated", "shared" },false);
		nzdpis.add("authenticationMethod", "Authentication method used to connect", "auto", new String[] {
					"auto", "kerberos", "kerberosUIDPassword", "type2", "ntlm", "client", "UserIdPassword", "ssl", "sslUIDPassword", "none" },false);
		nzdpis.add("sysLoginRole", "System login role for specified user", "", new String[] { "", "SYSDBA", "SYSOPER" },false);
		nzdpis.add("commitBehavior", "Controls the way redo information is written to the redo logs during the commit operation.", "serverDefault", new String[] { "serverDefault", "waitImmediate","waitBatch", "noWaitImmediate", "noWaitBatch" },false);
		nzdpis.add("encryptionMethod", "Specifies the driver encryption method. The encryption method determines whether the driver encrypts and decrypts the data sent between the driver and the database server.", "NoEncryption", new String[] { "NoEncryption", "SSL" },false);
		nzdpis.add("keyStore","The location of the key store used for SSL client authentication","", null, false);
		nzdpis.add("keyStorePassword","The password needed to access the contents of the key store","", null, false);
		nzdpis.add("keyPassword","The password of the key in the key store used for SSL client authentication","", null, false);
		nzdpis.add("trustStore","The location of the trust store used for SSL server authentication","", null, false);
		nzdpis.add("trustStorePassword","The password needed to access the contents of the trust store","", null, false);
		nzdpis.add("validateServerCertificate","Specifies whether the driver will validate the server certificate returned by the database server.","true", null, false);
		nzdpis.add("hostNameInCertificate", "Specifies the name the driver will use to compare with the Common Name in the certificate returned by the database server during the SSL session establishment.","",null, false);
		nzdpis.add("initialColumnBufferSize", "Specifies the initial size, in bytes, of the buffer into which each column value is placed.","-1", null, false);
		nzdpis.add("stringParamsMustMatchCharColumns","Indicates to the driver that it should bind string params in such a way that matching against CHAR columns works properly.", "true", refCursors, false);
		nzdpis.add("padNumberFieldsToScale","Indicates whether Trailing 0's will be padded to the decimal portion of results for decimal and number columns.", "true", refCursors, false);
		nzdpis.add("SDUSize","The desired Session Data Unit size, in bytes, with which to interact with the Oracle server. Default is 16384","", null, false);
		nzdpis.add("newPassword","The value to which the password should be changed on a successful connect attempt.","", null, false);
		nzdpis.add("editionName","For Oracle 11gR2 and later servers, indicates the name of the Oracle edition to be used.","", null, false);
		nzdpis.add("bulkLoadOptions","Bitmask which controls the bulk load process.","0", null, false);
		nzdpis.add("reportRecycleBin","Indicates whether DatabaseMetaData result sets should include 'BIN$' tables.","true", refCursors, false);
		nzdpis.add("action","Client action.","", null, false);
		nzdpis.add("clientID","Client identifier.","", null, false);
		nzdpis.add("module","Client module.","", null, false);

		// Shared by the encryption and data integrity level properties.
		String[] encrLevelArr = new  String[ ] {
        			"Rejected","Requested","Required","Accepted"
            		}; 
		
		nzdpis.add("encryptionLevel","The level of encryption to be used for data exchanged between the driver and the database server","Accepted", encrLevelArr,false);

		nzdpis.add("encryptionTypes","Parenthesized, comma-separated list of data encryption types the driver is willing to support for data exchanged between the driver and the database server.","(AES128,AES192,AES256,DES,3DES112,3DES168,RC4_40,RC4_56,RC4_128,RC4_256)", new String [] {"AES256","AES192", "AES128", "RC4_256", "RC4_128", "3DES168", "3DES112", "DES", "RC4_56", "RC4_40"},false);

		nzdpis.add("dataIntegrityLevel","The level of data integrity to be used for data exchanged between the driver and the database server","Accepted", encrLevelArr,false);

		nzdpis.add("dataIntegrityTypes","Parenthesized, comma-separated list of data integrity types the driver is willing to support for data exchanged between the driver and the database server.","(MD5,SHA1,SHA256,SHA384,SHA512)", new String [] {"SHA1","MD5", "SHA256", "SHA384", "SHA512"},false);
		
		nzdpis.add("BatchMechanism","Indicates what mechanism should be used by the batch execution.","",new String[] {"","NativeBatch","SingleStatement"},false);
		nzdpis.add("SupportBinaryXML","Indicates whether XMLType with Binary storage is supported.","false", refCursors, false);  
		nzdpis.add("LobPrefetchSize","The desired LOB prefetch size that is the number of bytes for BLOBs or chars for CLOBs. Default is 4000.", "4000", null, false);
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

		statement.setFlags(transBeginFlags);
		statement.setSql("SAVEPOINT " + savepoint);
		
		statement.setProtocolVersion(protocolVersion);

		NSPTDAPacket.sendRequest(statement);
		NSPTDAPacket.finishRequestWithAck();
		
		NSPTDAPacket.readResponse();
		handleResponse(statement);
		// handleResponse fills gTTIoer, so this check is valid only after that call.
		if (gTTIoer.errorCode != 0) {
			String args[] = { gTTIoer.arg };
			
			throw netSession.exceptions.createWithVendorCode(6001,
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

		statement.setFlags(transBeginFlags);
		statement.setSql("ROLLBACK TO SAVEPOINT " + savepoint);
		
		statement.setProtocolVersion(protocolVersion);

		NSPTDAPacket.sendRequest(statement);
		NSPTDAPacket.finishRequestWithAck();
		
		NSPTDAPacket.readResponse();
		handleResponse(statement);
		if (gTTIoer.errorCode != 0) {
			String args[] = { gTTIoer.arg };
			
			throw netSession.exceptions.createWithVendorCode(6001,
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
		NSPTDAPacket.sendRequest(statement);
		NSPTDAPacket.finishRequestWithAck();
		
		NSPTDAPacket.readResponse();
		handleResponse(statement);
		if (gTTIoer.errorCode != 0) {
			String args[] = { gTTIoer.arg };
			pendingException = netSession.exceptions.createWithVendorCode(6001,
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
		NSPTDAPacket.sendRequest(statement);
		NSPTDAPacket.finishRequestWithAck();
		
		NSPTDAPacket.readResponse();
		handleResponse(statement);
		if (gTTIoer.errorCode != 0) {
			String args[] = { gTTIoer.arg };
			pendingException = netSession.exceptions.createWithVendorCode(6001,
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
				netSession.socket.setSoTimeout(timeout * 1000);
			}

			KeepAliveMessage statement = new KeepAliveMessage();
			NSPTDAPacket.sendRequest(statement);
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
		NSPTDAPacket.sendRequest(statement);
		NSPTDAPacket.finishRequestWithAck();
		NSPTDAPacket.readResponse();
		handleResponse(statement);
		if (gTTIoer.errorCode != 0) {
			String args[] = { gTTIoer.arg };
			pendingException = netSession.exceptions.createWithVendorCode(6001,
					args, gTTIoer.getSQLState(), gTTIoer.errorCode);
			throw pendingException;
		}
	}

	/**
	 * Cursors are closed before logoff because closing them needs the live session. Logoff runs
	 * before the sockets close. Any exception, including the one converted from a crypto dispose
	 * failure, is caught here and not reported to the caller.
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
					throw exceptions.toSQLException(e);
				}
			}
			if (netSession != null) {
				netSession.close();
			}
		    // The plain socket kept when a resend switched to SSL is closed last.
		    if(previousSocket != null) {
		    		previousSocket.close();
		    }
		} catch (Exception e) {
			// ignore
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
	return processRequest(request, gTTIoer);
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
}
