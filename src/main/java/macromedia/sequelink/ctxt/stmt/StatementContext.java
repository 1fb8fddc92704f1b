package macromedia.sequelink.ctxt.stmt;

import java.sql.SQLException;

import macromedia.sequelink.ctxt.Context;
import macromedia.sequelink.ssp.Chain;
import macromedia.sequelink.ssp.CodecChainedPacket;
import macromedia.sequelink.ssp.DiagnosticList;
import macromedia.sequelink.ssp.Ssp;

/**
 * A statement's context on the server. It shares its connection's Ssp and Chain; requests on the
 * wire hold the Ssp as their lock.
 */
public class StatementContext extends Context {
	private static final int STATEMENT = 2;	// context type sent to the server

	private static final int XFER_BUFFER_SIZE = 4096;

	private byte[] xferBuffer;

	/**
	 * True between preCancel and postCancel, while a request of this statement is on the wire.
	 */
	private volatile boolean inRequest;

	public StatementContext(Ssp ssp, Chain chain, int reference) {
		this.ssp = ssp;
		this.chain = chain;
		this.reference = reference;
		this.type = STATEMENT;
		this.isActive = true;
	}

	public void deactivate(DiagnosticList dl) throws SQLException {
		isActive = false;
	}

	public Object getNetMutex() {
		return ssp;
	}

	public void preCancel() {
		inRequest = true;
	}

	public void postCancel() {
		inRequest = false;
	}

	public void add(CodecChainedPacket packet) {
		chain.add(packet);
	}

	public void send(DiagnosticList l) throws SQLException {
		chain.send(l);
	}

	/**
	 * The buffer that stream parameters copy their data through, made on first use.
	 */
	public byte[] getXferBuffer() {
		if (xferBuffer == null) {
			xferBuffer = new byte[XFER_BUFFER_SIZE];
		}
		return xferBuffer;
	}
}
