package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.UUID;

import macromedia.jdbc.oracle.util.BinaryStreamAdapter;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.StringUtil;

/**
 * BytesData2 - store byte[] data
 */

public class BytesData2 extends BaseData {

    protected byte data[];

    // this variable controls whether the returned streams and readers are
    // wrapped in their length-limited variants
    private boolean useBuffering = true;

    public BytesData2() {
	type = 2;
    }

    /**
     * Enables or disables wrapping of the streams and readers returned by this
     * object.
     */
    @Override
    public void setWrapStreams(boolean usebuffering) {
	useBuffering = usebuffering;
    }

    @Override
    public void copyFrom(BaseData bdsrc) throws SQLException {
	super.copyFrom(bdsrc);
	if (!isNull) {
	    if (bdsrc instanceof BytesData2) {
		// Copies the source's array, so later changes to its contents do not show through here.
		this.data = ((BytesData2) bdsrc).data.clone();
	    } else {
		// Any other source is converted through getBytes with no length limit (-1).
		this.data = bdsrc.getBytes(-1, connection.conversionContext, connection.exceptions);
	    }
	}
	// Set after super.copyFrom so the stored type stays binary whatever type the source carried.
	this.type = 2;
    }

    @Override
    protected void restoreFromParams() throws SQLException {
	// Throws ClassCastException if params[0] holds anything but a byte[].
	byte dataparam[] = (byte[]) ((byte[]) params[0]);
	if (dataparam == null) {
	    isNull = true;
	} else {
	    isNull = false;
	    this.data = dataparam;
	}
    }

    @Override
    public void setBytes(byte x[]) throws SQLException {
	this.type = 2;
	cached = false;
	params = null;

	if (x == null) {
	    isNull = true;
	    data = null;
	} else {
	    isNull = false;
	    // Keeps the caller's array, so later changes by the caller show through this value.
	    this.data = x;
	}
    }

    /**
     * Sets this instance to SQL NULL with the given type.
     * 
     * @param t
     *            the type to record for the null value.
     * @throws SQLException
     *             if the requested type is not valid for this object.
     */
    @Override
    public void setNull(int t) throws SQLException {
	if (!supportsType(t)) {
	    throw new SQLException(
		    "It is a development-time error to specify this type to 'setNull' on this BaseData object.",
		    "HY000");
	}
	isNull = true;
	// Unlike the other setters, a null keeps the requested type instead of forcing 2.
	type = t;
	data = null;

	cached = false;
	params = null;
    }

    /**
     * Reset the object to the empty (SQL NULL) state and drop the stored data
     * and parameters.
     */
    @Override
    public void reset() {
	isNull = true;
	this.data = null;

	cached = false;
	params = null;
    }

    /**
     * Set this object from the value supplied as an Object. A UUID is stored
     * as its 16 bytes, any other non-null value is expected to be a byte[].
     * 
     * @param type
     *            the requested type; the stored type is always binary.
     * @param value
     *            Value to be set.
     */
    @Override
    public void setObject(int type, Object value) throws SQLException {
	if (value == null) {
	    // The previous array is left in place; only isNull marks the value as NULL.
	    isNull = true;
	} else if (value instanceof UUID) {
	    data = uuidToBytes((UUID) value);
	    isNull = false;
	} else {
	    // Throws ClassCastException for any non-null value that is neither a UUID nor a byte[].
	    data = (byte[]) ((byte[]) value);
	    isNull = false;
	}

	this.type = 2;
	cached = false;
	params = null;
    }
    
    /**
     * Big-endian layout: the most significant bits fill bytes 0..7 and the least significant bits
     * fill bytes 8..15, so the UUID 00000000-0000-0001-0000-000000000002 gives byte 7 = 1 and byte
     * 15 = 2.
     */
    static byte[] uuidToBytes(UUID uuid) {
	long msb = uuid.getMostSignificantBits();
	long lsb = uuid.getLeastSignificantBits();
	byte[] buffer = new byte[16];
	
	for (int i = 0; i < 8; i++) {
	    // Each pass writes the lowest byte from the end backwards; the arithmetic shift is
	    // harmless because only 8 bytes are ever taken.
	    buffer[7-i] = (byte) (msb);
	    buffer[15-i] = (byte) (lsb);
	    msb >>= 8;
	    lsb >>= 8;
	}

	return buffer;
    }

    @Override
    public void setValue(Object v) throws SQLException {
	setObject(getType(v), v);
    }

    @Override
    public void setBoolean(boolean val) throws SQLException {
	this.type = 2;
	cached = false;
	params = null;
	isNull = false;
	data = new byte[1];
	data[0] = (val) ? (byte) 1 : (byte) 0;
    }

    @Override
    public boolean getBoolean(BaseExceptions xcp) throws SQLException {
	if (isNull || data == null) {
	    return super.getBoolean(xcp);
	}
	// Only a single-byte value is read as a boolean, nonzero meaning true; any other length falls
	// back to the parent.
	if (data.length == 1) {
	    return (data[0] != 0);
	}
	return super.getBoolean(xcp);
    }

    @Override
    public Object getObject() throws SQLException {
	if (isNull) {
	    return null;
	}
	return data;
    }

    @Override
    public InputStream getAsciiStream(int maxbytes, BaseConnection conn, BaseExceptions xcp)
	    throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    InputStream is = null;
	    BinaryStreamAdapter by = null;
	    ByteArrayInputStream bs = null;
	    long myMaxChars = -1;

	    bs = new ByteArrayInputStream(data);
	    by = new BinaryStreamAdapter(bs);
	    is = by;
	    // The wrapper is given twice the byte count as its limit, for example 10 bytes allow 20.
	    myMaxChars = data.length * 2;

	    if (is != null) {
		if (!(is instanceof LobInputStream)) {
		    is = new LobInputStream(is, myMaxChars, conn, xcp);
		}
		// A caller limit other than -1 replaces the wrapper's byte limit.
		if (maxbytes != -1) {
		    ((LobInputStream) is).maxCount = maxbytes;
		}
	    }
	    return is;
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		throw xcp.createByCode(6024);
	    }
	}
    }

    @Override
    public InputStream getAsciiStream(int maxbytes, BaseConnection conn, BaseExceptions xcp,
	    boolean base64Encoding) throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    InputStream is = null;
	    BinaryStreamAdapter by = null;
	    ByteArrayInputStream bs = null;
	    long myMaxChars = -1;

	    bs = new ByteArrayInputStream(data);
	    by = new BinaryStreamAdapter(bs);
	    is = by;
	    myMaxChars = data.length * 2;

	    if (is != null) {
		if (!(is instanceof LobInputStream)) {
		    is = new LobInputStream(is, myMaxChars, conn, xcp);
		}
		if (maxbytes != -1) {
		    ((LobInputStream) is).maxCount = maxbytes;
		}
	    }
	    return is;
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		throw xcp.createByCode(6024);
	    }
	}
    }

    @Override
    public Blob getBlob(BaseConnection conn, BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    // Turns wrapping off so the Blob gets the raw stream. If getBinaryStream throws, the flag
	    // is not restored and stays false.
	    useBuffering = false;
	    InputStream in = getBinaryStream(-1, conn, xcp);
	    useBuffering = true;
	    StreamBlob sb = new StreamBlob(xcp, in);
	    BlobImpl b = new BlobImpl(sb, conn, xcp);
	    return b;
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		throw xcp.createByCode(6024);
	    }
	}
    }

    // returns the stored array itself, not a copy
    @Override
    public byte[] getBytes() throws SQLException {
	return data;
    }

    @Override
    public byte[] getBytes(int maxlen, ConversionContext cvm, BaseExceptions xcp)
	    throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    byte[] byvar = data;
	    // Truncates to a new array; when no truncation is needed the stored array itself is
	    // returned.
	    if ((maxlen != -1) && (byvar.length > maxlen)) {
		byte[] ret = new byte[maxlen];
		System.arraycopy(byvar, 0, ret, 0, maxlen);
		byvar = ret;
	    }
	    return byvar;
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		throw xcp.createByCode(6024);
	    }
	}
    }

    @Override
    public Reader getCharacterStream(int maxchars, BaseConnection conn, BaseExceptions xcp)
	    throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    // Every byte is turned into text, and the reader's limit is twice the byte count.
	    String str = StringUtil.bytesToString(data, data.length);
	    StringReader str2 = new StringReader(str);

	    Reader r = null;
	    long myMaxChars = -1;

	    r = str2;
	    myMaxChars = data.length * 2;

	    // With buffering off the bare StringReader is returned and maxchars is ignored.
	    if (r != null && useBuffering) {
		if (!(r instanceof LengthLimitedReader)) {
		    r = new LengthLimitedReader(r, myMaxChars, conn, xcp);
		}
		if (maxchars != -1) {
		    ((LengthLimitedReader) r).maxCount = maxchars / 2;
		}
	    }
	    return r;
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		throw xcp.createByCode(6024);
	    }
	}
    }

    @Override
    public Reader getCharacterStream(int maxchars, BaseConnection conn, BaseExceptions xcp,
	    boolean base64Encoding) throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    String str = StringUtil.bytesToString(data, data.length);
	    StringReader str2 = new StringReader(str);

	    Reader r = null;
	    long myMaxChars = -1;

	    r = str2;
	    myMaxChars = data.length * 2;

	    if (r != null && useBuffering) {
		if (!(r instanceof LengthLimitedReader)) {
		    r = new LengthLimitedReader(r, myMaxChars, conn, xcp);
		}
		if (maxchars != -1) {
		    ((LengthLimitedReader) r).maxCount = maxchars / 2;
		}
	    }
	    return r;
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		throw xcp.createByCode(6024);
	    }
	}
    }

    @Override
    public String getString(int maxchars, BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    String str = StringUtil.bytesToString(data, data.length);
	    // maxchars counts characters of the converted string, not bytes.
	    if ((maxchars != -1) && (str.length() > maxchars)) {
		str = str.substring(0, maxchars);
	    }
	    return str;

	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		throw xcp.createByCode(6024);
	    }
	}
    }

    @Override
    public InputStream getBinaryStream(int maxbytes, BaseConnection conn, BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    InputStream is = null;
	    long myMaxChars = -1;

	    is = new ByteArrayInputStream(data);
	    // Here the limit equals the byte count, unlike the doubled limit in the ASCII stream.
	    myMaxChars = (long) data.length;

	    // use buffering if the option is enabled and non-null
	    if (is != null && useBuffering) {
		if (!(is instanceof LobInputStream)) {
		    is = new LobInputStream(is, myMaxChars, conn, xcp);
		}
		if (maxbytes != -1) {
		    ((LobInputStream) is).maxCount = maxbytes;
		}
	    }
	    return is;
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		throw xcp.createByCode(6024);
	    }
	}
    }

    @Override
    public InputStream getBinaryStream(int maxbytes, BaseConnection conn, BaseExceptions xcp, boolean base64Encoding)
	    throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    InputStream is = null;
	    long myMaxChars = -1;

	    is = new ByteArrayInputStream(data);
	    myMaxChars = (long) data.length;

	    if (is != null && useBuffering) {
		if (!(is instanceof LobInputStream)) {
		    is = new LobInputStream(is, myMaxChars, conn, xcp);
		}
		if (maxbytes != -1) {
		    ((LobInputStream) is).maxCount = maxbytes;
		}
	    }
	    return is;
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		throw xcp.createByCode(6024);
	    }
	}
    }

    @Override
    public Clob getClob(BaseConnection conn, BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    // Same flag toggle as getBlob, and the flag likewise stays false if the call throws.
	    useBuffering = false;
	    Reader in = getCharacterStream(-1, conn, xcp);
	    useBuffering = true;
	    StreamClob sc = new StreamClob(xcp, in);
	    BaseClob c = new BaseClob(sc, conn, xcp);
	    return c;
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		throw xcp.createByCode(6024);
	    }
	}
    }

    // Write the value to the DataWriter object passed in: the length (-1 for
    // SQL NULL) followed by the bytes.
    @Override
    public void writeValue(DataWriter wr) throws SQLException {
	if (isNull) {
	    wr.writeInt(-1);
	} else {
	    // A length of -1 marks SQL NULL, so an empty array is written as length 0 and stays
	    // distinct from NULL.
	    wr.writeInt(data.length);
	    wr.writeBytes(data, 0, data.length);
	}
    }

    // Read the data value from the ValueReader instance provided: a length
    // (-1 for SQL NULL) followed by that many bytes.
    @Override
    public void readValue(ValueReader value) throws SQLException {
	int len = value.readInt();
	if (len == -1) {
	    // The old array stays in place; only isNull marks the NULL.
	    isNull = true;
	} else {
	    // Reuses the current array when the length matches, so a reader that kept a previous
	    // getBytes result sees it overwritten.
	    if ((data == null) || (data.length != len)) {
		data = new byte[len];
	    }
	    value.readBytes(data, 0, len);
	    isNull = false;
	}
	cached = false;
	params = null;
    }

}
