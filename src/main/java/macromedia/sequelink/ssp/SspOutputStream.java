package macromedia.sequelink.ssp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

/**
 * Writes the typed fields of SSP requests. The layout, shared with SspInputStream, is big-endian:
 * Int8 and Indicator take one byte, Int16 two, and Int32, FullInt32, UInt32, Enum and RefNum four
 * (UInt32 keeps the low 32 bits of the value). Binary and String are an Int32 byte count, -1 for
 * null, then the bytes; a String's bytes come from the stream's transliterator.
 */
public class SspOutputStream extends DataOutputStream {
    private UtilTransliterator transliterator;

    public SspOutputStream(OutputStream out, UtilTransliterator transliterator) {
        super(out);
        this.transliterator = transliterator;
    }

    public UtilTransliterator getTransliterator() {
        return transliterator;
    }

    public void setTransliterator(UtilTransliterator transliterator) {
        this.transliterator = transliterator;
    }

    public void writeSSPInt8(int v) throws IOException {
        writeByte(v);
    }

    public void writeSSPIndicator(int v) throws IOException {
        writeByte(v);
    }

    public void writeSSPInt16(int v) throws IOException {
        writeShort(v);
    }

    public void writeSSPInt32(int v) throws IOException {
        writeInt(v);
    }

    public void writeSSPFullInt32(int v) throws IOException {
        writeInt(v);
    }

    public void writeSSPUInt32(int v) throws IOException {
        writeInt(v);
    }

    public void writeSSPEnum(int v) throws IOException {
        writeInt(v);
    }

    public void writeSSPRefNum(int v) throws IOException {
        writeInt(v);
    }

    public void writeSSPBinaryType(byte[] b) throws IOException {
        if (b == null) {
            writeInt(-1);
            return;
        }
        writeInt(b.length);
        write(b);
    }

    public void writeSSPString(String s) throws IOException, UtilException {
        writeSSPBinaryType((s == null) ? null : transliterator.encode(s));
    }
}
