/*
 * Drives the client side of the user/password MGSS handshake against server replies built by hand.
 * A handle is created from MGSSFactory for HostUIDProvider.UID_PWD and given UID, PWD and HUID
 * attributes. Its first establishClientContext call yields a token, which is streamed and then
 * parsed as the server would parse it. reply() builds a server AttribListToken with a chosen
 * acceptor state and streams it. It then unstreams the token through the same handle to feed the
 * next round.
 */
package macromedia.sequelink.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import macromedia.sequelink.SequeLinkProperties;
import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilTransliterator;

class HostUIDHandshakeTest {

	/**
	 * Every stream in the test uses this one ASCII transliterator, so what is written reads back
	 * the same way.
	 */
	private static final UtilTransliterator ASCII = new UtilTransliterator(StandardCharsets.US_ASCII);

	/** A handle for user/password logon, from the providers that slje.properties names. */
	private static MGSSHandle userPasswordHandle() throws Exception {
		MGSSHandle handle = new MGSSFactory(SequeLinkProperties.getInstance()).create(HostUIDProvider.UID_PWD);
		Properties login = new Properties();
		login.put("UID", "scott");
		login.put("PWD", "tiger");
		login.put("HUID", "hostuser");
		handle.setAttribs(login);
		return handle;
	}

	/** The server's reply token, written as the server would and read back by the handle. */
	private static MGSSToken reply(MGSSHandle handle, int acceptorState) throws Exception {
		AttribListToken token = new AttribListToken();
		token.setProperties(new Properties());
		token.setVersion(1);
		token.setAcceptorState(acceptorState);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		token.streamToken(new SspOutputStream(wire, ASCII));
		return handle.unstreamToken(new SspInputStream(new ByteArrayInputStream(wire.toByteArray()), ASCII));
	}

	@Test
	void userPasswordTokenSentAndCompleteReplyAccepted() throws Exception {
		MGSSHandle handle = userPasswordHandle();
		// A null input token starts the exchange; the token returned is the client's first
		// message.
		MGSSToken first = handle.establishClientContext(null, "server", null);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		handle.streamToken(new SspOutputStream(wire, ASCII), first);

		AttribListToken atServer = new AttribListToken();
		atServer.unstreamToken(new SspInputStream(new ByteArrayInputStream(wire.toByteArray()), ASCII));
		assertEquals("scott", atServer.getProperties().getProperty("UID"));
		assertEquals("tiger", atServer.getProperties().getProperty("PWD"));
		// HUID is set on the handle but not carried in the token, and the highest version offered
		// is 1.
		assertNull(atServer.getProperties().getProperty("HUID"));
		assertEquals(Integer.valueOf(1), atServer.getMaxVersion());

		// Acceptor state 6 completes the exchange: no further token is returned and the handle
		// reports itself established.
		assertNull(handle.establishClientContext(null, "server", reply(handle, 6)));
		assertTrue(handle.isEstablished());
	}

	@Test
	void replyAskingForAnotherRoundIsRefused() throws Exception {
		MGSSHandle handle = userPasswordHandle();
		handle.establishClientContext(null, "server", null);
		// State 5 asks for another round, which this provider refuses as a defective token.
		MGSSToken again = reply(handle, 5);
		MGSSException e = assertThrows(MGSSException.class, () -> handle.establishClientContext(null, "server", again));
		assertEquals(MGSSException.DEFECTIVE_TOKEN, e.getMajor());
		// After that failure the context is gone, so retrying the same reply fails with NO_CONTEXT
		// instead.
		e = assertThrows(MGSSException.class, () -> handle.establishClientContext(null, "server", again));
		assertEquals(MGSSException.NO_CONTEXT, e.getMajor());
	}
}
