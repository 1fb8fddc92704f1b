/*
 * Stand-in for the data server program macromedia.phoenix.sql.BrokerServer, the JVM that the
 * broker launches (ActiveServerMap.startServer) and that is not part of this tree. It takes the
 * arguments the broker passes, listens on a loopback port, counts the connections open on that
 * port as its use, and runs the project's ServerHeartbeat against the broker, which registers it
 * and later tells it to shut down. It serves no databases.
 */
package macromedia.phoenix.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import macromedia.jdbc.broker.server.ServerHeartbeat;

public class BrokerServer {

	/** Connections open on the listener port */
	private static final AtomicInteger inUse = new AtomicInteger();

	/** The use reported in each heartbeat: the number of open connections */
	public static Integer getUsage() {
		return Integer.valueOf(inUse.get());
	}

	/**
	 * Arguments as the broker passes them: --port n --brokeraddr host:port --brokerheartbeat secs
	 * --brokerserverid id --nullerror true --nulloutput true
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		if ("true".equals(options.get("--nulloutput"))) {
			System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		}
		if ("true".equals(options.get("--nullerror"))) {
			System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		}

		ServerSocket listener = new ServerSocket(Integer.parseInt(options.getOrDefault("--port", "0")), 50,
				InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> accept(listener), "Listener");
		acceptor.setDaemon(true);
		acceptor.start();

		// The broker reads the first number of a heartbeat as the id it gave this server and the
		// second as the listener port, so they go in that order.
		new ServerHeartbeat(options.get("--brokeraddr"), listener.getLocalPort(),
				Integer.parseInt(options.get("--brokerheartbeat")), Integer.parseInt(options.get("--brokerserverid")),
				BrokerServer.class.getMethod("getUsage")).run();

		// run() ends the JVM itself on shutdown; it returns only when the broker cannot be reached
		System.exit(1);
	}

	private static void accept(ServerSocket listener) {
		while (true) {
			Socket socket;
			try {
				socket = listener.accept();
			} catch (IOException e) {
				return;
			}
			inUse.incrementAndGet();
			Thread reader = new Thread(() -> {
				// The connection counts as use until the client closes it
				try (Socket s = socket; InputStream in = s.getInputStream()) {
					while (in.read() != -1) {
					}
				} catch (IOException e) {
				} finally {
					inUse.decrementAndGet();
				}
			}, "Connection");
			reader.setDaemon(true);
			reader.start();
		}
	}
}
