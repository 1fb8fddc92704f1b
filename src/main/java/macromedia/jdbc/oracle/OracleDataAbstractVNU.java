package macromedia.jdbc.oracle;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.BytesData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Holder of an Oracle NUMBER (at most 22 bytes). The first byte is the base-100 exponent, the
 * others are base-100 digits, most significant first:
 * <ul>
 * <li>zero is the single byte 0x80;</li>
 * <li>a positive value has exponent byte 0xC1 + e and digits d + 1 (1 to 100), its value is the
 * sum of d(i) * 100^(e - i);</li>
 * <li>a negative value has the exponent byte inverted (0x3E - e), digits 101 - d (2 to 101) and,
 * when shorter than 21 bytes, a terminating byte 102;</li>
 * <li>positive infinity is 0xFF 0x65, negative infinity the single byte 0x00.</li>
 * </ul>
 * The subclasses decide how getString renders the value; the numeric getters are here.
 */
public abstract class OracleDataAbstractVNU extends BytesData implements OracleData
{
    private static String footprint = "$Revision$";

    OracleAccessor accessor;

    /** The scale of the column, used to pad the fraction of the decimal text. */
    int scale;

    /** The last result, as tagged by cacheState (10: String); -1 means empty. */
    Object cachedValue;
    int cacheState = -1;

    private static final BigInteger HUNDRED = BigInteger.valueOf(100);

    public OracleDataAbstractVNU(int type, OracleImplConnection connection, DataFormat format)
    {
        super(connection.connection, type, 22);
        scale = format.getScale();
    }

    /** Copy constructor for copy(). */
    public OracleDataAbstractVNU(OracleDataAbstractVNU source)
    {
        super(source.connection, source.type, source.data.length);
        length = source.length;
        if (length > 0)
            System.arraycopy(source.data, 0, data, 0, length);
        isNull = source.isNull;
        scale = source.scale;
        accessor = source.accessor;
    }

    // ------------------------------ wire -----------------------------------

    @Override
    public void setAccessor(OracleAccessor accessor)
    {
        this.accessor = accessor;
    }

    @Override
    public void readFrom(Net8Reader reader) throws OracleException, SQLException
    {
        // A negative length marks SQL NULL.
        length = reader.readChunkedRange(data, 0, data.length);
        accessor.readTrailer(reader);
        isNull = (length <= 0);
        cacheState = -1;
    }

    @Override
    public void readFromRow(Net8Reader reader) throws OracleException, SQLException
    {
        readFrom(reader);
    }

    @Override
    public void readBuffer(NetDataSource source, int length) throws OracleException, SQLException
    {
        if (length > 0)
            source.readBytes(data, 0, length);
        this.length = length;
        isNull = (length <= 0);
        cacheState = -1;
    }

    @Override
    public void readChunked(ExtendedReader reader) throws OracleException, SQLException
    {
        reader.skipChunked();
        accessor.readTrailer(reader);
    }

    @Override
    public void reset()
    {
        super.reset();
        cacheState = -1;
    }

    @Override
    public void readValue(ValueReader reader) throws SQLException
    {
        cacheState = -1;
        super.readValue(reader);
    }

    @Override
    public void copyFrom(BaseData other) throws SQLException
    {
        super.copyFrom(other);
        cacheState = -1;
    }

    // ---------------------------- decoding ---------------------------------

    /** 1 positive infinity, -1 negative infinity, 0 a finite value. */
    static int infinity(byte[] data, int off, int len)
    {
        if (len == 1 && data[off] == 0)
            return -1;
        if (len == 2 && (data[off] & 0xFF) == 0xFF && data[off + 1] == 101)
            return 1;
        return 0;
    }

    /** The exact value of a finite NUMBER. */
    static BigDecimal toBigDecimal(byte[] data, int off, int len)
    {
        int exp = data[off] & 0xFF;
        if (exp == 0x80 && len == 1)
            return BigDecimal.ZERO;
        boolean positive = (exp & 0x80) != 0;
        if (!positive)
            exp = ~exp & 0xFF;
        int e = exp - 0xC1;
        int end = off + len;
        // the terminating 102 of a negative value is no digit
        if (!positive && end - off < 22 && data[end - 1] == 102)
            end--;
        BigInteger unscaled = BigInteger.ZERO;
        int digits = 0;
        for (int i = off + 1; i < end; i++)
        {
            int d = positive ? (data[i] & 0xFF) - 1 : 101 - (data[i] & 0xFF);
            unscaled = unscaled.multiply(HUNDRED).add(BigInteger.valueOf(d));
            digits++;
        }
        // value = unscaled * 100^(e - digits + 1)
        BigDecimal value = new BigDecimal(unscaled, -2 * (e - digits + 1));
        return positive ? value : value.negate();
    }

    /**
     * The decimal text: the exact value in plain notation, its fraction padded with zeros to the
     * column scale when the scale is between 1 and 126.
     */
    public String toDecimalString(byte[] data, int off, int len, int scale,
        OracleImplConnection connection)
    {
        int inf = infinity(data, off, len);
        if (inf != 0)
            return (inf > 0) ? "Infinity" : "-Infinity";
        BigDecimal value = toBigDecimal(data, off, len);
        if (value.scale() < 0)
            value = value.setScale(0);
        else if (value.signum() != 0 || value.scale() > 0)
            value = value.stripTrailingZeros();
        if (value.scale() < 0)
            value = value.setScale(0);
        if (scale > 0 && scale < 127 && value.scale() < scale)
            value = value.setScale(scale);
        return value.toPlainString();
    }

    /** The text of a floating point number: its exact digits, no exponent, no trailing zeros. */
    public String toDoubleString(byte[] data, int off, int len, OracleImplConnection connection)
    {
        int inf = infinity(data, off, len);
        if (inf != 0)
            return (inf > 0) ? "Infinity" : "-Infinity";
        BigDecimal value = toBigDecimal(data, off, len).stripTrailingZeros();
        if (value.scale() < 0)
            value = value.setScale(0);
        return value.toPlainString();
    }

    /** The value as the nearest double. */
    public double toDouble(byte[] data, int len)
    {
        int inf = infinity(data, 0, len);
        if (inf != 0)
            return (inf > 0) ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        return toBigDecimal(data, 0, len).doubleValue();
    }

    // ---------------------------- encoding ---------------------------------

    /**
     * The NUMBER bytes of a value: at most 20 base-100 digits (40 decimal digits), rounded half
     * up beyond that; a value too large for a NUMBER (exponent above 125) gives positive or
     * negative infinity, one too small gives zero.
     */
    public static byte[] toNumberBytes(BigDecimal value)
    {
        if (value.signum() == 0)
            return new byte[] { (byte) 0x80 };
        boolean positive = value.signum() > 0;
        BigDecimal abs = value.abs().stripTrailingZeros();
        // digit pairs are aligned on even powers of ten: make the scale even
        int sc = abs.scale();
        if ((sc & 1) != 0)
            sc++;
        String text = abs.setScale(sc).unscaledValue().toString();
        if ((text.length() & 1) != 0)
            text = "0" + text;
        int pairs = text.length() / 2;
        // exponent of the first pair: value = pairs(0) * 100^e ...
        int e = pairs - 1 - sc / 2;
        if (pairs > 20)
        {
            BigDecimal rounded = abs.round(new java.math.MathContext(
                40 - ((text.charAt(0) == '0') ? 1 : 0), java.math.RoundingMode.HALF_UP));
            return toNumberBytes(positive ? rounded : rounded.negate());
        }
        if (e > 62)
            return positive ? new byte[] { (byte) 0xFF, 101 } : new byte[] { 0 };
        if (e < -65)
            return new byte[] { (byte) 0x80 };
        // drop trailing zero pairs
        while (pairs > 1 && text.charAt(pairs * 2 - 1) == '0' && text.charAt(pairs * 2 - 2) == '0')
            pairs--;
        boolean terminator = !positive && pairs < 20;
        byte[] out = new byte[1 + pairs + (terminator ? 1 : 0)];
        int expByte = 0xC1 + e;
        out[0] = (byte) (positive ? expByte : ~expByte);
        for (int i = 0; i < pairs; i++)
        {
            int d = (text.charAt(2 * i) - '0') * 10 + (text.charAt(2 * i + 1) - '0');
            out[1 + i] = (byte) (positive ? d + 1 : 101 - d);
        }
        if (terminator)
            out[out.length - 1] = 102;
        return out;
    }

    private void setNumber(BigDecimal value)
    {
        cached = false;
        params = null;
        cacheState = -1;
        if (value == null)
        {
            isNull = true;
            return;
        }
        byte[] bytes = toNumberBytes(value);
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        length = bytes.length;
        isNull = false;
    }

    @Override
    public void setBigDecimal(BigDecimal value) throws SQLException
    {
        setNumber(value);
    }

    @Override
    public void setInt(int value) throws SQLException
    {
        setNumber(BigDecimal.valueOf(value));
    }

    @Override
    public void setLong(long value) throws SQLException
    {
        setNumber(BigDecimal.valueOf(value));
    }

    @Override
    public void setDouble(double value) throws SQLException
    {
        setNumber(new BigDecimal(Double.toString(value)));
    }

    @Override
    public void setString(String value) throws SQLException
    {
        setNumber((value == null) ? null : new BigDecimal(value.trim()));
    }

    // ----------------------------- getters ---------------------------------

    private BigDecimal decimal(BaseExceptions exceptions) throws SQLException
    {
        if (infinity(data, 0, length) != 0)
            throw exceptions.createByCode(6024);
        return toBigDecimal(data, 0, length);
    }

    /** The value as a long, error 6104 when it does not fit between min and max. */
    private long integral(BigDecimal min, BigDecimal max, BaseExceptions exceptions)
        throws SQLException
    {
        if (isNull)
            return 0;
        BigDecimal value = decimal(exceptions);
        if (value.compareTo(min) < 0 || value.compareTo(max) > 0)
            throw exceptions.createByCode(6104);
        return value.longValue();
    }

    @Override
    public boolean getBoolean(BaseExceptions exceptions) throws SQLException
    {
        return !isNull && (infinity(data, 0, length) != 0 || (data[0] & 0xFF) != 0x80);
    }

    @Override
    public byte getByte(BaseExceptions exceptions) throws SQLException
    {
        return (byte) integral(MIN_BYTE, MAX_BYTE, exceptions);
    }

    @Override
    public short getShort(BaseExceptions exceptions) throws SQLException
    {
        return (short) integral(MIN_SHORT, MAX_SHORT, exceptions);
    }

    @Override
    public int getInt(BaseExceptions exceptions) throws SQLException
    {
        return (int) integral(MIN_INT, MAX_INT, exceptions);
    }

    @Override
    public long getLong(BaseExceptions exceptions) throws SQLException
    {
        return integral(MIN_LONG, MAX_LONG, exceptions);
    }

    @Override
    public float getFloat(BaseExceptions exceptions) throws SQLException
    {
        return isNull ? 0 : (float) toDouble(data, length);
    }

    @Override
    public double getDouble(BaseExceptions exceptions) throws SQLException
    {
        return isNull ? 0 : toDouble(data, length);
    }

    @Override
    public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException
    {
        return isNull ? null : decimal(exceptions);
    }

    @Override
    public Object getObject() throws SQLException
    {
        if (isNull)
            return null;
        if (infinity(data, 0, length) != 0)
            return Double.valueOf(toDouble(data, length));
        return (type == VNU_AS_DECIMAL) ? (Object) toBigDecimal(data, 0, length)
            : (Object) Double.valueOf(toDouble(data, length));
    }
}
