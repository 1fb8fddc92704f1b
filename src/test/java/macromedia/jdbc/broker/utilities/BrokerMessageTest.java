package macromedia.jdbc.broker.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class BrokerMessageTest {

	@Test
	void replyWithLongStringKeepsTypeAndText() throws Exception {
		// A real classpath is longer than the message buffer grows in one step
		String classpath = "x".repeat(5000);
		LogMessageBuilder log = new LogMessageBuilder(Logger.getLogger("broker.test"));
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket out = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
				Socket in = listener.accept()) {
			BrokerMessage sent = new BrokerMessage(log);
			sent.writeHeader(1, 129);
			sent.writeString(classpath);
			sent.sendMessage(out);

			BrokerMessage received = new BrokerMessage(log);
			received.receiveMessage(in);
			assertEquals(129, received.getMessageType());
			assertEquals(classpath, received.readString());
		}
	}
}
