/*
 * Holds one CLOB column value, addressed by the locator inherited from OracleDataAbstractLOB, and
 * turns it into the forms JDBC asks for. getString decodes short values straight from the locator
 * bytes when they carry inline content; otherwise it reads characters through an OracleImplClob
 * kept in clobCache, which every new read from the wire or a ValueReader drops. getClob and both
 * getObject variants share clobHandle: they reinitialize it in place when it has been marked
 * invalid and otherwise build a fresh one over a copy of the locator, and they raise the
 * connection's reference count for any pending handle. The stream getters go through getClob and
 * wrap the result in LengthLimitedReader or LobInputStream.
 */
package macromedia.jdbc.oracle;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.BaseClob;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.LengthLimitedReader;
import macromedia.jdbc.oracle.base.LobInputStream;
import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * <code>OracleDataClob</code> is used by the driver to hold the contents of a
 * CLOB.
 */
public class OracleDataClob extends OracleDataAbstractLOB {
    private static String footprint = "$Revision$"; 

	/**
	 * Used only by getString for out-of-line content; it is built on demand over the locator
	 * itself, not a copy, and set to null whenever a new value arrives so the next read builds one
	 * for that value.
	 */
	OracleImplClob clobCache;
	/**
	 * Handle behind the Clob objects and behind the raw object from getObject(); it is replaced by
	 * a new one unless it has been marked invalid, in which case it is reinitialized in place.
	 */
	OracleImplClob clobHandle;
	/**
	 * Decoder for inline content with encoding code 4; the copy constructor shares the source's
	 * instance rather than creating one.
	 */
	ConversionContext charsetConverter;

	/**
	 * Only the converter is taken from the source here; clobCache and clobHandle start null, so a
	 * copy builds its own handles on first use.
	 */
	public OracleDataClob(OracleDataClob source) {
		super(source);
		charsetConverter = source.charsetConverter;
	}

	public OracleDataClob(OracleImplConnection connection,
			DataFormat dataFormat) {
		super(CLOB, connection, dataFormat);
		charsetConverter = dataFormat.createDecoder(null);
	}

	@Override
	public boolean isLob() {
		return true;
	}

	@Override
	public void readFrom(Net8Reader net8reader) throws OracleException,
			SQLException {
		super.readFrom(net8reader);
		clobCache = null; // We need to re-get it, now
	}
	
	@Override
	public void readValue(ValueReader valueReader) throws SQLException {
		super.readValue(valueReader);
		clobCache = null; // We need to re-get it, now
	}

	@Override
	public BaseData copy() throws SQLException {
		return new OracleDataClob(this);
	}

	@Override
	public String getString(int maxLength, BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		createLocator();
		int locLength = locator.getContentLength();
		// Clearing the sign bit turns a maxLength of -1 into Integer.MAX_VALUE (0x7FFFFFFF), which
		// means no truncation; a non-negative limit passes through unchanged.
		int userLength = maxLength & 0x7FFFFFFF;
		// A positive content length means the characters travel in the locator bytes themselves;
		// zero sends the value down the server-read path below.
		if (locLength > 0) {
			/*
			 * We have inline data
			 */
			String string = null;
			switch (locator.getEncoding()) {
			case 1: // UTF-16LE
				try {
					// The encoded text begins one byte past getContentOffset(), and locLength
					// counts bytes, so a four-byte UTF-16 run yields two characters.
					string = new String(locator.getBytes(),
							locator.getContentOffset() + 1, locLength, "UTF-16LE");
				} catch (Exception e) {
					throw exHandler.translate(e);
				}
				break;
			case 2: // UTF-16BE
				try {
					string = new String(locator.getBytes(),
							locator.getContentOffset() + 1, locLength, "UTF-16BE");
				} catch (Exception e) {
					throw exHandler.translate(e);
				}
				break;
			case 4:
				try {
					// Encoding code 4 is decoded with the column's own charset converter, using
					// the same offset and byte count as the UTF-16 cases.
					string = charsetConverter.decode(locator.getBytes(),
							locator.getContentOffset() + 1, locLength);
				} catch (OracleException e) {
					throw exHandler.translate(e);
				}
				break;
			}
			// The limit is applied after decoding and counts characters: a 10-character value read
			// with maxLength 4 returns its first 4 characters.
			if (userLength < string.length())
				string = string.substring(0, userLength);
			return string;
		} else {
			/*
			 * We don't have inline data. We want to use an ImplClob
			 */
			if (clobCache == null)
				clobCache = new OracleImplClob(locator,
						(OracleImplConnection) connection.implConnection, this);
			// The character length is narrowed to int, and an empty CLOB returns the shared empty
			// string without allocating a buffer.
			int length = (int) clobCache.getLength();
			if (length == 0)
				return ConversionContext.EMPTY_STRING;
			// Example: a 5000-character CLOB read with maxLength 100 allocates and fetches only
			// 100 characters.
			if (userLength < length) length = userLength;
			char res[] = new char[length];
			if (length > 0) {
				clobCache.readChars(res, 0, 1L, length);
			}
			return new String(res);
		}
	}
	
	@Override
	public Clob getClob(BaseConnection connection, BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		OracleImplConnection implConnection = (OracleImplConnection) connection.implConnection;
		createLocator();
		// The pending handle's reference count is raised once for each Clob handed out here,
		// before the handle object is built.
		if (null != locator.pendingHandle) {
			implConnection.incrementRefCount(locator.pendingHandle);
		}
		// An invalidated handle is reinitialized in place. Otherwise a new one over
		// locator.copy() replaces the field, and Clobs returned earlier keep the handle
		// they were built on.
		if (clobHandle != null && clobHandle.valid == false) {
			clobHandle.reinitialize(locator, this);
		} else {
			clobHandle = new OracleImplClob(locator.copy(),
					implConnection, this);
		}
		// Each call returns a new BaseClob wrapper, even when clobHandle itself was reused.
		return new BaseClob(clobHandle, connection, exHandler);
	}
	
	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;
		createLocator();
		// Same handle logic as getClob, but the raw OracleImplClob is returned without a BaseClob
		// wrapper, and the reference count is raised after the handle is built rather than before.
		if (clobHandle != null && clobHandle.valid == false) {
			clobHandle.reinitialize(locator, this);
		} else {
			clobHandle = new OracleImplClob(locator.copy(),
				(OracleImplConnection) connection.implConnection, this);
		}
		OracleImplConnection implConnection = (OracleImplConnection) connection.implConnection;
		if (null != locator.pendingHandle) {
			implConnection.incrementRefCount(locator.pendingHandle);
		}
		return clobHandle;
	}

	@Override
	public Object getObject(int requestType, int maxLength, int conversionMode, 
			BaseConnection connection, BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		createLocator();
		// Request type 10 is served as a String through getString, leaving clobHandle and the
		// reference count untouched.
		if (requestType == 10)
			return getString(maxLength, exHandler);
		if (clobHandle != null && clobHandle.valid == false) {
			clobHandle.reinitialize(locator, this);
		} else {
			clobHandle = new OracleImplClob(locator.copy(),
				(OracleImplConnection) connection.implConnection, this);
		}
		OracleImplConnection implConnection = (OracleImplConnection) connection.implConnection;
		if (null != locator.pendingHandle) {
			implConnection.incrementRefCount(locator.pendingHandle);
		}
		return new BaseClob(clobHandle, connection, exHandler);
	}
	
	@Override
	public Reader getCharacterStream(int columnIndex, BaseConnection connection,
			BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		try {
			Reader source = null;
			source = getClob(connection, exHandler).getCharacterStream();
			// Wrapping happens only when wrapStreams is set; an existing LengthLimitedReader is
			// reused rather than wrapped twice.
			if ((source != null) && wrapStreams) {
				if (!(source instanceof LengthLimitedReader)) {
					source = new LengthLimitedReader(source, -1, connection,
							exHandler);
				}
				// When columnIndex is not -1, half of it becomes the reader's maxCount, so 200
				// gives 100; -1 keeps the limit the wrapper was built with.
				if (columnIndex != -1)
					((LengthLimitedReader) source).maxCount = columnIndex / 2;
			}
			return source;
		} catch (Exception ex) {
			// SQLExceptions pass through unchanged; anything else becomes error code 6024, with no
			// cause attached.
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw exHandler.createByCode(6024);
		}
	}

	public Reader getCharacterStreamCached(int columnIndex, BaseConnection connection,
			BaseExceptions exHandler, boolean columnHasBeenRetrievedAlready) throws SQLException {
		if (isNull)
			return null;
		try {
			Reader source = null;
			Clob clobObject = getClob(connection, exHandler);
			if (clobObject instanceof BaseClob) {
				BaseClob baseObject = (BaseClob) clobObject ;
				// The retrieved-already flag is passed on to openCharacterStream; the plain
				// getCharacterStream branch covers any other Clob type.
				source = baseObject.openCharacterStream(columnHasBeenRetrievedAlready);
			} else
				source = clobObject.getCharacterStream();
			if ((source != null) && wrapStreams) {
				if (!(source instanceof LengthLimitedReader)) {
					source = new LengthLimitedReader(source, -1, connection,
							exHandler);
				}
				if (columnIndex != -1)
					((LengthLimitedReader) source).maxCount = columnIndex / 2;
			}
			return source;
		} catch (Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw exHandler.createByCode(6024);
		}
	}
 
	@Override
	public InputStream getAsciiStream(int columnIndex, BaseConnection connection,
			BaseExceptions exHandler) throws SQLException {
		if (isNull)
			return null;
		try {
			InputStream source = null;
			source = getClob(connection, exHandler).getAsciiStream();
			// Unlike the character streams, the ASCII stream is wrapped whether or not wrapStreams
			// is set, and columnIndex becomes maxCount as is, not halved.
			if (source != null) {
				if (!(source instanceof LobInputStream)) {
					source = new LobInputStream(source, -1, connection,
							exHandler);
				}
				if (columnIndex != -1)
					((LobInputStream) source).maxCount = columnIndex;
			}
			return source;
		} catch (Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw exHandler.createByCode(6024);
		}
	}

	public InputStream getAsciiStreamCached(int columnIndex, BaseConnection connection,
			BaseExceptions exHandler, boolean columnHasBeenRetrievedAlready) throws SQLException {
		if (isNull)
			return null;
		try {
			InputStream source = null;
			Clob clobObject = getClob(connection, exHandler);
			if (clobObject instanceof BaseClob) {
				BaseClob baseObject = (BaseClob) clobObject ;
				// Same choice as getCharacterStreamCached: a BaseClob opens its ASCII stream with
				// the retrieved-already flag, and any other Clob falls back to getAsciiStream.
				source = baseObject.openAsciiStream(columnHasBeenRetrievedAlready);
			} else
				source = clobObject.getAsciiStream();
			if (source != null) {
				if (!(source instanceof LobInputStream)) {
					source = new LobInputStream(source, -1, connection,
							exHandler);
				}
				if (columnIndex != -1)
					((LobInputStream) source).maxCount = columnIndex;
			}
			return source;
		} catch (Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw exHandler.createByCode(6024);
		}
	}
  
}
