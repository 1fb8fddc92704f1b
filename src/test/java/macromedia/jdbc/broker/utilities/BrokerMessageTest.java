/*
 * Sends BrokerMessage frames over a real loopback socket pair and reads them back on the other
 * end, checking that the header's message type and the written fields survive. One case writes a
 * 5000-character string, more than the buffer grows in one step. The other sends two frames back
 * to back and reads them with separate receiveMessage calls, so each read must stop at the end of
 * its own frame.
 */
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
			// writeHeader must come before any field; 129 is the type read back later through
			// getMessageType.
			sent.writeHeader(1, 129);
			sent.writeString(classpath);
			sent.sendMessage(out);

			BrokerMessage received = new BrokerMessage(log);
			received.receiveMessage(in);
			assertEquals(129, received.getMessageType());
			assertEquals(classpath, received.readString());
		}
	}

	@Test
	void messagesSentTogetherAreReadOneByOne() throws Exception {
		LogMessageBuilder log = new LogMessageBuilder(Logger.getLogger("broker.test"));
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket out = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
				Socket in = listener.accept()) {
			BrokerMessage sent = new BrokerMessage(log);
			// One BrokerMessage is reused: types 2 and 3 each get a header, one int equal to the
			// type, and a send.
			for (int type = 2; type <= 3; type++) {
				sent.writeHeader(1, type);
				sent.writeInt(type);
				sent.sendMessage(out);
			}
			// A five-second timeout turns a read that waits for bytes that never come into a
			// failure instead of a hang.
			in.setSoTimeout(5000);
			BrokerMessage received = new BrokerMessage(log);
			received.receiveMessage(in);
			assertEquals(2, received.readInt());
			received.receiveMessage(in);
			assertEquals(3, received.readInt());
		}
	}
}
