/*
 * Serves one Data Server connection by reading heartbeat messages in a loop. The first heartbeat
 * links the socket to the BrokerDataServer stored as the payload of the PendingRequest that
 * matches the reported server id. Each heartbeat's activity and timing figures go to
 * BrokerDataServer.updateStatistics, and when that leaves the server in SHUTDOWN, a type 3 message
 * tells the Data Server to stop. A wrong message type, an unknown id, an unsupported protocol
 * version or an exception ends the loop, and the socket is closed in the finally block.
 */
package macromedia.jdbc.broker;

import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;
import macromedia.jdbc.broker.utilities.BrokerMessage;
import macromedia.jdbc.broker.utilities.LogMessageBuilder;
import macromedia.jdbc.broker.utilities.SocketUtil;

public class BrokerServerSideThread implements Runnable {
	Socket socket;
	BrokerMessage messageChannel;
	LogMessageBuilder brokerLog;

	BrokerServerSideThread(Socket socket) {
		brokerLog = new LogMessageBuilder((Logger.getLogger(BrokerConstants.LOGGER_NAME)));
		this.messageChannel = new BrokerMessage(brokerLog);
		this.socket = socket;
		if (brokerLog.isFinestLoggable()) {
			brokerLog.startLogMessage("Creating BrokerServerSideThread.");
			brokerLog.log(Level.FINEST, "BrokerServerSideThread.BrokerServerSideThread");
		}
	}

	public void run() {

		// Started to handle messages for a newly started Data Server
		BrokerDataServer server = null;
		// bFirstHeartbeat stays true only until the end of the first pass, so the id lookup and
		// linking happen once per connection.
		boolean bMore = true;
		boolean bFirstHeartbeat = true;
		try {
			while (bMore) {
				messageChannel.receiveMessage(socket);
				int version = messageChannel.getProtocolVersion();
				int type = messageChannel.getMessageType();
				// Only heartbeats are accepted here. Anything else shuts down the linked server,
				// if there is one, and leaves the loop; the break skips the bFirstHeartbeat
				// update.
				if (type != BrokerConstants.HEARTBEAT_MESSAGE_TYPE) {
					if (brokerLog.isSevereLoggable()) {
						brokerLog.startLogMessage("Protocol Error. ");
						brokerLog.addText("Broker expecting Heartbeat message from Data Server.");
						if (server != null)
							server.logStatistics(brokerLog);
						else {
							brokerLog.addText("Data Server has not correctly responded and cannot be identified.");
						}
						brokerLog.addIntPair("Message Type", type);
						brokerLog.log(Level.SEVERE, "BrokerServerSideThread.run");
					}
					if (server != null)
						server.shutdown(brokerLog);
					bMore = false;
					break;
				}
				int id = 0;
				// The version 1 body is read in a fixed order: an int server id, an int listener
				// port, an int in-use flag (any value above 0 means in use), then four longs for
				// report time, CPU time, server-reported time and GC time.
				switch (version) {
				case BrokerConstants.PROTOCOL_VERSION_1:
					id = messageChannel.readInt();
					int serverPort = messageChannel.readInt();
					if (brokerLog.isFinestLoggable()) {
						brokerLog.startLogMessage("Data Server heartbeat. Received Heartbeat from Data Server");
						brokerLog.addIntPair("Protocol Version", version);
						brokerLog.addIntPair("Message Type", type);
						brokerLog.addIntPair("Server ID", id);
						brokerLog.addIntPair("Server Listener", serverPort);
						brokerLog.log(Level.FINEST, "BrokerServerSideThread.run");
					}
					if (bFirstHeartbeat) {
						// this is the first heartbeat we have received from the
						// child server
						if (brokerLog.isFinestLoggable()) {
							brokerLog.startLogMessage("Data Server heartbeat.  First Heartbeat from Data Server");
							brokerLog.log(Level.FINEST, "BrokerServerSideThread.run");
						}
						// The id must match a registered PendingRequest whose payload is the
						// BrokerDataServer for this Data Server.
						PendingRequest pr = PendingRequest.findById(id);
						if (pr == null) {
							if (brokerLog.isSevereLoggable()) {
								brokerLog.startLogMessage("Protocol Error. ");
								brokerLog.addText("Broker expecting Heartbeat contains invalid Server ID.");
								brokerLog.addIntPair("Server ID", id);
								brokerLog.addText(
										"Data Server has not correctly responded and cannot be identified.");
								brokerLog.log(Level.SEVERE, "BrokerServerSideThread.run");
							}
							bMore = false;
							// This break leaves only the switch; the loop then stops because bMore
							// is false. Since server is still null, nothing is shut down or
							// removed.
							break;
						}
						server = (BrokerDataServer) pr.getPayload();
						server.socket = socket;
						server.serverPort = serverPort;
						String remoteAddress = socket.getRemoteSocketAddress().toString();
						if (remoteAddress.startsWith("/") && Character.isDigit(remoteAddress.charAt(1))) {
							// Sometimes the address starts with '/' as in /203.0.113.4:12345
							remoteAddress = remoteAddress.substring(1);
						}

						server.serverHost = remoteAddress.substring(0, remoteAddress.lastIndexOf(':'));
						// Only a STARTING server is promoted; any other state is kept as it is.
						if (server.state == BrokerDataServer.ServerState.STARTING) {
							server.state = BrokerDataServer.ServerState.RUNNING;
						}
						// Socket, port, host and state are all filled in before the request is
						// signalled.
						pr.signalReady();
					}
					boolean bInUse = 0 < messageChannel.readInt();
					long lReportTime = messageChannel.readLong();
					long lCpuTime = messageChannel.readLong();
					long lServerReportedTime = messageChannel.readLong();
					long lGcTime = messageChannel.readLong();

					if (brokerLog.isInfoLoggable()) {
						brokerLog.startLogMessage("Data Server heartbeat");
						brokerLog.addLogPair("Server Address", server.serverHost + ':' + server.serverPort);
						brokerLog.addLogPair("Database Activity", bInUse);
						brokerLog.addLogPair("Report Time", LogMessageBuilder.formatTimestamp(lReportTime));
						brokerLog.addLongPair("Server CPU Time", lCpuTime);
						brokerLog.addLongPair("Server GC Time", lGcTime);
						brokerLog.log(Level.INFO, "BrokerServerSideThread.run");
					}
					// updateStatistics can set SHUTDOWN when a RUNNING server has been idle longer
					// than serverIdleTimeout, or when an AGING server reports no activity; the
					// check below acts on that.
					server.updateStatistics(bInUse, lReportTime, lCpuTime, lServerReportedTime, lGcTime, brokerLog);

					if (server.state == BrokerDataServer.ServerState.SHUTDOWN) {
						// Message type 3 tells the Data Server to shut down
						messageChannel.writeHeader(BrokerConstants.PROTOCOL_VERSION_1, 3);
						messageChannel.sendMessage(socket);
						// After the stop message is sent, the loop ends and the finally block
						// closes the socket.
						bMore = false;
					}
					break;
				default:
					if (brokerLog.isSevereLoggable()) {
						brokerLog.startLogMessage("Protocol Error. ");
						brokerLog.addText("Broker expecting Heartbeat contains unsupported Protocol Version.");
						brokerLog.addIntPair("Protocol Version", version);
						// When bFirstHeartbeat is false, server was linked on an earlier pass, so
						// its statistics can be logged.
						if (!bFirstHeartbeat) {
							server.logStatistics(brokerLog);
						} else {
							brokerLog.addText("Data Server has not correctly responded and cannot be identified.");
						}
						brokerLog.log(Level.SEVERE, "BrokerServerSideThread.run");
					}
					if (server != null)
						server.shutdown(brokerLog);
					bMore = false;
					break;
				}
				bFirstHeartbeat = false;
			}
		} catch (Exception e) {
			// Any exception from reading, writing or processing shuts down the linked server; it
			// is logged at INFO, not SEVERE.
			if (brokerLog.isInfoLoggable()) {
				brokerLog.startLogMessage("Error communicating with Data Server. ");
				brokerLog.addText("[Exception=" + e.getMessage() + "]");
				if (server != null)
					server.logStatistics(brokerLog);
				brokerLog.log(Level.INFO, "BrokerServerSideThread.run");
			}
			if (server != null)
				server.shutdown(brokerLog);
		} finally {
			// The socket is closed on every path, including after the stop message and after
			// protocol errors.
			SocketUtil.closeSocket(this.socket);
		}
		if (brokerLog.isInfoLoggable()) {
			brokerLog.startLogMessage("Data Server thread shutting down");
			if (server != null)
				server.logStatistics(brokerLog);
			brokerLog.log(Level.INFO, "BrokerServerSideThread.run");
		}
		// The pending request entry is removed only when a server was linked, and only after its
		// socket has been closed.
		if (server != null)
			PendingRequest.removeById(server.serverId);
	}
}
