/*
 * Abstract base for structured values read attribute by attribute, with per-attribute type codes
 * and a SQL type name.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

public abstract class StructData extends BaseData {
	public abstract int getCount();

	public abstract BaseData getAttribute(int i) throws SQLException;

	public abstract String getSQLTypeName();

	public abstract int getAttributeType(int i);
}
