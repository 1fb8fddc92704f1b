/*
 * Length request for a LOB. For LOB type 2 it appends the LOB's encoding name, written in ASCII,
 * after the locator. Decoding the reply, an optional unsigned length, is left to
 * CodecGetLobLength.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;

import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

public class CodecGetLobLength9 extends CodecGetLobLength {
    CodecGetLobLength9(SspContext context, SspLob lob) {
        super(context, lob);
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        int lobType = lob.getLobType();
        sos.writeSSPEnum(lobType);
        sos.writeSSPBinaryType(lob.getLocator());
	if (lobType == 2) {
	    Ssp ssp = context.getSsp();
	    // Restoring in finally keeps the stream's own transliterator for everything written after
	    // this string, even when writing the encoding fails.
	    UtilTransliterator ut = sos.getTransliterator();
	    try {
		sos.setTransliterator(ssp.getAsciiTransliterator());
		sos.writeSSPString(lob.getEncoding());
	    } finally {
		sos.setTransliterator(ut);
	    }

	}
    }
}
