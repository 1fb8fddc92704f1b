package macromedia.jdbc.oracle.base;

/**
 * Base of the handlers of driver commands: keeps the parse node of the command and the
 * exceptions to report with.
 */
public class BaseHandler
{
	private static String footprint = "$Revision$";

	protected SqlNode node;
	protected BaseExceptions exceptions;

	public BaseHandler(SqlNode node, BaseExceptions exceptions)
	{
		this.node = node;
		this.exceptions = exceptions;
	}
}
