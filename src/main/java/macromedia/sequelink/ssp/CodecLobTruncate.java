/*
 * Truncates a LOB to lobLength. It writes the reference, type and locator, plus the ASCII encoding
 * name for type 2, then the new length. It stores the locator returned by the server back on the
 * LOB, so later LOB calls use the updated one.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

public class CodecLobTruncate extends CodecChainedPacket {
    private SspLob lob;
    private long lobLength;

    CodecLobTruncate(SspContext context, SspLob lob, long lobLength) {
        super(49, context);
        this.lob = lob;
	this.lobLength = lobLength;
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        int lobType = lob.getLobType();
        sos.writeSSPEnum(lobType);
        sos.writeSSPBinaryType(lob.getLocator());
	if (lobType == 2) {
	    Ssp ssp = context.getSsp();
	    // Restoring in finally means the length field, and any later use of the stream, keeps the
	    // original transliterator.
	    UtilTransliterator ut = sos.getTransliterator();
	    try	{
		sos.setTransliterator(ssp.getAsciiTransliterator());
		sos.writeSSPString(lob.getEncoding());
	    } finally {
		sos.setTransliterator(ut);
	    }
	}
	// Only the low 32 bits of the long length are written.
	sos.writeSSPUInt32((int)lobLength);
    }

    void decodeBodyPlus() throws IOException, SQLException {
        lob.setLocator(sis.readSSPBinaryType());
    }
}
