/*
 * Logs on for XA use. It encodes the attribute list followed by an empty string and two zero
 * integers. From the reply it takes the context reference and an XA return code, which
 * getXaRetCode exposes.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;

public class CodecLogonForXa extends CodecChainedPacket {
    private AttribList logonParameters;
    private int xaRetCode;

    CodecLogonForXa(AttribList logonParameters, SspContext context) {
        super(48, context);
        this.logonParameters = logonParameters;
    }

    void encodeBody() throws IOException, UtilException {
        logonParameters.encode(sos);
	sos.writeSSPString(""); // Logonxtra
        sos.writeSSPInt32(0); // Logonxtra
        sos.writeSSPInt32(0); // XaFlags
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        // Storing the reference here gives later requests the reference value they write first.
        context.reference = sis.readSSPRefNum();
        xaRetCode = sis.readSSPInt32();
    }

    public int getXaRetCode() {
	return xaRetCode;
    }
}
