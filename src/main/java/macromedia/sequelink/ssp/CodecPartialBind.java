package macromedia.sequelink.ssp;

import java.io.IOException;

/**
 * Sends the next piece of a long parameter value. The total size goes with the first piece only;
 * an indicator of -1 sends a NULL value with no data. Its call number, 18, is this client's
 * choice.
 */
public class CodecPartialBind extends CodecChainedPacket {
    private int totalSize;
    private int bytesToSend;
    private int indicator;
    private byte[] data;

    CodecPartialBind(SspContext context) {
        super(18, context);
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public void setBytesToSend(int bytesToSend) {
        this.bytesToSend = bytesToSend;
    }

    public void setIndicator(int indicator) {
        this.indicator = indicator;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    void encodeBody() throws IOException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPIndicator(indicator);
        sos.writeSSPInt32(totalSize);
        sos.writeSSPInt32(bytesToSend);
        if (bytesToSend > 0) {
            sos.write(data, 0, bytesToSend);
        }
    }
}
