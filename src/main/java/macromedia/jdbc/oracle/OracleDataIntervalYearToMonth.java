/*
 * Holds an Oracle INTERVAL YEAR TO MONTH value in its raw five-byte wire form and turns it into
 * text or a month count on demand. The network reads, readFrom and readBuffer, fill data and
 * length and drop the cached string. decodeFields unpacks years and months from those bytes, and
 * formatString and the numeric getters call it each time they need the fields. getString keeps the
 * formatted text in cache with cacheState 10, so every path that changes the bytes must reset both
 * fields. writeValue and readValue carry the bytes and leadingPrecision in a fixed order.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.BytesData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.DataWriter;
import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.util.DigitFormatter;
import macromedia.jdbc.oracle.util.OracleException;

public class OracleDataIntervalYearToMonth
    extends BytesData
    implements OracleData {
    private static String footprint = "$Revision$";
    /**
     * Width passed to writePadded for the years; formatString raises a value of 0 to 1 the first
     * time it runs.
     */
    int leadingPrecision;
    int years;
    int months;
    /**
     * Scratch buffer for formatString, allocated once at 30 chars and reused by later calls.
     */
    char[] charBuffer;
    /**
     * Set through setAccessor; readFrom and readChunked call its readTrailer, so it must be set
     * before any row is read.
     */
    OracleAccessor accessor;
    /**
     * Formatted string kept by getString; it counts only while cacheState is 10, and -1 marks it
     * stale.
     */
    Object cache;
    int cacheState;

    /**
     * Copies only the first length bytes into a buffer of the same capacity; the cache is not
     * copied, so the new object formats afresh.
     */
    public OracleDataIntervalYearToMonth(OracleDataIntervalYearToMonth copy) {
        super(copy.connection, copy.type, copy.data.length);
        length = copy.length;
        if (length > 0) {
            System.arraycopy(copy.data, 0, data, 0, copy.length);
        }
        isNull = copy.isNull;
        leadingPrecision = copy.leadingPrecision;
    }

    public OracleDataIntervalYearToMonth(OracleImplConnection conn,
                                         DataFormat format) {
        // Five bytes: four for the biased years and one for the biased months; the precision comes
        // from the column's display size.
        super(conn.connection, INTERVAL_YEAR_TO_MONTH, 5);
        leadingPrecision = format.getDisplaySize();
    }

    @Override
    public void setAccessor(OracleAccessor acc) {
        accessor = acc;
    }

    /**
      * readData: reads a new value from the source
      */
    @Override
    public void readFrom(Net8Reader source) throws OracleException, SQLException {
        // A negative length from the chunked read marks a null, and the trailer is read only after
        // the value bytes. The cache is dropped so getString cannot return the previous row's
        // text.
        length = source.readChunkedRange(data, 0, data.length);
        accessor.readTrailer(source);
        isNull = length < 0;
        cache = null;
        cacheState = -1;
    }

    /**
      * readValue: reads the value from the source
      */
    @Override
    public void readFromRow(Net8Reader source) throws OracleException, SQLException {
        readFrom(source);
    }

    @Override
    public void readBuffer(NetDataSource source, int size) throws OracleException, SQLException {

        // A size of 0 reads nothing and gives an empty but non-null value; only a negative size
        // sets isNull.
        if (size > 0)
            source.readBytes(data, 0, size);
        length = size;
        isNull = length < 0;
        cache = null;
        cacheState = -1;
    }

    /**
      * sendTo: skips the chunked value and hands the sink to the accessor
      */
    @Override
    public void readChunked(ExtendedReader sink) throws OracleException, SQLException {
        sink.skipChunked();
        accessor.readTrailer(sink);
    }

    /**
      * reset: does nothing for this type
      */
    @Override
    public void reset() {
    }

    @Override
    public BaseData copy() throws SQLException {
        return new OracleDataIntervalYearToMonth(this);
    }

    @Override
    public void copyFrom(BaseData data) throws SQLException {
        super.copyFrom(data);
        // The cast requires data to be an interval year-to-month holder, otherwise a
        // ClassCastException follows.
        leadingPrecision =
            ( (OracleDataIntervalYearToMonth) data).leadingPrecision;
        cache = null;
        cacheState = -1;
    }

    @Override
    public void writeValue(DataWriter writer) throws SQLException {
        // Base data first, then the precision; readValue reads them back in the same order.
        super.writeValue(writer);
        writer.writeInt(leadingPrecision);
    }

    @Override
    public void readValue(ValueReader reader) throws SQLException {
        // The cache is cleared before the base data is replaced, so it never outlives the bytes it
        // was built from.
        cache = null;
        cacheState = -1;
        super.readValue(reader);
        leadingPrecision = reader.readInt();
    }



    /**
     * Example: bytes 0x80 0x00 0x00 0x02 and then 63 give years 0x80000002 - 0x80000000 = 2 and
     * months 63 - 60 = 3. The int subtraction wraps, which turns the biased form back into a
     * signed value.
     */
    void decodeFields() {
        // years are stored with a bias of 2^31, months with a bias of 60
        years = ( ( (int) (data[0] & 0xff)) << 24 |
                 ( (int) (data[1] & 0xff)) << 16 |
                 ( (int) (data[2] & 0xff)) << 8 |
                 ( (int) (data[3] & 0xff))) - 0x80000000;
        months = data[4] - 60;
    }

    String formatString() {
        decodeFields();
        if (charBuffer == null) {
            charBuffer = new char[30];
        }
        int offset = 0;
        if (leadingPrecision == 0) {
            leadingPrecision++;
        }

        // A single '+' is written only when both fields are non-negative. Otherwise one '-' is
        // written and both fields are negated so their digits print without a sign, giving sign,
        // years, '-', months.
        if (years >= 0 && months >= 0) {
            charBuffer[offset++] = '+';
            offset = DigitFormatter.writePadded(charBuffer,
                                                offset, years, leadingPrecision);
            charBuffer[offset++] = '-';
            offset = DigitFormatter.writeNumber(charBuffer,
                                                   offset, months);

        }
        else {
            charBuffer[offset++] = '-';
            offset = DigitFormatter.writePadded(charBuffer,
                                                offset, -years, leadingPrecision);
            charBuffer[offset++] = '-';
            offset = DigitFormatter.writeNumber(charBuffer,
                                                   offset, -months);
        }

        return new String(charBuffer, 0, offset);
    }

    @Override
    public int getInt(BaseExceptions ei) throws SQLException {
        if (isNull) {
            return 0;
        }
        long value = getLong(ei);
        // The month total from getLong must fit in an int; otherwise error 6104 is raised rather
        // than a wrapped value returned.
        if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
            throw ei.createByCode(6104);
        }

        return (int)value;
    }

    @Override
    public short getShort(BaseExceptions ei) throws SQLException {
        if (isNull) {
            return 0;
        }

        long value = getLong(ei);
        // Same rule for short: 2 years 3 months gives 27, which fits, while a total past 32767
        // raises 6104.
        if (value > Short.MAX_VALUE || value < Short.MIN_VALUE) {
            throw ei.createByCode(6104);
        }
        return (short)value;
    }

    @Override
    public long getLong(BaseExceptions ei) throws SQLException {
        if (isNull) {
            return 0;
        }

        decodeFields();

        // Total months, so 2 years 3 months returns 27. The product is computed in long.
        return (long) years * 12 + months;

    }

    @Override
    public String getString(int offset, BaseExceptions ei) throws SQLException {
        if (isNull) {
            return null;
        }
        // Clearing the sign bit turns -1 into Integer.MAX_VALUE, which means the whole string;
        // only that path fills the cache.
        int needed = offset & 0x7fffffff;
        if (needed == Integer.MAX_VALUE) {
            if (cacheState == 10) {
                return (String) cache;
            }
            String toReturn = formatString();
            cache = toReturn;
            cacheState = 10;
            return toReturn;
        }
        String toReturn;
        // A shorter request reuses a cached string if there is one but does not store its own
        // result; needed 3 on a six-char string returns its first three chars.
        if (cacheState == 10) {
            toReturn = (String) cache;
        }
        else {
            toReturn = formatString();
        }
        if (needed < toReturn.length()) {
            toReturn = toReturn.substring(0, needed);
        }
        return toReturn;
    }


}
