/*
 * Part of the Oracle database server stand-in (see OracleServerStub): the values behind the LOB
 * locators that one session sent, each with the table row it came from, and the LOB call (3/96)
 * that reads, writes, trims and frees them, as the driver's OracleLOBLocator.call and freeLocator
 * send it (net8/ExecuteRequest) and read its reply.
 */
package macromedia.stubs.oracle;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Lobs
{
    /** The operations in the call's mode: read (2), trim (0x20), write (0x40), free (0x111). */
    private static final int READ = 2, TRIM = 0x20, WRITE = 0x40, FREE = 0x111;

    /** A CLOB's characters or a BLOB's bytes, and the row (table, column, _ROWID_) that holds them, if any. */
    private static final class Lob
    {
        String text;
        byte[] bytes;
        String table;
        String column;
        long rowId;
    }

    private final Map<Integer, Lob> sent = new HashMap<Integer, Lob>();
    private int count;

    /**
     * Keeps text (a CLOB) or bytes (a BLOB) of column, from the row rowId (-1: not known),
     * behind a new locator; returns the locator's number, which the locator carries in bytes 8-11.
     */
    int add(String text, byte[] bytes, SqlEngine.Column column, long rowId)
    {
        Lob lob = new Lob();
        lob.text = text;
        lob.bytes = bytes;
        lob.table = column.table;
        lob.column = column.tableColumn;
        lob.rowId = rowId;
        sent.put(++count, lob);
        return count;
    }

    /**
     * The LOB call as ExecuteRequest.write writes it for a 10.2 or later server: the locator's
     * presence and length, no second locator, the flags, the operation, no bind positions, the
     * offset (from 1), a second offset, whether an amount follows, six zeros, the locator, the
     * amount in characters or bytes, and for a write the data message (14) with the bytes. The
     * reply, before the end record, is what ExecuteRequest.read and OracleLOBLocator.call read:
     * for a read the data message with the characters or bytes from the offset, then 08 with the
     * locator and the amount read, or the new length after a write or trim. A free forgets the
     * value and has no reply of its own.
     */
    void call(Ttc.In r, Ttc.Out o, SqlEngine engine, Charset charset) throws SqlEngine.OraError
    {
        r.u8();
        int locatorLength = r.inum();
        r.u8();
        r.num();
        r.skip(2);
        boolean flags = r.u8() != 0;
        r.u8();
        r.u8();
        int operation = r.inum();
        r.u8();
        r.num();
        int at = (int) Math.max(r.num(), 1) - 1;
        r.num();
        boolean amountFollows = r.u8() != 0;
        r.skip(6);
        byte[] locator = r.raw(locatorLength);
        if (flags)
            r.num();
        long amount = amountFollows ? r.num() : 0;
        byte[] data = r.more() && r.u8() == 14 ? r.lb(false) : null;

        int number = ByteBuffer.wrap(locator).getInt(8);
        Lob lob = sent.get(number);
        if (lob == null)
            throw new SqlEngine.OraError(22922, "nonexistent LOB value");
        long length = lob.text != null ? lob.text.length() : lob.bytes.length;
        long result;
        switch (operation)
        {
        case FREE:
            sent.remove(number);
            return;
        case READ:
        {
            int from = (int) Math.min(at, length);
            int to = (int) Math.min(from + amount, length);
            o.b(14).lb(lob.text != null ? lob.text.substring(from, to).getBytes(charset)
                : Arrays.copyOfRange(lob.bytes, from, to));
            result = to - from;
            break;
        }
        case WRITE:
        case TRIM:
            if (lob.table != null && lob.rowId == -1)
                throw new SqlEngine.OraError(600, "the stand-in does not know the row of this LOB value (a join or union)");
            if (operation == TRIM && amount > length)
                throw new SqlEngine.OraError(22926, "specified trim length is greater than current LOB value's length");
            if (lob.text != null)
            {
                StringBuilder text = new StringBuilder(lob.text);
                if (operation == TRIM)
                    text.setLength((int) amount);
                else
                {
                    String part = new String(data == null ? new byte[0] : data, charset);
                    while (text.length() < at)
                        text.append(' ');
                    text.replace(at, Math.min(at + part.length(), text.length()), part);
                }
                lob.text = text.toString();
            }
            else
            {
                byte[] part = data == null ? new byte[0] : data;
                byte[] bytes = Arrays.copyOf(lob.bytes,
                    (int) (operation == TRIM ? amount : Math.max(length, at + part.length)));
                if (operation == WRITE)
                    System.arraycopy(part, 0, bytes, at, part.length);
                lob.bytes = bytes;
            }
            if (lob.table != null)
                engine.updateLob(lob.table, lob.column, lob.rowId, lob.text != null ? lob.text : lob.bytes);
            result = lob.text != null ? lob.text.length() : lob.bytes.length;
            break;
        default:
            throw new SqlEngine.OraError(3115, "unsupported network datatype or representation");
        }
        o.b(8).raw(locator).num(result);
    }
}
