package macromedia.jdbc.base;

import java.sql.Connection;
import java.sql.SQLException;

import macromedia.jdbc.extensions.DDBulkLoad;

public interface BaseConnectionInternal {

	// Version control footprint
	String footprint = "$Revision$";

	/**
	 * Return internal connection objects.
	 */
	public abstract Connection getConnection() throws SQLException;

	/**
	 * Create a BulkLoad Object and return it.
	 * 
	 * @return The BulkLoad object.
	 */
	public abstract DDBulkLoad createBulkLoadObject() throws SQLException;

	/**
	 * Get the status codes
	 * 
	 * @return int[] an array of status codes
	 */
	public abstract int[] getStatusCodes() throws SQLException;

	/**
	 * Set client timezone
	 */
	public abstract void setD2CClientTimeZone(String clientTimeZone)
			throws SQLException;
}
