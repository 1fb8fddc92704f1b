package macromedia.sequelink.ctxt.stmt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
		assertEquals(-1, in.read());
	}
}
