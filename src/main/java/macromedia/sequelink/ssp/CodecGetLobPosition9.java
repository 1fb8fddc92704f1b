/*
 * Pattern search on a LOB, like its parent, except that a type 2 LOB also sends its encoding name
 * in ASCII between the locator and the start position. Decoding the reply, and mapping a missing
 * or zero position to -1, is inherited.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;

import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

public class CodecGetLobPosition9 extends CodecGetLobPosition {
    CodecGetLobPosition9(SspContext context, SspLob lob, byte[] pattern, long start) {
        super(context, lob, pattern, start);
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        int lobType = lob.getLobType();
        sos.writeSSPEnum(lobType);
        sos.writeSSPBinaryType(lob.getLocator());
	if (lobType == 2) {
	    Ssp ssp = context.getSsp();
	    // The previous transliterator is put back in finally, so the start, enum and pattern that
	    // follow are written with the stream's usual setting.
	    UtilTransliterator ut = sos.getTransliterator();
	    try {
		sos.setTransliterator(ssp.getAsciiTransliterator());
		sos.writeSSPString(lob.getEncoding());
	    } finally {
		sos.setTransliterator(ut);
	    }

	}
        sos.writeSSPUInt32((int)start);
	sos.writeSSPEnum(2);
	lob.writeLobData(sos, pattern, 0, pattern.length);
    }
}
