package macromedia.jdbc.oracle.base;

/**
 * Exposes the driver version.
 * 
*/

public class DriverInfo extends BaseHandler
{
	/** Our CVS "signature" */
	private static String footprint = "$Revision$";
	
	/**
	 * Constructs the DriverInfo object.
	 *
	 *  @param info Information about the driver
	 *  @param exceptions ExceptionMsg for errors
	 */
	public DriverInfo (SqlNode info, BaseExceptions exceptions)
	{
		super(info, exceptions);
	}

	/**
	 * Gets the version string
	 *
	 *  @return the version string 
	 */
	final public String getVersion()
	{
	    // The version is the value of the node two siblings after the GlobalConfig root, so this
	    // depends on that node order.
	    return GlobalConfig.getRoot().getNextSibling().getNextSibling().value;
	}
}
