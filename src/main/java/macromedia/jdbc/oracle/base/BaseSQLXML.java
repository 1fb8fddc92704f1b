/*
 * Wraps one value given through setValue and serves it as XML text or streams. getString converts
 * the value whole; getCharacterStream and getBinaryStream use the value's own stream when its type
 * matches and otherwise derive one from getString, so a Blob read as characters is decoded as
 * UTF-8.
 */
package macromedia.jdbc.oracle.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLXML;
import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Read-only SQLXML view of a column value: a Clob, a Blob (UTF-8 bytes), or any other value as
 * its text. Writing and the javax.xml.transform views are not supported (error 6024).
 */
public class BaseSQLXML implements SQLXML
{
	private static String footprint = "$Revision$";

	private final BaseExceptions exceptions;
	private Object value;

	public BaseSQLXML(BaseExceptions exceptions)
	{
		this.exceptions = exceptions;
	}

	/** The value the XML is read from: a Clob, a Blob, a String or another object. */
	public void setValue(Object value)
	{
		this.value = value;
	}

	@Override
	public String getString() throws SQLException
	{
		if (value instanceof Clob)
		{
			Clob clob = (Clob) value;
			// Clob positions start at 1, so this reads the whole text.
			return clob.getSubString(1, (int) clob.length());
		}
		if (value instanceof Blob)
		{
			Blob blob = (Blob) value;
			// The bytes are decoded as UTF-8, e.g. C3 A9 becomes "é".
			return new String(blob.getBytes(1, (int) blob.length()), StandardCharsets.UTF_8);
		}
		// A String comes back as itself; an unset or freed value gives null.
		return (value == null) ? null : value.toString();
	}

	public Reader getReader() throws SQLException
	{
		return getCharacterStream();
	}

	@Override
	public Reader getCharacterStream() throws SQLException
	{
		if (value instanceof Clob)
		{
			// A Clob streams its own characters without being read whole first.
			return ((Clob) value).getCharacterStream();
		}
		String text = getString();
		return (text == null) ? null : new StringReader(text);
	}

	@Override
	public InputStream getBinaryStream() throws SQLException
	{
		if (value instanceof Blob)
		{
			// Blob bytes stream unchanged; other values are re-encoded from their text as UTF-8.
			return ((Blob) value).getBinaryStream();
		}
		String text = getString();
		return (text == null) ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void free()
	{
		// After this every getter returns null, as for a null value.
		value = null;
	}

	@Override
	public OutputStream setBinaryStream() throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	@Override
	public Writer setCharacterStream() throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	@Override
	public void setString(String text) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	@Override
	public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}

	@Override
	public <T extends Result> T setResult(Class<T> resultClass) throws SQLException
	{
		throw exceptions.createByCode(6024);
	}
}
