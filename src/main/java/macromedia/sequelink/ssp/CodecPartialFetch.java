package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Fetches the next piece of the long value pending on a statement, from offsetAtServer, into the
 * buffer that setData gives. Its call number, 17, is this client's choice.
 */
public class CodecPartialFetch extends CodecChainedPacket {
    private byte[] data;
    private int offset;
    private int length;
    private int offsetAtServer;
    private int indicator;
    private int lengthReturned;

    CodecPartialFetch(SspContext context) {
        super(17, context);
    }

    public void setData(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public void setOffsetAtServer(int offsetAtServer) {
        this.offsetAtServer = offsetAtServer;
    }

    /**
     * -1 for a NULL value, 0 when this piece was the last, 1 when more follows.
     */
    public int getIndicator() {
        return indicator;
    }

    public int getLengthReturned() {
        return lengthReturned;
    }

    void encodeBody() throws IOException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPUInt32(offsetAtServer);
        sos.writeSSPInt32(length);
    }

    void decodeBodyPlus() throws IOException, SQLException {
        indicator = sis.readSSPIndicator();
        lengthReturned = 0;
        if (indicator != -1) {
            // The piece comes as a binary value; it must fit the room asked for.
            int len = sis.readSSPInt32();
            if (len < 0 || len > length) {
                throw Diagnostic.ClientCoreError(7366);
            }
            sis.readFully(data, offset, len);
            lengthReturned = len;
        }
    }
}
