/*
 * Searches a LOB for a byte pattern starting from a given position. The request holds the
 * reference, LOB type, locator, start, an enum of 2 and the pattern written through the LOB's own
 * data writer. The reply position is read as unsigned, and both "no value" and zero become -1.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;

public class CodecGetLobPosition extends CodecChainedPacket {
    protected SspLob lob;
    protected byte[] pattern;
    protected long start;
    protected long position;

    CodecGetLobPosition(SspContext context, SspLob lob, byte[] pattern, long start) {
        super(44, context);
        this.lob = lob;
        this.pattern = pattern;
	this.start = start;
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(lob.getLobType());
        sos.writeSSPBinaryType(lob.getLocator());
        // The long start is narrowed to its low 32 bits for the unsigned field.
        sos.writeSSPUInt32((int)start);
	sos.writeSSPEnum(2);
	lob.writeLobData(sos, pattern, 0, pattern.length);
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        int indicator = sis.readSSPIndicator();
        if (indicator != -1) {
            // The mask keeps positions of 2^31 and above positive in the long.
            position = (sis.readSSPUInt32() & 0xFFFFFFFFL);
	    // A returned 0 and a null indicator both give -1. For example, a reply of 7 stays 7, while
	    // a reply of 0 becomes -1.
	    if (position == 0) {
		position = -1;
	    }
        } else {
	    position = -1;
	}
    }

    public long getPosition() {
        return position;
    }
}
