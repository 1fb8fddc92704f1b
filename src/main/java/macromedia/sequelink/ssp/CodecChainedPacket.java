package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;

/**
 * One request of a Chain. The chain writes the call number and has encodeBody write the rest; the
 * reply comes back as a "minus" part, which always arrives, and a "plus" part, which arrives only
 * when the server carried the request out.
 */
public abstract class CodecChainedPacket {
    protected int sspCall;
    protected SspContext context;
    protected SspOutputStream sos;
    protected SspInputStream sis;

    protected CodecChainedPacket(int sspCall, SspContext context) {
        this.sspCall = sspCall;
        this.context = context;
    }

    abstract void encodeBody() throws IOException, UtilException;

    void decodeBodyMinus() throws IOException, SQLException, UtilException {
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
    }
}
