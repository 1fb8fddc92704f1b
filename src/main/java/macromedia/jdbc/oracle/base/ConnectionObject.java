package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Holder of a short integer (type code 3, SMALLINT), kept in the int holder's field; the getters
 * range-check from there.
 */
public abstract class ConnectionObject extends BaseIntegerData
{
	private static String footprint = "$Revision$";

	protected ConnectionObject(BaseConnection connection, int type)
	{
		super(connection, type);
	}

	/** A non-null value must be a Short (or another Number), stored as its int value. */
	@Override
	public void setObject(int targetType, Object value) throws SQLException
	{
		super.setObject(targetType, (value == null) ? null : ((Number) value).intValue());
	}
}
