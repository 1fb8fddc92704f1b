/*
 * Checks that CodecGetLobLength reads the LOB length as an unsigned 32-bit value. A scripted reply
 * carrying 0x80000000 is sent through a Chain holding the codec, and the SspLob records what
 * setLobLength receives. As a signed int that value would be negative, so getting 2147483648 shows
 * it was widened without sign.
 */
package macromedia.sequelink.ssp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import macromedia.sequelink.ctxt.stmt.StatementContext;
import macromedia.slutil.UtilTransliterator;

class CodecGetLobLengthTest {

	@Test
	void lengthOf2GiBStaysPositive() throws Exception {
		ByteArrayOutputStream replies = new ByteArrayOutputStream();
		SspOutputStream server = new SspOutputStream(replies, new UtilTransliterator(StandardCharsets.US_ASCII));
		server.writeSSPInt32(43);
		server.writeSSPIndicator(1);
		server.writeSSPIndicator(0);
		server.writeSSPUInt32(0x80000000);
		server.writeSSPInt32(0);
		Ssp ssp = new Ssp(new ByteArrayInputStream(replies.toByteArray()), new ByteArrayOutputStream());
		Chain chain = new Chain(ssp);
		long[] length = new long[1];
		// Only setLobLength matters here; the other members return fixed values or do nothing.
		SspLob lob = new SspLob() {
			public int getLobType() { return 1; }
			public byte[] getLocator() { return new byte[] {1}; }
			public void setLocator(byte[] locator) { }
			public String getEncoding() { return null; }
			public void setLobLength(long l) { length[0] = l; }
			public void setMoreToCome(boolean moreToCome) { }
			public int readLobData(SspInputStream istrm, byte[] buffer, int off, int len) { return 0; }
			public void writeLobData(SspOutputStream ostrm, byte[] buffer, int off, int len) { }
		};

		chain.add(new CodecGetLobLength(new StatementContext(ssp, chain, 7), lob));
		// send runs the chain against the Ssp, and the codec's reply handling passes the decoded
		// length to setLobLength.
		chain.send(new DiagnosticList());
		assertEquals(0x80000000L, length[0]);
	}
}
