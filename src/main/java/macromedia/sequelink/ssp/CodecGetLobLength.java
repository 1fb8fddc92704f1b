package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;

/**
 * Asks the server for the length of a LOB and stores it on the lob.
 */
public class CodecGetLobLength extends CodecChainedPacket {

    protected SspLob lob;

    CodecGetLobLength(SspContext context, SspLob lob) {
        super(43, context);
        this.lob = lob;
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(lob.getLobType());
        sos.writeSSPBinaryType(lob.getLocator());
    }

    void decodeBodyPlus() throws IOException, SQLException {
        int indicator = sis.readSSPIndicator();
        long lobLength = 0L;
        if (indicator != -1) {
            // The unsigned read is OR-ed into a zero long, so the stored length is 0 when the
            // indicator is -1; the mask keeps lengths of 2^31 and above positive.
            lobLength |= sis.readSSPUInt32() & 0xFFFFFFFFL;
        }
        lob.setLobLength(lobLength);
    }
}
