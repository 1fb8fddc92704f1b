/*
 * Tests PidList's get-settings exchange over an Ssp that reads a reply scripted into replies and
 * writes its requests into requests. pidList() must be called after the reply is written, because
 * it snapshots replies as the Ssp's input. One test checks the request bytes and that a second
 * lookup of the same pid is served from the cache. The other checks that an error diagnostic is
 * thrown as an SQLException and also added to the list.
 */
package macromedia.sequelink.ctxt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import macromedia.sequelink.ctxt.stmt.StatementContext;
import macromedia.sequelink.ssp.Chain;
import macromedia.sequelink.ssp.DiagnosticList;
import macromedia.sequelink.ssp.Ssp;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilTransliterator;

class PidListTest {

	private final ByteArrayOutputStream replies = new ByteArrayOutputStream();
	private final SspOutputStream server = new SspOutputStream(replies, new UtilTransliterator(StandardCharsets.US_ASCII));
	private final ByteArrayOutputStream requests = new ByteArrayOutputStream();

	private PidList pidList() {
		Ssp ssp = new Ssp(new ByteArrayInputStream(replies.toByteArray()), requests);
		// 7 is the statement reference that later appears in the request bytes.
		return new PidList(4, new StatementContext(ssp, new Chain(ssp), 7));
	}

	@Test
	void getSettingsRequestWrittenAndReplyCached() throws Exception {
		server.writeSSPInt32(19);		// call
		server.writeSSPIndicator(1);	// plus part follows
		server.writeSSPFullInt32(1);
		server.writeSSPInt32(42);
		server.writeSSPInt32(0);		// no diagnostics
		PidList pids = pidList();

		// Pid 5 is asked for, and the 42 from the reply is returned.
		assertEquals(42, pids.getPidInt(5, new DiagnosticList()));
		// the second ask is answered from the table: no reply is left to read
		assertEquals(42, pids.getPidInt(5, new DiagnosticList()));

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(expected);
		for (int field : new int[] {1, 19, 7, 2, 2, 1, 5}) {	// packets, call, reference, context type, 2, asks, pid
			d.writeInt(field);
		}
		// Only one request was written, which shows the cached second lookup sent nothing.
		assertArrayEquals(expected.toByteArray(), requests.toByteArray());
	}

	@Test
	void errorDiagnosticThrownAndListed() throws Exception {
		server.writeSSPInt32(19);
		server.writeSSPIndicator(0);	// no plus part
		server.writeSSPInt32(1);
		server.writeSSPString("no such setting");
		// 54 becomes the SQLException's error code, and the text written above ends its message.
		server.writeSSPInt32(54);
		server.writeSSPEnum(1);			// error
		server.writeSSPEnum(3);
		server.writeSSPUInt32(19);
		server.writeSSPInt32(0);
		server.writeSSPInt32(0);
		DiagnosticList diagnostics = new DiagnosticList();

		SQLException e = assertThrows(SQLException.class, () -> pidList().getPidInteger(5, diagnostics));
		assertEquals(54, e.getErrorCode());
		assertTrue(e.getMessage().endsWith("no such setting"));
		// The diagnostic is thrown and also kept in the caller's list.
		assertEquals(1, diagnostics.size());
	}
}
