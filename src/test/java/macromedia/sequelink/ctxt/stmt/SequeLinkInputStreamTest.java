/*
 * Tests the SequeLink LOB streams against scripted replies. The input test feeds three partial
 * fetch replies: data, then an empty piece marked more, then an empty piece marked last. It checks
 * that the stream yields exactly the data and then ends. The output test checks that
 * SequeLinkOutputStream's write sends its partial bind while holding the Ssp's monitor. Each
 * StreamVariable only supplies the statement context, a non-null state and a total length of 3.
 */
package macromedia.sequelink.ctxt.stmt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import macromedia.sequelink.ssp.Chain;
import macromedia.sequelink.ssp.DiagnosticList;
import macromedia.sequelink.ssp.Ssp;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.sequelink.variables.StreamVariable;
import macromedia.slutil.UtilTransliterator;

class SequeLinkInputStreamTest {

	/** One partial fetch reply: a piece with its indicator (1 more follows, 0 last). */
	private static void piece(SspOutputStream server, int indicator, byte[] data) throws Exception {
		// Reply layout: call 17, indicator 1 for the part, then the piece's own indicator, the
		// bytes, and a closing 0.
		server.writeSSPInt32(17);
		server.writeSSPIndicator(1);
		server.writeSSPIndicator(indicator);
		server.writeSSPBinaryType(data);
		server.writeSSPInt32(0);
	}

	@Test
	void streamEndsOnEmptyLastPiece() throws Exception {
		ByteArrayOutputStream replies = new ByteArrayOutputStream();
		SspOutputStream server = new SspOutputStream(replies, new UtilTransliterator(StandardCharsets.US_ASCII));
		piece(server, 1, "abc".getBytes(StandardCharsets.US_ASCII));
		// An empty piece that says more follows must not end the stream; only the empty piece
		// marked last does.
		piece(server, 1, new byte[0]);
		piece(server, 0, new byte[0]);
		Ssp ssp = new Ssp(new ByteArrayInputStream(replies.toByteArray()), new ByteArrayOutputStream());
		StatementContext stmt = new StatementContext(ssp, new Chain(ssp), 7);
		StreamVariable column = new StreamVariable() {
			public StatementContext getContext() { return stmt; }
			public boolean isNull() { return false; }
			public int getTotalLength() { return 3; }
		};

		InputStream in = new SequeLinkInputStream(column, new DiagnosticList());
		assertArrayEquals("abc".getBytes(StandardCharsets.US_ASCII), in.readAllBytes());
		// After readAllBytes has drained the stream, a further read also returns -1.
		assertEquals(-1, in.read());
	}

	@Test
	void partialBindIsSentHoldingTheNetworkMutex() throws Exception {
		ByteArrayOutputStream replies = new ByteArrayOutputStream();
		SspOutputStream server = new SspOutputStream(replies, new UtilTransliterator(StandardCharsets.US_ASCII));
		// The scripted reply to the partial bind: call 18, part indicator 1, closing 0.
		server.writeSSPInt32(18);
		server.writeSSPIndicator(1);
		server.writeSSPInt32(0);
		Ssp[] ssp = new Ssp[1];
		boolean[] held = new boolean[1];
		// flush records whether the calling thread holds the Ssp's monitor when the request goes
		// out; the one-element array lets this anonymous stream refer to the Ssp built around it.
		ssp[0] = new Ssp(new ByteArrayInputStream(replies.toByteArray()), new ByteArrayOutputStream() {
			public void flush() { held[0] = Thread.holdsLock(ssp[0]); }
		});
		StatementContext stmt = new StatementContext(ssp[0], new Chain(ssp[0]), 7);
		StreamVariable param = new StreamVariable() {
			public StatementContext getContext() { return stmt; }
			public boolean isNull() { return false; }
			public int getTotalLength() { return 3; }
		};

		OutputStream out = new SequeLinkOutputStream(param, new DiagnosticList());
		out.write("abc".getBytes(StandardCharsets.US_ASCII));
		// held reflects the last flush, so it is true only if that flush happened while the Ssp
		// was locked.
		assertTrue(held[0]);
	}
}
