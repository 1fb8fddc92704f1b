/*
 * Same LOB read request as its parent, but for LOB type 2 it also sends the LOB's encoding name
 * after the locator. That string is written with the ASCII transliterator, and the reply is
 * decoded by the inherited code.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;

import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

public class CodecGetLobData9 extends CodecGetLobData {
    CodecGetLobData9(SspContext context, SspLob lob, byte[] buffer,
                     int bufferOffset, long lobOffset, int lengthToRead) {
        super(context, lob, buffer, bufferOffset, lobOffset, lengthToRead);
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        int lobType = lob.getLobType();
        sos.writeSSPEnum(lobType);
        sos.writeSSPBinaryType(lob.getLocator());
	if (lobType == 2) {
	    Ssp ssp = context.getSsp();
	    // The current transliterator is saved and restored in finally, so later strings, and the
	    // stream after an exception, keep their original encoding.
	    UtilTransliterator ut = sos.getTransliterator();
	    try	{
		sos.setTransliterator(ssp.getAsciiTransliterator());
		sos.writeSSPString(lob.getEncoding());
	    } finally {
		sos.setTransliterator(ut);
	    }
	}
        sos.writeSSPUInt32((int)lobOffset);
        sos.writeSSPInt32(lengthToRead);
    }
}
