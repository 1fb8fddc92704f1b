package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.ReaderInputStream;

/*
 * Holds character data supplied as a Reader.
 */
public class TextData extends BaseData {

    private static String footprint = "$Revision$";

    protected Reader reader;

    // this variable controls whether we return a buffered variant of
    // getCharacterStream
    private boolean useBuffering = true;

    public TextData() {
	super();
	type = 18;
    }

    /**
     * Enables or disables wrapping of the readers returned by this object.
     */
    @Override
    public void setWrapStreams(boolean usebuffering) {
	useBuffering = usebuffering;
    }

    @Override
    public void copyFrom(BaseData bdsrc) throws SQLException {
	super.copyFrom(bdsrc);
	if (!isNull) {
	    if (bdsrc instanceof TextData) {
		// Shares the source's Reader, so reading through either object consumes the same
		// characters.
		this.reader = ((TextData) bdsrc).reader;
	    } else {
		// A non-text source is turned into a Reader with no length limit.
		this.reader = bdsrc.getCharacterStream(-1, connection, connection.exceptions);
	    }

	}
	this.type = 18;
    }

    @Override
    protected void restoreFromParams() throws SQLException {
	Reader readerparam = (Reader) params[0];
	if (readerparam == null) {
	    isNull = true;
	} else {
	    isNull = false;
	}
	this.reader = readerparam;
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
	type = t;
	reader = null;

	cached = false;
	params = null;
    }

    /**
     * Reset the object to the empty (SQL NULL) state and drop the stored reader
     * and parameters.
     */
    @Override
    public void reset() {
	isNull = true;
	reader = null;

	cached = false;
	params = null;
    }

    @Override
    public void setCharacterStream(Reader x) throws SQLException {
	this.type = 18;
	cached = false;
	params = null;

	if (x == null) {
	    isNull = true;
	    reader = null;
	} else {
	    isNull = false;
	    this.reader = x;
	}
    }

    /**
     * Set this object from the value supplied as an Object. Any non-null value
     * is expected to be a Reader.
     * 
     * @param type
     *            the requested type; the stored type is always character.
     * @param value
     *            Value to be set.
     */
    @Override
    public void setObject(int type, Object value) throws SQLException {
	if (value == null) {
	    isNull = true;
	} else {
	    reader = (Reader) value;
	    isNull = false;
	}

	this.type = 18;
	cached = false;
	params = null;
    }

    /**
     * Return this value as an Object, which is the stored Reader. Returns null
     * if the value is NULL.
     * 
     * @return The data value as an object.
     */
    @Override
    public Object getObject() throws SQLException {
	if (isNull) {
	    return null;
	}
	return reader;
    }

    /**
     * Return this value as an InputStream. Returns null if the value is NULL.
     * 
     * @param maxbytes
     *            Maximum bytes to return on the stream.
     * 
     * @param conn
     *            The connection passed to the stream wrapper.
     * 
     * @param xcp
     *            A BaseExceptions instance to be used for creating any
     *            SQLExceptions.
     */
    @Override
    public InputStream getAsciiStream(int maxbytes, BaseConnection conn, BaseExceptions xcp)
	    throws SQLException {
	if (isNull) {
	    return null;
	}
	InputStream is = null;
	is = new ReaderInputStream(reader);
	if (is != null) {
	    if (!(is instanceof LobInputStream)) {
		is = new LobInputStream(is, -1L, conn, xcp);
	    }
	    if (maxbytes != -1) {
		((LobInputStream) is).maxCount = maxbytes;
	    }
	}
	return is;
    }

    /**
     * Return this value as an InputStream. Returns null if the value is NULL.
     * 
     * @param maxbytes
     *            Maximum bytes to return on the stream.
     * 
     * @param conn
     *            The connection passed to the stream wrapper.
     * 
     * @param xcp
     *            A BaseExceptions instance to be used for creating any
     *            SQLExceptions.
     */
    @Override
    public InputStream getBinaryStream(int maxbytes, BaseConnection conn, BaseExceptions xcp,
	    boolean base64Encoding) throws SQLException {
	if (isNull) {
	    return null;
	}
	InputStream is = null;
	is = new ReaderInputStream(reader);
	if (is != null) {
	    if (!(is instanceof LobInputStream)) {
		is = new LobInputStream(is, -1L, conn, xcp);
	    }
	    if (maxbytes != -1) {
		((LobInputStream) is).maxCount = maxbytes;
	    }
	}
	return is;
    }

    /**
     * Return this value as a BigDecimal. Returns null if the value is NULL.
     */
    @Override
    public BigDecimal getBigDecimal(BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return null;
	}
	try {
	    String ret = getString(-1, xcp);
	    // Parsing the text consumes and closes the reader, so the value can be read only once.
	    return new BigDecimal(ret.trim());
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a Blob. Returns null if the value is NULL.
     * 
     * @param conn
     *            The connection object passed to the Blob.
     * 
     * @param xcp
     *            A BaseExceptions instance to be used for creating any
     *            SQLExceptions.
     */
    @Override
    public Blob getBlob(BaseConnection conn, BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return null;
	}
	try {
	    // Wrapping is turned off for the stream the Blob holds; the flag is not restored if the
	    // call throws.
	    useBuffering = false;
	    InputStream in = getBinaryStream(-1, conn, xcp);
	    useBuffering = true;
	    StreamBlob sb = new StreamBlob(xcp, in);
	    return new BlobImpl(sb, conn, xcp);
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a boolean. Returns false if the value is NULL.
     * Accepts "true"/"1" and "false"/"0", ignoring case.
     */
    @Override
    public boolean getBoolean(BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return false;
	}
	try {
	    String str = getString(-1, xcp).trim();
	    // Accepts only these four words, ignoring case and surrounding blanks; anything else
	    // raises error 6024.
	    if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("1")) {
		return true;
	    }
	    if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("0")) {
		return false;
	    }
	    throw xcp.createByCode(6024);
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a byte. Returns 0 if the value is NULL.
     */
    @Override
    public byte getByte(BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return 0;
	}
	try {
	    String str = getString(-1, xcp);
	    return Byte.parseByte(str.trim());
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a byte[]. Returns null if the value is NULL. The
     * number of bytes returned is limited to 'maxlen' if it is not -1.
     * 
     * @param maxlen
     *            Maximum bytes to return on the request.
     * 
     * @param cvm
     *            A conversion object used to convert the string data.
     * 
     * @param xcp
     *            A BaseExceptions instance to be used for creating any
     *            SQLExceptions.
     */
    @Override
    public byte[] getBytes(int maxlen, ConversionContext cvm, BaseExceptions xcp)
	    throws SQLException {
	if (isNull) {
	    return null;
	}
	try {
	    String src = getString(-1, xcp);
	    // take the string
	    byte[] byvar = encodeString(src, cvm, xcp);

	    // truncate if necessary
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
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return the stored Reader as it is.
     */
    @Override
    public Reader getCharacterStream() throws SQLException {
	return reader;
    }

    /**
     * Return this value as a Reader. Returns null if the value is NULL.
     * 
     * @param maxchars
     *            Maximum characters to return on the request.
     * 
     * @param conn
     *            The connection passed to the reader wrapper.
     * 
     * @param xcp
     *            A BaseExceptions instance to be used for creating any
     *            SQLExceptions.
     */
    @Override
    public Reader getCharacterStream(int maxchars, BaseConnection conn, BaseExceptions xcp)
	    throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    Reader r = null;
	    long myMaxChars = -1;

	    r = reader;
	    // The length of a Reader is not known ahead of time, so the wrapper gets no limit.
	    myMaxChars = (long) -1;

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
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    @Override
    public Reader getCharacterStream(int maxchars, BaseConnection conn, BaseExceptions xcp,
	    boolean useStreamHndl) throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    Reader r = null;
	    long myMaxChars = -1;

	    r = reader;
	    myMaxChars = (long) -1;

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
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a Clob. Returns null if the value is NULL.
     * 
     * @param conn
     *            The BaseConnection object passed to the Clob.
     * 
     * @param xcp
     *            A BaseExceptions instance to be used for creating any
     *            SQLExceptions.
     */
    @Override
    public Clob getClob(BaseConnection conn, BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return null;
	}
	try {
	    Reader in = null;
	    // The Clob gets the raw reader; if getCharacterStream throws, the flag stays false.
	    useBuffering = false;
	    in = getCharacterStream(-1, conn, xcp);
	    useBuffering = true;
	    StreamClob sc = new StreamClob(xcp, in);
	    return new BaseClob(sc, conn, xcp);
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a short. Returns 0 if the value is NULL.
     */
    @Override
    public short getShort(BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return 0;
	}
	try {
	    String str = getString(-1, xcp);
	    return Short.parseShort(str.trim());
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as an int. Returns 0 if the value is NULL.
     */
    @Override
    public int getInt(BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return 0;
	}
	try {
	    String str = getString(-1, xcp);
	    return Integer.parseInt(str.trim());
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a long. Returns 0 if the value is NULL.
     */
    @Override
    public long getLong(BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return 0L;
	}
	try {
	    String str = getString(-1, xcp);
	    return Long.parseLong(str.trim());
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a float. Returns 0 if the value is NULL.
     */
    @Override
    public float getFloat(BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return 0;
	}
	try {
	    String str = getString(-1, xcp);
	    return Float.valueOf(str.trim()).floatValue();
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a double. Returns 0 if the value is NULL.
     */
    @Override
    public double getDouble(BaseExceptions xcp) throws SQLException {
	if (isNull) {
	    return 0;
	}
	try {
	    String str = getString(-1, xcp);
	    return Double.valueOf(str.trim()).doubleValue();
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a String, closing the reader afterwards. Returns
     * null if the value is NULL.
     * 
     * @param maxchars
     *            Maximum characters to return on the request.
     * 
     * @param xcp
     *            A BaseExceptions instance to be used for creating any
     *            SQLExceptions.
     */
    @Override
    public String getString(int maxchars, BaseExceptions xcp) throws SQLException {
	// Reads the whole reader and closes it, so a second call on the same value fails or returns
	// nothing.
	return readString(maxchars, xcp, Boolean.valueOf(true));
    }

    /**
     * Utility method to read the characters from the TextData into a String.
     * 
     * @param maxchars
     *            Maximum characters to return on the request.
     * 
     * @param xcp
     *            A BaseExceptions instance to be used for creating any
     *            SQLExceptions.
     * 
     * @param closeReader
     *            whether to close the Reader after reading it
     */
    public String readString(int maxchars, BaseExceptions xcp, Boolean closeReader) throws SQLException {
	if (isNull) {
	    return null;
	}

	try {
	    String str = null;
	    StringBuilder sb = new StringBuilder();
	    int bytesread = 0;
	    int char_pos = 0;
	    boolean isdone = false;

	    char[] charBuf = new char[1024];
	    while (isdone == false) {
		try {
		    // char_pos is always 0, so every read refills the buffer from its start and appends
		    // only what was read.
		    bytesread = reader.read(charBuf, char_pos, charBuf.length);
		} catch (IOException e1) {
		    throw xcp.translate(e1);
		}
		if (bytesread != -1) {
		    // Everything is read before truncating, so a small maxchars still drains the whole
		    // reader.
		    sb.append(charBuf, char_pos, bytesread);
		} else {
		    isdone = true;
		    // Closing happens only at end of input; on an exception the reader is left open.
		    if (closeReader) {
			try {
			    reader.close();
			} catch (IOException e1) {
			    throw xcp.translate(e1);
			}
		    }
		}
	    }

	    // make string
	    str = sb.toString();

	    // truncate if necessary
	    if ((maxchars != -1) && (str.length() > maxchars)) {
		str = str.substring(0, maxchars);
	    }
	    return str;
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a Date parsed from its string form. Returns null if
     * the value is NULL.
     */
    @Override
    public Date getDate(int maxchars, BaseExceptions xcp) throws SQLException {

	if (isNull) {
	    return null;
	}
	try {
	    // The whole text, trimmed, must be in the form Date.valueOf accepts; otherwise error 6024
	    // is raised.
	    String cs = getString(-1, xcp).trim();
	    return Date.valueOf(cs);
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Return this value as a Time parsed from its string form. Returns null if
     * the value is NULL.
     */
    @Override
    public Time getTime(int maxchars, BaseExceptions xcp) throws SQLException {

	if (isNull) {
	    return null;
	}
	try {
	    String cs = getString(-1, xcp).trim();
	    return Time.valueOf(cs);
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    /**
     * Returns this value as a DateTimeValue parsed from its string form.
     * Returns null if the value is NULL.
     */
    @Override
    public DateTimeValue getTimestamp(int scale, BaseExceptions xcp) throws SQLException {

	if (isNull) {
	    return null;
	}
	try {
	    String cs = getString(-1, xcp).trim();
	    return DateTimeValue.parse(cs);
	} catch (Exception e) {
	    if (e instanceof SQLException) {
		throw (SQLException) e;
	    } else {
		SQLException se = xcp.createByCode(6024);
		throw se;
	    }
	}
    }

    @Override
    protected SQLException releaseResources(BaseExceptions xcp) throws SQLException {
	// Errors while closing are ignored so the parent's close still runs.
	try {
	    if (reader != null) {
		reader.close();
	    }
	} catch (Exception e) {
	}

	return super.releaseResources(xcp);
    }

    @Override
    public boolean isStreamValue() {
	// Always true, since the value is held as a Reader and not as data in memory.
	return true;
    }

    // Write the value to the DataWriter object passed in: the null flag,
    // followed by the reader when not null.
    @Override
    public void writeValue(DataWriter wr) throws SQLException {
	// The NULL flag comes first, and readValue must read in the same order.
	wr.writeBoolean(isNull);
	if (!isNull) {
	    wr.writeCharStream(reader);
	}
    }

    // Read the data value from the ValueReader instance provided: the null
    // flag, followed by the reader when not null.
    @Override
    public void readValue(ValueReader value) throws SQLException {
	isNull = value.readBoolean();
	if (isNull) {
	    reader = null;
	} else {
	    // The reader comes from the ValueReader, so data written by writeCharacterStream must be
	    // read back in the same order.
	    reader = value.readCharacterStream();
	}
	cached = false;
	params = null;
    }

}
