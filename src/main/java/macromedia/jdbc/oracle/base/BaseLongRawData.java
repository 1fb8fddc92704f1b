package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.ByteSink;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.StringUtil;

/**
 * Root of the long binary (LONG RAW) holders. The bytes are kept in a ByteSink; a stream given
 * by setStream is held in pendingStream until the value is first read, and is then copied into
 * the sink.
 */
public abstract class BaseLongRawData extends BaseData
{
	private static String footprint = "$Revision$";

	/** The bytes of the value. */
	protected ByteSink sink;

	/** True while pendingStream holds the value and the sink does not. */
	protected boolean streamPending;

	protected InputStream pendingStream;

	protected BaseLongRawData(BaseConnection connection, int type)
	{
		this.connection = connection;
		this.type = type;
	}

	/** Can the value be handed out as a byte stream without being read whole first? */
	public boolean isByteStreamable()
	{
		return true;
	}

	@Override
	public void setStream(InputStream value) throws SQLException
	{
		cached = false;
		params = null;
		isNull = (value == null);
		pendingStream = value;
		streamPending = (value != null);
	}

	@Override
	public void setNull(int targetType) throws SQLException
	{
		isNull = true;
		streamPending = false;
		pendingStream = null;
		cached = false;
		params = null;
	}

	@Override
	public Object getObject() throws SQLException
	{
		return getBytes(-1, null, connection.exceptions);
	}

	@Override
	public byte[] getBytes(int maxLength, ConversionContext context, BaseExceptions exceptions)
		throws SQLException
	{
		if (isNull)
		{
			return null;
		}
		loadPendingStream(exceptions);
		// -1 means no limit
		long size = sink.size();
		if (maxLength != -1 && size > maxLength)
		{
			size = maxLength;
		}
		try
		{
			return sink.readBytes(0, (int) size);
		}
		catch (OracleException e)
		{
			throw exceptions.translate(e);
		}
	}

	/** The bytes as hexadecimal text, two digits per byte, cut to maxLength characters. */
	@Override
	public String getString(int maxLength, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}
		byte[] bytes = getBytes((maxLength == -1) ? -1 : (maxLength + 1) / 2, null, exceptions);
		String text = StringUtil.bytesToString(bytes, bytes.length);
		if (maxLength != -1 && text.length() > maxLength)
		{
			text = text.substring(0, maxLength);
		}
		return text;
	}

	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection conn, BaseExceptions exceptions)
		throws SQLException
	{
		if (isNull)
		{
			return null;
		}
		loadPendingStream(exceptions);
		InputStream result = sink.getInputStream();
		if (wrapStreams)
		{
			result = new LobInputStream(result, sink.size(), conn, exceptions);
			// -1 means no limit
			if (maxLength != -1)
			{
				((LobInputStream) result).maxCount = maxLength;
			}
		}
		return result;
	}

	/** Copies a stream given by setStream into the sink. */
	private void loadPendingStream(BaseExceptions exceptions) throws SQLException
	{
		if (!streamPending)
		{
			return;
		}
		try
		{
			if (sink == null)
			{
				sink = new ByteSink(Integer.MAX_VALUE);
			}
			else
			{
				sink.truncate(0);
			}
			sink.writeFrom(0, pendingStream);
		}
		catch (OracleException e)
		{
			throw exceptions.translate(e);
		}
		streamPending = false;
		pendingStream = null;
	}
}
