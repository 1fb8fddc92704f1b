/*
 * Runs the broker as a separate JVM, using the test's own java executable and class path, in a
 * temporary directory, and talks to it over loopback sockets. Options go in as --NAME=value
 * arguments. The broker logs through a java.util.logging properties file written beside it, and
 * tests read that log to see what it did. Client-side tests build a BrokerConfig with one-second
 * idle and ping settings, so that shutdowns happen within seconds. After each test, every
 * descendant process of the test JVM is destroyed.
 */
package macromedia.jdbc.broker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import macromedia.jdbc.broker.client.BrokerClient;
import macromedia.jdbc.broker.utilities.LogMessageBuilder;

/**
 * The broker's jobs, each through a real broker JVM on loopback. The data server it launches is
 * the stand-in in stubs/java.
 */
class BrokerTest {

	/**
	 * Driver build text passed unchanged to every requestConnection call.
	 */
	private static final String DRIVER_BUILD = "[test][Broker Test JDBC Driver]Driver Version: 1.0 (1)";

	/** The client side logs its requests; only problems are shown */
	private static final Logger CLIENT_LOGGER = Logger.getLogger("broker.test");

	static {
		CLIENT_LOGGER.setLevel(Level.WARNING);
	}

	/**
	 * JUnit gives each test a fresh directory; it is the broker's working directory, so its
	 * logging properties, log and output files all land there.
	 */
	@TempDir
	Path dir;

	@AfterEach
	void endProcesses() {
		// The brokers started here and the data servers they started, by id
		List<ProcessHandle> started = ProcessHandle.current().descendants().collect(Collectors.toList());
		started.forEach(ProcessHandle::destroy);
	}

	/** Start the broker as the README does, in dir, logging to dir/broker.log */
	private Process startBroker(String... options) throws IOException {
		// Backslashes become forward slashes because a properties file reads a backslash as an
		// escape, which would strip the separators from a Windows path.
		String logFile = dir.resolve("broker.log").toString().replace('\\', '/');
		// Written inside dir under the name in BrokerConstants.BROKER_LOGGING_PROPERTIES; it
		// routes INFO and above to broker.log through SimpleFormatter.
		Files.write(dir.resolve(BrokerConstants.BROKER_LOGGING_PROPERTIES),
				Arrays.asList("handlers=java.util.logging.FileHandler", ".level=INFO",
						"java.util.logging.FileHandler.pattern=" + logFile,
						"java.util.logging.FileHandler.formatter=java.util.logging.SimpleFormatter"));
		// Same java executable and class path as the test JVM, with Broker as the main class, so
		// the broker runs the code under test.
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Broker.class.getName()));
		command.addAll(Arrays.asList(options));
		// stderr is merged into stdout and both go to dir/broker.out; start() returns without
		// waiting for the broker to listen.
		return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("broker.out").toFile()).start();
	}

	/**
	 * Whole log as UTF-8 text; throws IOException if the broker never created the file.
	 */
	private String brokerLog() throws IOException {
		return new String(Files.readAllBytes(dir.resolve("broker.log")), StandardCharsets.UTF_8);
	}

	/**
	 * Binding port 0 on loopback lets the OS pick a free port, which is read and then released
	 * when the socket closes.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/**
	 * Polls for about ten seconds at most, with 100 connect attempts 100 ms apart. Returns true on
	 * the first connect that succeeds and closes that socket at once.
	 */
	private static boolean answers(int port) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
				return true;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		return false;
	}

	/**
	 * Client settings for a broker on brokerPort: a one-second broker idle timeout and ping
	 * interval, a 20-second server launch timeout, and the test JVM's java home and class path
	 * with no extra JVM arguments.
	 */
	private static BrokerConfig clientConfig(int brokerPort) {
		BrokerConfig config = new BrokerConfig(new LogMessageBuilder(CLIENT_LOGGER));
		config.brokerPortNumber = brokerPort;
		config.brokerIdleTimeout = 1;
		config.brokerPingInterval = 1;
		config.serverLaunchTimeout = 20;
		config.javaHome = new File(System.getProperty("java.home"));
		config.jvmArgs = "";
		config.jvmClassPath = System.getProperty("java.class.path");
		return config;
	}

	@Test
	void brokerListensAndEndsWhenIdle() throws Exception {
		// Two separate free ports: one for clients and one for the data server listener.
		int clientPort = freePort();
		int serverPort = freePort();
		Process broker = startBroker("--BROKERPORTNUMBER=" + clientPort, "--SERVERLISTENERPORT=" + serverPort,
				"--BROKERIDLETIMEOUT=1", "--BROKERPINGINTERVAL=1");

		assertTrue(answers(clientPort));
		assertTrue(answers(serverPort));
		// With no data server ever requested, the one-second idle timeout must end the broker
		// within 20 seconds.
		assertTrue(broker.waitFor(20, TimeUnit.SECONDS));
		assertTrue(brokerLog().contains("There have been no Data Servers running for"));
	}

	@Test
	void requestLaunchesBrokerAndDataServerAndReusesIt() throws Exception {
		// The test starts no broker itself on this port before the first request.
		BrokerConfig config = clientConfig(freePort());
		BrokerClient client = new BrokerClient(1, config);

		String first = client.requestConnection(null, DRIVER_BUILD, config);
		String second = client.requestConnection(null, DRIVER_BUILD, config);

		// The reply is an address string that parseHost and parsePort split; the host is the IPv4
		// loopback address.
		assertEquals("127.0.0.1", BrokerClient.parseHost(first));
		// An identical second address shows that the same data server was handed out again.
		assertEquals(first, second);
		assertTrue(answers(BrokerClient.parsePort(first)));
	}

	@Test
	void dataServerInUseStaysAndIsShutDownWhenIdle() throws Exception {
		int clientPort = freePort();
		// The server idle timeout is 1 s and the broker idle timeout 30 s, so the broker outlives
		// the data server's shutdown and can log it.
		Process broker = startBroker("--BROKERPORTNUMBER=" + clientPort, "--BROKERPINGINTERVAL=1",
				"--SERVERIDLETIMEOUT=1", "--BROKERIDLETIMEOUT=30");
		assertTrue(answers(clientPort));
		BrokerConfig config = clientConfig(clientPort);

		String address = new BrokerClient(1, config).requestConnection(null, DRIVER_BUILD, config);
		// The broker's first child process is taken as the data server; get() fails the test if it
		// has none.
		ProcessHandle dataServer = broker.toHandle().children().findFirst().get();
		try (Socket use = new Socket(InetAddress.getLoopbackAddress(), BrokerClient.parsePort(address))) {
			// In use for longer than the idle timeout, the heartbeats keep it registered
			Thread.sleep(3000);
			// After 3 s of use, well past the 1-second server idle timeout, the same address comes
			// back and the process is still alive.
			assertEquals(address, new BrokerClient(1, config).requestConnection(null, DRIVER_BUILD, config));
			assertTrue(dataServer.isAlive());
		}

		// Once the socket is closed the data server must exit within 15 s, or get() throws
		// TimeoutException.
		dataServer.onExit().get(15, TimeUnit.SECONDS);
		assertTrue(brokerLog().contains("Data Server had no active connections for the timeout period, shut it down."));
	}

	@Test
	void dataServerThatCannotStartIsAnsweredAtOnce() throws Exception {
		int clientPort = freePort();
		startBroker("--BROKERPORTNUMBER=" + clientPort, "--BROKERPINGINTERVAL=1");
		assertTrue(answers(clientPort));
		BrokerConfig config = clientConfig(clientPort);
		// dir/nojava is never created, so no data server JVM can be launched from it.
		config.javaHome = dir.resolve("nojava").toFile();
		config.serverLaunchTimeout = 5;

		// Each reply comes before the timeout and holds no server address
		for (int i = 0; i < 2; i++) {
			// Each request uses a fresh BrokerClient and must throw RuntimeException.
			assertThrows(RuntimeException.class,
					() -> new BrokerClient(1, config).requestConnection(null, DRIVER_BUILD, config));
		}
	}

	/** The broker ends at once and its log tells why */
	private void assertRefused(String message, String... options) throws Exception {
		// No wait for the port here, because a refused start may never listen.
		Process broker = startBroker(options);
		// waitFor is false if the broker still runs after 10 s; the log is printed as the failure
		// message when the text is missing.
		assertTrue(broker.waitFor(10, TimeUnit.SECONDS));
		assertTrue(brokerLog().contains(message), brokerLog());
	}

	@Test
	void unknownOptionIsRefused() throws Exception {
		// The offending argument is echoed in brackets after the message.
		assertRefused("Configuration. Unknown option.[arg=--NOSUCHOPTION=1]", "--BROKERPORTNUMBER=" + freePort(),
				"--NOSUCHOPTION=1");
	}

	@Test
	void portOutOfRangeIsRefused() throws Exception {
		// 70000 is above 65535, the largest TCP port.
		assertRefused("Client Listener Port number out of range", "--BROKERPORTNUMBER=70000");
	}

	@Test
	void missingPortIsRefused() throws Exception {
		// Without --BROKERPORTNUMBER the broker refuses to start; the message ends with the
		// arguments it was given.
		assertRefused("ClientListenerPort not specified in =--BROKERIDLETIMEOUT=1", "--BROKERIDLETIMEOUT=1");
	}
}
