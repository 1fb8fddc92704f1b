/*
 * Reads a slice of a LOB into a caller's buffer. The request carries the reference, LOB type,
 * locator, start offset and length. The reply's indicator decides whether data follows. The
 * reply's locator replaces the LOB's locator in every case, and the LOB is told whether more data
 * remains, so the caller can loop on it.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;

public class CodecGetLobData extends CodecChainedPacket {
    protected SspLob lob;
    protected byte[] buffer;
    protected int bufferOffset;
    protected long lobOffset;
    protected int lengthToRead;
    protected int lengthRead;

    CodecGetLobData(SspContext context, SspLob lob, byte[] buffer,
                    int bufferOffset, long lobOffset, int lengthToRead) {
        super(45, context);
        this.lob = lob;
        this.buffer = buffer;
        this.bufferOffset = bufferOffset;
        this.lobOffset = lobOffset;
        this.lengthToRead = lengthToRead;
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(lob.getLobType());
        sos.writeSSPBinaryType(lob.getLocator());
        // The long offset is narrowed to its low 32 bits before being written as unsigned.
        sos.writeSSPUInt32((int)lobOffset);
        sos.writeSSPInt32(lengthToRead);
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        int indicator = sis.readSSPIndicator();
        byte[] locator = sis.readSSPBinaryType();
        // The locator is stored before the indicator is checked, so a null reply still updates it.
        lob.setLocator(locator);
        boolean moreToCome;
        if (indicator != -1) {
            // Only a value of exactly 1 counts as more data to come.
            moreToCome = (sis.readSSPInt32()==1);
            lengthRead = lob.readLobData(sis, buffer, bufferOffset, lengthToRead);
        } else {
            moreToCome = false;
            lengthRead = 0;
        }
        lob.setMoreToCome(moreToCome);
    }

    public int getLengthRead() {
        return lengthRead;
    }
}
