package macromedia.sequelink.ssp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

/**
 * Reads the typed fields of SSP replies, in the layout that SspOutputStream writes.
 */
public class SspInputStream extends DataInputStream {
    private UtilTransliterator transliterator;

    public SspInputStream(InputStream in, UtilTransliterator transliterator) {
        super(in);
        this.transliterator = transliterator;
    }

    public UtilTransliterator getTransliterator() {
        return transliterator;
    }

    public void setTransliterator(UtilTransliterator transliterator) {
        this.transliterator = transliterator;
    }

    public int readSSPInt8() throws IOException {
        return readByte();
    }

    /**
     * -1 for NULL, 0 for a value (or the last piece of one), 1 when more follows.
     */
    public int readSSPIndicator() throws IOException {
        return readByte();
    }

    public int readSSPInt16() throws IOException {
        return readShort();
    }

    public int readSSPInt32() throws IOException {
        return readInt();
    }

    public int readSSPFullInt32() throws IOException {
        return readInt();
    }

    /**
     * The 32 bits come back in an int; a caller that needs values of 2^31 and above masks it
     * with 0xFFFFFFFFL.
     */
    public int readSSPUInt32() throws IOException {
        return readInt();
    }

    public int readSSPEnum() throws IOException {
        return readInt();
    }

    public int readSSPRefNum() throws IOException {
        return readInt();
    }

    /**
     * A row count is never negative, except -1 for "unknown" where unknownAllowed is true.
     */
    public int readSSPRowCount(boolean unknownAllowed) throws IOException, SQLException {
        int count = readInt();
        if (count < 0 && !(unknownAllowed && count == -1)) {
            throw Diagnostic.ClientCoreError(7366);
        }
        return count;
    }

    public byte[] readSSPBinaryType() throws IOException {
        int len = readInt();
        if (len == -1) {
            return null;
        }
        byte[] b = new byte[len];
        readFully(b);
        return b;
    }

    public String readSSPString() throws IOException, UtilException {
        byte[] b = readSSPBinaryType();
        return (b == null) ? null : transliterator.decode(b, 0, b.length);
    }
}
