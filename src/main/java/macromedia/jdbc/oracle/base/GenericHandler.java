package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Holds a value of a type code that has no handler of its own: the Java object as it was set,
 * given back by getObject and, as its text, by getString.
 */
public class GenericHandler extends BaseData
{
	private static String footprint = "$Revision$";

	private Object value;

	public GenericHandler(int type)
	{
		this.type = type;
	}

	@Override
	public void copyFrom(BaseData source) throws SQLException
	{
		super.copyFrom(source);
		value = isNull ? null : source.getObject();
	}

	@Override
	public void reset()
	{
		super.reset();
		value = null;
	}

	@Override
	public void setNull(int targetType) throws SQLException
	{
		isNull = true;
		value = null;
		cached = false;
		params = null;
	}

	@Override
	public void setObject(int targetType, Object value) throws SQLException
	{
		this.value = value;
		isNull = (value == null);
		cached = false;
		params = null;
	}

	@Override
	public Object getObject() throws SQLException
	{
		return isNull ? null : value;
	}

	@Override
	public String getString(int maxLength, BaseExceptions exceptions) throws SQLException
	{
		if (isNull)
		{
			return null;
		}
		String text = value.toString();
		// -1 means no limit
		if (maxLength != -1 && text.length() > maxLength)
		{
			text = text.substring(0, maxLength);
		}
		return text;
	}
}
