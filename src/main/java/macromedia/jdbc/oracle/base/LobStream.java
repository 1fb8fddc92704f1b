package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A stream that can be closed and discarded.
 */
public interface LobStream
{
	/**
	 * Interface fields are implicitly static and final, so implementors inherit this marker.
	 */
	public static final String footprint = "$Revision$";

	/** 
	 * Discards this instance.
	 * @exception SQLException
	 */
	public void dispose() throws SQLException;
	
	/** 
	 * Close the stream.
	 * @exception IOException 
	 */
	public void close() throws IOException;
	
}
