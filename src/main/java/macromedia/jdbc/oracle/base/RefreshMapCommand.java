package macromedia.jdbc.oracle.base;

/**
 * Implementation of SQL statement RefreshMap.
 */
public class RefreshMapCommand extends BaseHandler
{
	private static String footprint = "$Revision$";

    /**
     * Constructor for class.
     *
     * @param node SQL Node object to use.
     * @param base Base Exceptions object to use.
     */
    public RefreshMapCommand(SqlNode node, BaseExceptions base)
	{
        // Node and exceptions are kept by the base handler; getSql below never reads them, so this
        // command's text is always the same literal.
        super(node, base);
    }


    /**
     * Retrieves the generic SQL representation of the command handler.
     *
     * @return SQL representation of the handler.
     */
    public final String getSql()
    {
		return "REFRESH MAP";
    }
}
