/*
 * Encodes the logon attribute list and stores the reference number from the reply in
 * context.reference, which the other codecs write at the start of their requests.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;

class CodecLogon extends CodecChainedPacket {
    AttribList logonParameters;

    CodecLogon(AttribList logonParameters, SspContext context) {
        super(12, context);
        this.logonParameters = logonParameters;
    }

    void encodeBody() throws IOException, UtilException {
        logonParameters.encode(sos);
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        // Until this reply is decoded, the context has no reference from the server to put in
        // other requests.
        context.reference = sis.readSSPRefNum();
    }
}
